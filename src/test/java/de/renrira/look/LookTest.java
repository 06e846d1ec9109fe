/*
 * Drives the look-and-feel controls in MainActivity's drawer pane under Robolectric. Each test
 * checks the control's visible effect on the list, the background picture or the window, and the
 * value it stores in the default shared preferences. Controls are mostly clicked through tap,
 * which opens the drawer, clicks the view, idles and returns the latest dialog; choose and find
 * then pick a labelled view inside that dialog by its exact text. Most tests then assign main a
 * fresh activity from Device.startMain(0) and assert the same look again, so the stored preference
 * is what carries the setting across starts.
 */
package de.renrira.look;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.larswerkman.holocolorpicker.ColorPicker;

import de.renrira.Device;
import de.renrira.beat.AlbumArtCache;
import de.renrira.beat.MainActivity;
import de.renrira.beat.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The look-and-feel controls in the drawer pane change what the list shows, and
 * the change stays for the next start.
 */
@RunWith(RobolectricTestRunner.class)
public class LookTest {
    /**
     * The default shared preferences: setUp writes the library root into them, and tests read back
     * each control's stored choice.
     */
    SharedPreferences prefs;
    /**
     * Reassigned after each Device.startMain(0), so tap, listColour, albumTitle and background
     * always look at the newest activity.
     */
    MainActivity main;

    /** A library folder holding a folder "Album" with a song. */
    @Before
    public void setUp() throws Exception {
        // Reset comes first; the library and the preference written after it are what every test
        // starts from.
        Device.reset();
        File music = Device.folder("Music");
        // The song is 3000 ms long; only its folder matters here, as the list row titled Album
        // that several tests inspect.
        Device.song(Device.folder("Music/Album"), "one.mp3", 3000);
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // The value is a one-element JSON array built by concatenation; for a folder /x/Music it
        // reads ["/x/Music"]. It is committed before startMain, so the first start already lists
        // Album.
        prefs.edit().putString("rootpaths", "[\"" + music.getAbsolutePath() + "\"]").commit();
        main = Device.startMain(0);
    }

    /** Opens the drawer, taps a control of its pane and returns the dialog it opens, if any. */
    Dialog tap(int id) {
        // The drawer opens first because the controls live in its pane; the idle lets the click's
        // work run before the dialog is read.
        main.drawerLayout.openDrawer(Gravity.START);
        main.findViewById(id).performClick();
        Device.idle();
        // If the click opens no dialog, this is whichever dialog was shown before, or null if
        // there was none.
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Depth-first search for the first TextView, or subclass such as a Button, whose text equals
     * text exactly. Children are visited in index order, and null comes back when nothing matches.
     * The instanceof test in the loop condition ends the loop at once for a leaf view.
     */
    static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the choice with the given label (a string resource) in a dialog. */
    void choose(Dialog dialog, int label) {
        // find returns null for an absent label, so a missing choice fails here with a
        // NullPointerException rather than an assertion.
        find(dialog.getWindow().getDecorView(), main.getString(label)).performClick();
        // Advancing the main looper 300 ms before the idle gives work the click posted with a
        // delay time to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Device.idle();
    }

    /** The title of the folder "Album" in the list. */
    TextView albumTitle() {
        // The search covers only the list, so text elsewhere on screen cannot match; the cast
        // fails or null returns if no row reads exactly Album.
        return (TextView) find(main.listView, "Album");
    }

    /**
     * Throws ClassCastException whenever the list background is not a plain ColorDrawable, for
     * example a picture.
     */
    int listColour() {
        return ((ColorDrawable) main.listView.getBackground()).getColor();
    }

    @Test
    public void colourPickerTintsTheListAndTheColourStays() {
        Dialog dialog = tap(R.id.theme_color);
        ColorPicker picker = (ColorPicker) dialog.findViewById(R.id.picker);
        // A touch on the ring's right edge picks red.
        long now = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent, 2 px inside the right edge and halfway down. The list colour
        // is read straight after, so the colour must apply on the down event itself.
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, picker.getWidth() - 2, picker.getHeight() / 2f, 0));
        assertEquals(Color.RED, listColour());

        // The fresh activity must still show red, so the colour comes back from storage rather
        // than from the old instance.
        main = Device.startMain(0);
        assertEquals(Color.RED, listColour());

        // Reset in a newly opened picker brings the list back to #dbdbdb.
        tap(R.id.theme_color).findViewById(R.id.reset).performClick();
        assertEquals(Color.parseColor("#dbdbdb"), listColour());
    }

    @Test
    public void actionBarColourOpensTheDrawerAndValentineBringsItsPicture() {
        // The drawer is closed first, so the assertion below shows that this control opens the
        // drawer itself.
        main.drawerLayout.closeDrawer(main.drawerView);
        main.findViewById(R.id.theme_action_bar).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(main.drawerLayout.isDrawerOpen(Gravity.START));
        // Blue is stored as 2 under actionbarbackground2 and also tints the list holo_blue_light.
        choose(dialog, R.string.blue);
        assertEquals(2, prefs.getInt("actionbarbackground2", 0));
        assertEquals(main.getResources().getColor(R.color.holo_blue_light), listColour());

        // Valentine sits in the same dialog. The length check proves only that ph0.jpg was written
        // non-empty into the album art cache root. The index stored under jasonimage is 0, and the
        // list turns holo_red_light.
        find(dialog.getWindow().getDecorView(), "Valentine").performClick();
        String picture = AlbumArtCache.getInstance().cacheRoot + "/ph0.jpg";
        assertTrue(new File(picture).length() > 0);
        assertEquals(picture, prefs.getString("customimgaepath", ""));
        assertEquals(0, prefs.getInt("jasonimage", -1));
        assertEquals(main.getResources().getColor(R.color.holo_red_light), listColour());
    }

    /** The picture behind the list. */
    Bitmap background() {
        // The casts assume the background ImageView holds a BitmapDrawable; anything else throws
        // instead of returning.
        return ((BitmapDrawable) ((ImageView) main.findViewById(R.id.background_image)).getDrawable()).getBitmap();
    }

    @Test
    public void aPictureFromTheGalleryOrAPlaceholderBecomesTheBackgroundAndCancelUndoesAChoice() throws Exception {
        // A 40 x 30 all-blue PNG, so the background can later be recognised by its width 40 and by
        // its centre pixel at (20, 15).
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap blue = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            blue.eraseColor(Color.BLUE);
            blue.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AlertDialog dialog = (AlertDialog) tap(R.id.theme_gallery);
        // The positive button leads to an ACTION_PICK request for the external image store with
        // request code 496. The test answers that request itself below.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.idle();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        assertEquals(496, pick.requestCode);
        // Delivers RESULT_OK with the PNG's file Uri as if the gallery returned it.
        // customimgaepath must then name an existing file, and jasonimage is -1, against a
        // placeholder index such as 3 below.
        shadowOf(main).receiveResult(pick.intent, MainActivity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        String copy = prefs.getString("customimgaepath", "NONE");
        assertTrue(new File(copy).isFile());
        assertEquals(-1, prefs.getInt("jasonimage", 0));
        assertEquals(40, background().getWidth());
        assertEquals(Color.BLUE, background().getPixel(20, 15));

        // A placeholder chosen in the dialog replaces it; Cancel brings the picked picture back.
        dialog = (AlertDialog) tap(R.id.theme_gallery);
        assertEquals(copy, prefs.getString("customimgaepath", ""));
        assertEquals(-1, prefs.getInt("jasonimage", 0));
        // The spinner is found by position, as the second child of the parent of the
        // galleryTextNew1 text, so reordering that content breaks the lookup.
        ViewGroup content = (ViewGroup) find(dialog.getWindow().getDecorView(), main.getString(R.string.galleryTextNew1)).getParent();
        Spinner placeholders = (Spinner) content.getChildAt(1);
        // Selecting index 3 applies ph3.jpg at once, before any button is pressed. It stores the
        // path and index 3 and replaces the 40 px wide picture.
        placeholders.setSelection(3);
        Device.idle();
        assertEquals(AlbumArtCache.getInstance().cacheRoot + "/ph3.jpg", prefs.getString("customimgaepath", ""));
        assertEquals(3, prefs.getInt("jasonimage", -1));
        assertFalse(background().getWidth() == 40);
        // Cancel restores the path and picture that were set when the dialog opened.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Device.idle();
        assertEquals(copy, prefs.getString("customimgaepath", ""));
        assertEquals(40, background().getWidth());
    }

    @Test
    public void cardStyleDarkensTheCardsStaysAndTakesTheCoversAway() {
        // BACKGROUND is set before the restart, so the list starts with one cover in coverRow1 and
        // black titles.
        prefs.edit().putBoolean("BACKGROUND", true).commit();
        main = Device.startMain(0);
        assertEquals(1, main.coverRow1.getChildCount());
        assertEquals(Color.BLACK, albumTitle().getCurrentTextColor());

        // styleCards stores NEWCARDS true, turns titles white and empties coverRow1 without a
        // restart.
        choose(tap(R.id.theme_card_style), R.string.styleCards);
        assertTrue(prefs.getBoolean("NEWCARDS", false));
        assertEquals(Color.WHITE, albumTitle().getCurrentTextColor());
        assertEquals(0, main.coverRow1.getChildCount());
        // Orange in the same dialog sets the static MainActivity.Theme.accentColor to
        // holo_orange_light.
        choose(tap(R.id.theme_card_style), R.string.orange);
        assertEquals(main.getResources().getColor(R.color.holo_orange_light), MainActivity.Theme.accentColor);

        main = Device.startMain(0);
        assertEquals(Color.WHITE, albumTitle().getCurrentTextColor());
    }

    @Test
    public void cardSizeResizesThePlaylistCoversAndStays() throws Exception {
        // A playlist Mix holding the one song is written straight to the database between open and
        // close. selectDrawerItem(-107) then shows a list with a file_icon.
        main.dbHelper.open();
        de.renrira.beat.DatabaseManager.insertPlaylistTitle("Mix");
        main.dbHelper.addToPlaylist("Mix", AlbumArtCache.getInstance().listFolder(Device.folder("Music/Album").getAbsolutePath()).get(0));
        main.dbHelper.close();
        main.selectDrawerItem(-107);
        Device.idle();
        View cover = main.listView.findViewById(R.id.file_icon);
        int normal = cover.getHeight();

        // Large is stored as 2 and must make the cover strictly taller; the failure message shows
        // both heights.
        choose(tap(R.id.theme_card_size), R.string.large);
        assertEquals(2, prefs.getInt("prefcardssize", 1));
        int large = main.listView.findViewById(R.id.file_icon).getHeight();
        assertTrue(normal + " " + large, large > normal);

        main = Device.startMain(0);
        main.selectDrawerItem(-107);
        Device.idle();
        // Equality in pixels after the restart shows the size is taken from storage again.
        assertEquals(large, main.listView.findViewById(R.id.file_icon).getHeight());
    }

    @Test
    public void textSizeResizesTheRowsAndStays() {
        float normal = albumTitle().getTextSize();
        // xlarge is stored as 4 under TEXTSIZE2 and must enlarge the row title.
        choose(tap(R.id.theme_text_size), R.string.xlarge);
        assertEquals(4, prefs.getInt("TEXTSIZE2", 2));
        float large = albumTitle().getTextSize();
        assertTrue(normal + " " + large, large > normal);

        main = Device.startMain(0);
        // The 0.01 tolerance absorbs float rounding of the restored text size.
        assertEquals(large, albumTitle().getTextSize(), 0.01);
    }

    @Test
    public void swipeEffectAndTheSwitchesStoreTheirChoiceTakeEffectAndStay() {
        Dialog dialog = tap(R.id.theme_swipe);
        // Although tap opened the drawer, it is closed once the swipe dialog shows.
        assertFalse(main.drawerLayout.isDrawerOpen(Gravity.START));
        // Clicking CubeIn stores 1 under swipeanimation immediately, without a confirm button.
        find(dialog.getWindow().getDecorView(), "CubeIn").performClick();
        assertEquals(1, prefs.getInt("swipeanimation", 0));

        // The flag is used as a mask; AND-ing isolates this bit, so other window flags do not
        // affect the check.
        int translucent = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        main.findViewById(R.id.theme_translucent).performClick();
        assertTrue(prefs.getBoolean("TRANSLUCENT", false));
        assertEquals(translucent, main.getWindow().getAttributes().flags & translucent);
        // Turning bubbles off stores drawbubbles false and disables albumArt at once.
        main.findViewById(R.id.theme_bubbles).performClick();
        assertFalse(prefs.getBoolean("drawbubbles", true));
        assertFalse(main.albumArt.enabled);
        main.findViewById(R.id.theme_play_button).performClick();
        // The idle lets the list update before Play is looked up; find returns null if no Play
        // view exists, and the check then throws.
        Device.idle();
        assertFalse(prefs.getBoolean("playbutton", true));
        assertEquals(View.GONE, find(main.listView, "Play").getVisibility());

        main = Device.startMain(0);
        assertTrue(((CompoundButton) main.findViewById(R.id.theme_translucent)).isChecked());
        assertEquals(translucent, main.getWindow().getAttributes().flags & translucent);
        assertFalse(((CompoundButton) main.findViewById(R.id.theme_bubbles)).isChecked());
        // After the restart it is albumArtSmall, not albumArt, whose enabled flag reflects the
        // stored bubbles choice.
        assertFalse(main.albumArtSmall.enabled);
        assertFalse(((CompoundButton) main.findViewById(R.id.theme_play_button)).isChecked());
        assertEquals(View.GONE, find(main.listView, "Play").getVisibility());
    }
}
