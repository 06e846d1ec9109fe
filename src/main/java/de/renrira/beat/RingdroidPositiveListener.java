/*
 * Opens the file at RingdroidHolder.filePath in a named edit activity, started from
 * RingdroidHolder.context, so both static fields must be set before the button is pressed.
 */
package de.renrira.beat;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

/**
 * "OK" on the ringtone notice: opens RingdroidHolder.filePath in the ringtone editor.
 */
public final class RingdroidPositiveListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Any failure, such as a null holder field or no matching activity, is only logged, so the
        // click never crashes.
        try {
            Intent intent = new Intent(Intent.ACTION_EDIT, Uri.parse(RingdroidHolder.filePath));
            intent.putExtra("was_get_content_intent", false);
            // setClassName sends the intent to this exact package and class instead of letting
            // Android resolve it.
            intent.setClassName("com.example.beat", "com.ringdroid.RingdroidEditActivity");
            RingdroidHolder.context.startActivity(intent);
        } catch (Exception e) {
            Log.e("Ringdroid", "Couldn't start editor");
            e.printStackTrace();
        }
    }
}
