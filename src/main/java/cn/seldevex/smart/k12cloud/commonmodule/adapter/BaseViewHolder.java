/*
 * Wraps a row view and caches child lookups by id; each chainable setter finds its target through
 * findView.
 */
package cn.seldevex.smart.k12cloud.commonmodule.adapter;

import android.graphics.drawable.Drawable;
import android.support.annotation.IdRes;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

public class BaseViewHolder extends RecyclerView.ViewHolder {
    /**
     * Maps view id to the found child; a miss stores null, so an absent id is searched again on
     * every call.
     */
    protected final SparseArray<View> views = new SparseArray<>();
    protected View itemView;

    public BaseViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
    }


    public <T extends View> T findView(@IdRes int viewId) {
        View v = views.get(viewId);
        if (v == null) {
            v = itemView.findViewById(viewId);
            views.put(viewId, v);
        }
        // Unchecked cast: a caller asking for the wrong view type gets a ClassCastException where
        // it assigns the result, not here.
        return (T) v;
    }

    public View getItemView() {
        return itemView;
    }

    public BaseViewHolder setBackground2(@IdRes int idRes, Drawable drawable) {
        findView(idRes).setBackground(drawable);
        return this;
    }

    /**
     * The id must name a TextView or a subclass of it, or the cast throws.
     */
    public BaseViewHolder setText2(@IdRes int idRes, String text) {
        ((TextView) findView(idRes)).setText(text);
        return this;
    }

    public BaseViewHolder setVisibility2(@IdRes int idRes, int visibility) {
        // Only the three View visibility constants are applied; any other value leaves the view
        // unchanged and still returns this.
        switch (visibility) {
            case View.VISIBLE:
                findView(idRes).setVisibility(View.VISIBLE);
                break;
            case View.INVISIBLE:
                findView(idRes).setVisibility(View.INVISIBLE);
                break;
            case View.GONE:
                findView(idRes).setVisibility(View.GONE);
                break;
            default:
                break;
        }
        return this;
    }

    public BaseViewHolder setTextColor2(int textView, int color) {
        ((TextView) findView(textView)).setTextColor(color);
        return this;
    }
}
