/*
 * Robolectric tests of LauncherActivity with native graphics. They cover the two buttons that
 * start MainActivity with a "from" extra and finish the launcher, the saved "typetype" preference
 * that skips it, the info page's looping track with auto-scroll and mute, and the broadcast sent
 * on back. launch builds the activity and idles the main looper. assertStartsMain checks the
 * started intent's class and extra and that the launcher is finishing.
 */
package de.renrira.beat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.os.Looper;

import de.renrira.utils.MyWidgetProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherActivityTest {

    @Before
    public void setUp() {
        // Every media source gets a 4000 ms duration with no preparation delay, so the info page's
        // player can prepare and play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
    }

    private LauncherActivity launch() {
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Idling runs work posted during setup, such as a start decided from the saved type.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void assertStartsMain(LauncherActivity activity, int from) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // The "from" extra tells MainActivity the source: 0 for the device, 1 for the cloud.
        assertEquals(from, started.getIntExtra("from", -1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deviceAndCloudButtonsStartMainActivity() {
        LauncherActivity activity = launch();
        assertEquals("Device", activity.deviceButton.getText().toString());
        activity.deviceButton.performClick();
        assertStartsMain(activity, 0);

        activity = launch();
        assertEquals("Cloud", activity.cloudButton.getText().toString());
        activity.cloudButton.performClick();
        assertStartsMain(activity, 1);
    }

    @Test
    public void savedSourceTypeSkipsTheLauncher() {
        // Types 0 and 1 each start MainActivity with that value as "from". Type 2 starts nothing
        // and keeps the launcher open.
        for (int type = 0; type <= 2; type++) {
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("typetype", type).commit();
            LauncherActivity activity = launch();
            if (type < 2) {
                assertStartsMain(activity, type);
            } else {
                assertNull(shadowOf(activity).getNextStartedActivity());
                assertFalse(activity.isFinishing());
            }
        }
    }

    @Test
    public void infoPagePlaysLoopsScrollsMutesAndPauses() throws Exception {
        LauncherActivity activity = launch();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.jazzy_pager);
        // Moving to page 1 creates the player and starts it.
        pager.setCurrentItem(1);
        assertNotNull(activity.player);
        assertTrue(activity.player.isPlaying());

        // The track loops: at its end it starts again from the top.
        shadowOf(activity.player).invokeCompletionListener();
        assertTrue(activity.player.isPlaying());
        assertEquals(0, activity.player.getCurrentPosition());

        // Real time passes before idling, so scroll work that has come due runs.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.scrollView.getScrollY() > 0);

        // Each press toggles the volume, here 0 then 1.
        activity.volumeButton.performClick();
        assertEquals(0f, shadowOf(activity.player).getLeftVolume(), 0f);
        activity.volumeButton.performClick();
        assertEquals(1f, shadowOf(activity.player).getLeftVolume(), 0f);

        // Leaving the page pauses the player and stops the auto-scroll.
        pager.setCurrentItem(0);
        assertFalse(activity.player.isPlaying());
        assertFalse(activity.autoScrolling);
    }

    @Test
    public void backTellsTheWidget() {
        LauncherActivity activity = launch();
        activity.onBackPressed();
        // The first broadcast sent is checked; it targets MyWidgetProvider with the action string
        // as written.
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("MMNMNMN", sent.getAction());
        assertEquals(MyWidgetProvider.class.getName(), sent.getComponent().getClassName());
    }
}
