/*
 * Asks a cloud version endpoint for the newest release of one app id and compares the returned
 * number with the installed version. When the server's number is higher, it shows a non-cancelable
 * dialog. Its positive button starts AppUpdateService with the download URL once storage write
 * permission is held. The activity is held through a weak reference, so a pending request does not
 * keep it reachable. Mandatory releases swap the cancel button for one that exits the app.
 */
package cn.brarerix.utils;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.jiang.com.library.ws_ret;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import cn.brarerix.R;
import cn.brarerix.model.VersionModel;
import cn.brarerix.service.AppUpdateService;
import cn.seldevex.smart.k12cloud.commonmodule.ActivityStack;
import cn.seldevex.smart.k12cloud.commonmodule.callback.ApiCallback;
import cn.seldevex.smart.k12cloud.commonmodule.config.AppConfig;
import cn.seldevex.smart.k12cloud.commonmodule.response.BaseModel;
import cn.seldevex.smart.k12cloud.commonmodule.utils.HttpRequests;
import cn.seldevex.smart.k12cloud.commonmodule.utils.Logger;

import java.lang.ref.WeakReference;

public class AppUpdateChecker {
    /**
     * get() returns null after the activity is collected; handleResponse and showUpdateDialog test
     * for that before using it.
     */
    private WeakReference<Activity> activityRef;
    private String appId;
    /**
     * The update is offered only when the server number is strictly greater: with 12 installed, 13
     * shows the dialog while 12 or 11 do not.
     */
    private int currentVersion;
    /**
     * When true, a toast reports the app is current whenever no newer version is offered,
     * including a reply with no data.
     */
    private boolean showToastWhenLatest;

    public AppUpdateChecker(Activity activity, String appId, int currentVersion, boolean showToastWhenLatest) {
        this.activityRef = new WeakReference<>(activity);
        this.appId = appId;
        this.currentVersion = currentVersion;
        this.showToastWhenLatest = showToastWhenLatest;
    }

    public static AppUpdateChecker newInstance(Activity activity, String appId, int currentVersion, boolean showToastWhenLatest) {
        return new AppUpdateChecker(activity, appId, currentVersion, showToastWhenLatest);
    }

    public void checkUpdate() {
        // The beta parameter is "0" when AppConfig.isRelease is true and "1" otherwise; the reply
        // is handled in the callback below.
        HttpRequests.createRequest(AppConfig.cloudUrl("http://api.school-app.example/v1/general/version_last")).addParams("id", appId).addParams("beta", AppConfig.isRelease ? "0" : "1").build().execute(new ApiCallback<BaseModel<VersionModel>>() {
            @Override
            public void onSuccess(BaseModel<VersionModel> data) {
                handleResponse(data);
            }

            @Override
            public void onFail(ws_ret error) {
                // Failures are only logged, with no toast or dialog, even when showToastWhenLatest
                // is set.
                Logger.logInfo(error.getMsg());
            }

            public void handleResponse(BaseModel<VersionModel> model) {
                // A null data payload falls through to the else branch, so it can trigger the
                // "latest version" toast.
                if (model.getData() != null && model.getData().getNumber() > currentVersion) {
                    showUpdateDialog(model.getData().getDownload(), model.getData().getSub_type_name(), model.getData().getVersion(), model.getData().getMandatory());
                } else if (showToastWhenLatest && activityRef.get() != null) {
                    Toast.makeText(activityRef.get(), "当前已经是最新版本", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void showUpdateDialog(final String finalDownLoadUrl, final String update_msg, final String version, final int mandatory) {
        // If the activity is gone, no dialog appears and the check ends silently.
        if (activityRef == null || activityRef.get() == null)
            return;
        AlertDialog.Builder builder = new AlertDialog.Builder(activityRef.get()).setIcon(R.mipmap.ic_launcher).setTitle(update_msg).setMessage("检测到最新版本:V " + version);
        // Only a mandatory value of exactly 1 gives the exit button; any other value gives a
        // cancel button that just dismisses.
        if (mandatory == 1) {
            builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityStack.getInstance().exitApp(activityRef.get());
                }
            });
        } else {
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
        }
        builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                // Without the storage permission it is asked for, and the dialog comes back so
                // that 更新 can be tapped again once it is granted.
                if (ContextCompat.checkSelfPermission(activityRef.get(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activityRef.get(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                    showUpdateDialog(finalDownLoadUrl, update_msg, version, mandatory);
                    return;
                }
                startDownloadService(finalDownLoadUrl);
            }
        }).create();
        // Back presses and outside taps cannot close the dialog, so the user must pick one of its
        // two buttons.
        builder.setCancelable(false);
        builder.show();
    }

    private void startDownloadService(String downloadUrl) {
        // Only downloadurl carries data from the server reply; the course extras are fixed at 0,
        // empty and false here.
        Intent intent = new Intent(activityRef.get(), AppUpdateService.class);
        intent.putExtra("downloadurl", downloadUrl);
        intent.putExtra("DOWN_COURSE_ID", 0);
        intent.putExtra("DOWN_COURSE_NAME", "");
        intent.putExtra("DOWN_NEED_RECORD", false);
        // Permission is checked again here, so the service is started only when write access is
        // granted; otherwise nothing happens.
        if (ContextCompat.checkSelfPermission(activityRef.get(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            activityRef.get().startService(intent);
    }
}
