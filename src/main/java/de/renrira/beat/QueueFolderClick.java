/*
 * Dialog click handler that wraps the file list it was built with in a FileListHolder and runs a
 * new PlayListTask on it, whichever button was pressed.
 */
package de.renrira.beat;

import android.content.DialogInterface;

import java.util.ArrayList;

final class QueueFolderClick implements DialogInterface.OnClickListener {
    final ArrayList files;
    public final void onClick(DialogInterface dialog, int which) {
        MainActivity.FileListHolder fileListHolder = new MainActivity.FileListHolder(files);
        new MainActivity.PlayListTask().execute(fileListHolder);
    }
    QueueFolderClick(ArrayList files) {
        this.files = files;
    }

}
