/*
 * Parcelable holder for one battery level, sent across a parcel as a single int.
 */
package cn.selnolin.pen.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Battery implements Parcelable{

    /**
     * 电池电量
     */
    public int level;

    /**
     * UgeeDevice builds these from its stored byte masked to 0–255, so levels from there are never
     * negative.
     */
    public Battery(int level) {
        this.level = level;
    }

    protected Battery(Parcel in) {
        level = in.readInt();
    }

    public static final Creator<Battery> CREATOR = new Creator<Battery>() {
        @Override
        public Battery createFromParcel(Parcel in) {
            return new Battery(in);
        }

        @Override
        public Battery[] newArray(int size) {
            return new Battery[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(level);
    }
}
