package cn.brarerix.model;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * One page of a note as stored in its .point file:
 * {width,height,points:[{p:[{x,y}],color,width}]}, coordinates in the tablet's units.
 */
public class BrushModel {
    @Expose
    private int width;
    @Expose
    private int height;
    @Expose
    private List<PointsBean> points;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public List<PointsBean> getPoints() {
        return points;
    }

    public void setPoints(List<PointsBean> points) {
        this.points = points;
    }

    /** One stroke. */
    public static class PointsBean {
        @Expose
        private List<PBean> p;
        @Expose
        private String color;
        @Expose
        private int width;

        public List<PBean> getP() {
            return p;
        }

        public void setP(List<PBean> p) {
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

        public static class PBean {
            @Expose
            private int x;
            @Expose
            private int y;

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
        }
    }
}
