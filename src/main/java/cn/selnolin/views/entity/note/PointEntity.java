/*
 * Holds one sample point: x, y, weight, scale and an int timestamp. It converts to and from a
 * fixed 20-byte record of four floats followed by an int, which TrailsEntity uses to pack points
 * into raw bytes. It is also a Parcelable. fromBytes returns its buffer so that PhotoEntity can
 * read fields stored after the base twenty bytes.
 */
package cn.selnolin.views.entity.note;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 点位实体
 */
public class PointEntity implements Parcelable {

    //x坐标
    @Expose
    @SerializedName("x")
    protected float posX;

    //y坐标
    @Expose
    @SerializedName("y")
    protected float posY;

    //压感
    @Expose
    @SerializedName("w")
    protected float weight;

    //缩放
    @Expose
    @SerializedName("s")
    protected float scale;

    //时间戳
    @Expose
    @SerializedName("t")
    protected int timestamp;

    public PointEntity() {
    }

    /**
     * Needs at least 20 bytes, or a BufferUnderflowException is thrown; any bytes after the first
     * 20 are ignored.
     */
    public PointEntity(byte[] datas){
        fromBytes(datas);
    }

    /**
     * Reads the five values in the same order writeToParcel writes them.
     */
    protected PointEntity(Parcel in) {
        posX = in.readFloat();
        posY = in.readFloat();
        weight = in.readFloat();
        scale = in.readFloat();
        timestamp = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(posX);
        dest.writeFloat(posY);
        dest.writeFloat(weight);
        dest.writeFloat(scale);
        dest.writeInt(timestamp);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PointEntity> CREATOR = new Creator<PointEntity>() {
        @Override
        public PointEntity createFromParcel(Parcel in) {
            return new PointEntity(in);
        }

        @Override
        public PointEntity[] newArray(int size) {
            return new PointEntity[size];
        }
    };

    /**
     * Wraps the array without copying, in ByteBuffer's default big-endian order. Each relative get
     * moves the position on: bytes 0–3 give x, 4–7 y, 8–11 weight, 12–15 scale and 16–19
     * timestamp, leaving the position at 20 when the buffer is returned.
     */
    public ByteBuffer fromBytes(byte[] datas){
        ByteBuffer buffer = ByteBuffer.wrap(datas);
        posX = buffer.getFloat();
        posY = buffer.getFloat();
        weight = buffer.getFloat();
        scale = buffer.getFloat();
        timestamp = buffer.getInt();
        return buffer;
    }

    public byte[] toBytes() {
        // Big-endian, the byte order fromBytes reads, so this output round-trips through the
        // byte[] constructor.
        return toBytes(false);
    }

    public byte[] toBytes(boolean littleEndian) {
        // fromBytes always reads big-endian, so output made with littleEndian true does not read
        // back correctly through it.
        return ByteBuffer.allocate(20).order(littleEndian ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN).putFloat(posX).putFloat(posY).
                putFloat(weight).putFloat(scale).putInt(timestamp).array();
    }

    public float getPosX() {
        return posX;
    }

    public void setPosX(float posX) {
        this.posX = posX;
    }

    public float getPosY() {
        return posY;
    }

    public void setPosY(float posY) {
        this.posY = posY;
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }
}
