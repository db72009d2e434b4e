/*
 * Carries a listing marker and an array of file items as a Parcelable, so one listing result can
 * be passed between Android components; the Parcel constructor must read fields in the same order
 * writeToParcel writes them.
 */
package cn.selnolin.views.entity.qiniu;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class QiNiuListResultEntity implements Parcelable {
    private String marker;
    private FileItemEntity[] items;

    @Override
    public String toString() {
        return "QiNiuListResultEntity{" + "marker='" + marker + '\'' + ", items=" + Arrays.toString(items) + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.marker);
        // The items are written as a typed array, so reading them back needs
        // FileItemEntity.CREATOR; a null array comes back as null.
        dest.writeTypedArray(this.items, flags);
    }

    public QiNiuListResultEntity() {
    }

    protected QiNiuListResultEntity(Parcel in) {
        // Reads the marker first, then the items, matching the write order above.
        this.marker = in.readString();
        this.items = in.createTypedArray(FileItemEntity.CREATOR);
    }

    public static final Parcelable.Creator<QiNiuListResultEntity> CREATOR = new Parcelable.Creator<QiNiuListResultEntity>() {
        @Override
        public QiNiuListResultEntity createFromParcel(Parcel source) {
            return new QiNiuListResultEntity(source);
        }

        @Override
        public QiNiuListResultEntity[] newArray(int size) {
            return new QiNiuListResultEntity[size];
        }
    };
}
