/*
 * Parcelable snapshot of a pen device: status ints, reserved ints, name, storage path, address,
 * version byte arrays, battery, offline note count and connection type. The parcel constructor and
 * writeToParcel share a fixed layout: eight ints, three strings, two byte arrays, a byte, two
 * ints, and then reserved6 and jediVer as the last two arrays. Any field that is added or moved
 * must change in both methods at the same position. Battery is held as a raw byte, and the getters
 * turn it into an unsigned level.
 */
package cn.selnolin.pen.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class UgeeDevice implements Parcelable {
    private int deviceVersion = 0;//设备版本
    private int isConnect = 0;//连接状态
    private int isUpdate = 0;//是否升级
    private int reserved1 = 0;
    private int reserved2 = 0;
    private int reserved3 = 0;
    private int reserved4 = 0;
    private int reserved5 = 0;
    private String name;
    /**
     * This default applies only to objects built with the public constructor; the parcel
     * constructor replaces it with whatever the writer sent.
     */
    private String storagePath = "/storage/emulated/0/Android/data/robotsyc";
    private String address;
    private byte[] hardwareVer;
    private byte[] firmwareVer;
    private byte[] jediVer;
    private byte battery;//电池电量
    private int offlineNoteNum;
    private int connectType;
    /**
     * reserved6 and jediVer are not set by the public constructor, so they stay null unless read
     * from a parcel; Parcel writes a null array as a marker and createByteArray returns null for
     * it.
     */
    private byte reserved6[];

    protected UgeeDevice(Parcel in) {
        this.deviceVersion = in.readInt();
        this.isConnect = in.readInt();
        this.isUpdate = in.readInt();
        this.reserved1 = in.readInt();
        this.reserved2 = in.readInt();
        this.reserved3 = in.readInt();
        this.reserved4 = in.readInt();
        this.reserved5 = in.readInt();

        this.name = in.readString();
        this.storagePath = in.readString();
        this.address = in.readString();
        this.hardwareVer = in.createByteArray();
        this.firmwareVer = in.createByteArray();
        this.battery = in.readByte();
        this.offlineNoteNum = in.readInt();
        this.connectType = in.readInt();
        // reserved6 is read before jediVer, matching the write order below even though jediVer is
        // declared earlier in the class.
        this.reserved6 = in.createByteArray();
        this.jediVer = in.createByteArray();
    }

    public static final Creator<UgeeDevice> CREATOR = new Creator<UgeeDevice>() {
        @Override
        public UgeeDevice createFromParcel(Parcel in) {
            return new UgeeDevice(in);
        }

        @Override
        public UgeeDevice[] newArray(int size) {
            return new UgeeDevice[size];
        }
    };

    public UgeeDevice(String name, String address, int connectType) {
        this.name = name;
        this.address = address;
        this.connectType = connectType;
        // Empty arrays rather than null, so toString prints [] for the versions of a device built
        // locally.
        hardwareVer = new byte[0];
        firmwareVer = new byte[0];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.deviceVersion);
        dest.writeInt(this.isConnect);
        dest.writeInt(this.isUpdate);
        dest.writeInt(this.reserved1);
        dest.writeInt(this.reserved2);
        dest.writeInt(this.reserved3);
        dest.writeInt(this.reserved4);
        dest.writeInt(this.reserved5);

        dest.writeString(this.name);
        dest.writeString(this.storagePath);
        dest.writeString(this.address);
        dest.writeByteArray(this.hardwareVer);
        dest.writeByteArray(this.firmwareVer);
        dest.writeByte(this.battery);
        dest.writeInt(this.offlineNoteNum);
        dest.writeInt(this.connectType);
        dest.writeByteArray(this.reserved6);
        dest.writeByteArray(this.jediVer);
    }

    public int getConnectType() {
        return connectType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    @Deprecated
    public int getDeviceVersion() {
        return deviceVersion;
    }

    public void setDeviceVersion(int deviceVersion) {
        this.deviceVersion = deviceVersion;
    }


    /**
     * @return 电池电量
     */
    @Deprecated
    public int getBatteryLevel() {
        // Masking gives an unsigned level; for example, a stored byte of -56 becomes 200.
        return battery & 0xFF;
    }

    /**
     * 获取电池
     */
    public Battery getBattery() {
        // Same masking as getBatteryLevel, wrapped in a new Battery on each call.
        final int i = battery & 0xFF;
        return new Battery(i);
    }

    public int getOfflineNoteNum() {
        return offlineNoteNum;
    }

    @Override
    public String toString() {
        // battery is printed raw here, so a level above 127 shows as negative, unlike the values
        // the getters return.
        return "RobotDevice{" +
                "deviceVersion=" + deviceVersion +
                ",isConnect=" + isConnect +
                ",isUpdate=" + isUpdate +
                ", name='" + name + '\'' +
                ", address='" + address + '\'' +
                ", hardwareVer=" + Arrays.toString(hardwareVer) +
                ", firmwareVer=" + Arrays.toString(firmwareVer) +
                ", battery=" + battery +
                ", offlineNoteNum=" + offlineNoteNum +
                ", connectType=" + connectType +
                ", jediVer = " + Arrays.toString(jediVer) +
                '}';
    }
}
