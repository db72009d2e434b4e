package com.norrito.photovideopicker.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder of photos; the cover is its first photo.
 */
public class Album {

    private String name;
    private List<Photo> photos = new ArrayList<>();

    public Album(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<Photo> getPhotos() {
        return photos;
    }

    public String getCoverPath() {
        return photos.isEmpty() ? "" : photos.get(0).getPath();
    }
}
