/*
 * Saves the "playbutton" switch state, then refreshes the queue.
 */
package de.renrira.utils;

import android.preference.PreferenceManager;
import android.widget.CompoundButton;

import de.renrira.beat.MainActivity;

public final class PlayButtonListener implements CompoundButton.OnCheckedChangeListener {

    final ThemeDialogs dialogs;

    public PlayButtonListener(ThemeDialogs dialogs){
        this.dialogs = dialogs;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        PreferenceManager.getDefaultSharedPreferences(dialogs.activity).edit().putBoolean("playbutton",isChecked).commit();
        // Runs after the synchronous commit; no theme reapply is done here.
        MainActivity.refreshQueue();
    }

}
