/*
 * Drives a RecyclerView grid of the videos in the current album, with a camera tile always at
 * position 0. It keeps its own albums, albumIndex and selected-video list, and maps grid position
 * p to video p - 1 of the current album. onCreateViewHolder sets up camera tiles once per holder.
 * onBindViewHolder fills video tiles with a thumbnail, a duration label and a selection state that
 * a tap toggles, and an optional SelectionInterceptor can veto the toggle.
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
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norrito.photovideopicker.R;
import com.norrito.photovideopicker.listener.SelectionInterceptor;
import com.norrito.photovideopicker.model.Video;
import com.norrito.photovideopicker.model.VideoAlbum;
import com.norrito.photovideopicker.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class VideoGirdAdapter extends RecyclerView.Adapter {

    private static final int CAMERA_TYPE = 100;
    private static final int NORMAL_TYPE = 101;

    /**
     * Picks the album shown; changing it alters getItemCount and every position mapping, and
     * nothing here refreshes the grid.
     */
    public int albumIndex = 0;

    private Context context;
    private List<VideoAlbum> albums;
    private SelectionInterceptor selectionInterceptor;
    /**
     * Selection lives in this list, not in the albums; setAlbumIndex does not clear it, so picks
     * made in one album are kept when another album is shown.
     */
    private List<Video> selectedVideos = new ArrayList<Video>();
    /**
     * 拍照按钮
     */
    private OnClickListener cameraClickListener = null;

    public VideoGirdAdapter(Context context, List<VideoAlbum> albums) {
        super();
        this.context = context;
        this.albums = albums;
    }

    public void setCameraClickListener(OnClickListener cameraClickListener) {
        this.cameraClickListener = cameraClickListener;
    }

    public VideoHolder createVideoHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_photoselector, parent, false);
        VideoHolder holder = new VideoHolder(view);
        // Camera setup is done once at creation, since RecyclerView only reuses this holder for
        // the same view type; CENTER draws the icon unscaled.
        if (viewType == CAMERA_TYPE) {
            holder.checkBox.setVisibility(View.GONE);
            holder.image.setScaleType(ScaleType.CENTER);
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener field is read when the click happens, so one set after creation
                    // is still used.
                    if (cameraClickListener != null) {
                        cameraClickListener.onClick(v);
                    }
                }
            });
        }
        return holder;
    }

    static public class VideoHolder extends RecyclerView.ViewHolder {

        private SimpleDraweeView image;
        private ImageView checkBox;
        private RelativeLayout root;
        private TextView duration;

        public VideoHolder(View view) {
            super(view);
            image = (SimpleDraweeView) view.findViewById(R.id.iv_photo);
            checkBox = (ImageView) view.findViewById(R.id.cb_photo);
            root = (RelativeLayout) view.findViewById(R.id.iv_root);
            duration = (TextView) view.findViewById(R.id.tvVideoTime);
        }
    }

    public void bindVideoHolder(VideoHolder holder, final int position) {
        if (getItemViewType(position) == NORMAL_TYPE) {

            // The camera tile always occupies position 0, so grid position 3 shows video 2 in
            // every album.
            final Video video = getCurrentVideos().get(position - 1);
            DeviceUtils.showThumbnail(holder.image, "file://" + video.getPath());
            // Both branches are needed because a recycled holder may still show the label from
            // another video; a duration of 0 or less hides it.
            if (video.getDuration() <= 0) {
                holder.duration.setVisibility(View.GONE);
            } else {
                holder.duration.setVisibility(View.VISIBLE);
                // The duration is divided by 1000 before formatting, so 65000 becomes 65.
                holder.duration.setText(DeviceUtils.formatDuration(video.getDuration() / 1000));
            }

            // The value is captured at bind time; notifyItemChanged rebinds after each toggle, so
            // the click handler never keeps a stale value.
            final boolean selected = isSelected(video);
            holder.checkBox.setSelected(selected);
            holder.image.setSelected(selected);

            // Replaced on every bind so that the captured video and position match the row this
            // holder now shows.
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectionInterceptor != null) {
                        // This is the Video overload of shouldSelect, given the state before the
                        // toggle and the current count; a false result leaves the selection
                        // unchanged.
                        if (selectionInterceptor.shouldSelect(position, video, selected, getSelectedVideos().size())) {
                            toggleSelection(video);
                            notifyItemChanged(position);
                        }
                    } else {
                        toggleSelection(video);
                        notifyItemChanged(position);
                    }
                }
            });
        } else {
            holder.image.setImageResource(R.drawable.video);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createVideoHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindVideoHolder((VideoHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // The camera tile is always counted, so an empty album list gives 1 item and
        // getCurrentVideos is not called on an empty list; an album with 4 videos gives 5.
        return albums.size() == 0 ? 1 : getCurrentVideos().size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the camera tile in every album.
        return position == 0 ? CAMERA_TYPE : NORMAL_TYPE;
    }

    public void setAlbumIndex(int index) {
        this.albumIndex = index;
    }

    public List<Video> getCurrentVideos() {
        // Indexes albums directly, so albums must not be empty and albumIndex must be in range;
        // getItemCount checks for an empty list before calling this.
        return albums.get(albumIndex).getVideos();
    }

    public void setSelectionInterceptor(SelectionInterceptor selectionInterceptor) {
        this.selectionInterceptor = selectionInterceptor;
    }

    public boolean isSelected(Video video) {
        return getSelectedVideos().contains(video);
    }

    public List<Video> getSelectedVideos() {
        // Returns the live list, so a caller's changes to it become the adapter's selection.
        return selectedVideos;
    }

    public void toggleSelection(Video video) {
        // Membership uses Video.equals, so a video equal to one already selected is removed rather
        // than added a second time.
        if (selectedVideos.contains(video)) {
            selectedVideos.remove(video);
        } else {
            selectedVideos.add(video);
        }
    }
}
