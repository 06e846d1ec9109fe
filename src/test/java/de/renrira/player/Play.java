package de.renrira.player;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ListView;

import de.renrira.Device;
import de.renrira.audioutils.PlayerServiceNewN;
import de.renrira.beat.MainActivity;
import de.renrira.beat.R;

import org.json.JSONArray;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the player tests share: a library folder of three songs of 3 s each (a, b, c), the app
 * started on it, a tap on a song's card, the player's commands and its notification.
 */
final class Play {
    private Play() {
    }

    /** Starts the app on a library folder holding a.mp3, b.mp3 and c.mp3. */
    static MainActivity start() throws IOException {
        File folder = Device.folder("Music/Band");
        for (String name : new String[]{"a.mp3", "b.mp3", "c.mp3"}) {
            Device.song(folder, name, 3000);
        }
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("rootpaths", new JSONArray(Collections.singletonList(folder.getAbsolutePath())).toString()).commit();
        return Device.startMain(0);
    }

    /** Taps the card of the song at index of the folder (two cards a row). */
    static void tap(MainActivity main, int index) {
        ListView list = main.listView;
        list.getChildAt(index / 2 - list.getFirstVisiblePosition()).findViewById(index % 2 == 0 ? R.id.main : R.id.main2).performClick();
        Device.idle();
    }

    /** Starts the app and taps the song at index. */
    static MainActivity startAndPlay(int index) throws IOException {
        MainActivity main = start();
        tap(main, index);
        return main;
    }

    /** Lets the given milliseconds of playing pass. */
    static void runFor(int millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
        Device.idle();
    }

    /** Sends the player a command, as the chat head and the media buttons do. */
    static void command(String req) {
        Context app = RuntimeEnvironment.getApplication();
        app.startService(new Intent(app, PlayerServiceNewN.class).putExtra("req", req));
        Device.idle();
    }

    static String title() {
        return PlayerServiceNewN.playlist.get(PlayerServiceNewN.currentIndex).getTitle();
    }

    static int position() {
        return PlayerServiceNewN.mediaPlayer.getCurrentPosition();
    }

    /** The player's notification, 1912. */
    static Notification notification() {
        Context app = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1912);
    }
}
