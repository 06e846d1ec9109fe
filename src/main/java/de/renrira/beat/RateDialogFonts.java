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
        // Buttons can be fetched only after the dialog is shown, hence this listener. -1, -2 and
        // -3 are the positive, negative and neutral buttons.
        this.alertDialog.getButton(-1).setTypeface(this.activity.typeface);
        this.alertDialog.getButton(-2).setTypeface(this.activity.typeface);
        this.alertDialog.getButton(-3).setTypeface(this.activity.typeface);
    }
}
