package de.renrira.audioutils;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.IBinder;

import de.renrira.model.MediaItem;

import java.util.ArrayList;

/**
 * The playback service: plays the queue (playlist) from currentIndex.
 */
public class PlayerServiceNewN extends Service {
    public static PlayerServiceNewN instance;
    public static MediaPlayer player;
    public static ArrayList<MediaItem> playlist = new ArrayList<MediaItem>();
    public static ArrayList<MediaItem> songs;
    public static ArrayList<MediaItem> items;
    public static int currentIndex = -1;
    public static String pendingPath;
    public static Bitmap albumArt2;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
