/*
 * Shows a dialog where the user types a server IP, a port and an lport by hand and connects when
 * the button is pressed. initViews binds the three text fields and the button. The button's click
 * handler runs validateInput first and only then hands the IP and port to the shared SocketManager
 * singleton.
 */
package cn.brarerix.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.brarerix.R;
import cn.seldevex.smart.k12cloud.commonmodule.BaseDialogFragment;
import cn.seldevex.smart.k12cloud.commonmodule.oksocket_helper.SocketManager;
import cn.seldevex.smart.k12cloud.commonmodule.utils.IpUtils;

public class ShoudongConnectFragment extends BaseDialogFragment {

    private EditText ipEdit;
    private EditText portEdit;
    private EditText lportEdit;
    private Button connectButton;

    public static ShoudongConnectFragment newInstance() {
        ShoudongConnectFragment fragment = new ShoudongConnectFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.app_fragment_shoudong_connect;
    }

    @Override
    public void initViews() {

        ipEdit = findView(getRootView(), R.id.fragment_connect_ip_ed);
        portEdit = findView(getRootView(), R.id.fragment_connect_port_ed);
        lportEdit = findView(getRootView(), R.id.fragment_connect_lport_ed);
        connectButton = findView(getRootView(), R.id.fragment_connect_btn);

        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!validateInput()) {
                    return;
                }
                showToast("手动连接");
                // The IP and port go to connect first and startConnect follows, the same two-step
                // order the QR-code dialog uses. parseInt runs here only after validateInput has
                // accepted the port text.
                SocketManager.getInstance().connect(ipEdit.getText().toString(), Integer.parseInt(portEdit.getText().toString()));
                SocketManager.getInstance().startConnect();

            }
        });
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so only one toast appears.
     * Emptiness of IP, port and lport is checked first, then the format of each through IpUtils.
     * For example, an empty port together with a malformed IP reports the empty port, because the
     * emptiness checks come first. Returns true only when every check passes.
     */
    private boolean validateInput() {
        boolean result = false;
        if (isFieldEmpty(ipEdit)) {
            showToast("Ip地址不能为空");
        } else if (isFieldEmpty(portEdit)) {
            showToast("Port不能为空");
        } else if (isFieldEmpty(lportEdit)) {
            showToast("Lport不能为空");
        } else if (!IpUtils.isValidIp(ipEdit.getText().toString())) {
            showToast("请输入大屏显示的ip地址");
        } else if (!IpUtils.isValidPort(portEdit.getText().toString())) {
            showToast("请输入大屏显示的Port");
        } else if (!IpUtils.isValidPort(lportEdit.getText().toString())) {
            showToast("请输入大屏显示的Lport");
        } else {
            result = true;
        }
        return result;
    }

    private boolean isFieldEmpty(EditText editText) {
        return TextUtils.isEmpty(editText.getText().toString());
    }
}
