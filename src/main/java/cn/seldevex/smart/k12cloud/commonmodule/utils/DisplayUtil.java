/*
 * Converts dp to pixels, reads screen and status bar sizes, and turns an image path into a
 * loadable URL. getImageUrl takes sizes in dp and converts them before calling buildImageUrl,
 * which works in pixels. buildImageUrl leaves file and http(s) addresses as they are and prefixes
 * relative paths with the file server address from HttpRequests plus an imageView2 resize query.
 */
package cn.seldevex.smart.k12cloud.commonmodule.utils;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.WindowManager;

public class DisplayUtil {

  public static int dipToPx(Context context, float dip) {
    float scale = context.getResources().getDisplayMetrics().density;
    // Adding 0.5 before the cast rounds to the nearest pixel: at density 2.0, 1.3dp gives 2.6 +
    // 0.5 = 3.1, so 3.
    return (int) (dip * scale + 0.5f);
  }

  public static int[] getScreenSize(Activity activity) {
    WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
    int[] size = new int[2];
    size[0] = wm.getDefaultDisplay().getWidth();
    size[1] = wm.getDefaultDisplay().getHeight();
    return size;
  }

  public static int getStatusBarHeight(Context context) {
    // getIdentifier returns 0 when the platform dimension is absent, and the height is then 0.
    int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
    return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
  }

  public static enum IMGTYPE {
    //按宽高比显示
    WH,
    //按宽高比显示(扩展)
    MAX_WH,
    //宽等比显示
    MAX_W_SCALE
  }

  public static String getImageUrl(Context ctx, String source) {
    IMGTYPE type = IMGTYPE.WH;
    // Sizes of 0 stay 0 after dipToPx, since 0.5 truncates to 0, so no resize query is added.
    return getImageUrl(ctx, source, 0, 0, type);
  }

  public static Uri getImageUri(Context ctx, String source) {
    return Uri.parse(getImageUrl(ctx, source));
  }

  /**
   * 返回图片地址，相对路径会拼接文件服务器地址及imageView2参数
   * @param dir 图片路径
   * @param w 网络资源的宽(dp)
   * @param h 网络资源的高(dp)
   */
  public static String getImageUrl(Context ctx, String dir, int w, int h, IMGTYPE type) {
    return buildImageUrl(ctx, dir, dipToPx(ctx, w), dipToPx(ctx, h), type);
  }

  public static String buildImageUrl(Context ctx, String dir, int w, int h, IMGTYPE type) {
    String url = dir;
    if (TextUtils.isEmpty(url)) {
      // Empty or null paths become a fixed address rather than null, so Uri.parse in getImageUri
      // always gets a string.
      url = "http://error";
    } else if (url.startsWith("/storage/")) {
      // 本地路径
      url = "file://" + url;
    } else if (url.startsWith("file://")) {
      // 本地路径
    } else if (url.startsWith("http://") || url.startsWith("https://")) {
      // 网络路径
    } else {
      String fileUrl = HttpRequests.getFileUrl(ctx);
      StringBuffer bs = new StringBuffer(fileUrl);
      bs.append(url);
      // Example: path "img/a.jpg", w 300, h 200 and WH give the file server address +
      // "img/a.jpg?imageView2/1/w/300/h/200/interlace/1"; WH and MAX_WH add nothing when h is 0,
      // and MAX_W_SCALE uses width only.
      if (w > 0) {
        switch (type) {
          case WH:
            if (h > 0) {
              bs.append("?imageView2/1/w/").append(w).append("/h/").append(h)
                  .append("/interlace/1");
            }
            break;

          case MAX_WH:
            if (h > 0) {
              bs.append("?imageView2/2/w/").append(w).append("/h/").append(h)
                  .append("/interlace/1");
            }
            break;
          case MAX_W_SCALE:
            bs.append("?imageView2/2/w/").append(w).append("/interlace/1");
            break;

        }
      }
      Logger.logInfo("image url = " + bs.toString());
      url = bs.toString();
    }
    return url;
  }

}
