/*
 * Saves the "TRANSLUCENT" switch through Settings, then has the activity set up its translucent
 * decor and reapplies the theme.
 */
package de.renrira.utils;

import android.widget.CompoundButton;

import de.renrira.beat.MainActivity;

public final class TranslucentListener implements CompoundButton.OnCheckedChangeListener {

    final ThemeDialogs dialogs;

    public TranslucentListener(ThemeDialogs dialogs){
        this.dialogs = dialogs;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Settings.getPreferences().edit().putBoolean("TRANSLUCENT", isChecked).commit();
        // The decor is set up before the theme is reapplied.
        dialogs.activity.setupTranslucentDecor();
        MainActivity.theme.applyTheme(dialogs.resources);
    }
}
