/*
 * Resumes a prepared player at currentSize when that is ahead of its position, otherwise from 0; a
 * saved 30000 with the player at 0 seeks to 30000. It then fades in, enables skipping next in any
 * running activity, and schedules progress and notification updates.
 */
package de.renrira.audioutils;

import android.media.MediaPlayer;

import de.renrira.beat.MainActivity;

final class SeekOnPreparedListenerAlt implements MediaPlayer.OnPreparedListener {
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
