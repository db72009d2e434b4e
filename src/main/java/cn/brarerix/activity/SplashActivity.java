/*
 * Entry screen that asks for runtime permissions, then for screen-capture permission, then opens
 * region selection on first use or login otherwise. If the permissions are granted, it clears the
 * file cache and requests capture. If they are refused, a dialog offers to go on anyway or open
 * the app's settings. A capture result under code 100 starts the next page after a 500 ms delay. A
 * refused capture shows a dialog that cannot be dismissed and only offers to request again.
 */
package cn.brarerix.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import cn.brarerix.widget.screenop.ScreenCaptureHelper;
import cn.seldevex.smart.k12cloud.commonmodule.utils.AppUtils;
import cn.seldevex.smart.k12cloud.commonmodule.utils.SpUtils;
import cn.seldevex.smart.k12cloud.commonmodule.widget.a.ConfirmDialog;

import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

public class SplashActivity extends AppCompatActivity {

    /**
     * Posts the delayed launch; onDestroy clears its queue so the launch can't run after the
     * screen is gone.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When this activity is not the root of its task, it closes at once and leaves the
        // existing screens in place.
        if (!isTaskRoot()) {
            finish();
            return;
        }
        requestPermissions();
    }

    /**
     * 申请权限
     */
    public void requestPermissions() {
        new RxPermissions(this)
                .request(
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.ACCESS_WIFI_STATE,
                        Manifest.permission.CHANGE_WIFI_STATE,
                        Manifest.permission.CHANGE_NETWORK_STATE,
                        Manifest.permission.ACCESS_NETWORK_STATE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.VIBRATE,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                )
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) {
                        // RxPermissions emits a single true only when every listed permission is
                        // granted.
                        if (granted) {
                            AppUtils.clearFileCache();
                            startScreenCapture();
                        } else {
                            showPermissionDeniedDialog();
                        }
                    }
                });
    }

    private void showPermissionDeniedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("申请权限失败，请前往设置。")
                .setCancelable(false)
                .setNegativeButton("稍后尝试", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // "Later" still goes on to screen capture without the permissions.
                        startScreenCapture();
                    }
                }).setPositiveButton("去设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                // Settings opens in a new task, and this screen then finishes.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.fromParts("package", getPackageName(), null));
                startActivity(intent);
                finish();
            }
        });
        builder.show();
    }

    private void startScreenCapture() {
        requestScreenCapture();
    }

    @SuppressLint("NewApi")
    private void requestScreenCapture() {
        startActivityForResult(ScreenCaptureHelper.getInstance(this).createScreenCaptureIntent(), 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Needs request 100, RESULT_OK and non-null data; anything else, including a cancel, shows
        // the retry dialog.
        if (requestCode == 100 && resultCode == RESULT_OK && data != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    launchNextPage();
                }
            }, 500);
        } else {
            ConfirmDialog.show(this, "提示", "如果拒绝截屏权限将影响使用，请重新申请并选择\"不在提示\"", "重新申请", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    requestScreenCapture();
                }
            }, "", null).setCancelable(false);
        }
    }

    private void launchNextPage() {
        // Same key that RegionalSelectActivity clears after the first confirmed city; it defaults
        // to true.
        if (SpUtils.getBoolean(this, "first_use_app_key", true)) {
            // 第一次进入时
            startActivity(new Intent(this, RegionalSelectActivity.class));
        } else {
            // 重新进入
            startActivity(new Intent(this, LoginActivity.class));
        }
        // Finishing means back from the next page doesn't return to the splash screen.
        finish();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
