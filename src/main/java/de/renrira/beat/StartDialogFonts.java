/*
 * Sets the activity's typeface on the three buttons of a start dialog once it appears, reading
 * both the dialog and the activity from fields set by the constructor.
 */
package de.renrira.beat;

import android.app.AlertDialog;
import android.content.DialogInterface;

final class StartDialogFonts implements android.content.DialogInterface.OnShowListener {
    final AlertDialog alertDialog;
    final MainActivity activity;

    StartDialogFonts(MainActivity activity, AlertDialog alertDialog) {
        this.activity = activity;
        this.alertDialog = alertDialog;
    }

    public final void onShow(DialogInterface dialog) {
        // Typefaces are set in onShow because the buttons exist only once shown.
        this.alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(this.activity.typeface);
        this.alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTypeface(this.activity.typeface);
        // Each getButton call needs that button to exist on the dialog, since an absent one gives
        // null.
        this.alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTypeface(this.activity.typeface);
    }
}
