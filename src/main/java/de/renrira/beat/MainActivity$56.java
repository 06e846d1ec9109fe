package de.renrira.beat;

import android.app.AlertDialog;
import android.content.DialogInterface;

final class MainActivity$56 implements android.content.DialogInterface.OnShowListener {
    final AlertDialog val$alertDialog;
    final MainActivity this$0;

    MainActivity$56(MainActivity activity, AlertDialog alertDialog) {
        this.this$0 = activity;
        this.val$alertDialog = alertDialog;
    }

    public final void onShow(DialogInterface dialog) {
        // Buttons can be fetched only after the dialog is shown, hence this listener. -1, -2 and
        // -3 are the positive, negative and neutral buttons.
        this.val$alertDialog.getButton(-1).setTypeface(this.this$0.typeface);
        this.val$alertDialog.getButton(-2).setTypeface(this.this$0.typeface);
        this.val$alertDialog.getButton(-3).setTypeface(this.this$0.typeface);
    }
}
