/*
 * Stand-in for the VLC stream player module (com.norrito.vlc.player), which is not in the
 * repository: a stream player is a renderer, so this screen only shows the stream address it is
 * given in "vlc_url" and is closed through VlcActivityStack.
 */
package com.norrito.vlc.player;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.norrito.vlc.player.manager.VlcActivityStack;

public class VlcPlayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VlcActivityStack.getInstance().add(this);
        TextView urlView = new TextView(this);
        urlView.setGravity(Gravity.CENTER);
        urlView.setBackgroundColor(Color.BLACK);
        urlView.setTextColor(Color.WHITE);
        urlView.setText("直播中\n" + getIntent().getStringExtra("vlc_url"));
        setContentView(urlView);
    }

    @Override
    protected void onDestroy() {
        VlcActivityStack.getInstance().remove(this);
        super.onDestroy();
    }
}
