/*
 * Builds a Box folder listing for the player and classifies Box items. listFolderItems fetches a
 * folder's entries through the shared PlayerServiceNewN.boxClient and keeps folders whose ids are
 * not in the MainActivity's excludedFolderIds list. It keeps files only when getAudioFormatRank
 * accepts their names. Folders and files are sorted by name with the two comparators and returned
 * folders first. The other static helpers read a name, id or type from a single BoxTypedObject.
 */
package de.renrira.utils;

import com.box.boxandroidlibv2.dao.BoxAndroidFile;
import com.box.boxandroidlibv2.dao.BoxAndroidFolder;
import com.box.boxjavalibv2.dao.BoxItem;
import com.box.boxjavalibv2.dao.BoxTypedObject;
import com.box.boxjavalibv2.exceptions.BoxServerException;
import com.box.boxjavalibv2.requests.requestobjects.BoxFolderRequestObject;
import com.box.restclientv2.exceptions.BoxRestException;

import de.renrira.audioutils.PlayerServiceNewN;
import de.renrira.beat.MainActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public final class BoxItemHelper {
    static boolean debugEnabled = false;
    static int extensionCount = 11;
    private static String[] audioExtensions = new String[]{".aac", ".mp3", ".wav", ".ogg", ".midi", ".3gp", ".mp4", ".m4a", ".amr", ".flac", ".mid"};

    /**
     * Uses String.compareTo, so ordering is case-sensitive by UTF-16 code unit: "Zed.mp3" sorts
     * before "abc.mp3". Both arguments are cast to BoxAndroidFile, so only file lists may be
     * sorted with it.
     */
    public static final class FileNameComparator implements Comparator {
        @Override
        public final int compare(Object obj, Object obj2) {
            BoxTypedObject boxTypedObject = (BoxTypedObject) obj;
            BoxTypedObject boxTypedObject2 = (BoxTypedObject) obj2;
            return ((BoxAndroidFile) boxTypedObject).getName().toString()
                    .compareTo(((BoxAndroidFile) boxTypedObject2).getName().toString());
        }
    }

    /**
     * Same case-sensitive name ordering as FileNameComparator, but both arguments are cast to
     * BoxAndroidFolder.
     */
    public static final class FolderNameComparator implements Comparator {
        @Override
        public final int compare(Object obj, Object obj2) {
            BoxTypedObject boxTypedObject = (BoxTypedObject) obj;
            BoxTypedObject boxTypedObject2 = (BoxTypedObject) obj2;
            return ((BoxAndroidFolder) boxTypedObject).getName().toString()
                    .compareTo(((BoxAndroidFolder) boxTypedObject2).getName().toString());
        }
    }

    /**
     * Returns null when mainActivity is null. Otherwise it asks for up to Integer.MAX_VALUE
     * entries from offset 0 in a single call, and BoxServerException or BoxRestException from that
     * call propagates to the caller.
     */
    public static List<BoxTypedObject> listFolderItems(String str, MainActivity mainActivity) throws BoxServerException, BoxRestException {
        List<BoxTypedObject> arrayList = null;
        if (mainActivity != null) {
            BoxFolderRequestObject requestObject = BoxFolderRequestObject.getFolderItemsRequestObject(Integer.MAX_VALUE, 0);
            List entries = PlayerServiceNewN.boxClient.getFoldersManager().getFolderItems(str, requestObject).getEntries();
            arrayList = new ArrayList();
            List arrayList2 = new ArrayList();
            List arrayList3 = new ArrayList();
            Iterator it = entries.iterator();
            while (it.hasNext()) {
                BoxTypedObject boxTypedObject = (BoxTypedObject) it.next();
                if (boxTypedObject instanceof BoxAndroidFolder) {
                    // folders whose id is in the excluded list are left out
                    Object obj = 1;
                    // obj is a keep flag: the boxed 1 means keep, and null means the id matched an
                    // excluded id. The loop checks every excluded id even after a match.
                    for (int i = 0; i < mainActivity.excludedFolderIds.size(); i++) {
                        if (boxTypedObject.getId().equals(mainActivity.excludedFolderIds.get(i))) {
                            obj = null;
                        }
                    }
                    if (obj != null) {
                        arrayList3.add(boxTypedObject);
                    }
                } else if (boxTypedObject instanceof BoxAndroidFile) {
                    // Ranks 0 and 2 pass, so files with a listed audio extension or ".wma" are
                    // kept. Rank 3 files are dropped.
                    if (getAudioFormatRank(boxTypedObject) <= 2) {
                        arrayList2.add(boxTypedObject);
                    }
                }
            }
            Collections.sort(arrayList3, new FolderNameComparator());
            Collections.sort(arrayList2, new FileNameComparator());
            // Folders are added before files, so callers see all folders first and then all files.
            arrayList.addAll(arrayList3);
            arrayList.addAll(arrayList2);
        }
        return arrayList;
    }

    public static boolean isFolder(BoxTypedObject boxTypedObject) {
        if (boxTypedObject instanceof BoxAndroidFolder) {
            return true;
        }
        // Both branches yield false, so only a BoxAndroidFolder returns true.
        return !(boxTypedObject instanceof BoxAndroidFile) ? false : false;
    }

    public static String getItemName(BoxTypedObject boxTypedObject) {
        // Objects that are neither an Android folder nor an Android file are cast to BoxItem to
        // read their name.
        String name = boxTypedObject instanceof BoxAndroidFolder ? ((BoxAndroidFolder) boxTypedObject).getName() : boxTypedObject instanceof BoxAndroidFile ? ((BoxAndroidFile) boxTypedObject).getName() : ((BoxItem) boxTypedObject).getName();
        // A null name is returned as the four-letter string "null", so callers never receive null.
        return name == null ? "null" : name;
    }

    /**
     * Lower-cases the file name and returns 0 when it ends with one of the first extensionCount
     * entries (11) of audioExtensions. It returns 2 for ".wma" and 3 for anything else, including
     * non-files. Example: "Song.MP3" becomes "song.mp3", which matches ".mp3" and returns 0.
     */
    public static int getAudioFormatRank(BoxTypedObject boxTypedObject) {
        if (boxTypedObject instanceof BoxAndroidFile) {
            String lowerCase = ((BoxAndroidFile) boxTypedObject).getName().toLowerCase();
            for (int i = 0; i < extensionCount; i++) {
                if (lowerCase.endsWith(audioExtensions[i])) {
                    return 0;
                }
                // This check sits inside the loop, so "track.wma" fails ".aac" at i = 0 and
                // returns 2 on that same first pass.
                if (lowerCase.endsWith(".wma")) {
                    return 2;
                }
            }
        }
        return 3;
    }

    public static String getItemId(BoxTypedObject boxTypedObject) {
        return boxTypedObject.getId();
    }
}
