package cn.selnolin.views.symbol;

import android.text.TextUtils;

/**
 * Defines three device kinds with integer codes and maps raw codes or identifier strings onto
 * them, falling back to TOUCH for input that does not match.
 */
public enum DeviceType {
    TOUCH(0), UG_A4(2), UG_A5(3);

    private final int value;

    private DeviceType(int value) {
        this.value = value;
    }

    /**
     * Only 3 yields UG_A5; every other code, including 0 and negatives, yields UG_A4.
     */
    public static DeviceType getBleType(int type) {
        if (type == 2) {
            return UG_A4;
        }
        if (type == 3) {
            return UG_A5;
        }
        return UG_A4;
    }

    /**
     * Matches by prefix in declaration order (TOUCH, UG_A4, UG_A5), so "HU_A5_01" becomes UG_A5;
     * null or empty input gives TOUCH.
     */
    public static DeviceType toDeviceType(String mac) {
        if (!TextUtils.isEmpty(mac)) {
            for (DeviceType deviceType : values()) {
                if (mac.startsWith(deviceType.getDeviceIdent())) {
                    return deviceType;
                }
            }
        }
        return TOUCH;
    }

    public static DeviceType toDeviceType(int value) {
        DeviceType[] deviceTypes = values();
        // The upper bound is the last constant's code (3), so 1 passes this check, finds no match
        // in the loop and ends as TOUCH.
        if (value < 0 || value > deviceTypes[deviceTypes.length - 1].getValue()) {
            return TOUCH;
        }
        for (DeviceType deviceType : deviceTypes) {
            if (deviceType.getValue() == value) {
                return deviceType;
            }
        }
        return TOUCH;
    }

    public final int getValue() {
        return this.value;
    }

    public boolean isBleDevice() {
        // Since isElitePlus is always false, this is true exactly for UG_A4 and UG_A5.
        return isElite() || this == UG_A5;
    }

    public boolean isElite() {
        return this == UG_A4 || isElitePlus();
    }

    public String getDeviceIdent() {
        if (this == UG_A4) {
            return "HU_A4_";
        }
        if (this == UG_A5) {
            return "HU_A5";
        }
        return "TOUCH_";
    }

    public boolean isElitePlus() {
        return false;
    }

    public boolean isReverse() {
        return false;
    }
}
