/*
 * Posted to the buffer's handler after every chunk the download loop writes, it decides whether
 * the player should move to a newer snapshot of the temp file. While bufferThreshold is positive
 * it waits for the first start; after that it refreshes only when playback nears the end of the
 * current snapshot. Both paths save the position into currentSize, pause, copy and re-prepare
 * through the buffer. Any throwable is swallowed, so a failed check leaves the download running.
 */
package de.renrira.audioutils;

import java.io.File;

import de.renrira.utils.Settings;

final class CacheCheckTask implements Runnable {
    final StreamBuffer buffer;

    CacheCheckTask(final StreamBuffer buffer) {
        this.buffer = buffer;
    }

    @Override
    public final void run() {
        try {
            if (this.buffer.bufferThreshold > 0) {
                // The download loop re-sets bufferThreshold from each read's timing just before
                // posting this task; for example, a read taking 2000 ms sets 1000, so about one
                // million bytes must be written before the first start.
                if (!this.buffer.cancelled && this.buffer.kilobytesRead >= this.buffer.bufferThreshold) {
                    try {
                        this.buffer.lastPosition = this.buffer.kilobytesRead;
                        final File cache = new File(Settings.getContext().getCacheDir(), "playingMedia" + this.buffer.fileIndex + ".dat");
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
                    } finally {
                        // Setting -1 in finally makes the first-start path run at most once, even
                        // when a step throws, and stops the download loop from adapting the
                        // thresholds until setInputStream sets 500 again.
                        this.buffer.bufferThreshold = -1;
                    }
                }
            } else if (PlayerServiceNewN.getPlayerDuration(PlayerServiceNewN.mediaPlayer) - PlayerServiceNewN.getPlaybackPosition() <= 1000 && this.buffer.kilobytesRead - this.buffer.lastPosition > this.buffer.threshold && PlayerServiceNewN.getPlayerDuration(PlayerServiceNewN.mediaPlayer) != 1 && PlayerServiceNewN.getPlaybackPosition() != 1 && !this.buffer.cancelled) {
                try {
                    // Recording the count here makes the next refresh wait for another threshold
                    // kilobytes.
                    this.buffer.lastPosition = this.buffer.kilobytesRead;
                    final File cache = new File(Settings.getContext().getCacheDir(), "playingMedia" + this.buffer.fileIndex + ".dat");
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
            }
        } catch (Throwable e) {
        }
    }
}
