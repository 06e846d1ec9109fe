// Stand-in for SuperToolTips' ToolTip (partly obfuscated members): what a tool tip shows — its text,
// colour c, whether it casts a shadow (g) and how it appears (f).
package com.nhaarman.supertooltips;

import android.graphics.Color;

public class ToolTip {

    public enum AnimationType {
        FROM_TOP, NONE
    }

    CharSequence text;
    public int c = Color.WHITE;
    public boolean g = true;
    public AnimationType f = AnimationType.NONE;

    public ToolTip withText(CharSequence text) {
        this.text = text;
        return this;
    }
}
