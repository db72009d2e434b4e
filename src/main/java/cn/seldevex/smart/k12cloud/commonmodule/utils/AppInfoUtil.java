/*
 * Reads version details and icons for the running app and for APK files given by path, and stores
 * two on/off display settings through SpUtils. The own-package methods ask the PackageManager
 * about context.getPackageName(). The APK methods parse the file with getPackageArchiveInfo and
 * fall back to a default when it cannot be read. Each method is static and independent, and each
 * flag lives under a fixed preference key that its setter and getter must share.
 */
package cn.seldevex.smart.k12cloud.commonmodule.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.util.Log;

public class AppInfoUtil {
  /**
   * Builds e.g. "V2.3 (15)" from versionName 2.3 and versionCode 15; a null or empty name returns
   * the fixed "V 1.0(1)", and a lookup failure is logged and formatting continues with the
   * defaults.
   */
  public static String getVersionInfo(Context _context) {
    String strVName = "V 1.0";
    int strVersionCode = 0;
    try {
      PackageInfo pi =
          _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0);
      strVName = pi.versionName;
      strVersionCode = pi.versionCode;
      if (null == strVName || strVName.length() <= 0) {
        return "V 1.0(1)";
      }
    } catch (Exception e) {
      Log.e("VersionInfo", "Exception", e);
    }
    return "V" + strVName + " (" + strVersionCode + ")";
  }
  
  public static int getVersionCode(Context _context) {
    // Returns 1 when the package lookup fails.
    int strVersionCode = 1;
    try {
      PackageInfo pi =
          _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0);
      strVersionCode = pi.versionCode;
    } catch (Exception e) {
      Log.e("VersionInfo", "Exception", e);
    }
    return strVersionCode;
  }

  public static Drawable getApkIcon(Context context, String apkPath) {
    PackageManager pm = context.getPackageManager();
    PackageInfo info =
        pm.getPackageArchiveInfo(
            apkPath, PackageManager.GET_ACTIVITIES);
    // info is null when the file cannot be parsed as an APK, and the method then returns null.
    if (info != null) {
      ApplicationInfo appInfo = info.applicationInfo;
      // Pointing both source paths at the archive lets loadIcon read the icon from the APK file
      // rather than from an installed package.
      appInfo.sourceDir = apkPath;
      appInfo.publicSourceDir = apkPath;
      try {
        return appInfo.loadIcon(pm);
      } catch (OutOfMemoryError e) {
        Log.e("ApkIconLoader", e.toString());
      }
    }
    return null;
  }

  public static int getApkVersionCode(Context context, String apkPath) {
    // Stays 1 when the archive cannot be parsed.
    int versionCode = 1;
    PackageManager pm = context.getPackageManager();
    PackageInfo info =
        pm.getPackageArchiveInfo(
            apkPath, PackageManager.GET_ACTIVITIES);
    if (info != null) {
      ApplicationInfo appInfo = info.applicationInfo;
      appInfo.sourceDir = apkPath;
      appInfo.publicSourceDir = apkPath;
      try {
        versionCode = info.versionCode;
      } catch (OutOfMemoryError e) {
        Log.e("ApkIconLoader", e.toString());
      }
    }
    return versionCode;
  }
  
  public static String getApkPackageName(Context context, String apkPath) {
    PackageManager pm = context.getPackageManager();
    PackageInfo info =
        pm.getPackageArchiveInfo(
            apkPath, PackageManager.GET_ACTIVITIES);
    if (info != null) {
      ApplicationInfo appInfo = info.applicationInfo;
      appInfo.sourceDir = apkPath;
      appInfo.publicSourceDir = apkPath;
      try {
        String packageName = appInfo.packageName.toString();
        return packageName;
      } catch (OutOfMemoryError e) {
        Log.e("ApkIconLoader", e.toString());
      }
    }
    // Empty string, not null, when the archive cannot be parsed.
    return "";
  }
  
  public static Drawable getAppIcon(Context context){
    ApplicationInfo appInfo = null;
    PackageManager pm = null;
    try {
      pm = context.getApplicationContext().getPackageManager();
      appInfo = pm.getApplicationInfo(context.getPackageName(), 0);
    } catch (PackageManager.NameNotFoundException e) {
    }
    return pm.getApplicationIcon(appInfo);
  }

  public static void setHardwareClosed(Context context, boolean isClosed){
    SpUtils.putBoolean2(context, "IS_CLOSE_HARDWARE", isClosed);
  }

  public static boolean isHardwareClosed(Context context){
    try {
      // An unset flag reads as true, so hardware counts as closed until false is stored; only a
      // failing read yields false.
      return SpUtils.getBoolean(context, "IS_CLOSE_HARDWARE", true);
    } catch (Exception e) {
    }
    return false;
  }

  public static void setLargeTextSize(Context context, boolean isLarge){
    SpUtils.putBoolean2(context, "IS_LARGE_TEXT_SIZE", isLarge);
  }

  public static boolean isLargeTextSize(Context context){
    // Unset means normal text size.
    return SpUtils.getBoolean(context, "IS_LARGE_TEXT_SIZE", false);
  }
  
}
