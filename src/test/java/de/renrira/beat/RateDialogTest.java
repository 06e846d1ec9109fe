/*
 * Checks the rate prompt MainActivity shows at start. It appears only when preferences hold both
 * the library root paths and a source type, every way of closing it sets Settings.dialogShownKey,
 * and two of its buttons open web pages. setUp gives each test a Music folder with one song, and
 * startReturning writes the preferences of an earlier start before launching.
 */
package de.renrira.beat;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import de.renrira.Device;
import de.renrira.utils.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rate prompt a returning user with a library sees at start.
 */
@RunWith(RobolectricTestRunner.class)
public class RateDialogTest {
    /**
     * Default preferences of the test application, used both to prepare each start and to read the
     * shown flag afterwards.
     */
    SharedPreferences prefs;
    File music;

    @Before
    public void setUp() throws Exception {
        Device.reset();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        music = Device.folder("Music");
        Device.song(music, "one.mp3", 3000);
    }

    /** The app was started before (a source is chosen) and has a library folder. */
    MainActivity startReturning() {
        // rootpaths is a JSON-style array holding the one Music path. Adding typetype 0 is what
        // separates this start from aFirstStartDoesNotAsk, which writes only rootpaths and sees no
        // prompt.
        prefs.edit().putString("rootpaths", "[\"" + music.getAbsolutePath() + "\"]").putInt("typetype", 0).commit();
        return Device.startMain(0);
    }

    @Test
    public void eachAnswerAndClosingSetTheFlagAndRateAndFollowOpenTheirPages() {
        // The two arrays run in step: negative, positive and neutral buttons, then 0 for closing
        // with cancel. pages holds the data string of the page each one is expected to open, and
        // null where nothing is started.
        int[] buttons = {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL, 0};
        String[] pages = {null, "https://play.google.com/store/apps/details?id=de.renrira.beat",
                "https://plus.google.com/123456789012345678901/posts", null};
        for (int i = 0; i < buttons.length; i++) {
            // Removing the flag before each round lets the prompt show again on the fresh start;
            // without this, the second round would find no dialog.
            prefs.edit().remove(Settings.dialogShownKey).commit();
            MainActivity main = startReturning();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            if (buttons[i] != 0) {
                dialog.getButton(buttons[i]).performClick();
            } else {
                dialog.cancel();
            }
            Device.idle();
            assertFalse(dialog.isShowing());
            assertTrue(prefs.getBoolean(Settings.dialogShownKey, false));
            Intent page = shadowOf(main).getNextStartedActivity();
            // getNextStartedActivity yields null when nothing was started, so that case is
            // compared as a null data string.
            assertEquals(pages[i], page == null ? null : page.getDataString());
        }

        // Answered once, it is not asked again.
        ShadowAlertDialog.reset();
        // The ShadowAlertDialog.reset just before clears the record of earlier dialogs, so a null
        // below shows that this start asked nothing.
        startReturning();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aFirstStartDoesNotAsk() {
        // Only rootpaths is written, without typetype, which is the state this test treats as a
        // first start.
        prefs.edit().putString("rootpaths", "[\"" + music.getAbsolutePath() + "\"]").commit();
        Device.startMain(0);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
