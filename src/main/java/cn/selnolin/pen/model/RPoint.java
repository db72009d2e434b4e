/*
 * Package-private Parcelable point with coordinates, pressure and a state byte, copied across a
 * parcel as three ints and then one byte, in the order x, y, pressure, state.
 */
package cn.selnolin.pen.model;

import android.os.Parcel;
import android.os.Parcelable;

class RPoint implements Parcelable {
    int x;
    int y;
    /**
     * Defaults to 1 rather than 0 for a point built with the no-argument constructor.
     */
    int pressure = 1;
    byte state;

    public RPoint() {
    }

    /**
     * The read order must match writeToParcel field for field, or every later value is misread.
     */
    protected RPoint(Parcel in) {
        x = in.readInt();
        y = in.readInt();
        pressure = in.readInt();
        state = in.readByte();
    }

    public static final Creator<RPoint> CREATOR = new Creator<RPoint>() {
        @Override
        public RPoint createFromParcel(Parcel in) {
            return new RPoint(in);
        }

        @Override
        public RPoint[] newArray(int size) {
            return new RPoint[size];
        }
    };

    @Override
    public String toString() {
        return "RPoint{" +
                "x=" + x +
                ", y=" + y +
                ", presure=" + pressure +
                ", state=" + state +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(x);
        dest.writeInt(y);
        dest.writeInt(pressure);
        dest.writeByte(state);
    }
}
