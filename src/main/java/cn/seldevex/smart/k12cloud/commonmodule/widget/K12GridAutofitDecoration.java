/*
 * Adds space around each RecyclerView grid item, given in dp and turned into pixels with the
 * screen density, using the item's column within spanCount.
 */
package cn.seldevex.smart.k12cloud.commonmodule.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class K12GridAutofitDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;
    private int spacing;

    public K12GridAutofitDecoration(int spanCount, int spacing) {
        this.spanCount = spanCount;
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildLayoutPosition(view);
        // item position
        int column = position % spanCount; // item column

        // With spacing 8 at density 2, a first-column item gets 16 px on its left, top and right
        // and 0 below; every other column gets 0 left, 16 top, 16 right and 0 bottom.
        if (column == 0) { //第一列
            outRect.left = dpToPx(view.getContext(), spacing);
            outRect.top = dpToPx(view.getContext(), spacing);
            outRect.right = dpToPx(view.getContext(), spacing);
            outRect.bottom = dpToPx(view.getContext(), 0);
        } else if (column == spanCount - 1) { //最后一列
            outRect.left = dpToPx(view.getContext(), 0);
            outRect.top = dpToPx(view.getContext(), spacing);
            outRect.right = dpToPx(view.getContext(), spacing);
            outRect.bottom = dpToPx(view.getContext(), 0);
        } else {
            outRect.left = dpToPx(view.getContext(), 0);
            outRect.top = dpToPx(view.getContext(), spacing);
            outRect.right = dpToPx(view.getContext(), spacing);
            outRect.bottom = dpToPx(view.getContext(), 0);
        }
    }

    /**
     * dp转px
     */
    private int dpToPx(Context context, int pValue) {
        // The cast truncates, so 5 dp at density 1.5 gives 7 px rather than 7.5.
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pValue * scale);
    }
}
