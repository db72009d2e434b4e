/*
 * Gives Java entry points into a native library, which is loaded when the class is first
 * initialized; every method is a static native call that takes floats and returns float arrays.
 */
package cn.selnolin.views.adapter;

/**
 * 轨迹自适应接口
 */
public class PenDrawAdaptor {
    static {
        System.loadLibrary("PenDrawAdaptor");
    }

    public static native void initPoints(float p, float t, float x, float y);

    public static native float[] getLines();

    public static native float[] getLinesAndPredict();

    public static native float[] getOrigins();

    public static native float[] toTrails(float x, float y, float z);

    public static native float[] toTrailsAndPredict(float x, float y, float z);

    public static native float[] toLines(float x, float y, float a);

    public static native float[] toLinesAndPredict(float x, float y, float a);

    public static native float[] toSpline(float[] xy);

}
