/*
 * Dialog click handler that calls goHome on the stored activity whichever button is pressed.
 */
package de.renrira.beat;

import android.content.DialogInterface;

final class StartHomeClick implements android.content.DialogInterface.OnClickListener {
    final MainActivity activity;

    StartHomeClick(MainActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        this.activity.goHome();
    }
}
