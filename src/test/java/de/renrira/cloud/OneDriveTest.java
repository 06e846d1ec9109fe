/*
 * Runs the OneDrive source end to end in Robolectric against a local folder. setUp fills a
 * temporary folder with three subfolders of two songs each, five top-level songs and a text file,
 * and points the beat.onedrive.folder system property at it; tearDown clears the property. Each
 * test reaches the listing through openOneDrive, which waits until the listing holds a given count
 * of non-null entries. Tests then act on views built by row and check the listing through names.
 * Row r shows items 2r and 2r+1, and null entries pad the folder group and the song group to even
 * lengths. token reads the stored refresh token, which is empty when signed out.
 */
package de.renrira.cloud;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import de.renrira.Device;
import de.renrira.adapter.SkyDriveFileAdapter;
import de.renrira.audioutils.PlayerServiceNewN;
import de.renrira.beat.AlbumArtCache;
import de.renrira.beat.MainActivity;
import de.renrira.beat.R;
import de.renrira.drawer.SkyDriveHeader;
import de.renrira.drawer.SkyDriveShortcutItem;
import de.renrira.graphics.BubbleImageView;
import de.renrira.onedrive.Item;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The OneDrive screens from the cloud start, on a folder the test fills. */
@RunWith(RobolectricTestRunner.class)
public class OneDriveTest {
    /**
     * Gives each test a fresh temporary directory, so listings never carry over from one test to
     * the next.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Root of the listing; tests also add files to it during a run, such as s0.mp3 or the Rock
     * images.
     */
    File folder;

    @Before
    public void setUp() throws IOException {
        Device.reset();
        folder = tmp.newFolder("onedrive");
        // The three folders and s1..s5 give the 8 non-null entries that openOneDrive(8) waits for,
        // since notes.txt is not listed in the expected names.
        for (String name : new String[]{"Jazz", "Pop", "Rock"}) {
            new File(folder, name).mkdir();
            GoogleDriveTest.song(new File(folder, name), "one.mp3", 1500);
            GoogleDriveTest.song(new File(folder, name), "two.mp3", 2500);
        }
        for (int i = 1; i <= 5; i++) {
            GoogleDriveTest.song(folder, "s" + i + ".mp3", 1000 + i);
        }
        GoogleDriveTest.song(folder, "notes.txt", 10);
        // Must be set before any test opens the source; tearDown removes it so later tests don't
        // see this folder.
        System.setProperty("beat.onedrive.folder", folder.getPath());
    }

    @After
    public void tearDown() {
        System.clearProperty("beat.onedrive.folder");
    }

    /**
     * Opens the OneDrive source from the drawer and blocks until an adapter exists with exactly
     * items non-null entries, counting folders and songs but not padding. The final idle lets
     * pending UI work finish before rows are built.
     */
    static MainActivity openOneDrive(int items) throws InterruptedException {
        MainActivity main = Device.startMain(1);
        Cloud.openSource(main, SkyDriveHeader.class);
        Cloud.until(() -> main.currentAdapter != null && main.currentAdapter.countNonNull() == items);
        Device.idle();
        return main;
    }

    /**
     * Keeps null padding entries as null, so the expected arrays also check where padding falls.
     */
    static String[] names(SkyDriveFileAdapter adapter) {
        String[] names = new String[adapter.items.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = adapter.items.get(i) == null ? null : adapter.items.get(i).getName();
        }
        return names;
    }

    /**
     * Passing no recycled view builds the row afresh from the adapter's current items on every
     * call.
     */
    static View row(MainActivity main, int row) {
        return main.currentAdapter.getView(row, null, main.listView);
    }

    /**
     * Uses the default "" when no refresh token is stored, so an empty result means signed out.
     */
    static String token() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.microsoft.live", 0).getString("refresh_token", "");
    }

    @Test
    public void signsInListsFoldersFirstAndPlaysATappedSongIntoTheCache() throws Exception {
        MainActivity main = openOneDrive(8);
        assertFalse(token().isEmpty());
        // Folders come first, then songs, each group padded with null to an even length: 3 folders
        // take 4 slots and 5 songs take 6.
        assertArrayEquals(new String[]{"Jazz", "Pop", "Rock", null, "s1.mp3", "s2.mp3", "s3.mp3", "s4.mp3", "s5.mp3", null},
                names(main.currentAdapter));

        Cloud.freeSpace("skydrive");
        // Row 2 holds items 4 and 5, so its second card (main2) is s2.mp3, which is index 1 in the
        // queue of five songs.
        row(main, 2).findViewById(R.id.main2).performClick();
        Item tapped = main.currentAdapter.items.get(5);
        // The cache name is the item id with every non-alphanumeric character removed, plus .done,
        // under the skydrive folder of the cache root; the wait needs both this file and playback.
        File cached = new File(AlbumArtCache.getInstance().cacheRoot + "/skydrive/" + tapped.getId().replaceAll("[^A-Za-z0-9]", "") + ".done");
        Cloud.until(() -> cached.exists() && PlayerServiceNewN.playing);
        assertEquals(5, PlayerServiceNewN.playlist.size());
        assertEquals(1, PlayerServiceNewN.currentIndex);
        assertEquals("s2.mp3", PlayerServiceNewN.currentTitle);
        assertArrayEquals(Files.readAllBytes(new File(folder, "s2.mp3").toPath()), Files.readAllBytes(cached.toPath()));

        // A song added re-sorts the folder. Opened again, a tapped song plays, though the queue
        // came from the earlier listing.
        GoogleDriveTest.song(folder, "s0.mp3", 1000);
        // Kept so that the wait below demands a new adapter and not just a matching count.
        SkyDriveFileAdapter first = main.currentAdapter;
        Cloud.openSource(main, SkyDriveHeader.class);
        Cloud.until(() -> main.currentAdapter != first && main.currentAdapter.countNonNull() == 9);
        // With s0.mp3 added the songs are s0..s5, so row 3 holds items 6 and 7 and its main2 card
        // is s3.mp3; the queue now has 6 songs.
        row(main, 3).findViewById(R.id.main2).performClick();
        assertEquals(6, PlayerServiceNewN.playlist.size());
        assertEquals("s3.mp3", PlayerServiceNewN.playlist.get(PlayerServiceNewN.currentIndex).getTitle());

        // A tapped folder card opens the folder.
        SkyDriveFileAdapter root = main.currentAdapter;
        // The first visible child is row 0, whose second card is Pop; the opened folder lists
        // Pop's two songs.
        Cloud.tapOnScreen(main.listView.getChildAt(0).findViewById(R.id.main2));
        Cloud.until(() -> main.currentAdapter != root && main.currentAdapter.countNonNull() == 2);
        assertEquals("Pop", main.getTitle().toString());
    }

    @Test
    public void folderShortcutAndHiddenFolderSurviveARestart() throws Exception {
        MainActivity main = openOneDrive(8);
        // Row 0 holds Jazz and Pop: more opens Jazz's menu and more2 opens Pop's, so Jazz gets a
        // shortcut and Pop is hidden.
        Cloud.touchUp(row(main, 0).findViewById(R.id.more));
        Cloud.tapInDialog(R.id.add_shortcut);
        Cloud.touchUp(row(main, 0).findViewById(R.id.more2));
        Cloud.tapInDialog(R.id.hide_this);
        // With Pop hidden, Rock moves up to item 1.
        assertEquals("Rock", main.currentAdapter.items.get(1).getName());

        Device.reset();
        // After the reset only 7 entries remain (2 folders plus 5 songs), so the hidden folder was
        // kept across it.
        main = openOneDrive(7);
        assertArrayEquals(new String[]{"Jazz", "Rock"}, Arrays.copyOf(names(main.currentAdapter), 2));
        // Takes the last shortcut entry in the drawer; if none were found, -1 would make the get
        // below throw and the test fail.
        int shortcut = -1;
        for (int i = 0; i < main.drawerEntries.size(); i++) {
            if (main.drawerEntries.get(i) instanceof SkyDriveShortcutItem) {
                shortcut = i;
            }
        }
        assertEquals("Jazz", main.drawerEntries.get(shortcut).getTitle());
        Cloud.tapDrawerEntry(main, shortcut);
        // A separate variable for the lambda, because main was reassigned and so is not
        // effectively final.
        MainActivity shown = main;
        Cloud.until(() -> shown.currentAdapter.countNonNull() == 2);
        assertEquals("one.mp3", shown.currentAdapter.items.get(0).getName());
        assertEquals("Jazz", shown.getTitle().toString());
    }

    @Test
    public void folderAndSongMenusPlayAndQueue() throws Exception {
        MainActivity main = openOneDrive(8);
        // Row 1's first card is Rock; playNow queues its two songs and starts at one.mp3, which is
        // waited for.
        row(main, 1).findViewById(R.id.playNow).performClick();
        Cloud.until(() -> PlayerServiceNewN.playlist.size() == 2 && "one.mp3".equals(PlayerServiceNewN.currentTitle));
        assertEquals(0, PlayerServiceNewN.currentIndex);

        Cloud.touchUp(row(main, 0).findViewById(R.id.more));
        // Row 0's first card is Jazz; adding the folder appends its two songs, so 2 + 2 = 4.
        Cloud.tapInDialog(R.id.addFolderToQueue);
        Cloud.until(() -> PlayerServiceNewN.playlist.size() == 4);

        Cloud.touchUp(row(main, 2).findViewById(R.id.more));
        // Row 2's first card is s1.mp3; the single song is appended at index 4 and is checked
        // without waiting, and its key is me/skydrive.
        Cloud.tapInDialog(R.id.addToQueue);
        assertEquals(5, PlayerServiceNewN.playlist.size());
        assertEquals("s1.mp3", PlayerServiceNewN.playlist.get(4).getTitle());
        assertEquals("me/skydrive", PlayerServiceNewN.playlist.get(4).getKey());
    }

    @Test
    public void accountButtonSignsOutAndTheNextVisitSignsInAgain() throws Exception {
        MainActivity main = openOneDrive(8);
        Cloud.touchUp(row(main, 0).findViewById(R.id.more));
        Cloud.tapInDialog(R.id.add_shortcut);
        Cloud.touchUp(Cloud.drawerRow(main, SkyDriveHeader.class).findViewById(R.id.more));
        // Hiding shortcuts from the header menu removes every shortcut entry from the drawer,
        // including the one just added.
        Cloud.tapInDialog(R.id.hide_shortcuts);
        assertFalse(main.drawerEntries.stream().anyMatch(e -> e instanceof SkyDriveShortcutItem));

        Cloud.touchUp(Cloud.drawerRow(main, SkyDriveHeader.class).findViewById(R.id.more));
        // While signed in, the header menu offers clearAccount. Using it empties the token and
        // clears the player's client, and a new menu then hides the option.
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.clearAccount).getVisibility());
        Cloud.tapInDialog(R.id.clearAccount);
        assertEquals("", token());
        assertNull(PlayerServiceNewN.skyDriveClient);
        Cloud.touchUp(Cloud.drawerRow(main, SkyDriveHeader.class).findViewById(R.id.more));
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.clearAccount).getVisibility());

        // Opening the source again signs in by itself, storing both a token and a client.
        Cloud.openSource(main, SkyDriveHeader.class);
        Cloud.until(() -> main.currentAdapter.countNonNull() == 8);
        assertFalse(token().isEmpty());
        assertTrue(PlayerServiceNewN.skyDriveClient != null);
    }

    @Test
    public void folderCardShowsFolderJpgBeforeALargerJpg() throws Exception {
        // Rock gets folder.jpg and the larger big.jpg; the card must end up on folder.jpg, checked
        // by a bitmap width of 40 once no skydrive art tasks remain.
        GoogleDriveTest.jpg(new File(folder, "Rock/folder.jpg"), 40, Color.RED);
        GoogleDriveTest.jpg(new File(folder, "Rock/big.jpg"), 300, Color.BLUE);
        MainActivity main = openOneDrive(8);
        BubbleImageView icon = (BubbleImageView) row(main, 1).findViewById(R.id.file_icon);
        Cloud.until(() -> AlbumArtCache.getInstance().skyDriveTasks.isEmpty() && ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == 40);
    }
}
