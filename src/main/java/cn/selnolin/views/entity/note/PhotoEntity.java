/*
 * Extends the point record with a heading and a rotation, and serves as the record type for photo
 * trails. Its binary form takes 28 bytes: the 20 bytes of the base point, then heading as a float
 * at offset 20 and rotation as an int at offset 24. The Parcel form works the same way, adding two
 * values after the five base values.
 */
package cn.selnolin.views.entity.note;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.nio.ByteBuffer;

/**
 * 图片实体
 */
public class PhotoEntity extends PointEntity {

    //航向角
    @Expose
    @SerializedName("h")
    public float heading;

    //旋转角
    @Expose
    @SerializedName("r")
    public int rotation;

    /**
     * Used by CREATOR and by Gson, which can build the object through it.
     */
    public PhotoEntity(){}

    /**
     * There is no Parcel constructor, so base values are read through PointEntity.CREATOR, which
     * takes the first five values in writeToParcel order. They are copied into a new PhotoEntity,
     * and then the two extras are read in the order they were written.
     */
    public static final Parcelable.Creator<PhotoEntity> CREATOR = new Parcelable.Creator<PhotoEntity>() {
        @Override
        public PhotoEntity createFromParcel(Parcel in) {
            PointEntity point = PointEntity.CREATOR.createFromParcel(in);
            PhotoEntity photo = new PhotoEntity();
            photo.posX = point.posX;
            photo.posY = point.posY;
            photo.weight = point.weight;
            photo.scale = point.scale;
            photo.timestamp = point.timestamp;
            photo.heading = in.readFloat();
            photo.rotation = in.readInt();
            return photo;
        }

        @Override
        public PhotoEntity[] newArray(int size) {
            return new PhotoEntity[size];
        }
    };

    /**
     * Goes through the overridden fromBytes. The array needs at least 28 bytes, or the absolute
     * reads at offsets 20 and 24 throw IndexOutOfBoundsException.
     */
    public PhotoEntity(byte[] datas) {
        fromBytes(datas);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeFloat(heading);
        dest.writeInt(rotation);
    }

    @Override
    public ByteBuffer fromBytes(byte[] datas) {
        ByteBuffer buffer = super.fromBytes(datas);
        // Absolute-index reads take the two extras at fixed offsets, whatever position the base
        // class left the buffer at.
        heading = buffer.getFloat(20);
        rotation = buffer.getInt(24);
        return buffer;
    }

    @Override
    public byte[] toBytes() {
        // ByteBuffer.allocate defaults to big-endian, which matches fromBytes. Only the
        // no-argument form is overridden, so calling toBytes(boolean) on a photo gives the
        // inherited 20-byte layout.
        return ByteBuffer.allocate(28).putFloat(posX).putFloat(posY).putFloat(weight).putFloat(scale).putInt(timestamp).
                putFloat(heading).putInt(rotation).array();
    }


    /** The photo's width is kept in the point's weight. */
    public float getPhotoWidth() {
        return weight;
    }

    public float getHeading() {
        return heading;
    }

    public void setHeading(float heading) {
        this.heading = heading;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }
}
