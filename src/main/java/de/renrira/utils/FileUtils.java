package de.renrira.utils;

import de.renrira.beat.AlbumArtCache;
import de.renrira.beat.MainActivity;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Local file listing helpers. Listed groups are padded with null to an even length.
 */
public final class FileUtils {
    static int extensionCount = 11;
    /**
     * File and folder comparator.
     */
    public static Comparator<File> fileComparator = new Comparator<File>()
    {
        @Override
        public int compare(File file, File other) {
            // Titles and track numbers come from AlbumArtCache by absolute path. When a title is
            // missing, the file name is used in its place. For example, in mode 0 the title
            // "Intro" is compared against the file name "b.mp3", so b.mp3 comes first.
            String title = AlbumArtCache.getInstance().titles.get(file.getAbsolutePath());
            String title2 = AlbumArtCache.getInstance().titles.get(other.getAbsolutePath());
            Integer track = AlbumArtCache.getInstance().tracks.get(file.getAbsolutePath());
            Integer track2 = AlbumArtCache.getInstance().tracks.get(other.getAbsolutePath());
            // Sort modes: 0 title ascending, 1 title descending, 2 name ascending, 3 name
            // descending, 4 track ascending, 5 track descending. Any other value means name
            // ascending.
            if (Settings.getSortOrder(2) == 0) {
                if (title != null && title2 != null) {
                    return title.toLowerCase().compareTo(title2.toLowerCase());
                } else if (title != null && title2 == null) {
                    return title.toLowerCase().compareTo(other.getName().toLowerCase());
                } else if (title == null && title2 != null) {
                    return file.getName().toLowerCase().compareTo(title2.toLowerCase());
                } else {
                    return file.getName().toLowerCase().compareTo(other.getName().toLowerCase());
                }
            } else if (Settings.getSortOrder(2) == 1) {
                if (title != null && title2 != null) {
                    return title2.toLowerCase().compareTo(title.toLowerCase());
                } else if (title != null && title2 == null) {
                    return other.getName().toLowerCase().compareTo(title.toLowerCase());
                } else if (title == null && title2 != null) {
                    return title2.toLowerCase().compareTo(file.getName().toLowerCase());
                } else {
                    return other.getName().toLowerCase().compareTo(file.getName().toLowerCase());
                }

            } else if (Settings.getSortOrder(2) == 2) {
                return file.getName().toLowerCase().compareTo(other.getName().toLowerCase());
            } else if (Settings.getSortOrder(2) == 3) {
                return other.getName().toLowerCase().compareTo(file.getName().toLowerCase());
            } else if (Settings.getSortOrder(2) == 4) {
                // Two tracks compare numerically, so 3 comes before 12. A file with a track
                // comes before a file without one.
                if (track != null && track2 != null) {
                    return track.compareTo(track2);
                } else if (track != null && track2 == null) {
                    return -1;
                } else if (track == null && track2 != null) {
                    return 1;
                } else {
                    return file.getName().toLowerCase().compareTo(other.getName().toLowerCase());
                }

            } else if (Settings.getSortOrder(2) == 5) {
                if (track != null && track2 != null) {
                    return track2.compareTo(track);
                } else if (track != null && track2 == null) {
                    return 1;
                } else if (track == null && track2 != null) {
                    return -1;
                } else {
                    return other.getName().toLowerCase().compareTo(file.getName().toLowerCase());
                }

            } else {
                return file.getName().toLowerCase().compareTo(other.getName().toLowerCase());
            }

        }
    };
    /**
     * Must hold at least extensionCount (11) entries. Their order does not matter, because the
     * first match returns.
     */
    private static String[] audioExtensions = {".mp3", ".aac", ".wav", ".ogg", ".midi", ".3gp", ".mp4", ".m4a", ".amr", ".flac", ".mid"};
    /**
     * Simple file filter.
     */
    private static FileFilter fileFilter = new FileFilter() {
        @Override
        public boolean accept(File file) {
            String filename = file.getName();
            // Hidden dot-files and anything that is not a regular file are excluded.
            return file.isFile() && !filename.startsWith(".");
        }
    };
    /**
     * Simple directory filter.
     */
    private static FileFilter directoryFilter = new FileFilter() {
        @Override
        public boolean accept(File file) {
            String filename = file.getName();
            return file.isDirectory() && !filename.startsWith(".");
        }
    };

    /**
     * A null file gives an empty path.
     */
    public static String pathOf(File file) {
        return file != null ? file.getAbsolutePath() : "";
    }

    /**
     * Get a list of directories and files, with directories first.
     *
     * @param path The path to the directory to list
     * @return Returns a list of all files and directories in this path
     */
    public static List<File> listDirectory(String path, MainActivity ma) {
        ArrayList<File> files = new ArrayList<File>();
        File directory = new File(path);
        // Get the folders
        File[] folders = directory.listFiles(directoryFilter);
        // listFiles returns null for a path that is not a readable directory. Such a path yields
        // only files, or nothing.
        if (folders != null) {
            // Sort it
            Arrays.sort(folders, fileComparator);
            for (File folder : folders) {
                boolean add = true;
                // Excluded folders match on exact absolute path, so subfolders of an excluded
                // folder still appear.
                for (int i = 0; i < ma.excludedFolders.size(); i++) {
                    if (folder.getAbsolutePath().equals(ma.excludedFolders.get(i))) {
                        add = false;
                    }
                    new StringBuilder("hidden: "+ma.excludedFolders.get(i));
                    new StringBuilder("path: "+folder.getAbsolutePath());
                }
                if (add) {
                    files.add(folder);
                }
            }
        }
        // Pads the folders to an even count so the files start on an even index. For example, 3
        // folders and 3 files give [f1, f2, f3, null, a1, a2, a3, null].
        if (!isEven(files.size())) {
            files.add(null);
        }
        // Get the files
        File[] fileList = directory.listFiles(fileFilter);
        if (fileList != null && fileList.length > 0) {
            // Sort it
            Arrays.sort(fileList, fileComparator);
            for (File file : fileList) {
                // Only extensions reported as playable (0 or 2) are listed.
                if (audioType((file)) <= 2) {
                    files.add((file));
                }
            }
        }
        if (!isEven(files.size())) {
            files.add(null);
        }
        return files;
    }

    /**
     * Splits the files into sorted directories and sorted files, directories first
     * and the parent, if any, at the top.
     */
    public static ArrayList<File> groupAndSort(List<File> files, File parent) {
        ArrayList<File> directories = new ArrayList<File>();
        ArrayList<File> filesList = new ArrayList<File>();
        for (int i = 0; i < files.size(); i++) {
            File file = files.get(i);
            if (file != null) {
                // A path that does not exist is not a directory, so it lands among the files.
                if (file.isDirectory())
                    directories.add(file);
                else
                    filesList.add(file);
            }
        }
        Collections.sort(directories, FileUtils.fileComparator);
        if (parent != null) {
            directories.add(0, parent);
        }
        Collections.sort(filesList, FileUtils.fileComparator);
        if (!isEven(directories.size())) {
            directories.add(null);
        }
        if (!isEven(filesList.size())) {
            filesList.add(null);
        }
        ArrayList<File> data = new ArrayList<File>();
        data.addAll(directories);
        data.addAll(filesList);
        return data;
    }

    /**
     * Determines if a number is even.
     *
     * @param number Input number
     * @return Returns true if the number is even
     */
    private static boolean isEven(int number) {
        // Negative odd numbers give -1 here, so they also count as odd.
        return number % 2 == 0;
    }

    /**
     * Determines the audio type of a file by its extension.
     *
     * @param f The file to test
     * @return 0 for a known audio extension, 2 for .wma, 3 otherwise
     */
    public static int audioType(File f) {
        final int audio = 0;
        final int wav = 2;
        final int nonType = 3;
        // Lowercased, so extension matching ignores case.
        String filename = f.getName().toLowerCase();
        for (int i = 0; i < extensionCount; i++) {
            if (filename.endsWith(audioExtensions[i])) {
                return audio;
            }
            if (filename.endsWith(".wma")) {
                return wav;
            }
        }
        return nonType;
    }
}
