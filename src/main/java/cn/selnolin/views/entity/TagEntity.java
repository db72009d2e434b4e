package cn.selnolin.views.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A video's tag.
 */
public class TagEntity implements Parcelable {
    @SerializedName("Name")
    private String name;

    protected TagEntity(Parcel in) {
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TagEntity> CREATOR = new Creator<TagEntity>() {
        @Override
        public TagEntity createFromParcel(Parcel in) {
            return new TagEntity(in);
        }

        @Override
        public TagEntity[] newArray(int size) {
            return new TagEntity[size];
        }
    };

    @Override
    public String toString() {
        return "TagEntity{name='" + name + "'}";
    }
}
