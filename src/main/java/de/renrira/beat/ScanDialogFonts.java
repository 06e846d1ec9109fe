/*
 * Show listener that gives the dialog's positive, negative and neutral buttons the activity's
 * typeface.
 */
package de.renrira.beat;

import android.app.AlertDialog;
import android.content.DialogInterface;

final class ScanDialogFonts implements DialogInterface.OnShowListener {
    final AlertDialog alertDialog;
    /**
     * getButton only yields the button views once the dialog has been shown, which is why the
     * typeface is set here.
     */
    public final void onShow(DialogInterface dialog) {
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(MainActivity.getInstance().typeface);
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTypeface(MainActivity.getInstance().typeface);
        alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTypeface(MainActivity.getInstance().typeface);

    }

    ScanDialogFonts(final AlertDialog alertDialog) {
        this.alertDialog = alertDialog;
    }

}
