/*
 * Runs the Drive screens against a local DriveServer that serves a temporary folder. setUp fills
 * the folder with three subfolders of two songs each, sixty songs and a text file, and passes the
 * server address through beat.drive.url; tearDown stops the server and clears the property.
 * openDrive either stores the account in advance or answers the account chooser, then waits until
 * the adapter holds the expected number of files. The tests check paging and sort order, playing
 * into .done copies and prefetching, shortcuts and hidden folders across a restart, menus,
 * settings actions, and the choice of folder art.
 */
package de.renrira.cloud;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;

import com.google.api.services.drive.model.File;
import com.preferences.PrefsHolder;

import de.renrira.Device;
import de.renrira.adapter.DriveFileAdapter;
import de.renrira.audioutils.PlayerServiceNewN;
import de.renrira.beat.AlbumArtCache;
import de.renrira.beat.MainActivity;
import de.renrira.beat.R;
import de.renrira.drawer.GoogleDriveHeader;
import de.renrira.drawer.GoogleDriveShortcutItem;
import de.renrira.graphics.BubbleImageView;
import de.renrira.utils.Settings;

import drivestub.DriveServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Drive screens from the cloud start, on a folder the test fills. */
@RunWith(RobolectricTestRunner.class)
public class GoogleDriveTest {
    /**
     * A new folder for each test, so the files a test adds, such as s00.mp3 or folder art, never
     * reach another test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    java.io.File drive;

    @Before
    public void setUp() throws IOException {
        Device.reset();
        drive = tmp.newFolder("drive");
        // Each of the three folders holds one.mp3 (1500 bytes) and two.mp3 (2500 bytes).
        for (String folder : new String[]{"Jazz", "Pop", "Rock"}) {
            new java.io.File(drive, folder).mkdir();
            song(new java.io.File(drive, folder), "one.mp3", 1500);
            song(new java.io.File(drive, folder), "two.mp3", 2500);
        }
        // The %02d padding makes names sort in number order, s01 to s60. The size 1000 + i gives
        // each song its own length.
        for (int i = 1; i <= 60; i++) {
            song(drive, String.format("s%02d.mp3", i), 1000 + i);
        }
        // notes.txt is left out of the listing, so the root shows 3 folders + 60 songs = 63 files.
        song(drive, "notes.txt", 10);
        System.setProperty("beat.drive.url", DriveServer.start(drive));
    }

    @After
    public void tearDown() {
        // The server is stopped and the property cleared, so the next test's setUp starts its own
        // server on its own folder.
        DriveServer.stop();
        System.clearProperty("beat.drive.url");
    }

    static void song(java.io.File folder, String name, int size) throws IOException {
        try (FileOutputStream out = new FileOutputStream(new java.io.File(folder, name))) {
            // Writes a song of the given size made only of zero bytes, which is enough for
            // listing, copying and byte comparison.
            out.write(new byte[size]);
        }
    }

    /**
     * The same name is both stored as the kept account and returned by the account chooser, so
     * either way Settings ends up holding it.
     */
    static final String ACCOUNT = "tester@example.com";

    /**
     * Starts in the cloud, opens Drive from the drawer and waits for the whole listing; the account
     * was kept on an earlier start unless signIn, when the user picks it in the account chooser.
     */
    static MainActivity openDrive(int files, boolean signIn) throws InterruptedException {
        // Storing the account under "ACCOUNT" beforehand means opening Drive starts no account
        // chooser.
        if (!signIn) {
            PrefsHolder.getEditor().putString("ACCOUNT", ACCOUNT).commit();
        }
        MainActivity main = Device.startMain(1);
        Cloud.openSource(main, GoogleDriveHeader.class);
        if (signIn) {
            // The chooser is limited to the "com.google" account type. The answer is RESULT_OK
            // with the account name, as a user's pick would give.
            ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
            assertArrayEquals(new String[]{"com.google"}, chooser.intent.getStringArrayExtra("allowableAccountTypes"));
            shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, ACCOUNT));
        }
        // countFiles leaves out the null padding, so it is 63 while files.size() is 64. The
        // adapter is null until the first listing arrives.
        Cloud.until(() -> main.driveAdapter != null && main.driveAdapter.countFiles() == files);
        // One more idle run lets work posted after the listing, such as row building, finish
        // before the test reads views.
        Device.idle();
        return main;
    }

    static String[] titles(DriveFileAdapter adapter) {
        String[] titles = new String[adapter.files.size()];
        for (int i = 0; i < titles.length; i++) {
            // Null padding entries stay null in the array, so asserts can check exactly where a
            // row is filled.
            titles[i] = adapter.files.get(i) == null ? null : adapter.files.get(i).getTitle();
        }
        return titles;
    }

    static View row(MainActivity main, int row) {
        return main.driveAdapter.getView(row, null, main.listView);
    }

    static java.io.File cached(String id) {
        // The copy's name is the file id with every non-alphanumeric character removed, plus
        // .done, under the googledrive folder.
        return new java.io.File(AlbumArtCache.getInstance().cacheRoot + "/googledrive/" + id.replaceAll("[^A-Za-z0-9]", "") + ".done");
    }

    @Test
    public void listsPagesFoldersFirstAndPlaysATappedSongIntoTheCache() throws Exception {
        // Rows hold two entries each, so the 3 folders plus one null fill two rows, and the 60
        // songs start at entry 4.
        MainActivity main = openDrive(63, true);
        assertEquals(ACCOUNT, Settings.getDriveAccount(""));
        DriveFileAdapter adapter = main.driveAdapter;
        // The folder's 64 entries come in two pages of 50: folders first, padded to a whole row,
        // then the songs; notes.txt is left out.
        String[] titles = titles(adapter);
        assertEquals(64, titles.length);
        assertArrayEquals(new String[]{"Jazz", "Pop", "Rock", null, "s01.mp3", "s02.mp3"}, Arrays.copyOf(titles, 6));
        assertEquals("s60.mp3", titles[63]);

        Cloud.freeSpace("googledrive");
        // Row 2 covers entries 4 and 5, and main2 is the second slot, entry 5 (s02.mp3). The queue
        // holds only the 60 songs, so s02 is at index 1.
        row(main, 2).findViewById(R.id.main2).performClick();
        File tapped = adapter.files.get(5);
        Cloud.until(() -> cached(tapped.getId()).exists() && PlayerServiceNewN.playing);
        assertEquals(60, PlayerServiceNewN.playlist.size());
        assertEquals(1, PlayerServiceNewN.currentIndex);
        assertEquals("s02.mp3", PlayerServiceNewN.currentTitle);
        // The cached copy must match the served song byte for byte.
        assertArrayEquals(Files.readAllBytes(new java.io.File(drive, "s02.mp3").toPath()), Files.readAllBytes(cached(tapped.getId()).toPath()));
        // The next song is fetched ahead into its finished copy.
        Cloud.until(() -> cached(adapter.files.get(6).getId()).exists());

        // A song added re-sorts the folder. Opened again while the system has stopped the player,
        // a tapped song still starts there, though the queue came from the earlier listing.
        song(drive, "s00.mp3", 1000);
        // Adding s00.mp3 gives 64 files. Reopening builds a new adapter, which the wait tells
        // apart from the old one.
        Cloud.openSource(main, GoogleDriveHeader.class);
        Cloud.until(() -> main.driveAdapter != adapter && main.driveAdapter.countFiles() == 64);
        // The service is stopped as the system would stop it. The tap below must still build a
        // queue and start there.
        PlayerServiceNewN.instance.onDestroy();
        // After the re-sort, entries 4 to 7 are s00, s01, s02 and s03, and row 3 main2 is entry 7,
        // s03.mp3. The queue now holds 61 songs.
        row(main, 3).findViewById(R.id.main2).performClick();
        assertEquals(61, PlayerServiceNewN.playlist.size());
        assertEquals("s03.mp3", PlayerServiceNewN.playlist.get(PlayerServiceNewN.currentIndex).getTitle());

        // A tapped folder card opens the folder.
        Cloud.tapOnScreen(main.listView.getChildAt(0).findViewById(R.id.main2));
        // The first visible row's second slot is the Pop card, so Pop opens with its two songs and
        // its name as the title.
        Cloud.until(() -> main.driveAdapter != adapter && main.driveAdapter.countFiles() == 2);
        assertEquals("Pop", main.getTitle().toString());
    }

    @Test
    public void folderShortcutAndHiddenFolderSurviveARestart() throws Exception {
        MainActivity main = openDrive(63, false);
        // more belongs to the first slot of row 0 (Jazz), which gets the shortcut. more2 belongs
        // to the second slot (Pop), which is hidden, so Rock moves up to entry 1.
        Cloud.touchUp(row(main, 0).findViewById(R.id.more));
        Cloud.tapInDialog(R.id.add_shortcut);
        Cloud.touchUp(row(main, 0).findViewById(R.id.more2));
        Cloud.tapInDialog(R.id.hide_this);
        assertEquals("Rock", main.driveAdapter.files.get(1).getTitle());

        // After the restart, Pop stays hidden, giving 2 folders + 60 songs = 62.
        Device.reset();
        main = openDrive(62, false);
        assertArrayEquals(new String[]{"Jazz", "Rock"}, Arrays.copyOf(titles(main.driveAdapter), 2));
        // The loop keeps the last shortcut's position. If there is none, shortcut stays -1 and the
        // get below throws.
        int shortcut = -1;
        for (int i = 0; i < main.drawerEntries.size(); i++) {
            if (main.drawerEntries.get(i) instanceof GoogleDriveShortcutItem) {
                shortcut = i;
            }
        }
        assertEquals("Jazz", main.drawerEntries.get(shortcut).getTitle());
        Cloud.tapDrawerEntry(main, shortcut);
        MainActivity shown = main;
        Cloud.until(() -> shown.driveAdapter.countFiles() == 2);
        assertEquals("one.mp3", shown.driveAdapter.files.get(0).getTitle());
        assertEquals("Jazz", shown.getTitle().toString());
    }

    @Test
    public void folderAndSongMenusPlayAndQueue() throws Exception {
        MainActivity main = openDrive(63, false);
        // "Play" on the Rock card plays its songs now.
        row(main, 1).findViewById(R.id.playNow).performClick();
        Cloud.until(() -> PlayerServiceNewN.playlist.size() == 2 && "one.mp3".equals(PlayerServiceNewN.currentTitle));
        assertEquals(0, PlayerServiceNewN.currentIndex);

        // The Jazz menu's queue button appends its songs.
        Cloud.touchUp(row(main, 0).findViewById(R.id.more));
        // Jazz's two songs are appended after Rock's, giving four entries.
        Cloud.tapInDialog(R.id.addFolderToQueue);
        Cloud.until(() -> PlayerServiceNewN.playlist.size() == 4);

        // A song's menu appends that song, under its title.
        Cloud.touchUp(row(main, 2).findViewById(R.id.more));
        // Row 2's first slot is s01.mp3 at the root. The appended entry is keyed "root", the
        // folder it was listed in.
        Cloud.tapInDialog(R.id.addToQueue);
        assertEquals(5, PlayerServiceNewN.playlist.size());
        assertEquals("s01.mp3", PlayerServiceNewN.playlist.get(4).getTitle());
        assertEquals("root", PlayerServiceNewN.playlist.get(4).getKey());
    }

    @Test
    public void settingsToggleShortcutsClearTheCacheAndLogOut() throws Exception {
        MainActivity main = openDrive(63, false);
        Cloud.touchUp(row(main, 0).findViewById(R.id.more));
        Cloud.tapInDialog(R.id.add_shortcut);
        // The shortcut entry must be in the drawer before hide_shortcuts is tried.
        assertTrue(main.drawerEntries.stream().anyMatch(e -> e instanceof GoogleDriveShortcutItem));

        Cloud.touchUp(Cloud.drawerRow(main, GoogleDriveHeader.class).findViewById(R.id.more));
        // Hiding shortcuts removes every Drive shortcut entry from drawerEntries.
        Cloud.tapInDialog(R.id.hide_shortcuts);
        assertFalse(main.drawerEntries.stream().anyMatch(e -> e instanceof GoogleDriveShortcutItem));

        java.io.File cache = new java.io.File(AlbumArtCache.getInstance().cacheRoot, "googledrive");
        cache.mkdirs();
        // 300000 bytes / 1048576 is about 0.286 MB, which is within 0.05 of the 0.3 asserted after
        // the drawer is rebuilt.
        song(cache, "x.done", 300000);
        main.buildDrawerItems();
        assertEquals(0.3, main.googleDriveSizeMb, 0.05);
        Cloud.touchUp(Cloud.drawerRow(main, GoogleDriveHeader.class).findViewById(R.id.more));
        // Clearing empties the googledrive folder and sets googleDriveSizeMb back to 0.
        Cloud.tapInDialog(R.id.clear_cache);
        assertEquals(0, cache.list().length);
        assertEquals(0.0, main.googleDriveSizeMb, 0);

        Cloud.touchUp(Cloud.drawerRow(main, GoogleDriveHeader.class).findViewById(R.id.more));
        Button account = (Button) ShadowDialog.getLatestDialog().findViewById(R.id.clearAccount);
        // The sign-out button shows the signed-in account name on a second line.
        assertEquals("Sign out\n" + ACCOUNT, account.getText().toString());
        account.performClick();
        // Signing out clears the stored account to "" and drops the Drive service, both in the
        // player service and in MainActivity.
        assertEquals("", Settings.getDriveAccount(""));
        assertNull(PlayerServiceNewN.driveService);
        assertNull(MainActivity.getDriveService());
        Cloud.touchUp(Cloud.drawerRow(main, GoogleDriveHeader.class).findViewById(R.id.more));
        // With no account signed in, a freshly built menu hides the sign-out button.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.clearAccount).getVisibility());
    }

    @Test
    public void folderCardShowsFolderJpgBeforeALargerJpg() throws Exception {
        // Rock gets a 40-pixel folder.jpg and a 300-pixel big.jpg. A 40-pixel icon proves that
        // folder.jpg is chosen although the other picture is larger.
        jpg(new java.io.File(drive, "Rock/folder.jpg"), 40, Color.RED);
        jpg(new java.io.File(drive, "Rock/big.jpg"), 300, Color.BLUE);
        MainActivity main = openDrive(63, false);
        BubbleImageView icon = (BubbleImageView) row(main, 1).findViewById(R.id.file_icon);
        Cloud.until(() -> AlbumArtCache.getInstance().driveTasks.isEmpty() && ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == 40);
        // Entry 2 is Rock. Its cache key is "drive" followed by its id with non-alphanumerics
        // removed, in lower case.
        String key = "drive" + main.driveAdapter.files.get(2).getId().replaceAll("[^A-Za-z0-9]", "").toLowerCase();
        Cloud.until(() -> {
            try {
                return AlbumArtCache.getInstance().diskCache.contains(key);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** A JPEG picture of the given size and colour. */
    static void jpg(java.io.File file, int size, int color) throws IOException {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(size, size, java.awt.image.BufferedImage.TYPE_INT_RGB);
        // Every pixel is set to the colour, so the picture has a single colour throughout.
        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) {
                image.setRGB(x, y, color);
            }
        }
        javax.imageio.ImageIO.write(image, "jpg", file);
    }
}
