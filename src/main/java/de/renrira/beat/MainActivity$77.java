package de.renrira.beat;

final class MainActivity$77 implements com.nhaarman.supertooltips.c.c_2 {
    final MainActivity this$0;

    MainActivity$77(MainActivity activity) {
        this.this$0 = activity;
    }

    /**
     * Empty body: the callback is accepted and nothing happens.
     */
    public final void a() {
    }
}
