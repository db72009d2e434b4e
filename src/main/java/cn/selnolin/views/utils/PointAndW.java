/*
 * Pairs a MotionEvent with a separate float pressure and parcels both, the event as a nested
 * Parcelable followed by the pressure.
 */
package cn.selnolin.views.utils;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.MotionEvent;

/**
 * event + pressure
 */
public class PointAndW implements Parcelable {
    public MotionEvent event;
    public float pressure;

    public PointAndW(MotionEvent event, float pressure) {
        this.event = event;
        this.pressure = pressure;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.event, flags);
        dest.writeFloat(this.pressure);
    }

    protected PointAndW(Parcel in) {
        // The event was written with writeParcelable, so it is read back with MotionEvent's class
        // loader before the pressure float, in write order.
        this.event = in.readParcelable(MotionEvent.class.getClassLoader());
        this.pressure = in.readFloat();
    }

    public static final Creator<PointAndW> CREATOR = new Creator<PointAndW>() {
        @Override
        public PointAndW createFromParcel(Parcel source) {
            return new PointAndW(source);
        }

        @Override
        public PointAndW[] newArray(int size) {
            return new PointAndW[size];
        }
    };
}
