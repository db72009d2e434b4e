/*
 * Holds one trail: its owner, colour, type, block and time range, plus its points. The points are
 * kept either as a list or as a packed byte array. getRawData packs the list into fixed-size
 * records when no bytes are set, and getPoints unpacks the bytes into PointEntity or PhotoEntity
 * objects when no list is set. Each result is cached and is not rebuilt when the other form later
 * changes. The Parcel form carries only the packed bytes, so after unparcelling the list is
 * rebuilt the first time getPoints is called. trailType 1 selects 28-byte photo records instead of
 * 20-byte points.
 */
package cn.selnolin.views.entity.note;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 轨迹实体
 */
public class TrailsEntity implements Parcelable {


    @SerializedName("trailid")
    @Expose(serialize = false, deserialize = false)
    private Long trailId; //轨迹标识
    @SerializedName("user")
    @Expose
    private Long userId; //用户id
    @SerializedName("data")
    @Expose
    private List<PointEntity> points; //数据点位集合
    @SerializedName("ext")
    @Expose
    private String extInfo; //扩展信息
    @SerializedName("block")
    @Expose
    private String blockData; //所属块
    @SerializedName("color")
    @Expose
    private int color = Color.BLACK; //颜色
    @SerializedName("type")
    @Expose
    private int trailType; //轨迹类型，1为拍照
    @SerializedName("start_at")
    @Expose
    private Long startAt; //开始时间（秒）
    @SerializedName("end_at")
    @Expose
    private Long endAt; //结束时间（秒）

    @Expose(serialize = false, deserialize = false)
    private byte[] rawData;


    public TrailsEntity() {

    }

    /**
     * Private and reached only through CREATOR. It reads trailId, then the bytes, then the other
     * fields, in write order, and leaves points null until getPoints unpacks rawData.
     */
    private TrailsEntity(Parcel in) {
        trailId = (Long) in.readValue(Long.class.getClassLoader());
        rawData = in.createByteArray();

        extInfo = in.readString();
        blockData = in.readString();
        color = in.readInt();
        trailType = in.readInt();
        userId = (Long) in.readValue(Long.class.getClassLoader());
        startAt = (Long) in.readValue(Long.class.getClassLoader());
        endAt = (Long) in.readValue(Long.class.getClassLoader());
    }



    public TrailsEntity(Long trailId, String extInfo, String blockData, int color, int trailType, Long userId, Long startAt, Long endAt, byte[] rawData) {
        this.trailId = trailId;
        this.extInfo = extInfo;
        this.blockData = blockData;
        this.color = color;
        this.trailType = trailType;
        this.userId = userId;
        this.startAt = startAt;
        this.endAt = endAt;
        this.rawData = rawData;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Goes through getRawData rather than the field, so a trail built only from points still
        // sends them as bytes. As a side effect this caches rawData on the instance.
        dest.writeValue(getTrailId());
        dest.writeByteArray(getRawData());
        dest.writeString(getExtInfo());
        dest.writeString(getBlockData());
        dest.writeInt(getColor());
        dest.writeInt(getTrailType());
        dest.writeValue(getUserId());
        // startAt and endAt use writeValue so that null times survive, matching the readValue
        // calls at the end of the Parcel constructor.
        dest.writeValue(startAt);
        dest.writeValue(endAt);
    }

    public static final Creator<TrailsEntity> CREATOR = new Creator<TrailsEntity>() {
        @Override
        public TrailsEntity createFromParcel(Parcel in) {
            return new TrailsEntity(in);
        }

        @Override
        public TrailsEntity[] newArray(int size) {
            return new TrailsEntity[size];
        }
    };

    @Override
    public String toString() {
        return "TrailsEntity{" +
                ", trailID=" + trailId +
                ", extInfo='" + extInfo + '\'' +
                ", block=" + blockData +
                ", color=" + color +
                ", trailType=" + trailType +
                ", userId=" + userId +
                ", startTime=" + startAt +
                ", endTime=" + endAt +
                '}';
    }


    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }


    public Long getTrailId() {
        return trailId;
    }

    public void setTrailId(Long trailId) {
        this.trailId = trailId;
    }

    // 未设置原始数据时由点位集合拼接生成
    public byte[] getRawData() {
        // Builds the array only when rawData is unset and the list is not empty; otherwise it
        // returns the current rawData, which may be null. For example, three plain points give a
        // 60-byte array, with point i at offset i*20.
        if (rawData == null && points != null && points.size() > 0) {
            int length = isPhoto() ? 28 : 20;
            byte[] pointBytes;
            rawData = new byte[points.size() * length];
            for (int i = 0; i < points.size(); i++) {
                pointBytes = points.get(i).toBytes();
                // Copies exactly length bytes from each point's toBytes. On a photo trail every
                // point must therefore be a PhotoEntity, giving 28 bytes, or arraycopy throws
                // IndexOutOfBoundsException.
                System.arraycopy(pointBytes, 0, rawData, i * length, length);
            }
        }
        return rawData;
    }

    public void setRawData(byte[] rawData) {
        this.rawData = rawData;
    }

    public String getExtInfo() {
        return extInfo;
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }

    public String getBlockData() {
        return blockData;
    }

    public void setBlockData(String blockData) {
        this.blockData = blockData;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getTrailType() {
        return trailType;
    }

    public void setTrailType(int trailType) {
        this.trailType = trailType;
    }

    /**
     * An overload taking a primitive long, which is boxed into the Long field.
     */
    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getStartTime() {
        // startAt holds seconds and the result is in milliseconds, so 120 becomes 120,000. A null
        // startAt throws NullPointerException when it is unboxed.
        return startAt * 1000L;
    }

    public void setStartAt(Long startAt) {
        this.startAt = startAt;
    }

    public long getEndTime() {
        // Converts seconds to milliseconds in the same way as getStartTime, with the same
        // NullPointerException when endAt is null.
        return endAt * 1000L;
    }

    public void setEndAt(Long endAt) {
        this.endAt = endAt;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // 未解析时由原始数据拆分出点位集合
    public List<PointEntity> getPoints() {
        // Unpacks only when there is no list and bytes exist; otherwise it returns the list as it
        // is, which may be null.
        if (points == null && rawData != null) {
            int length = isPhoto() ? 28 : 20;
            // Pre-sizes the list to the record count: for example, 56 bytes on a photo trail gives
            // two PhotoEntity records.
            points = new ArrayList<>(rawData.length / length);
            PointEntity pointEntity;
            byte[] pointBytes = new byte[length];
            for (int index = 0; index < rawData.length; index += length) {
                // Reuses one scratch array, which works because each constructor copies its values
                // out through fromBytes. rawData's length must be a multiple of the record size,
                // since a trailing partial record makes arraycopy throw.
                System.arraycopy(rawData, index, pointBytes, 0, length);
                pointEntity = isPhoto() ? new PhotoEntity(pointBytes) : new PointEntity(pointBytes);
                points.add(pointEntity);
            }
        }
        return points;
    }

    public void setPoints(List<PointEntity> points) {
        this.points = points;
    }

    public void addPoint(PointEntity pointEntity) {
        // Creates the list on first use. A rawData array built earlier is not updated, so
        // getRawData keeps returning the older bytes.
        if (points == null)
            points = new ArrayList<>();
        points.add(pointEntity);
    }

    public boolean isPhoto() {
        // Type 1 switches both packing and unpacking to 28-byte PhotoEntity records.
        return trailType == 1;
    }

}
