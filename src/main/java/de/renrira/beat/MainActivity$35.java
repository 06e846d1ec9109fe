package de.renrira.beat;

final class MainActivity$35 implements Runnable {
    final MainActivity this$0;

    MainActivity$35(MainActivity activity) {
        this.this$0 = activity;
    }

    public final void run() {
        // Only posts to presetHandler, so the spinner selection runs on that handler's looper.
        this.this$0.presetHandler.sendEmptyMessage(0);
    }
}
