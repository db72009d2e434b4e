// Stand-in for OkHttpTaskUtils (android.jiang.com.library), which is not served: only the members the
// app calls, on okhttp 3. A request is a GET (params in the query), a DELETE, a POST of a form, a POST of
// the params as one JSON object, or (type 60, or files given) a multipart POST; the body is the envelope
// {"code":200,"msg":"...","data":...} converted for the callback (see HttpCallBack). Callbacks run on the
// main thread; with(activity) drops them once that activity is finishing, unless focusCallBack(true).
// notConvert(true) reads the envelope of an HTTP error status too, so the server's message reaches onFail.
package android.jiang.com.library;

import android.app.Activity;
import android.jiang.com.library.callback.DownLoadCallBack;
import android.jiang.com.library.callback.HttpCallBack;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkHttpRequest {

    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS).build();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final Gson gson = new Gson();

    private final Builder builder;

    private OkHttpRequest(Builder builder) {
        this.builder = builder;
    }

    public void execute(final HttpCallBack callBack) {
        deliver(new Runnable() {
            @Override
            public void run() {
                callBack.onBefore();
            }
        });
        client.newCall(toRequest()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                finish(callBack, null, new ws_ret(-1, "网络连接失败"), null, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body() == null ? "" : response.body().string();
                if (!response.isSuccessful() && !builder.notConvert) {
                    finish(callBack, response, new ws_ret(response.code(), "请求失败(" + response.code() + ")"), null, null);
                    return;
                }
                try {
                    JsonObject envelope = new JsonParser().parse(body).getAsJsonObject();
                    ws_ret ret = gson.fromJson(envelope, ws_ret.class);
                    JsonElement data = envelope.get("data");
                    if (ret.getCode() != 200) {
                        finish(callBack, response, ret, null, null);
                    } else if (data == null || data.isJsonNull()
                            || (data.isJsonArray() && ((JsonArray) data).size() == 0)) {
                        finish(callBack, response, null, ret, null);
                    } else {
                        Object result = gson.fromJson(envelope, callBack.resultType());
                        finish(callBack, response, null, null, result);
                    }
                } catch (RuntimeException e) {
                    finish(callBack, response, new ws_ret(-1, "数据解析失败"), null, null);
                }
            }
        });
    }

    /** Exactly one of fail, noData and result is set. */
    private void finish(final HttpCallBack callBack, final Response response, final ws_ret fail,
                        final ws_ret noData, final Object result) {
        deliver(new Runnable() {
            @Override
            public void run() {
                if (response != null) {
                    callBack.onFinishResponse(response);
                }
                if (fail != null) {
                    callBack.onFail(fail);
                } else if (noData != null) {
                    callBack.onNoData(noData);
                } else {
                    callBack.onSuccess(result);
                }
                callBack.onAfter();
            }
        });
    }

    private void deliver(final Runnable runnable) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Object owner = builder.owner;
                if (!builder.focusCallBack && owner instanceof Activity && ((Activity) owner).isFinishing()) {
                    return;
                }
                runnable.run();
            }
        });
    }

    private Request toRequest() {
        Request.Builder request = new Request.Builder().tag(builder.tag);
        for (Map.Entry<String, String> header : builder.headers.entrySet()) {
            request.header(header.getKey(), header.getValue() == null ? "" : header.getValue());
        }
        String method = builder.method;
        if (builder.type == 60 || !builder.files.isEmpty()) {
            MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> param : builder.params.entrySet()) {
                body.addFormDataPart(param.getKey(), param.getValue() == null ? "" : param.getValue());
            }
            for (String path : builder.files) {
                File file = new File(path);
                body.addFormDataPart("file", file.getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), file));
            }
            return request.url(builder.url).post(body.build()).build();
        }
        if ("GET".equals(method) || "DELETE".equals(method)) {
            HttpUrl.Builder url = HttpUrl.parse(builder.url).newBuilder();
            for (Map.Entry<String, String> param : builder.params.entrySet()) {
                url.addQueryParameter(param.getKey(), param.getValue());
            }
            return request.url(url.build()).method(method, null).build();
        }
        RequestBody body;
        if (builder.json) {
            body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), gson.toJson(builder.params));
        } else {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> param : builder.params.entrySet()) {
                form.add(param.getKey(), param.getValue() == null ? "" : param.getValue());
            }
            body = form.build();
        }
        return request.url(builder.url).method(method, body).build();
    }

    private void download(final DownLoadCallBack callBack) {
        deliver(new Runnable() {
            @Override
            public void run() {
                callBack.onBefore();
            }
        });
        client.newCall(new Request.Builder().url(builder.url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                failDownload(callBack, "下载失败");
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (!response.isSuccessful() || response.body() == null) {
                    failDownload(callBack, "下载失败(" + response.code() + ")");
                    return;
                }
                final File file = new File(builder.path, builder.fileName);
                file.getParentFile().mkdirs();
                long total = response.body().contentLength();
                long done = 0;
                byte[] buffer = new byte[8192];
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        if (total > 0) {
                            final long percent = done * 100 / total;
                            deliver(new Runnable() {
                                @Override
                                public void run() {
                                    callBack.onProgress(percent);
                                }
                            });
                        }
                    }
                } catch (IOException e) {
                    file.delete();
                    failDownload(callBack, "下载失败");
                    return;
                }
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onSuccess(file);
                    }
                });
            }
        });
    }

    private void failDownload(final DownLoadCallBack callBack, final String msg) {
        deliver(new Runnable() {
            @Override
            public void run() {
                callBack.onFail(new ws_ret(-1, msg));
            }
        });
    }

    public static class Builder {
        private String url;
        private String method = "GET";
        private boolean json;
        private int type = 30;
        private Object tag;
        private Object owner;
        private boolean focusCallBack;
        private boolean notConvert;
        private String path;
        private String fileName;
        private final Map<String, String> params = new LinkedHashMap<>();
        private final Map<String, String> headers = new LinkedHashMap<>();
        private final List<String> files = new ArrayList<>();

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        /** GET, POST or DELETE. */
        public Builder method(String method) {
            this.method = method;
            return this;
        }

        /** Sends the params as one JSON object. */
        public Builder json(boolean json) {
            this.json = json;
            return this;
        }

        /** 30: plain request, 60: multipart upload. */
        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public Builder addParams(String key, String value) {
            params.put(key, value);
            return this;
        }

        public Builder addHeader(String key, String value) {
            headers.put(key, value);
            return this;
        }

        public Builder tag(Object tag) {
            this.tag = tag;
            return this;
        }

        public Builder with(Object owner) {
            this.owner = owner;
            return this;
        }

        public Builder focusCallBack(boolean focusCallBack) {
            this.focusCallBack = focusCallBack;
            return this;
        }

        public Builder notConvert(boolean notConvert) {
            this.notConvert = notConvert;
            return this;
        }

        public Builder path(String path) {
            this.path = path;
            return this;
        }

        public Builder fileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public Builder file(String filePath) {
            files.add(filePath);
            return this;
        }

        public OkHttpRequest build() {
            return new OkHttpRequest(this);
        }

        public void get(HttpCallBack callBack) {
            method = "GET";
            build().execute(callBack);
        }

        public void upload(HttpCallBack callBack) {
            type = 60;
            build().execute(callBack);
        }

        public void downLoad(DownLoadCallBack callBack) {
            build().download(callBack);
        }
    }
}
