package de.renrira.beat;

import android.content.DialogInterface;

final class MainActivity$64 implements android.content.DialogInterface.OnClickListener {
    final MainActivity this$0;

    MainActivity$64(MainActivity activity) {
        this.this$0 = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        // The pressed button is ignored, and every click simply calls goHome on the activity.
        this.this$0.goHome();
    }
}
