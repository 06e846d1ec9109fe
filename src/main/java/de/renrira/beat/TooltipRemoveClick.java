/*
 * Tooltip callback that calls d() on the activity's current toolTipView.
 */
package de.renrira.beat;

public final class TooltipRemoveClick implements com.nhaarman.supertooltips.c.c_2 {
    final MainActivity activity;

    public TooltipRemoveClick(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void a() {
        // The check skips the call when no tooltip view is set.
        if (this.activity.toolTipView != null) {
            this.activity.toolTipView.d();
        }
    }
}
