package de.renrira.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import de.renrira.beat.MyApplication;

/**
 * Reads the app's settings from the default shared preferences of the application context. Each
 * getter reads one key; the dialogs and listeners write the same keys.
 */
public final class Settings {

    /** Set once the rate/follow dialog has been answered or dismissed. */
    public static final String dialogShownKey = "dialogshown";

    /** Key of the file sort order, see getSortOrder. */
    public static final String SORT_ORDER = "sortorder";

    public static Context getContext() {
        return MyApplication.getContext();
    }

    public static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(getContext());
    }

    /** Cache limit of the cloud folders in MB; 0 means no limit. */
    public static int getCacheLimitMb() {
        return getPreferences().getInt("CACHELIMITNEW", 200);
    }

    /** The chosen background image, or def when none is stored. */
    public static String getCustomImagePath(String def) {
        return getPreferences().getString("customimgaepath", def);
    }

    /** Position of the chosen placeholder image; -1 when none is chosen. */
    public static int getImageIndex() {
        return getPreferences().getInt("jasonimage", -1);
    }

    /** The action bar colour id (0 to 7, 7 is the heart theme). */
    public static int getTheme() {
        return getPreferences().getInt("actionbarbackground2", 0);
    }

    public static int getSwipeAnimation() {
        return getPreferences().getInt("swipeanimation", 0);
    }

    public static int getNewColor() {
        return getPreferences().getInt("NEWCOLOR", 0);
    }

    public static boolean isStyleCards() {
        return getPreferences().getBoolean("NEWCARDS", false);
    }

    public static boolean isNewCardsLight() {
        return getPreferences().getBoolean("NEWCARDSLIGHT", false);
    }

    public static boolean isNewSpacing() {
        return getPreferences().getBoolean("NEWSPACING", false);
    }

    public static boolean isGrayscaleEnabled() {
        return getPreferences().getBoolean("BLACKANDWHITE", false);
    }

    public static boolean isColorArt() {
        return getPreferences().getBoolean("COLORART", false);
    }

    /** 0 on device, 1 cloud; -1 before a source was chosen. */
    public static int getSourceType() {
        return getPreferences().getInt("typetype", -1);
    }

    public static boolean isCollapsed() {
        return getPreferences().getBoolean("COLLAPSED", false);
    }

    public static boolean isTooltipSlideUpShown() {
        return getPreferences().getBoolean("tooltipslideup", false);
    }

    public static boolean isRingdroidNoticeShown() {
        return getPreferences().getBoolean("RINGDROIDSHOWN2", false);
    }

    public static boolean isVisualizerEnabled() {
        return getPreferences().getBoolean("VISUALIZER", false);
    }

    public static int getVisualizerType() {
        return getPreferences().getInt("VISUALIZERWHICH", 0);
    }

    /** Whether the cards show their "play" button. */
    public static boolean isPlayButtonEnabled() {
        return getPreferences().getBoolean("playbutton", true);
    }

    public static boolean isBoxShortcutsShown() {
        return getPreferences().getBoolean("shortcutsbox", true);
    }

    public static boolean isDriveShortcutsShown() {
        return getPreferences().getBoolean("shortcutsdrive", true);
    }

    public static boolean isDropboxShortcutsShown() {
        return getPreferences().getBoolean("shortcutsdropbox", true);
    }

    public static boolean showFolderShortcuts() {
        return getPreferences().getBoolean("shortcutsfolder", true);
    }

    public static boolean showSkydriveShortcuts() {
        return getPreferences().getBoolean("shortcutsskydrive", true);
    }

    /** 0/1 title, 2/3 file name, 4/5 track number, each ascending/descending. */
    public static int getSortOrder(int def) {
        return getPreferences().getInt(SORT_ORDER, def);
    }

    public static int getPlaylistId(int def) {
        return getPreferences().getInt("playlistid", def);
    }

    /** The Google Drive account name; the same value PrefsHolder keeps as "ACCOUNT". */
    public static String getDriveAccount(String def) {
        return getPreferences().getString("ACCOUNT", def);
    }

    public static void clearDriveAccount() {
        getPreferences().edit().remove("ACCOUNT").commit();
    }

    /** Whether covers of folders without art are downloaded. */
    public static boolean isAutoDownloadEnabled() {
        return getPreferences().getBoolean("AUTODOWNLOAD", true);
    }

    /** Whether the second online cover lookup is tried. */
    public static boolean isOnlineLookupEnabled() {
        return getPreferences().getBoolean("ONLINELOOKUP", true);
    }

    /** Whether the old internal cloud caches were moved to the cache root. */
    public static boolean isMigrated() {
        return getPreferences().getBoolean("MIGRATED", false);
    }
}
