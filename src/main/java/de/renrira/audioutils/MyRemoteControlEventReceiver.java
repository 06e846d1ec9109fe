/*
 * Turns system audio broadcasts into requests for the player service. Each handled event starts
 * the service with an intent whose req extra names the action, and the service makes the actual
 * playback change. Unplugged headphones pause only active playback, and media-button presses are
 * mapped key by key; unlisted keys and other actions are ignored.
 */
package de.renrira.audioutils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

public class MyRemoteControlEventReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
            // A pause is requested only when a playlist is loaded, the service flags itself as
            // playing and the player reports playing, so an unplug while paused sends nothing.
            if (PlayerServiceNewN.playlist != null && PlayerServiceNewN.playing && PlayerServiceNewN.mediaPlayer != null) {
                if (PlayerServiceNewN.mediaPlayer.isPlaying()) {

                    Intent i = new Intent(context, PlayerServiceNewN.class);
                    i.putExtra("req", "pauseit");
                    context.startService(i);

                }
            }
        } else if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {
            KeyEvent event = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);
            // Only the key-down half of a press is handled, so one press sends one request rather
            // than one for down and one for up.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_HEADSETHOOK:
                        // The optional state extra picks the request: absent (-1) sends the same
                        // request as the play/pause key, 0 sends the pause request also used on
                        // unplug, and any other value sends nothing.
                        switch (intent.getIntExtra("state", -1)) {
                            case -1:
                                Intent iToggle = new Intent(context, PlayerServiceNewN.class);
                                iToggle.putExtra("req", "pause");
                                context.startService(iToggle);
                                break;
                            case 0:
                                // pause
                                Intent i0 = new Intent(context, PlayerServiceNewN.class);
                                i0.putExtra("req", "pauseit");
                                context.startService(i0);
                                break;
                            default:

                        }
                        break;
                    case KeyEvent.KEYCODE_MEDIA_NEXT:
                        Intent iNext = new Intent(context, PlayerServiceNewN.class);
                        iNext.putExtra("req", "next");
                        context.startService(iNext);
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                        Intent i = new Intent(context, PlayerServiceNewN.class);
                        i.putExtra("req", "pause");
                        context.startService(i);
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PLAY:
                        Intent iPl = new Intent(context, PlayerServiceNewN.class);
                        iPl.putExtra("req", "playit");
                        context.startService(iPl);
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PAUSE:
                        Intent Pl = new Intent(context, PlayerServiceNewN.class);
                        Pl.putExtra("req", "pauseit");
                        context.startService(Pl);
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                        Intent iPrev = new Intent(context, PlayerServiceNewN.class);
                        iPrev.putExtra("req", "back");
                        context.startService(iPrev);
                        break;
                }
            }
        }

	}
}
