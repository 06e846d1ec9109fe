package de.renrira.beat;

import android.content.DialogInterface;

final class MainActivity$66 implements android.content.DialogInterface.OnDismissListener {
    final MainActivity this$0;

    MainActivity$66(MainActivity activity) {
        this.this$0 = activity;
    }

    public final void onDismiss(DialogInterface dialog) {
        // Any dismissal, including cancel, also opens the start folder.
        this.this$0.openStartFolder();
    }
}
