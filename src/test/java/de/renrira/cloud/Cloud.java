package de.renrira.cloud;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import de.renrira.Device;
import de.renrira.adapter.NavigationAdapter;
import de.renrira.beat.AlbumArtCache;
import de.renrira.beat.MainActivity;
import de.renrira.beat.R;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

/** What the cloud tests share: waiting for the app's work, and the user's taps on the drawer and menus. */
final class Cloud {
    private Cloud() {
    }

    /** Runs the app (main looper, services, background work) until done holds; fails after 10 s. */
    static void until(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Device.idle();
            Thread.sleep(10);
        }
    }

    /** The device has 1 GB free where the cloud caches are (StreamBuffer keeps a copy only then). */
    static void freeSpace(String... sources) {
        for (String source : sources) {
            File folder = new File(AlbumArtCache.getInstance().cacheRoot, source);
            folder.mkdirs();
            ShadowStatFs.registerStats(folder, 262144, 262144, 262144);
        }
    }

    /** Lets the cache cleanup run again at once, as if its two minutes had passed. */
    static void twoMinutesPass() throws ReflectiveOperationException {
        Field last = AlbumArtCache.class.getDeclaredField("lastCleanupTime");
        last.setAccessible(true);
        last.set(null, System.currentTimeMillis() - 120001);
    }

    /** The drawer row of the first entry of the given class. */
    static View drawerRow(MainActivity main, Class<?> type) {
        for (int i = 0; i < main.drawerEntries.size(); i++) {
            if (type.isInstance(main.drawerEntries.get(i))) {
                ListView list = (ListView) main.findViewById(R.id.drawer_list);
                return ((NavigationAdapter) list.getAdapter()).getView(i, null, list);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " in the drawer");
    }

    /** Taps a drawer entry (a shortcut) as the list does. */
    static void tapDrawerEntry(MainActivity main, int position) {
        ListView list = (ListView) main.findViewById(R.id.drawer_list);
        list.performItemClick(null, position, position);
    }

    /** Taps a source's header in the drawer. */
    static void openSource(MainActivity main, Class<?> header) {
        drawerRow(main, header).findViewById(R.id.mainDrawer).performClick();
    }

    /** Taps a view on the screen and lets its animation run. */
    static void tapOnScreen(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** Lifts a finger off a view, as the "more" buttons wait for. */
    static void touchUp(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** Taps the button with the given id in the dialog shown last. */
    static void tapInDialog(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
    }
}
