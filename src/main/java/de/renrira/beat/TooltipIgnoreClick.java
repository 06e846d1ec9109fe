/*
 * Tooltip callback whose a() does nothing when the tooltip calls it.
 */
package de.renrira.beat;

final class TooltipIgnoreClick implements com.nhaarman.supertooltips.c.c_2 {
    final MainActivity activity;

    TooltipIgnoreClick(MainActivity activity) {
        this.activity = activity;
    }

    public final void a() {
    }
}
