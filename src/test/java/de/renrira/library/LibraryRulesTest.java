/*
 * Checks the local library's listing and sort rules through the UI. setUp resets the device,
 * creates Music and Music/Mix, and passes Music to LocalFoldersTest.rootPaths; each test then
 * starts the main screen and taps Mix. listed reads the shown DeviceFileAdapter's files with their
 * null padding kept, so each expectation is the whole padded list as a string. The sort tests
 * change the order through the top menu's Sort dialog and compare both the stored Settings value
 * and the listing.
 */
package de.renrira.library;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import de.renrira.Device;
import de.renrira.adapter.DeviceFileAdapter;
import de.renrira.beat.DatabaseManager;
import de.renrira.beat.MainActivity;
import de.renrira.beat.R;
import de.renrira.utils.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

/**
 * The rules of the new classes the library rests on: Settings' defaults and keys as the
 * dialogs write them, and FileListLoader's listing.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryRulesTest {
    File music;
    /**
     * The folder that every test lists.
     */
    File mix;

    @Before
    public void setUp() throws Exception {
        Device.reset();
        music = Device.folder("Music");
        mix = Device.folder("Music/Mix");
        LocalFoldersTest.rootPaths(music);
    }

    static ArrayList<String> listed(MainActivity main) {
        ArrayList<String> names = new ArrayList<String>();
        // Null entries are padding and stay null in the result.
        for (File file : ((DeviceFileAdapter) Screen.content(main).getListAdapter()).files) {
            names.add(file == null ? null : file.getName());
        }
        return names;
    }

    @Test
    public void theFileListHasFoldersFirstThenPlayableFilesEachPaddedToPairs() throws Exception {
        // The .git folder is left out for its leading dot, and Old because it is recorded as
        // hidden; among the files, cover.jpg and .x.mp3 are left out too.
        Device.folder("Music/Mix/Sub");
        Device.folder("Music/Mix/.git");
        Device.folder("Music/Mix/Old");
        for (String name : new String[]{"x.MP3", "y.wma", "z.flac", "k.mid", "cover.jpg", ".x.mp3"}) {
            Device.song(mix, name, 100);
        }
        // Old was hidden in an earlier session.
        DatabaseManager.database = RuntimeEnvironment.getApplication().openOrCreateDatabase("dbdbdb.db", 0, null);
        // The hidden folder is written into the database file before the app starts, and the
        // database is closed again before the main screen opens.
        DatabaseManager.createHiddenFoldersTable();
        DatabaseManager.database.execSQL("INSERT INTO HIDDENFOLDERS (path) VALUES (?)", new Object[]{new File(mix, "Old").getAbsolutePath()});
        DatabaseManager.database.close();

        MainActivity main = Device.startMain(0);
        Screen.tap(main, "Mix");
        // The one folder is padded to two slots. The four playable files sort by name, x.MP3
        // counts as playable despite its upper-case extension, and four files need no padding.
        assertEquals("[Sub, null, k.mid, x.MP3, y.wma, z.flac]", listed(main).toString());

        // A file that arrives while the folder is shown is listed (the loader watches the folder).
        Device.song(mix, "a.ogg", 100);
        // Polls for up to five seconds, idling between checks, until the folder watcher lists the
        // new file.
        long end = System.currentTimeMillis() + 5000;
        while (!listed(main).contains("a.ogg") && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            Device.idle();
        }
        // Five files now, so a null pads them to six.
        assertEquals("[Sub, null, a.ogg, k.mid, x.MP3, y.wma, z.flac, null]", listed(main).toString());
    }

    @Test
    public void theSortOrderIsReadAsTheSortDialogWritesIt() throws Exception {
        Device.tag(Device.song(mix, "a.mp3", 100), "Zulu", "Artist", "Album", 1, 2);
        Device.tag(Device.song(mix, "b.mp3", 100), "Alpha", "Artist", "Album", 1, 3);
        Device.tag(Device.song(mix, "c.mp3", 100), "Mike", "Artist", "Album", 1, 1);
        MainActivity main = Device.startMain(0);
        Screen.tap(main, "Mix");
        // Nothing stored: file names, ascending, which the dialog shows as chosen.
        assertEquals(2, Settings.getSortOrder(2));
        assertEquals("[a.mp3, b.mp3, c.mp3, null]", listed(main).toString());
        Screen.touchUp(main.findViewById(R.id.moreTop));
        Screen.tapInDialog("Sort");
        // The dialog's checked position matches the stored value 2, so list positions and stored
        // sort values line up.
        ListView orders = ((android.app.AlertDialog) Screen.dialog()).getListView();
        assertEquals(2, orders.getCheckedItemPosition());

        Screen.tapInDialog("Title \u2191");
        // Title ascending is stored as 0: Alpha (b), Mike (c), Zulu (a), then a null pads three
        // files to four.
        assertEquals(0, Settings.getSortOrder(2));
        assertEquals("[b.mp3, c.mp3, a.mp3, null]", listed(main).toString());

        Screen.touchUp(main.findViewById(R.id.moreTop));
        Screen.tapInDialog("Sort");
        Screen.tapInDialog("Track \u2193");
        // Track descending is stored as 5: tracks 3 (b), 2 (a), 1 (c).
        assertEquals(5, Settings.getSortOrder(2));
        assertEquals("[b.mp3, a.mp3, c.mp3, null]", listed(main).toString());
    }

    @Test
    public void trackOrderPutsUntaggedFilesAfterTaggedOnes() throws Exception {
        Device.tag(Device.song(mix, "a.mp3", 100), "A", "Artist", "Album", 1, 12);
        Device.tag(Device.song(mix, "b.mp3", 100), "B", "Artist", "Album", 1, 3);
        Device.song(mix, "0.mp3", 100);
        MainActivity main = Device.startMain(0);
        Screen.tap(main, "Mix");
        Screen.touchUp(main.findViewById(R.id.moreTop));
        Screen.tapInDialog("Sort");
        Screen.tapInDialog("Track \u2191");
        // Track order compares numbers, so 3 comes before 12; the untagged 0.mp3 goes last even
        // though its name sorts first.
        assertEquals("[b.mp3, a.mp3, 0.mp3, null]", listed(main).toString());
    }
}
