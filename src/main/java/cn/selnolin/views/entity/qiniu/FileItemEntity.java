package cn.selnolin.views.entity.qiniu;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One file of a Qiniu list result: its key and size.
 */
public class FileItemEntity implements Parcelable {
    private String key;
    private long fsize;

    protected FileItemEntity(Parcel in) {
        key = in.readString();
        fsize = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeLong(fsize);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FileItemEntity> CREATOR = new Creator<FileItemEntity>() {
        @Override
        public FileItemEntity createFromParcel(Parcel in) {
            return new FileItemEntity(in);
        }

        @Override
        public FileItemEntity[] newArray(int size) {
            return new FileItemEntity[size];
        }
    };

    @Override
    public String toString() {
        return "FileItemEntity{key='" + key + "', fsize=" + fsize + '}';
    }
}
