/*
 * Seek bar listener that saves the chat-head size on every move and resizes live heads at once,
 * then stops the service and messages chatHeadsHandler when the user lets go.
 */
package de.renrira.beat;

import android.widget.SeekBar;

import de.renrira.utils.ChatHeadService;
import de.renrira.utils.Settings;

final class ChatHeadSizeChange implements SeekBar.OnSeekBarChangeListener {
    final MainActivity activity;

    ChatHeadSizeChange(MainActivity activity) {
        this.activity = activity;
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        try {
            // Progress is offset by 24, so a bar at 0 stores 24 and at 40 stores 64; any failure
            // while saving or resizing is swallowed so dragging is not interrupted.
            Settings.getPreferences().edit().putInt("chatheadssize", progress + 24).commit();
            if (ChatHeadService.titleText != null) {
                ChatHeadService.applySizes();
            }
        } catch (Throwable ignored) {
        }

    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
        if (ChatHeadService.titleText != null) {
            ChatHeadService.stopService();
        }

        MainActivity.chatHeadsHandler.sendEmptyMessage(0);
    }
}
