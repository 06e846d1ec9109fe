/*
 * Robolectric tests of the floating chat head, which read the static fields of ChatHeadService
 * (titleText, rootLayout, headImage, instance, newStyle) as the running window. Each test plays a
 * two-song folder through MainActivity and PlayerServiceNewN with startPlaying. The head is then
 * turned on either through the "chatheads" preference set before the start, or through the options
 * menu's settings dialog reached with tapMenu. A non-null titleText is taken to mean that a head
 * is running.
 */
package de.renrira.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;

import de.renrira.Device;
import de.renrira.audioutils.PlayerServiceNewN;
import de.renrira.beat.MainActivity;
import de.renrira.beat.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/**
 * The floating chat head, started by MainActivity while "chatheads" is on, and its
 * settings dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatHeadTest {

    @Before
    public void setUp() {
        Device.reset();
        // The field is static and outlives a test in the same JVM, so a head left over from an
        // earlier test would make the null and non-null checks below wrong.
        ChatHeadService.titleText = null;
    }

    static MainActivity startPlaying() throws Exception {
        File music = Device.folder("Music");
        Device.song(music, "a.mp3", 60000);
        Device.song(music, "b.mp3", 60000);
        MainActivity main = Device.startMain(0);
        // The folder is scanned after the activity is up and then the test idles, so a.mp3 is
        // expected at index 0 and b.mp3 at index 1 when a test begins.
        MainActivity.scanFolder2(music.getAbsolutePath());
        Device.idle();
        return main;
    }

    static void tapMenu(MainActivity main, int title) {
        RoboMenu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            // getTitle gives a CharSequence, so contentEquals compares the text itself. The loop
            // does not stop at the first match: every item with that title is clicked.
            if (main.getString(title).contentEquals(menu.getItem(i).getTitle())) {
                ((RoboMenuItem) menu.getItem(i)).click();
            }
        }
        Device.idle();
    }

    @Test
    public void headStartsWhenOnAndItsButtonsDriveThePlayer() throws Exception {
        Settings.getPreferences().edit().putBoolean("chatheads", true).commit();
        startPlaying();
        assertNotNull(ChatHeadService.titleText);
        assertEquals("a.mp3", PlayerServiceNewN.playlist.get(PlayerServiceNewN.currentIndex).getPath().replaceAll(".*/", ""));

        // A tap expands it; its buttons are back, play/pause and next.
        LinearLayout controls = (LinearLayout) ChatHeadService.rootLayout.getChildAt(1);
        ChatHeadService.headImage.performClick();
        // These child indexes tie the test to the order of the controls, and index 3 is skipped;
        // reordering the layout breaks these lookups.
        View back = controls.getChildAt(1);
        View pause = controls.getChildAt(2);
        View next = controls.getChildAt(4);
        assertEquals(View.VISIBLE, next.getVisibility());
        next.performClick();
        Device.idle();
        // Next moves the index from 0 to 1, and back, after the pause, must bring it to 0 again.
        assertEquals(1, PlayerServiceNewN.currentIndex);
        pause.performClick();
        Device.idle();
        assertTrue(PlayerServiceNewN.paused);
        back.performClick();
        Device.idle();
        assertEquals(0, PlayerServiceNewN.currentIndex);

        // A tap on the expanded head opens the device's main screen.
        ChatHeadService.headImage.performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("device", opened.getStringExtra("from"));
    }

    /**
     * The xhdpi qualifier gives density 2, which the pixel size check below depends on.
     */
    @Test
    @Config(qualifiers = "xhdpi")
    public void settingsDialogRestartsTheHeadWithItsStyleAndSize() throws Exception {
        MainActivity main = startPlaying();
        assertNull(ChatHeadService.titleText);
        tapMenu(main, R.string.chatHead);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Off at first: a style change starts nothing.
        dialog.findViewById(R.id.chathead_style_new).performClick();
        Device.idle();
        assertEquals(1, Settings.getPreferences().getInt("CHATHEADSSTYLE", 0));
        assertNull(ChatHeadService.titleText);

        ((Switch) dialog.findViewById(R.id.chathead_switch)).setChecked(true);
        Device.idle();
        assertNotNull(ChatHeadService.titleText);
        assertTrue(ChatHeadService.newStyle);

        // The size bar is size - 24; letting go restarts the running head.
        SeekBar size = (SeekBar) dialog.findViewById(R.id.chathead_size);
        // A progress of 30 means a stored size of 54 before the change, and 40 gives 40 + 24 = 64.
        assertEquals(30, size.getProgress());
        size.setProgress(40);
        assertEquals(64, Settings.getPreferences().getInt("chatheadssize", 0));
        // 8 * 64 / 54 = 9 sp, 18 px at density 2; the window stays placed by x and y.
        assertEquals(18f, ChatHeadService.titleText.getTextSize(), 0f);
        assertEquals(Gravity.TOP | Gravity.LEFT, ((WindowManager.LayoutParams) ChatHeadService.rootLayout.getLayoutParams()).gravity);
        // The service is kept here so that the stop check looks at the head that was running, not
        // at one started afterwards.
        ChatHeadService running = ChatHeadService.instance;
        // Calling the listener directly stands in for lifting the finger off the bar, which
        // setProgress alone does not report.
        shadowOf(size).getOnSeekBarChangeListener().onStopTrackingTouch(size);
        assertTrue(shadowOf(running).isStoppedBySelf());
        ShadowLooper.idleMainLooper();
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ChatHeadService.class.getName(), restart.getComponent().getClassName());

        ((Switch) dialog.findViewById(R.id.chathead_switch)).setChecked(false);
        // With a default of true, this check fails unless the switch wrote false.
        assertFalse(Settings.getPreferences().getBoolean("chatheads", true));
    }
}
