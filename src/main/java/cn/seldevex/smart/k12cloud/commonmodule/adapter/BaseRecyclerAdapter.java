package cn.seldevex.smart.k12cloud.commonmodule.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * One adapter for the lists built inline: each row's view type is its layout, from
 * getItemLayoutId/getLayoutId/getLayoutRes of its position, and the row is bound by
 * convert/bindView/bindItem/onBind (whichever the caller overrides). Clicks reach onItemClick when
 * one of the click switches is on, long clicks reach onItemLongClick when isLongClickEnabled.
 */
public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter<CommonViewHolder> {

    public int getDataCount() {
        return 0;
    }

    @Override
    public int getItemCount() {
        return getDataCount();
    }

    @Override
    public int getItemViewType(int position) {
        return getItemLayoutId(position);
    }

    public int getItemLayoutId(int position) {
        return getLayoutId(position);
    }

    public int getLayoutId(int position) {
        return getLayoutRes(position);
    }

    public int getLayoutRes(int position) {
        return 0;
    }

    @Override
    public CommonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        final CommonViewHolder holder = new CommonViewHolder(view);
        if (isItemClickable()) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        onItemClick(v, position);
                    }
                }
            });
        }
        if (isLongClickEnabled()) {
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int position = holder.getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        onItemLongClick(v, position);
                    }
                    return true;
                }
            });
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(CommonViewHolder holder, int position) {
        convert(holder, position);
    }

    protected void convert(CommonViewHolder holder, int position) {
        bindView(holder, position);
    }

    public void bindView(CommonViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public void bindItem(CommonViewHolder holder, int position) {
        onBind(holder, position);
    }

    public void onBind(CommonViewHolder holder, int position) {
    }

    public boolean isItemClickable() {
        return enableItemClick();
    }

    public boolean enableItemClick() {
        return isItemClickEnabled();
    }

    public boolean isItemClickEnabled() {
        return isEnabledItem();
    }

    /** On unless a list turns it off: a list that overrides onItemClick wants its taps. */
    public boolean isEnabledItem() {
        return true;
    }

    public boolean isLongClickEnabled() {
        return false;
    }

    public void onItemClick(View v, int position) {
    }

    public void onItemLongClick(View v, int position) {
    }

    public boolean isShowEmptyView() {
        return false;
    }

    public boolean hasFixedItems() {
        return false;
    }

    public boolean isNestedAdapter() {
        return false;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }
}
