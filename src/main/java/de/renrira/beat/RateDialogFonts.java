/*
 * Sets the activity's typeface on the positive, negative and neutral buttons of one AlertDialog as
 * it is shown, using the dialog stored by the constructor and ignoring the dialog passed to
 * onShow.
 */
package de.renrira.beat;

import android.app.AlertDialog;
import android.content.DialogInterface;

final class RateDialogFonts implements android.content.DialogInterface.OnShowListener {
    final AlertDialog alertDialog;
    final MainActivity activity;

    RateDialogFonts(MainActivity activity, AlertDialog alertDialog) {
        this.activity = activity;
        this.alertDialog = alertDialog;
    }

    public final void onShow(DialogInterface dialog) {
        // Buttons can be fetched only after the dialog is shown, hence this listener.
        this.alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(this.activity.typeface);
        this.alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTypeface(this.activity.typeface);
        // The dialog must define all three buttons, because getButton returns null for an absent
        // one.
        this.alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTypeface(this.activity.typeface);
    }
}
