package de.renrira.audioutils;

import android.media.AudioManager;

public final class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
    boolean focusGained = false;

    /**
     * Requests focus for music only while focusGained is false. It counts as gained only when the
     * request is granted.
     */
    public final boolean requestFocus(final AudioManager audioManager) {
        if (audioManager != null && !this.focusGained) {
            this.focusGained = AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
        return this.focusGained;
    }

    @Override
    public final void onAudioFocusChange(final int focusChange) {
        // Any change other than a gain clears the flag, so the next requestFocus asks again.
        this.focusGained = AudioManager.AUDIOFOCUS_GAIN == focusChange;
        PlayerServiceNewN.onAudioFocusChange(focusChange);
    }
}
