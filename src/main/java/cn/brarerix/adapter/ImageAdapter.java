package cn.brarerix.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import cn.brarerix.R;

/**
 * Image attachments of an exercise in a grid of spanCount columns.
 */
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageHolder> {
    private final Context context;
    private final List<String> urls;
    private ImageItemClickListener listener;

    public ImageAdapter(Context context, List<String> urls, RecyclerView recyclerView, int spanCount) {
        this.context = context;
        this.urls = urls;
        recyclerView.setLayoutManager(new GridLayoutManager(context, spanCount));
    }

    public interface ImageItemClickListener {
        void onImageItemClick(int position);
    }

    public void setOnItemClickListener(ImageItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageHolder(LayoutInflater.from(context).inflate(R.layout.item_lianxi_image_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(ImageHolder holder, final int position) {
        holder.image.setImageURI(Uri.parse(urls.get(position)));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onImageItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return urls.size();
    }

    static class ImageHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView image;

        ImageHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.ivPhoto);
        }
    }
}
