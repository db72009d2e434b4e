/*
 * Holds four stat values for a stored file (size, hash, MIME type, put time) as a Parcelable, and
 * writes and reads them in one fixed order.
 */
package cn.selnolin.views.entity.qiniu;

import android.os.Parcel;
import android.os.Parcelable;

public class StatEntity implements Parcelable {
    /**
     * All four values are kept as strings, even size and time, so no number parsing or formatting
     * happens here.
     */
    private String fsize;
    private String hash;
    private String mimeType;
    private String putTime;

    @Override
    public String toString() {
        return "StatEntity{" + "fsize='" + fsize + '\'' + ", hash='" + hash + '\'' + ", mimeType='" + mimeType + '\'' + ", putTime='" + putTime + '\'' + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.fsize);
        dest.writeString(this.hash);
        dest.writeString(this.mimeType);
        dest.writeString(this.putTime);
    }

    public StatEntity() {
    }

    /**
     * The read order must match writeToParcel exactly; swapping two lines would silently put, say,
     * the hash into mimeType, because every field is a string.
     */
    protected StatEntity(Parcel in) {
        this.fsize = in.readString();
        this.hash = in.readString();
        this.mimeType = in.readString();
        this.putTime = in.readString();
    }

    public static final Parcelable.Creator<StatEntity> CREATOR = new Parcelable.Creator<StatEntity>() {
        @Override
        public StatEntity createFromParcel(Parcel source) {
            return new StatEntity(source);
        }

        @Override
        public StatEntity[] newArray(int size) {
            return new StatEntity[size];
        }
    };
}
