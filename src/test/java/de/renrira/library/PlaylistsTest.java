/*
 * Exercises playlists through the UI: made from folder and song menus, opened and played, trimmed,
 * deleted, copied, built from the queue, and imported from .m3u and .pls files. setUp tags three
 * songs in two albums, stores Music as the root folder and starts the activity. The database is
 * checked through stored(), which opens and closes main.dbHelper around a static DatabaseManager
 * lookup, and the player through PlayerServiceNewN's static fields. newPlaylist and checkBoxes
 * deal with the dialogs after "Add to playlist": the playlist picker, and the song list with check
 * boxes.
 */
package de.renrira.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.CheckBox;

import de.renrira.Device;
import de.renrira.audioutils.PlayerServiceNewN;
import de.renrira.beat.DatabaseManager;
import de.renrira.beat.MainActivity;
import de.renrira.beat.R;
import de.renrira.drawer.PlaylistsHeader;
import de.renrira.frags.PlaylistFragment;
import de.renrira.frags.PlaylistItemFragment;
import de.renrira.model.MediaItem;
import de.renrira.model.Section;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

/** Playlists (made, filled, played, trimmed, deleted, imported) and the queue. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistsTest {
    File music;
    File album1;
    File album2;
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        Device.reset();
        music = Device.folder("Music");
        album1 = Device.folder("Music/Album1");
        album2 = Device.folder("Music/Album2");
        // Device.song returns the file it made, so the file is tagged in the same step.
        Device.tag(Device.song(album1, "a.mp3", 60000), "Song A", "Artist X", "Album Y", 1, 1);
        Device.tag(Device.song(album1, "b.mp3", 60000), "Song B", "Artist X", "Album Y", 1, 2);
        Device.tag(Device.song(album2, "c.mp3", 60000), "Song C", "Artist Z", "Album W", 2, 1);
        // Written before the start, so the activity opens on Music with Album1 and Album2 as
        // cards.
        LocalFoldersTest.rootPaths(music);
        main = Device.startMain(0);
    }

    /** The titles of the songs of the stored playlist, or null when there is none. */
    ArrayList<String> stored(String playlist) {
        // The helper is opened before the static lookup and closed after it; titles come back in
        // stored order.
        main.dbHelper.open();
        Section section = DatabaseManager.getPlaylist(playlist);
        main.dbHelper.close();
        if (section == null) {
            return null;
        }
        ArrayList<String> titles = new ArrayList<String>();
        for (MediaItem item : section.children) {
            titles.add(item.getTitle());
        }
        return titles;
    }

    /** Picks "new playlist" in the playlist list and keeps the name it offers. */
    static void newPlaylist() {
        // The "Playlist" row starts a new playlist; OK keeps the offered name, which the tests
        // expect as "Playlist 1" for the first, "Playlist 2" next.
        Screen.tapInDialog("Playlist");
        Screen.press(AlertDialog.BUTTON_POSITIVE);
    }

    /** The check boxes of the dialog shown last. */
    static ArrayList<CheckBox> checkBoxes(android.view.View view, ArrayList<CheckBox> found) {
        // Walks the view tree depth first, so boxes come in layout order; the same list is passed
        // into the recursive calls and returned, so every box ends up in one list.
        if (view instanceof CheckBox) {
            found.add((CheckBox) view);
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                checkBoxes(((android.view.ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    @Test
    public void aPlaylistIsMadeFilledPlayedTrimmedAndDeleted() {
        Screen.more(main, "Album1");
        Screen.tapInDialog("Add to playlist");
        newPlaylist();
        ArrayList<CheckBox> songs = checkBoxes(Screen.dialog().getWindow().getDecorView(), new ArrayList<CheckBox>());
        // One box per song of Album1.
        assertEquals(2, songs.size());
        // A box shows the title, a newline, then "artist - album".
        assertEquals("Song A\nArtist X - Album Y", songs.get(0).getText().toString());
        Screen.press(AlertDialog.BUTTON_POSITIVE);
        // The boxes start checked, so OK without changes stores both songs.
        assertEquals("[Song A, Song B]", stored("Playlist 1").toString());

        Screen.openDrawerItem(main, PlaylistsHeader.class);
        Screen.tap(main, "Playlist 1");
        assertTrue(Screen.content(main) instanceof PlaylistItemFragment);
        assertEquals("Playlist 1", main.getTitle().toString());
        Screen.tap(main, "Song B");
        // Tapping a song in the playlist queues the whole playlist (2 songs) and plays index 1.
        assertEquals(2, PlayerServiceNewN.playlist.size());
        assertEquals(1, PlayerServiceNewN.currentIndex);
        assertEquals("Song B", PlayerServiceNewN.currentTitle);

        Screen.more(main, "Song B");
        Screen.tapInDialog("Remove from playlist");
        Screen.press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("[Song A]", stored("Playlist 1").toString());
        assertFalse(Screen.texts(main).contains("Song B"));

        // Back returns from the songs of Playlist 1 to the list of playlists.
        main.onBackPressed();
        Screen.settle();
        assertTrue(Screen.content(main) instanceof PlaylistFragment);
        Screen.more(main, "Playlist 1");
        Screen.tapInDialog("Delete playlist");
        Screen.press(AlertDialog.BUTTON_POSITIVE);
        assertNull(stored("Playlist 1"));
        assertFalse(Screen.texts(main).contains("Playlist 1"));
    }

    @Test
    public void aSongGoesToTheLastUsedPlaylistOnce() {
        Screen.more(main, "Album2");
        Screen.tapInDialog("Add to playlist");
        newPlaylist();
        Screen.press(AlertDialog.BUTTON_POSITIVE);

        Screen.tap(main, "Album1");
        // Once a playlist was used, "Add to playlist" with OK goes straight into it with no
        // picker; after two adds, Song A is stored once, so the second add leaves the list as it
        // is.
        for (int i = 0; i < 2; i++) {
            Screen.more(main, "Song A");
            Screen.tapInDialog("Add to playlist");
            Screen.press(AlertDialog.BUTTON_POSITIVE);
        }
        assertEquals("[Song C, Song A]", stored("Playlist 1").toString());
    }

    @Test
    public void aPlaylistCardPlaysGoesToTheQueueAndToAnotherPlaylist() {
        Screen.more(main, "Album1");
        Screen.tapInDialog("Add to playlist");
        newPlaylist();
        Screen.press(AlertDialog.BUTTON_POSITIVE);
        Screen.tap(main, "Album2");
        // The queue is now [c.mp3] with Song C playing.
        Screen.tap(main, "Song C");

        Screen.openDrawerItem(main, PlaylistsHeader.class);
        Screen.more(main, "Playlist 1");
        Screen.tapInDialog("Add playlist to queue");
        // The playlist's two songs are appended to the one queued song, 1 + 2 = 3, while Song C
        // keeps playing.
        assertEquals(3, PlayerServiceNewN.playlist.size());
        assertEquals("Song C", PlayerServiceNewN.currentTitle);

        Screen.card(main, "Playlist 1", R.id.playNow, R.id.playNow2).performClick();
        Screen.settle();
        // The card's play button replaces the queue with the playlist's two songs and starts the
        // first one.
        assertEquals(2, PlayerServiceNewN.playlist.size());
        assertEquals("Song A", PlayerServiceNewN.currentTitle);

        Screen.more(main, "Playlist 1");
        Screen.tapInDialog("Add to another playlist");
        newPlaylist();
        // Unchecking the first box, Song A, leaves only Song B for Playlist 2.
        checkBoxes(Screen.dialog().getWindow().getDecorView(), new ArrayList<CheckBox>()).get(0).setChecked(false);
        Screen.press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("[Song B]", stored("Playlist 2").toString());
        // The trailing ";" makes the check match the card title exactly.
        assertTrue(Screen.texts(main).contains("Playlist 2;"));

        // With no song checked, no card is added.
        Screen.more(main, "Playlist 1");
        Screen.tapInDialog("Add to another playlist");
        newPlaylist();
        for (CheckBox box : checkBoxes(Screen.dialog().getWindow().getDecorView(), new ArrayList<CheckBox>())) {
            box.setChecked(false);
        }
        Screen.press(AlertDialog.BUTTON_POSITIVE);
        // A copy with no song checked makes no playlist, so no "Playlist 3" card appears.
        assertFalse(Screen.texts(main), Screen.texts(main).contains("Playlist 3;"));
    }

    @Test
    public void aSongTappedInAPlaylistStartsTheStoppedPlayerThere() {
        Screen.more(main, "Album1");
        Screen.tapInDialog("Add to playlist");
        newPlaylist();
        Screen.press(AlertDialog.BUTTON_POSITIVE);
        Screen.openDrawerItem(main, PlaylistsHeader.class);
        Screen.tap(main, "Playlist 1");
        // The system stops the player.
        PlayerServiceNewN.instance.onDestroy();
        Screen.tap(main, "Song B");
        // Even with the service destroyed, the tapped song's index 1 is set.
        assertEquals(1, PlayerServiceNewN.currentIndex);
    }

    @Test
    public void theQueueTakesASongIsSavedAsAPlaylistAndCleared() {
        Screen.tap(main, "Album1");
        Screen.tap(main, "Song A");
        // Back leaves Album1 while the queue [a.mp3, b.mp3] keeps playing Song A.
        main.onBackPressed();
        Screen.settle();
        Screen.tap(main, "Album2");
        Screen.more(main, "Song C");
        Screen.tapInDialog("Add to queue");
        // Adding Song C from its menu appends it, 2 + 1 = 3, and leaves Song A current.
        assertEquals(3, PlayerServiceNewN.playlist.size());
        assertEquals("Song A", PlayerServiceNewN.currentTitle);

        // The queue's menu shows while the player is slid up. The art zooms without end while it
        // is up, so it is slid down before the app runs on (Robolectric would draw that forever).
        main.findViewById(R.id.player_bar).performClick();
        main.findViewById(R.id.player_menu).performClick();
        main.findViewById(R.id.player_bar).performClick();
        Screen.settle();
        Screen.tapInDialog("Save queue as playlist");
        newPlaylist();
        ArrayList<CheckBox> boxes = checkBoxes(Screen.dialog().getWindow().getDecorView(), new ArrayList<CheckBox>());
        // One box per queued song, in queue order A, B, C.
        assertEquals(3, boxes.size());
        boxes.get(0).setChecked(false);
        Screen.press(AlertDialog.BUTTON_POSITIVE);
        // Only the checked songs are saved, in queue order.
        assertEquals("[Song B, Song C]", stored("Playlist 1").toString());

        main.findViewById(R.id.player_bar).performClick();
        main.findViewById(R.id.player_menu).performClick();
        main.findViewById(R.id.player_bar).performClick();
        Screen.settle();
        Screen.tapInDialog("Clear queue");
        // Clearing empties the service's static playlist.
        assertTrue(PlayerServiceNewN.playlist.isEmpty());
    }

    /**
     * Ends every line with "\r\n", so the import has to handle CRLF line ends; the
     * try-with-resources closes the writer even when a write fails.
     */
    static void write(File file, String... lines) throws IOException {
        try (FileWriter out = new FileWriter(file)) {
            for (String line : lines) {
                out.write(line + "\r\n");
            }
        }
    }

    @Test
    public void m3uAndPlsFilesImportAsPlaylistsAndClearAllDropsThem() throws Exception {
        File lists = Device.folder("Music/Lists");
        // mix.m3u names c.mp3 by absolute path, b.mp3 by a backslash path relative to the Lists
        // folder, and gone.mp3, which does not exist; the expected [Song C, Song B] shows the
        // missing file skipped and the #EXTM3U and #EXTINF lines not taken as songs.
        write(new File(lists, "mix.m3u"), "#EXTM3U", "#EXTINF:3,Artist Z - Song C",
                new File(album2, "c.mp3").getAbsolutePath(), "..\\Album1\\b.mp3", "gone.mp3");
        // File1 resolves from Lists to Album1/a.mp3, while File2 would be Lists/c.mp3, which does
        // not exist, so two.pls imports as Song A alone.
        write(new File(lists, "two.pls"), "[playlist]", "File1=../Album1/a.mp3", "Title1=Song A", "File2=c.mp3",
                "NumberOfEntries=2");

        // With no playlists yet, the screen offers the search for playlist files.
        Screen.openDrawerItem(main, PlaylistsHeader.class);
        assertTrue(Screen.texts(Screen.dialog().getWindow().getDecorView()).contains("playlist files"));
        // The negative button closes the offer, so the import is started from the header's menu
        // instead.
        Screen.press(AlertDialog.BUTTON_NEGATIVE);

        Screen.touchUp(Screen.drawerRow(main, PlaylistsHeader.class).findViewById(R.id.more));
        Screen.tapInDialog("Import M3U playlists");
        Screen.press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(Screen.content(main) instanceof PlaylistFragment);
        String cards = Screen.texts(main);
        // Imported playlists are named after their files.
        assertTrue(cards, cards.contains("mix.m3u;") && cards.contains("two.pls;"));
        assertEquals("[Song C, Song B]", stored("mix.m3u").toString());
        assertEquals("[Song A]", stored("two.pls").toString());

        Screen.touchUp(Screen.drawerRow(main, PlaylistsHeader.class).findViewById(R.id.more));
        // Deleting all takes no confirmation press; both stored playlists are gone right after the
        // tap.
        Screen.tapInDialog("Delete all playlists");
        assertNull(stored("mix.m3u"));
        assertNull(stored("two.pls"));

        // Playlists made after that are filled again.
        Screen.touchUp(Screen.drawerRow(main, PlaylistsHeader.class).findViewById(R.id.more));
        Screen.tapInDialog("Import M3U playlists");
        Screen.press(AlertDialog.BUTTON_POSITIVE);
        // A second import after the deletion fills two.pls again with its one song.
        assertEquals("[Song A]", stored("two.pls").toString());
    }
}
