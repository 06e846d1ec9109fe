/*
 * Robolectric tests of the equalizer screen, the sound dialog and the effects passed to the player
 * service. setUp lists the device's effects through DeviceEffects. Most tests install the
 * DeviceEqualizer shadow, which has five bands of -1500..1500 and "Normal" levels. Assertions read
 * main.equalizer, the static bassBoost and loudnessEnhancer fields of PlayerServiceNewN through
 * reflection, and the "preselect" and "bassboost" preferences.
 */
package de.renrira.beat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.audiofx.BassBoost;
import android.media.audiofx.LoudnessEnhancer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;

import de.renrira.Device;
import de.renrira.audioutils.PlayerServiceNewN;
import de.renrira.dialog.SlideUpMenuDialog;
import de.renrira.model.SampleData;
import de.renrira.utils.Settings;
import de.renrira.utils.VerticalSeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

/**
 * The equalizer screen from the player panel's menu, its presets and the effects it hands
 * to the player service.
 */
@RunWith(RobolectricTestRunner.class)
public class EqualizerTest {

    @Before
    public void setUp() {
        Device.reset();
        // The effect descriptors are registered before any activity starts, so the app finds them
        // when it queries effects.
        DeviceEffects.offer();
    }

    /** The panel's menu button, then "Equalizer", as the user taps them. */
    static MyEqualizer openEqualizer(MainActivity main) {
        main.findViewById(R.id.player_menu).performClick();
        ((SlideUpMenuDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.equalizer).performClick();
        // Robolectric only records a started activity, so the equalizer screen is built by hand
        // from the captured intent.
        Intent started = shadowOf(main).getNextStartedActivity();
        MyEqualizer equalizer = Robolectric.buildActivity(MyEqualizer.class, started).setup().get();
        Device.idle();
        return equalizer;
    }

    /**
     * Collects matching views depth-first, in tree order, into found.
     */
    static <T extends View> ArrayList<T> find(View view, Class<T> type, ArrayList<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
        return found;
    }

    static <T extends View> T first(MyEqualizer screen, Class<T> type) {
        // Returns the first match in tree order and throws if there is none.
        return find(screen.getWindow().getDecorView(), type, new ArrayList<T>()).get(0);
    }

    @Test
    @Config(shadows = DeviceEffects.DeviceEqualizer.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void savedUserPresetIsSelectedAndAppliedAtTheNextStart() {
        MainActivity main = Device.startMain(0);
        MyEqualizer screen = openEqualizer(main);
        Spinner presets = first(screen, Spinner.class);
        // "Normal" (the device's levels), the built-in presets, no "User" yet.
        assertEquals("Normal", ((SampleData) presets.getItemAtPosition(0)).label);
        assertArrayEquals(DeviceEffects.NORMAL, ((SampleData) presets.getItemAtPosition(0)).samples);
        // Nine entries: "Normal" plus the built-in presets.
        assertEquals(9, presets.getCount());
        // The preset row has room for the spinner and the save button (native graphics measure text as a device does).
        assertTrue(presets.getWidth() > 0 && first(screen, ImageButton.class).getWidth() > 0);

        screen.onOffSwitch.setChecked(true);
        screen.bandSeekBars[0].setProgress(1500 + 900);
        screen.bandSeekBars[4].setProgress(1500 - 600);
        assertEquals(900, main.equalizer.getBandLevel((short) 0));
        // The first ImageButton is the save button; saving appends "User".
        first(screen, ImageButton.class).performClick();
        Device.idle();

        // "User" is appended at index 9, which is the value stored under "preselect".
        assertEquals(10, presets.getCount());
        assertEquals("User", ((SampleData) presets.getSelectedItem()).label);
        assertEquals(9, Settings.getPreferences().getInt("preselect", -1));
        assertTrue(main.equalizer.getEnabled());

        // The next start applies the stored preset to the new equalizer.
        Device.reset();
        // A fresh start after the reset must rebuild the levels from the stored preset alone.
        MainActivity again = Device.startMain(0);
        assertEquals(900, again.equalizer.getBandLevel((short) 0));
        assertEquals(-600, again.equalizer.getBandLevel((short) 4));
        assertEquals(-600, ((SampleData) first(openEqualizer(again), Spinner.class).getSelectedItem()).samples[4]);
    }

    @Test
    @Config(shadows = DeviceEffects.DeviceEqualizer.class)
    public void bassBoostAndLoudnessReachTheService() {
        MainActivity main = Device.startMain(0);
        MyEqualizer screen = openEqualizer(main);
        screen.onOffSwitch.setChecked(true);
        ArrayList<SeekBar> bars = new ArrayList<SeekBar>();
        // The plain bars, in tree order, are bass boost first and loudness second; vertical bars
        // are the bands.
        for (SeekBar bar : find(screen.getWindow().getDecorView(), SeekBar.class, new ArrayList<SeekBar>())) {
            if (!(bar instanceof VerticalSeekBar)) {
                bars.add(bar);
            }
        }
        // Progress 50 gives a rounded strength of 500, ten times the progress.
        bars.get(0).setProgress(50);
        BassBoost bassBoost = ReflectionHelpers.getStaticField(PlayerServiceNewN.class, "bassBoost");
        assertEquals(500, bassBoost.getRoundedStrength());
        assertTrue(bassBoost.getEnabled());

        Switch loudness = null;
        for (Switch s : find(screen.getWindow().getDecorView(), Switch.class, new ArrayList<Switch>())) {
            if ("Loudness".contentEquals(s.getText())) {
                loudness = s;
            }
        }
        loudness.setChecked(true);
        assertEquals(View.VISIBLE, bars.get(1).getVisibility());
        bars.get(1).setProgress(300);
        LoudnessEnhancer enhancer = ReflectionHelpers.getStaticField(PlayerServiceNewN.class, "loudnessEnhancer");
        // The loudness bar's progress is passed unchanged as the target gain: 300 gives 300.
        assertEquals(300f, enhancer.getTargetGain(), 0f);
        assertTrue(enhancer.getEnabled());
        loudness.setChecked(false);
        assertFalse(enhancer.getEnabled());
    }

    @Test
    @Config(shadows = DeviceEffects.DeviceEqualizer.class)
    public void switchKeepsThePickedPresetAndTheSavedBassBoost() {
        // The saved bass boost must survive the switch being turned on.
        Settings.getPreferences().edit().putInt("bassboost", 500).commit();
        MyEqualizer screen = openEqualizer(Device.startMain(0));
        // The preset is picked before the switch goes on; turning it on must keep preselect at 3.
        first(screen, Spinner.class).setSelection(3);
        Device.idle();
        screen.onOffSwitch.setChecked(true);
        assertEquals(3, Settings.getPreferences().getInt("preselect", -1));
        BassBoost bassBoost = ReflectionHelpers.getStaticField(PlayerServiceNewN.class, "bassBoost");
        assertEquals(500, bassBoost.getRoundedStrength());
    }

    @Test
    @Config(shadows = DeviceEffects.NoEqualizer.class)
    public void withoutAnEqualizerTheMenuOffersNone() {
        MainActivity main = Device.startMain(0);
        assertFalse(main.equalizerAvailable);
        main.findViewById(R.id.player_menu).performClick();
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.equalizer).getVisibility());
    }

    @Test
    @Config(shadows = DeviceEffects.DeviceEqualizer.class)
    public void soundDialogShowsTheStoredPresetAndAppliesAPickedOne() {
        // With preselect 2 stored, the start applies "Rock", and band 0 reads 500.
        Settings.getPreferences().edit().putInt("preselect", 2).commit();
        MainActivity main = Device.startMain(0);
        assertEquals(500, main.equalizer.getBandLevel((short) 0));
        SoundMenuTest.tapMenu(main, R.string.sound);
        Spinner presets = (Spinner) ShadowDialog.getLatestDialog().findViewById(R.id.preset_spinner);
        assertEquals("Rock", ((SampleData) presets.getSelectedItem()).label);
        // Picking index 3 in the dialog both stores it and applies it: band 0 becomes -100 and
        // band 2 becomes 500.
        presets.setSelection(3);
        Device.idle();
        assertEquals(3, Settings.getPreferences().getInt("preselect", -1));
        assertEquals(-100, main.equalizer.getBandLevel((short) 0));
        assertEquals(500, main.equalizer.getBandLevel((short) 2));
    }
}
