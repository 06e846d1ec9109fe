/*
 * Robolectric tests that build music folders on a simulated device, start MainActivity with them
 * as library roots and check which image each folder card shows. Helpers album, tagged and image
 * write songs, tags and image files through Device. start stores the roots in the "rootpaths"
 * preference and polls AlbumArtCache's static libraryLoaded flag. open taps a drawer shortcut, and
 * shown and shownFile read back a card's bitmap and the path Robolectric recorded for it. Within a
 * test, Device.reset() comes before the preferences and files for the next start, so they apply to
 * that start.
 */
package de.renrira.beat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.renrira.Device;
import de.renrira.drawer.FolderShortcutItem;
import de.renrira.utils.Settings;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

/**
 * Album art of the folder cards: the files the cover options pick, the letter tile, the caches, the
 * online lookup, and the cleanup and move of the caches at the start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class AlbumArtTest {
    /**
     * The simulated Music folder. album() builds its folders under "Music/" + name, so they land
     * inside it.
     */
    File music;

    @Before
    public void setUp() {
        Device.reset();
        music = Device.folder("Music");
    }

    @After
    public void tearDown() {
        // artFolder sets this property, and system properties outlive a test in the same JVM.
        // Clearing it keeps the lookup folder from reaching later tests.
        System.clearProperty("beat.art.folder");
    }

    @Test
    public void coverOptionsSetWhichFileTheCardShows() throws IOException {
        // Before the cover wizard ran: the media store's art first, then front, folder, cover, back.
        MainActivity main = start(shelves());
        // With default preferences, "Both" has media-store art and every named JPG, and shows
        // art(7), so store art comes first. "Files" has no store art and no front.jpg, so
        // folder.jpg wins over cover.jpg and back.jpg. "Loose" has only unnamed JPGs and gets a
        // drawn tile, which shownFile reports as null.
        assertEquals(art(7), shownFile(main, "Both"));
        assertEquals(new File(music, "Files/folder.jpg"), shownFile(main, "Files"));
        assertEquals(art(8), shownFile(main, "Tags"));
        assertEquals(null, shownFile(main, "Loose"));

        // The wizard's answers: JPGs in the folder first, no "front" files, the largest JPG too.
        Device.reset();
        // With these answers "Both" shows folder.jpg even though its store art and front.jpg
        // exist. "Loose" shows large.jpg, which is 900 bytes against small.jpg's 100.
        prefs().edit().putInt("PRIORITY", 1).putBoolean("FILESFRONTJPG", false).putBoolean("ALLJPGS", true).commit();
        main = start(shelves());
        assertEquals(new File(music, "Both/folder.jpg"), shownFile(main, "Both"));
        assertEquals(art(8), shownFile(main, "Tags"));
        assertEquals(new File(music, "Loose/large.jpg"), shownFile(main, "Loose"));

        // Tags only: the files are not looked at.
        Device.reset();
        // With COVERSFROM at 0, "Files" falls back to a tile even though it holds folder.jpg.
        prefs().edit().putInt("COVERSFROM", 0).commit();
        main = start(shelves());
        assertEquals(art(7), shownFile(main, "Both"));
        assertEquals(null, shownFile(main, "Files"));
    }

    /** Folders with art of every kind: the media store's (albums 7 and 8), named JPGs, other JPGs. */
    File shelves() throws IOException {
        // Distinct album ids 7 and 8 give distinct files art(7) and art(8), so the assertions can
        // tell the two tagged folders apart.
        album("Both", 7, "front.jpg", "folder.jpg", "cover.jpg", "back.jpg");
        album("Files", 0, "folder.jpg", "cover.jpg", "back.jpg");
        album("Tags", 8);
        // Size is the only difference from small.jpg, which album() writes at 100 bytes. Here
        // large.jpg gets 900.
        image(new File(album("Loose", 0, "small.jpg"), "large.jpg"), 900);
        return music;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void folderWithoutArtShowsALetterTile() throws IOException {
        // "zed" has no images and album id 0, so it has neither store art nor files.
        album("zed", 0);
        // Beside it, a folder.jpg is drawn from the file.
        Bitmap blue = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        // A real JPEG is encoded because NATIVE graphics decodes actual pixels. The check below
        // reads the centre pixel (20, 20) with loose bounds, to allow for JPEG loss.
        blue.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(new File(album("zzz", 0), "folder.jpg"))) {
            blue.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        MainActivity first = start(music);
        int art = shown(first, "zzz").getPixel(20, 20);
        assertTrue(Color.blue(art) > 200 && Color.red(art) < 50);
        Bitmap tile = shown(first, "zed");
        // For a folder whose art is drawn, the folder cache holds "dummy" under the folder path
        // plus "folder".
        assertEquals("dummy", AlbumArtCache.getInstance().folderArtCache.get(new File(music, "zed") + "folder"));
        // One colour of the theme's palette (in 16 bits), with the letter in white on it.
        int colour = tile.getPixel(0, 0);
        // Dropping a colour to 16 bits loses low bits of each channel, so no exact match is
        // expected. A difference under 8 in every channel counts as that palette entry.
        boolean palette = false;
        for (int entry : MainActivity.Theme.colorPalette) {
            palette |= Math.abs(Color.red(entry) - Color.red(colour)) < 8 && Math.abs(Color.green(entry) - Color.green(colour)) < 8
                    && Math.abs(Color.blue(entry) - Color.blue(colour)) < 8;
        }
        assertTrue(palette);
        boolean letter = false;
        // A pure white pixel anywhere on the middle row is taken as proof that the letter was
        // drawn.
        for (int x = 0; x < tile.getWidth(); x++) {
            letter |= tile.getPixel(x, tile.getHeight() / 2) == Color.WHITE;
        }
        assertTrue(letter);

        // In black and white, and with the card in the colour of its art and text readable on it.
        Device.reset();
        // BLACKANDWHITE and COLORART are set together. The tile must then be grey, and the card
        // background must take the tile's colour.
        prefs().edit().putBoolean("BLACKANDWHITE", true).putBoolean("COLORART", true).commit();
        MainActivity main = start(music);
        colour = shown(main, "zed").getPixel(0, 0);
        assertTrue(Color.red(colour) == Color.green(colour) && Color.green(colour) == Color.blue(colour));
        View card = card(main, "zed");
        assertEquals(colour, ((ColorDrawable) card.findViewById(R.id.main).getBackground()).getColor());
        // The text colour follows the grey level. For example, a red channel of 200 is above 128
        // and gives black text, while 60 gives white.
        assertEquals(Color.red(colour) > 128 ? Color.BLACK : Color.WHITE, ((TextView) card.findViewById(R.id.checkedTextView1_content)).getCurrentTextColor());
    }

    @Test
    public void secondLoadComesFromTheMemoryCache() throws IOException {
        // Shelf sits inside Music and is also passed as a root, which gives the drawer a shortcut
        // that open() can tap.
        File shelf = Device.folder("Music/Shelf");
        album("Shelf/Album", 0, "folder.jpg");
        MainActivity main = start(music, shelf);
        open(main, shelf);
        Bitmap first = shown(main, "Album");
        // Reopening rebuilds the card. assertSame demands the identical Bitmap object, which a
        // fresh decode of folder.jpg would not give.
        open(main, shelf);
        assertSame(first, shown(main, "Album"));
    }

    @Test
    public void onlineLookupFillsTheArtFromTheArtFolder() throws IOException {
        File shelf = Device.folder("Music/Shelf");
        // tagged() gives the song artist "Band" and album "Record" but no art, so only the online
        // lookup can supply it.
        File tagged = tagged();
        // The image name is the tag's artist and album joined by " - ".
        File cover = artFolder("Band - Record.jpg");
        // Wi-Fi is connected and mobile is not.
        network(true, false);
        MainActivity main = start(music, shelf);
        open(main, shelf);
        // The lookup finishes asynchronously, so both conditions are polled with waitFor.
        waitFor(() -> cover.equals(shownFile(main, "Tagged")));
        // The disk cache key is the folder's absolute path with every character other than A-Z,
        // a-z and 0-9 removed, then lowercased. For example, "/x/Music/Shelf/Tagged" becomes
        // "xmusicshelftagged".
        String key = tagged.getAbsolutePath().replaceAll("[^A-Za-z0-9]", "").toLowerCase();
        waitFor(() -> new File(AlbumArtCache.getInstance().cacheRoot, key).isFile());

        // The next start finds it in the disk cache, offline.
        Device.reset();
        // With both networks down, the art can only come from the disk cache file written in the
        // first half.
        network(false, false);
        MainActivity again = start(music, shelf);
        open(again, shelf);
        assertEquals(new File(AlbumArtCache.getInstance().cacheRoot, key), shownFile(again, "Tagged"));
        // A folder served from the disk cache is marked "imageCache" in the folder cache.
        assertEquals("imageCache", AlbumArtCache.getInstance().folderArtCache.get(tagged + "folder"));
    }

    @Test
    public void onlineLookupWaitsForWifiOrTheMobileDataSetting() throws IOException {
        File shelf = Device.folder("Music/Shelf");
        File tagged = tagged();
        File cover = artFolder("Band - Record.jpg");
        // Only mobile data is connected, with AUTODOWNLOADONMOBILE left at its default.
        network(false, true);
        MainActivity main = start(music, shelf);
        open(main, shelf);
        assertEquals(null, shownFile(main, "Tagged"));
        // The folder is not even queued in pendingFolders, so no lookup is waiting for a network.
        assertFalse(AlbumArtCache.getInstance().pendingFolders.containsKey(tagged.getAbsolutePath()));

        Device.reset();
        // tagged() runs again after the reset so the folder and its tags exist for the second
        // start.
        tagged();
        // This setting lets the lookup run over mobile data, and the art then arrives.
        prefs().edit().putBoolean("AUTODOWNLOADONMOBILE", true).commit();
        MainActivity mobile = start(music, shelf);
        open(mobile, shelf);
        waitFor(() -> cover.equals(shownFile(mobile, "Tagged")));
    }

    @Test
    public void startCleansTheCachesAndMovesTheOldCloudCache() throws IOException {
        Context app = RuntimeEnvironment.getApplication();
        // playingMedia1.dat in the internal cache is expected to be deleted at start.
        File snapshot = image(new File(app.getCacheDir(), "playingMedia1.dat"), 10);
        // A finished download in the internal "dropbox" folder is expected to be moved to the same
        // relative path in the external cache.
        File old = image(new File(app.getCacheDir(), "dropbox/song.mp3.done"), 10);
        // A download without the ".done" suffix is treated as partial and deleted; the ".done"
        // file beside it stays.
        File partial = image(new File(app.getExternalCacheDir(), "box/song.mp3"), 10);
        File done = image(new File(app.getExternalCacheDir(), "box/other.mp3.done"), 10);
        // Over the limit of 100 MB, the oldest file goes.
        File oldest = sized(new File(app.getExternalCacheDir(), "googledrive/a.mp3.done"), 60, 1000);
        File newer = sized(new File(app.getExternalCacheDir(), "googledrive/b.mp3.done"), 60, 2000);
        prefs().edit().putInt("CACHELIMITNEW", 100).commit();
        // Registers block counts for the external cache directory, so StatFs queries there get
        // figures.
        ShadowStatFs.registerStats(app.getExternalCacheDir(), 100000, 90000, 90000);
        start(music);
        assertFalse(oldest.exists());
        assertTrue(newer.exists());
        assertFalse(snapshot.exists());
        assertFalse(partial.exists());
        assertTrue(done.exists());
        assertFalse(old.exists());
        assertTrue(new File(app.getExternalCacheDir(), "dropbox/song.mp3.done").exists());
        // The move of the old cache is recorded through Settings.isMigrated().
        assertTrue(Settings.isMigrated());
    }

    /** A folder of music with a song (tagged with the media store's art when albumId is not 0) and the named images. */
    File album(String name, long albumId, String... images) throws IOException {
        File folder = Device.folder("Music/" + name);
        File song = Device.song(folder, "01.mp3", 1000);
        // An albumId of 0 means the song gets neither tags nor store art.
        if (albumId != 0) {
            Device.tag(song, "Song", "Band", "Record", albumId, 1);
            // The store art is a 50-byte file at art(albumId), registered for that album.
            Device.albumArt(albumId, image(art(albumId), 50));
        }
        for (String image : images) {
            // Each named image gets 100 bytes, which shelves() relies on when it writes a larger
            // file.
            image(new File(folder, image), 100);
        }
        return folder;
    }

    /** A folder with a song of the media store, with its tags but without art. */
    File tagged() throws IOException {
        File folder = album("Shelf/Tagged", 0);
        // Album id 3 gets tags here but no registered art, unlike album(), which pairs each id
        // with an image.
        Device.tag(new File(folder, "01.mp3"), "Song", "Band", "Record", 3, 1);
        return folder;
    }

    static File art(long albumId) {
        return new File(Device.folder("albumthumbs"), albumId + ".jpg");
    }

    static File image(File file, int size) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The content is all zero bytes; only the path and size matter to the tests that use
            // these files.
            out.write(new byte[size]);
        }
        return file;
    }

    /** A file of the given MB (sparse, so it takes no room), changed at the given time. */
    static File sized(File file, int mb, long modified) throws IOException {
        file.getParentFile().mkdirs();
        try (java.io.RandomAccessFile out = new java.io.RandomAccessFile(file, "rw")) {
            // setLength extends the file without writing data, and the size is computed in long
            // arithmetic.
            out.setLength(mb * 1024L * 1024L);
        }
        // The modification time sets which file the cache cleanup treats as oldest.
        file.setLastModified(modified);
        return file;
    }

    /** The folder the art lookup answers from, holding the named image. */
    static File artFolder(String name) throws IOException {
        File folder = Device.folder("lookup");
        // The property points the art lookup at this folder; tearDown clears it.
        System.setProperty("beat.art.folder", folder.getAbsolutePath());
        // Registers block counts for external storage, so StatFs queries there get figures.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 90000, 90000);
        return image(new File(folder, name), 200);
    }

    static void network(boolean wifi, boolean mobile) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both network types are set on every call, so one call fully defines connectivity.
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, "WIFI", wifi));
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, "MOBILE", mobile));
    }

    static NetworkInfo network(int type, String name, boolean connected) {
        // The detailed state and the connected flag both follow connected, while availability is
        // always true.
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected);
        // The type name is set by reflection because newInstance takes no name.
        ReflectionHelpers.setField(info, "mTypeName", name);
        return info;
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Starts the app on the device with these library folders, and waits until it has read the media store. */
    static MainActivity start(File... roots) {
        JSONArray paths = new JSONArray();
        for (File root : roots) {
            paths.put(root.getAbsolutePath());
        }
        // The roots are written as a JSON array of absolute paths before startMain, so the new
        // activity reads them.
        prefs().edit().putString("rootpaths", paths.toString()).commit();
        MainActivity main = Device.startMain(0);
        // The static flag is read by reflection, and waitFor idles the device between reads.
        waitFor(() -> (Boolean) ReflectionHelpers.getStaticField(AlbumArtCache.class, "libraryLoaded"));
        // A final idle runs any work posted after the library finished loading.
        Device.idle();
        return main;
    }

    /** Taps the drawer's shortcut to the folder. */
    static void open(MainActivity main, File folder) {
        for (int i = 0; i < main.drawerEntries.size(); i++) {
            // Shortcuts are matched by a subtitle equal to the folder's absolute path, with one
            // click per match.
            if (main.drawerEntries.get(i) instanceof FolderShortcutItem && main.drawerEntries.get(i).getSubtitle().equals(folder.getAbsolutePath())) {
                main.drawerList.performItemClick(null, i, i);
            }
        }
        Device.idle();
    }

    /** The row of the list that shows the folder named name first. */
    static View card(MainActivity main, String name) {
        // Only rows currently laid out as children of the list are searched; with no match the
        // result is null.
        for (int i = 0; i < main.listView.getChildCount(); i++) {
            TextView title = (TextView) main.listView.getChildAt(i).findViewById(R.id.checkedTextView1_content);
            if (title != null && name.equals(title.getText().toString())) {
                return main.listView.getChildAt(i);
            }
        }
        return null;
    }

    /** The art on the card of the folder named name. */
    static Bitmap shown(MainActivity main, String name) {
        for (int i = 0; i < main.listView.getChildCount(); i++) {
            View row = main.listView.getChildAt(i);
            // A row can hold two cards. Each pair gives a title id and the id of the icon beside
            // it.
            for (int[] ids : new int[][]{{R.id.checkedTextView1_content, R.id.file_icon}, {R.id.checkedTextView1_content2, R.id.file_icon2}}) {
                TextView title = (TextView) row.findViewById(ids[0]);
                if (title != null && name.equals(title.getText().toString())) {
                    return ((BitmapDrawable) ((ImageView) row.findViewById(ids[1])).getDrawable()).getBitmap();
                }
            }
        }
        // Fails the test instead of returning null, so a missing card is reported by name.
        throw new AssertionError("no card " + name);
    }

    /** The image file the card's art was read from; null for a drawn tile. */
    static File shownFile(MainActivity main, String name) {
        // Robolectric's shadow records the path a bitmap was decoded from. Drawn bitmaps have
        // none, which gives null.
        String path = shadowOf(shown(main, name)).getCreatedFromPath();
        return path == null ? null : new File(path);
    }

    static void waitFor(BooleanSupplier done) {
        // Polls for up to 10 seconds, idling the device and sleeping 10 ms between checks so
        // background work can finish. Past the deadline the test fails with "timed out".
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Device.idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt is rethrown unchecked, so the test stops instead of polling on.
                throw new IllegalStateException(e);
            }
        }
    }
}
