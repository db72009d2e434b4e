package cn.brarerix.model;

/**
 * A live pen report as the writing screen keeps it, one point per report.
 */
public class Brush {

    public static class PointsBean {

        public static class PBean {
            private int x;
            private int y;
            private int p;
            private String color;
            private int width;
            /** 17 while the pen touches. */
            private int state;

            public int getX() {
                return x;
            }

            public void setX(int x) {
                this.x = x;
            }

            public int getY() {
                return y;
            }

            public void setY(int y) {
                this.y = y;
            }

            public void setP(int p) {
                this.p = p;
            }

            public String getColor() {
                return color;
            }

            public void setColor(String color) {
                this.color = color;
            }

            public int getWidth() {
                return width;
            }

            public void setWidth(int width) {
                this.width = width;
            }

            public int getState() {
                return state;
            }

            public void setState(int state) {
                this.state = state;
            }
        }
    }
}
