/*
 * Extends PointF with an integer touch action and an integer pressure, and adds both to the base
 * toString output.
 */
package cn.selnolin.views.sp;

import android.graphics.PointF;

/**
 * 继承PointF，添加action、pressure
 */
public class SPoint extends PointF {
    private static final java.lang.Object lock = new Object();
    private static int counter = 0;

    public int action;
    public int pressure;

    @Override
    public String toString() {
        return "SPoint{" +
                super.toString() +
                ",action=" + action +
                ", presure=" + pressure +
                '}';
    }
}
