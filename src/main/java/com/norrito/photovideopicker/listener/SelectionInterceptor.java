package com.norrito.photovideopicker.listener;

import com.norrito.photovideopicker.model.Photo;
import com.norrito.photovideopicker.model.Video;

/**
 * Interface for overriding the check selection action.
 */
public interface SelectionInterceptor {

    /**
     * Callback for Items selection check.
     *
     * @param position      The position of the clicked item.
     * @param photo         The data model for this item.
     * @param isChecked     Whether this item is currently selected.
     * @param checkedCount  The current number of checked items.
     * @return Whether this item can be select/un-select.
     */
    boolean shouldSelect(int position, Photo photo, boolean isChecked, int checkedCount);
    /**
     * Video counterpart of the photo check. Returning false leaves the selection unchanged, and
     * the item is not redrawn.
     */
    boolean shouldSelect(int position, Video video, boolean isChecked, int checkedCount);
}
