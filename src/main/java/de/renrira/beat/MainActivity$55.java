package de.renrira.beat;

import android.content.DialogInterface;
import android.preference.PreferenceManager;

import de.renrira.utils.Settings;

final class MainActivity$55 implements DialogInterface.OnDismissListener {
  final MainActivity this$0;

MainActivity$55(MainActivity activity) {
this.this$0 = activity;
}

@Override
public final void onDismiss(DialogInterface dialog) {
       // Any dismissal without a button press, including cancel, also sets the shown flag.
       PreferenceManager.getDefaultSharedPreferences(this.this$0.context).edit().putBoolean(Settings.dialogShownKey, true).commit();
       }
       }
