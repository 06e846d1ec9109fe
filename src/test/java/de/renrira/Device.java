package de.renrira;

import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import de.renrira.audioutils.PlayerServiceNewN;
import de.renrira.beat.AlbumArtCache;
import de.renrira.beat.MainActivity;
import de.renrira.model.MediaItem;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ThreadPoolExecutor;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the device gives the app under Robolectric: audio files whose length the player knows
 * (one byte a millisecond), the media store's tags of those files, and a clean start for the app's
 * static state between tests.
 */
public final class Device {
    static final ArrayList<Object[]> mediaRows = new ArrayList<Object[]>();
    static final HashMap<Long, String> albumArt = new HashMap<Long, String>();

    private Device() {
    }

    /** Resets the app's static state and teaches the player the files the tests make. */
    public static void reset() {
        mediaRows.clear();
        albumArt.clear();
        services.clear();
        broadcastsDelivered = 0;
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            // DataSource keeps the player's path in a field of its own; its toString is not the path.
            File file = new File(String.valueOf(get(source, "dataSource")));
            return new ShadowMediaPlayer.MediaInfo(file.isFile() ? (int) file.length() : 10000, 0);
        });
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        set(AlbumArtCache.class, "instance", null);
        set(AlbumArtCache.class, "libraryLoaded", false);
        set(AlbumArtCache.class, "lastCleanupTime", 0L);
        PlayerServiceNewN.instance = null;
        PlayerServiceNewN.service = null;
        PlayerServiceNewN.player = null;
        PlayerServiceNewN.mediaPlayer = null;
        PlayerServiceNewN.playing = false;
        PlayerServiceNewN.paused = false;
        PlayerServiceNewN.playlist = new ArrayList<MediaItem>();
        PlayerServiceNewN.songs = null;
        PlayerServiceNewN.currentIndex = -1;
        PlayerServiceNewN.currentArtist = null;
        PlayerServiceNewN.currentTitle = null;
        PlayerServiceNewN.albumArt2 = null;
        PlayerServiceNewN.driveService = null;
        PlayerServiceNewN.setCloudConnection(null);
        set(MainActivity.class, "mainActivity", null);
    }

    /** A folder of the shared storage, made if missing. */
    public static File folder(String path) {
        File folder = new File(Environment.getExternalStorageDirectory(), path);
        folder.mkdirs();
        return folder;
    }

    /** An audio file that plays for the given milliseconds. */
    public static File song(File folder, String name, int millis) throws IOException {
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[millis]);
        }
        return file;
    }

    /** Adds a file's tags to the media store, as the device's scanner would. */
    public static void tag(File file, String title, String artist, String album, long albumId, int track) {
        mediaRows.add(new Object[]{file.getAbsolutePath(), title, artist, album, albumId, (long) artist.hashCode(), track, (long) file.length(), 1});
    }

    /** Gives an album of the media store its art, as the device's scanner would. */
    public static void albumArt(long albumId, File image) {
        albumArt.put(albumId, image.getAbsolutePath());
    }

    /** Starts MainActivity as the launcher does, with "from" 0 (device) or 1 (cloud). */
    public static MainActivity startMain(int from) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("from", from);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Runs what is due on the main thread, and starts the services the app asked for, as the
     * system would.
     */
    public static void idle() {
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper();
            deliverBroadcasts();
            Intent started;
            while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                // Binds to other apps' services (the store's billing) name no component of the app.
                if (started.getComponent() != null) {
                    deliver(started);
                }
            }
            awaitBackground();
        }
    }

    /**
     * Waits (at most 5 s) until the background threads of AsyncTask and of the support library's
     * loaders (FileListLoader) have finished what they were given, and until AlbumArtCache's own
     * threads (the media library load) have ended; their results then reach the main looper.
     */
    static void awaitBackground() {
        try {
            Field loaders = Class.forName("android.support.v4.content.ModernAsyncTask").getDeclaredField("THREAD_POOL_EXECUTOR");
            loaders.setAccessible(true);
            ThreadPoolExecutor[] pools = {(ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR, (ThreadPoolExecutor) loaders.get(null)};
            long end = System.currentTimeMillis() + 5000;
            for (ThreadPoolExecutor pool : pools) {
                while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) && System.currentTimeMillis() < end) {
                    Thread.sleep(5);
                }
            }
            while (runsIn(AlbumArtCache.class.getName()) && System.currentTimeMillis() < end) {
                Thread.sleep(5);
            }
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether a thread other than this one is running code of the named class (or its inner classes). */
    static boolean runsIn(String className) {
        for (java.util.Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                if (thread.getKey() != Thread.currentThread() && frame.getClassName().startsWith(className)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Hands the broadcasts the app sent since the last call (also through its PendingIntents) to
     * the receivers its manifest names for them, as the system would.
     */
    static void deliverBroadcasts() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        java.util.List<Intent> sent = shadowOf(app).getBroadcastIntents();
        while (broadcastsDelivered < sent.size()) {
            Intent intent = sent.get(broadcastsDelivered++);
            for (android.content.pm.ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
                try {
                    ((android.content.BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(app, intent);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    static int broadcastsDelivered;

    /** Hands a startService intent to its service, creating the service first. */
    @SuppressWarnings("unchecked")
    public static void deliver(Intent intent) {
        try {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Service service = services.get(type);
            if (service == null) {
                service = Robolectric.buildService(type, intent).create().get();
                services.put(type, service);
            }
            service.onStartCommand(intent, 0, ++startId);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    static final HashMap<Class<?>, Service> services = new HashMap<Class<?>, Service>();
    static int startId;

    static Object get(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static void set(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The media store of audio files, filled by tag(). */
    public static final class MediaStoreProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            if (uri.toString().startsWith("content://media/external/audio/albumart/")) {
                MatrixCursor art = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
                if (albumArt.containsKey(ContentUris.parseId(uri))) {
                    art.addRow(new Object[]{albumArt.get(ContentUris.parseId(uri))});
                }
                return art;
            }
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA, MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ID,
                    MediaStore.Audio.Media.ARTIST_ID, MediaStore.Audio.Media.TRACK, MediaStore.Audio.Media.DURATION,
                    MediaStore.Audio.Media.IS_MUSIC});
            if (uri.toString().startsWith(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.toString())) {
                for (Object[] row : mediaRows) {
                    cursor.addRow(row);
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
