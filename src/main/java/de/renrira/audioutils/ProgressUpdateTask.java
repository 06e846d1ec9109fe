/*
 * Posted after each written chunk, it turns download progress into a whole percent, stores it in
 * lastPercent and sends it to the activity's seek position unless cancelled; kilobytesRead 250 of
 * totalSize 1000 gives 0.25, then 25.
 */
package de.renrira.audioutils;

import de.renrira.beat.MainActivity;

final class ProgressUpdateTask implements Runnable {
    private final StreamBuffer buffer;

    ProgressUpdateTask(final StreamBuffer buffer) {
        this.buffer = buffer;
    }

    @Override
    public final void run() {
        if (!this.buffer.cancelled) {
            final float progress = this.buffer.kilobytesRead / (float) this.buffer.totalSize;
            final int percentComplete = (int) (progress * 100);
            this.buffer.lastPercent = percentComplete;
            MainActivity.setSeekPosition(percentComplete);
        }
    }
}
