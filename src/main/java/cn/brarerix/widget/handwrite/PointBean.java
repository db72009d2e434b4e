package cn.brarerix.widget.handwrite;

/**
 * One replayed point in view pixels, with its stroke's colour ("#aarrggbb") and width and whether
 * it starts or ends the stroke.
 */
public class PointBean {
    private final String color;
    private final int width;
    private final boolean last;
    private final boolean first;
    private final float x;
    private final float y;

    public PointBean(String color, int width, boolean last, boolean first, float x, float y) {
        this.color = color;
        this.width = width;
        this.last = last;
        this.first = first;
        this.x = x;
        this.y = y;
    }

    public String getColor() {
        return color;
    }

    public int getWidth() {
        return width;
    }

    public boolean isLast() {
        return last;
    }

    public boolean isFirst() {
        return first;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
