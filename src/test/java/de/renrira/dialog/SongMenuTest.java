/*
 * Works the song menu that a file row's more button opens, in a Robolectric run. setUp puts one
 * song in the public music folder, starts the main screen and picks the files start so the list
 * shows that song. openMenu opens the row's menu afresh on each call. The tests click menu entries
 * and then read what was left behind: the next started activity intent, the latest dialog, or a
 * stored setting. install registers packages by name with the shadow package manager, so the cast
 * entry can be checked as each package appears.
 */
package de.renrira.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;

import de.renrira.Device;
import de.renrira.beat.MainActivity;
import de.renrira.beat.R;
import de.renrira.utils.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * The song menu of a file row (its "more" button): share, set as ringtone, cast.
 */
@RunWith(RobolectricTestRunner.class)
public class SongMenuTest {
    /**
     * The song the menu acts on; intents are compared against its path and URI.
     */
    File song;
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        Device.reset();
        // The public music folder may not exist yet in a fresh run, so it is created before the
        // song is written.
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        music.mkdirs();
        song = Device.song(music, "one.mp3", 3000);
        main = Device.startMain(0);
        // The first start asks where to start; "files" opens the music folder.
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Device.idle();
    }

    /** The "more" button of the song's row. */
    SongMenuDialog openMenu() {
        // Row 0 is the only song row, because the folder holds one file.
        View more = main.listView.getChildAt(0).findViewById(R.id.more);
        // The menu opens on touch-up rather than on click, so an ACTION_UP event at x 0, y 300 is
        // sent straight to the button.
        more.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 300, 0));
        return (SongMenuDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void shareSendsTheFile() {
        openMenu().findViewById(R.id.share).performClick();
        // Share starts a chooser that wraps the send intent, so the send intent is read from
        // EXTRA_INTENT.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/mpeg3", send.getType());
        assertEquals(Uri.fromFile(song), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void ringtoneNoticeShowsOnceThenTheEditorOpens() {
        openMenu().findViewById(R.id.setAsRingtone).performClick();
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.ringdroidNotice), shadowOf(notice).getMessage().toString());
        // The notice counts as shown as soon as it appears, and no editor starts until its button
        // is pressed.
        assertTrue(Settings.isRingdroidNoticeShown());
        assertNull(shadowOf(main).getNextStartedActivity());
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle();
        // The editor starts only after the positive button and an idle.
        assertEditor(shadowOf(main).getNextStartedActivity());

        // Next time the editor opens at once.
        SongMenuDialog menu = openMenu();
        menu.findViewById(R.id.setAsRingtone).performClick();
        // No notice the second time: the latest dialog is still the menu.
        assertEquals(menu, ShadowDialog.getLatestDialog());
        assertEditor(shadowOf(main).getNextStartedActivity());

        // Without the editor the failure is only logged.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // After checkActivities(true), the shadow application refuses to start an intent that no
        // installed activity resolves, so the editor start fails and nothing is recorded.
        openMenu().findViewById(R.id.setAsRingtone).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    void assertEditor(Intent edit) {
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        // The editor is named by an explicit component, and its data is the plain absolute path
        // rather than a file URI.
        assertEquals("com.ringdroid.RingdroidEditActivity", edit.getComponent().getClassName());
        assertEquals("com.example.beat", edit.getComponent().getPackageName());
        assertEquals(song.getAbsolutePath(), edit.getData().toString());
    }

    /**
     * Registers a package with only its name set, in both the PackageInfo and its ApplicationInfo.
     */
    static void install(String name) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void castNeedsBothCastPackages() {
        // Cast stays hidden until both packages are installed; each check opens a new menu, so
        // visibility is decided again each time.
        assertEquals(View.GONE, openMenu().findViewById(R.id.cast).getVisibility());
        install("com.example.cast");
        assertEquals(View.GONE, openMenu().findViewById(R.id.cast).getVisibility());
        install("com.example.cast.license");
        SongMenuDialog menu = openMenu();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.cast).getVisibility());
        menu.findViewById(R.id.cast).performClick();
        // Tapping cast shows a device picker titled "Select device".
        assertEquals("Select device", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
