package cn.brarerix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Locale;

import cn.brarerix.R;
import cn.brarerix.model.lianXiOnlineModels.LianXiDetaileModel;

/**
 * Document attachments of an exercise: title, type and size.
 */
public class DocAdapter extends RecyclerView.Adapter<DocAdapter.DocHolder> {
    private final Context context;
    private final List<LianXiDetaileModel.ResourceBean> list;
    private DocItemClickListener listener;

    public DocAdapter(Context context, List<LianXiDetaileModel.ResourceBean> list, RecyclerView recyclerView) {
        this.context = context;
        this.list = list;
    }

    public interface DocItemClickListener {
        void onDocItemClick(int position);
    }

    public void setOnItemClickListener(DocItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public DocHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DocHolder(LayoutInflater.from(context).inflate(R.layout.item_lianxi_doc, parent, false));
    }

    @Override
    public void onBindViewHolder(DocHolder holder, final int position) {
        LianXiDetaileModel.ResourceBean bean = list.get(position);
        holder.title.setText(bean.getTitle());
        holder.type.setText(bean.getFile_type().toUpperCase(Locale.ROOT));
        holder.size.setText(String.format(Locale.ROOT, "%.1fKB", bean.getFile_size() / 1024f));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDocItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class DocHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView type;
        TextView size;

        DocHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.item_doc_title);
            type = itemView.findViewById(R.id.item_doc_type);
            size = itemView.findViewById(R.id.item_doc_size);
        }
    }
}
