/*
 * Scans QR codes continuously with the camera, uses the decoded JSON to connect a socket, and then
 * closes the dialog. The "type" argument chooses the target. Type 1 treats the code as a group
 * screen and configures ScreenSocketManager; any other value treats it as the class server and
 * configures ServerConfig and SocketManager. The scanner view follows the fragment lifecycle
 * through resume and pause.
 */
package cn.brarerix.fragment;

import android.os.Bundle;
import android.text.TextUtils;

import cn.brarerix.R;
import cn.seldevex.smart.k12cloud.commonmodule.BaseDialogFragment;
import cn.brarerix.utils.screen.ScreenSocketManager;
import cn.seldevex.smart.k12cloud.commonmodule.model.ZxingModel;
import cn.seldevex.smart.k12cloud.commonmodule.model.ZxingScreenModel;
import cn.seldevex.smart.k12cloud.commonmodule.oksocket_helper.SocketManager;
import cn.seldevex.smart.k12cloud.commonmodule.utils.AppUtils;
import cn.seldevex.smart.k12cloud.commonmodule.utils.ServerConfig;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.util.List;

public class ZXingConnectFragment extends BaseDialogFragment {

    private DecoratedBarcodeView barcodeView;

    /**
     * The raw text is shown as status before parsing, so an unparsable code still appears on
     * screen beside the error toast. Any exception from JSON parsing, a null model, or a
     * non-numeric port or group number lands in the catch. That shows one parse-error toast and
     * leaves the dialog open.
     */
    private BarcodeCallback scanCallback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            if (result.getText() != null) {
                barcodeView.setStatusText(result.getText());
                try {
                    // getInt returns 0 when "type" is absent, so a dialog made with the plain
                    // newInstance() takes the class-server branch.
                    if (getArguments() != null && getArguments().getInt("type") == 1) {
                        // 小组屏二维码
                        ZxingScreenModel screen = AppUtils.getGson().fromJson(result.getText(), ZxingScreenModel.class);
                        ScreenSocketManager.getInstance().connect(screen.getIp(), Integer.parseInt(screen.getPort()));
                        ScreenSocketManager.getInstance().setHostName(screen.getHostName());
                        ScreenSocketManager.getInstance().setGroupNumber(Integer.parseInt(screen.getGroupNumber()));
                        dismiss();
                        return;
                    }
                    ZxingModel model = AppUtils.getGson().fromJson(result.getText(), ZxingModel.class);
                    String ip = model.getIp();
                    String port = model.getPort();
                    // A server code needs both ip and port. If either is missing, a toast is shown
                    // and scanning continues with the dialog open.
                    if (TextUtils.isEmpty(ip) || TextUtils.isEmpty(port)) {
                        showToast("请扫描正确的二维码");
                        return;
                    }
                    // The model is stored before connecting, and connect precedes startConnect,
                    // matching the manual-entry dialog.
                    ServerConfig.getInstance().setModel(model);
                    SocketManager.getInstance().connect(ip, Integer.parseInt(port));
                    SocketManager.getInstance().startConnect();
                    dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("解析二维码错误");
                }
            } else {
                showToast("请扫描正确的二维码");
            }
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {

        }

    };

    public static ZXingConnectFragment newInstance() {
        ZXingConnectFragment fragment = new ZXingConnectFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Building through newInstance() guarantees the arguments bundle exists before "type" is put
     * into it.
     */
    public static ZXingConnectFragment newInstance(int type) {
        ZXingConnectFragment fragment = newInstance();
        fragment.getArguments().putInt("type", type);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.app_fragment_zxing_connect;
    }

    @Override
    public void initViews() {
        barcodeView = findView(getRootView(), R.id.zxing_barcode_scanner);
        barcodeView.decodeContinuous(scanCallback);
    }

    /**
     * resume starts the camera preview and decoding and pause stops them, so the scanner runs only
     * while the fragment is in the foreground.
     */
    @Override
    public void onResume() {
        barcodeView.resume();
        super.onResume();
    }

    @Override
    public void onPause() {
        barcodeView.pause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
