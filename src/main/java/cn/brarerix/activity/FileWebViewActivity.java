/*
 * Shows a file's web page inside an X5 web view and offers a download button that opens the file
 * in another app. initData writes the session cookies and wires the exit, back and download
 * buttons, then reads the intent extras and loads the page. The extras fix localFileName, which
 * both the existence check and the download use. The download button opens a local copy if one
 * exists; otherwise it asks for confirmation, then downloadFile fetches the file and openFile
 * hands it to a viewer. The page can call four methods on a script object named Android to switch
 * the X5 video playback parameters.
 */
package cn.brarerix.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.jiang.com.library.OkHttpRequest;
import android.jiang.com.library.callback.DownLoadCallBack;
import android.jiang.com.library.ws_ret;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import cn.brarerix.R;
import cn.brarerix.utils.LianXiUtils;
import cn.brarerix.utils.MarqueeTextView;
import cn.brarerix.utils.X5WebView;
import cn.brarerix.utils.MimeUtils;
import cn.seldevex.smart.k12cloud.commonmodule.BaseActivity;
import cn.seldevex.smart.k12cloud.commonmodule.config.AppConstants;
import cn.seldevex.smart.k12cloud.commonmodule.utils.FileHelper;
import cn.seldevex.smart.k12cloud.commonmodule.utils.HttpRequests;
import cn.seldevex.smart.k12cloud.commonmodule.utils.Logger;
import cn.seldevex.smart.k12cloud.commonmodule.widget.IconTextView2;
import cn.seldevex.smart.k12cloud.commonmodule.widget.a.ConfirmDialog;

import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;

import java.io.File;
import java.util.List;

public class FileWebViewActivity extends BaseActivity {

    private X5WebView webView;
    private MarqueeTextView titleView;
    private IconTextView2 backButton;
    private IconTextView2 exitButton;
    private IconTextView2 rightButton;

    protected String url;            //网页内容
    protected String title;          //标题名称
    protected String fileName;       //下载文件名
    protected String address;        //文件地址
    protected String fileType;       //文件类型

    /**
     * Target directory handed to the downloader in downloadFile.
     */
    private String savePath;
    /**
     * Local name of the file, set by initIntentData to the title plus fileExtension; it names the
     * download and is the key for the existence check, so files with equal titles and extensions
     * map to the same local path.
     */
    public String localFileName = "";
    /**
     * Kept as .pdf when the address has no dot to take an extension from.
     */
    public String fileExtension = ".pdf";
    @Override
    public int getLayoutId() {
        return R.layout.activity_file_webview;
    }

    @Override
    public void initViews() {
        titleView = (MarqueeTextView) findView(R.id.webview_title);
        //退出按钮
        exitButton = (IconTextView2) findView(R.id.webview_exit);
        //返回按钮
        backButton = (IconTextView2) findView(R.id.webview_back);
        //右上方按钮
        rightButton = (IconTextView2) findView(R.id.webview_right);
        //webview
        webView = (X5WebView) findView(R.id.webview);
    }

    @Override
    public void initData() {
        // Cookies are written before initWebView loads the page, so the first request already
        // carries them.
        syncCookies(this);
        savePath = FileHelper.getInstance().getClassRecordDir(FileHelper.DirType.PACKAGE).toString() + "/" + localFileName;
        exitButton.setVisibility(View.VISIBLE);
        exitButton.setClickable(true);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //监听
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //右侧按钮为下载
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText("下载");
        rightButton.setClickable(true);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reuses a copy already in the package directory instead of downloading again;
                // only when none exists does the user get the confirm dialog.
                if (LianXiUtils.fileExists(LianXiUtils.getPackageDirPath(FileWebViewActivity.this) + "/" + localFileName)) {
                    openFile(LianXiUtils.getPackageDirPath(FileWebViewActivity.this) + "/" + localFileName);
                } else {
                    showDownloadConfirm(title, fileName, address);
                }
            }
        });
        // initIntentData must run before initWebView because it sets url, and the download button
        // relies on the localFileName it builds.
        initIntentData();
        initWebView();
    }

    protected void initIntentData() {
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        title = intent.getStringExtra("title");
        fileName = intent.getStringExtra("fname");
        address = intent.getStringExtra("address");
        fileType = intent.getStringExtra("ftype");

        titleView.setText(title);
        // The extension is whatever follows the last dot: for address a/report.docx the split
        // gives [a/report, docx], so fileExtension becomes .docx; with no dot the array has one
        // element and .pdf stays. The address extra must be present, as it is split without a null
        // check.
        String[] sourceStrArray = address.split("[.]");
        if (sourceStrArray.length > 1) {
            fileExtension = "." + sourceStrArray[sourceStrArray.length - 1];
        }
        // Example: title Unit 3 with extension .docx gives the local name Unit 3.docx.
        localFileName = title + fileExtension;
    }

    public void syncCookies(Context context) {
        // Also stores the cookie URL, the web view host plus /tos/, in the shared AppConstants
        // field so later code can read it.
        AppConstants.tosWebviewUrl = HttpRequests.getWebviewHost(context) + "/tos/";
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Clears every stored cookie first, so afterwards only the four pairs set below exist in
        // the X5 cookie store.
        cookieManager.removeSessionCookie();
        cookieManager.removeAllCookie();
        Logger.logInfo(HttpRequests.getSchoolCode(context));
        // Each call adds one name=value pair for the same URL; the school code and token are read
        // from HttpRequests for the given context.
        cookieManager.setCookie(AppConstants.tosWebviewUrl, "k12code=" + HttpRequests.getSchoolCode(context));
        cookieManager.setCookie(AppConstants.tosWebviewUrl, "k12token=" + HttpRequests.getToken(context));
        cookieManager.setCookie(AppConstants.tosWebviewUrl, "k12version=v2");
        cookieManager.setCookie(AppConstants.tosWebviewUrl, "user_type=2");
        // Flushes the new cookies so the web view sees them.
        CookieSyncManager.getInstance().sync();
    }

    protected void initWebView() {
        if (!TextUtils.isEmpty(url)) {
            if (!url.startsWith("http")) {
                url = "http://" + url;
            }
            webView.loadUrl(url);
        }
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        webView.getRootView().setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        // Page scripts reach these methods through the global object named Android; only methods
        // marked with JavascriptInterface are exposed.
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void onX5ButtonClicked() {
                enableX5FullScreen();
            }

            @JavascriptInterface
            public void onCustomButtonClicked() {
                restoreWebkitMode();
            }

            @JavascriptInterface
            public void onLiteWndButtonClicked() {
                enableLiteWindow();
            }

            @JavascriptInterface
            public void onPageVideoClicked() {
                enablePageFullScreen();
            }
        }, "Android");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            // Any exception from the configuration change is printed and swallowed instead of
            // ending the activity.
            super.onConfigurationChanged(newConfig);
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void enableX5FullScreen() {
        // All four video methods do nothing when the X5 extension is unavailable; each sends a
        // Bundle to setVideoParams, and the Bundles differ only in standardFullScreen,
        // supportLiteWnd and DefaultVideoScreen.
        if (webView.getX5WebViewExtension() != null) {
            Toast.makeText(FileWebViewActivity.this, "开启X5全屏播放模式", Toast.LENGTH_LONG).show();
            Bundle data = new Bundle();
            data.putBoolean("standardFullScreen", false);
            data.putBoolean("supportLiteWnd", false);
            data.putInt("DefaultVideoScreen", 2);
            webView.getX5WebViewExtension().invokeMiscMethod("setVideoParams", data);
        }
    }

    private void restoreWebkitMode() {
        if (webView.getX5WebViewExtension() != null) {
            Toast.makeText(FileWebViewActivity.this, "恢复webkit初始状态", Toast.LENGTH_LONG).show();
            Bundle data = new Bundle();
            // Only this variant sets standardFullScreen to true.
            data.putBoolean("standardFullScreen", true);
            data.putBoolean("supportLiteWnd", false);
            data.putInt("DefaultVideoScreen", 2);
            webView.getX5WebViewExtension().invokeMiscMethod("setVideoParams", data);
        }
    }

    private void enableLiteWindow() {
        if (webView.getX5WebViewExtension() != null) {
            Toast.makeText(FileWebViewActivity.this, "开启小窗模式", Toast.LENGTH_LONG).show();
            Bundle data = new Bundle();
            data.putBoolean("standardFullScreen", false);
            // Only this variant enables supportLiteWnd.
            data.putBoolean("supportLiteWnd", true);
            data.putInt("DefaultVideoScreen", 2);
            webView.getX5WebViewExtension().invokeMiscMethod("setVideoParams", data);
        }
    }

    private void enablePageFullScreen() {
        if (webView.getX5WebViewExtension() != null) {
            Toast.makeText(FileWebViewActivity.this, "页面内全屏播放模式", Toast.LENGTH_LONG).show();
            Bundle data = new Bundle();
            data.putBoolean("standardFullScreen", false);
            data.putBoolean("supportLiteWnd", false);
            // Only this variant uses DefaultVideoScreen 1 instead of 2.
            data.putInt("DefaultVideoScreen", 1);
            webView.getX5WebViewExtension().invokeMiscMethod("setVideoParams", data);
        }
    }

    /**
     * 确认是否下载文件
     */
    private void showDownloadConfirm(final String title, final String fileName, final String address) {
        // The confirm button starts downloadFile and the cancel button only dismisses the dialog.
        ConfirmDialog.show(
                FileWebViewActivity.this,
                "温馨提示",
                "确定下载该文件?",
                "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        downloadFile();
                    }
                },
                "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                    }
                }
        );
    }

    /**
     * 下载文件，完成后打开
     */
    public void downloadFile() {
        showToast("已开始下载");
        // The dl=1 query is appended to the absolute form of address, and the file is written
        // under savePath with the name localFileName.
        new OkHttpRequest.Builder().url(LianXiUtils.toAbsoluteUrl(FileWebViewActivity.this, address) + "?dl=1")
                .path(savePath)
                .fileName(localFileName)
                .downLoad(new DownLoadCallBack<Object>() {
                    @Override
                    public void onFail(ws_ret ret) {
                        // Failure only shows the downloader's message; there is no retry.
                        Toast.makeText(FileWebViewActivity.this, ret.getMsg(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(Object t) {
                        // After success the file is opened from the package directory path, the
                        // same path the download button checks.
                        openFile(LianXiUtils.getPackageDirPath(FileWebViewActivity.this) + "/" + localFileName);
                    }

                    @Override
                    public void onProgress(long progress) {
                    }

                    @Override
                    public void onBefore() {
                    }
                });
    }

    /**
     * 采用系统打开
     */
    public void openFile(String path) {
        File file = new File(path);
        Intent intent = new Intent();
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // NEW_TASK lets the viewer start in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setAction(Intent.ACTION_VIEW);
        // The MIME type comes from MimeUtils for this file, so apps can be matched by type.
        String type = MimeUtils.getMimeType(file);
        Uri data;
        // From API 24 up, a file URI leaving the app raises FileUriExposedException, so a
        // FileProvider content URI with the authority packageName.provider is used instead.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            data = FileProvider.getUriForFile(FileWebViewActivity.this, getApplicationContext().getPackageName() + ".provider", file);
            intent.setDataAndType(data, type);
            // The intent already carries data and type here, so the query finds the activities
            // that could open it, and each of them is granted read and write access to the URI.
            List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                grantUriPermission(packageName, data, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, data);
        } else {
            data = Uri.fromFile(file);
        }
        // Sets the final URI on either branch; on newer releases it repeats the earlier call with
        // the same values.
        intent.setDataAndType(data, type);
        // With no matching app startActivity throws, which is caught and shown as a toast.
        try {
            startActivity(intent);
        } catch (Exception e) {
            showToast("没有找到相关应用打开该文件");

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the web history first; only when there is none does the key reach the
        // activity and close it.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Applies the same history-first rule to back presses that arrive without a key event.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
