package de.renrira.beat;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * "Download" on the ringtone notice: opens the store page of the ringtone editor.
 */
public final class RingdroidNegativeListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=com.ringdroid"));
        RingdroidHolder.context.startActivity(browserIntent);
    }
}
