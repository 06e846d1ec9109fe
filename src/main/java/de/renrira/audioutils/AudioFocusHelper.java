package de.renrira.audioutils;

import android.media.AudioManager;

public final class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
    boolean focusGained = false;

    /**
     * Requests focus (stream 3, hint 1) only while focusGained is false. It counts as gained only
     * when the call returns 1.
     */
    public final boolean requestFocus(final AudioManager audioManager) {
        if (audioManager != null && !this.focusGained) {
            this.focusGained = 1 == audioManager.requestAudioFocus(this, 3, 1);
        }
        return this.focusGained;
    }

    @Override
    public final void onAudioFocusChange(final int focusChange) {
        // Any change other than 1 clears the flag, so the next requestFocus asks again.
        this.focusGained = 1 == focusChange;
        PlayerServiceNewN.onAudioFocusChange(focusChange);
    }
}
