package com.norrito.photovideopicker.listener;

import android.view.View;

/**
 * Receives the clicked view, its adapter position and the camera flag.
 */
public interface ItemClickListener {

    /**
     * Called when an item is clicked.
     */
    void onClick(View v, int position, boolean showCamera);
}
