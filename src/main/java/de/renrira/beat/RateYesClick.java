/*
 * Click handler that sets the dialog-shown flag and then opens the store page for this package
 * through an ACTION_VIEW intent.
 */
package de.renrira.beat;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

import de.renrira.utils.Settings;

final class RateYesClick implements DialogInterface.OnClickListener {
  final MainActivity activity;

RateYesClick(MainActivity activity) {
this.activity = activity;
}

@Override
public final void onClick(DialogInterface dialog, int which) {

    // Committing first means the flag is saved even if no app can open the page.
    PreferenceManager.getDefaultSharedPreferences(this.activity.context).edit().putBoolean(Settings.dialogShownKey, true).commit();
    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse
            ("https://play.google.com/store/apps/details?id=de.renrira.beat"));
    this.activity.startActivity(browserIntent);

}
}
