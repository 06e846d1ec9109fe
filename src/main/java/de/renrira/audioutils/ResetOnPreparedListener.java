/*
 * After the player is prepared, it sets volumeFull, clears the saved position to 0 and seeks to
 * the start. It then starts playback through the service's fade-in and refreshes progress updates
 * and the notification.
 */
package de.renrira.audioutils;

import android.media.MediaPlayer;

final class ResetOnPreparedListener implements MediaPlayer.OnPreparedListener {
    private final PlayerServiceNewN.PlayTrackTask owner;

    ResetOnPreparedListener(final PlayerServiceNewN.PlayTrackTask owner) {
        this.owner = owner;
    }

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
