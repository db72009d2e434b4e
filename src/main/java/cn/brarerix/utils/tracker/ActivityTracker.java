package cn.brarerix.utils.tracker;

import android.app.Activity;

import cn.seldevex.smart.k12cloud.commonmodule.ActivityStack;

/**
 * Puts a screen on ActivityStack unless the stack already holds it.
 */
public class ActivityTracker {

    private static final ActivityTracker instance = new ActivityTracker();

    public static ActivityTracker getInstance() {
        return instance;
    }

    public void track(Activity activity) {
        if (!ActivityStack.getInstance().hasActivity(activity.getClass().getName())) {
            ActivityStack.getInstance().onActivityCreated(activity, null);
        }
    }
}
