package cn.brarerix.activity;

import android.net.Uri;
import android.widget.MediaController;
import android.widget.VideoView;

import cn.brarerix.R;
import cn.seldevex.smart.k12cloud.commonmodule.BaseActivity;

/**
 * 微课播放: plays the video at the "url" extra.
 */
public class WeiKePlayLocalActivity extends BaseActivity {
    protected VideoView videoView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_weike_play;
    }

    @Override
    public void initViews() {
        videoView = findView(R.id.weike_video);
        videoView.setMediaController(new MediaController(this));
    }

    @Override
    public void initData() {
        play(getIntent().getStringExtra("url"));
    }

    protected void play(String url) {
        videoView.setVideoURI(Uri.parse(url));
        videoView.start();
    }

    @Override
    protected void onDestroy() {
        videoView.stopPlayback();
        super.onDestroy();
    }
}
