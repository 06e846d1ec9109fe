/*
 * Tests Box browsing from the cloud start of MainActivity, against a folder tree that setUp builds
 * in a temporary folder and publishes through the beat.box.folder property. Signing in either runs
 * Box's OAuthActivity and hands its result back, or, in start, writes a boxauth token to
 * preferences. The tests open the Box header from the drawer through DropboxTest's helpers. They
 * then read the list through boxAdapter and name, the play queue through titles, and the cached
 * files under AlbumArtCache's cacheRoot. The FileObserver shadow applies to the whole class
 * through Config.
 */
package de.renrira.cloud;

import static de.renrira.cloud.DropboxTest.inDrawer;
import static de.renrira.cloud.DropboxTest.menu;
import static de.renrira.cloud.DropboxTest.open;
import static de.renrira.cloud.DropboxTest.tap;
import static de.renrira.cloud.DropboxTest.tapShortcut;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.FileObserver;
import android.view.View;
import android.widget.TextView;

import com.box.boxandroidlibv2.activities.OAuthActivity;

import de.renrira.Device;
import de.renrira.audioutils.PlayerServiceNewN;
import de.renrira.beat.AlbumArtCache;
import de.renrira.beat.MainActivity;
import de.renrira.beat.R;
import de.renrira.drawer.BoxCacheHeader;
import de.renrira.drawer.BoxHeader;
import de.renrira.drawer.BoxShortcutItem;
import de.renrira.frags.BoxFragment;
import de.renrira.utils.BoxItemHelper;
import de.renrira.utils.Settings;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

/**
 * Box (jobs 20, 25, 30) from the cloud start: the stand-in serves the folder named by beat.box.folder, here
 * Music/{a.mp3, b.mp3, cover.jpg}, top.mp3 and notes.txt.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BoxTest.ShadowFolderIdObserver.class)
public class BoxTest {
    /**
     * BoxLoader watches its folder id ("0") as if it were a path. A device's FileObserver then
     * watches nothing; Robolectric's fails on a path without a parent folder.
     */
    @Implements(FileObserver.class)
    public static class ShadowFolderIdObserver {
        /**
         * All three bodies are empty, so constructing, starting or stopping a FileObserver has no
         * effect in these tests.
         */
        @Implementation
        protected void __constructor__(String path, int mask) {
        }

        @Implementation
        protected void startWatching() {
        }

        @Implementation
        protected void stopWatching() {
        }
    }

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    File music;

    @Before
    public void setUp() throws Exception {
        Device.reset();
        // Music holds a.mp3 (3000 bytes), b.mp3 (2000) and cover.jpg, while top.mp3 (1000) and
        // notes.txt sit at the root. The song sizes are checked later against the cached copies.
        File root = temp.newFolder("box");
        music = new File(root, "Music");
        music.mkdirs();
        Device.song(music, "a.mp3", 3000);
        Device.song(music, "b.mp3", 2000);
        DropboxTest.jpeg(new File(music, "cover.jpg"));
        Device.song(root, "top.mp3", 1000);
        Device.song(root, "notes.txt", 10);
        System.setProperty("beat.box.folder", root.getAbsolutePath());
    }

    /**
     * Returns null for a position with no item, such as the row that separates folders from files.
     */
    static String name(MainActivity main, int index) {
        return main.boxAdapter.getItemAt(index) == null ? null : BoxItemHelper.getItemName(main.boxAdapter.getItemAt(index));
    }

    /**
     * Joins the playlist titles with single spaces, for example "a.mp3 b.mp3".
     */
    static String titles() {
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < PlayerServiceNewN.playlist.size(); i++) {
            titles.append(i > 0 ? " " : "").append(PlayerServiceNewN.playlist.get(i).getTitle());
        }
        return titles.toString();
    }

    static boolean signedIn() {
        // Signed in requires both a non-empty boxauth preference and a client on
        // PlayerServiceNewN; either one alone fails.
        return Settings.getPreferences().getString("boxauth", "").length() > 0 && PlayerServiceNewN.boxClient != null;
    }

    /** Starts in the cloud, signed in to Box on an earlier start. */
    static MainActivity start() {
        // The token is written before startMain so the app finds it when it starts; 1 selects the
        // cloud start.
        Settings.getPreferences().edit().putString("boxauth", "token of an earlier sign-in").commit();
        return Device.startMain(1);
    }

    @Test
    public void drawerSignsInAndOpensBoxWhichListsFoldersThenPlayableFiles() {
        MainActivity main = Device.startMain(1);
        assertFalse(signedIn());
        open(main, BoxHeader.class);
        // Box's sign-in activity runs and hands its result back, as the system would.
        ShadowActivity.IntentForResult signIn = shadowOf(main).getNextStartedActivityForResult();
        // The OAuthActivity is built from the intent main started, and its result code and intent
        // are passed back through receiveResult.
        Activity box = Robolectric.buildActivity(OAuthActivity.class, signIn.intent).setup().get();
        shadowOf(main).receiveResult(signIn.intent, shadowOf(box).getResultCode(), shadowOf(box).getResultIntent());
        Device.idle();
        assertTrue(signedIn());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof BoxFragment);
        // Folders, then files on a row of their own; notes.txt is not playable.
        assertEquals(2, main.boxAdapter.getCount());
        assertEquals("Music", name(main, 0));
        assertNull(name(main, 1));
        assertEquals("top.mp3", name(main, 2));

        // Clicking row 0 opens Music, whose two songs share one row, so the count drops to 1.
        main.listView.performItemClick(null, 0, 0);
        Device.idle();
        assertEquals(1, main.boxAdapter.getCount());
        assertEquals("a.mp3", name(main, 0));
        assertEquals("b.mp3", name(main, 1));
    }

    @Test
    public void tappedTrackQueuesItsFolderPlaysAndKeepsTheFinishedCopyForTheNextPlay() throws Exception {
        MainActivity main = start();
        open(main, BoxHeader.class);
        main.listView.performItemClick(null, 0, 0);
        Device.idle();
        Cloud.freeSpace("box");
        File cache = new File(AlbumArtCache.getInstance().cacheRoot, "box");
        // Clicking a track's main view queues every playable song of its folder, a.mp3 then b.mp3,
        // and plays from index 0.
        main.boxAdapter.getView(0, null, main.listView).findViewById(R.id.main).performClick();
        assertEquals("a.mp3 b.mp3", titles());
        assertEquals(0, PlayerServiceNewN.currentIndex);

        // Only the finished copy and the next track's, fetched ahead, stay in the cache folder.
        File done = new File(cache, PlayerServiceNewN.playlist.get(0).getPath().replaceAll("[^A-Za-z0-9]", "") + ".done");
        File next = new File(cache, PlayerServiceNewN.playlist.get(1).getPath().replaceAll("[^A-Za-z0-9]", "") + ".done");
        // Waits until the first copy is complete at 3000 bytes and the next at 2000, the folder
        // holds exactly these two files, and playback is running.
        Cloud.until(() -> done.length() == 3000 && next.length() == 2000 && cache.list().length == 2 && DropboxTest.playing());

        // With the source file deleted, the replay of index 0 can only use the cache, so the
        // player's data source must be the .done file.
        new File(music, "a.mp3").delete();
        PlayerServiceNewN.playIndex(0);
        Cloud.until(DropboxTest::playing);
        assertEquals(DataSource.toDataSource(done.getAbsolutePath()), shadowOf(PlayerServiceNewN.mediaPlayer).getDataSource());
    }

    @Test
    public void folderAndSongMenusPlayAndQueue() throws Exception {
        MainActivity main = start();
        open(main, BoxHeader.class);
        // Position 1 is the file row; its addToQueue action puts top.mp3 alone in the queue.
        tap(menu(main.boxAdapter.getView(1, null, main.listView).findViewById(R.id.more)), R.id.addToQueue);
        assertEquals("top.mp3", titles());
        // Play now replaces the queue, the folder menu appends to it.
        View music = main.boxAdapter.getView(0, null, main.listView);
        music.findViewById(R.id.playNow).performClick();
        // The folder's tracks arrive asynchronously, so this waits for two entries before reading
        // titles.
        Cloud.until(() -> PlayerServiceNewN.playlist.size() == 2);
        assertEquals("a.mp3 b.mp3", titles());
        assertEquals(0, PlayerServiceNewN.currentIndex);
        // The folder menu appends the same two songs again, so the queue grows to four.
        tap(menu(music.findViewById(R.id.more)), R.id.addFolderToQueue);
        Cloud.until(() -> PlayerServiceNewN.playlist.size() == 4);
        assertEquals("a.mp3 b.mp3 a.mp3 b.mp3", titles());
    }

    @Test
    public void shortcutAndHiddenFolderLastAcrossRestarts() {
        MainActivity main = start();
        open(main, BoxHeader.class);
        View music = main.boxAdapter.getView(0, null, main.listView);
        // Both actions use the same row's menu: first a shortcut to Music is added, then Music is
        // hidden, which leaves top.mp3 first.
        tap(menu(music.findViewById(R.id.more)), R.id.add_shortcut);
        tap(menu(music.findViewById(R.id.more)), R.id.hide_this);
        assertEquals("top.mp3", name(main, 0));

        // Device.reset followed by a new start acts as a restart. The hidden folder and the
        // shortcut must come back from stored state.
        Device.reset();
        main = start();
        open(main, BoxHeader.class);
        assertEquals(1, main.boxAdapter.getCount());
        assertEquals("top.mp3", name(main, 0));
        // The shortcut still opens the hidden Music folder directly.
        tapShortcut(main, BoxShortcutItem.class);
        assertEquals("a.mp3", name(main, 0));
    }

    @Test
    public void settingsToggleShortcutsClearTheCacheAndSignOut() throws Exception {
        MainActivity main = start();
        open(main, BoxHeader.class);
        tap(menu(main.boxAdapter.getView(0, null, main.listView).findViewById(R.id.more)), R.id.add_shortcut);
        File cache = new File(AlbumArtCache.getInstance().cacheRoot, "box");
        cache.mkdirs();
        // A 300000-byte file makes the cache header end in "(0.3 MB)" once buildDrawerItems has
        // rebuilt the drawer.
        Device.song(cache, "x.done", 300000);
        main.buildDrawerItems();
        TextView size = (TextView) Cloud.drawerRow(main, BoxCacheHeader.class).findViewById(R.id.separator);
        assertTrue(size.getText().toString(), size.getText().toString().endsWith("(0.3 MB)"));

        View more = Cloud.drawerRow(main, BoxHeader.class).findViewById(R.id.more);
        // hide_shortcuts toggles: the first tap removes the Box shortcut from the drawer, and the
        // second brings it back.
        tap(menu(more), R.id.hide_shortcuts);
        assertFalse(inDrawer(main, BoxShortcutItem.class));
        tap(menu(more), R.id.hide_shortcuts);
        assertTrue(inDrawer(main, BoxShortcutItem.class));

        // clear_cache must leave the cache folder empty and set boxSizeMb to 0.
        tap(menu(more), R.id.clear_cache);
        assertEquals(0, cache.list().length);
        assertEquals(0, main.boxSizeMb, 0);

        Dialog settings = menu(more);
        // clearAccount is visible while signed in. After it signs out, a freshly opened menu has
        // it GONE.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.clearAccount).getVisibility());
        tap(settings, R.id.clearAccount);
        assertFalse(signedIn());
        assertEquals(View.GONE, menu(more).findViewById(R.id.clearAccount).getVisibility());
        // Opening Box again asks for a sign-in again.
        open(main, BoxHeader.class);
        assertEquals(OAuthActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void folderCardShowsTheFolderJpgAndCachesIt() throws Exception {
        MainActivity main = start();
        open(main, BoxHeader.class);
        // The disk cache key is "box" followed by the folder id with everything but ASCII letters
        // and digits removed, then lowercased.
        String key = "box" + main.boxAdapter.getItemAt(0).getId().replaceAll("[^A-Za-z0-9]", "").toLowerCase();
        // Building the folder's card starts fetching its cover.jpg. Cloud.until then polls until
        // the disk cache holds the key, and an IOException becomes a test failure.
        main.boxAdapter.getView(0, null, main.listView);
        Cloud.until(() -> {
            try {
                return AlbumArtCache.getInstance().diskCache.contains(key);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
