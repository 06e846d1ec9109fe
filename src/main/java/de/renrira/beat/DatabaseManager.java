/*
 * Keeps one static SQLite handle for the app and uses it to store and read ratings, recently
 * played files, hidden folders for each source, cloud account entries, playlists and equalizer
 * presets. open() must run before any other method, because every query goes through the static
 * database field that only open() assigns. Each open() has to be paired with close(), since the
 * next open() spins until close() clears the lock. A playlist is a row in PLAYLISTSTITLEHOLDER
 * plus its own table named playlistholder followed by that row's id. The loaders rebuild playlist
 * entries as local or cloud MediaItem objects from the stored type column. Most loaders return
 * null both for an empty result and for a failed query.
 */
package de.renrira.beat;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import de.renrira.model.DeviceItem;
import de.renrira.model.DriveItem;
import de.renrira.model.DropboxItem;
import de.renrira.model.BoxItem2;
import de.renrira.model.MediaItem;
import de.renrira.model.Section;
import de.renrira.model.SampleData;
import de.renrira.model.Timestamped;
import de.renrira.model.SkydriveItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;

public final class DatabaseManager {

    /**
     * Shared by every instance and every static helper, and assigned only in open(). A loader
     * called before open() hits a NullPointerException; the try-wrapped loaders turn that into
     * null, while addToPlaylist and removePlaylist let it propagate.
     */
    public static SQLiteDatabase database;
    /**
     * Supplies openOrCreateDatabase for open() and the resources that hold the built-in equalizer
     * presets.
     */
    MainActivity mainActivity;
    /**
     * Playlist table names that have been passed to addPlaylistColumns by this instance; the key
     * and the value are the same string and only containsKey is ever read. addToPlaylist consults
     * it, but loadPlaylists calls addPlaylistColumns regardless.
     */
    public HashMap<String, String> knownTables = new HashMap<>();

    public DatabaseManager(MainActivity mainactivity) {
        mainActivity = mainactivity;
    }

    /**
     * True from open() until close(). It is volatile so that a thread spinning in open() sees the
     * write made by close(), which is not synchronized and can therefore run while that thread
     * holds the monitor.
     */
    volatile boolean locked = false;

    /**
     * Blocks until no other open() is outstanding, then opens the database, creating the file if
     * it is absent. The monitor admits only one caller of open() at a time, and the flag keeps the
     * database claimed after this method returns.
     */
    public final synchronized void open() {
        System.currentTimeMillis();
        // busy-wait until the database has been released by close()
        while (locked) {
            System.currentTimeMillis();
        }

        // Set before opening and left set after returning, so a second open() waits in the loop
        // above until close() runs.
        locked = true;
        // Replaces the static handle for every user of this class; the file is opened read-write
        // and created when missing.
        database = mainActivity.openOrCreateDatabase("dbdbdb.db", SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY, null);
        // Writes the schema version 1 on every open. The tables themselves are created lazily by
        // the create methods below, each of which uses IF NOT EXISTS.
        database.setVersion(1);
        // Sets the locale that SQLite uses for LOCALIZED collation to English.
        database.setLocale(Locale.ENGLISH);
    }

    /**
     * Closes the shared handle and then releases the lock so that a waiting open() can continue.
     */
    public final void close() {
        database.close();

        // Cleared only after the close call, so a waiting open() never replaces the handle before
        // the old one has been closed.
        locked = false;
    }

    /**
     * Builds a map from path to rating out of every RATINGS row. Ratings are stored as TEXT and
     * parsed with Float.parseFloat, so a single NULL or non-numeric value throws, and the whole
     * method then logs the error and returns null. Because path is UNIQUE, each path appears at
     * most once.
     */
    public static HashMap<String, Float> loadRatings() {
        try {
            final Cursor curFav = database.query("RATINGS", new String[]{
                            "path", "rating"},
                    null, null, null, null, null);
            HashMap<String, Float> arr = new HashMap<>();
            // On an empty cursor, moveToFirst leaves isAfterLast true, so the loop never runs and
            // the empty-result branch below is taken.
            curFav.moveToFirst();
            while (curFav.isAfterLast() == false) {
                arr.put(curFav.getString(0), Float.parseFloat(curFav.getString(1)));
                curFav.moveToNext();
            }
            // The close call sits in its own try so that a failure while closing cannot discard
            // rows that have already been read.
            try {
                curFav.close();
            } catch (final Throwable e) {
            }
            // An empty table is reported as null rather than as an empty map, so callers must
            // check for null. A missing table also leads to null, through the catch below.
            if (arr.size() != 0) {
                return arr;
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns every MAINTABLE title in cursor order. The result is null when the table is empty or
     * missing; failures are swallowed without being logged.
     */
    public static ArrayList<String> loadMainTitles() {
        try {
            final Cursor curFav = database.query("MAINTABLE", new String[]{
                            "title"},
                    null, null, null, null, null);
            ArrayList<String> arr = new ArrayList<>();
            curFav.moveToFirst();
            while (curFav.isAfterLast() == false) {
                arr.add(curFav.getString(0));
                curFav.moveToNext();
            }
            try {
                curFav.close();
            } catch (final Throwable e) {
            }
            if (arr.size() != 0) {
                return arr;
            } else {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the paths stored in HIDDENFOLDERS, or null when there are none or the query fails.
     */
    public static ArrayList<String> loadHiddenFolders() {
        try {
            final Cursor curFav = database.query("HIDDENFOLDERS", new String[]{
                            "path"},
                    null, null, null, null, null);
            ArrayList<String> arr = new ArrayList<String>();
            curFav.moveToFirst();
            while (curFav.isAfterLast() == false) {
                arr.add(curFav.getString(0));
                curFav.moveToNext();
            }
            try {
                curFav.close();
            } catch (final Throwable e) {
            }
            if (arr.size() != 0) {
                return arr;
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the RECENT entries whose file still exists and deletes, during the same scan, the
     * rows whose path has vanished from disk. The time stays the raw TEXT column value handed to
     * Timestamped. The result is null when no entry survives or an exception escapes.
     */
    public static ArrayList<Timestamped> loadRecent() {
        try {
            final Cursor curFav = database.query("RECENT", new String[]{
                            "path", "time"},
                    null, null, null, null, null);
            ArrayList<Timestamped> arr = new ArrayList<Timestamped>();
            curFav.moveToFirst();
            while (curFav.isAfterLast() == false) {
                String path = curFav.getString(0);
                // A NULL path makes the File constructor throw, which ends the whole scan and
                // makes the method return null.
                if (new File(path).exists()) {
                    arr.add(new Timestamped(path, curFav.getString(1)));
                } else {
                    try {
                        // Deletes every row with this path, so duplicates of a missing file all go
                        // at once. A failed delete is ignored so the scan can carry on.
                        SQLiteStatement s = database.compileStatement("DELETE FROM RECENT where path = ?");
                        s.bindString(1, path);
                        s.execute();
                    } catch (final Throwable e1) {
                    }
                }

                curFav.moveToNext();
            }
            try {
                curFav.close();
            } catch (final Throwable e) {
            }
            if (arr.size() != 0) {
                return arr;
            } else {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Same pattern as loadHiddenFolders, but over HIDDENFOLDERSDROPBOX: a list of paths, or null
     * when there are none or the query fails.
     */
    public static ArrayList<String> loadHiddenDropboxFolders() {
        try {
            final Cursor curFav = database.query("HIDDENFOLDERSDROPBOX", new String[]{
                            "path"},
                    null, null, null, null, null);
            ArrayList<String> arr = new ArrayList<>();
            curFav.moveToFirst();
            while (curFav.isAfterLast() == false) {
                arr.add(curFav.getString(0));
                curFav.moveToNext();
            }
            try {
                curFav.close();
            } catch (final Throwable e) {
            }
            if (arr.size() != 0) {
                return arr;
            } else {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Same pattern over HIDDENFOLDERSBOX; returns null when the table is empty or missing.
     */
    public static ArrayList<String> loadHiddenBoxFolders() {
        try {
            final Cursor curFav = database.query("HIDDENFOLDERSBOX", new String[]{
                            "path"},
                    null, null, null, null, null);
            ArrayList<String> arr = new ArrayList<>();
            curFav.moveToFirst();
            while (curFav.isAfterLast() == false) {
                arr.add(curFav.getString(0));
                curFav.moveToNext();
            }
            try {
                curFav.close();
            } catch (final Throwable e) {
            }
            if (arr.size() != 0) {
                return arr;
            } else {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Same pattern over HIDDENFOLDERSDRIVE; returns null when the table is empty or missing.
     */
    public static ArrayList<String> loadHiddenDriveFolders() {
        try {
            final Cursor curFav = database.query("HIDDENFOLDERSDRIVE", new String[]{
                            "path"},
                    null, null, null, null, null);
            ArrayList<String> arr = new ArrayList<>();
            curFav.moveToFirst();
            while (curFav.isAfterLast() == false) {
                arr.add(curFav.getString(0));
                curFav.moveToNext();
            }
            try {
                curFav.close();
            } catch (final Throwable e) {
            }
            if (arr.size() != 0) {
                return arr;
            } else {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Same pattern over HIDDENFOLDERSSKYDRIVE; returns null when the table is empty or missing.
     */
    public static ArrayList<String> loadHiddenSkydriveFolders() {
        try {
            final Cursor curFav = database.query("HIDDENFOLDERSSKYDRIVE", new String[]{
                            "path"},
                    null, null, null, null, null);
            ArrayList<String> arr = new ArrayList<>();
            curFav.moveToFirst();
            while (curFav.isAfterLast() == false) {
                arr.add(curFav.getString(0));
                curFav.moveToNext();
            }
            try {
                curFav.close();
            } catch (final Throwable e) {
            }
            if (arr.size() != 0) {
                return arr;
            } else {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Finds the id of the playlist titled name, makes sure that playlist's item table exists with
     * all four data columns, and inserts the item. It returns -1 without writing anything when no
     * title matches; otherwise it returns the id even if the insert failed. The title lookup is
     * not wrapped in a try, so a missing PLAYLISTSTITLEHOLDER table throws to the caller.
     */
    public final long addToPlaylist(String name, MediaItem at) {
        Cursor curPlaylist = null;
        long cid = -1;
        String[] arg0 = {"id", "title"};

        curPlaylist = database.query("PLAYLISTSTITLEHOLDER", arg0,
                null, null, null, null, null);

        curPlaylist.moveToFirst();
        // Scans every title row and keeps the last match. Titles are UNIQUE, so at most one row
        // can match.
        while (!curPlaylist.isAfterLast()) {
            long l = curPlaylist.getLong(curPlaylist.getColumnIndex("id"));
            if (curPlaylist.getString(curPlaylist.getColumnIndex("title")).equals(name)) {
                cid = l;
            }
            curPlaylist.moveToNext();
        }

        try {
            curPlaylist.close();
        } catch (final Throwable e) {
        }
        // -1 is the not-found marker, and it is also what removePlaylist returns as a string.
        if (cid == -1) {
            return cid;
        }
        // The table name is built from the numeric id, for example playlistholder3 for id 3. The
        // name is quoted here and unquoted in the INSERT, but both refer to the same table because
        // the suffix is only digits. The table starts with just id and path; title, type and
        // parent are added afterwards.
        String tempCreate = "CREATE TABLE if not exists 'playlistholder" + cid
                + "' (id INTEGER PRIMARY KEY AUTOINCREMENT,path TEXT UNIQUE);";
        try {
            // A failure here is ignored. If the table really is absent afterwards, the INSERT
            // below fails and is swallowed as well.
            database.execSQL(tempCreate);
        } catch (SQLiteException e) {
        }

        // Runs the ALTER statements only the first time this instance sees the table; re-running
        // them would just hit duplicate-column errors, which addPlaylistColumns ignores.
        if (!knownTables.containsKey("playlistholder" + cid)) {
            addPlaylistColumns("playlistholder" + cid);
        }
        SQLiteStatement s;
        try {
            // path is UNIQUE, so adding an item whose path is already in the playlist throws a
            // constraint error. The error is caught, the playlist stays unchanged, and cid is
            // still returned.
            s = database.compileStatement("INSERT INTO playlistholder" + cid + " (path,title,type,parent) VALUES (?,?,?,?)");
            // bindString throws IllegalArgumentException on null, so an item with a null path,
            // title, kind or key is silently not inserted.
            s.bindString(1, at.getPath());
            s.bindString(2, at.getTitle());
            s.bindString(3, at.getKind());
            s.bindString(4, at.getKey());

            s.execute();
        } catch (final Throwable nee) {
        }
        return cid;
    }

    /**
     * Adds the title, type and parent columns to a playlist table and remembers the table as known.
     */
    private void addPlaylistColumns(String tableName) {
        // Recorded before the ALTERs run, so the table counts as known even if all of them fail.
        // Each ALTER sits in its own try: a column that already exists makes only its own
        // statement fail, and the other columns are still attempted.
        knownTables.put(tableName, tableName);
        try {
            database.execSQL("ALTER TABLE " + tableName + " ADD COLUMN title TEXT");
        } catch (final Throwable nee) {
        }
        try {
            database.execSQL("ALTER TABLE " + tableName + " ADD COLUMN type TEXT");
        } catch (final Throwable nee) {
        }
        try {
            database.execSQL("ALTER TABLE " + tableName + " ADD COLUMN parent TEXT");
        } catch (final Throwable nee) {
        }
    }

    /**
     * Creates the title table if needed and adds a row for name. title is UNIQUE, so reusing an
     * existing name fails silently and keeps the existing playlist and its id. The new id is not
     * returned; other methods find it by matching the title.
     */
    public static void insertPlaylistTitle(String name) {
        String tempCreate = "CREATE TABLE if not exists PLAYLISTSTITLEHOLDER (id INTEGER PRIMARY KEY AUTOINCREMENT,title TEXT UNIQUE);";
        try {
            database.execSQL(tempCreate);
        } catch (SQLiteException ignored) {
        }
        ContentValues values = new ContentValues();
        values.put("title", name);

        SQLiteStatement s;
        try {
            // The title is passed as a bound parameter, so quotes in a playlist name cannot break
            // the statement.
            s = database.compileStatement("INSERT INTO PLAYLISTSTITLEHOLDER (title) VALUES (?)");
            s.bindString(1, name);
            s.execute();
        } catch (final Throwable nee) {
        }
    }

    /**
     * Deletes the first playlist whose title equals name by dropping its item table and removing
     * its title row, and returns its id as a string, or "-1" when nothing matched. Neither the
     * query nor the statements are wrapped, so SQLite errors reach the caller.
     */
    public static String removePlaylist(String name) {
        Cursor cur;
        String found = "-1";
        cur = database.query("PLAYLISTSTITLEHOLDER", new String[]{
                        "id", "title"},
                null, null, null, null, null);

        cur.moveToFirst();
        String tableidStr = "-1";
        while (cur.isAfterLast() == false) {
            if (cur.getString(1).equals(name)) {
                tableidStr = cur.getString(0);
                found = tableidStr;
                // The item table is dropped before the title row is removed. If the drop throws,
                // the exception leaves the method and the title row stays in place.
                database.execSQL("DROP TABLE IF EXISTS 'playlistholder" + tableidStr + "'");
                database.delete("PLAYLISTSTITLEHOLDER", "title=?", new String[]{name});
                break;
            }
            cur.moveToNext();
        }
        try {
            cur.close();
        } catch (final Throwable e) {
        }

        return found;
    }

    /**
     * Loads every playlist with its entries, drops the ones that end up with no entries, and sorts
     * the rest by label ignoring case. It returns null when the title table has no rows or the
     * outer query fails. It returns an empty list when every playlist turns out to be empty.
     */
    public final ArrayList<Section> loadPlaylists() {
        ArrayList<Section> arr = new ArrayList<>();
        try {
            final Cursor curFav = database.query("PLAYLISTSTITLEHOLDER", new String[]{"id", "title"},
                    null, null, null, null, null);
            curFav.moveToFirst();
            while (curFav.isAfterLast() == false) {
                arr.add(new Section(curFav.getString(0), curFav.getString(1)));
                curFav.moveToNext();
            }
            if (arr.size() == 0) {
                // No playlist titles at all is reported as null. This close is not guarded, unlike
                // the other one.
                curFav.close();
                arr = null;
            } else {
                try {
                    curFav.close();
                } catch (final Throwable e) {
                }
                for (Section at : arr) {
                    try {
                        // Adds title, type and parent to old item tables that lack them, so the
                        // four-column query below can run. The Section key is used as the table
                        // suffix.
                        addPlaylistColumns("playlistholder" + at.key);
                        // Throws when the item table does not exist, for example when a title was
                        // created but nothing was ever added to it. The catch below logs the error
                        // and leaves this section's children unassigned here.
                        Cursor cur = database.query("'playlistholder" + at.key + "'",
                                new String[]{"path,title,type,parent"},
                                null, null, null, null, null);
                        cur.moveToFirst();
                        ArrayList<MediaItem> jobjtempchildren = new ArrayList<>();
                        while (!cur.isAfterLast()) {
                            // The type column decides the item class. NULL, "device" or the
                            // literal text "null" mean a local file. drive, skydrive, dropbox and
                            // box build the matching cloud item. Any other value adds nothing.
                            String id = cur.getString(2);
                            if (id != null && !id.equals("device") && !id.equals("null")) {
                                if (id.equals("drive")) {
                                    String id2 = cur.getString(0);
                                    String n2 = cur.getString(1);
                                    String m2 = cur.getString(3);
                                    // Each cloud item receives the stored title, an empty string,
                                    // the stored path and the stored parent value. No existence
                                    // check is made for cloud entries.
                                    DriveItem bl = new DriveItem(n2, "", id2, MainActivity.getInstance(), m2);
                                    jobjtempchildren.add(bl);
                                } else if (id.equals("skydrive")) {
                                    String id2 = cur.getString(0);
                                    String n2 = cur.getString(1);
                                    String m2 = cur.getString(3);
                                    SkydriveItem sd = new SkydriveItem(n2, "", id2, MainActivity.getInstance(), m2);
                                    jobjtempchildren.add(sd);
                                } else if (id.equals("dropbox")) {
                                    String id2 = cur.getString(0);
                                    String n2 = cur.getString(1);
                                    String m2 = cur.getString(3);
                                    DropboxItem db = new DropboxItem(n2, "", id2, MainActivity.getInstance(), m2);
                                    jobjtempchildren.add(db);
                                } else if (id.equals("box")) {
                                    String id2 = cur.getString(0);
                                    String n2 = cur.getString(1);
                                    String m2 = cur.getString(3);
                                    BoxItem2 db = new BoxItem2(n2, "", id2, MainActivity.getInstance(), m2);
                                    jobjtempchildren.add(db);
                                }
                            } else {
                                String aPath = cur.getString(0);
                                if (aPath != null) {
                                    // A local file is listed only while it still exists on disk,
                                    // but its row is not deleted here. Labels come from the
                                    // AlbumArtCache maps keyed by path. For /sdcard/a.mp3 with no
                                    // cache entries, the name falls back to a.mp3 and the subtitle
                                    // to "".
                                    if (new File(aPath).exists()) {
                                        String art = null;
                                        String n2 = null;
                                        art = AlbumArtCache.getInstance().subtitles.get(aPath);
                                        n2 = AlbumArtCache.getInstance().titles.get(aPath);
                                        if (art == null)
                                            art = "";
                                        if (n2 == null) {
                                            n2 = new File(aPath).getName();
                                        }
                                        jobjtempchildren.add(new DeviceItem(n2, art, aPath, MainActivity.getInstance()));
                                    }
                                }

                            }
                            cur.moveToNext();
                        }

                        try {
                            cur.close();
                        } catch (final Throwable e) {
                        }
                        // An empty result is stored as null so that the removal pass below drops
                        // this playlist.
                        if (jobjtempchildren.size() > 0) {
                            at.children = jobjtempchildren;
                        } else {
                            at.children = null;
                        }
                    } catch (final Throwable e) {
                        e.printStackTrace();
                    }
                }
                // drop playlists without entries, repeating until a pass removes nothing
                boolean removed = true;
                while (removed) {
                    removed = false;
                    // Removing at i shifts the next section into slot i, which the loop then steps
                    // past, so each pass can miss some sections. Passes repeat until one removes
                    // nothing. For A(null), B(null), C: the first pass removes A and then looks at
                    // C, the second pass removes B, and the third pass finds nothing.
                    for (int i = 0; i < arr.size(); i++) {
                        Section at = arr.get(i);
                        if (at.children == null) {
                            try {
                                arr.remove(i);
                            } catch (final Throwable e) {
                            }
                            removed = true;
                        }
                    }
                }
                // Sorts ascending by label, lowercased with the default locale.
                Collections.sort(arr, new TitleComparator());
            }
        } catch (Exception e) {
            e.printStackTrace();
            arr = null;
        }
        return arr;
    }

    /**
     * Like every create method below, this uses IF NOT EXISTS, so repeated calls have no effect,
     * and any SQLite error is swallowed.
     */
    public static void createMainTable() {
        try {
            String tempCreate = "CREATE TABLE if not exists MAINTABLE (id INTEGER PRIMARY KEY AUTOINCREMENT,title TEXT);";
            database.execSQL(tempCreate);
        } catch (final SQLiteException nee) {
        }

    }

    /**
     * path is UNIQUE, so a path holds at most one rating. The rating is stored as TEXT and parsed
     * back to a float by loadRatings.
     */
    public static void createRatingsTable() {
        try {
            String tempCreate = "CREATE TABLE if not exists RATINGS (id INTEGER PRIMARY KEY AUTOINCREMENT,path TEXT UNIQUE, rating TEXT);";
            database.execSQL(tempCreate);
        } catch (final SQLiteException nee) {
        }

    }
    /**
     * Each row pairs a title with a driveid; loadGoogleDriveTitles and loadGoogleDriveIds each
     * read one of the two columns.
     */
    public static void createGoogleDriveTable() {
        try {
            String tempCreate = "CREATE TABLE if not exists GOOGLEDRIVE (id INTEGER PRIMARY KEY AUTOINCREMENT,title TEXT,driveid TEXT)";
            database.execSQL(tempCreate);
        } catch (final SQLiteException nee) {
        }

    }
    /**
     * Same layout as GOOGLEDRIVE, read by loadSkydriveTitles and loadSkydriveIds.
     */
    public static void createSkydriveTable() {
        try {
            String tempCreate = "CREATE TABLE if not exists SKYDRIVE (id INTEGER PRIMARY KEY AUTOINCREMENT,title TEXT,driveid TEXT)";
            database.execSQL(tempCreate);
        } catch (final SQLiteException nee) {
        }

    }
    /**
     * Each row pairs a title with a path, read by loadDropboxTitles and loadDropboxPaths.
     */
    public static void createDropboxTable() {
        try {
            String tempCreate = "CREATE TABLE if not exists DROPBOX (id INTEGER PRIMARY KEY AUTOINCREMENT,title TEXT,path TEXT)";
            database.execSQL(tempCreate);
        } catch (final SQLiteException nee) {
        }

    }
    /**
     * Same layout as DROPBOX, read by loadBoxTitles and loadBoxPaths.
     */
    public static void createBoxTable() {
        try {
            String tempCreate = "CREATE TABLE if not exists BOX (id INTEGER PRIMARY KEY AUTOINCREMENT,title TEXT,path TEXT)";
            database.execSQL(tempCreate);
        } catch (final SQLiteException nee) {
        }

    }

    public static void createRecentTable() {
        try {
            // path is not UNIQUE here, so the same file can appear in several rows; loadRecent
            // deletes all of them together once the file is gone.
            String tempCreate = "CREATE TABLE if not exists RECENT (id INTEGER PRIMARY KEY AUTOINCREMENT, time TEXT , path TEXT)";
            database.execSQL(tempCreate);
        } catch (final SQLiteException nee) {
        }
    }

    public static void createHiddenFoldersTable() {
        try {
            // Only the path is stored; loadHiddenFolders reads it back.
            String tempCreate = "CREATE TABLE if not exists HIDDENFOLDERS ( id INTEGER PRIMARY KEY AUTOINCREMENT, path TEXT)";
            database.execSQL(tempCreate);
        } catch (final SQLiteException nee) {
        }
    }

    /**
     * Holds hidden paths for the dropbox source, read by loadHiddenDropboxFolders.
     */
    public static void createHiddenDropboxTable() {

        try {
            String tempCreate = "CREATE TABLE if not exists HIDDENFOLDERSDROPBOX (id INTEGER PRIMARY KEY AUTOINCREMENT,path TEXT)";
            database.execSQL(tempCreate);
        } catch (final SQLiteException nee) {
        }
    }

    /**
     * Holds hidden paths for the box source, read by loadHiddenBoxFolders.
     */
    public static void createHiddenBoxTable() {
        try {
            String tempCreate = "CREATE TABLE if not exists HIDDENFOLDERSBOX (id INTEGER PRIMARY KEY AUTOINCREMENT,path TEXT)";
            database.execSQL(tempCreate);
        } catch (final SQLiteException nee) {
        }
    }

    /**
     * Holds hidden paths for the drive source, read by loadHiddenDriveFolders.
     */
    public static void createHiddenDriveTable() {
        try {
            String tempCreate = "CREATE TABLE if not exists HIDDENFOLDERSDRIVE (id INTEGER PRIMARY KEY AUTOINCREMENT,path TEXT)";
            database.execSQL(tempCreate);
        } catch (final SQLiteException nee) {
        }
    }

    /**
     * Holds hidden paths for the skydrive source, read by loadHiddenSkydriveFolders.
     */
    public static void createHiddenSkydriveTable() {
        try {
            String tempCreate = "CREATE TABLE if not exists HIDDENFOLDERSSKYDRIVE (id INTEGER PRIMARY KEY AUTOINCREMENT,path TEXT)";
            database.execSQL(tempCreate);
        } catch (final SQLiteException nee) {
        }
    }

    /**
     * Returns column 0 (title) of every GOOGLEDRIVE row. The result is null when the table is
     * empty or missing, and failures are not logged.
     */
    public static ArrayList<String> loadGoogleDriveTitles() {
        try {
            ArrayList<String> arr = new ArrayList<>();
            final Cursor curFav = database.query("GOOGLEDRIVE", new String[]{
                            "title", "driveid"},
                    null, null, null, null, null);
            curFav.moveToFirst();
            while (curFav.isAfterLast() == false) {
                arr.add(curFav.getString(0));
                curFav.moveToNext();
            }
            try {
                curFav.close();
            } catch (final Throwable e) {
            }
            if (arr.size() == 0) {
                arr = null;
            }
            return arr;

        } catch (Exception e) {
        }
        return null;
    }
    /**
     * Returns the title of every SKYDRIVE row, or null when there are none or the query fails.
     */
    public static ArrayList<String> loadSkydriveTitles() {
        try {
            ArrayList<String> arr = new ArrayList<>();
            final Cursor curFav = database.query("SKYDRIVE", new String[]{
                            "title", "driveid"},
                    null, null, null, null, null);
            curFav.moveToFirst();
            while (curFav.isAfterLast() == false) {
                arr.add(curFav.getString(0));
                curFav.moveToNext();
            }
            try {
                curFav.close();
            } catch (final Throwable e) {
            }
            if (arr.size() == 0) {
                arr = null;
            }
            return arr;

        } catch (Exception e) {
        }
        return null;
    }
    /**
     * Returns the title of every DROPBOX row, or null when there are none or the query fails.
     */
    public static ArrayList<String> loadDropboxTitles() {
        try {
            ArrayList<String> arr = new ArrayList<>();
            final Cursor curFav = database.query("DROPBOX", new String[]{
                            "title", "path"},
                    null, null, null, null, null);
            curFav.moveToFirst();
            while (curFav.isAfterLast() == false) {
                arr.add(curFav.getString(0));
                curFav.moveToNext();
            }
            try {
                curFav.close();
            } catch (final Throwable e) {
            }
            if (arr.size() == 0) {
                arr = null;
            }
            return arr;

        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Returns the title of every BOX row, or null when there are none or the query fails.
     */
    public static ArrayList<String> loadBoxTitles() {
        try {
            ArrayList<String> arr = new ArrayList<>();
            final Cursor curFav = database.query("BOX", new String[]{
                            "title", "path"},
                    null, null, null, null, null);
            curFav.moveToFirst();
            while (curFav.isAfterLast() == false) {
                arr.add(curFav.getString(0));
                curFav.moveToNext();
            }
            try {
                curFav.close();
            } catch (final Throwable e) {
            }
            if (arr.size() == 0) {
                arr = null;
            }
            return arr;

        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Runs the same query as loadGoogleDriveTitles but keeps column 1 (driveid). Each list gets
     * one entry per row, so the two lists have the same length when the table does not change
     * between the calls.
     */
    public static ArrayList<String> loadGoogleDriveIds() {
        try {
            ArrayList<String> arr = new ArrayList<>();
            final Cursor curFav = database.query("GOOGLEDRIVE", new String[]{
                            "title", "driveid"},
                    null, null, null, null, null);
            curFav.moveToFirst();
            while (curFav.isAfterLast() == false) {
                arr.add(curFav.getString(1));
                curFav.moveToNext();
            }
            try {
                curFav.close();
            } catch (final Throwable e) {
            }
            if (arr.size() == 0) {
                arr = null;
            }
            return arr;

        } catch (Exception e) {
        }
        return null;
    }
    /**
     * Returns the driveid of every SKYDRIVE row, one per row, or null when there are none.
     */
    public static ArrayList<String> loadSkydriveIds() {
        try {
            ArrayList<String> arr = new ArrayList<>();
            final Cursor curFav = database.query("SKYDRIVE", new String[]{
                            "title", "driveid"},
                    null, null, null, null,null);
            curFav.moveToFirst();
            while (curFav.isAfterLast() == false) {
                arr.add(curFav.getString(1));
                curFav.moveToNext();
            }
            try {
                curFav.close();
            } catch (final Throwable e) {
            }
            if (arr.size() == 0) {
                arr = null;
            }
            return arr;

        } catch (Exception e) {
        }
        return null;
    }
    /**
     * Returns the path of every DROPBOX row, matching loadDropboxTitles one for one by row count.
     */
    public static ArrayList<String> loadDropboxPaths() {
        try {
            ArrayList<String> arr = new ArrayList<>();
            final Cursor curFav = database.query("DROPBOX", new String[]{
                            "title", "path"},
                    null, null, null, null, null);
            curFav.moveToFirst();
            while (curFav.isAfterLast() == false) {
                arr.add(curFav.getString(1));
                curFav.moveToNext();
            }
            try {
                curFav.close();
            } catch (final Throwable e) {
            }
            if (arr.size() == 0) {
                arr = null;
            }
            return arr;

        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Returns the path of every BOX row, matching loadBoxTitles one for one by row count.
     */
    public static ArrayList<String> loadBoxPaths() {
        try {
            ArrayList<String> arr = new ArrayList<>();
            final Cursor curFav = database.query("BOX", new String[]{
                            "title", "path"},
                    null, null, null, null, null);
            curFav.moveToFirst();
            while (curFav.isAfterLast() == false) {
                arr.add(curFav.getString(1));
                curFav.moveToNext();
            }
            try {
                curFav.close();
            } catch (final Throwable e) {
            }
            if (arr.size() == 0) {
                arr = null;
            }
            return arr;

        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Returns the built-in presets for a 5- or 6-band equalizer, followed by the user presets
     * stored in PRESET for any band count. Other counts get only the stored presets. The result is
     * never null.
     */
    public final ArrayList<SampleData> loadEqualizerPresets(final int sampleCount) {
        ArrayList<SampleData> returnList = new ArrayList<>();
        if (sampleCount == 5) {
            String[] presets = mainActivity.resources.getStringArray(R.array.equalizer_preset_names);
            for (String currentPreset : presets) {
                // Each resource entry is a name followed by comma-separated band values; s[0]
                // becomes the preset name.
                String[] s = currentPreset.split(",");
                short[] temp = new short[sampleCount];
                // Copies s.length - 1 values in order. With fewer than five values the remaining
                // bands stay 0. With more than five, temp is indexed out of range, and since this
                // part is outside the try, the exception reaches the caller.
                for (int xf = 1; xf < s.length; xf++) {
                    temp[xf - 1] = Short.parseShort(s[xf]);
                }
                returnList.add(new SampleData(temp, s[0]));
            }
        }
        if (sampleCount == 6) {
            String[] presets = mainActivity.resources.getStringArray(R.array.equalizer_preset_names);
            for (String currentPreset : presets) {
                String[] s = currentPreset.split(",");
                short[] temp = new short[sampleCount];

                // The five stored values are spread over six bands by repeating the third one. For
                // example, "Rock,5,3,-1,3,5" becomes [5,3,-1,-1,3,5].
                temp[0] = Short.parseShort(s[1]);
                temp[1] = Short.parseShort(s[2]);
                temp[2] = Short.parseShort(s[3]);
                temp[3] = Short.parseShort(s[3]);
                temp[4] = Short.parseShort(s[4]);
                temp[5] = Short.parseShort(s[5]);
                returnList.add(new SampleData(temp, s[0]));
            }
        }
        try {
            // Builds the projection title, band0 … band(n-1); for sampleCount 5 that is six
            // columns, band0 through band4.
            String[] s = new String[sampleCount + 1];
            s[0] = "title";
            for (int xf = 0; xf < sampleCount; xf++) {
                s[xf + 1] = "band" + xf;
            }
            // PRESET is not created in this class. If it is missing, or lacks a bandN column for
            // this count, the query throws and only the built-in presets are returned.
            Cursor cur = database.query("PRESET",
                    s, null, null, null, null, null);
            cur.moveToFirst();
            while (cur.isAfterLast() == false) {
                short[] temp = new short[sampleCount];
                for (int xf = 0; xf < sampleCount; xf++) {
                    // A NULL or non-numeric band value throws NumberFormatException, which is
                    // caught below. Presets added before that row are kept, and the rest are
                    // skipped.
                    temp[xf] = Short.parseShort(cur.getString(1 + xf));
                }

                returnList.add(new SampleData(temp, cur.getString(0)));
                cur.moveToNext();
            }
            try {
                cur.close();
            } catch (final Throwable e) {
            }
            if (returnList.size() == 0) {
                returnList = new ArrayList<>();
            }
        } catch (Exception e) {
            if (returnList.size() == 0) {
                returnList = new ArrayList<>();
            }
        }

        return returnList;
    }

    /**
     * Looks up a single playlist by exact title and loads all its entries with the same rules as
     * loadPlaylists. Unlike loadPlaylists, it keeps an empty entry list instead of null and does
     * not add missing columns first. It returns null when no title matches or any step throws.
     */
    public static Section getPlaylist(String name) {
        try {
            final Cursor curFav = database.query("PLAYLISTSTITLEHOLDER", new String[]{"id", "title"},
                    null, null, null, null, null);
            curFav.moveToFirst();
            Section arr = null;
            while (curFav.isAfterLast() == false) {
                if (curFav.getString(1).equals(name)) {
                    arr = new Section(curFav.getString(0), curFav.getString(1));
                    break;
                }
                curFav.moveToNext();
            }
            try {
                curFav.close();
            } catch (final Throwable e) {
            }
            if (arr != null) {
                // The table name is unquoted here; if the table lacks one of the four columns or
                // does not exist, the query throws and the method returns null.
                Cursor cur = database.query("playlistholder" + arr.key,
                        new String[]{"path,title,type,parent"},
                        null, null, null, null, null);
                cur.moveToFirst();
                ArrayList<MediaItem> jobjtempchildren = new ArrayList<>();
                while (!cur.isAfterLast()) {
                    String id = cur.getString(2);
                    if (id != null && !id.equals("device") && !id.equals("null")) {
                        if (id.equals("drive")) {
                            String id2 = cur.getString(0);
                            String n2 = cur.getString(1);
                            String m2 = cur.getString(3);
                            DriveItem bl = new DriveItem(n2, "", id2, MainActivity.getInstance(), m2);
                            jobjtempchildren.add(bl);
                        } else if (id.equals("skydrive")) {
                            String id2 = cur.getString(0);
                            String n2 = cur.getString(1);
                            String m2 = cur.getString(3);
                            SkydriveItem bl = new SkydriveItem(n2, "", id2, MainActivity.getInstance(),  m2);
                            jobjtempchildren.add(bl);
                        } else if (id.equals("dropbox")) {
                            String id2 = cur.getString(0);
                            String n2 = cur.getString(1);
                            String m2 = cur.getString(3);
                            DropboxItem db = new DropboxItem(n2, "", id2, MainActivity.getInstance(), m2);
                            jobjtempchildren.add(db);
                        } else if (id.equals("box")) {
                            String id2 = cur.getString(0);
                            String n2 = cur.getString(1);
                            String m2 = cur.getString(3);
                            BoxItem2 db = new BoxItem2(n2, "", id2, MainActivity.getInstance(), m2);
                            jobjtempchildren.add(db);
                        }
                    } else {
                        String aPath = cur.getString(0);
                        if (aPath != null) {
                            if (new File(aPath).exists()) {
                                String art = null;
                                String n2 = null;
                                art = AlbumArtCache.getInstance().subtitles.get(aPath);
                                n2 = AlbumArtCache.getInstance().titles.get(aPath);
                                if (art == null)
                                    art = "";
                                if (n2 == null) {
                                    n2 = new File(aPath).getName();
                                }
                                jobjtempchildren.add(new DeviceItem(n2, art, aPath, MainActivity.getInstance()));
                            }
                        }

                    }
                    cur.moveToNext();
                }

                try {
                    cur.close();
                } catch (final Throwable e) {
                }
                // Assigned even when empty, so a found playlist always has a non-null children
                // list.
                arr.children = jobjtempchildren;
            }
            return arr;
        } catch (Exception e) {
        }
        return null;
    }
    /**
     * Orders Sections by label, ascending, after lowercasing both labels with the default locale.
     * It is declared on raw Comparator, so passing anything that is not a Section throws
     * ClassCastException.
     */
    public static final class TitleComparator implements Comparator {
        @Override
        public final int compare(Object p1, Object p2) {
            Section one = (Section) p1;
            Section two = (Section) p2;
            return one.label.toLowerCase().compareTo(two.label.toLowerCase());
        }

        public TitleComparator() {
            super();
        }
    }

}
