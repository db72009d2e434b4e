/*
 * Holds one block with a key, content and extra text, plus timestamps and a sort order, and passes
 * it between components as a Parcelable. The Parcel constructor, the nine-argument constructor and
 * writeToParcel all use the same order. In that order sortOrder comes before syncTime and
 * deleteTime, which is not how the fields are declared. A change to one of the three must be made
 * in all three. Every field is a reference type written with writeValue or writeString, so null
 * values survive a round trip.
 */
package cn.selnolin.views.entity.note;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 页面实体
 */
public class BlockEntity implements Parcelable {

    private Long blockId; //块ID
    private String blockKey; //块名称
    private String blockContent; //块提示内容
    private String blockExtra;
    /**
     * Set to the wall-clock time in milliseconds when the object is created with the no-arg
     * constructor. The other constructors then overwrite it.
     */
    private Long createTime = System.currentTimeMillis(); //创造日期
    /**
     * Field initialisers run in declaration order, so createTime already holds its value here and
     * a new block starts with equal create and update times. Placing this line above createTime
     * would not compile, because Java rejects the forward reference.
     */
    private Long updateTime = createTime; //更新日期
    private Long syncTime = null; //同步时间
    private Long deleteTime = null; //删除时间
    private Long sortOrder = 0L; //排序


    public BlockEntity() {
    }

    /**
     * Reads in write order, taking sortOrder before syncTime and deleteTime. Each readValue result
     * is cast to Long and may be null.
     */
    public BlockEntity(Parcel in) {
        blockId = (Long) in.readValue(Long.class.getClassLoader());
        blockKey = in.readString();
        blockContent = in.readString();
        blockExtra = in.readString();
        createTime = (Long) in.readValue(Long.class.getClassLoader());
        updateTime = (Long) in.readValue(Long.class.getClassLoader());
        sortOrder = (Long) in.readValue(Long.class.getClassLoader());
        syncTime = (Long) in.readValue(Long.class.getClassLoader());
        deleteTime = (Long) in.readValue(Long.class.getClassLoader());
    }

    /**
     * Sets every field, including any null timestamps, and so replaces the current-time defaults.
     * Parameters follow the Parcel order, with sortOrder before syncTime.
     */
    public BlockEntity(Long blockId,String blockKey, String blockContent,String blockExtra, Long createTime,Long updateTime,
                       Long sortOrder, Long syncTime,Long deleteTime) {
        this.blockId = blockId;
        this.blockKey = blockKey;
        this.blockContent = blockContent;
        this.blockExtra = blockExtra;
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.sortOrder = sortOrder;
        this.syncTime = syncTime;
        this.deleteTime = deleteTime;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(blockId);
        dest.writeString(blockKey);
        dest.writeString(blockContent);
        dest.writeString(blockExtra);
        dest.writeValue(createTime);
        dest.writeValue(updateTime);
        // Written third from last so that it matches the read position of sortOrder in the Parcel
        // constructor.
        dest.writeValue(sortOrder);
        dest.writeValue(syncTime);
        dest.writeValue(deleteTime);
    }

    @Override
    public int describeContents() {
        // Returns 0 because the flattened form holds no file descriptors.
        return 0;
    }

    /**
     * Parcelable needs this public static field by name to rebuild blocks from a Parcel.
     */
    public static final Creator<BlockEntity> CREATOR = new Creator<BlockEntity>() {
        @Override
        public BlockEntity createFromParcel(Parcel in) {
            return new BlockEntity(in);
        }

        @Override
        public BlockEntity[] newArray(int size) {
            return new BlockEntity[size];
        }
    };

    public Long getBlockId() {
        return blockId;
    }

    public void setBlockId(Long blockId) {
        this.blockId = blockId;
    }

    public String getBlockKey() {
        return blockKey;
    }

    public void setBlockKey(String blockKey) {
        this.blockKey = blockKey;
    }

    public String getBlockContent() {
        return blockContent;
    }

    public void setBlockContent(String blockContent) {
        this.blockContent = blockContent;
    }

    public String getBlockExtra() {
        return blockExtra;
    }

    public void setBlockExtra(String blockExtra) {
        this.blockExtra = blockExtra;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public Long getSyncTime() {
        return syncTime;
    }

    public void setSyncTime(Long syncTime) {
        this.syncTime = syncTime;
    }

    public void setDeleteTime(Long deleteTime) {
        this.deleteTime = deleteTime;
    }

    public Long getDeleteTime() {
        return deleteTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public Long getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(Long sortOrder) {
        this.sortOrder = sortOrder;
    }
}
