package com.norrito.photovideopicker.model;

/**
 * One video from MediaStore; duration in milliseconds. Two videos are equal when their paths are
 * equal.
 */
public class Video {

    private String path;
    private long duration;

    public Video(String path, long duration) {
        this.path = path;
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    public long getDuration() {
        return duration;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Video && path.equals(((Video) o).path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}
