package com.norrito.photovideopicker;

import android.app.Activity;
import android.content.Intent;

import com.norrito.photovideopicker.listener.OnPhotoPickListener;
import com.norrito.photovideopicker.utils.ResultUtils;

/**
 * Entry of the picker: PhotoPicker.from(activity).maxCount(3).showGif(false).start(listener).
 * The grid starts with a camera tile; the listener gets the picked local paths.
 */
public class PhotoPicker {

    static final String EXTRA_MAX_COUNT = "max_count";
    static final String EXTRA_SHOW_GIF = "show_gif";
    static final String EXTRA_PICKED = "picked_paths";

    private final Activity activity;
    private final Intent intent;

    private PhotoPicker(Activity activity) {
        this.activity = activity;
        this.intent = new Intent(activity, PhotoPickerActivity.class);
    }

    public static PhotoPicker from(Activity activity) {
        return new PhotoPicker(activity);
    }

    public PhotoPicker maxCount(int count) {
        intent.putExtra(EXTRA_MAX_COUNT, count);
        return this;
    }

    public PhotoPicker showGif(boolean showGif) {
        intent.putExtra(EXTRA_SHOW_GIF, showGif);
        return this;
    }

    public void start(final OnPhotoPickListener listener) {
        ResultUtils.startForResult(activity, intent, new ResultUtils.ResultCallback() {
            @Override
            public void onResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    listener.onPicked(data.getStringArrayListExtra(EXTRA_PICKED));
                }
            }
        });
    }
}
