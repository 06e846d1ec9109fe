/*
 * Filters Google Drive folder listings to audio files and, for paged listings, subfolders, each
 * sorted by case-insensitive title. listChildren reads a folder in one request through
 * PlayerServiceNewN.driveService. listPage reads one page of at most 50 entries through a given
 * Drive, records the next page token on this object and on the task's fragment, and leaves out
 * folders listed in the activity's folderPaths. Both keep a file only when audioType rates it 2 or
 * lower, and listPage stores its Drive in the static driveService.
 */
package de.renrira.utils;

import android.content.Intent;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAuthIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import de.renrira.audioutils.PlayerServiceNewN;
import de.renrira.beat.MainActivity;
import de.renrira.frags.GoogleDriveFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public final class DriveUtils {
    public static ArrayList<GoogleDriveFragment.LoadFilesTask> selectedItems = new ArrayList<>();
    static boolean initialized = false;
    /**
     * Must stay at or below audioExtensions.length, because audioType indexes the array with every
     * value below it.
     */
    static int extensionCount = 11;
    static Drive driveService;
    private static String[] audioExtensions = {".aac", ".mp3", ".wav", ".ogg", ".midi", ".3gp", ".mp4", ".m4a", ".amr", ".flac", ".mid"};
    public String nextPageToken = "";

    public static boolean isFolder(File f) {
        return f.getMimeType().equalsIgnoreCase("application/vnd.google-apps.folder");
    }

    /**
     * A MIME type of "audio/mpeg" gives 1 before the name is read. Otherwise a lowercased original
     * file name ending in a listed extension gives 0 and one ending in ".wma" gives 2, so
     * "Song.FLAC" gives 0 and "notes.txt" gives 3. Any Throwable, such as from a null MIME type or
     * name, also gives 3.
     */
    public static int audioType(File f) {
        final int audio = 0;
        final int video = 1;
        final int wav = 2;
        final int other = 3;
        try {
            if (f.getMimeType().equals("audio/mpeg")) {
                return video;
            }
            String filename = f.getOriginalFilename().toLowerCase();
            int size = extensionCount;
            for (int i = 0; i < size; i++) {
                if (filename.endsWith(audioExtensions[i])) {
                    return audio;
                }
                if (filename.endsWith(".wma")) {
                    return wav;
                }
            }
        } catch (Throwable e) {
        }
        return other;
    }

    /**
     * Errors from building or running the request give an empty list, and any other Throwable
     * gives null. There is no folder branch, so an entry stays only if audioType gives 0, 1 or 2.
     * An empty listing returns the raw empty list.
     */
    public static ArrayList<File> listChildren(String id) {
        Drive.Files.List request;
        try {
            ArrayList<File> files;
            ArrayList<File> list = new ArrayList<>();
            try {
                request = PlayerServiceNewN.driveService.files().list();
            } catch (IOException e) {
                return list;
            }
            try {
                list.addAll(request.setQ("'" + id + "' in parents and trashed=false").execute().getItems());
            } catch (UserRecoverableAuthIOException authEx) {
                // the listing stays empty
            } catch (IOException e1) {
                // the listing stays empty
            }
            ArrayList<File> audiofiles = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) != null) {
                    if (DriveUtils.audioType(list.get(i)) <= 2) {
                        audiofiles.add((list.get(i)));
                    }
                }
            }
            if (list.size() > 0) {
                Collections.sort(audiofiles, new DriveFileTitleComparator());
                files = audiofiles;
            } else {
                files = list;
            }
            return files;
        } catch (Throwable f) {
            return null;
        }
    }

    /**
     * Returns a page's folders, then its audio files, each sorted by title, leaving out folders
     * whose id is in a.folderPaths. Failures after the request is built come back as a new
     * Throwable "ohoh" with no cause. A recoverable auth failure first starts its recovery intent
     * on a with request code 5.
     */
    public ArrayList<File> listPage(String id, Drive s,
                                    MainActivity a, GoogleDriveFragment.LoadFilesTask task, String pageToken) throws Throwable {
        try {
            ArrayList<File> list = new ArrayList<>();
            Drive.Files.List request;
            try {
                request = s.files().list();
            } catch (IOException e) {
                e.printStackTrace();
                return list;
            }
            FileList files = request.setQ("'" + id + "' in parents and trashed=false").setPageToken(pageToken).setMaxResults(50).execute();
            list.addAll(files.getItems());
            String nextPageToken = files.getNextPageToken();
            // The token is taken before filtering, and a null token means there are no further
            // pages. A cancelled task keeps its fragment's token, but this object's token is still
            // updated.
            if (!task.isCancelled()) {
                task.fragment.driveFilesNextPageToken = nextPageToken;
            }
            this.nextPageToken = nextPageToken;
            ArrayList<File> folders = new ArrayList<>();
            ArrayList<File> audios = new ArrayList<>();
            ArrayList<File> files2;
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) != null) {
                    if (isFolder(list.get(i))) {
                        boolean add = true;
                        for (int b = 0; b < a.folderPaths.size(); b++) {
                            if (list.get(i).getId().equals(a.folderPaths.get(b))) {
                                add = false;
                            }
                        }
                        if (add) {
                            folders.add((list.get(i)));
                        }
                    } else {
                        if (DriveUtils.audioType(list.get(i)) <= 2) {
                            audios.add((list.get(i)));
                        }
                    }
                } else {
                    // i is stepped back so the entry that shifts into slot i after the removal is
                    // still checked.
                    list.remove(i);
                    i--;
                }
            }
            // Reached only after execute succeeded, so it holds the last Drive that returned a
            // page.
            driveService = s;
            if (list.size() > 0) {
                Collections.sort(folders, new DriveFileTitleComparator());
                Collections.sort(audios, new DriveFileTitleComparator());
                files2 = new ArrayList<>();
                for (int i = 0; i < folders.size(); i++) {
                    files2.add((folders.get(i)));
                }
                for (int i = 0; i < audios.size(); i++) {
                    files2.add((audios.get(i)));
                }
            } else {
                files2 = list;
            }
            return files2;

        } catch (UserRecoverableAuthIOException authEx) {
            authEx.printStackTrace();
            Intent i = authEx.getIntent();
            a.startActivityForResult(i, 5);
            Throwable e = new Throwable("ohoh");
            throw e;
        } catch (GoogleAuthIOException ie) {
            ie.printStackTrace();
            Throwable e = new Throwable("ohoh");
            throw e;
        } catch (Throwable e) {
            e.printStackTrace();
            Throwable e2 = new Throwable("ohoh");
            throw e2;
        }
    }

    public static final class DriveFileTitleComparator
            implements Comparator {
        @Override
        public final int compare(Object a, Object b) {
            // Lowercased titles make "beat" sort after "Alpha"; a null title throws
            // NullPointerException.
            return ((File) a).getTitle().toLowerCase().compareTo(((File) b).getTitle().toLowerCase());
        }
    }
}
