package cn.selnolin.pen.optimize;

/**
 * A pen report in device units.
 */
public class PenEvent {
    private final int x;
    private final int y;
    private final int pressure;
    private final byte state;

    public PenEvent(int x, int y, int pressure, byte state) {
        this.x = x;
        this.y = y;
        this.pressure = pressure;
        this.state = state;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getPressure() {
        return pressure;
    }

    public byte getState() {
        return state;
    }
}
