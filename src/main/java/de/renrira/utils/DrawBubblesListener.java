/*
 * Saves the "drawbubbles" switch and turns bubble drawing on or off on both album art views to
 * match.
 */
package de.renrira.utils;

import android.preference.PreferenceManager;
import android.widget.CompoundButton;

public final class DrawBubblesListener implements CompoundButton.OnCheckedChangeListener {

    final ThemeDialogs dialogs;

    public DrawBubblesListener(ThemeDialogs dialogs){
        this.dialogs = dialogs;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        PreferenceManager.getDefaultSharedPreferences(dialogs.activity).edit().putBoolean("drawbubbles",isChecked).commit();
        // Turning it off only clears the two flags. Turning it on also calls refreshBubbles on
        // each view after enabling it.
        if(!isChecked) {
            dialogs.activity.albumArt.enabled = false;
            dialogs.activity.albumArtSmall.enabled = false;
        }else{
            dialogs.activity.albumArt.enabled = true;
            dialogs.activity.albumArt.refreshBubbles();
            dialogs.activity.albumArtSmall.enabled = true;
            dialogs.activity.albumArtSmall.refreshBubbles();
        }
    }
}
