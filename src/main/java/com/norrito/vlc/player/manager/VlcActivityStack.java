/*
 * Stand-in for the VLC player module's activity stack (com.norrito.vlc.player.manager): the open
 * player screens, so the app can close them.
 */
package com.norrito.vlc.player.manager;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class VlcActivityStack {

    private static final VlcActivityStack instance = new VlcActivityStack();
    private final List<Activity> activities = new ArrayList<>();

    public static VlcActivityStack getInstance() {
        return instance;
    }

    public void add(Activity activity) {
        activities.add(activity);
    }

    public void remove(Activity activity) {
        activities.remove(activity);
    }

    public void finishActivity(Class<? extends Activity> cls) {
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity.getClass() == cls) {
                activity.finish();
            }
        }
    }
}
