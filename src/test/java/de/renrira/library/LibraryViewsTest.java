/*
 * Checks the tag-driven drawer views (albums, artists, all, recent, recently added, rated) and the
 * search box against four tagged songs in two folders. setUp writes and tags the songs, registers
 * Music through LocalFoldersTest.rootPaths and starts the main screen. Each test opens drawer
 * entries and reads the shown text through Screen.texts, where each entry ends in a semicolon.
 * Tapping a card opens the folder it came from, so titles name folders (Album1, Album2) rather
 * than albums. The recent and rated tests first write state, through playback or the database, and
 * then open their view.
 */
package de.renrira.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.preference.PreferenceManager;
import android.widget.AutoCompleteTextView;
import android.widget.CursorAdapter;
import android.widget.SearchView;

import de.renrira.Device;
import de.renrira.audioutils.PlayerServiceNewN;
import de.renrira.beat.DatabaseManager;
import de.renrira.beat.MainActivity;
import de.renrira.beat.R;
import de.renrira.drawer.AlbumsHeader;
import de.renrira.drawer.AllHeader;
import de.renrira.drawer.ArtistsHeader;
import de.renrira.drawer.RatedHeader;
import de.renrira.drawer.RecentHeader;
import de.renrira.drawer.RecentlyAddedHeader;
import de.renrira.frags.FilesFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import java.io.File;

/** The views the media store's tags and the database feed, and the search. */
@RunWith(RobolectricTestRunner.class)
public class LibraryViewsTest {
    File album1;
    File album2;
    MainActivity main;

    /** Album1 holds Album Y by Artist X; Album2 holds Zeta Live by Zeta Band and by Artist Q. */
    @Before
    public void setUp() throws Exception {
        Device.reset();
        File music = Device.folder("Music");
        album1 = Device.folder("Music/Album1");
        album2 = Device.folder("Music/Album2");
        Device.tag(Device.song(album1, "a.mp3", 60000), "Song A", "Artist X", "Album Y", 1, 1);
        Device.tag(Device.song(album1, "b.mp3", 60000), "Song B", "Artist X", "Album Y", 1, 2);
        Device.tag(Device.song(album2, "c.mp3", 60000), "Song C", "Artist Q", "Zeta Live", 2, 1);
        Device.tag(Device.song(album2, "zeta.mp3", 60000), "Song Z", "Zeta Band", "Zeta Live", 2, 2);
        LocalFoldersTest.rootPaths(music);
        main = Device.startMain(0);
    }

    @Test
    public void albumsArtistsAndAllShowAFolderPerCardNamedByItsTags() {
        Screen.openDrawerItem(main, AlbumsHeader.class);
        String albums = Screen.texts(main);
        // Each album gets one card, named by its album tag.
        assertTrue(albums, albums.contains("Album Y;") && albums.contains("Zeta Live;"));

        Screen.openDrawerItem(main, ArtistsHeader.class);
        String artists = Screen.texts(main);
        assertTrue(artists, artists.contains("Artist X;"));
        // Zeta Live's card names both of its artists, and either order is accepted.
        assertTrue(artists, artists.contains("Artist Q, Zeta Band;") || artists.contains("Zeta Band, Artist Q;"));

        Screen.openDrawerItem(main, AllHeader.class);
        String all = Screen.texts(main);
        assertTrue(all, all.contains("Album Y;") && all.contains("Zeta Live;"));
        Screen.tap(main, "Zeta Live");
        assertTrue(Screen.content(main) instanceof FilesFragment);
        // The card opens its folder as a FilesFragment titled with the folder name and pushed onto
        // the back stack.
        assertEquals("Album2", main.getTitle().toString());
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());

        Screen.openDrawerItem(main, AlbumsHeader.class);
        Screen.tap(main, "Album Y");
        assertEquals("Album1", main.getTitle().toString());
        String files = Screen.texts(main);
        assertTrue(files, files.contains("Song A") && files.contains("Song B"));
    }

    @Test
    public void recentListsWhatWasPlayedNewestFirstForgetsMissingFilesAndClears() throws Exception {
        Screen.tap(main, "Album1");
        Screen.tap(main, "Song B");
        // The short sleeps keep the play times apart, so newest-first is well defined: Song A,
        // played last, comes before Song B.
        Thread.sleep(5);
        Screen.tap(main, "Song A");
        Thread.sleep(5);
        Screen.openDrawerItem(main, RecentHeader.class);
        assertEquals("Recent", main.getTitle().toString());
        String recent = Screen.texts(main);
        assertTrue(recent, recent.indexOf("Song A") >= 0 && recent.indexOf("Song A") < recent.indexOf("Song B"));

        // A tap plays the tapped file.
        Screen.tap(main, "Song B");
        // Tapping an entry in Recent plays it.
        assertEquals("Song B", PlayerServiceNewN.currentTitle);

        // With a.mp3 deleted, Song A drops out of Recent the next time it opens.
        new File(album1, "a.mp3").delete();
        Screen.openDrawerItem(main, RecentHeader.class);
        recent = Screen.texts(main);
        assertFalse(recent, recent.contains("Song A"));
        assertTrue(recent, recent.contains("Song B"));

        Screen.touchUp(Screen.drawerRow(main, RecentHeader.class).findViewById(R.id.more));
        Screen.tapInDialog("Clear the recent list");
        Screen.openDrawerItem(main, RecentHeader.class);
        // After clearing, the view shows no text at all.
        assertEquals("", Screen.texts(main));
    }

    @Test
    public void recentlyAddedListsTheFilesOfTheChosenPeriod() {
        // Milliseconds per day, 86,400,000. day is a long, so 40 * day (3,456,000,000) doesn't
        // overflow int.
        long day = 24L * 60 * 60 * 1000;
        new File(album1, "a.mp3").setLastModified(System.currentTimeMillis() - 10 * day);
        new File(album1, "b.mp3").setLastModified(System.currentTimeMillis() - 40 * day);
        // With the default period only c.mp3 and zeta.mp3 show; both back-dated files are left
        // out.
        Screen.openDrawerItem(main, RecentlyAddedHeader.class);
        String added = Screen.texts(main);
        assertTrue(added, added.contains("Song C") && added.contains("Song Z"));
        assertFalse(added, added.contains("Song A") || added.contains("Song B"));

        // The header's "more" offers the period: one month adds the file of ten days ago.
        Screen.touchUp(Screen.drawerRow(main, RecentlyAddedHeader.class).findViewById(R.id.more));
        Screen.tapInDialog("One month");
        // The choice is stored under "weeks" as 5; the 10-day-old a.mp3 now shows, while the
        // 40-day-old b.mp3 stays out.
        assertEquals(5, PreferenceManager.getDefaultSharedPreferences(main).getInt("weeks", 2));
        added = Screen.texts(main);
        assertTrue(added, added.contains("Song A") && added.contains("Song Z"));
        assertFalse(added, added.contains("Song B"));
    }

    @Test
    public void ratedListsTheRatedFiles() {
        main.dbHelper.open();
        // Only c.mp3 gets a rating, given as the text "4.5", written between dbHelper.open() and
        // close().
        DatabaseManager.database.execSQL("INSERT INTO RATINGS (path, rating) VALUES (?, ?)",
                new Object[]{new File(album2, "c.mp3").getAbsolutePath(), "4.5"});
        main.dbHelper.close();
        Screen.openDrawerItem(main, RatedHeader.class);
        String rated = Screen.texts(main);
        assertTrue(rated, rated.contains("Song C"));
        assertFalse(rated, rated.contains("Song A") || rated.contains("Song B") || rated.contains("Song Z"));
    }

    @Test
    public void searchSuggestsArtistsAlbumsAndFilesAndOpensThem() throws Exception {
        RoboMenu menu = new RoboMenu(main);
        // The options menu is built into a RoboMenu to reach the search item's SearchView; its
        // text box is found by the platform id search_src_text.
        main.onCreateOptionsMenu(menu);
        SearchView search = (SearchView) menu.getItem(0).getActionView();
        AutoCompleteTextView box = (AutoCompleteTextView) search.findViewById(
                search.getResources().getIdentifier("android:id/search_src_text", null, null));
        CursorAdapter suggestions = search.getSuggestionsAdapter();
        // The upper-case ZETA still finds Zeta Band, Zeta Live and zeta.mp3, so the match ignores
        // case.
        box.setText("ZETA");
        long end = System.currentTimeMillis() + 5000;
        // Suggestions arrive in the background; this polls for up to five seconds, idling between
        // checks.
        while (suggestions.getCount() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            Device.idle();
        }
        Cursor found = suggestions.getCursor();
        StringBuilder rows = new StringBuilder();
        for (found.moveToFirst(); !found.isAfterLast(); found.moveToNext()) {
            // Column 2 is read as the kind and column 1 as the text, giving entries like "artist
            // Zeta Band;"; the expected order is artist, album, then file.
            rows.append(found.getString(2)).append(' ').append(found.getString(1)).append(';');
        }
        assertEquals("artist Zeta Band;album Zeta Live;filename zeta.mp3;", rows.toString());

        // An artist lists its songs.
        box.getOnItemClickListener().onItemClick(null, null, 0, 0);
        // Position 0 is the artist. Its list holds Song Z but not Song C, which shares the album
        // under another artist.
        Screen.settle();
        assertEquals("Songs by Zeta Band", main.getTitle().toString());
        String songs = Screen.texts(main);
        assertTrue(songs, songs.contains("Song Z"));
        assertFalse(songs, songs.contains("Song C"));

        // A file plays, with its folder as the queue.
        box.getOnItemClickListener().onItemClick(null, null, 2, 0);
        // Position 2 is zeta.mp3. Album2 becomes the queue, c.mp3 then zeta.mp3, so the tapped
        // file sits at index 1 of 2.
        Screen.settle();
        assertEquals("Song Z", PlayerServiceNewN.currentTitle);
        assertEquals(2, PlayerServiceNewN.playlist.size());
        assertEquals(1, PlayerServiceNewN.currentIndex);
    }
}
