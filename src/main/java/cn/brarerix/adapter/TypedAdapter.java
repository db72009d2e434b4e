package cn.brarerix.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cn.seldevex.smart.k12cloud.commonmodule.adapter.CommonViewHolder;
import cn.seldevex.smart.k12cloud.commonmodule.adapter.OnItemClickListener;

/**
 * Adapter whose rows may each have their own layout: getLayoutId(position) picks it, and the
 * layout is the row's view type, so a recycled row always has the views its layout has.
 */
public abstract class TypedAdapter extends RecyclerView.Adapter<CommonViewHolder> {
    private OnItemClickListener onItemClickListener;

    public abstract int getDataCount();

    protected abstract int getLayoutId(int position);

    protected abstract void bindView(CommonViewHolder holder, int position);

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return getLayoutId(position);
    }

    @Override
    public int getItemCount() {
        return getDataCount();
    }

    @Override
    public CommonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CommonViewHolder(LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false));
    }

    @Override
    public void onBindViewHolder(CommonViewHolder holder, final int position) {
        bindView(holder, position);
        holder.itemView.setOnClickListener(onItemClickListener == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onItemClick(position);
            }
        });
    }
}
