package de.renrira.beat;

import android.app.AlertDialog;
import android.content.DialogInterface;

final class MainActivity$67 implements android.content.DialogInterface.OnShowListener {
    final AlertDialog val$alertDialog;
    final MainActivity this$0;

    MainActivity$67(MainActivity activity, AlertDialog alertDialog) {
        this.this$0 = activity;
        this.val$alertDialog = alertDialog;
    }

    public final void onShow(DialogInterface dialog) {
        // Typefaces are set in onShow because the buttons exist only once shown. -1, -2 and -3 are
        // the positive, negative and neutral buttons.
        this.val$alertDialog.getButton(-1).setTypeface(this.this$0.typeface);
        this.val$alertDialog.getButton(-2).setTypeface(this.this$0.typeface);
        this.val$alertDialog.getButton(-3).setTypeface(this.this$0.typeface);
    }
}
