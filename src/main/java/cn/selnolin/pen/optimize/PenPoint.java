package cn.selnolin.pen.optimize;

/**
 * One point of a stroke in view pixels; state 0 ends the stroke, 16/17 draw.
 */
public class PenPoint {
    public final byte state;
    public final float x;
    public final float y;
    public final float width;
    public final int type;

    public PenPoint(byte state, float x, float y, float width, int type) {
        this.state = state;
        this.x = x;
        this.y = y;
        this.width = width;
        this.type = type;
    }
}
