// Stand-in for the app's missing k12ijkplayer module (a video player is a renderer, not rebuilt here):
// it opens the given file full screen in the platform's VideoView with play/pause controls.
package com.norrito.k12ijkplayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import java.io.File;

public class VideoPlayer {

    private final Context context;
    private String title;
    private String path;

    private VideoPlayer(Context context) {
        this.context = context;
    }

    public static VideoPlayer with(Context context) {
        return new VideoPlayer(context);
    }

    public VideoPlayer setTitle(String title) {
        this.title = title;
        return this;
    }

    public VideoPlayer setPath(String path) {
        this.path = path;
        return this;
    }

    public void start() {
        Intent intent = new Intent(context, PlayerActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("path", path);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static class PlayerActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setTitle(getIntent().getStringExtra("title"));
            VideoView videoView = new VideoView(this);
            videoView.setMediaController(new MediaController(this));
            setContentView(videoView);
            videoView.setVideoURI(Uri.fromFile(new File(getIntent().getStringExtra("path"))));
            videoView.start();
        }
    }
}
