/*
 * Builds OkHttpRequest builders for the backend. Authed and plain requests do not go to the given
 * url. They are sent to the selected region's router address, and the real target travels in the
 * "k12url" header. Authed requests also carry school code, app and token headers. Token, school
 * code and several URLs are cached in static fields, read lazily from SpUtils and updated by the
 * setters. Values stored in preferences some other way are therefore not seen once a field is
 * loaded. upload, by contrast, posts straight to the stored upload URL.
 */
package cn.seldevex.smart.k12cloud.commonmodule.utils;

import android.content.Context;
import android.jiang.com.library.OkHttpRequest;
import android.text.TextUtils;

/**
 * 类描述: HttpRequest工具类
 */
public class HttpRequests {

    /**
     * Process-wide caches shared by all callers. Each setter updates both the cache and SpUtils.
     */
    private static String schoolToken;
    private static String schoolCode;
    private static String webviewHost;
    private static String  fileUrl;
    private static String previewUrl;
    private static String fileUploadUrl;

    /**
     * 创建基础请求
     * @param url url
     * @return OkHttpRequest
     */
    public static  OkHttpRequest.Builder createRequest(String url) {
        OkHttpRequest.Builder builder = new OkHttpRequest.Builder();
        builder.setType(30);
        builder.url(url);
        return builder;
    }

    /**
     * 创建有token的请求
     * @param context 上下文
     * @param url url
     * @return OkHttpRequest
     */
    public static OkHttpRequest.Builder createAuthedRequest(Context context, String url){
        OkHttpRequest.Builder builder = new OkHttpRequest.Builder();
        builder.setType(30);
        // The router address is the actual destination. The url argument only becomes the "k12url"
        // header, so the router decides where the call really goes.
        builder.url(RegionManager.getInstance().getSelectedRegion(context).getRouter()).addHeader("k12url", url);
        // Both values fall back to an empty string when nothing is stored, and the header is still
        // added.
        builder.addHeader("k12code", getSchoolCode(context));
        builder.addHeader("k12app", "d");
        builder.addHeader("k12token", getToken(context));
        builder.focusCallBack(true);
        builder.notConvert(true);
        return builder;
    }

    /**
     * 路由请求: GET, 参数在地址里
     */
    public static OkHttpRequest.Builder get(Context context, String url) {
        // The GET, POST, postJson and delete methods all start from the same authed builder and
        // differ only in the method and the json flag.
        return createAuthedRequest(context, url).method("GET");
    }

    /**
     * 路由请求: POST 表单
     */
    public static OkHttpRequest.Builder post(Context context, String url) {
        return createAuthedRequest(context, url).method("POST");
    }

    /**
     * 路由请求: POST, 参数作为一个 JSON 对象
     */
    public static OkHttpRequest.Builder postJson(Context context, String url) {
        return post(context, url).json(true);
    }

    public static OkHttpRequest.Builder delete(Context context, String url) {
        return createAuthedRequest(context, url).method("DELETE");
    }

    public static OkHttpRequest authorizedRequest(Context context, String url) {
        return createAuthedRequest(context, url).build();
    }

    /**
     * 获取TOKEN
     * @param context 上下文
     * @return token
     */
    public static String getToken(Context context) {
        // The check uses isEmpty, so an empty stored token makes every call read preferences again
        // until a non-empty value is saved.
        if (TextUtils.isEmpty(schoolToken)) {
            schoolToken = SpUtils.getString(context.getApplicationContext(), "school_token", "");
        }
        return schoolToken;
    }

    /**
     * 获取学校编码
     * @param context 上下文
     * @return 学校编码
     */
    public static String getSchoolCode(Context context) {
        if (TextUtils.isEmpty(schoolCode)) {
            schoolCode = SpUtils.getString(context.getApplicationContext(), "school_code", "");
        }
        return schoolCode;
    }

    /**
     * 创建文件上传请求
     * @param context 上下文
     * @param url url
     * @return
     */
    public static OkHttpRequest.Builder createUploadRequest(Context context, String url){
        OkHttpRequest.Builder builder = new OkHttpRequest.Builder();
        builder.setType(60);
        // Uses type 60 and adds only the "k12url" header, so no school code or token header is
        // sent.
        builder.url(RegionManager.getInstance().getSelectedRegion(context).getRouter()).addHeader("k12url", url);
        return builder;
    }

    /**
     * 文件上传请求: multipart 发到登录时保存的上传地址, 返回数据为 {url}
     */
    public static OkHttpRequest.Builder upload(Context context) {
        // Unlike getToken, this checks for null. Once read, even the "" default is kept, and only
        // setFileUploadUrl changes it afterwards.
        if (fileUploadUrl == null) {
            fileUploadUrl = SpUtils.getString(context.getApplicationContext(), "file_up_url", "");
        }
        // createRequest sets type 30, which the setType(60) call here replaces.
        return createRequest(fileUploadUrl).setType(60).method("POST");
    }

    /**
     * 创建未登陆请求
     * @param context
     * @return
     */
    public static OkHttpRequest.Builder createPlainRequest(Context context, String url){
        // Same routing as createAuthedRequest, but without the code, app and token headers.
        OkHttpRequest.Builder builder = new OkHttpRequest.Builder();
        builder.setType(30);
        builder.url(RegionManager.getInstance().getSelectedRegion(context).getRouter()).addHeader("k12url", url);
        return builder;
    }

    public static String getFileUrl(Context context) {
        // The null check keeps the first value read, including "". getWebviewHost behaves the same
        // way.
        if (fileUrl == null) {
            fileUrl = SpUtils.getString(context.getApplicationContext(), "file_url", "");
        }
        return fileUrl;
    }

    public static String getWebviewHost(Context context) {
        if (webviewHost == null) {
            webviewHost = SpUtils.getString(context.getApplicationContext(), "webview_host", "");
        }
        return webviewHost;
    }

    public static void setSchoolCode(Context context, String schoolCode) {
        // Writes preferences first, with a synchronous commit in SpUtils, then updates the cache,
        // so the next getter returns the new value without reading preferences.
        SpUtils.putString2(context, "school_code", schoolCode);
        HttpRequests.schoolCode = schoolCode;
    }

    public static void setToken(Context context, String schoolToken) {
        SpUtils.putString2(context, "school_token", schoolToken);
        HttpRequests.schoolToken = schoolToken;
    }

    public static void setFileUrl(Context context, String fileUrl) {
        SpUtils.putString2(context, "file_url", fileUrl);
        HttpRequests.fileUrl = fileUrl;
    }

    public static void setPreviewUrl(Context context, String previewUrl) {
        SpUtils.putString2(context, "preview_url", previewUrl);
        HttpRequests.previewUrl = previewUrl;
    }

    public static void setFileUploadUrl(Context context, String fileUploadUrl) {
        SpUtils.putString2(context, "file_up_url", fileUploadUrl);
        HttpRequests.fileUploadUrl = fileUploadUrl;
    }

    public static void setWebviewHost(Context context, String webViewHost) {
        SpUtils.putString2(context, "webview_host", webViewHost);
        HttpRequests.webviewHost = webViewHost;
    }
}
