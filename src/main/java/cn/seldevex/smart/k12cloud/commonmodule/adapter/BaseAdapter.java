/*
 * Bridges RecyclerView.Adapter to a simpler subclass contract: the int a subclass returns from
 * resolveItemType is used directly as the layout resource to inflate, and each bind wraps optional
 * click handling around bindItem.
 */
package cn.seldevex.smart.k12cloud.commonmodule.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseAdapter extends RecyclerView.Adapter {

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The cast holds because onCreateViewHolder always returns the BaseViewHolder built by
        // createItemViewHolder.
        bindHolder((BaseViewHolder) holder, position);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType comes from resolveItemType, so it must be a valid layout resource id, or
        // inflation fails.
        return createItemViewHolder(parent, viewType);
    }

    public BaseViewHolder createItemViewHolder(ViewGroup parent, int resId) {
        // Passing false for attachToRoot lets RecyclerView add the row itself while still applying
        // the parent's layout params.
        return new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(resId, parent, false));
    }

    public void bindHolder(BaseViewHolder holder, int position) {

        if (isItemClickable()) {
            holder.getItemView().setClickable(true);
            holder.getItemView().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onItemClick(v, position);
                }
            });
            holder.getItemView().setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    onItemLongClick(v, position);
                    // Returning true consumes the long press, so no click is delivered after it.
                    return true;
                }
            });
        }
        // bindItem receives the position argument passed at bind time.
        bindItem(holder, position);
    }

    public void onItemClick(View v, int position) {
    }

    public void onItemLongClick(View v, int position) {
    }

    public abstract void bindItem(BaseViewHolder holder, int position);

    @Override
    public int getItemViewType(int position) {
        return resolveItemType(position);
    }

    public abstract int resolveItemType(int position);

    public abstract boolean isItemClickable();
}
