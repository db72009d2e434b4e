/*
 * Holds a note's id, key, owner, title and screen flags. Gson fills it from keys such as "NoteID"
 * and "Title", and it moves between components as a Parcelable. Create and update times are int
 * seconds, unlike the millisecond Long times used elsewhere in these entities. writeToParcel and
 * the Parcel constructor move the same eight values in the same order, and getDisplayTitle falls
 * back to the key when there is no title.
 */
package cn.selnolin.views.entity.note;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

/**
 * 笔记实体
 */
public class NoteEntity implements Parcelable {

    @SerializedName("NoteID")
    private Long noteId;//笔记id
    @SerializedName("NoteKey")
    private String noteKey; //笔记key
    /**
     * Starts at 0L so it is not null when the JSON omits "UserId" or the no-arg constructor is
     * used.
     */
    @SerializedName("UserId")
    private Long userId = 0L;//笔记拥有者id
    @SerializedName("Title")
    private String title; //标题
    @SerializedName("DeviceType")
    private int deviceType = 0;//设备类型
    @SerializedName("IsHorizontal")
    private int isHorizontal; //是否横屏
    @SerializedName("CreateTime")
    private int createTime =  (int)(System.currentTimeMillis() / 1000L); //创造日期（秒）
    @SerializedName("UpdateTime")
    private int updateTime = createTime; //更新日期

    public NoteEntity(){
    }
    /**
     * Reads in the same order writeToParcel writes. noteId and userId come back through readValue,
     * so null survives.
     */
    protected NoteEntity(Parcel in) {
        noteId = (Long) in.readValue(Long.class.getClassLoader());
        noteKey = in.readString();
        userId = (Long) in.readValue(Long.class.getClassLoader());
        title = in.readString();
        deviceType = in.readInt();
        isHorizontal = in.readInt();
        createTime = in.readInt();
        updateTime = in.readInt();
    }

    /**
     * Parameters follow the Parcel field order. Both times are expected in seconds, to match the
     * default set by the field initialiser.
     */
    public NoteEntity(Long noteId,String noteKey, Long userId,String title, int deviceType, int isHorizontal, int createTime,int updateTime) {
        this.noteId = noteId;
        this.noteKey = noteKey;
        this.userId = userId;
        this.title = title;
        this.deviceType = deviceType;
        this.isHorizontal = isHorizontal;
        this.createTime = createTime;
        this.updateTime = updateTime;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue keeps a null noteId, which a new note that has no id yet would carry.
        dest.writeValue(noteId);
        dest.writeString(noteKey);
        dest.writeValue(userId);
        dest.writeString(title);
        dest.writeInt(deviceType);
        dest.writeInt(isHorizontal);
        dest.writeInt(createTime);
        dest.writeInt(updateTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NoteEntity> CREATOR = new Creator<NoteEntity>() {
        @Override
        public NoteEntity createFromParcel(Parcel in) {
            return new NoteEntity(in);
        }

        @Override
        public NoteEntity[] newArray(int size) {
            return new NoteEntity[size];
        }
    };

    public Long getNoteId() {
        return noteId;
    }

    public void setNoteId(Long noteId) {
        this.noteId = noteId;
    }

    public String getNoteKey() {
        return noteKey;
    }

    public void setNoteKey(String noteKey) {
        this.noteKey = noteKey;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getTitle() {
        return title;
    }

    // 标题为空时以笔记key代替
    public String getDisplayTitle() {
        // TextUtils.isEmpty treats both null and "" as empty, so a title of "" also gives noteKey.
        // When the key is null too, the result is null.
        return TextUtils.isEmpty(title) ? noteKey:title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getIsHorizontal() {
        return isHorizontal;
    }

    public void setIsHorizontal(int isHorizontal) {
        this.isHorizontal = isHorizontal;
    }

    public int getCreateTime() {
        return createTime;
    }

    public void setCreateTime(int createTime) {
        this.createTime = createTime;
    }

    public int getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(int updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public String toString() {
        // Labels noteId as noteID and prints both times as raw seconds.
        return "NoteEntity{" +
                "noteID=" + noteId +
                ", noteKey='" + noteKey + '\'' +
                ", userId=" + userId +
                ", title='" + title + '\'' +
                ", deviceType=" + deviceType +
                ", isHorizontal=" + isHorizontal +
                ", createTime=" + createTime +
                ", updateTime=" + updateTime +
                '}';
    }
}
