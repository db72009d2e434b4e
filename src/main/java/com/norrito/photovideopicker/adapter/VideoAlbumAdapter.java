/*
 * Feeds a list of video albums to an AdapterView, one row per album showing its cover, its name,
 * its video count and a marker on the selected row. getView reuses recycled rows through a holder
 * stored in the row's tag. The holder's bind reads the adapter's list and selectedPosition.
 * setSelectedPosition only stores the index, so the marker moves when rows are bound again.
 */
package com.norrito.photovideopicker.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norrito.photovideopicker.R;
import com.norrito.photovideopicker.model.VideoAlbum;

import java.util.ArrayList;
import java.util.List;

public class VideoAlbumAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<VideoAlbum> albums = new ArrayList<VideoAlbum>();
    /**
     * Index of the marked row; it starts at 0, so the first album is marked before
     * setSelectedPosition is called.
     */
    private int selectedPosition = 0;

    public VideoAlbumAdapter(Context context, List<VideoAlbum> albums) {
        super();
        this.context = context;
        // The caller's list itself is kept, not a copy, so changes made to it later are reflected
        // in getCount and getView.
        this.albums = albums;
        inflater = LayoutInflater.from(context);
    }

    private boolean ignored = false;

    @Override
    public int getCount() {
        return albums.size();
    }

    @Override
    public Object getItem(int position) {
        return getAlbum(position);
    }

    public VideoAlbum getAlbum(int position) {
        return albums.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The item id is the album's hashCode, so it is only as stable as VideoAlbum.hashCode.
        return albums.get(position).hashCode();
    }

    @Override
    public View getView(int position, View v, ViewGroup vg) {
        VideoAlbumViewHolder holder;
        // With no view to recycle, a row is inflated and its child views are looked up once and
        // kept in the tag; recycled rows reuse them.
        if (v == null) {
            holder = new VideoAlbumViewHolder();
            v = inflater.inflate(R.layout.item_photo_album, vg, false);
            holder.cover = (SimpleDraweeView) v.findViewById(R.id.iv_album);
            holder.indexIcon = (ImageView) v.findViewById(R.id.iv_index);
            holder.name = (TextView) v.findViewById(R.id.tv_name_la);
            holder.count = (TextView) v.findViewById(R.id.tv_count_la);
            v.setTag(holder);
        } else {
            holder = (VideoAlbumViewHolder) v.getTag();
        }
        holder.bind(albums.get(position), position);
        return v;
    }

    private class VideoAlbumViewHolder {
        SimpleDraweeView cover;
        ImageView indexIcon;
        TextView name;
        TextView count;

        public void bind(VideoAlbum album, int position) {
            // Nothing is bound while the hosting Activity is finishing; a Context that is not an
            // Activity always binds.
            if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
                // The cover path is turned into a file URI and handed straight to the drawee view
                // to load.
                Uri uri = Uri.parse("file://" + album.getCoverPath());
                cover.setImageURI(uri);
                name.setText(album.getName());//相册名
                count.setText(context.getString(R.string.image_count, album.getVideos().size()));//相册内视频数量
                // Setting INVISIBLE in the other branch clears a marker left on a recycled row
                // from another position.
                if (selectedPosition == position) {//选中效果
                    indexIcon.setVisibility(View.VISIBLE);
                } else {
                    indexIcon.setVisibility(View.INVISIBLE);
                }
            }
        }
    }


    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }
}
