/*
 * A prepared player starts at the saved currentSize when that lies beyond its current position,
 * else at 0; currentSize 45000 on a new player at 0 seeks to 45000. Playback then fades in, the
 * activity, if present, may skip next, and progress and notification refresh.
 */
package de.renrira.audioutils;

import android.media.MediaPlayer;

import de.renrira.beat.MainActivity;

final class SeekOnPreparedListener implements MediaPlayer.OnPreparedListener {
    @Override
    public final void onPrepared(final MediaPlayer player) {
        PlayerServiceNewN.volumeFull = true;
        if (PlayerServiceNewN.currentSize > player.getCurrentPosition()) {
            player.seekTo((int) PlayerServiceNewN.currentSize);
        } else {
            player.seekTo(0);
        }
        PlayerServiceNewN.startWithFadeIn(player);
        if (MainActivity.getInstance() != null) {
            MainActivity.getInstance().canSkipNext = true;
        }
        PlayerServiceNewN.scheduleProgressUpdate();
        PlayerServiceNewN.updateNotification();
    }
}
