package com.norrito.photovideopicker.listener;

import java.util.ArrayList;

/**
 * Receives the local paths the user picked; not called when the picker is cancelled.
 */
public interface OnPhotoPickListener {

    void onPicked(ArrayList<String> paths);
}
