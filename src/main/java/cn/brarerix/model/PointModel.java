/*
 * Serializable point with integer X and Y coordinates and an int state, exposed through plain
 * getters and setters; all three fields start at zero.
 */
package cn.brarerix.model;

import java.io.Serializable;

public class PointModel implements Serializable {

    private int X;

    private int Y;

    private int state;

    public int getX() {
        return X;
    }

    public void setX(int x) {
        X = x;
    }

    public int getY() {
        return Y;
    }

    public void setY(int y) {
        Y = y;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
