package cn.brarerix;

import cn.seldevex.smart.k12cloud.commonmodule.BaseApplication;

import com.tencent.bugly.crashreport.CrashReport;

public class MyApplication extends BaseApplication {
    @Override
    public void onCreate() {
        super.onCreate();

        // Start crash reporting only after the base application setup has run.
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);
    }
}
