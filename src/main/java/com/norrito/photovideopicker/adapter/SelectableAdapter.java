package com.norrito.photovideopicker.adapter;

import android.support.v7.widget.RecyclerView;

import com.norrito.photovideopicker.model.Album;
import com.norrito.photovideopicker.model.Photo;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one selection list across all albums. Changing albumIndex never clears selectedPhotos, so
 * selections made in other albums stay counted.
 */
public abstract class SelectableAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH>{

    private static final String TAG = SelectableAdapter.class.getSimpleName();
    public int albumIndex = 0;
    protected List<Album> albums = new ArrayList<Album>();
    protected List<Photo> selectedPhotos = new ArrayList<Photo>();

    public SelectableAdapter() {
    }

    /**
     * Indicates if the given photo is selected
     *
     * @param photo photo
     * @return True if the photo is selected
     */
    public boolean isSelected(Photo photo) {
        // Membership uses contains, so it depends on Photo.equals rather than on object identity.
        return getSelectedPhotos().contains(photo);
    }

    /**
     * Toggle the selection status of the given photo
     *
     * @param photo photo
     */
    public void toggleSelection(Photo photo) {
        // Adds a photo at most once through this method, so remove here drops its only entry.
        if (selectedPhotos.contains(photo)) {
            selectedPhotos.remove(photo);
        } else {
            selectedPhotos.add(photo);
        }
    }

    /**
     * Count the selected items
     *
     * @return Selected items count
     */
    public int getSelectedCount() {
        return selectedPhotos.size();
    }

    public void setAlbumIndex(int albumIndex) {
        this.albumIndex = albumIndex;
    }

    public List<Photo> getCurrentPhotos() {
        // Throws if albums is empty or albumIndex is out of range.
        return albums.get(albumIndex).getPhotos();
    }

    public List<Photo> getSelectedPhotos() {
        return selectedPhotos;
    }
}
