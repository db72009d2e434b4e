/*
 * Holds one video record that Gson fills from JSON keys such as "VideoID" and "Tags", and that can
 * be passed between Android components as a Parcelable. writeToParcel and the Parcel constructor
 * move the same nineteen values in the same order. Any field that is added or moved must change in
 * both places, or later values are read from the wrong slots. Nullable Long fields go through
 * writeValue/readValue, which keep null, while int fields travel as plain ints. The tag array is
 * carried as a typed array and rebuilt with TagEntity.CREATOR.
 */
package cn.selnolin.views.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

/**
 * 视频实体
 */
public class VideoEntity implements Parcelable {

    @SerializedName("VideoID")
    private Long videoId;//视频ID
    @SerializedName("Name")
    private String name;
    @SerializedName("Path")
    private String path;
    @SerializedName("PlayCount")
    private int playCount;//播放数量
    @SerializedName("UpdateTime")
    private Long updateTime = 0L;
    @SerializedName("Width")
    private int width;
    @SerializedName("Height")
    private int height;
    @SerializedName("Size")
    private Long size = 0L; //视频文件大小
    @SerializedName("Length")
    private Long length = 0L; // 视频长度
    @SerializedName("IsComment")
    private int isComment; // 0：未评论
    @SerializedName("MyLike")
    private int myLike; // 0：未喜欢
    @SerializedName("MyUserLike")
    private int myUserLike;
    @SerializedName("VideoLike")
    private int videoLike; // 视频所有喜欢数量
    @SerializedName("UserLike")
    private int userLike;
    @SerializedName("Snapshot")
    private String snapshot;
    @SerializedName("CommentCount")
    private int commentCount; // 评论数量
    @SerializedName("Createdtime")
    private Long createdTime = 0L;
    @SerializedName("About")
    private String about;
    @SerializedName("Tags")
    public TagEntity[] tags;


    public VideoEntity() {

    }

    /**
     * Reads values in exactly the order writeToParcel writes them. The Long casts hold because
     * readValue gives back a Long, or null, for values that writeValue stored from Long fields.
     */
    protected VideoEntity(Parcel in) {
        videoId = (Long) in.readValue(Long.class.getClassLoader());
        name = in.readString();
        path = in.readString();
        playCount = in.readInt();
        updateTime = (Long) in.readValue(Long.class.getClassLoader());
        width = in.readInt();
        height = in.readInt();
        size = (Long) in.readValue(Long.class.getClassLoader());
        length = (Long) in.readValue(Long.class.getClassLoader());
        isComment = in.readInt();
        myLike = in.readInt();
        myUserLike = in.readInt();
        videoLike = in.readInt();
        userLike = in.readInt();
        snapshot = in.readString();
        commentCount = in.readInt();
        createdTime = (Long) in.readValue(Long.class.getClassLoader());
        about = in.readString();
        tags = in.createTypedArray(TagEntity.CREATOR);
    }

    /**
     * Sets only the identity, file and size fields, and createTime goes into createdTime.
     * Counters, like flags, snapshot, about and tags keep their defaults of 0 or null, and
     * updateTime stays 0L.
     */
    public VideoEntity(Long videoId, String name, String path, int width, int height, Long size, Long length, Long createTime) {
        this.videoId = videoId;
        this.name = name;
        this.path = path;
        this.width = width;
        this.height = height;
        this.size = size;
        this.length = length;
        this.createdTime = createTime;
    }

    public Long getVideoId() {
        return videoId;
    }

    public void setVideoId(Long videoId) {
        this.videoId = videoId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public Long getSize() {
        return size;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public Long getLength() {
        return length;
    }

    public void setLength(Long length) {
        this.length = length;
    }

    public Long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(Long createdTime) {
        this.createdTime = createdTime;
    }


    @Override
    public String toString() {
        // Tags come first and print through Arrays.toString, which gives "null" for a missing
        // array. The labels videoID and isMyLike differ from the field names videoId and myLike.
        return "VideoEntity{" +
                "tags=" + Arrays.toString(tags) +
                ", videoID=" + videoId +
                ", name='" + name + '\'' +
                ", path='" + path + '\'' +
                ", playCount=" + playCount +
                ", updateTime=" + updateTime +
                ", width=" + width +
                ", height=" + height +
                ", size=" + size +
                ", length=" + length +
                ", isComment=" + isComment +
                ", isMyLike=" + myLike +
                ", myUserLike=" + myUserLike +
                ", videoLike=" + videoLike +
                ", userLike=" + userLike +
                ", snapshot='" + snapshot + '\'' +
                ", commentCount=" + commentCount +
                ", createdTime=" + createdTime +
                ", about='" + about + '\'' +
                '}';
    }

    @Override
    public int hashCode() {
        // Falls back to Object's identity hash, which fits with equals not being overridden: two
        // instances with equal fields still hash differently.
        return super.hashCode();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue writes a type tag before the number, so a null videoId round-trips as null
        // instead of failing as writeLong would.
        dest.writeValue(videoId);
        dest.writeString(name);
        dest.writeString(path);
        dest.writeInt(playCount);
        dest.writeValue(updateTime);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeValue(size);
        dest.writeValue(length);
        dest.writeInt(isComment);
        dest.writeInt(myLike);
        dest.writeInt(myUserLike);
        dest.writeInt(videoLike);
        dest.writeInt(userLike);
        dest.writeString(snapshot);
        dest.writeInt(commentCount);
        dest.writeValue(createdTime);
        dest.writeString(about);
        // Passes flags on so each tag writes itself. It must stay last to line up with
        // createTypedArray at the end of the Parcel constructor.
        dest.writeTypedArray(tags, flags);
    }

    @Override
    public int describeContents() {
        // Returns 0 to report that the flattened form holds no file descriptors.
        return 0;
    }

    /**
     * Parcelable needs this public static field by name to rebuild instances and arrays of them
     * from a Parcel.
     */
    public static final Creator<VideoEntity> CREATOR = new Creator<VideoEntity>() {
        @Override
        public VideoEntity createFromParcel(Parcel in) {
            return new VideoEntity(in);
        }

        @Override
        public VideoEntity[] newArray(int size) {
            return new VideoEntity[size];
        }
    };
}
