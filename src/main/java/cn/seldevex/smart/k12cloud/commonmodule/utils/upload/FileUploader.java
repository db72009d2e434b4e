/*
 * Uploads one file to the configured server's /upload endpoint and reports the outcome as an
 * RxJava Single. The file's bytes are the POST body, and the entries in params become URL query
 * parameters. OkHttp runs the request asynchronously, and its callback completes the Single:
 * success carries the "name" field from the JSON reply. A missing file, a network failure, a
 * non-200 HTTP code, unparsable JSON or a "state" other than 200 all end in onError. Subscribers
 * receive the result on the Android main thread.
 */
package cn.seldevex.smart.k12cloud.commonmodule.utils.upload;

import cn.seldevex.smart.k12cloud.commonmodule.utils.Logger;
import cn.seldevex.smart.k12cloud.commonmodule.utils.ServerConfig;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class FileUploader {

    // Uploads the file with the given query parameters and emits the name returned by the server.
    public static Single<String> upload(File file, Map<String, String> params) {
        return Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(final SingleEmitter<String> emitter) {
                System.gc();
                // The error is emitted before any network work, so a null or missing file never
                // builds a request.
                if (file == null || !file.exists()) {
                    emitter.onError(new Throwable("此文件不存在"));
                    return;
                }
                HttpUrl.Builder httpBuilder = HttpUrl.parse("http://" + ServerConfig.getInstance().getIp() + ":" + ServerConfig.getInstance().getHttpPort() + "/upload").newBuilder();
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    httpBuilder.addQueryParameter(entry.getKey(), entry.getValue());
                }
                HttpUrl httpUrl = httpBuilder.build();
                // The whole file is streamed as the raw body. The form-urlencoded media type only
                // labels it; nothing is encoded as form fields.
                RequestBody fileBody = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded;charset=utf-8"), file);
                Request request = new Request.Builder().url(httpUrl).post(fileBody).build();
                // A new client is built per upload. Connecting may take 15 seconds, while sending
                // and reading may each take up to 5 minutes to allow large files.
                new OkHttpClient.Builder()
                        .connectTimeout(15, TimeUnit.SECONDS)
                        .writeTimeout(5, TimeUnit.MINUTES)
                        .readTimeout(5, TimeUnit.MINUTES)
                        .build()
                        .newCall(request)
                        .enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                Logger.logInfo("" + e);
                                // The IOException itself is only logged. Subscribers always get
                                // the same fixed message for every failure path.
                                emitter.onError(new Throwable("上传文件失败，请稍后再试"));
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                if (response.code() == 200) {
                                    // string() reads the entire body into memory and closes it, so
                                    // this branch needs no separate close.
                                    String job = response.body().string();
                                    try {
                                        JSONObject jsonObject = new JSONObject(job);
                                        // optInt returns 0 when "state" is absent or not a number,
                                        // so a reply without it falls into the error branch.
                                        int tag = jsonObject.optInt("state");
                                        String name = jsonObject.optString("name");
                                        if (tag == 200) {
                                            emitter.onSuccess(name);
                                        } else {
                                            emitter.onError(new Throwable("上传文件失败，请稍后再试"));
                                        }
                                    } catch (Exception e) {
                                        emitter.onError(new Throwable("上传文件失败，请稍后再试"));
                                    }
                                } else {
                                    response.close();
                                    emitter.onError(new Throwable("上传文件失败，请稍后再试"));
                                }
                            }
                        });
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

}
