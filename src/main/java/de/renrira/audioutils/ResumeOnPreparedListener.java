/*
 * Starts a freshly prepared player from the beginning: volumeFull is set, the saved position is
 * cleared to 0, and playback fades in, followed by progress and notification updates.
 */
package de.renrira.audioutils;

import android.media.MediaPlayer;

final class ResumeOnPreparedListener implements MediaPlayer.OnPreparedListener {
    @Override
    public final void onPrepared(final MediaPlayer player) {
        PlayerServiceNewN.volumeFull = true;
        PlayerServiceNewN.currentSize = 0;
        player.seekTo(0);
        PlayerServiceNewN.startWithFadeIn(player);
        PlayerServiceNewN.scheduleProgressUpdate();
        PlayerServiceNewN.updateNotification();
    }
}
