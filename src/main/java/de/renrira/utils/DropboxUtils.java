/*
 * Lists a Dropbox folder through MainActivity.getDropboxFileSystem() and drops entries whose path
 * string appears in the activity's boxPaths. It then returns the folders followed by the audio
 * files, each sorted by path. audioType decides which files count as audio, keeping those it rates
 * 2 or lower.
 */
package de.renrira.utils;

import com.dropbox.sync.android.DbxFileInfo;
import com.dropbox.sync.android.DbxFileSystem;
import com.dropbox.sync.android.DbxPath;

import de.renrira.beat.MainActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public final class DropboxUtils {

    static boolean initialized = false;
    static int extensionCount = 11;
    static DbxFileSystem fileSystem;
    private static String[] audioExtensions = {".aac", ".mp3", ".wav", ".ogg", ".midi", ".3gp", ".mp4", ".m4a", ".amr", ".flac", ".mid"};

    public static boolean isFolder(DbxFileInfo f) {
        return f.isFolder;
    }

    /**
     * Returns null when mainActivity is null. Any failure while listing or filtering is rethrown
     * as a Throwable with message "ohoh" and no cause.
     */
    public static List<DbxFileInfo> listFolder2(String dir, MainActivity mainActivity) throws Throwable {
        List<DbxFileInfo> list = null;
        if (mainActivity != null) {
            DbxPath dirPath = new DbxPath(dir);
            ArrayList<DbxFileInfo> files = new ArrayList<DbxFileInfo>();
            ArrayList<DbxFileInfo> folders = new ArrayList<DbxFileInfo>();
            list = new ArrayList<DbxFileInfo>();
            try {
                List<DbxFileInfo> list2 = MainActivity.getDropboxFileSystem().listFolder(dirPath);

                for (int i = 0; i < list2.size(); i++) {
                    boolean add2 = true;

                    // The exclusion applies to files as well as folders and is matched on the full
                    // path string.
                    for (int b = 0; b < mainActivity.boxPaths.size(); b++) {
                        if (list2.get(i).path.toString().equals(mainActivity.boxPaths.get(b))) {
                            add2 = false;
                        }
                    }
                    if (add2) {
                        if (list2.get(i).isFolder) {
                            folders.add(list2.get(i));
                        } else {
                            if (DropboxUtils.audioType(list2.get(i)) <= 2) {
                                files.add(list2.get(i));
                            }
                        }
                    }
                }
                // Set only after a listing has succeeded.
                fileSystem = MainActivity.getDropboxFileSystem();
            } catch (Throwable e) {
                throw new Throwable("ohoh");
            }
            Collections.sort(folders, new DropboxPathComparator());
            Collections.sort(files, new DropboxPathComparator());
            list.addAll(folders);
            list.addAll(files);
        }
        return list;
    }

    /**
     * The path is lowercased, so matching ignores case: "song.MP3" and "song.mp3" both
     * give 0.
     */
    public static int audioType(DbxFileInfo f) {
        final int audio = 0;
        final int wav = 2;
        final int nonType = 3;
        // Each pass also tests ".wma", which gives 2. For example "/Music/live.flac" gives 0 and
        // "/Music/notes.txt" gives 3. extensionCount must stay at or below the array length.
        int size = de.renrira.utils.DropboxUtils.extensionCount;
        String filename = f.path.toString().toLowerCase(Locale.ROOT);
        for (int i = 0; i < size; i++) {
            if (filename.endsWith(audioExtensions[i])) {
                return audio;
            }
            if (filename.endsWith(".wma")) {
                return wav;
            }
        }
        return nonType;
    }

    public static final class DropboxPathComparator
            implements Comparator {
        @Override
        public final int compare(Object a, Object b) {
            // This is case-sensitive, unlike the Drive title comparator: "/B.mp3" sorts before
            // "/a.mp3" because String.compareTo puts uppercase letters first.
            return ((DbxFileInfo) a).path.toString().compareTo(((DbxFileInfo) b).path.toString());
        }
    }

}
