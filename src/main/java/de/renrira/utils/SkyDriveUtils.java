package de.renrira.utils;

import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONObject;

import de.renrira.audioutils.PlayerServiceNewN;
import de.renrira.beat.MainActivity;
import de.renrira.frags.SkyDriveFragment;
import de.renrira.onedrive.FolderItem;
import de.renrira.onedrive.Item;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * OneDrive listing helpers, the counterpart of DriveUtils for onedrive.Item.
 */
public final class SkyDriveUtils {
    /** The running SkyDriveFragment.LoadFilesTasks, so a new listing can cancel them. */
    public static ArrayList<AsyncTask> runningTasks = new ArrayList<AsyncTask>();
    public String pageToken = "";

    public static boolean isFolder(Item item) {
        return item instanceof FolderItem;
    }

    /** 0 for a listed audio extension, 2 for .wma, 3 for anything else (folders too). */
    public static int getMediaType(Item item) {
        return isFolder(item) ? 3 : FileUtils.audioType(new File(item.getName()));
    }

    /**
     * Lists a folder in one request, so no further page follows. An "error" answer is thrown.
     */
    public ArrayList<Item> listFiles(String folderId, com.b.a.o client, MainActivity activity,
                                     SkyDriveFragment.LoadFilesTask task, String pageToken) throws Throwable {
        ArrayList<Item> items = readFolder(folderId, client);
        this.pageToken = "";
        task.setNextPageToken(null);
        return items;
    }

    /** The playable files of a folder, sorted by name. */
    public static ArrayList<Item> listSongs(String folderId, MainActivity activity) throws Throwable {
        ArrayList<Item> songs = new ArrayList<Item>();
        for (Item item : readFolder(folderId, PlayerServiceNewN.skyDriveClient)) {
            if (getMediaType(item) <= 2) {
                songs.add(item);
            }
        }
        Collections.sort(songs, new ItemComparator());
        return songs;
    }

    private static ArrayList<Item> readFolder(String folderId, com.b.a.o client) throws Throwable {
        JSONObject response = client.b(folderId + "/files").a_4;
        if (response.has("error")) {
            throw new Throwable(response.optJSONObject("error") + "");
        }
        ArrayList<Item> items = new ArrayList<Item>();
        JSONArray data = response.optJSONArray("data");
        for (int i = 0; data != null && i < data.length(); i++) {
            items.add(Item.fromJson(data.optJSONObject(i)));
        }
        return items;
    }

    /** Orders items by name, ignoring case. */
    public static final class ItemComparator implements Comparator<Item> {
        @Override
        public final int compare(Item a, Item b) {
            return a.getName().toLowerCase().compareTo(b.getName().toLowerCase());
        }
    }
}
