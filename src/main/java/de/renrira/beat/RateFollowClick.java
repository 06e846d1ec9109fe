/*
 * Click handler that records the dialog as shown under Settings.dialogShownKey and then opens a
 * web page in a browser through an ACTION_VIEW intent.
 */
package de.renrira.beat;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

import de.renrira.utils.Settings;

final class RateFollowClick implements DialogInterface.OnClickListener {
    final MainActivity activity;

    RateFollowClick(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        // The flag is committed before startActivity, so it is already stored even if launching
        // the page fails.
        PreferenceManager.getDefaultSharedPreferences(this.activity.context).edit().putBoolean(Settings.dialogShownKey, true).commit();
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse
                ("https://plus.google.com/123456789012345678901/posts"));
        this.activity.startActivity(browserIntent);

    }
}
