package cn.brarerix.utils;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.brarerix.model.QuestionTypeModel;
import cn.seldevex.smart.k12cloud.commonmodule.db.DbUtil;
import cn.seldevex.smart.k12cloud.commonmodule.db.class_record.ClassRecordModel;
import cn.seldevex.smart.k12cloud.commonmodule.response.SocketPackageModel;
import cn.seldevex.smart.k12cloud.commonmodule.utils.AppUtils;
import cn.seldevex.smart.k12cloud.commonmodule.utils.FileHelper;
import cn.seldevex.smart.k12cloud.commonmodule.utils.FileUtils;
import cn.seldevex.smart.k12cloud.commonmodule.utils.Logger;
import cn.seldevex.smart.k12cloud.commonmodule.utils.ServerConfig;

import com.google.gson.reflect.TypeToken;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 课件包: takes the PC's "40" message, fetches the package it names from the PC
 * (GET http://ip:httpPort/download?name=...), unzips it, caches its questions.json, creates the
 * class record and hands the screen its bundle (TYPE_MODEL, TYPE_PATH).
 */
public class PackageLoader {

    public static final String TYPE_MODEL = "TYPE_MODEL";
    public static final String TYPE_PATH = "TYPE_PATH";
    private static final String QUESTIONS_FILE = "questions.json";

    private static PackageLoader instance;
    private PackageCallback callback;

    public static synchronized PackageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new PackageLoader();
        }
        return instance;
    }

    public PackageLoader setCallback(PackageCallback callback) {
        this.callback = callback;
        return this;
    }

    public void receiverPackage(String message) {
        final PackageCallback packageCallback = callback;
        SocketPackageModel parsed = null;
        try {
            parsed = AppUtils.getGson().fromJson(message, SocketPackageModel.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (parsed == null || TextUtils.isEmpty(parsed.getClassUuid()) || TextUtils.isEmpty(parsed.getPackageName())) {
            packageCallback.onPackageError("课件包数据有误");
            return;
        }
        final SocketPackageModel model = parsed;
        Single.fromCallable(new Callable<Bundle>() {
            @Override
            public Bundle call() throws Exception {
                return loadPackage(model);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Bundle>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(Bundle bundle) {
                        packageCallback.onPackageLoaded(model.getClassType(), bundle, model.getClassUuid());
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.logInfo("package error: " + e);
                        packageCallback.onPackageError("课件包下载失败");
                    }
                });
    }

    private Bundle loadPackage(SocketPackageModel model) throws Exception {
        File packageDir = FileHelper.getInstance().getClassRecordDir(FileHelper.DirType.PACKAGE);
        File zip = new File(packageDir, System.currentTimeMillis() + ".zip");
        download("http://" + ServerConfig.getInstance().getIp() + ":" + ServerConfig.getInstance().getHttpPort()
                + "/download?name=" + model.getPackageName(), zip);
        File dir = new File(packageDir, model.getClassUuid());
        FileUtils.deleteDir(dir.getAbsolutePath());
        List<String> files = FileUtils.unzipAsync(zip.getAbsolutePath(), dir.getAbsolutePath()).blockingGet();
        zip.delete();

        String questionsPath = null;
        List<String> resources = new ArrayList<>();
        for (String file : files) {
            if (file.endsWith("/" + QUESTIONS_FILE)) {
                questionsPath = file;
            } else {
                resources.add(file);
            }
        }
        String questionsJson = "[]";
        if (questionsPath != null) {
            questionsJson = new String(Files.readAllBytes(new File(questionsPath).toPath()), StandardCharsets.UTF_8);
        }
        List<QuestionTypeModel> questions = AppUtils.getGson().fromJson(questionsJson,
                new TypeToken<List<QuestionTypeModel>>() {
                }.getType());
        QuestionTypeCache.put(model.getClassUuid(), questions);

        // 资源文件, 多张图片以逗号分隔; 网页题目的记录读 questions.json
        String path = TextUtils.join(",", resources);
        String now = System.currentTimeMillis() + "";
        ClassRecordModel record = new ClassRecordModel(model.getClassUuid());
        record.setTitle(model.getClassTitle());
        record.setReceiver_time(now);
        record.setCommit_time(now);
        record.setCourse_name(TextUtils.isEmpty(model.getCourse_name()) ? "" : model.getCourse_name());
        record.setCourse_id(TextUtils.isEmpty(model.getCourse_id()) ? "0" : model.getCourse_id());
        record.setClass_type(model.getClassType());
        record.setFile_type(model.getFileType());
        record.setSingle_correct(2);
        record.setIsCommited(false);
        record.setAll_number(questions.size() + "");
        record.setRight_number("0");
        record.setLocal_path(model.getFileType() == 9 && questionsPath != null ? questionsPath : path);
        record.setUuid(model.getClassUuid());
        // 资源文件记录的 reserve_1 是文件大小, 题目记录的是题目列表
        record.setReserve_1(model.getClassType() == 5 && !resources.isEmpty()
                ? new File(resources.get(0)).length() + "" : questionsJson);
        DbUtil.getClassRecordService().saveOrUpdate(record);

        Bundle bundle = new Bundle();
        bundle.putSerializable(TYPE_MODEL, model);
        bundle.putString(TYPE_PATH, path);
        return bundle;
    }

    private void download(String url, File target) throws IOException {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.MINUTES)
                .build();
        Response response = client.newCall(new Request.Builder().url(url).build()).execute();
        try {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            InputStream in = response.body().byteStream();
            try (OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } catch (IOException e) {
                target.delete();
                throw e;
            }
        } finally {
            response.close();
        }
    }
}
