/*
 * Parcelable description of a device by name, MAC and type, with an alias that can be set but is
 * neither parcelled nor printed. Parcel fields are written and read in the same order: name, mac,
 * type. Changing one side alone shifts every later field.
 */
package cn.selnolin.pen.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DeviceDescriptor implements Parcelable {
    /**
     * 设备名称
     */
    private String deviceName;
    private String mac;

    public void setAlias(String alias) {
        this.alias = alias;
    }

    private String alias;

    /**
     * The type stays 0 until setDeviceType is called, and the alias stays null.
     */
    public DeviceDescriptor(String mac, String deviceName) {
        this.mac = mac;
        this.deviceName = deviceName;
    }
    /**
     * 设备类型
     */
    private int deviceType;

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceName);
        dest.writeString(mac);
        dest.writeInt(deviceType);
    }

    public DeviceDescriptor() {
    }

    /**
     * A descriptor rebuilt from a parcel always has a null alias, since writeToParcel does not
     * store it.
     */
    protected DeviceDescriptor(Parcel in) {
        deviceName = in.readString();
        mac = in.readString();
        deviceType = in.readInt();
    }

    public static final Parcelable.Creator<DeviceDescriptor> CREATOR = new Parcelable.Creator<DeviceDescriptor>() {
        @Override
        public DeviceDescriptor createFromParcel(Parcel in) {
            return new DeviceDescriptor(in);
        }

        @Override
        public DeviceDescriptor[] newArray(int size) {
            return new DeviceDescriptor[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "DeviceDescriptor{" +
                "deviceName='" + deviceName + '\'' +
                ", mac='" + mac + '\'' +
                ", deviceType=" + deviceType +
                '}';
    }
}
