/*
 * Dialog button listener that opens the activity's start folder, whatever button index arrives in
 * which.
 */
package de.renrira.beat;

import android.content.DialogInterface;

final class StartFolderClick implements android.content.DialogInterface.OnClickListener {
    final MainActivity activity;

    StartFolderClick(MainActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        this.activity.openStartFolder();
    }
}
