/*
 * Holds PhotoView children, finds them by tag and releases them all; both methods cast children to
 * PhotoView, so no other view type may be added.
 */
package cn.selnolin.views.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * 功能描述:图片管理类<br/>
 */
public class PhotosView extends RelativeLayout {
    public PhotosView(Context context) {
        super(context);
    }

    /**
     * 功能描述:查找对应tag的最后一个ChildView，找不到返回null<br/>
     */
    public PhotoView findByTag(String tag) {
        PhotoView found = null;
        if (!TextUtils.isEmpty(tag)) {
            // Scans every child without stopping, so with duplicate tags the last matching child
            // wins; an empty or null tag returns null.
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (tag.equals(child.getTag())) {
                    found = (PhotoView) child;
                }
            }
        }
        return found;
    }

    /**
     * 功能描述:删除所有子View，并释放相关资源<br/>
     */
    public void releaseAll() {
        // Releases the bitmap and bytes of the first child, then removes it, until no children
        // remain.
        while (getChildCount() > 0) {
            PhotoView photo = (PhotoView) getChildAt(0);
            photo.releaseResources();
            this.removeView(photo);
        }
    }

}
