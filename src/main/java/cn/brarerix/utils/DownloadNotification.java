/*
 * Posts and updates a progress notification for one file download. On Android O and later, each
 * download gets its own channel, keyed by the notification id. show sets up the manager and
 * builder, and updateProgress reuses them, so show must be called first. The large icon depends on
 * a numeric file-type code. Tapping the notification opens ClassRecordIndexActivity unless an
 * answer screen is active.
 */
package cn.brarerix.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;

import cn.brarerix.R;
import cn.brarerix.activity.ClassRecordIndexActivity;
import cn.seldevex.smart.k12cloud.commonmodule.utils.AppUtils;

import java.util.Locale;

/**
 * 下载通知
 */
public class DownloadNotification {
    private NotificationCompat.Builder builder;
    private NotificationManager notificationManager;
    /**
     * The constructor replaces this default with the notification id as text, so each id gets its
     * own channel.
     */
    private String channelId = "10001";
    private Context context;
    /**
     * Used both for notify and as the PendingIntent request code; posting twice with the same id
     * replaces the earlier notification.
     */
    private int notificationId = 10001;
    private String title;
    private int fileType;

    public DownloadNotification(Context context, int fileType, String title, int notificationId) {
        this.notificationId = notificationId;
        this.channelId = String.valueOf(notificationId);
        this.context = context;
        this.title = title;
        this.fileType = fileType;
    }

    public void show() {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            assert notificationManager != null;
            // The channel is looked up first, so showing again reuses an existing channel instead
            // of recreating it at minimum importance.
            NotificationChannel channel = notificationManager.getNotificationChannel(channelId);
            if (channel == null) {
                channel = new NotificationChannel(channelId, "下载通知", NotificationManager.IMPORTANCE_MIN);
                notificationManager.createNotificationChannel(channel);
            }

            // If the user has switched this channel off, that channel's system settings screen is
            // opened instead of the notification being hidden quietly.
            if (channel.getImportance() == NotificationManager.IMPORTANCE_NONE) {
                Intent channelIntent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                channelIntent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
                channelIntent.putExtra(Settings.EXTRA_CHANNEL_ID, channel.getId());
                context.startActivity(channelIntent);
            }
        }

        builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.mipmap.small_launcher)
                .setTicker(context.getString(R.string.app_name))
                .setContentTitle(title)
                .setContentText("正在下载")
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), iconForFileType(fileType)))
                .setColor(Color.parseColor("#ff3b30"))
                .setOngoing(true)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis());

        // During an answer screen, no tap action is attached, so tapping the notification opens
        // nothing.
        if (!AppUtils.isAnswerActivity()) {
            Intent intent = new Intent(context, ClassRecordIndexActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // FLAG_CANCEL_CURRENT replaces any earlier pending intent with the same request code.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            builder.setContentIntent(pendingIntent);
        }
        notificationManager.notify(notificationId, builder.build());
    }

    public void updateProgress(int progress) {
        // Only exactly 100 counts as done: 42 gives "正在下载:42%", and 100 gives "下载完成:100%" and
        // clears ongoing.
        String content = progress == 100 ? "下载完成" : "正在下载";
        if (progress == 100) {
            builder.setOngoing(false);
        }
        builder.setContentText(String.format(Locale.getDefault(), content + ":%d%%", progress))
                .setProgress(100, progress, false);
        // Reusing notificationId updates the posted notification in place.
        notificationManager.notify(notificationId, builder.build());
    }

    private int iconForFileType(int fileType) {
        int resourceId = 0;
        switch (fileType) {
            case 1:
                resourceId = R.mipmap.file_word;
                break;
            case 3:
                resourceId = R.mipmap.file_ppt;
                break;
            case 4:
                resourceId = R.mipmap.file_excel;
                break;
            case 6:
                resourceId = R.mipmap.file_video;
                break;
            case 7:
                resourceId = R.mipmap.file_music;
                break;
            // Codes 5, 10 and 13 all share the image icon.
            case 5:
            case 10:
            case 13:
                resourceId = R.mipmap.file_jpg;
                break;
            case 8:
                resourceId = R.mipmap.file_flash;
                break;
            case 2:
                resourceId = R.mipmap.file_pdf;
                break;
            case 12:
                resourceId = R.mipmap.default_app_icon;
                break;
            // Unlisted codes, such as 9 or 11, leave resourceId at 0.
            default:
                break;
        }
        return resourceId;
    }
}
