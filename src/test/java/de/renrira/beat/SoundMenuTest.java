/*
 * Covers two options-menu entries of MainActivity. The first is the sound dialog, whose switch and
 * radio buttons choose and enable the visualizer kind. The second is the sleep timer, whose picked
 * time becomes an alarm that pauses playback. tapMenu finds a menu item by its title and clicks
 * it, and capture feeds the visualizer fixed wave and FFT data, then returns the bitmap
 * visualizerView shows. The visualizer test uses native graphics so that real pixels can be read.
 */
package de.renrira.beat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TimePicker;

import com.doomonafireball.betterpickers.radialtimepicker.RadialTimePickerDialog;

import de.renrira.Device;
import de.renrira.audioutils.PlayerServiceNewN;
import de.renrira.utils.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVisualizer;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;

/**
 * The options menu's sound dialog (visualizer kind, VisualizerKindChange) and sleep timer
 * (SleepTimerSet).
 */
@RunWith(RobolectricTestRunner.class)
public class SoundMenuTest {

    @Before
    public void setUp() {
        Device.reset();
    }

    /** Taps the options menu's item with the given title. */
    static void tapMenu(Activity activity, int title) {
        // A fresh menu is built on each call. Titles are compared with contentEquals because the
        // item title is a CharSequence; the first match is clicked and idled, and no match fails
        // the test.
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            RoboMenuItem item = (RoboMenuItem) menu.getItem(i);
            if (activity.getString(title).contentEquals(item.getTitle())) {
                item.click();
                Device.idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + activity.getString(title));
    }

    /** The device's visualizer hears a loud wave and a spectrum of 40 in every bin. */
    static Bitmap capture(MainActivity main) {
        ShadowVisualizer visualizer = Shadow.extract(main.visualizer);
        // The shadow visualizer gets a source that fills every waveform byte with 0xff and every
        // FFT byte with 40. Returning 0 reports success, and triggerDataCapture then delivers the
        // data so the app redraws visualizerView.
        visualizer.setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getWaveForm(byte[] waveform) {
                Arrays.fill(waveform, (byte) 0xff);
                return 0;
            }

            @Override
            public int getFft(byte[] fft) {
                Arrays.fill(fft, (byte) 40);
                return 0;
            }
        });
        visualizer.triggerDataCapture();
        return ((BitmapDrawable) main.visualizerView.getDrawable()).getBitmap();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void visualizerKindIsStoredAndDrawn() {
        MainActivity main = Device.startMain(0);
        tapMenu(main, R.string.sound);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((Switch) dialog.findViewById(R.id.visualizer_switch)).setChecked(true);
        ((RadioButton) dialog.findViewById(R.id.visualizer_wave)).performClick();
        // The stored visualizer type is the radio button's view id itself, so it is compared with
        // R.id values.
        assertEquals(R.id.visualizer_wave, Settings.getVisualizerType());
        assertEquals(View.VISIBLE, main.visualizerView.getVisibility());
        // The wave of loud samples runs along the top of the strip.
        Bitmap strip = capture(main);
        // Pixel (128, 0) at the top of the strip must be drawn, and (128, 60) lower down must stay
        // fully transparent.
        assertTrue(strip.getPixel(128, 0) != 0);
        assertEquals(0, strip.getPixel(128, 60));

        ((RadioButton) dialog.findViewById(R.id.visualizer_bars)).performClick();
        assertEquals(R.id.visualizer_bars, Settings.getVisualizerType());
        // Bars of magnitude hypot(40, 40) / 2 = 28 stand on the bottom.
        strip = capture(main);
        // With every bin at the same height, the bar covers row 60 near the bottom but not row 30.
        // The wave's pixel at (128, 0) is cleared because the strip is redrawn as bars.
        assertTrue(strip.getPixel(8, 60) != 0);
        assertEquals(0, strip.getPixel(8, 30));
        assertEquals(0, strip.getPixel(128, 0));

        // Switched off, a new kind is kept but nothing is shown.
        ((Switch) dialog.findViewById(R.id.visualizer_switch)).setChecked(false);
        ((RadioButton) dialog.findViewById(R.id.visualizer_wave)).performClick();
        assertEquals(R.id.visualizer_wave, Settings.getVisualizerType());
        assertEquals(View.GONE, main.visualizerView.getVisibility());
        // Switching off disables the Visualizer itself, not only its view.
        assertFalse(main.visualizer.getEnabled());
    }

    @Test
    public void sleepTimerPausesPlaybackAtThePickedTime() throws Exception {
        File music = Device.folder("Music");
        Device.song(music, "a.mp3", 60000);
        MainActivity main = Device.startMain(0);
        // Scanning the Music folder is what starts playback here. The assertion below confirms
        // PlayerServiceNewN.playing before any timer is set.
        MainActivity.scanFolder2(music.getAbsolutePath());
        Device.idle();
        assertTrue(PlayerServiceNewN.playing);

        // A minute ago means tomorrow at that time.
        Calendar picked = Calendar.getInstance();
        // One minute before now, so the alarm can only be in the future by rolling to the next
        // day. For example, picking 9:59 at 10:00 must give 9:59 tomorrow, just under 24 hours
        // ahead.
        picked.add(Calendar.MINUTE, -1);
        tapMenu(main, R.string.sleepTimer);
        RadialTimePickerDialog picker = (RadialTimePickerDialog) main.getSupportFragmentManager().findFragmentByTag("timePicker");
        AlertDialog dialog = (AlertDialog) picker.getDialog();
        // EqualizerTest.find collects the TimePicker views under the dialog's decor view; the
        // first one gets the picked hour and minute.
        TimePicker time = EqualizerTest.find(dialog.getWindow().getDecorView(), TimePicker.class, new java.util.ArrayList<TimePicker>()).get(0);
        time.setHour(picked.get(Calendar.HOUR_OF_DAY));
        time.setMinute(picked.get(Calendar.MINUTE));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle();

        ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Activity.ALARM_SERVICE));
        // The next scheduled alarm must fall after now, at most 24 hours away, and at exactly the
        // picked hour and minute.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertTrue(at.after(Calendar.getInstance()));
        assertTrue(alarm.triggerAtTime - System.currentTimeMillis() <= 24L * 60 * 60 * 1000);
        assertEquals(picked.get(Calendar.HOUR_OF_DAY), at.get(Calendar.HOUR_OF_DAY));
        assertEquals(picked.get(Calendar.MINUTE), at.get(Calendar.MINUTE));

        // Sending the alarm's PendingIntent runs what the timer scheduled. Afterwards the player
        // must be paused, not merely not playing.
        alarm.operation.send();
        Device.idle();
        assertFalse(PlayerServiceNewN.playing);
        assertTrue(PlayerServiceNewN.paused);
    }
}
