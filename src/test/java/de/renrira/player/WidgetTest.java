/*
 * Tests the home-screen widget MyWidgetProvider and its configuration activity WidgetConfigure
 * against the playback service. Widgets are created or bound through Robolectric's
 * ShadowAppWidgetManager, and their views come from getViewFor. Clicks on next, toggle and back
 * must reach PlayerServiceNewN and show up in the widget's songname. The configuration test also
 * checks the result handed back to the widget host and the sample pages the activity offers.
 */
package de.renrira.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.renrira.Device;
import de.renrira.audioutils.PlayerServiceNewN;
import de.renrira.beat.LauncherActivity;
import de.renrira.beat.R;
import de.renrira.utils.MyWidgetProvider;
import de.renrira.utils.WidgetConfigure;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.IOException;

/** The home-screen widget and its configuration screen. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    /**
     * Shadow of the application's widget manager, created in setUp after the reset.
     */
    ShadowAppWidgetManager widgets;

    @Before
    public void setUp() {
        Device.reset();
        widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void widgetShowsTheSongAndItsButtonsMoveTheQueue() throws IOException {
        // The widget exists before playback begins, so starting b.mp3 must update it.
        int id = widgets.createWidget(MyWidgetProvider.class, R.layout.homescreen_widget);
        Play.startAndPlay(1);
        assertEquals("b.mp3", songName(id));
        widgets.getViewFor(id).findViewById(R.id.next).performClick();
        Device.idle();
        assertEquals("c.mp3", Play.title());
        assertEquals("c.mp3", songName(id));
        widgets.getViewFor(id).findViewById(R.id.toggle).performClick();
        Device.idle();
        assertFalse(PlayerServiceNewN.mediaPlayer.isPlaying());

        // Leaving the launcher refreshes the widget (MMNMNMN); its buttons still reach the player.
        Robolectric.buildActivity(LauncherActivity.class).setup().get().onBackPressed();
        Device.idle();
        // back from c moves to b and plays again, even though toggle had paused c.
        widgets.getViewFor(id).findViewById(R.id.back).performClick();
        Device.idle();
        assertEquals("b.mp3", Play.title());
        assertTrue(PlayerServiceNewN.mediaPlayer.isPlaying());
    }

    String songName(int id) {
        return ((TextView) widgets.getViewFor(id).findViewById(R.id.songname)).getText().toString();
    }

    @Test
    public void configurationKeepsAndDrawsTheWidgetAndPagesThroughSizesWithLiveButtons() throws IOException {
        Play.startAndPlay(1);
        // Id 7 is bound to the provider first, so the configuration activity receives a bound id
        // through EXTRA_APPWIDGET_ID.
        widgets.bindAppWidgetId(7, new ComponentName(RuntimeEnvironment.getApplication(), MyWidgetProvider.class));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WidgetConfigure.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7);
        WidgetConfigure configure = Robolectric.buildActivity(WidgetConfigure.class, intent).setup().get();
        // setup alone must finish configuring: RESULT_OK carrying the same id 7.
        assertEquals(Activity.RESULT_OK, shadowOf(configure).getResultCode());
        assertEquals(7, shadowOf(configure).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        Device.idle();
        assertEquals("b.mp3", songName(7));
        ViewPager pager = (ViewPager) configure.findViewById(R.id.pager);
        // Six sample pages, the last titled Example 4x3; the page shows the playing song.
        assertEquals(6, pager.getAdapter().getCount());
        assertEquals("Example 4x3", pager.getAdapter().getPageTitle(5));
        assertEquals("b.mp3", ((TextView) pager.findViewById(R.id.songname)).getText().toString());

        // findViewById on the pager returns the first matching view in its page tree, so these
        // buttons belong to that page.
        pager.findViewById(R.id.next).performClick();
        Device.idle();
        assertEquals("c.mp3", Play.title());
        pager.findViewById(R.id.toggle).performClick();
        // Looper time passes after the toggle before the checks; the paused page then shows the
        // d_av_play icon with c.mp3.
        Play.runFor(1000);
        assertFalse(PlayerServiceNewN.mediaPlayer.isPlaying());
        View toggle = pager.findViewById(R.id.toggle);
        assertEquals(R.drawable.d_av_play, shadowOf(((ImageView) toggle).getDrawable()).getCreatedFromResId());
        assertEquals("c.mp3", ((TextView) pager.findViewById(R.id.songname)).getText().toString());
    }
}
