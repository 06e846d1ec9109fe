/*
 * Click handler that only commits true under Settings.dialogShownKey, the same flag the dismiss
 * and the other button handlers set, and takes no further action.
 */
package de.renrira.beat;

import android.content.DialogInterface;
import android.preference.PreferenceManager;

import de.renrira.utils.Settings;

final class RateNoClick implements DialogInterface.OnClickListener {
    final MainActivity activity;

    RateNoClick(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        PreferenceManager.getDefaultSharedPreferences(this.activity.context).edit().putBoolean(Settings.dialogShownKey, true).commit();
    }
}
