/*
 * Builds an Android Bluetooth LE scan callback that filters nearby devices and hands the survivors
 * to subclass hooks. On API 21 and later, each scan result must have a colon-separated address and
 * a non-empty name containing one of six name tokens. Its raw advertisement bytes are then
 * searched for a pattern that sets the paired flag passed to onBlueToothScanResult. Scan errors go
 * to onBlueToothScanFailed. Callers take the callback from getScanCallback and hand it to the
 * system scanner.
 */
package cn.selnolin.pen.scan;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.Keep;

@Keep
public abstract class UgeeScanCallback {
    private final byte[] FILTER_CODE = new byte[]{(byte) 0xa3, (byte) 0xb5, 0x01, 0x00, 0x40, 0x6e, 0x2a};
    private final byte[] FILTER_CODEPEN = new byte[]{
        (byte) 0x00, (byte) 0x00, (byte) 0xc8, (byte) 0xfc, (byte) 0x00, (byte) 0x00
    };
    /**
     * Typed as Object and left null below API 21, so callers must check for null and cast it to
     * ScanCallback before use.
     */
    private Object mScanCallback;
    private Handler handler;
    private boolean isClose = false;
    private boolean isHF = true;

    public UgeeScanCallback() {
        loadData(isClose);
    }

    /**
     * Only an exact match with the fixed token passes true to loadData; null or any other string
     * passes false, because equals is called on the literal.
     */
    public UgeeScanCallback(String str) {
        if ("36e4a46f689611e8b441060400ef5315".equals(str))
            loadData(true);
        else
            loadData(false);
    }

    private void loadData(boolean isClose) {
        // ScanCallback exists only from API 21, so on older systems no callback is built.
        if (Build.VERSION.SDK_INT >= 21) {
            mScanCallback = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    BluetoothDevice device = result.getDevice();
                    String address = device.getAddress();
                    String name = device.getName();
                    if (TextUtils.isEmpty(address))
                        return;
                    // An address without a colon splits into a single element and is rejected
                    // below, for example "AABB" gives length 1 while "AA:BB" gives 2.
                    String[] addressStrs = address.split(":");
                    if (addressStrs == null || addressStrs.length <= 1 || TextUtils.isEmpty(name))
                        return;

                    // Only report devices whose name matches a known pen model
                    if (!name.contains("BPUA") && !name.contains("FM-A") && !name.contains("UB") && !name.contains("A5") && !name.contains("HU") && !name.contains("ET")) {
                        // Matching uses contains, so a token anywhere in the name passes, not only
                        // at the start.
                        return;
                    }
                    scanFilter(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes(), name);
                }

                @Override
                public void onScanFailed(int errorCode) {
                    onBlueToothScanFailed(errorCode);
                }
            };
        }
    }

    /**
     * Can only switch isClose on; nothing here sets it back to false.
     */
    public void setTestColseHF(String uuid) {
        if ("36e4a46f689611e8b441060400ef5315".equals(uuid))
            isClose = true;
    }

    private boolean isDevice(byte[] scanRecord, String deviceName) {
        for (int index = 0; index < (scanRecord.length - FILTER_CODE.length); index++) {
            if ((scanRecord[index] == FILTER_CODE[0]
                && scanRecord[index + 1] == FILTER_CODE[1]
                && scanRecord[index + 2] == FILTER_CODE[2]
                && scanRecord[index + 3] == FILTER_CODE[3]
                && scanRecord[index + 4] == FILTER_CODE[4]
                && scanRecord[index + 5] == FILTER_CODE[5])
                ||
                (scanRecord[index] == FILTER_CODEPEN[0]
                    && scanRecord[index + 1] == FILTER_CODEPEN[1]
                    && scanRecord[index + 2] == FILTER_CODEPEN[2]
                    && scanRecord[index + 3] == FILTER_CODEPEN[3]
                    && scanRecord[index + 4] == FILTER_CODEPEN[4]
                    && scanRecord[index + 5] == FILTER_CODEPEN[5])) {
                return true;
            }
        }
        return false;
    }

    // The device is considered paired when the scan record holds 97 followed two bytes later by 6
    private boolean isPaired(byte[] scanRecord) {
        // Records of three bytes or fewer skip the loop and count as not paired; for {97, 0, 6, 0}
        // index 0 matches and returns true.
        for (int index = 0; index < (scanRecord.length - 3); index++) {
            if (scanRecord[index] == 97 && scanRecord[index + 2] == 6) {
                return true;
            }
        }
        return false;
    }

    private void scanFilter(BluetoothDevice device, int rssi, byte[] scanRecord, String deviceName) {
        // The paired result is passed through unchanged as the third argument of the hook.
        boolean isPaired = isPaired(scanRecord);
        if (isPaired) {
            onBlueToothScanResult(device, rssi, true);
        } else
            onBlueToothScanResult(device, rssi, false);
    }

    public Object getScanCallback() {
        return mScanCallback;
    }

    /**
     * Called for each scan result that passes the address and name checks, with the paired flag
     * from the scan record.
     */
    public abstract void onBlueToothScanResult(BluetoothDevice device, int rssi, boolean isPaired);

    public abstract void onBlueToothScanFailed(int errorCode);

}
