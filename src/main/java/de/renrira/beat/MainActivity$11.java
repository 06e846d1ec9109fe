package de.renrira.beat;

/**
 * Skipped when no tooltip view is held, so the callback tolerates a null field.
 */
public final class MainActivity$11 implements com.nhaarman.supertooltips.c.c_2 {
    final MainActivity this$0;

    public MainActivity$11(MainActivity activity) {
        this.this$0 = activity;
    }

    @Override
    public final void a() {
        if (this.this$0.toolTipView != null) {
            this.this$0.toolTipView.d();
        }
    }
}
