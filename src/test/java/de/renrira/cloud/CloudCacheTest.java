/*
 * Tests that the cloud cache is trimmed to the saved limit when the app starts, that a zero limit
 * keeps every finished copy, and that the limit dialog stores and shows the limit. Each test
 * starts from Device.reset, builds sparse cache files with cached, starts the main activity and
 * then waits with Cloud.until while the background cleanup runs. Cached sizes are read from the
 * text of a drawer header's separator, which cacheText fetches after buildDrawerItems has re-read
 * the folders.
 */
package de.renrira.cloud;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import de.renrira.Device;
import de.renrira.beat.MainActivity;
import de.renrira.beat.R;
import de.renrira.drawer.GoogleDriveCacheHeaderItem;
import de.renrira.drawer.GoogleDriveHeader;
import de.renrira.drawer.SkydriveCacheHeader;
import de.renrira.utils.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The cloud cache limit, the cleanup that keeps the cache under it, and the cached sizes in the drawer. */
@RunWith(RobolectricTestRunner.class)
public class CloudCacheTest {

    @Before
    public void setUp() {
        // Runs before every test, so each test begins from the state Device.reset gives and not
        // from files or settings left by an earlier test.
        Device.reset();
    }

    /** A cache file of the given MB (sparse), last changed the given hours ago. */
    static File cached(File folder, String name, int mb, int hoursAgo) throws IOException {
        // The cache folders may not exist yet in a fresh test, and the RandomAccessFile below
        // cannot create its parent folder.
        folder.mkdirs();
        File file = new File(folder, name);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            // setLength gives the file its full length without writing the bytes, so a 40 MB entry
            // costs almost no disk. The long constant keeps the product from overflowing int: 40 *
            // 1048576L = 41943040.
            out.setLength(mb * 1048576L);
        }
        // The cleanup ranks files by this time. For example, 5 hours back is 5 * 3600000 =
        // 18000000 ms before now.
        file.setLastModified(System.currentTimeMillis() - hoursAgo * 3600000L);
        return file;
    }

    /**
     * The separator view of a cache header holds its label with the size, such as "Cached files
     * (30.0 MB)".
     */
    static String cacheText(MainActivity main, Class<?> header) {
        return ((TextView) Cloud.drawerRow(main, header).findViewById(R.id.separator)).getText().toString();
    }

    @Test
    public void startTrimsTheCacheToTheLimitOldestFirstKeepingFinishedCopies() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The finished copies total 40+40+30+40+10 = 160 MB across both folders. Dropping the
        // oldest (a, 5 h) leaves 120, and dropping b (4 h) leaves 80, which is under 100, so c, d
        // and e stay. Copies ending in .done and .donewma both count as finished.
        Settings.getPreferences().edit().putInt("CACHELIMITNEW", 100).commit();
        File drive = new File(app.getExternalCacheDir(), "googledrive");
        File sky = new File(app.getExternalCacheDir(), "skydrive");
        File oldest = cached(drive, "a.done", 40, 5);
        File older = cached(sky, "b.done", 40, 4);
        File kept1 = cached(drive, "c.done", 30, 3);
        File kept2 = cached(sky, "d.done", 40, 2);
        File kept3 = cached(sky, "e.donewma", 10, 1);
        // Without a .done ending this file is removed whatever the limit, so its age and size play
        // no part here.
        File partial = cached(drive, "f", 1, 6);
        File snapshot = cached(app.getCacheDir(), "playingMedia0.dat", 1, 0);

        MainActivity main = Device.startMain(1);
        // b is the last file that the trim removes, so once it is gone every removal checked below
        // has already happened.
        Cloud.until(() -> !older.exists());
        assertFalse(oldest.exists());
        assertFalse(partial.exists());
        assertFalse(snapshot.exists());
        assertTrue(kept1.exists() && kept2.exists() && kept3.exists());

        // The sizes in the drawer are read again here, giving drive = 30 (c) and sky = 40 + 10 =
        // 50 (d and e).
        main.buildDrawerItems();
        assertEquals("Cached files (30.0 MB)", cacheText(main, GoogleDriveCacheHeaderItem.class));
        assertEquals("Cached files (50.0 MB)", cacheText(main, SkydriveCacheHeader.class));

        // The Drive cache is cleared and fills again; two minutes on, saving the limit trims again.
        Cloud.touchUp(Cloud.drawerRow(main, GoogleDriveHeader.class).findViewById(R.id.more));
        // Clearing from the Drive menu empties only the googledrive folder. The Skydrive files d
        // and e stay for the trim below.
        Cloud.tapInDialog(R.id.clear_cache);
        assertFalse(kept1.exists());
        // The finished copies are now d 40 + e 10 + g 60 = 110 MB, which is over 100. Removing the
        // oldest, d (2 h), leaves 70.
        File fresh = cached(drive, "g.done", 60, 0);
        // Without this step, the cleanup started by saving the limit could count as too soon after
        // the start-up run.
        Cloud.twoMinutesPass();
        Cloud.touchUp(Cloud.drawerRow(main, GoogleDriveHeader.class).findViewById(R.id.more));
        // Pressing OK with the field unchanged saves 100 again, and saving the limit is what
        // starts the trim.
        Cloud.tapInDialog(R.id.cacheLimit);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Cloud.until(() -> !kept2.exists());
        assertTrue(kept3.exists() && fresh.exists());
    }

    @Test
    public void unlimitedCacheIsLeftWhole() throws Exception {
        // A limit of 0 means no limit, so the 300 MB copy survives. Waiting for the partial file
        // to go shows that the cleanup did run.
        Settings.getPreferences().edit().putInt("CACHELIMITNEW", 0).commit();
        File drive = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "googledrive");
        File done = cached(drive, "a.done", 300, 5);
        File partial = cached(drive, "b", 1, 5);
        Device.startMain(1);
        Cloud.until(() -> !partial.exists());
        assertTrue(done.exists());
    }

    @Test
    public void limitDialogSwitchesOnAt200AndRaisesSmallLimitsTo100() throws Exception {
        // No limit has been saved in this test, so the button shows the default of 200 MB.
        MainActivity main = Device.startMain(1);
        Cloud.touchUp(Cloud.drawerRow(main, GoogleDriveHeader.class).findViewById(R.id.more));
        Button limit = (Button) ShadowDialog.getLatestDialog().findViewById(R.id.cacheLimit);
        assertEquals("Cache limit (200 MB)", limit.getText().toString());
        limit.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Switch on = (Switch) dialog.findViewById(R.id.tvTitle);
        EditText mb = (EditText) dialog.findViewById(R.id.edLimit);

        // The switch writes the setting as soon as it is flipped: off stores 0 and hides the
        // field, and on stores 200 and fills the field with it.
        on.setChecked(false);
        assertEquals(0, Settings.getCacheLimitMb());
        assertEquals(View.GONE, mb.getVisibility());
        on.setChecked(true);
        assertEquals(200, Settings.getCacheLimitMb());
        assertEquals("200", mb.getText().toString());

        // 50 is under the 100 MB minimum, so saving raises the value to 100 and shows a toast.
        mb.setText("50");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The toast is posted rather than shown at once, so the looper must run before it can be
        // read.
        Device.idle();
        assertEquals(100, Settings.getCacheLimitMb());
        assertEquals("The cache needs at least 100 MB.", ShadowToast.getTextOfLatestToast());

        // The menu is built again on each open, so its button reflects the limit saved just now.
        Cloud.touchUp(Cloud.drawerRow(main, GoogleDriveHeader.class).findViewById(R.id.more));
        assertEquals("Cache limit (100 MB)", ((Button) ShadowDialog.getLatestDialog().findViewById(R.id.cacheLimit)).getText().toString());
    }
}
