package de.renrira.beat;

import android.content.DialogInterface;

final class MainActivity$65 implements android.content.DialogInterface.OnClickListener {
    final MainActivity this$0;

    MainActivity$65(MainActivity activity) {
        this.this$0 = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        // The pressed button is ignored, and any click opens the start folder.
        this.this$0.openStartFolder();
    }
}
