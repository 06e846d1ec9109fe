/*
 * Drives the main activity over a small fake Music folder to check what the folder lists show, and
 * what taps and "more" menus do to the player queue, the drawer shortcuts, the root folders and
 * hidden folders. setUp builds the same tree and tags before every test, stores Music as the only
 * root folder, and only then starts the activity, so it opens on Music. queue() reads the player
 * service's static playlist. The other library tests call rootPaths to write the root folders
 * before they start their own activity.
 */
package de.renrira.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.preference.PreferenceManager;

import de.renrira.Device;
import de.renrira.audioutils.PlayerServiceNewN;
import de.renrira.beat.MainActivity;
import de.renrira.beat.R;
import de.renrira.drawer.FolderShortcutItem;
import de.renrira.frags.AlbumsFragment;
import de.renrira.model.MediaItem;
import de.renrira.utils.DrawerItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

/** Browsing the device's folders, playing a file, and the folder menus. */
@RunWith(RobolectricTestRunner.class)
public class LocalFoldersTest {
    File music;
    File album1;
    File album2;
    /**
     * Started in setUp; the hidden-folder test replaces it with a fresh start.
     */
    MainActivity main;

    /** Music holds Album1 (two songs, a dot-file song and a text file), Album2 (one song) and a hidden folder. */
    @Before
    public void setUp() throws Exception {
        Device.reset();
        music = Device.folder("Music");
        album1 = Device.folder("Music/Album1");
        album2 = Device.folder("Music/Album2");
        Device.song(album1, "a.mp3", 60000);
        Device.song(album1, "b.mp3", 60000);
        // This file has a playable extension but starts with a dot, and notes.txt has no music
        // extension; the first test expects neither in the Album1 list.
        Device.song(album1, "._a.mp3", 60000);
        Device.song(album1, "notes.txt", 10);
        Device.song(album2, "c.mp3", 60000);
        // d.mp3 sits inside a dot-folder, so the whole ".private" folder must stay out of the
        // Music list.
        Device.song(Device.folder("Music/.private"), "d.mp3", 60000);
        // Only the three real songs get tags; rows show these titles rather than file names, and
        // the taps below search for the titles.
        Device.tag(new File(album1, "a.mp3"), "Song A", "Artist X", "Album Y", 1, 1);
        Device.tag(new File(album1, "b.mp3"), "Song B", "Artist X", "Album Y", 1, 2);
        Device.tag(new File(album2, "c.mp3"), "Song C", "Artist Z", "Album W", 2, 1);
        // Music was added to the library earlier, so the app opens it.
        rootPaths(music);
        // The preference is written before this start, so the first screen is the Music root
        // folder, as the first test checks.
        main = Device.startMain(0);
    }

    /**
     * Stores the folders as a JSON array of absolute paths under "rootpaths", e.g.
     * ["/x/Music","/x/Other"] for two folders, or "[]" for none; the comma test uses length > 1
     * because the builder already holds "[", and commit() writes at once so the next activity
     * start sees the value.
     */
    static void rootPaths(File... folders) {
        StringBuilder json = new StringBuilder("[");
        for (File folder : folders) {
            json.append(json.length() > 1 ? "," : "").append('"').append(folder.getAbsolutePath()).append('"');
        }
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("rootpaths", json.append(']').toString()).commit();
    }

    /**
     * Keeps only each queued file's name, e.g. ".../Album1/a.mp3" becomes "a.mp3", so the
     * assertions do not depend on the storage path.
     */
    static ArrayList<String> queue() {
        ArrayList<String> paths = new ArrayList<String>();
        for (MediaItem item : PlayerServiceNewN.playlist) {
            paths.add(new File(item.getPath()).getName());
        }
        return paths;
    }

    @Test
    public void aFolderListsItsPlayableFilesAndLeavesHiddenOnesOut() {
        assertEquals("Music", main.getTitle().toString());
        String folders = Screen.texts(main);
        assertTrue(folders, folders.contains("Album1") && folders.contains("Album2"));
        assertFalse(folders, folders.contains(".private"));

        Screen.tap(main, "Album1");
        assertEquals("Album1", main.getTitle().toString());
        String files = Screen.texts(main);
        assertTrue(files, files.contains("Song A") && files.contains("Song B"));
        assertFalse(files, files.contains("._a.mp3") || files.contains("notes.txt"));
        // The count covers only the two listed songs, not the dot-file or the text file.
        assertTrue(files, files.contains("2 songs"));
    }

    @Test
    public void tappingAFileQueuesItsFolderAndPlaysThatIndex() {
        Screen.tap(main, "Album1");
        Screen.tap(main, "Song B");
        // The dot-file is not in the list, so it is not in the queue either: the tapped row plays.
        assertEquals("[a.mp3, b.mp3]", queue().toString());
        assertEquals(1, PlayerServiceNewN.currentIndex);
        assertEquals("Song B", PlayerServiceNewN.currentTitle);
        assertTrue(PlayerServiceNewN.mediaPlayer.isPlaying());

        // Tapped while the system has stopped the player, a song starts there too.
        PlayerServiceNewN.instance.onDestroy();
        // Even after the service's onDestroy, a tap sets the static index again, here to Song A's
        // position 0.
        Screen.tap(main, "Song A");
        assertEquals(0, PlayerServiceNewN.currentIndex);
    }

    @Test
    public void playNowAndAddToQueueFromAFolderCard() {
        // card returns playNow or playNow2, depending on whether Album2 sits in the left or right
        // half of its row.
        Screen.card(main, "Album2", R.id.playNow, R.id.playNow2).performClick();
        // performClick skips Screen.tap, so the app is run by hand to let the card flip and
        // playback finish.
        Screen.settle();
        assertEquals("[c.mp3]", queue().toString());
        assertEquals("Song C", PlayerServiceNewN.currentTitle);

        Screen.more(main, "Album1");
        Screen.tapInDialog("Add folder to queue");
        // The confirmation dialog shows the folder's song count before anything is queued.
        assertTrue(Screen.texts(Screen.dialog().getWindow().getDecorView()).contains("2 songs"));
        Screen.press(AlertDialog.BUTTON_POSITIVE);
        // Album1's songs are appended after c.mp3 in list order, and the current song stays Song
        // C.
        assertEquals("[c.mp3, a.mp3, b.mp3]", queue().toString());
        assertEquals("Song C", PlayerServiceNewN.currentTitle);
    }

    @Test
    public void aShortcutGoesToTheDrawerAndRemovingTheRootFolderDropsIt() {
        Screen.more(main, "Album1");
        Screen.tapInDialog("Add shortcut");
        ArrayList<String> shortcuts = new ArrayList<String>();
        int album1Shortcut = -1;
        for (DrawerItem item : main.drawerEntries) {
            if (item instanceof FolderShortcutItem) {
                shortcuts.add(item.getTitle());
                // Keeps the index of the last shortcut found; with the entries in the order Music,
                // Album1, that is Album1's position.
                album1Shortcut = main.drawerEntries.indexOf(item);
            }
        }
        assertEquals("[Music, Album1]", shortcuts.toString());

        // Hands that drawer position to the list's item click, as the drawer list does.
        Screen.tapDrawerEntry(main, album1Shortcut);
        assertEquals("Album1", main.getTitle().toString());

        // The folder's own menu (on its header) offers to remove it from the root folders.
        Screen.touchUp(main.findViewById(R.id.moreTop));
        Screen.tapInDialog("Remove root folder");
        // main.rootPaths is read only after loadRootPaths(); the expected list is Music alone, so
        // Album1's entry is gone after the removal.
        main.loadRootPaths();
        assertEquals("[" + music.getAbsolutePath() + "]", main.rootPaths.toString());
    }

    @Test
    public void aHiddenFolderLeavesTheListsAndStaysHidden() {
        Screen.more(main, "Album2");
        Screen.tapInDialog("Hide this folder");
        assertFalse(Screen.texts(main).contains("Album2"));

        // A new activity start checks that the hidden state outlives the activity, not only the
        // refreshed list.
        main = Device.startMain(0);
        assertFalse(Screen.texts(main).contains("Album2"));
        Screen.openDrawerItem(main, de.renrira.drawer.AlbumsHeader.class);
        assertTrue(Screen.content(main) instanceof AlbumsFragment);
        String albums = Screen.texts(main);
        assertTrue(albums, albums.contains("Album Y"));
        // Album W is tagged only on c.mp3 in the hidden Album2, so the Albums screen drops it
        // while Album Y stays.
        assertFalse(albums, albums.contains("Album W"));
    }
}
