/*
 * Runs after the download loop has ended while the buffer is still active. It snapshots the temp
 * file into the cache dir, saves the player's position into currentSize and pauses it, then has
 * the buffer prepare a fresh player on the snapshot; the buffer's onPrepared resumes at that
 * position. Each step is skipped once the buffer is cancelled, and the final-download check is
 * always queued afterwards.
 */
package de.renrira.audioutils;

import android.os.AsyncTask;

import java.io.File;

import de.renrira.utils.Settings;

final class CacheAndPlayTask implements Runnable {
    final StreamBuffer buffer;

    CacheAndPlayTask(final StreamBuffer buffer) {
        this.buffer = buffer;
    }

    @Override
    public final void run() {
        try {
            this.buffer.lastPosition = this.buffer.kilobytesRead;
            final File cache = new File(Settings.getContext().getCacheDir(), "playingMedia" + this.buffer.fileIndex + ".dat");
            // cache and cf name the same file because the post-increment yields the old index:
            // with fileIndex 2 both are playingMedia2.dat and fileIndex becomes 3, so the next
            // snapshot gets a new name.
            File cf = new File(Settings.getContext().getCacheDir(), "playingMedia" + (this.buffer.fileIndex++) + ".dat");
            if (!this.buffer.cancelled) {
                cf.delete();
            }
            if (!this.buffer.cancelled) {
                this.buffer.copyFile(this.buffer.tempFile, cf);
            }
            if (PlayerServiceNewN.mediaPlayer != null) {
                if (!this.buffer.cancelled) {
                    PlayerServiceNewN.currentSize = PlayerServiceNewN.getPlaybackPosition();
                }
                if (!this.buffer.cancelled) {
                    PlayerServiceNewN.mediaPlayer.pause();
                }
            }
            if (!this.buffer.cancelled) {
                this.buffer.cacheFile = cache;
            }
            if (!this.buffer.cancelled) {
                this.buffer.prepareMediaPlayer(cf);
            }
            if (!this.buffer.cancelled) {
                this.buffer.playbackThread = new Thread(new SeekStartTask(this.buffer));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This sits outside the try, so even a snapshot that threw still reaches the completion
        // check; the serial executor runs these checks one at a time.
        this.buffer.new DownloadCheckTask().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }
}
