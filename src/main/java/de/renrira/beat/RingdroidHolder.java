package de.renrira.beat;

import android.content.Context;

/**
 * The file and the context of the ringtone request, kept for the notice dialog's buttons.
 */
public final class RingdroidHolder {
    public static String filePath;
    public static Context context;
}
