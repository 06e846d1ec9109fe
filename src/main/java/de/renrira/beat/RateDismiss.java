/*
 * Whenever the dialog is dismissed, by any button or otherwise, commits true under
 * Settings.dialogShownKey in the default preferences of the activity's context, so it is marked as
 * shown.
 */
package de.renrira.beat;

import android.content.DialogInterface;
import android.preference.PreferenceManager;

import de.renrira.utils.Settings;

final class RateDismiss implements DialogInterface.OnDismissListener {
  final MainActivity activity;

RateDismiss(MainActivity activity) {
this.activity = activity;
}

@Override
public final void onDismiss(DialogInterface dialog) {
       PreferenceManager.getDefaultSharedPreferences(this.activity.context).edit().putBoolean(Settings.dialogShownKey, true).commit();
       }
       }
