package de.renrira.audioutils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.audiofx.LoudnessEnhancer;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.b.a.o;
import com.b.a.p;
import com.box.boxandroidlibv2.BoxAndroidClient;
import com.box.boxjavalibv2.dao.BoxItem;
import com.box.boxjavalibv2.dao.BoxTypedObject;
import com.box.boxjavalibv2.requests.requestobjects.BoxFolderRequestObject;
import com.dropbox.sync.android.DbxAccountManager;
import com.dropbox.sync.android.DbxFileInfo;
import com.dropbox.sync.android.DbxFileSystem;
import com.dropbox.sync.android.DbxPath;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.GenericUrl;
import com.google.api.services.drive.Drive;

import org.json.JSONArray;

import de.renrira.beat.AlbumArtCache;
import de.renrira.beat.DatabaseManager;
import de.renrira.beat.LauncherActivity;
import de.renrira.beat.MainActivity;
import de.renrira.beat.MyApplication;
import de.renrira.beat.R;
import de.renrira.model.MediaItem;
import de.renrira.onedrive.FileItem;
import de.renrira.onedrive.OneDriveScopes;
import de.renrira.utils.ChatHeadService;
import de.renrira.utils.MyWidgetProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;

/**
 * The playback service: plays the queue (playlist) from currentIndex. Its state is static because
 * the rest of the app reaches it through the class. A device file is played directly. A cloud file
 * is streamed through a StreamBuffer into the cloud cache, and its finished ".done" copy is played
 * directly the next time.
 */
public class PlayerServiceNewN extends Service {
    static final int NOTIFICATION_ID = 1912;
    /** Placeholder: the OneDrive app's client id goes here. */
    public static final String ONEDRIVE_CLIENT_ID = "ONEDRIVE_CLIENT_ID";

    public static PlayerServiceNewN instance;
    public static PlayerServiceNewN service;
    /**
     * LauncherActivity asks player.isPlaying(). It is the service, which answers for whichever
     * MediaPlayer is current, because StreamBuffer releases and replaces mediaPlayer.
     */
    public static PlayerServiceNewN player;
    public static MediaPlayer mediaPlayer;
    public static boolean playing;
    public static boolean paused;
    public static boolean prepared;
    /** True while a cloud track is downloading. */
    public static boolean loading;
    public static boolean isPlaying;
    /** True once mediaPlayer is prepared. */
    public static volatile boolean volumeFull;
    /** Fade-in progress, 0 to 100. */
    public static int fadeStep = 100;
    /** Position in ms to resume at. */
    public static long currentSize;
    public static long pausedPosition;
    public static long startTimeMs;

    public static ArrayList<MediaItem> playlist = new ArrayList<MediaItem>();
    public static ArrayList<MediaItem> songs;
    public static ArrayList<MediaItem> items;
    public static int currentIndex = -1;
    /** Id of the folder or list the queue came from. */
    public static String currentArtist;
    public static String pendingPath;
    public static String currentTitle;
    public static Bitmap albumArt2;
    static Bitmap coverArt;

    public static DbxAccountManager dropboxAccountManager;
    public static BoxAndroidClient boxClient;
    public static o boxApiClient;
    public static o skyDriveClient;
    static p cloudSession;
    public static Drive driveService;
    public static GoogleAccountCredential credential;

    static final Handler handler = new Handler(Looper.getMainLooper());
    static final AudioFocusHelper audioFocusHelper = new AudioFocusHelper();
    static PlayTrackTask playTask;
    static StreamBuffer buffer;
    static Timer fadeTimer;
    static boolean resumeOnFocusGain;
    static BassBoost bassBoost;
    static LoudnessEnhancer loudnessEnhancer;
    ComponentName mediaButtonReceiver;
    /** Set by the first start command. */
    boolean started;

    /** Plays the next track when one ends; the end of the queue stops playback. */
    public static MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            currentSize = 0;
            if (currentIndex + 1 < playlist.size()) {
                currentIndex++;
                playTrack(new PlayTrackTask(new ResumeOnPreparedListener()));
            } else {
                stopped();
            }
        }
    };

    /** Sends the playback position in percent to the screen once a second while playing. */
    static final Runnable progressUpdate = new Runnable() {
        @Override
        public void run() {
            try {
                if (playing && !loading && volumeFull && mediaPlayer != null && mediaPlayer.getDuration() > 0) {
                    MainActivity.setPlayPosition((int) (100L * mediaPlayer.getCurrentPosition() / mediaPlayer.getDuration()));
                }
            } catch (Throwable t) {
            }
            if (playing) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        service = this;
        player = this;
        mediaButtonReceiver = new ComponentName(this, MyRemoteControlEventReceiver.class);
        ((AudioManager) getSystemService(AUDIO_SERVICE)).registerMediaButtonEventReceiver(mediaButtonReceiver);
        // OneDrive sign-in; OneDriveSignInListener stores the session and the client.
        new com.b.a.a(this, ONEDRIVE_CLIENT_ID).a(Arrays.asList(OneDriveScopes.SCOPES), new OneDriveSignInListener());
        setBassBoost((short) prefs().getInt("bassboost", 0));
        setLoudnessEnhancer(prefs().getBoolean("LOUDNESS", false));
    }

    /**
     * Answers the "req" extra: pause (toggle), pauseit, playit, next, back. Without one it plays
     * playlist[currentIndex] on the first start, as the fragments start the service after
     * setPlaylist; a later start (MainActivity's) leaves the track as it is.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String req = intent != null ? intent.getStringExtra("req") : null;
        if (req == null) {
            if (intent != null && hasTrack() && !started) {
                playTrack(new PlayTrackTask(new SeekOnPreparedListener()));
            }
        } else if (req.equals("pause")) {
            togglePlayback();
        } else if (req.equals("pauseit")) {
            pausePlayback();
        } else if (req.equals("playit")) {
            resumePlayback();
        } else if (req.equals("next")) {
            playNext();
        } else if (req.equals("back")) {
            playPrevious();
        }
        started = true;
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (mediaPlayer != null) {
            currentSize = getPlaybackPosition();
        }
        releaseTrack();
        if (fadeTimer != null) {
            fadeTimer.cancel();
        }
        volumeFull = false;
        playing = false;
        isPlaying = false;
        paused = true;
        handler.removeCallbacks(progressUpdate);
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        audioManager.unregisterMediaButtonEventReceiver(mediaButtonReceiver);
        audioManager.abandonAudioFocus(audioFocusHelper);
        audioFocusHelper.focusGained = false;
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
        instance = null;
        service = null;
        player = null;
        if (ChatHeadService.titleText != null) {
            ChatHeadService.showPaused();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public boolean isPlaying() {
        return playing;
    }

    /** Replaces the queue with a copy of list (callers may pass playlist itself). */
    public static void setPlaylist(ArrayList<MediaItem> list, String id) {
        ArrayList<MediaItem> copy = new ArrayList<MediaItem>(list);
        playlist.clear();
        playlist.addAll(copy);
        songs = playlist;
        currentArtist = id;
    }

    public static AlbumArtCache getLibrary() {
        return AlbumArtCache.getInstance();
    }

    static boolean hasTrack() {
        return currentIndex >= 0 && currentIndex < playlist.size();
    }

    /** Plays playlist[index] from the start. */
    public static void playIndex(int index) {
        currentIndex = index;
        if (hasTrack()) {
            playTrack(new PlayTrackTask());
        }
    }

    /** Plays playlist[index] from currentSize (the callers clear it first). */
    public static void playItem(int index) {
        currentIndex = index;
        if (hasTrack()) {
            playTrack(new PrepareTrackTask());
        }
    }

    public static void togglePlayback() {
        if (paused) {
            resumePlayback();
        } else {
            pausePlayback();
        }
    }

    public static void playNext() {
        if (playlist.size() > 0) {
            currentIndex = (currentIndex + 1) % playlist.size();
            currentSize = 0;
            playTrack(new PlayTrackTask(new ResumeOnPreparedListener()));
        }
    }

    public static void playPrevious() {
        if (playlist.size() > 0) {
            currentIndex = currentIndex > 0 ? Math.min(currentIndex, playlist.size()) - 1 : playlist.size() - 1;
            currentSize = 0;
            playTrack(new PlayTrackTask(new ResumeOnPreparedListener()));
        }
    }

    /** Stops the track being opened or played: its task, its stream and its player. */
    static void releaseTrack() {
        if (playTask != null) {
            playTask.cancel(false);
        }
        if (buffer != null) {
            buffer.cancel();
            buffer = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /** Stops the current track and opens the one the task holds. */
    static void playTrack(PlayTrackTask task) {
        releaseTrack();
        playTask = task;
        volumeFull = false;
        prepared = false;
        playing = false;
        isPlaying = false;
        paused = false;
        loading = false;
        currentTitle = task.item.getTitle();
        requestFocus();
        if (ChatHeadService.titleText != null) {
            ChatHeadService.titleText.setText(currentTitle);
            ChatHeadService.showLoading();
        }
        MainActivity.notifyPlayerChanged();
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** Pauses and keeps the position in currentSize; a buffering cloud track will not start. */
    static void pausePlayback() {
        if (buffer != null) {
            buffer.autoStart = false;
        }
        try {
            if (mediaPlayer != null && volumeFull && mediaPlayer.isPlaying()) {
                pausedPosition = mediaPlayer.getCurrentPosition();
                currentSize = pausedPosition;
                mediaPlayer.pause();
            }
        } catch (Throwable t) {
        }
        playing = false;
        isPlaying = false;
        paused = true;
        MainActivity.notifyPlayerPaused();
        updateNotification();
    }

    /**
     * Resumes at currentSize. A buffering cloud track starts once it is ready; with no player
     * the track is opened again.
     */
    static void resumePlayback() {
        if (!hasTrack() || playing) {
            return;
        }
        paused = false;
        if (buffer != null && !buffer.cancelled) {
            buffer.autoStart = true;
        }
        if (mediaPlayer != null && volumeFull) {
            if (currentSize > mediaPlayer.getCurrentPosition()) {
                mediaPlayer.seekTo((int) currentSize);
            }
            startWithFadeIn(mediaPlayer);
            updateNotification();
        } else if (buffer == null || buffer.cancelled) {
            playTrack(new PlayTrackTask(new SeekOnPreparedListenerAlt()));
        }
    }

    /** Playback ended or failed: shows the paused state. */
    static void stopped() {
        loading = false;
        pausePlayback();
    }

    static void requestFocus() {
        Context context = MyApplication.getContext();
        if (context != null) {
            audioFocusHelper.requestFocus((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));
        }
    }

    /** Loss pauses; after a transient loss, regaining focus resumes. */
    public static void onAudioFocusChange(int focusChange) {
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            if (!paused) {
                pausePlayback();
                resumeOnFocusGain = focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT;
            }
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN && resumeOnFocusGain) {
            resumeOnFocusGain = false;
            resumePlayback();
        }
    }

    /**
     * Starts at low volume; ProgressTimerTask raises it step by step. A track paused while it was
     * being prepared stays paused.
     */
    public static void startWithFadeIn(MediaPlayer mp) {
        if (paused) {
            MainActivity.notifyPlayerPaused();
            return;
        }
        requestFocus();
        fadeStep = 0;
        mp.setVolume(0.1f, 0.1f);
        mp.start();
        playing = true;
        isPlaying = true;
        paused = false;
        prepared = true;
        startTimeMs = System.currentTimeMillis();
        if (fadeTimer != null) {
            fadeTimer.cancel();
        }
        fadeTimer = new Timer();
        fadeTimer.schedule(new ProgressTimerTask(fadeTimer), 100, 100);
        MainActivity.notifyPlayerChanged();
    }

    public static void updateAmplification() {
        fadeStep = Math.min(fadeStep + 10, 100);
        try {
            mediaPlayer.setVolume(fadeStep / 100f, fadeStep / 100f);
        } catch (Throwable t) {
        }
    }

    public static void scheduleProgressUpdate() {
        prepared = true;
        handler.removeCallbacks(progressUpdate);
        handler.post(progressUpdate);
    }

    /** Position in ms; 1 when unknown. While paused it is the saved position. */
    public static long getPlaybackPosition() {
        if (paused) {
            return currentSize;
        }
        try {
            if (mediaPlayer != null && volumeFull) {
                return mediaPlayer.getCurrentPosition();
            }
        } catch (Throwable t) {
        }
        return 1;
    }

    /** Duration in ms; 1 when unknown. */
    public static long getPlayerDuration(MediaPlayer mp) {
        try {
            if (mp != null && volumeFull) {
                return mp.getDuration();
            }
        } catch (Throwable t) {
        }
        return 1;
    }

    /** A cloud download starts: not playing until the buffer is ready. */
    public static void markServiceStopped() {
        playing = false;
        isPlaying = false;
        prepared = false;
        loading = true;
        if (ChatHeadService.titleText != null) {
            ChatHeadService.showLoading();
        }
    }

    /** The cloud download has ended (called on the download thread). */
    public static void requestUpdate() {
        loading = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                updateNotification();
            }
        });
    }

    /** Plays a file on a new player on session 1; the listener seeks and starts it. */
    static boolean preparePlayer(String path, MediaPlayer.OnPreparedListener listener) {
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioSessionId(1);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(path);
            volumeFull = false;
            mediaPlayer.setOnPreparedListener(listener);
            mediaPlayer.setOnCompletionListener(onCompletionListener);
            mediaPlayer.prepareAsync();
            return true;
        } catch (Throwable t) {
            t.printStackTrace();
            stopped();
            return false;
        }
    }

    /**
     * Opens playlist[currentIndex] in the background, then starts it: a device file or the ".done"
     * copy of a cloud file on a new player with this task's listener (by default from the start),
     * any other cloud file through a StreamBuffer.
     */
    public static class PlayTrackTask extends AsyncTask<Void, Void, Object> {
        final MediaItem item = playlist.get(currentIndex);
        final String tempPath = cachePath(item);
        MediaPlayer.OnPreparedListener listener;

        PlayTrackTask() {
            this.listener = new ResetOnPreparedListener(this);
        }

        PlayTrackTask(MediaPlayer.OnPreparedListener listener) {
            this.listener = listener;
        }

        @Override
        protected Object doInBackground(Void... params) {
            if (tempPath == null) {
                return item.getPath();
            }
            if (new File(tempPath + ".done").exists()) {
                return tempPath + ".done";
            }
            new File(tempPath).getParentFile().mkdirs();
            return openStream(item);
        }

        @Override
        protected void onPostExecute(Object result) {
            if (result instanceof String) {
                if (preparePlayer((String) result, listener) && tempPath == null) {
                    addRecent(item.getPath());
                }
            } else if (result != null) {
                buffer = new StreamBuffer();
                buffer.startDownload((InputStream) ((Object[]) result)[0], (Long) ((Object[]) result)[1], tempPath);
            } else {
                stopped();
            }
        }

        @Override
        protected void onCancelled(Object result) {
            if (result instanceof Object[]) {
                try {
                    ((InputStream) ((Object[]) result)[0]).close();
                } catch (Throwable t) {
                }
            }
        }
    }

    /** Like PlayTrackTask, but resumes at currentSize. */
    public static class PrepareTrackTask extends PlayTrackTask {
        PrepareTrackTask() {
            super(null);
            this.listener = new SeekOnPreparedListenerG(this);
        }
    }

    /** The cache file of a cloud item, without ".done"; null for a device file. */
    static String cachePath(MediaItem item) {
        String kind = item.getKind();
        if (kind.equals("device")) {
            return null;
        }
        String folder = kind.equals("drive") ? "googledrive" : kind;
        return AlbumArtCache.getInstance().cacheRoot + "/" + folder + "/" + item.getPath().replaceAll("[^A-Za-z0-9]", "");
    }

    /** Opens a cloud file: {InputStream, size in KB (1000 bytes)}, or null on failure. */
    static Object[] openStream(MediaItem item) {
        try {
            String kind = item.getKind();
            String id = item.getPath();
            long size = 0;
            InputStream in = null;
            if (kind.equals("dropbox")) {
                DbxFileSystem fileSystem = MainActivity.getDropboxFileSystem();
                String parent = id.substring(0, Math.max(id.lastIndexOf('/'), 0));
                for (DbxFileInfo info : fileSystem.listFolder(new DbxPath(parent.length() > 0 ? parent : "/"))) {
                    if (info.path.toString().equalsIgnoreCase(id)) {
                        size = info.size;
                    }
                }
                in = new URL(fileSystem.fetchShareLink(new DbxPath(id), false).toString().replaceAll("www.dropbox.com", "dl.dropboxusercontent.com")).openStream();
            } else if (kind.equals("box")) {
                for (BoxTypedObject entry : boxClient.getFoldersManager().getFolderItems(item.getKey(), BoxFolderRequestObject.getFolderItemsRequestObject(Integer.MAX_VALUE, 0)).getEntries()) {
                    if (id.equals(entry.getId()) && entry instanceof BoxItem && ((BoxItem) entry).getSize() != null) {
                        size = ((BoxItem) entry).getSize().longValue();
                    }
                }
                in = boxClient.getFilesManager().downloadFile(id, null);
            } else if (kind.equals("drive")) {
                Drive drive = driveService != null ? driveService : MainActivity.getDriveService();
                com.google.api.services.drive.model.File file = drive.files().get(id).execute();
                size = file.getFileSize();
                in = drive.getRequestFactory().buildGetRequest(new GenericUrl(file.getDownloadUrl())).execute().getContent();
            } else if (kind.equals("skydrive")) {
                JSONArray data = skyDriveClient.b(item.getKey() + "/files").a_4.optJSONArray("data");
                for (int i = 0; data != null && i < data.length(); i++) {
                    FileItem file = new FileItem(data.optJSONObject(i));
                    if (id.equals(file.getId())) {
                        size = file.getSize();
                    }
                }
                in = skyDriveClient.a(id + "/content").b;
            }
            return in != null ? new Object[]{in, size / 1000} : null;
        } catch (Throwable t) {
            t.printStackTrace();
            return null;
        }
    }

    /** Fetches the next cloud track of the queue into its ".done" copy. */
    public static void downloadNext() {
        if (currentIndex + 1 >= playlist.size()) {
            return;
        }
        final MediaItem next = playlist.get(currentIndex + 1);
        final String tempPath = cachePath(next);
        if (tempPath == null || new File(tempPath + ".done").exists()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Object[] stream = openStream(next);
                if (stream == null) {
                    return;
                }
                File part = new File(tempPath + ".next");
                InputStream in = (InputStream) stream[0];
                OutputStream out = null;
                try {
                    out = new FileOutputStream(part);
                    byte[] buf = new byte[16384];
                    int len;
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                    out.close();
                    in.close();
                    // Complete as StreamBuffer counts it: no more than 50 KB missing.
                    if (part.length() / 1000 > (Long) stream[1] - 50) {
                        part.renameTo(new File(tempPath + ".done"));
                    }
                } catch (Throwable t) {
                    try {
                        in.close();
                    } catch (Throwable t2) {
                    }
                    try {
                        if (out != null) {
                            out.close();
                        }
                    } catch (Throwable t2) {
                    }
                }
                part.delete();
            }
        }).start();
    }

    /** Adds a played device file to RECENT (one row per file, with the latest time). */
    static void addRecent(String path) {
        MainActivity activity = MainActivity.getInstance();
        if (activity == null || activity.dbHelper == null) {
            return;
        }
        activity.dbHelper.open();
        try {
            DatabaseManager.createRecentTable();
            SQLiteStatement s = DatabaseManager.database.compileStatement("DELETE FROM RECENT WHERE path = ?");
            s.bindString(1, path);
            s.execute();
            s = DatabaseManager.database.compileStatement("INSERT INTO RECENT (time, path) VALUES (?, ?)");
            s.bindString(1, String.valueOf(System.currentTimeMillis()));
            s.bindString(2, path);
            s.executeInsert();
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            activity.dbHelper.close();
        }
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
    }

    public static void setBassBoost(short strength) {
        try {
            if (bassBoost == null) {
                bassBoost = new BassBoost(0, 1);
            }
            bassBoost.setStrength(strength);
            bassBoost.setEnabled(prefs().getBoolean("equenabled", false));
        } catch (Throwable t) {
        }
    }

    public static void setLoudnessEnhancer(boolean enabled) {
        try {
            if (loudnessEnhancer == null) {
                loudnessEnhancer = new LoudnessEnhancer(1);
            }
            loudnessEnhancer.setTargetGain(prefs().getInt("LOUDNESSSTRENGTH", 0));
            loudnessEnhancer.setEnabled(enabled && prefs().getBoolean("equenabled", false));
        } catch (Throwable t) {
        }
    }

    public static void setCloudSession(p session) {
        cloudSession = session;
    }

    /** The OneDrive client; SkyDriveFragment lists through boxApiClient, so both hold it. */
    public static void setCloudConnection(o client) {
        skyDriveClient = client;
        boxApiClient = client;
    }

    /** Full-size cover of the current track (the notification's picture). */
    public static void setCoverArt(Bitmap bitmap) {
        coverArt = bitmap;
    }

    /** Small cover of the current track (widget); path is the file or folder it came from. */
    public static void setAlbumArt(Bitmap bitmap, String path) {
        albumArt2 = bitmap;
        updateNotification();
    }

    /** Shows the current track and state in notification 1912, the widgets and the chat head. */
    public static void updateNotification() {
        PlayerServiceNewN s = instance;
        if (s == null) {
            return;
        }
        Notification.Builder builder = new Notification.Builder(s)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(currentTitle)
                .setOngoing(playing)
                .setContentIntent(PendingIntent.getActivity(s, 0, new Intent(s, LauncherActivity.class), PendingIntent.FLAG_UPDATE_CURRENT))
                .addAction(R.drawable.ic_media_previous, s.getString(R.string.back), command(s, "back", 1))
                .addAction(playing ? R.drawable.ic_media_pause : R.drawable.ic_media_play, s.getString(playing ? R.string.pause : R.string.play), command(s, "pause", 2))
                .addAction(R.drawable.ic_media_next, s.getString(R.string.next), command(s, "next", 3))
                .addAction(R.drawable.close, s.getString(R.string.close), PendingIntent.getBroadcast(s, 4, new Intent(s, ShutDownReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT));
        if (coverArt != null && !coverArt.isRecycled()) {
            builder.setLargeIcon(coverArt);
        }
        ((NotificationManager) s.getSystemService(NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, builder.build());

        // MyWidgetProvider.onUpdate shows the title and cover; it runs for EXTRA_APPWIDGET_IDS.
        int[] ids = AppWidgetManager.getInstance(s).getAppWidgetIds(new ComponentName(s, MyWidgetProvider.class));
        if (ids != null && ids.length > 0 && hasTrack()) {
            Intent update = new Intent(s, MyWidgetProvider.class);
            update.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
            s.sendBroadcast(update);
        }

        if (ChatHeadService.titleText != null) {
            ChatHeadService.titleText.setText(currentTitle);
            if (playing) {
                ChatHeadService.showPlaying();
            } else if (paused) {
                ChatHeadService.showPaused();
            }
        }
    }

    static PendingIntent command(Context context, String req, int requestCode) {
        Intent intent = new Intent(context, PlayerServiceNewN.class);
        intent.putExtra("req", req);
        return PendingIntent.getService(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
