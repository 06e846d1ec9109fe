package de.renrira.beat;

import android.content.DialogInterface;
import android.preference.PreferenceManager;

import de.renrira.utils.Settings;

final class MainActivity$52 implements DialogInterface.OnClickListener {
    final MainActivity this$0;

    MainActivity$52(MainActivity activity) {
        this.this$0 = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        // Records that the dialog was answered. commit writes synchronously, before the click
        // returns.
        PreferenceManager.getDefaultSharedPreferences(this.this$0.context).edit().putBoolean(Settings.dialogShownKey, true).commit();
    }
}
