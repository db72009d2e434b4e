package cn.seldevex.smart.k12cloud.commonmodule.utils;

import android.os.SystemClock;
import android.util.SparseArray;

/**
 * Tells a repeated tap on the same control within 500 ms from a real one.
 */
public class ClickUtils {
    private static final long MIN_INTERVAL = 500;
    private static final SparseArray<Long> lastClicks = new SparseArray<>();

    public static synchronized boolean isFastClick(int id) {
        long now = SystemClock.elapsedRealtime();
        Long last = lastClicks.get(id);
        lastClicks.put(id, now);
        return last != null && now - last < MIN_INTERVAL;
    }
}
