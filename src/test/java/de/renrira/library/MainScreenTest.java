/*
 * Checks what the main activity does on start, which screen each drawer entry opens, and how the
 * device/cloud switch changes the stored "typetype" value, the drawer and the back stack. setUp
 * makes one song in Music/Album1 and, unlike the other library tests, stores no root folder, so a
 * start on the device asks where to begin; tests that need the Music shortcut call
 * LocalFoldersTest.rootPaths before starting. drawer() and typetype() give the assertions what
 * they compare: the entries as class names with titles, and the stored source number.
 */
package de.renrira.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.widget.ListView;
import android.widget.Spinner;

import de.renrira.Device;
import de.renrira.beat.MainActivity;
import de.renrira.beat.R;
import de.renrira.drawer.AlbumsHeader;
import de.renrira.drawer.AllHeader;
import de.renrira.drawer.ArtistsHeader;
import de.renrira.drawer.FolderHeader;
import de.renrira.drawer.HelpHeader;
import de.renrira.drawer.MoreHeader;
import de.renrira.drawer.PlaylistsHeader;
import de.renrira.drawer.RatedHeader;
import de.renrira.drawer.RecentHeader;
import de.renrira.drawer.RecentlyAddedHeader;
import de.renrira.drawer.SourceHeader;
import de.renrira.frags.AlbumsFragment;
import de.renrira.frags.ArtistsFragment;
import de.renrira.frags.FilesFragment;
import de.renrira.frags.PlaylistFragment;
import de.renrira.frags.RecentFragment;
import de.renrira.frags.SearchFragment;
import de.renrira.frags.TagAlbumsFragment;
import de.renrira.utils.DrawerItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

/** The start of the main screen, its drawer, and the device/cloud switch. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Kept so tests can pass it to LocalFoldersTest.rootPaths.
     */
    File music;

    @Before
    public void setUp() throws Exception {
        Device.reset();
        music = Device.folder("Music");
        Device.song(Device.folder("Music/Album1"), "a.mp3", 60000);
    }

    /**
     * Each entry becomes its class's simple name plus " " and its title when the title is not
     * empty, e.g. "FolderShortcutItem Music" or plain "HelpHeader", so whole drawers compare as
     * one string.
     */
    static ArrayList<String> drawer(MainActivity main) {
        ArrayList<String> entries = new ArrayList<String>();
        for (DrawerItem item : main.drawerEntries) {
            entries.add(item.getClass().getSimpleName() + (item.getTitle().isEmpty() ? "" : " " + item.getTitle()));
        }
        return entries;
    }

    static int typetype() {
        // The default -1 separates "never written" from 0, the device, and 1, the cloud; the
        // spinner test shows selection 0 is "On this device" and selection 1 is the cloud.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getInt("typetype", -1);
    }

    @Test
    public void firstStartOnTheDeviceAsksWhereToStartAndGoesHome() {
        MainActivity main = Device.startMain(0);
        // With no root folder stored, a start with 0 stores 0 and shows the start question.
        assertEquals(0, typetype());
        AlertDialog start = (AlertDialog) Screen.dialog();
        assertTrue(start.isShowing());
        assertEquals("All folders", start.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

        Screen.press(AlertDialog.BUTTON_POSITIVE);
        // The storage root, with its parent on top, from where folders are added to the library.
        assertTrue(main.isRootMode);
        assertEquals(Environment.getExternalStorageDirectory().getName(), main.getTitle().toString());
        // Screen.texts ends every text with ";", so "..;" and "Music;" match whole row texts
        // rather than parts of longer names.
        assertTrue(Screen.texts(main), Screen.texts(main).contains("..;") && Screen.texts(main).contains("Music;"));
    }

    @Test
    public void closingTheStartQuestionOpensTheMusicFolder() {
        MainActivity main = Device.startMain(0);
        // Closing the question with the negative button opens the Music folder as a plain folder,
        // not in root mode.
        Screen.press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(Screen.content(main) instanceof FilesFragment);
        assertFalse(main.isRootMode);
        // The title equals Environment.DIRECTORY_MUSIC, the name of the standard music folder.
        assertEquals(Environment.DIRECTORY_MUSIC, main.getTitle().toString());
    }

    @Test
    public void theLauncherAndTheChatHeadNameTheSourceAsNumberOrText() {
        // Started with 1, the activity opens with the drawer already open and stores 1.
        assertTrue(Device.startMain(1).drawerLayout.isDrawerOpen(Gravity.START));
        assertEquals(1, typetype());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("from", "cloud");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // buildActivity does not go through Device.startMain, so pending work is run here before
        // the checks.
        Device.idle();
        assertEquals(1, typetype());
        assertTrue(main.drawerLayout.isDrawerOpen(Gravity.START));
        // The cloud drawer has no FolderHeader entry, because the local folders belong to the
        // device source.
        assertFalse(drawer(main).contains("FolderHeader"));

        // The same Intent is reused with "from" replaced; "device" stores 0 and brings
        // FolderHeader back.
        intent.putExtra("from", "device");
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Device.idle();
        assertEquals(0, typetype());
        // The plain name matches because the header's title is empty, so drawer() lists it without
        // a title.
        assertTrue(drawer(main).contains("FolderHeader"));
    }

    @Test
    public void theDrawerOpensEachScreenOfTheDevice() {
        LocalFoldersTest.rootPaths(music);
        MainActivity main = Device.startMain(0);
        // With one root folder the drawer has twelve entries, and its single shortcut comes right
        // after FolderHeader.
        assertEquals("[SourceHeader, FolderHeader, FolderShortcutItem Music, RecentHeader, PlaylistsHeader, RecentlyAddedHeader,"
                + " ArtistsHeader, AlbumsHeader, AllHeader, RatedHeader, MoreHeader, HelpHeader]", drawer(main).toString());
        // Each row holds the header to tap, the fragment expected in the content frame, and the
        // expected title; RecentlyAddedHeader and RatedHeader both open a SearchFragment and
        // differ only by title.
        Object[][] screens = {
                {FolderHeader.class, FilesFragment.class, "Music"},
                {RecentHeader.class, RecentFragment.class, "Recent"},
                {PlaylistsHeader.class, PlaylistFragment.class, "Playlists"},
                {RecentlyAddedHeader.class, SearchFragment.class, "Recently added"},
                {ArtistsHeader.class, ArtistsFragment.class, "Artists"},
                {AlbumsHeader.class, AlbumsFragment.class, "Albums"},
                {AllHeader.class, TagAlbumsFragment.class, "All"},
                {RatedHeader.class, SearchFragment.class, "Rated"},
        };
        for (Object[] screen : screens) {
            // Reopened on every pass, because each entry closes the drawer, which the last check
            // in the loop asserts.
            main.drawerLayout.openDrawer(Gravity.START);
            Screen.openDrawerItem(main, (Class<?>) screen[0]);
            assertEquals(screen[1], Screen.content(main).getClass());
            assertEquals(screen[2], main.getTitle().toString());
            assertFalse(main.drawerLayout.isDrawerOpen(Gravity.START));
        }
    }

    @Test
    public void moreCollapsesTheDrawerAndFolderMoreHidesTheShortcuts() {
        LocalFoldersTest.rootPaths(music);
        MainActivity main = Device.startMain(0);
        // MoreHeader toggles: the first tap stores COLLAPSED = true and drops the entries from
        // RecentlyAddedHeader to RatedHeader, and the second tap brings AlbumsHeader back.
        Screen.openDrawerItem(main, MoreHeader.class);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("COLLAPSED", false));
        assertEquals("[SourceHeader, FolderHeader, FolderShortcutItem Music, RecentHeader, PlaylistsHeader, MoreHeader, HelpHeader]",
                drawer(main).toString());
        Screen.openDrawerItem(main, MoreHeader.class);
        assertTrue(drawer(main).contains("AlbumsHeader"));

        // The "more" button lives in the FolderHeader row that drawerRow builds; touchUp sends it
        // the ACTION_UP that opens its menu.
        Screen.touchUp(Screen.drawerRow(main, FolderHeader.class).findViewById(R.id.more));
        Screen.tapInDialog("Hide shortcuts");
        assertFalse(drawer(main).contains("FolderShortcutItem Music"));
        // The read defaults to true, so the check passes only when hiding has actually written
        // false under "shortcutsfolder".
        assertFalse(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("shortcutsfolder", true));
    }

    @Test
    public void helpOpensTheHelpPage() {
        MainActivity main = Device.startMain(0);
        Screen.openDrawerItem(main, HelpHeader.class);
        // Help opens no fragment; it starts an ACTION_VIEW activity, which the shadow records for
        // this check.
        Intent help = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals("http://www.help.example/help.html", help.getDataString());
    }

    @Test
    public void theSourceSpinnerSwitchesToTheCloudAndBack() {
        LocalFoldersTest.rootPaths(music);
        MainActivity main = Device.startMain(0);
        Screen.tap(main, "Album1");
        // Opening a folder pushes exactly one back-stack entry.
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());

        main.drawerLayout.openDrawer(Gravity.START);
        Screen.settle();
        ListView list = (ListView) main.findViewById(R.id.drawer_list);
        // The source spinner sits in the drawer's first row, the SourceHeader.
        Spinner spinner = (Spinner) list.getChildAt(0).findViewById(R.id.spinnerSource);
        // The spinner's selected view is read through Screen.texts, with its ";" separators
        // removed.
        assertEquals("On this device", Screen.texts(spinner.getSelectedView()).replace(";", ""));
        spinner.setSelection(1);
        Screen.settle();
        assertEquals(1, typetype());
        // Switching to the cloud pops the folder entry off the back stack and shows the Cloud
        // screen.
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals("Cloud", main.getTitle().toString());
        assertFalse(drawer(main).contains("FolderHeader"));

        main.drawerLayout.openDrawer(Gravity.START);
        Screen.settle();
        // The spinner is fetched again from the first row, because the drawer's entries changed
        // with the switch.
        spinner = (Spinner) list.getChildAt(0).findViewById(R.id.spinnerSource);
        spinner.setSelection(0);
        Screen.settle();
        assertEquals(0, typetype());
        // Switching back to the device brings back the Music shortcut from the stored root folder.
        assertTrue(drawer(main).contains("FolderShortcutItem Music"));
    }
}
