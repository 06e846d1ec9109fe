/*
 * Popup menu of cache actions, placed at a caller-supplied height and 290 dp from the left edge.
 * onCreate labels each button from current state: the shortcut preference, whether a refresh token
 * is stored, and the cache limit. It sends all clicks to onClick, which dismisses the popup and
 * then runs the chosen action. The actions are opening the cache-limit dialog, flipping the
 * shortcut preference, deleting cached files, or calling MainActivity.logoutDropbox(). Actions
 * that change drawer content end with activity.buildDrawerItems(), so the drawer shows the new
 * state.
 */
package de.renrira.drawer;

import android.content.Context;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import de.renrira.beat.AlbumArtCache;
import de.renrira.beat.MainActivity;
import de.renrira.beat.R;
import de.renrira.utils.CacheLimitDialog;
import de.renrira.utils.Settings;

import java.io.File;

public final class CacheMoreDialog extends AlertDialog implements OnClickListener {

    private Button hideShortcutsButton;
    private Button clearCacheButton;
    private Button clearAccountButton;
    private Button cacheLimitButton;
    MainActivity activity;

    public CacheMoreDialog(int y, MainActivity mainActivity) {
        super(mainActivity, R.style.CustomDialogNew);
        // The no-title feature is requested in the constructor, before any content is set, because
        // Android only accepts window features at that point.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams wmlp = getWindow().getAttributes();
        activity = mainActivity;
        wmlp.gravity = Gravity.TOP | Gravity.LEFT;
        wmlp.y = y; //y position
        // 290 dp is converted to pixels for the current density. For example, it becomes 580 px at
        // density 2.0.
        wmlp.x = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 290, activity.getResources().getDisplayMetrics());
        getWindow().setAttributes(wmlp);
    }

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_box);

        /* household chores (layout/theming) */
        hideShortcutsButton = (Button) findViewById(R.id.hide_shortcuts);
        hideShortcutsButton.setTypeface(activity.typeface);
        hideShortcutsButton.setOnClickListener(this);
        // The label follows the "shortcutsskydrive" preference, defaulting to
        // Settings.showSkydriveShortcuts() when the key is unset.
        if (PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("shortcutsskydrive", Settings.showSkydriveShortcuts())) {
            hideShortcutsButton.setText(R.string.hideShortcuts);
        } else {
            hideShortcutsButton.setText(R.string.showShortcuts);
        }
        clearCacheButton = (Button) findViewById(R.id.clear_cache);
        clearCacheButton.setTypeface(activity.typeface);
        clearCacheButton.setOnClickListener(this);

        clearAccountButton = (Button) findViewById(R.id.clearAccount);

        // The account button is shown only when the preferences file opened under that name holds
        // a non-empty refresh_token. A missing key reads as "" and hides the button entirely with
        // GONE.
        boolean bActiveConnection = false;
        SharedPreferences prefs = Settings.getContext().getSharedPreferences("com.microsoft.live", Context.MODE_PRIVATE);
        String refreshToken = prefs.getString("refresh_token", "");
        if (!refreshToken.equals("")) {
            bActiveConnection = true;
        }
        if (bActiveConnection == true) {
            clearAccountButton.setTypeface(activity.typeface);
            clearAccountButton.setOnClickListener(this);
            clearAccountButton.setVisibility(View.VISIBLE);
            clearAccountButton.setText(activity.getResources().getString(R.string.clearAccount));
        } else {
            clearAccountButton.setVisibility(View.GONE);
        }

        cacheLimitButton = (Button) findViewById(R.id.cacheLimit);
        cacheLimitButton.setTypeface(activity.typeface);
        cacheLimitButton.setVisibility(View.VISIBLE);
        cacheLimitButton.setOnClickListener(this);
        String limit = "";
        // A limit of 0 means unlimited and shows the noLimit text. Otherwise the number is used,
        // so 500 reads "(500 MB)" after the cacheLimit label.
        if (Settings.getCacheLimitMb() == 0) {
            limit = activity.getResources().getString(R.string.noLimit);
        } else {
            limit = Settings.getCacheLimitMb() + " MB";
        }

        cacheLimitButton.setText(activity.getResources().getString(R.string.cacheLimit) + " (" + limit + ")");
    }

    @Override
    public final void onClick(View v) {
        // The popup is dismissed before any action, so it is already closed when a follow-up
        // dialog opens or the drawer is rebuilt.
        dismiss();

        if (v == cacheLimitButton) {
            new CacheLimitDialog(activity).showCacheLimitDialog();
        }

        if (v == hideShortcutsButton) {
            // The value written is the negation of Settings.showSkydriveShortcuts(), under the
            // same key that onCreate reads. The drawer is then rebuilt so the change takes effect.
            boolean hide = !Settings.showSkydriveShortcuts();
            PreferenceManager.getDefaultSharedPreferences(activity.instance).edit().putBoolean("shortcutsskydrive", hide).commit();
            activity.buildDrawerItems();
        }
        if (v == clearCacheButton) {
            // listFiles returns null when the folder is missing or unreadable, and the null check
            // then skips deletion. Only direct children are deleted, and a failure on one file
            // does not stop the rest.
            File[] files = new File(AlbumArtCache.getInstance().cacheRoot + "/skydrive/").listFiles();
            if (files != null) {
                for (File child : files) {
                    try {
                        child.delete();
                    } catch (Throwable e) {
                    }
                }
            }
            // Setting the size to 0 puts it under the 0.1 MB threshold in the rebuilt
            // SkydriveCacheHeader, which then stops writing a size into its label.
            activity.skyDriveSizeMb = 0;
            activity.buildDrawerItems();

        }
        if (v == clearAccountButton) {
            MainActivity.logoutDropbox();
        }
    }

}
