package cn.seldevex.smart.k12cloud.commonmodule;

import android.app.Application;

import cn.seldevex.smart.k12cloud.commonmodule.utils.AppUtils;
import cn.seldevex.smart.k12cloud.commonmodule.utils.FrescoHelper;
import cn.seldevex.smart.k12cloud.commonmodule.utils.ToastUtils;

import com.facebook.drawee.backends.pipeline.Fresco;

public class BaseApplication extends Application {

    private static BaseApplication instance;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(ActivityStack.getInstance());
        Fresco.initialize(this, FrescoHelper.getImagePipeline(this));
        ToastUtils.getInstance(this);
        AppUtils.initUserDatabase(this);
    }
}
