package de.renrira.utils;

import android.content.Context;

/**
 * Screen size helpers.
 */
public final class ScreenUtils {

    /** Current screen width in pixels. */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** Start height of the chat head window: a quarter down the screen. */
    public static int getInitialY(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels / 4;
    }
}
