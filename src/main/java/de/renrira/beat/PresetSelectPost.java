/*
 * Runnable that, when run, sends the empty message 0 to the activity's presetHandler.
 */
package de.renrira.beat;

final class PresetSelectPost implements Runnable {
    final MainActivity activity;

    PresetSelectPost(MainActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        this.activity.presetHandler.sendEmptyMessage(0);
    }
}
