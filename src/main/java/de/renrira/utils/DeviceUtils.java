package de.renrira.utils;

import android.os.StatFs;

import java.io.File;

/**
 * Device facts used to pick layouts, key cached decodes and check free space.
 */
public final class DeviceUtils {
    /** The last Configuration.orientation, stored by onConfigurationChanged. */
    public static int orientation;

    /** True on a large screen (smallest width of 600 dp or more). */
    public static boolean isTablet() {
        return Settings.getContext().getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * Suffix for keys of bitmaps decoded to fit the screen: it follows the screen width, so a turn
     * of the screen decodes them again.
     */
    public static String getDeviceId() {
        return "_" + ScreenUtils.getScreenWidth(Settings.getContext());
    }

    /** Free bytes on the volume that holds dir. */
    public static long getAvailableBytes(File dir) {
        StatFs stat = new StatFs(dir.getPath());
        return (long) stat.getAvailableBlocks() * (long) stat.getBlockSize();
    }
}
