/*
 * Popup menu for the folder view with two actions: toggling the folder shortcut preference, and
 * returning to the root folder through activity.goHome(). The constructor sets the position to the
 * caller's y and 290 dp from the left. onCreate labels the toggle from the stored preference.
 * onClick dismisses the popup first and then acts, rebuilding the drawer after a toggle.
 */
package de.renrira.drawer;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import de.renrira.beat.MainActivity;
import de.renrira.beat.R;
import de.renrira.utils.Settings;

public final class FolderMoreDialog extends AlertDialog implements OnClickListener {

    private Button hideShortcutsButton;
    private Button setRootPathButton;
    MainActivity activity;

    public FolderMoreDialog(final Context context, int y, MainActivity mainActivity) {
        super(context, R.style.CustomDialogNew);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams wmlp = getWindow().getAttributes();
        wmlp.gravity = Gravity.TOP | Gravity.LEFT;
        wmlp.y = y; //y position
        // 290 dp becomes pixels at the current density, for example 870 px at density 3.0.
        wmlp.x = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                290, mainActivity.getResources().getDisplayMetrics());
        getWindow().setAttributes(wmlp);
        activity = mainActivity;
    }

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_folder);

        /* household chores (layout/theming) */
        setRootPathButton = (Button) findViewById(R.id.set_root_path);
        setRootPathButton.setTypeface(activity.typeface);
        setRootPathButton.setOnClickListener(this);
        hideShortcutsButton = (Button) findViewById(R.id.hide_shortcuts);
        hideShortcutsButton.setTypeface(activity.typeface);
        hideShortcutsButton.setOnClickListener(this);

        // The label follows the "shortcutsfolder" key and falls back to
        // Settings.showFolderShortcuts() when the key is unset. A true value offers "hide" and
        // false offers "show".
        if (PreferenceManager.getDefaultSharedPreferences(activity)
                .getBoolean("shortcutsfolder", Settings.showFolderShortcuts())) {
            hideShortcutsButton.setText(R.string.hideShortcuts);
        } else {
            hideShortcutsButton.setText(R.string.showShortcuts);
        }
    }

    @Override
    public final void onClick(View v) {
        dismiss();

        if (v == hideShortcutsButton) {
            // The value written is the negation of Settings.showFolderShortcuts(), stored under
            // the same key that onCreate reads.
            boolean show = !Settings.showFolderShortcuts();
            PreferenceManager.getDefaultSharedPreferences(activity.instance).edit().putBoolean("shortcutsfolder", show).commit();
            // The drawer is rebuilt so that the new preference takes effect right away.
            activity.buildDrawerItems();
        }
        if (v == setRootPathButton) {
            activity.goHome();
        }
    }

}
