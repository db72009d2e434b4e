package com.norrito.photovideopicker.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder of videos; the cover is its first video.
 */
public class VideoAlbum {

    private String name;
    private List<Video> videos = new ArrayList<>();

    public VideoAlbum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<Video> getVideos() {
        return videos;
    }

    public String getCoverPath() {
        return videos.isEmpty() ? "" : videos.get(0).getPath();
    }
}
