/*
 * Prepared-listener variant that keeps a reference to the PrepareTrackTask given at construction.
 * On prepare it seeks to currentSize if that exceeds the player's position, else to 0; for
 * example, 12000 against 0 seeks to 12000. It then fades playback in, enables skipping next in an
 * existing activity, and refreshes progress and notification.
 */
package de.renrira.audioutils;

import android.media.MediaPlayer;

import de.renrira.beat.MainActivity;

final class SeekOnPreparedListenerG implements MediaPlayer.OnPreparedListener {
    private final PlayerServiceNewN.PrepareTrackTask owner;

    SeekOnPreparedListenerG(final PlayerServiceNewN.PrepareTrackTask owner) {
        this.owner = owner;
    }

    @Override
    public final void onPrepared(final MediaPlayer player) {
        PlayerServiceNewN.volumeFull = true;
        if (PlayerServiceNewN.currentSize > player.getCurrentPosition()) {
            player.seekTo((int) PlayerServiceNewN.currentSize);
        } else {
            player.seekTo(0);
        }
        PlayerServiceNewN.startWithFadeIn(player);
        if (MainActivity.getInstance()!=null) {
            MainActivity.getInstance().canSkipNext = true;
        }
        PlayerServiceNewN.scheduleProgressUpdate();
        PlayerServiceNewN.updateNotification();
    }
}
