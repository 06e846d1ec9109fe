/*
 * Exercises the settings screen opened from MainActivity's options menu and the way its answers
 * travel back. openSettings captures the intent MainActivity starts for result and builds
 * PreferenceWithHeaders from it. openHeader taps one header and returns its fragment, and
 * returnToMain finishes the screen and feeds its result code and intent back to main. The
 * background switch and the purchase request reach MainActivity by this route. The cover test
 * follows the same path into CoverOptionsWizard, steps through its pages with choose and next, and
 * checks both the stored preferences and AlbumArtCache after the wizard's result is delivered.
 */
package de.renrira.beat;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.view.ViewGroup;
import android.widget.ListView;

import de.renrira.Device;
import de.renrira.albumcoveroptions.CoverOptionsWizard;
import de.renrira.utils.PreferenceWithHeaders;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings screen from the options menu, its headers, what MainActivity does
 * with its result, and the cover options wizard its cover header leads to.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * These three fields are shared by the helpers within one test. A test sets main first,
     * openSettings sets settingsIntent and settings, and returnToMain needs all three.
     */
    MainActivity main;
    Intent settingsIntent;
    ActivityController<PreferenceWithHeaders> settings;

    @Before
    public void setUp() {
        Device.reset();
    }

    /** Taps "Settings" in the options menu and opens the screen it asks for. */
    void openSettings() {
        RoboMenu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        menu.findMenuItem(main.getString(R.string.settings)).click();
        // Robolectric records the start instead of running it. The screen is built by hand from
        // the same intent, so returnToMain can pass that intent back together with the result.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        settingsIntent = started.intent;
        assertEquals(PreferenceWithHeaders.class.getName(), settingsIntent.getComponent().getClassName());
        settings = Robolectric.buildActivity(PreferenceWithHeaders.class, settingsIntent).setup();
    }

    /** Taps a header of the settings and returns its page. */
    PreferenceFragment openHeader(Class<?> page) {
        PreferenceWithHeaders screen = settings.get();
        // Headers are matched by the class name in their fragment field, and a matching header is
        // clicked. If no header matches, no fragment of that class is found and the method returns
        // null.
        for (int i = 0; i < screen.getListAdapter().getCount(); i++) {
            PreferenceActivity.Header header = (PreferenceActivity.Header) screen.getListAdapter().getItem(i);
            if (page.getName().equals(header.fragment)) {
                screen.onHeaderClick(header, i);
            }
        }
        // Idling lets the fragment transaction from the click commit before the fragment manager
        // is searched.
        Device.idle();
        for (android.app.Fragment fragment : screen.getFragmentManager().getFragments()) {
            if (page.isInstance(fragment)) {
                return (PreferenceFragment) fragment;
            }
        }
        return null;
    }

    /** Leaves the settings (with back, unless a choice closed them) and hands their result on. */
    void returnToMain() {
        PreferenceWithHeaders screen = settings.get();
        // Some choices, such as the cover header, finish the screen themselves; back is pressed
        // only when the screen is still open.
        if (!screen.isFinishing()) {
            screen.onBackPressed();
        }
        // receiveResult delivers the screen's result code and intent to main as the system would
        // once the screen closes.
        shadowOf(main).receiveResult(settingsIntent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        Device.idle();
    }

    /** Taps the choice with the given label on the wizard's pages (each label is on one page). */
    static void choose(CoverOptionsWizard wizard, String label) {
        ViewGroup pager = (ViewGroup) wizard.findViewById(R.id.pager);
        for (int p = 0; p < pager.getChildCount(); p++) {
            // Each pager page is a group whose first child holds the ListView as its second child,
            // so this lookup depends on that page layout.
            ListView list = (ListView) ((ViewGroup) ((ViewGroup) pager.getChildAt(p)).getChildAt(0)).getChildAt(1);
            for (int i = 0; i < list.getCount(); i++) {
                if (label.equals(list.getItemAtPosition(i))) {
                    // Passing the row's view, with its position serving as both position and id,
                    // fires the list's item click listener.
                    list.performItemClick(list.getChildAt(i), i, i);
                    return;
                }
            }
        }
        // Reaching here means no page listed the label, which fails the test.
        throw new AssertionError("no choice " + label);
    }

    /**
     * Presses the wizard's next button and idles, so the page change has finished before the
     * following choice is made.
     */
    static void next(CoverOptionsWizard wizard) {
        wizard.findViewById(R.id.next_button).performClick();
        Device.idle();
    }

    @Test
    public void hiddenFolderCountsShowAndResetClearsTheListAndTable() {
        // Folders hidden in an earlier session.
        DatabaseManager.database = RuntimeEnvironment.getApplication().openOrCreateDatabase("dbdbdb.db", 0, null);
        DatabaseManager.createHiddenFoldersTable();
        DatabaseManager.createHiddenDropboxTable();
        DatabaseManager.createHiddenDriveTable();
        DatabaseManager.createHiddenBoxTable();
        DatabaseManager.createHiddenSkydriveTable();
        // HIDDENFOLDERS appears twice, so the device table gets two rows (/folder0 and /folder1)
        // and each other table gets one. That is why counts below expects 2 followed by 1s.
        String[] tables = {"HIDDENFOLDERS", "HIDDENFOLDERS", "HIDDENFOLDERSDROPBOX", "HIDDENFOLDERSDRIVE", "HIDDENFOLDERSBOX", "HIDDENFOLDERSSKYDRIVE"};
        for (int i = 0; i < tables.length; i++) {
            DatabaseManager.database.execSQL("INSERT INTO " + tables[i] + " (path) VALUES (?)", new Object[]{"/folder" + i});
        }
        // Closing the database before startMain leaves the rows on disk, where MainActivity loads
        // them as an earlier session's.
        DatabaseManager.database.close();
        main = Device.startMain(0);
        openSettings();
        PreferenceFragment page = openHeader(PreferenceWithHeaders.PrefsNavigationDrawer.class);
        // Each summary is the count, a space and the hiddenFolderSummary text. For example, the
        // device key reads "2" followed by that suffix.
        String hidden = " " + main.getString(R.string.hiddenFolderSummary);
        String[] keys = {"hiddenFoldersDevice", "hiddenFoldersDropbox", "hiddenFoldersDrive", "hiddenFoldersBox", "hiddenFoldersSkyDrive"};
        String[] counts = {"2", "1", "1", "1", "1"};
        for (int i = 0; i < keys.length; i++) {
            assertEquals(keys[i], counts[i] + hidden, page.findPreference(keys[i]).getSummary().toString());
        }

        // Calling the click listener directly resets only the device list. Its summary drops to 0,
        // main.excludedFolders empties and its loader returns null, while the Dropbox table keeps
        // its row and main.boxPaths its one entry.
        page.findPreference("hiddenFoldersDevice").getOnPreferenceClickListener().onPreferenceClick(page.findPreference("hiddenFoldersDevice"));
        assertEquals("0" + hidden, page.findPreference("hiddenFoldersDevice").getSummary().toString());
        assertTrue(main.excludedFolders.isEmpty());
        assertEquals(1, main.boxPaths.size());
        main.dbHelper.open();
        assertNull(DatabaseManager.loadHiddenFolders());
        assertEquals(1, DatabaseManager.loadHiddenDropboxFolders().size());
        main.dbHelper.close();
    }

    @Test
    public void backgroundSwitchFillsTheCoversBehindTheList() throws Exception {
        // Three songs: one each in Music/A and Music/B, and one in Music itself, with Music as the
        // only root. The cover row is empty until the background is switched on, after which it
        // holds three children.
        File music = Device.folder("Music");
        Device.song(Device.folder("Music/A"), "a.mp3", 3000);
        Device.song(Device.folder("Music/B"), "b.mp3", 3000);
        Device.song(music, "c.mp3", 3000);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("rootpaths", "[\"" + music.getAbsolutePath() + "\"]").commit();
        main = Device.startMain(0);
        assertEquals(0, main.coverRow1.getChildCount());
        openSettings();
        PreferenceFragment page = openHeader(PreferenceWithHeaders.PrefsBackground.class);
        SwitchPreference background = (SwitchPreference) page.findPreference("BACKGROUND");
        // Calls the change listener directly with true, as a tap on the switch would. returnToMain
        // then hands the result to MainActivity, which is where the background is applied.
        background.getOnPreferenceChangeListener().onPreferenceChange(background, true);
        returnToMain();
        assertTrue(main.backgroundEnabled);
        assertEquals(3, main.coverRow1.getChildCount());
        // The list lets them show through.
        assertTrue(Color.alpha(((ColorDrawable) main.listView.getBackground()).getColor()) < 255);
    }

    @Test
    public void removeAdsOpensThePurchaseDialog() {
        main = Device.startMain(0);
        openSettings();
        PreferenceFragment page = openHeader(PreferenceWithHeaders.PrefsAds.class);
        // Clicking playstore is expected to close settings with a result that makes main add the
        // purchase fragment, which is then found by its tag.
        page.findPreference("playstore").getOnPreferenceClickListener().onPreferenceClick(page.findPreference("playstore"));
        returnToMain();
        assertNotNull(main.getFragmentManager().findFragmentByTag("dunno"));
    }

    @Test
    public void coverHeaderOpensTheWizardWhoseAnswersReachThePreferencesAndTheArtCache() {
        main = Device.startMain(0);
        openSettings();
        openHeader(PreferenceWithHeaders.PrefsCover.class);
        // The cover header finishes the screen instead of showing a page. returnToMain therefore
        // skips back and only passes the result on, and main then starts the wizard for result.
        assertTrue(settings.get().isFinishing());
        returnToMain();

        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CoverOptionsWizard.class.getName(), started.intent.getComponent().getClassName());
        CoverOptionsWizard wizard = Robolectric.buildActivity(CoverOptionsWizard.class, started.intent).setup().get();
        Device.idle();
        // Six answers, one per page in page order. The extra next press after the loop leaves the
        // review page and finishes the wizard.
        String[] answers = {main.getString(R.string.yesSmall), main.getString(R.string.tagsandjpgs), main.getString(R.string.choosefiles),
                main.getString(R.string.coverjpg), main.getString(R.string.jpgsinfolderfirst), main.getString(R.string.sameBehaviour)};
        for (String answer : answers) {
            choose(wizard, answer);
            next(wizard);
        }
        // Finish on the review page.
        next(wizard);
        assertTrue(wizard.isFinishing());

        // With these answers the stored values are: covers on, cover.jpg used but folder.jpg not,
        // COVERSFROM 2, PRIORITY 1, ALLJPGS off and SAME on.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
        assertTrue(prefs.getBoolean("coversyesno", false));
        assertTrue(prefs.getBoolean("FILESCOVERJPG", false));
        assertFalse(prefs.getBoolean("FILESFOLDERJPG", true));
        assertEquals(2, prefs.getInt("COVERSFROM", -1));
        assertEquals(1, prefs.getInt("PRIORITY", -1));
        assertFalse(prefs.getBoolean("ALLJPGS", true));
        assertTrue(prefs.getBoolean("SAME", false));

        // Only once the wizard's result code (with no intent) reaches main are AlbumArtCache's
        // fields checked. They must read priority 2, mode 1, cover.jpg on, folder.jpg off and
        // existing art kept.
        shadowOf(main).receiveResult(started.intent, shadowOf(wizard).getResultCode(), null);
        AlbumArtCache cache = AlbumArtCache.getInstance();
        assertEquals(2, cache.artPriority);
        assertEquals(1, cache.artMode);
        assertTrue(cache.useCoverJpg);
        assertFalse(cache.useFolderJpg);
        assertTrue(cache.keepExistingArt);
    }

    @Test
    public void theWizardShowsWithoutTheMainScreen() {
        // As when it is restored after the app's process was ended.
        CoverOptionsWizard wizard = Robolectric.buildActivity(CoverOptionsWizard.class).setup().get();
        assertTrue(wizard.findViewById(R.id.next_button).isShown());
    }
}
