/*
 * Dismiss listener: closing the dialog in any way opens the activity's start folder.
 */
package de.renrira.beat;

import android.content.DialogInterface;

final class StartDialogDismiss implements android.content.DialogInterface.OnDismissListener {
    final MainActivity activity;

    StartDialogDismiss(MainActivity activity) {
        this.activity = activity;
    }

    public final void onDismiss(DialogInterface dialog) {
        this.activity.openStartFolder();
    }
}
