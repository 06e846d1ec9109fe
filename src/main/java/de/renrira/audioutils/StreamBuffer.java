/*
 * Downloads an audio stream into a temp file on its own thread while playback starts from
 * snapshots of the partly written file. The loop writes 16 KB chunks, adapts the thresholds to
 * each read's duration and posts CacheCheckTask and ProgressUpdateTask to the handler. At end of
 * stream it posts CacheAndPlayTask, which queues DownloadCheckTask to turn a complete file into a
 * .done copy and play it. prepareMediaPlayer replaces the service's shared player, with this class
 * as its prepared listener; cancel() sets the flag that all these steps check.
 */
package de.renrira.audioutils;

import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.Toast;

import de.renrira.beat.MainActivity;
import de.renrira.beat.R;
import de.renrira.utils.DeviceUtils;
import de.renrira.utils.Settings;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StreamBuffer implements MediaPlayer.OnPreparedListener {
    /**
     * Shared by all instances: while false, the download loop sleeps 2 seconds before each read;
     * the constructor and setInputStream set it back to true.
     */
    static boolean canDownload = true;
    static int flag = 0;
    static int bytesWritten = 0;
    /**
     * Bound to the looper of the thread that constructs the buffer, so the check, progress and
     * play tasks run there in posting order.
     */
    final Handler handler = new Handler();
    /**
     * Bytes written divided by 1000 with integer division, so one 16384-byte chunk counts as 16.
     */
    public int kilobytesRead = 0;
    public boolean cancelled = false;
    public int progress = 0;
    protected boolean autoStart = true;
    int fileIndex = 0;
    /**
     * Used both for the progress percent and for the completion test, which needs kilobytesRead
     * above totalSize minus 50.
     */
    long totalSize;
    InputStream inputStream;
    File tempFile;
    File cacheFile;
    /**
     * Kilobytes that must arrive after the last snapshot before a refresh near the end of
     * playback; copied from bufferThreshold only while that is positive.
     */
    int threshold = 300;
    String filePath = "";
    Runnable downloadTask;
    Thread downloadThread, playbackThread;
    int lastPercent = 0;
    long lastPosition = 0;
    private long offset;
    int counter = 0;
    /**
     * Positive until playback first starts from a snapshot; -1 afterwards, which also stops
     * threshold from changing.
     */
    int bufferThreshold = 300;

    public StreamBuffer() {
        bytesWritten = 0;
        this.threshold = 300;
        StreamBuffer.canDownload = true;
        // Overrides the field's 300, but the first read always sets 300 or 1500, so this value
        // never reaches CacheCheckTask.
        this.bufferThreshold = 200;
        PlayerServiceNewN.volumeFull = false;
        this.cancelled = false;
        this.lastPercent = 0;
        PlayerServiceNewN.currentSize = 0;
    }

    public final void startDownload(final InputStream inputStream, final long totalSize, final String filePath) {
        this.inputStream = inputStream;
        // Wrapped because the shared player may be null or not ready here; any throwable is
        // ignored.
        try {
            PlayerServiceNewN.mediaPlayer.seekTo(0);
        } catch (Throwable e) {
        }
        if (!this.cancelled) {
            MainActivity.notifyPlayerPaused();
        }
        PlayerServiceNewN.markServiceStopped();
        this.filePath = filePath;
        this.totalSize = totalSize;
        this.offset = 0L;
        this.downloadTask = new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                try {
                    if (StreamBuffer.this.cancelled) {
                        return;
                    }
                    StreamBuffer.this.tempFile = new File(StreamBuffer.this.filePath);
                    if (StreamBuffer.this.tempFile.exists()) {
                        StreamBuffer.this.tempFile.delete();
                    }
                    final FileOutputStream out = new FileOutputStream(StreamBuffer.this.tempFile);
                    byte[] buffer = new byte[16384];
                    int totalRead = 0;
                    boolean isError = false;
                    // Long.MAX_VALUE makes the next take negative (current time minus the
                    // maximum), so the first read counts as fast; resetting it after a 2-second
                    // pause keeps the pause from counting as a slow read.
                    long now = 9223372036854775807L;
                    while (!StreamBuffer.this.cancelled) {
                        // While downloads are paused, each pass sleeps 2 seconds and then still
                        // attempts one read.
                        if (!StreamBuffer.canDownload) {
                            now = 9223372036854775807L;
                            try {
                                Thread.sleep(2000L);
                            } catch (Throwable th) {
                            }
                        }
                        try {
                            int bytesRead = StreamBuffer.this.inputStream.read(buffer);
                            long take = System.currentTimeMillis() - now;
                            now = System.currentTimeMillis();

                            // adapt the buffer threshold to how long the last read took
                            if (StreamBuffer.this.bufferThreshold > 0) {
                                // Bands: under 500 ms sets 300; 500 to 1000 ms keeps the current
                                // value; above 1000 up to 3000 sets 1000; above 3000 up to 10000
                                // sets 1500; above 10000 sets 2500. A 2000 ms read falls to the
                                // final else and sets 1000.
                                if (take < 500L) {
                                    StreamBuffer.this.bufferThreshold = 300;
                                } else if (take <= 1000L || take > 3000) {
                                    if (take > 3000 && take <= 5000) {
                                        StreamBuffer.this.bufferThreshold = 1500;
                                    } else if (take > 5000 && take <= 10000) {
                                        StreamBuffer.this.bufferThreshold = 1500;
                                    } else if (take > 10000) {
                                        StreamBuffer.this.bufferThreshold = 2500;
                                    }
                                } else {
                                    StreamBuffer.this.bufferThreshold = 1000;
                                }
                                // A short read under 100 bytes, including end of stream at -1,
                                // forces 1500 regardless of timing.
                                if (bytesRead < 100) {
                                    StreamBuffer.this.bufferThreshold = 1500;
                                }
                                // Once CacheCheckTask sets bufferThreshold to -1 this copy stops,
                                // freezing the refresh margin at its last adapted value.
                                StreamBuffer.this.threshold = StreamBuffer.this.bufferThreshold;
                            }
                            // Both -1 at end of stream and a 0-byte read end the loop here, after
                            // the adaptation above has already run for that read.
                            if (bytesRead <= 0) {
                                break;
                            }
                            out.write(buffer, 0, bytesRead);
                            totalRead += bytesRead;
                            StreamBuffer.bytesWritten = totalRead;
                            StreamBuffer.this.kilobytesRead = totalRead / 1000;
                            // Both tasks are posted for every chunk and run later on the handler's
                            // thread, reading the counters as they are at that time.
                            final Runnable myRunnable = new CacheCheckTask(StreamBuffer.this);
                            StreamBuffer.this.handler.post(myRunnable);
                            final Runnable progress = new ProgressUpdateTask(StreamBuffer.this);
                            if (!StreamBuffer.this.cancelled) {
                                StreamBuffer.this.handler.post(progress);
                            }
                        } catch (Throwable e) {
                            isError = true;
                            break;
                        }
                    }
                    try {
                        out.close();
                    } catch (Throwable e) {
                    }
                    if (!isError) {
                        try {
                            StreamBuffer.this.inputStream.close();
                        } catch (Throwable e) {
                        }
                    }
                    // Reached both after end of stream and after a read error, so an uncancelled
                    // failed download still plays what was written.
                    if (StreamBuffer.this.isActive() && !StreamBuffer.this.cancelled) {
                        if (MainActivity.getInstance() != null) {
                            MainActivity.notifyPlayerChanged();
                        }
                        Runnable myRunnable2 = new CacheAndPlayTask(StreamBuffer.this);
                        StreamBuffer.this.handler.post(myRunnable2);
                        PlayerServiceNewN.requestUpdate();
                    }
                } catch (IOException e22) {
                    // Only opening the output file can throw IOException this far; read and write
                    // errors are caught inside the loop.
                    e22.printStackTrace();
                }
            }
        };
        this.downloadThread = new Thread(this.downloadTask);
        if (!this.cancelled) {
            this.downloadThread.start();
        }
    }

    final boolean isActive() {
        return !this.cancelled;
    }

    /**
     * Releases any current shared player and builds a new one on the given file, with this buffer
     * as its prepared listener. Setup errors are swallowed, leaving the new player unprepared.
     */
    void prepareMediaPlayer(File cf) {
        try {
            if (PlayerServiceNewN.mediaPlayer != null) {
                PlayerServiceNewN.mediaPlayer.release();
            }
            PlayerServiceNewN.mediaPlayer = new MediaPlayer();
            // Returning true tells MediaPlayer the error was handled, so its completion listener
            // is not called for it.
            PlayerServiceNewN.mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public final boolean onError(final MediaPlayer player, final int signum, final int state) {
                    return true;
                }
            });
            PlayerServiceNewN.mediaPlayer.setAudioSessionId(1);
            FileInputStream fics = new FileInputStream(cf);
            try {
                PlayerServiceNewN.mediaPlayer.setDataSource(fics.getFD());
            } finally {
                fics.close();
            }
            // volumeFull stays false until onPrepared, which the .done playback thread in
            // DownloadCheckTask waits for.
            PlayerServiceNewN.volumeFull = false;
            PlayerServiceNewN.mediaPlayer.setOnPreparedListener(this);
            PlayerServiceNewN.mediaPlayer.prepareAsync();
        } catch (Throwable e) {
        }
    }

    /**
     * Only with autoStart set does it seek to currentSize, start, mark playing and delete the file
     * held in cacheFile. Root paths, progress scheduling and the visualizer are refreshed either
     * way.
     */
    @Override
    public final void onPrepared(final MediaPlayer player) {
        PlayerServiceNewN.volumeFull = true;
        if (this.autoStart) {
            player.seekTo((int) PlayerServiceNewN.currentSize);
            player.start();
            PlayerServiceNewN.playing = true;
            if (MainActivity.getInstance() != null) {
                MainActivity.getInstance().canSkipNext = true;
            }
            PlayerServiceNewN.updateNotification();
            if (this.cacheFile != null) {
                this.cacheFile.delete();
            }
        }
        if (MainActivity.getInstance() != null) {
            MainActivity.getInstance().initRootPaths();
        }
        PlayerServiceNewN.scheduleProgressUpdate();
        if (MainActivity.getInstance() != null && Settings.isVisualizerEnabled()) {
            MainActivity.getInstance().showVisualizer(Settings.getVisualizerType());
        }
    }

    /**
     * The download loop, copyFile and the snapshot steps stop at their next cancelled check.
     * Resetting fileIndex to 0 makes the next snapshot reuse playingMedia0.dat.
     */
    public final void cancel() {
        this.cancelled = true;
        this.kilobytesRead = 0;
        this.fileIndex = 0;
        this.progress = 0;
        final MediaPlayer player = PlayerServiceNewN.mediaPlayer;
    }

    /**
     * Copies srFile over dtFile in 8 KB blocks. A missing source does nothing, an existing
     * destination is truncated, and a cancel stops early, leaving a partial copy. Read or write
     * errors are rethrown with both paths, and both streams are closed either way.
     */
    final void copyFile(final File srFile, final File dtFile) throws IOException {
        if (srFile.exists()) {
            final BufferedInputStream is = new BufferedInputStream(new FileInputStream(srFile));
            final BufferedOutputStream os;
            try {
                os = new BufferedOutputStream(new FileOutputStream(dtFile, false));
            } catch (IOException e) {
                is.close();
                throw e;
            }
            try {
                final byte[] buff = new byte[8192];
                int len;
                while ((len = is.read(buff, 0, buff.length)) != -1 && !this.cancelled) {
                    os.write(buff, 0, len);
                }
            } catch (IOException e2e) {
                throw new IOException("IOException when transferring " + srFile.getPath() + " to " + dtFile.getPath());
            } finally {
                try {
                    os.close();
                } catch (IOException e) {
                }
                try {
                    is.close();
                } catch (IOException e) {
                }

            }
        }
    }

    /**
     * Gives the running loop a new stream and resumes reading. bufferThreshold becomes 500 even
     * when the stream is null, which reopens the first-start path in CacheCheckTask and restarts
     * threshold adaptation.
     */
    public final void setInputStream(final InputStream inputStream) {
        this.bufferThreshold = 500;
        if (inputStream != null) {
            this.inputStream = inputStream;
            StreamBuffer.canDownload = true;
        }
    }

    /**
     * Runs finishDownload on a background thread and shows a toast on the UI thread when space is
     * short. finishDownload returns only true or false, so the unboxing in onPostExecute always
     * gets a value.
     */
    final class DownloadCheckTask extends AsyncTask {
        private Thread seekThread;

        @Override
        protected final Object doInBackground(final Object[] params) {
            return this.finishDownload();
        }

        @Override
        protected final void onPostExecute(final Object o) {
            Boolean notEnoughSpace = (Boolean) o;
            if (notEnoughSpace) {
                // inform user
                Toast.makeText(Settings.getContext(), Settings.getContext().getResources().getString(R.string.notEnoughFreeSpace), Toast.LENGTH_LONG).show();
            }
            super.onPostExecute(notEnoughSpace);
        }

        private Boolean finishDownload() {
            try {
                // With totalSize 5000, kilobytesRead must exceed 4950 to count as complete; a
                // shorter download only has its temp file deleted.
                long totalSize2 = StreamBuffer.this.totalSize - 50;
                if (StreamBuffer.this.kilobytesRead > totalSize2) {
                    // not enough free space left for a finished copy
                    if (StreamBuffer.this.tempFile.length() >= DeviceUtils.getAvailableBytes(StreamBuffer.this.tempFile.getParentFile()) || DeviceUtils.getAvailableBytes(StreamBuffer.this.tempFile.getParentFile()) / 1048576 <= 100L) {
                        return true;
                    } else {
                        // The full download is copied in 1 KB blocks to the same path with .done
                        // appended; then the temp file is deleted and the player is prepared on
                        // the copy.
                        File file2 = new File(StreamBuffer.this.tempFile + ".done");
                        file2.createNewFile();
                        InputStream in = new FileInputStream(StreamBuffer.this.tempFile);
                        OutputStream out = null;
                        try {
                            out = new FileOutputStream(file2);
                            byte[] buf = new byte[1024];
                            while (true) {
                                int len = in.read(buf);
                                if (len <= 0) {
                                    break;
                                } else {
                                    out.write(buf, 0, len);
                                }
                            }
                        } finally {
                            try {
                                in.close();
                            } catch (IOException e) {
                            }
                            if (out != null) {
                                out.close();
                            }
                        }
                        StreamBuffer.this.tempFile.delete();
                        prepareMediaPlayer(file2);
                        PlayerServiceNewN.mediaPlayer.setOnCompletionListener(PlayerServiceNewN.onCompletionListener);
                        seekThread = new Thread(
                                new Runnable() {
                                    @Override
                                    public final void run() {
                                        // Loops without pausing until onPrepared sets volumeFull
                                        // or the buffer is cancelled, then seeks to currentSize
                                        // and starts only when autoStart is set.
                                        while (true) {
                                            if (PlayerServiceNewN.volumeFull || StreamBuffer.this.cancelled) {
                                                break;
                                            }
                                        }
                                        if (!StreamBuffer.this.cancelled) {
                                            PlayerServiceNewN.mediaPlayer.seekTo((int) PlayerServiceNewN.currentSize);
                                            if (StreamBuffer.this.autoStart) {
                                                PlayerServiceNewN.mediaPlayer.start();
                                            }
                                        }
                                    }
                                }
                        );
                        if (!StreamBuffer.this.cancelled) {
                            seekThread.start();
                        }
                        if (!StreamBuffer.this.cancelled) {
                            // The next download is requested once playback of the .done file is
                            // set up, not when that playback ends.
                            PlayerServiceNewN.downloadNext();
                        }
                    }
                } else {
                    StreamBuffer.this.tempFile.delete();
                }
            } catch (Throwable th) {
            }
            return false;
        }
    }
}
