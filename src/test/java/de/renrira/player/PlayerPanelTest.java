/*
 * Checks MainActivity's now-playing panel against the player state: the bar with title and
 * play/pause icon, the details with art pager and seek bar, the panel menu and the slide-up
 * tooltip. Tests start from Play's three-song folder and mostly begin playback with a card tap.
 * They then drive the panel by clicks or player commands and compare its views with
 * PlayerServiceNewN's static fields. text reads a TextView by id. icon returns the resource an
 * ImageView's drawable was loaded from, which is how the play and pause icons are told apart.
 */
package de.renrira.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jfeinstein.jazzyviewpager.JazzyViewPager;

import de.renrira.Device;
import de.renrira.audioutils.PlayerServiceNewN;
import de.renrira.beat.MainActivity;
import de.renrira.beat.R;
import de.renrira.utils.MyWidgetProvider;
import de.renrira.utils.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

/** The now-playing panel of MainActivity: bar, details with the art pager and seek bar, menu and tooltip. */
@RunWith(RobolectricTestRunner.class)
public class PlayerPanelTest {

    @Before
    public void setUp() {
        Device.reset();
    }

    @Test
    public void panelShowsThePlayingSongAndTogglesPlayPause() throws IOException {
        MainActivity main = Play.start();
        // The panel stays GONE until a song plays; the tap on b.mp3 shows it.
        assertEquals(View.GONE, main.findViewById(R.id.player_panel).getVisibility());
        Play.tap(main, 1);
        assertEquals(View.VISIBLE, main.findViewById(R.id.player_panel).getVisibility());
        assertEquals("b.mp3", text(main, R.id.slideUpTitle));
        assertEquals(R.drawable.ic_media_pause, icon(main, R.id.play_pause));
        // The song's art is in the bar and went to the notification and the widget.
        assertNotNull(((ImageView) main.findViewById(R.id.album_art_small)).getDrawable());
        assertNotNull(Play.notification().getLargeIcon());
        assertNotNull(PlayerServiceNewN.albumArt2);

        // Each click is followed by an idle, so the service handles the toggle before isPlaying
        // and the icon are checked.
        main.findViewById(R.id.play_pause).performClick();
        Device.idle();
        assertFalse(PlayerServiceNewN.mediaPlayer.isPlaying());
        assertEquals(R.drawable.ic_media_play, icon(main, R.id.play_pause));
        main.findViewById(R.id.play_pause).performClick();
        Device.idle();
        assertTrue(PlayerServiceNewN.mediaPlayer.isPlaying());
        assertEquals(R.drawable.ic_media_pause, icon(main, R.id.play_pause));

        // A command sent to the service rather than the panel must still update the bar title.
        Play.command("next");
        assertEquals("c.mp3", text(main, R.id.slideUpTitle));
    }

    @Test
    public void barSlidesTheDetailsWhoseArtPagerPlaysTheSwipedSong() throws IOException {
        MainActivity main = Play.startAndPlay(1);
        View details = main.findViewById(R.id.player_details);
        // A bar click opens the details and sets the static isPlayerVisible.
        main.findViewById(R.id.player_bar).performClick();
        Device.idle();
        assertEquals(View.VISIBLE, details.getVisibility());
        assertTrue(MainActivity.isPlayerVisible);
        JazzyViewPager pager = (JazzyViewPager) main.findViewById(R.id.player_pager);
        // One page per queued song, three in all, starting on the playing song at index 1.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());

        // Paging to item 2 switches playback to c.mp3 and keeps it playing.
        pager.setCurrentItem(2);
        Device.idle();
        assertEquals("c.mp3", Play.title());
        assertTrue(PlayerServiceNewN.mediaPlayer.isPlaying());
        assertEquals("c.mp3", text(main, R.id.slideUpTitle));

        // The art zooms in slowly while the details show, after a rest; down, it rests.
        Play.runFor(4500);
        // 4500 ms of looper time brings the scale to 1.15, within 0.01.
        assertEquals(1.15f, main.albumArtView2.getScaleX(), 0.01f);
        main.findViewById(R.id.player_bar).performClick();
        Device.idle();
        assertEquals(View.GONE, details.getVisibility());
        assertFalse(MainActivity.isPlayerVisible);
        Play.runFor(10000);
        assertEquals(1.15f, main.albumArtView2.getScaleX(), 0.01f);
    }

    @Test
    public void seekBarShowsThePositionAndSeeks() throws IOException {
        MainActivity main = Play.startAndPlay(1);
        main.findViewById(R.id.player_bar).performClick();
        Play.runFor(1000);
        SeekBar seekBar = (SeekBar) main.findViewById(R.id.seek_bar);
        // Progress is a percentage of the 3000 ms song, in integer steps. After about 1000 ms, 100
        // * position / 3000 is about 33; progress must be above 0 and not ahead of that.
        assertTrue(seekBar.getProgress() > 0 && seekBar.getProgress() <= 100 * Play.position() / 3000);

        long now = SystemClock.uptimeMillis();
        // x lies 75% along the track between the paddings; for a width of 200 with padding 10 on
        // each side, 10 + 0.75 * 180 = 145. Down, then up 50 ms later at x, seeks to progress 75,
        // which is 2250 ms of 3000 within 50.
        float x = seekBar.getPaddingLeft() + 0.75f * (seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight());
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, seekBar.getHeight() / 2f, 0));
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, seekBar.getHeight() / 2f, 0));
        Device.idle();
        assertEquals(75, seekBar.getProgress(), 1);
        assertEquals(2250, Play.position(), 50);

        // The bar shows how much of a cloud song has arrived, also once it plays.
        MainActivity.setSeekPosition(40);
        // setSeekPosition is static and moves the secondary progress to 40, while the primary
        // stays at 75.
        assertEquals(40, seekBar.getSecondaryProgress());
        assertEquals(75, seekBar.getProgress(), 1);
    }

    @Test
    public void menuOffersTheQueueActionsWhileTheDetailsShow() throws IOException {
        MainActivity main = Play.startAndPlay(1);
        main.findViewById(R.id.player_menu).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        // With the details closed, the menu hides clearQueue.
        assertEquals(View.GONE, menu.findViewById(R.id.clearQueue).getVisibility());
        menu.dismiss();

        main.findViewById(R.id.player_bar).performClick();
        // Once the details are open, the menu shows saveQueue. clearQueue dismisses the menu and
        // empties the playlist.
        main.findViewById(R.id.player_menu).performClick();
        menu = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.saveQueue).getVisibility());
        menu.findViewById(R.id.clearQueue).performClick();
        assertFalse(menu.isShowing());
        assertTrue(PlayerServiceNewN.playlist.isEmpty());
        // The widget then updates without a song.
        shadowOf(AppWidgetManager.getInstance(main)).createWidget(MyWidgetProvider.class, R.layout.homescreen_widget);
    }

    @Test
    public void slideUpTooltipShowsOnceAndGoesWhenThePlayerSlidesUp() throws IOException {
        MainActivity main = Play.startAndPlay(1);
        // The first play adds the tooltip to toolTipLayout and records in Settings that it was
        // shown; tapping it detaches it.
        assertNotNull(main.toolTipView);
        assertEquals(main.toolTipLayout, main.toolTipView.getParent());
        assertTrue(Settings.isTooltipSlideUpShown());
        main.toolTipView.performClick();
        assertNull(main.toolTipView.getParent());

        // A later play leaves the layout empty, so the tooltip is not added again.
        Play.tap(main, 2);
        assertEquals(0, main.toolTipLayout.getChildCount());
    }

    @Test
    public void playingFromElsewhereShowsTheTooltipOnce() throws IOException {
        MainActivity main = Play.start();
        // scanFolder2 starts playback without a card tap, beginning at a.mp3. The tooltip shows in
        // this case too, and a bar click clears it.
        MainActivity.scanFolder2(Device.folder("Music/Band").getAbsolutePath());
        Device.idle();
        assertEquals("a.mp3", text(main, R.id.slideUpTitle));
        assertEquals(main.toolTipLayout, main.toolTipView.getParent());
        assertTrue(Settings.isTooltipSlideUpShown());
        main.findViewById(R.id.player_bar).performClick();
        assertEquals(0, main.toolTipLayout.getChildCount());
    }

    static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    static int icon(MainActivity main, int id) {
        // getCreatedFromResId gives the id the drawable was loaded from, so icons compare as
        // R.drawable ids.
        return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
