package com.norrito.photovideopicker.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class DeviceUtils {

    private static final int THUMB_SIZE = 200;

    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static void showAlbumCover(SimpleDraweeView view, String uri) {
        showThumbnail(view, uri);
    }

    /**
     * Decodes at thumbnail size, so a grid of large photos stays light.
     */
    public static void showThumbnail(SimpleDraweeView view, String uri) {
        ImageRequestBuilder request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(uri))
                .setResizeOptions(new ResizeOptions(THUMB_SIZE, THUMB_SIZE));
        view.setController(Fresco.newDraweeControllerBuilder()
                .setOldController(view.getController())
                .setImageRequest(request.build())
                .build());
    }

    /**
     * Seconds as m:ss, e.g. 65 gives "1:05".
     */
    public static String formatDuration(long seconds) {
        return String.format("%d:%02d", seconds / 60, seconds % 60);
    }
}
