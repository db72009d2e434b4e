/*
 * Static helpers that turn relative file keys into full URLs on the file server, optionally with
 * image resize parameters. They also convert between dp and px, format timestamps and durations,
 * and compress images, reporting the result on the main thread. Every URL builder depends on the
 * address returned by HttpRequests.getFileUrl. The only mutable state is lastClickTime for
 * isDoubleClick and the web URL cached in AppConstants.
 */
package cn.brarerix.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import cn.seldevex.smart.k12cloud.commonmodule.config.AppConstants;
import cn.seldevex.smart.k12cloud.commonmodule.utils.HttpRequests;
import cn.seldevex.smart.k12cloud.commonmodule.utils.FileHelper;
import cn.seldevex.smart.k12cloud.commonmodule.utils.UserAccountManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class LianXiUtils {
    /**
     * Time of the last click accepted by isDoubleClick. It starts at 0, so the first call returns
     * false.
     */
    private static long lastClickTime;

    public static Uri parseUri(String uri) {
        return Uri.parse(uri);
    }

    /**
     * 根据用户类型获取对应的scheme
     */
    public static String getSchemeByUserType(Context context) {
        String scheme = "";
        // Assumes a logged-in user with a relation entity; any user type other than 0, 1 or 2
        // leaves the scheme empty.
        int userType = UserAccountManager.getInstance().getLoginUser(context).getRelationListEntity().getUser_type();
        switch (userType) {
            case 0:
                scheme = "k12tos://";
                break;
            case 1:
                scheme = "k12tob://";
                break;
            case 2:
                scheme = "k12toc://";
                break;

        }

        return scheme;
    }

    /**
     * 构建qiniu图片路径, 自定义输出格式
     * <p>
     * WH 通过图片切减调节大小(必须同时约束宽高)
     * MAX_WH 通过图片缩放调节大小(图片宽高不会大于约束值)
     * MAX_W_SCALE 通过图片缩放调节宽度(图片宽高不会大于约束值, 高度按比例缩放)
     */
    public static String buildImageUrl(Context context, String address, int width, int height, IMGTYPE imgtype) {
        // Empty or null addresses give a placeholder URL rather than null, so callers always get a
        // string to load.
        if (TextUtils.isEmpty(address)) {
            return "http://error";
        }
        if (address.startsWith("http")) {
            return address;
        }
        if (address.startsWith("file://")) {
            return address;
        }
        String war = HttpRequests.getFileUrl(context);
        StringBuffer stringBuffer = new StringBuffer(war);
        stringBuffer.append(address);
        // A width of 0 or less adds no parameters. WH and MAX_WH also need a positive height,
        // while MAX_W_SCALE ignores height. Example: address a.jpg, width 200, height 100, WH
        // gives the file URL plus a.jpg?imageView2/1/w/200/h/100/interlace/1.
        if (width > 0) {
            switch (imgtype) {
                case WH:
                    if (height > 0) {
                        stringBuffer.append("?imageView2/1/w/").append(width).append("/h/").append(height).append("/interlace/1");
                    }
                    break;
                case MAX_WH:
                    if (height > 0) {
                        stringBuffer.append("?imageView2/2/w/").append(width).append("/h/").append(height).append("/interlace/1");
                    }
                    break;
                case MAX_W_SCALE:
                    stringBuffer.append("?imageView2/2/w/").append(width).append("/interlace/1");
                    break;
            }
        }
        return stringBuffer.toString();
    }

    /**
     * 获取图片路径
     */
    public static String getImageUrl(Context context, String address) {
        // Passing 0 for both sizes means the returned URL never carries resize parameters.
        return buildImageUrlDp(context, address, 0, 0, IMGTYPE.WH);
    }

    /**
     * 宽高以dp为单位, 转换为px后构建图片路径
     */
    public static String buildImageUrlDp(Context context, String address, int width, int height, IMGTYPE imgtype) {
        return buildImageUrl(context, address, dpToPx(context, width), dpToPx(context, height), imgtype);
    }

    /**
     * 将dp转化为px
     */
    public static int dpToPx(Context context, float dp) {
        float scaleDensity = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: at density 1.5, 15 dp gives
        // 22.5 + 0.5 = 23 px.
        int newDp = (int) (dp * scaleDensity + 0.5f);
        return newDp;
    }

    /**
     * 将px转化为dp
     */
    public static int pxToDp(Context context, float px) {
        float scaleDensity = context.getResources().getDisplayMetrics().density;
        int newPx = (int) (px / scaleDensity + 0.5f);
        return newPx;
    }

    /**
     * @param mode 1 yyyy-MM-dd, 2 MM月dd日, 3 yyyy-MM-dd HH:mm, 4 yyyy.MM.dd,
     *             5 yyyy年MM月dd日 EEEE, 6 yyyy年MM月dd日 HH:mm, 7 yyyy.MM.dd HH:mm,
     *             8 yyyy年MM月dd日, 9 MM-dd HH:mm, 10 EEEE, 11 MM月dd日 HH:mm, 12 yyyy
     */
    public static String formatTime(String time, int mode) {
        // Each format uses the default locale, so the weekday text in modes 5 and 10 follows the
        // device language.
        SimpleDateFormat format = null;
        switch (mode) {
            case 1:
                format = new SimpleDateFormat("yyyy-MM-dd");
                break;
            case 2:
                format = new SimpleDateFormat("MM月dd日");
                break;
            case 3:
                format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                break;
            case 4:
                format = new SimpleDateFormat("yyyy.MM.dd");
                break;
            case 5:
                format = new SimpleDateFormat("yyyy年MM月dd日 EEEE");
                break;
            case 6:
                format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
                break;
            case 7:
                format = new SimpleDateFormat("yyyy.MM.dd HH:mm");
                break;
            case 8:
                format = new SimpleDateFormat("yyyy年MM月dd日");
                break;
            case 9:
                format = new SimpleDateFormat("MM-dd HH:mm");
                break;
            case 10:
                format = new SimpleDateFormat("EEEE");
                break;
            case 11:
                format = new SimpleDateFormat("MM月dd日 HH:mm");
                break;
            case 12:
                format = new SimpleDateFormat("yyyy");
                break;
            default:
                break;
        }
        // An empty time falls back to the current time in milliseconds, whose 13 digits take the
        // millisecond branch below.
        if (TextUtils.isEmpty(time)) {
            time = String.valueOf(System.currentTimeMillis());
        }
        Date dt;
        // 超过10位按毫秒处理, 否则按秒处理
        if (time.length() > 10) {
            dt = new Date(Long.parseLong(time));
        } else {
            dt = new Date(Long.parseLong(time) * 1000);
        }
        return format.format(dt);
    }


    /**
     * 构造portrait_controller
     */
    public static com.facebook.drawee.interfaces.DraweeController buildController(Uri uri) {
        com.facebook.drawee.interfaces.DraweeController ctr = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder().setUri(uri).setAutoPlayAnimations(true).build();
        return ctr;
    }

    public static String getPackageDirPath(Context context) {
        // Shows a short toast and returns null when external storage is not mounted, so callers
        // must check for null before building paths.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {// 判断sd卡是否存在
            return FileHelper.getInstance().getClassRecordDir(FileHelper.DirType.PACKAGE).toString();
        } else {
            Toast.makeText(context.getApplicationContext(), "sd卡不存在", Toast.LENGTH_SHORT).show();
            return null;
        }
    }

    public static boolean fileExists(String filePath) {
        File file = new File(filePath);
        return file.exists();
    }

    /**
     * 本地路径和网络路径进行识别。
     */
    public static String toAbsoluteUrl(Context mContext, String address) {
        if (TextUtils.isEmpty(address)) {
            return "http://error";
        }
        // Paths under /storage/ count as local files and are returned as is; anything else not
        // starting with http is appended to the file server address.
        if (address.startsWith("/storage/")) {
            return address;
        }
        if (address.startsWith("http")) {
            return address;
        }
        StringBuffer sb = new StringBuffer(HttpRequests.getFileUrl(mContext));
        return sb.append(address).toString();
    }

    public static String toAbsoluteUrlSafe(Context mContext, String address) {
        if (TextUtils.isEmpty(address)) {
            return "http://error";
        }
        if (address.startsWith("http")) {
            return address;
        }
        if (address.startsWith("/storage/")) {
            return address;
        }
        StringBuffer sb = new StringBuffer(HttpRequests.getFileUrl(mContext));
        return sb.append(address).toString();
    }

    /**
     * 将时间转换为"00:00:00" or "00:00"
     */
    public static String formatDuration(int time) {
        if (time <= 0) {
            return "00:00";
        }
        // Time is in seconds. Example: 3725 gives hh 1, mm 2, ss 5, padded to 01:02:05; 125 gives
        // 02:05 with no hour part. Zero and negative values show as 00:00.
        String hh = String.valueOf(time / 3600);
        String mm = String.valueOf((time / 60) % 60);
        String ss = String.valueOf(time % 60);
        if (ss.length() == 1)
            ss = "0" + ss;
        if (mm.length() == 1)
            mm = "0" + mm;

        if (Integer.parseInt(hh) > 0) {
            if (hh.length() == 1)
                hh = "0" + hh;
            return hh + ":" + mm + ":" + ss;
        } else {
            return mm + ":" + ss;
        }
    }

    /**
     * 将 0,1,2,3 转为对应的字母
     */
    public static String indexToLetter(int position) {
        // Adds the position to the code of 'A', so 0 gives A and 2 gives C; positions past 25 give
        // characters that are not letters.
        int k = 65 + position;
        char needChar = (char) k;
        return String.valueOf(needChar);
    }

    public interface PathCallback {
        void onResult(String path);
    }

    /**
     * 压缩图片, 并在主线程回调压缩后文件的路径
     */
    public static void compressImage(final Context context, final String path, final PathCallback callback) {
        // ignoreBy(50) sets Luban's size threshold below which a file is left uncompressed. launch
        // runs the work asynchronously, and the listener decides which path is reported.
        top.zibin.luban.Luban.with(context).load(new File(path)).ignoreBy(50).setCompressListener(new top.zibin.luban.OnCompressListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(File file) {
                notifyPath(file.getAbsolutePath(), callback);
            }

            @Override
            public void onError(Throwable e) {
                // If compression fails, the original path is reported, so the caller still
                // receives an image path.
                notifyPath(path, callback);
            }
        }).launch();
    }

    private static void notifyPath(final String path, final PathCallback callback) {
        // A null callback or an empty path means no callback at all. Otherwise the result is
        // posted to the main looper, so onResult runs on the UI thread.
        if (callback == null) {
            return;
        }
        synchronized (LianXiUtils.class) {
            if (TextUtils.isEmpty(path)) {
                return;
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(path);
                }
            });
        }
    }

    /**
     * 传进来一个存有不带前缀的图片名的list, 返回带前缀的图片路径list
     */
    public static List<String> buildImageUrls(Context mContext, List<String> imgNames) {
        List<String> imgUrls = new ArrayList<>();
        for (int i = 0; i < imgNames.size(); i++) {
            imgUrls.add(getImageUrl(mContext, imgNames.get(i)));
        }
        return imgUrls;
    }

    /**
     * 生成UUID
     */
    public static String generateUuid() {
        // Produces a random UUID in upper case with its four hyphens removed, leaving 32 hex
        // characters.
        return UUID.randomUUID().toString().toUpperCase().replaceAll("-", "");
    }

    /**
     * 返回tos的web地址, 未缓存时从配置中读取
     */
    public static String getTosWebviewUrl(Context mContext) {
        // The URL is built once from the webview host plus /tos/ and stored in the shared static
        // field. Later calls return the cached value even if the host changes, until that field is
        // emptied.
        if (TextUtils.isEmpty(AppConstants.tosWebviewUrl)) {
            String configStr = HttpRequests.getWebviewHost(mContext) + "/tos/";
            AppConstants.tosWebviewUrl = configStr;
        }
        return AppConstants.tosWebviewUrl;
    }

    /**
     * 图片处理模式: WH 裁剪至指定宽高, MAX_WH 缩放且不超过指定宽高, MAX_W_SCALE 按宽度缩放
     */
    public enum IMGTYPE {
        WH, MAX_WH, MAX_W_SCALE
    }

    /**
     * 防止快速点击
     */
    public static boolean isDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // A click less than 2000 ms after the last accepted click counts as a double click and
        // does not update lastClickTime, so the window is measured from the first click of a
        // burst.
        if (timeD < 2 * 1000) {
            return true;
        }
        lastClickTime = time;
        return false;
    }


    /**
     * 判断是否为视频文件
     */
    public static boolean isVideoFile(String type) {
        Boolean result = false;
        List<String> videoType = new ArrayList<String>();
        String[] videoFormat = {".avi", ".flv", ".mpg", ".mpeg", ".mpe", ".m1v", ".m2v", ".mpv2", ".mp2v",
                ".dat", ".ts", ".tp", ".tpr", ".pva", ".pss", ".mp4", ".m4v", ".m4p", ".m4b", ".3gp", ".3gpp",
                ".3g2", ".3gp2", ".ogg", ".mov", ".qt", ".amr", ".rm", ".ram", ".rmvb", ".rpm"};
        Collections.addAll(videoType, videoFormat);
        for (int i = 0; i < videoType.size(); i++) {
            // Matching uses contains rather than endsWith, so an extension anywhere in the string
            // counts; .ts, for instance, also matches inside .tsx. The first match sets result to
            // true and ends the loop.
            if (type.contains(videoType.get(i))) {
                result = !result;
                break;
            }
        }
        return result;
    }

    /**
     * 文件服务器地址(不带结尾的"/"), 文档预览页在其下
     */
    public static String getBaseUrl(Context context) {
        String url = HttpRequests.getFileUrl(context);
        // Only one trailing slash is removed: base/ becomes base, and base// becomes base/.
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    public static String getVoiceUrl(Context context, String voiceKey) {
        return toAbsoluteUrl(context, voiceKey);
    }

    public static boolean isWebUrl(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }
}
