/*
 * Bundles the main activity, a typeface and the activity's resources, read once in the
 * constructor, so the activity must not be null.
 */
package de.renrira.utils;

import android.content.res.Resources;
import android.graphics.Typeface;

import de.renrira.beat.MainActivity;

public final class ThemeHolder {
    public MainActivity activity;
    public Typeface typeface;
    public Resources resources;

    public ThemeHolder(MainActivity activity, Typeface typeface) {
        this.activity = activity;
        this.typeface = typeface;
        resources = activity.getResources();
    }
}
