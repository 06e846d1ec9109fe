/*
 * Moves the shared player to the saved currentSize and starts it only when the owning buffer's
 * autoStart is set, using whichever player the service holds when it runs.
 */
package de.renrira.audioutils;

final class SeekStartTask implements Runnable {
    private final StreamBuffer buffer;

    SeekStartTask(final StreamBuffer buffer) {
        this.buffer = buffer;
    }

    @Override
    public final void run() {
        PlayerServiceNewN.mediaPlayer.seekTo((int) PlayerServiceNewN.currentSize);
        if (this.buffer.autoStart) {
            PlayerServiceNewN.mediaPlayer.start();
        }
    }
}
