/*
 * Drives the Dropbox screens through the main activity, with setUp building a folder tree on disk
 * and pointing the beat.dropbox.folder property at it, so listings, plays and copies come from
 * those local files. The helpers wrap each tap (open, menu, tap, tapShortcut) and follow it with
 * Device.idle, so posted work finishes before the asserts. The asserts read player state from the
 * static playlist, currentIndex and mediaPlayer of PlayerServiceNewN. The tests cover listing
 * order, nested folders, playing through the .done cache copy and prefetching, menus, shortcuts
 * and hidden folders across a restart, settings actions, and folder-art caching.
 */
package de.renrira.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;
import android.widget.TextView;

import de.renrira.Device;
import de.renrira.audioutils.PlayerServiceNewN;
import de.renrira.beat.AlbumArtCache;
import de.renrira.beat.MainActivity;
import de.renrira.beat.R;
import de.renrira.drawer.DropboxHeader;
import de.renrira.drawer.DropboxShortcutItem;
import de.renrira.drawer.DropboxCacheHeaderItem;
import de.renrira.frags.DropBoxFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * Dropbox (jobs 20, 23, 30) from the cloud start: the stand-in serves the folder named by
 * beat.dropbox.folder, here Music/{a.mp3, b.mp3, cover.jpg}, top.mp3 and notes.txt.
 */
@RunWith(RobolectricTestRunner.class)
public class DropboxTest {
    /**
     * TemporaryFolder makes a new folder for each test and deletes it afterwards, so trees from
     * separate tests never mix.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    /**
     * The Music folder under the root is kept in a field so tests can add subfolders to it or
     * delete songs from it.
     */
    File music;

    @Before
    public void setUp() throws Exception {
        Device.reset();
        File root = temp.newFolder("dropbox");
        music = new File(root, "Music");
        music.mkdirs();
        // The sizes differ so a cached copy can be matched to its song: b.mp3 is 2000 bytes, and
        // its finished copy is later checked for the same length.
        Device.song(music, "a.mp3", 3000);
        Device.song(music, "b.mp3", 2000);
        jpeg(new File(music, "cover.jpg"));
        Device.song(root, "top.mp3", 1000);
        // notes.txt is not playable, so the listings leave it out. The asserts below rely on this.
        Device.song(root, "notes.txt", 10);
        // The property is set only once the tree exists, and every test in this class reads it
        // when Dropbox is opened.
        System.setProperty("beat.dropbox.folder", root.getAbsolutePath());
    }

    /**
     * The image is a new 40 x 40 TYPE_INT_RGB image with no pixels set, which is enough for a
     * readable JPEG used as folder art.
     */
    static void jpeg(File file) throws Exception {
        ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "jpg", file);
    }

    /**
     * The listing loads after the tap, so the looper and background work must run before the
     * adapter can be read.
     */
    static void open(MainActivity main, Class<?> header) {
        Cloud.openSource(main, header);
        Device.idle();
    }

    /** Lifts a finger off a "more" button and returns the menu it opens. */
    static Dialog menu(View more) {
        // The "more" buttons react to a finger being lifted and not to performClick, so the menu
        // dialog appears only after this event.
        Cloud.touchUp(more);
        return ShadowDialog.getLatestDialog();
    }

    static void tap(Dialog menu, int id) {
        menu.findViewById(id).performClick();
        Device.idle();
    }

    /**
     * Returns true when at least one drawer entry is of the given class, and false when there is
     * none.
     */
    static boolean inDrawer(MainActivity main, Class<?> type) {
        return main.drawerEntries.stream().anyMatch(type::isInstance);
    }

    /**
     * Taps the first matching entry by its position in drawerEntries, which is the same position
     * the drawer list uses.
     */
    static void tapShortcut(MainActivity main, Class<?> type) {
        for (int i = 0; i < main.drawerEntries.size(); i++) {
            if (type.isInstance(main.drawerEntries.get(i))) {
                Cloud.tapDrawerEntry(main, i);
                Device.idle();
                return;
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " in the drawer");
    }

    /**
     * mediaPlayer is null until something has played, so it is checked first to avoid calling
     * isPlaying on null.
     */
    static boolean playing() {
        return PlayerServiceNewN.mediaPlayer != null && PlayerServiceNewN.mediaPlayer.isPlaying();
    }

    /**
     * Joins the queued paths with single spaces in queue order, such as "/Music/a.mp3
     * /Music/b.mp3". An empty queue gives "".
     */
    static String paths() {
        StringBuilder paths = new StringBuilder();
        for (int i = 0; i < PlayerServiceNewN.playlist.size(); i++) {
            paths.append(i > 0 ? " " : "").append(PlayerServiceNewN.playlist.get(i).getPath());
        }
        return paths.toString();
    }

    /** The Dropbox screen at the Music folder (the folder card's flip ends in this item click). */
    static MainActivity openMusic() {
        MainActivity main = Device.startMain(1);
        open(main, DropboxHeader.class);
        // At the root, folders come first, so position 0 is the /Music folder.
        main.listView.performItemClick(null, 0, 0);
        Device.idle();
        return main;
    }

    /**
     * Searches depth first and checks a view's children before the view itself. It returns the
     * first SearchView it finds, or null if there is none.
     */
    static View searchView(View view) {
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = searchView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return view instanceof SearchView ? view : null;
    }

    @Test
    public void drawerOpensDropboxWhichListsFoldersThenPlayableFiles() {
        MainActivity main = Device.startMain(1);
        // Before Dropbox is opened no account is linked, and opening it is what links one.
        assertFalse(PlayerServiceNewN.dropboxAccountManager.hasLinkedAccount());
        View search = searchView(main.getWindow().getDecorView());
        open(main, DropboxHeader.class);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof DropBoxFragment);
        // The fragment has the options menu made anew.
        assertNotSame(search, searchView(main.getWindow().getDecorView()));
        // The adapter counts rows, while getFile counts entries. Row 0 holds /Music with a null
        // after it to fill the row, so top.mp3, at entry 2, starts row 1.
        assertTrue(PlayerServiceNewN.dropboxAccountManager.hasLinkedAccount());
        // Folders, then files on a row of their own; notes.txt is not playable.
        assertEquals(2, main.dropboxAdapter.getCount());
        assertEquals("/Music", main.dropboxAdapter.getFile(0).path.toString());
        assertNull(main.dropboxAdapter.getFile(1));
        assertEquals("/top.mp3", main.dropboxAdapter.getFile(2).path.toString());

        main.listView.performItemClick(null, 0, 0);
        Device.idle();
        assertEquals(1, main.dropboxAdapter.getCount());
        assertEquals("/Music/a.mp3", main.dropboxAdapter.getFile(0).path.toString());
        assertEquals("/Music/b.mp3", main.dropboxAdapter.getFile(1).path.toString());
    }

    /** DropboxLoader watches the Dropbox path as a local one, as BoxLoader does its id. */
    @Test
    @Config(shadows = BoxTest.ShadowFolderIdObserver.class)
    public void aFolderTwoLevelsDownIsTitledByItsNameAndPlaysUpperCaseSongs() throws Exception {
        // The folder Live sits two levels below Music, and its song has an upper-case extension,
        // which must still count as playable.
        File live = new File(music, "Rock/Live");
        live.mkdirs();
        Device.song(live, "C.MP3", 100);
        MainActivity main = openMusic();
        // Inside Music the only folder, Rock, is row 0. The second tap then opens Live, row 0
        // inside Rock.
        main.listView.performItemClick(null, 0, 0);
        Device.idle();
        main.listView.performItemClick(null, 0, 0);
        Device.idle();
        // The title shows only the last folder name and not the whole /Music/Rock/Live path.
        assertEquals("/Live", main.getTitle());
        assertEquals(1, main.dropboxAdapter.getCount());
        // R.id.main is the first entry slot of a row, here C.MP3.
        main.dropboxAdapter.getView(0, null, main.listView).findViewById(R.id.main).performClick();
        assertEquals("/Music/Rock/Live/C.MP3", paths());
    }

    @Test
    public void tappedTrackQueuesItsFolderPlaysAndKeepsTheFinishedCopyForTheNextPlay() throws Exception {
        MainActivity main = openMusic();
        // Free space is registered before the tap, so that a copy is kept.
        Cloud.freeSpace("dropbox");
        File cache = new File(AlbumArtCache.getInstance().cacheRoot, "dropbox");
        // main2 is the second slot of row 0, which holds b.mp3. The whole folder is queued, and
        // playback starts at b, index 1.
        main.dropboxAdapter.getView(0, null, main.listView).findViewById(R.id.main2).performClick();
        assertEquals("/Music/a.mp3 /Music/b.mp3", paths());
        assertEquals(1, PlayerServiceNewN.currentIndex);

        // Only the finished copy stays in the cache folder.
        File done = new File(cache, "Musicbmp3.done");
        // The copy is named after the path with non-alphanumerics dropped, so /Music/b.mp3 gives
        // Musicbmp3.done. Its length must match the 2000-byte source, and it must be the only file
        // in the folder.
        Cloud.until(() -> done.length() == 2000 && cache.list().length == 1 && playing());

        // The next play needs no Dropbox: it plays the finished copy.
        new File(music, "b.mp3").delete();
        PlayerServiceNewN.playIndex(1);
        Cloud.until(DropboxTest::playing);
        // The player's data source must be the cached file, not a Dropbox stream.
        assertEquals(DataSource.toDataSource(done.getAbsolutePath()), shadowOf(PlayerServiceNewN.mediaPlayer).getDataSource());

        // Tapped while the system has stopped the player, a track starts there too.
        PlayerServiceNewN.instance.onDestroy();
        main.dropboxAdapter.getView(0, null, main.listView).findViewById(R.id.main).performClick();
        assertEquals(0, PlayerServiceNewN.currentIndex);
    }

    @Test
    public void aFinishedCopyPrefetchesTheNextTrackButNeedsFreeSpace() throws Exception {
        MainActivity main = openMusic();
        File cache = new File(AlbumArtCache.getInstance().cacheRoot, "dropbox");
        // freeSpace has not been called for the dropbox folder here, so the track plays but no
        // copy may be kept.
        main.dropboxAdapter.getView(0, null, main.listView).findViewById(R.id.main).performClick();
        // No free space: the track plays, but no copy is kept.
        Cloud.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(main.getString(R.string.notEnoughFreeSpace), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(cache, "Musicamp3.done").exists());

        // Once there is space, playing a.mp3 writes its finished copy and also fetches b.mp3
        // ahead, so both .done files appear.
        Cloud.freeSpace("dropbox");
        PlayerServiceNewN.playIndex(0);
        Cloud.until(() -> new File(cache, "Musicamp3.done").isFile() && new File(cache, "Musicbmp3.done").isFile());
    }

    @Test
    public void folderAndSongMenusPlayAndQueue() throws Exception {
        MainActivity main = Device.startMain(1);
        open(main, DropboxHeader.class);
        // At the root, row 1 is the file row that holds top.mp3, and its menu appends that song to
        // the queue.
        tap(menu(main.dropboxAdapter.getView(1, null, main.listView).findViewById(R.id.more)), R.id.addToQueue);
        assertEquals("/top.mp3", paths());
        // Play now replaces the queue, the folder menu appends to it.
        View music = main.dropboxAdapter.getView(0, null, main.listView);
        // playNow on the Music card replaces the one-song queue with the folder's two songs and
        // starts at the first.
        music.findViewById(R.id.playNow).performClick();
        Cloud.until(() -> PlayerServiceNewN.playlist.size() == 2);
        assertEquals("/Music/a.mp3 /Music/b.mp3", paths());
        assertEquals(0, PlayerServiceNewN.currentIndex);
        // Adding the folder appends its two songs again after the two already queued, giving four
        // entries.
        tap(menu(music.findViewById(R.id.more)), R.id.addFolderToQueue);
        Cloud.until(() -> PlayerServiceNewN.playlist.size() == 4);
        assertEquals("/Music/a.mp3 /Music/b.mp3 /Music/a.mp3 /Music/b.mp3", paths());
    }

    @Test
    public void shortcutAndHiddenFolderLastAcrossRestarts() {
        MainActivity main = Device.startMain(1);
        open(main, DropboxHeader.class);
        View music = main.dropboxAdapter.getView(0, null, main.listView);
        // The shortcut is added before the folder is hidden, while the Music card is still in the
        // listing. After hiding, top.mp3 is the first entry.
        tap(menu(music.findViewById(R.id.more)), R.id.add_shortcut);
        tap(menu(music.findViewById(R.id.more)), R.id.hide_this);
        assertEquals("/top.mp3", main.dropboxAdapter.getFile(0).path.toString());

        // Device.reset and a new start show that both the hidden folder and the shortcut outlast a
        // restart.
        Device.reset();
        main = Device.startMain(1);
        open(main, DropboxHeader.class);
        // With Music hidden, only the file row with top.mp3 is left.
        assertEquals(1, main.dropboxAdapter.getCount());
        assertEquals("/top.mp3", main.dropboxAdapter.getFile(0).path.toString());
        // The shortcut still opens Music even though the folder is hidden from the root listing.
        tapShortcut(main, DropboxShortcutItem.class);
        assertEquals("/Music/a.mp3", main.dropboxAdapter.getFile(0).path.toString());
    }

    @Test
    public void settingsToggleShortcutsClearTheCacheAndUnlink() throws Exception {
        MainActivity main = Device.startMain(1);
        open(main, DropboxHeader.class);
        tap(menu(main.dropboxAdapter.getView(0, null, main.listView).findViewById(R.id.more)), R.id.add_shortcut);
        File cache = new File(AlbumArtCache.getInstance().cacheRoot, "dropbox");
        cache.mkdirs();
        // 300000 bytes / 1048576 is about 0.286 MB, which the drawer shows rounded as "(0.3 MB)".
        Device.song(cache, "Musicamp3.done", 300000);
        main.buildDrawerItems();
        TextView size = (TextView) Cloud.drawerRow(main, DropboxCacheHeaderItem.class).findViewById(R.id.separator);
        assertTrue(size.getText().toString(), size.getText().toString().endsWith("(0.3 MB)"));

        View more = Cloud.drawerRow(main, DropboxHeader.class).findViewById(R.id.more);
        // hide_shortcuts toggles: the first tap removes the shortcut entries, and the second tap
        // brings them back.
        tap(menu(more), R.id.hide_shortcuts);
        assertFalse(inDrawer(main, DropboxShortcutItem.class));
        tap(menu(more), R.id.hide_shortcuts);
        assertTrue(inDrawer(main, DropboxShortcutItem.class));

        // Clearing the cache empties the folder and sets dropboxSizeMb back to 0.
        tap(menu(more), R.id.clear_cache);
        assertEquals(0, cache.list().length);
        assertEquals(0, main.dropboxSizeMb, 0);

        // The sign-out button shows only while an account is linked. After unlinking, a freshly
        // opened menu hides it.
        Dialog settings = menu(more);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.clearAccount).getVisibility());
        tap(settings, R.id.clearAccount);
        assertFalse(PlayerServiceNewN.dropboxAccountManager.hasLinkedAccount());
        assertEquals(View.GONE, menu(more).findViewById(R.id.clearAccount).getVisibility());
        // Opening Dropbox again signs in again.
        open(main, DropboxHeader.class);
        assertTrue(PlayerServiceNewN.dropboxAccountManager.hasLinkedAccount());
    }

    @Test
    public void folderCardShowsTheFolderJpgAndCachesIt() throws Exception {
        MainActivity main = Device.startMain(1);
        open(main, DropboxHeader.class);
        // Building the folder card starts loading its art. The key checked below is "dropbox"
        // followed by the folder's name in lower case.
        main.dropboxAdapter.getView(0, null, main.listView);
        Cloud.until(() -> {
            try {
                return AlbumArtCache.getInstance().diskCache.contains("dropboxmusic");
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
