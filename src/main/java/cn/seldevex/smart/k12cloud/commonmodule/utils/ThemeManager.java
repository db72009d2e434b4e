package cn.seldevex.smart.k12cloud.commonmodule.utils;

/**
 * The app's colour theme; the app shows the day theme.
 */
public class ThemeManager {
    private static final ThemeManager INSTANCE = new ThemeManager();

    public static ThemeManager getInstance() {
        return INSTANCE;
    }

    public boolean isDayMode() {
        return true;
    }
}
