/*
 * Drives the playback service PlayerServiceNewN from outside, as the app and the system do, and
 * checks its static state: mediaPlayer, playlist with currentIndex, paused and playing. Each test
 * starts the app on Play's folder of a, b and c at 3 s each and taps a song. It then sends
 * commands as service intents with a req extra, media-button broadcasts built by key, or the
 * notification's PendingIntents found through action. Device.idle follows every step, so the
 * service has handled the request before the static fields are read. Play.runFor advances looper
 * time, which is how songs reach their end.
 */
package de.renrira.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

import de.renrira.Device;
import de.renrira.audioutils.PlayerServiceNewN;
import de.renrira.beat.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

/** The playback service as the app drives it: the queue, its commands, the media buttons and the notification. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    @Before
    public void setUp() {
        Device.reset();
    }

    @Test
    public void commandsPauseResumeAndMoveThroughTheQueue() throws IOException {
        // Index 1 is b.mp3.
        Play.startAndPlay(1);
        Play.runFor(1000);
        // The position is sampled right after the pause, and a further 1000 ms of looper time must
        // not move it.
        Play.command("pause");
        int at = Play.position();
        assertFalse(PlayerServiceNewN.mediaPlayer.isPlaying());
        Play.runFor(1000);
        Play.command("playit");
        assertTrue(PlayerServiceNewN.mediaPlayer.isPlaying());
        assertEquals(at, Play.position());
        // pauseit only sets paused, while pause sent to a paused player starts it again, so pause
        // acts as a toggle.
        Play.command("pauseit");
        assertTrue(PlayerServiceNewN.paused);
        Play.command("pause");
        assertTrue(PlayerServiceNewN.mediaPlayer.isPlaying());

        // next from b gives c, restarting under 500 ms. Another next wraps to a, and back from a
        // wraps round to c.
        Play.command("next");
        assertEquals("c.mp3", Play.title());
        assertTrue(Play.position() < 500);
        Play.command("next");
        assertEquals("a.mp3", Play.title());
        Play.command("back");
        assertEquals("c.mp3", Play.title());
        assertTrue(PlayerServiceNewN.mediaPlayer.isPlaying());
    }

    @Test
    public void finishedSongPlaysTheNextAndTheQueueEndsStopped() throws IOException {
        Play.startAndPlay(1);
        // 3500 ms is past b's 3000 ms, so its end starts c. At the end of c, the last song, the
        // queue stays on c with playing false and paused true instead of wrapping.
        Play.runFor(3500);
        assertEquals("c.mp3", Play.title());
        assertTrue(PlayerServiceNewN.mediaPlayer.isPlaying());
        Play.runFor(3500);
        assertEquals("c.mp3", Play.title());
        assertFalse(PlayerServiceNewN.playing);
        assertTrue(PlayerServiceNewN.paused);
    }

    @Test
    public void pauseWhileTheNextSongOpensHolds() throws IOException {
        Play.startAndPlay(0);
        Context app = RuntimeEnvironment.getApplication();
        // Both intents are queued before one idle, so pauseit arrives while next is still opening
        // b; the pause must hold once b is ready.
        app.startService(new Intent(app, PlayerServiceNewN.class).putExtra("req", "next"));
        app.startService(new Intent(app, PlayerServiceNewN.class).putExtra("req", "pauseit"));
        Device.idle();
        assertEquals("b.mp3", Play.title());
        assertFalse(PlayerServiceNewN.mediaPlayer.isPlaying());
        Play.command("playit");
        assertTrue(PlayerServiceNewN.mediaPlayer.isPlaying());
    }

    @Test
    public void reopeningTheAppLeavesAPausedSongAsItIs() throws IOException {
        Play.startAndPlay(1);
        Play.runFor(1000);
        Play.command("pause");
        int at = Play.position();
        // Restarting the activity must leave a paused player alone: same song, not playing, same
        // position.
        Device.startMain(0);
        assertEquals("b.mp3", Play.title());
        assertFalse(PlayerServiceNewN.mediaPlayer.isPlaying());
        assertEquals(at, Play.position());
    }

    @Test
    public void mediaButtonsAndUnpluggingReachThePlayer() throws IOException {
        Play.startAndPlay(1);
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT, -1);
        assertEquals("c.mp3", Play.title());
        // Only ACTION_DOWN acts, so PREVIOUS sent with ACTION_UP leaves c in place.
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PREVIOUS, -1);
        assertEquals("c.mp3", Play.title());
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS, -1);
        assertEquals("b.mp3", Play.title());
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE, -1);
        assertFalse(PlayerServiceNewN.mediaPlayer.isPlaying());
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY, -1);
        assertTrue(PlayerServiceNewN.mediaPlayer.isPlaying());
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, -1);
        assertFalse(PlayerServiceNewN.mediaPlayer.isPlaying());
        // HEADSETHOOK without a state extra toggles. With state 1 the playing song keeps playing;
        // with state 0 it pauses.
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK, -1);
        assertTrue(PlayerServiceNewN.mediaPlayer.isPlaying());
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK, 1);
        assertTrue(PlayerServiceNewN.mediaPlayer.isPlaying());
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK, 0);
        assertFalse(PlayerServiceNewN.mediaPlayer.isPlaying());

        Play.command("playit");
        // playit first ensures a playing song, so the assertion shows that the becoming-noisy
        // broadcast, as sent on unplugging, pauses it.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        Device.idle();
        assertFalse(PlayerServiceNewN.mediaPlayer.isPlaying());
    }

    /** A media button as the system sends it; state is the headset's extra, -1 for none. */
    static void key(int action, int code, int state) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, code));
        // Negative state leaves the extra out entirely, so the receiver sees no state rather than
        // -1.
        if (state >= 0) {
            intent.putExtra("state", state);
        }
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        Device.idle();
    }

    @Test
    public void notificationShowsTheSongAndItsButtonsWork() throws Exception {
        MainActivity main = Play.startAndPlay(1);
        assertEquals("b.mp3", title(Play.notification()));
        action("Next").send();
        Device.idle();
        assertEquals("c.mp3", title(Play.notification()));
        action("Pause").send();
        Device.idle();
        assertFalse(PlayerServiceNewN.mediaPlayer.isPlaying());
        action("Play").send();
        Device.idle();
        assertTrue(PlayerServiceNewN.mediaPlayer.isPlaying());
        action("Back").send();
        Device.idle();
        assertEquals("b.mp3", title(Play.notification()));

        // Close must both finish the activity and make the service stop itself.
        action("Close").send();
        Device.idle();
        assertTrue(main.isFinishing());
        assertTrue(shadowOf(PlayerServiceNewN.instance).isStoppedBySelf());
    }

    static String title(Notification notification) {
        // Throws NullPointerException if the notification is missing or has no EXTRA_TITLE.
        return notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    static android.app.PendingIntent action(String title) {
        // Matches titles exactly and returns the first match; an absent title fails the test with
        // an AssertionError naming it.
        for (Notification.Action action : Play.notification().actions) {
            if (title.equals(action.title.toString())) {
                return action.actionIntent;
            }
        }
        throw new AssertionError("no action " + title);
    }
}
