/*
 * Drives a RecyclerView grid of the photos in the current album, with an extra camera tile at
 * position 0 while the first album is shown. The albums, albumIndex and the selected-photo list
 * live in SelectableAdapter; this class maps grid positions onto that album's photos.
 * onCreateViewHolder sets up camera tiles once per holder. onBindViewHolder fills photo tiles,
 * toggles selection on tap and rebinds the row through notifyItemChanged. An optional
 * SelectionInterceptor can veto a toggle.
 */
package com.norrito.photovideopicker.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norrito.photovideopicker.R;
import com.norrito.photovideopicker.listener.ItemClickListener;
import com.norrito.photovideopicker.listener.SelectionInterceptor;
import com.norrito.photovideopicker.model.Album;
import com.norrito.photovideopicker.model.Photo;
import com.norrito.photovideopicker.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class PhotoGridAdapter extends SelectableAdapter {

    /**
     * View type codes from getItemViewType; RecyclerView keeps a separate holder pool per type, so
     * a camera holder is never rebound as a photo.
     */
    private static final int CAMERA_TYPE = 100;
    private static final int NORMAL_TYPE = 101;

    private Context context;
    private LayoutInflater inflater;

    private SelectionInterceptor selectionInterceptor = null;
    private ItemClickListener itemClickListener = null;
    private OnClickListener cameraClickListener = null;
    /**
     * It starts true and is not changed in this class, so only albumIndex decides whether the
     * camera tile appears.
     */
    private boolean showCamera = true;


    public PhotoGridAdapter(Context context, List<Album> albums) {
        super();
        this.albums = albums;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }


    @Override
    public int getItemViewType(int position) {
        // Only position 0 of album 0 is the camera tile; every other position is a photo.
        return (hasCamera() && position == 0) ? CAMERA_TYPE : NORMAL_TYPE;
    }


    public PhotoViewHolder createPhotoViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.item_photoselector, parent, false);
        PhotoViewHolder holder = new PhotoViewHolder(v);
        // Camera setup happens at creation because the holder stays a camera holder for its whole
        // life; CENTER draws the icon at its own size without scaling.
        if (viewType == CAMERA_TYPE) {
            holder.checkBox.setVisibility(View.GONE);
            holder.image.setScaleType(ScaleType.CENTER);
            holder.image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener field is read at click time, so a listener set after the holder
                    // was created is still used.
                    if (cameraClickListener != null) {
                        cameraClickListener.onClick(v);
                    }
                }
            });
        }
        return holder;
    }

    public static class PhotoViewHolder extends RecyclerView.ViewHolder {

        private SimpleDraweeView image;
        private ImageView checkBox;
        private RelativeLayout root;

        public PhotoViewHolder(View v) {
            super(v);
            image = (SimpleDraweeView) v.findViewById(R.id.iv_photo);
            checkBox = (ImageView) v.findViewById(R.id.cb_photo);
            root = (RelativeLayout) v.findViewById(R.id.iv_root);
        }
    }

    public void bindPhotoViewHolder(PhotoViewHolder holder, final int position) {
        if (getItemViewType(position) == NORMAL_TYPE) {
            List<Photo> photos = getCurrentPhotos();
            final Photo photo;
            // With the camera tile in front, every photo shifts by one: in album 0 position 3
            // shows photo 2, and in any other album position 3 shows photo 3.
            if (hasCamera()) {
                photo = photos.get(position - 1);
            } else {
                photo = photos.get(position);
            }
            DeviceUtils.showThumbnail(holder.image, "file://"+photo.getPath());
            // The value is captured at bind time; notifyItemChanged rebinds the row after a
            // toggle, so the click handler never keeps a stale value.
            final boolean selected = isSelected(photo);
            holder.checkBox.setSelected(selected);
            holder.image.setSelected(selected);
            holder.root.setClickable(true);
            // The listener is replaced on every bind, so the captured photo and position always
            // match what the holder now shows.
            holder.root.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectionInterceptor != null) {
                        // The interceptor sees the state before the toggle and the current
                        // selected count; only a true result changes the selection.
                        if (selectionInterceptor.shouldSelect(position, photo, selected, getSelectedPhotos().size())) {
                            toggleSelection(photo);
                            notifyItemChanged(position);
                        }
                    } else {
                        toggleSelection(photo);
                        notifyItemChanged(position);
                    }
                }
            });
        } else {//拍照
            holder.image.setImageResource(R.drawable.camera);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPhotoViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPhotoViewHolder((PhotoViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // An empty album list gives no photo rows and keeps getCurrentPhotos from indexing an
        // empty list. For example, album 0 with 5 photos gives 6 items, and album 2 with 5 photos
        // gives 5.
        int size = albums.size() == 0 ? 0 : getCurrentPhotos().size();
        if (hasCamera()) {
            size++;
        }

        return size;
    }

    public void setSelectionInterceptor(SelectionInterceptor selectionInterceptor) {
        this.selectionInterceptor = selectionInterceptor;
    }

    public void setCameraClickListener(OnClickListener cameraClickListener) {
        this.cameraClickListener = cameraClickListener;
    }

    public ArrayList<String> getSelectedPaths() {
        ArrayList<String> paths = new ArrayList<String>(getSelectedCount());
        // Paths come out in the order the photos were picked, because toggleSelection appends to
        // the list.
        for (Object photo : selectedPhotos) {
            paths.add(((Photo) photo).getPath());
        }
        return paths;
    }

    /**
     * 是否有拍照功能，是，则列表多一项，第一项为图标
     */
    public boolean hasCamera() {
        // Since this depends on albumIndex, a call to setAlbumIndex also changes getItemCount and
        // every position mapping, so the grid has to be refreshed afterwards.
        return showCamera && albumIndex == 0;
    }
}
