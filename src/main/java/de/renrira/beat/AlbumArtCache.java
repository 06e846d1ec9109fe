package de.renrira.beat;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.box.boxandroidlibv2.BoxAndroidClient;
import com.box.boxandroidlibv2.dao.BoxAndroidFile;
import com.box.boxjavalibv2.BoxClient;
import com.box.boxjavalibv2.dao.BoxCollection;
import com.box.boxjavalibv2.dao.BoxTypedObject;
import com.box.boxjavalibv2.exceptions.AuthFatalFailureException;
import com.box.boxjavalibv2.exceptions.BoxServerException;
import com.box.restclientv2.exceptions.BoxRestException;
import com.c.a.b.d_2;
import com.dropbox.sync.android.DbxException;
import com.dropbox.sync.android.DbxFileInfo;
import com.dropbox.sync.android.DbxFileSystem;
import com.dropbox.sync.android.DbxPath;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.GenericUrl;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.FileList;

import de.renrira.adapter.SourceItemAdapter;
import de.renrira.audioutils.PlayerServiceNewN;
import de.renrira.graphics.BubbleImageView;
import de.renrira.graphics.MyImageView;
import de.renrira.model.DeviceItem;
import de.renrira.model.IndexedFolder;
import de.renrira.model.ListRow;
import de.renrira.model.MappedFolder;
import de.renrira.model.MediaItem;
import de.renrira.model.Section;
import de.renrira.onedrive.FileItem;
import de.renrira.onedrive.Item;
import de.renrira.utils.ChatHeadService;
import de.renrira.utils.DeviceUtils;
import de.renrira.utils.DiskCache;
import de.renrira.utils.SkyDriveUtils;
import de.renrira.utils.FileUtils;
import de.renrira.utils.ImageLoaderHelper;
import de.renrira.utils.ScreenUtils;
import de.renrira.utils.Settings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lint is silenced because scanMedia lists hard-coded /sdcard-style mount paths as literal
 * strings.
 */
@SuppressLint("SdCardPath")
public final class AlbumArtCache {
    /**
     * The single shared instance, created lazily by getInstance. The static tasks CacheCleanupTask
     * and MoveFilesTask and the static isCacheFull read cacheRoot through it, so they assume
     * getInstance has already run.
     */
    public static AlbumArtCache instance;
    /**
     * Progress dialog of a storage scan. It is created in the OK handler of showScanDialog,
     * updated by scanProgressHandler and dismissed by MediaScanTask.onPostExecute.
     */
    private static ProgressDialog scanDialog;
    /**
     * Progress dialog of the cache migration, created in MoveFilesTask.onPreExecute and dismissed
     * in its onPostExecute; progressHandler rewrites its message while files are copied.
     */
    static ProgressDialog moveDialog;
    /**
     * Least recently modified file found by the last scanCacheFile walk. CacheCleanupTask deletes
     * it while isCacheFull reports the cache is over its limit.
     */
    static File oldestFile;
    /**
     * Built without a Looper argument, so it is bound to the looper of the thread that initializes
     * this class. MoveFilesTask's background loop sends it empty messages, and the dialog text is
     * then set on that thread from the localized heading plus moveStatus.
     */
    public static Handler progressHandler = new Handler() {
        @Override
        public final void handleMessage(final Message msg) {
            // Without a context the heading is left out and only moveStatus is shown.
            String text = "";
            if (Settings.getContext() != null) {
                text = Settings.getContext().getResources().getString(R.string.movingFiles) + "\n";
            }
            if (moveDialog != null) {
                moveDialog.setMessage(text + moveStatus);
            }
        }
    };
    /**
     * Byte total summed by scanCacheFile. isCacheFull sets it to zero before each walk, so it
     * reflects one walk only.
     */
    static long totalCacheSize = 0L;
    /**
     * Time in milliseconds of the last cleanup run. CacheCleanupTask does nothing when less than
     * 120000 ms (two minutes) have passed since this value.
     */
    static long lastCleanupTime = 0L;
    /**
     * CacheCleanupTasks in flight; each task adds itself in onPreExecute and removes itself in
     * onPostExecute.
     */
    static ArrayList<CacheCleanupTask> cleanupTasks = new ArrayList<CacheCleanupTask>();
    /**
     * Text shown under the migration heading, such as "Dropbox: 3 / 12" while the third of twelve
     * Dropbox files is copied.
     */
    static String moveStatus = "";
    /**
     * Starts at Long.MAX_VALUE so the first file seen by scanCacheFile is always older;
     * CacheCleanupTask puts it back to this value after each check so that the next walk can find
     * a new oldest file.
     */
    static long oldestFileTime = Long.MAX_VALUE;
    /**
     * Set to true by loadMediaLibrary after a complete query; toItems, listFolder and init reload
     * the library while it is false, and clearCaches resets it.
     */
    private static boolean libraryLoaded = false;
    /**
     * Cloud and device default backgrounds, decoded at 800 by 800 and reloaded when missing or
     * recycled.
     */
    protected Bitmap cloudBackground;
    protected Bitmap deviceBackground;
    /**
     * Last bitmap decoded by loadAlbumArt, returned again when the same art path is asked for.
     */
    protected Bitmap albumBitmap;
    /**
     * Created on demand by configure or downloadFolderArt; downloadFolderArt uses it to start
     * online cover lookups.
     */
    protected ImageLoaderHelper imageFetcher;
    protected int artDensity;
    /**
     * Set by init from the theme's column width, halved while the main activity is still loading,
     * and replaced by 300 dp when it falls outside 0 to 10000.
     */
    protected int artSize;
    /**
     * The "up" row icon, decoded at 500 by 500 by setUpIcon and reused until it is recycled.
     */
    protected Bitmap upBitmap;
    /**
     * Memory cache sized in kilobytes by init. Keys include letter plus device id for letter
     * tiles, resource id plus width plus height for resources, path plus height plus width plus
     * device id plus key for files, remote cache keys, and path plus "colorArt" for tinted icons.
     */
    public LruCache<String, Bitmap> bitmapCache;
    /**
     * Decoded custom background image from the settings, reused by getCurrentBackground while it
     * is not recycled.
     */
    public Bitmap folderBitmap;
    /**
     * Disk cache under cacheRoot. It stays null when cacheRoot is "NONE" or opening fails, so
     * every reader checks it for null first.
     */
    public DiskCache diskCache;
    /**
     * These maps are keyed by the normalized file path from FileUtils.pathOf and are replaced with
     * new maps by loadMediaLibrary on each reload.
     */
    public HashMap<String, Long> albumIds = new HashMap<String, Long>();
    public HashMap<String, String> albums = new HashMap<String, String>();
    public HashMap<String, String> artists = new HashMap<String, String>();
    public HashMap<String, String> durations = new HashMap<String, String>();
    /**
     * Album id to the folder object that lists the album's track paths and its artists; filled by
     * loadMediaLibrary.
     */
    public HashMap<Long, IndexedFolder> albumsById = new HashMap<Long, IndexedFolder>();
    /**
     * Artist id to the folder object that lists the artist's track paths and their album names;
     * filled by loadMediaLibrary.
     */
    public HashMap<Long, MappedFolder> artistsById = new HashMap<Long, MappedFolder>();
    public HashMap<Long, MappedFolder> artistIndex = new HashMap<Long, MappedFolder>();
    /**
     * Answers remembered per folder under the key path plus "folder": an image path, "dummy" when
     * nothing was found, or "imageCache" when the art lives in the disk cache. It is synchronized
     * because thread-pool workers and the UI thread both write it.
     */
    public Map<String, String> folderArtCache = Collections.synchronizedMap(new HashMap<String, String>());
    /**
     * Decode options remembered per path plus device id plus key, so a repeat decode at the same
     * size skips the bounds pass.
     */
    public HashMap<String, FileDecodeInfo> fileDecodeInfos = new HashMap<String, FileDecodeInfo>();
    public HashMap<String, String> titles = new HashMap<String, String>();
    public HashMap<String, Integer> tracks = new HashMap<String, Integer>();
    public HashMap<String, String> subtitles = new HashMap<String, String>();
    /**
     * Empty until resolved, "NONE" when the external cache directory could not be obtained,
     * otherwise its absolute path.
     */
    public String cacheRoot = "";
    public String internalCacheDir = "";
    /**
     * The flags below are set by configure and steer the choice made in loadFolderArt.
     */
    protected boolean useAllJpgs = false;
    protected boolean preferBackCover = true;
    /**
     * Background colors computed per path plus "colorArt" for colored list rows; synchronized
     * because ArtLoadTask writes it from worker threads.
     */
    protected Map<String, Integer> dominantColors = Collections.synchronizedMap(new HashMap<String, Integer>());
    protected boolean scanCancelled = false;
    protected boolean useMediaStoreArt = true;
    protected HashMap<String, Uri> albumArtUris = new HashMap<String, Uri>();
    protected boolean useCoverJpg = true;
    /**
     * 0 uses only MediaStore art, 1 uses only image files, 2 uses both, with artMode choosing
     * whether MediaStore art comes first (0) or last (1).
     */
    protected int artPriority = 2;
    /**
     * Palette index used by the last letter tile, so createLetterBitmap can pick a different color
     * for the next one.
     */
    protected int lastColorIndex = -1;
    /**
     * Directory currently being walked by scanFolderRecursive; scanProgressHandler only checks it
     * for null.
     */
    protected String scanningPath = "";
    /**
     * Extra delay in milliseconds for loads deferred by queueArtLoad and loadItemArt: it grows by
     * 100 for each deferred load and returns to 0 when a load starts at once.
     */
    protected long backoffDelay = 0L;
    /**
     * Folders for which an online cover lookup has been started, so downloadFolderArt does not
     * start a second one.
     */
    protected HashMap<String, String> pendingFolders = new HashMap<String, String>();
    protected HashMap<String, String> pathsCache = new HashMap<String, String>();
    /**
     * File name to full path, filled by loadMediaLibrary; a later track with the same file name
     * replaces an earlier one.
     */
    protected HashMap<String, String> fileNameToPath = new HashMap<String, String>();
    /**
     * Created with the instance and used to post deferred art loads back to its thread.
     */
    protected Handler uiHandler = new Handler();
    /**
     * Running ArtLoadTasks and FadeInTasks; their sizes are compared with the limit of 10 before a
     * new load starts.
     */
    protected ArrayList<ArtLoadTask> runningLoads = new ArrayList<ArtLoadTask>();
    protected ArrayList<FadeInTask> runningFadeLoads = new ArrayList<FadeInTask>();
    protected boolean useFolderJpg = true;
    protected boolean searchAllPaths = false;
    protected boolean preferFrontCover = true;
    /**
     * Paint for letter tiles; configure sets antialiasing, white color and the custom typeface.
     */
    protected Paint textPaint = new Paint();
    /**
     * Path or art name last pushed to the player. The player and chat-head tasks skip an update
     * when a row repeats it, and loadFolderArt does not decode art for a row whose path equals it.
     */
    protected String lastFolder = "";
    /**
     * Memo for loadAlbumArt: folder of the last folder image, its path, and lastCoverState (0
     * after MediaStore art, 1 after a folder image, -1 to force a fresh folder scan).
     */
    protected String lastCoverFolder = "";
    protected String lastCoverPath = "";
    protected int lastCoverState = -1;
    protected String lastAlbumArtPath = "";
    @SuppressLint("UseSparseArrays")
    protected HashMap<Integer, ResourceDecodeInfo> resourceDecodeInfos = new HashMap<Integer, ResourceDecodeInfo>();
    /**
     * Text colors paired with dominantColors under the same path plus "colorArt" key.
     */
    protected Map<String, Integer> textColors = Collections.synchronizedMap(new HashMap<String, Integer>());
    protected int artMode = 0;
    /**
     * Shows "Scanning..." plus the number of playlists found so far; scanFolderRecursive sends it
     * a message after each playlist file, and the text is set on this handler's thread.
     */
    protected Handler scanProgressHandler = new Handler() {
        @Override
        public final void handleMessage(final Message msg) {
            if (AlbumArtCache.this.scanningPath == null || Settings.getContext() == null) {
                return;
            }
            scanDialog.setMessage(Settings.getContext().getResources().getString(R.string.scanning) + "...\n" + Settings.getContext().getResources().getString(R.string.found) + " " + AlbumArtCache.this.foldersWithMusic.size());
        }
    };
    /**
     * When false, MediaStore art found for a single file hides the folder, cover and other sibling
     * images in loadFolderArt.
     */
    protected boolean keepExistingArt = false;
    /**
     * Playlist file name to the track paths read from it. putFolderTracks fills it during a scan
     * and scanMedia drains it into database playlists.
     */
    protected HashMap<String, ArrayList<String>> foldersWithMusic = new HashMap<String, ArrayList<String>>();
    protected long lastScanTime = 0L;
    /**
     * Guard that keeps loadMediaLibrary from running twice at once; a second caller returns
     * immediately.
     */
    boolean loadingMedia = false;
    HashMap<String, String> albumTitles = new HashMap<String, String>();
    HashMap<String, String> artistNames = new HashMap<String, String>();
    ArrayList<Object> pendingObjects = new ArrayList<Object>();
    /**
     * The remote cover tasks add themselves in onPreExecute and remove themselves when they finish
     * or are cancelled.
     */
    public ArrayList<BoxCoverTask> boxTasks = new ArrayList<BoxCoverTask>();
    public ArrayList<DropboxCoverTask> dropboxTasks = new ArrayList<DropboxCoverTask>();
    public ArrayList<DriveCoverTask> driveTasks = new ArrayList<DriveCoverTask>();
    public ArrayList<SkyDriveCoverTask> skyDriveTasks = new ArrayList<SkyDriveCoverTask>();
    /**
     * Cache keys for which a remote cover fetch has been started; values are empty strings. The
     * tasks' onCancelled removes the key, and while a key is present the thumb loaders show a
     * letter tile instead of starting another fetch.
     */
    public HashMap<String, String> pendingCovers = new HashMap<String, String>();

    /**
     * Runs on the thread pool so cleanup does not wait behind serial tasks; CacheCleanupTask
     * itself limits the work to once per two minutes.
     */
    public static void startCacheCleanup() {
        new CacheCleanupTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * Returns the same bitmap when the grayscale setting is off, and a new desaturated ARGB copy
     * when it is on, leaving the original untouched; null gives null.
     */
    public static Bitmap toGrayscale(final Bitmap bmpOriginal) {
        Bitmap bmpGrayscale = null;
        if (bmpOriginal != null) {
            if (Settings.isGrayscaleEnabled()) {
                // A mutable copy is needed because a Canvas can only draw into a mutable bitmap.
                bmpGrayscale = bmpOriginal.copy(Bitmap.Config.ARGB_8888, true);
                Paint paint = new Paint();
                ColorMatrix colorMatrix = new ColorMatrix();
                // A saturation of 0 maps every color to its gray level, and drawing the original
                // through this filter overwrites the copy.
                colorMatrix.setSaturation(0);
                Canvas c = new Canvas(bmpGrayscale);
                paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
                c.drawBitmap(bmpOriginal, 0, 0, paint);
            }
            else {
                bmpGrayscale = bmpOriginal;
            }
        }
        return bmpGrayscale;
    }

    /**
     * Shows the cover of a Dropbox folder in v. A disk-cache hit is shown at once; otherwise, if a
     * Dropbox file system is available, a letter tile is shown when a fetch for the key is already
     * pending, or a DropboxCoverTask is started. Without a file system the view is left as it is.
     */
    public final void loadDropboxThumb(final DbxFileInfo info, final ImageView v) {

        String title = info.path.toString();

        // Keeps the last path segment as the tile title, e.g. "/Music/Jazz" gives "Jazz"; a path
        // ending in "/" fails the length test and is used whole.
        int index = title.lastIndexOf("/");
        if (index >= 0 && index + 1 < title.length()) {
            title = title.substring(index + 1, title.length());
        }

        // For "/Music/Jazz 1" the key becomes "dropboxmusicjazz1"; loadDropboxArt and
        // loadDropboxChatHead build the same key from the same path, so they find what this fetch
        // saves.
        String cacheKey = "dropbox" + info.path.toString().replaceAll("[^A-Za-z0-9]", "").toLowerCase();

        Bitmap result = null;
        try {
            if (AlbumArtCache.this.diskCache != null && AlbumArtCache.this.diskCache.contains(cacheKey)) {
                result = AlbumArtCache.this.diskCache.get(cacheKey);
                result = toGrayscale(result);

                v.setImageBitmap(result);
            }
        } catch (java.io.IOException io) {
            io.printStackTrace();
        }

        if (result == null) {
            DbxFileSystem client = null;
            if (MainActivity.getDropboxFileSystem() != null) {
                client = MainActivity.getDropboxFileSystem();
            }
            if (client != null) {
                if (AlbumArtCache.this.pendingCovers.containsKey(cacheKey)) {
                    v.setImageBitmap(AlbumArtCache.getInstance().createLetterBitmap(title));
                } else {
                    // The key is marked pending before the task starts, so a second call while the
                    // download runs shows a letter tile instead of starting another task.
                    AlbumArtCache.this.pendingCovers.put(cacheKey, "");
                    DropboxCoverRequest request = new DropboxCoverRequest(info, client, v, cacheKey, title);

                    // execute runs on AsyncTask's serial executor, so Dropbox cover fetches run
                    // one after another, unlike the Drive fetches on the thread pool.
                    new DropboxCoverTask(request).execute(request);
                }
            }

        }
    }

    /**
     * Shows the cover of a Google Drive folder. A disk-cache hit is shown at once; without a Drive
     * service or with a fetch already pending for the key, a letter tile is shown; otherwise a
     * DriveCoverTask starts on the thread pool.
     */
    public final void loadDriveThumb(final String fileId, String name, final BubbleImageView v) {

        // For file id "0B7x-Ab" the key is "drive0b7xab".
        String cacheKey = "drive" + fileId.toString().replaceAll("[^A-Za-z0-9]", "").toLowerCase();

        Bitmap result = null;
        try {
            if (AlbumArtCache.this.diskCache != null && AlbumArtCache.this.diskCache.contains(cacheKey)) {
                result = AlbumArtCache.this.diskCache.get(cacheKey);
                result = toGrayscale(result);

                v.setImageBitmap(result);
            }
        } catch (java.io.IOException io) {
            io.printStackTrace();
        }

        if (result == null) {
            Drive client = null;
            if (MainActivity.getDriveService() != null) {
                client = MainActivity.getDriveService();
            }
            if (client != null && !AlbumArtCache.this.pendingCovers.containsKey(cacheKey)) {

                AlbumArtCache.this.pendingCovers.put(cacheKey, "");
                DriveCoverRequest request = new DriveCoverRequest(fileId, name, client, v, cacheKey);

                new DriveCoverTask(request).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
            }
            else {
                v.setImageBitmap(AlbumArtCache.getInstance().createLetterBitmap(name));
            }
        }
    }

    /**
     * Shows the cover of a Box folder. A disk-cache hit is shown at once; with a pending fetch a
     * letter tile is shown; otherwise, when the player service holds a Box client, a BoxCoverTask
     * starts on the serial executor. Without a client nothing changes.
     */
    public final void loadBoxThumb(final String fileId, String name, final ImageView v) {

        String cacheKey = "box" + fileId.toString().replaceAll("[^A-Za-z0-9]", "").toLowerCase();

        Bitmap result = null;
        try {
            if (AlbumArtCache.this.diskCache != null && AlbumArtCache.this.diskCache.contains(cacheKey)) {
                result = AlbumArtCache.this.diskCache.get(cacheKey);
                result = toGrayscale(result);

                v.setImageBitmap(result);
            }
        } catch (java.io.IOException io) {
            io.printStackTrace();
        }

        if (result == null) {
            if (AlbumArtCache.this.pendingCovers.containsKey(cacheKey)) {
                v.setImageBitmap(AlbumArtCache.getInstance().createLetterBitmap(name));
            } else {
                BoxAndroidClient client = null;
                if (PlayerServiceNewN.boxClient != null) {
                    client = PlayerServiceNewN.boxClient;
                }
                if (client != null) {
                    AlbumArtCache.this.pendingCovers.put(cacheKey, "");

                    BoxCoverRequest request = new BoxCoverRequest(fileId, name, client, v, cacheKey);
                    new BoxCoverTask(request).execute(request);
                }
            }
        }
    }

    /**
     * Shows the cover of a SkyDrive folder by the same steps as the Dropbox loader: disk cache,
     * then a letter tile when pending, then a SkyDriveCoverTask when the player service holds a
     * client.
     */
    public final void loadSkyDriveThumb(final String fileId, String name, final ImageView v) {

        String cacheKey = "skydrive" + fileId.replaceAll("[^A-Za-z0-9]", "").toLowerCase();

        Bitmap result = null;
        try {
            if (AlbumArtCache.this.diskCache != null && AlbumArtCache.this.diskCache.contains(cacheKey)) {
                result = AlbumArtCache.this.diskCache.get(cacheKey);
                result = toGrayscale(result);

                v.setImageBitmap(result);
            }
        } catch (java.io.IOException io) {
            io.printStackTrace();
        }

        if (result == null) {
            com.b.a.o client = null;
            if (PlayerServiceNewN.skyDriveClient != null) {
                client = PlayerServiceNewN.skyDriveClient;
            }
            if (client != null) {
                if (AlbumArtCache.this.pendingCovers.containsKey(cacheKey)) {
                    v.setImageBitmap(AlbumArtCache.getInstance().createLetterBitmap(name));
                } else {
                    AlbumArtCache.this.pendingCovers.put(cacheKey, "");
                    SkyDriveCoverRequest request = new SkyDriveCoverRequest(fileId, name, client, v, cacheKey);

                    new SkyDriveCoverTask(request).execute(request);
                }
            }

        }
    }

    /**
     * Carries a SkyDrive folder id, tile name, client and target view to the background, and
     * brings the decoded bitmap back in the bitmap field.
     */
    public final class SkyDriveCoverRequest {
        public Bitmap bitmap;
        public String cacheKey = "";
        public String folderId;
        public String folderName;
        public com.b.a.o client;
        public ImageView view;
        public SkyDriveCoverRequest(String id, String name, com.b.a.o c, ImageView v, String key) {
            folderId = id;
            folderName = name;
            client = c;
            view = v;
            cacheKey = key;
        }
    }

    /**
     * Carries a Drive folder id, tile name, service and target view to the background; the task
     * stores the decoded bitmap in the bitmap field.
     */
    public final class DriveCoverRequest {
        public Bitmap bitmap;
        public String cacheKey = "";
        public String folderId;
        public String folderName;
        public Drive client;
        public ImageView view;
        public DriveCoverRequest(String id, String name, Drive c, ImageView v, String key) {
            folderId = id;
            folderName = name;
            client = c;
            view = v;
            cacheKey = key;
        }
    }


    /**
     * Carries a Box folder id, tile name, client and target view; the bitmap field holds the
     * result.
     */
    public final class BoxCoverRequest {
        public Bitmap bitmap;
        public String cacheKey = "";
        public String folderId;
        public String folderName;
        public BoxClient client;
        public ImageView view;
        public BoxCoverRequest(String id, String name, BoxClient c, ImageView v, String key) {
            folderId = id;
            folderName = name;
            client = c;
            view = v;
            cacheKey = key;
        }
    }

    /**
     * Dropbox request. The background step cannot decode the image itself, so it fills url with a
     * download link, and onPostExecute loads the image from that link on the UI side.
     */
    public final class DropboxCoverRequest {
        public Bitmap bitmap;
        public String url = "";
        public String cacheKey = "";
        public String name = "";
        public DbxFileInfo fileInfo;
        public DbxFileSystem fileSystem;
        public ImageView view;
        public DropboxCoverRequest(DbxFileInfo file, DbxFileSystem c, ImageView v, String key, String name2) {
            fileInfo = file;
            fileSystem = c;
            view = v;
            cacheKey = key;
            name = name2;
        }
    }

    /**
     * Inserts a playlist titled title and adds every child item of folder to it, opening the
     * database before and closing it after. An empty section, or a missing activity or database
     * helper, writes nothing.
     */
    protected static void addToPlaylist(final Section folder, final String title) {
        if (folder.children.size() > 0 && MainActivity.getInstance() != null && MainActivity.getInstance().dbHelper != null) {
            MainActivity.getInstance().dbHelper.open();
            MainActivity.getInstance().dbHelper.insertPlaylistTitle(title);
            for (int i = 0; i < folder.children.size(); i++) {
                MainActivity.getInstance().dbHelper.addToPlaylist(title, folder.children.get(i));
            }
            MainActivity.getInstance().dbHelper.close();
        }
    }

    /**
     * Bitmap and key handed to CoverSaveTask.
     */
    final class CoverEntry {
        public Bitmap bitmap;
        public String cacheKey;
    }

    /**
     * Fetches one Box folder's cover. onPreExecute shows a letter tile and registers the task,
     * doInBackground lists the folder and downloads a jpg, and onPostExecute shows the bitmap and
     * queues a save.
     */
    public final class BoxCoverTask extends AsyncTask<BoxCoverRequest, Void, BoxCoverRequest> {
        public BoxCoverRequest request;
        public BoxCoverTask(BoxCoverRequest r) {
            request = r;
        }

        /**
         * Clearing the pending key lets a later loadBoxThumb call try again.
         */
        @Override
        protected final void onCancelled() {
            AlbumArtCache.this.boxTasks.remove(this);
            AlbumArtCache.this.pendingCovers.remove(request.cacheKey);
            super.onCancelled();

        }

        @Override
        protected final BoxCoverRequest doInBackground(final BoxCoverRequest... params) {

            InputStream thumbnailResponse = null;
            try {
                // The disk cache is checked again because another task may have saved the same key
                // after this request was queued.
                if (AlbumArtCache.this.diskCache != null && AlbumArtCache.this.diskCache.contains(params[0].cacheKey)) {
                    params[0].bitmap = AlbumArtCache.this.diskCache.get(params[0].cacheKey);
                    params[0].bitmap = toGrayscale(params[0].bitmap);
                    return params[0];
                }
            } catch (java.io.IOException io) {
                io.printStackTrace();
            }


            if (!isCancelled()) {

                String fileId = params[0].folderId;

                BoxCollection collection = null;

                try {

                    // Any Box exception leaves collection null, and the request comes back without
                    // a bitmap.
                    collection = params[0].client.getFoldersManager().getFolderItems(fileId, null);

                } catch (BoxRestException e) {
                    e.printStackTrace();
                } catch (BoxServerException e) {
                    e.printStackTrace();
                } catch (AuthFatalFailureException e) {
                    e.printStackTrace();
                }

                if (collection != null) {
                    ArrayList <BoxTypedObject> items = collection.getEntries();
                    // The loop below keeps only files whose name ends in ".jpg" and stops right
                    // after adding a "folder.jpg", so later files are not looked at.
                    ArrayList<BoxAndroidFile> jpgs = new ArrayList<BoxAndroidFile>();
                    //get all jpegs
                    for (BoxTypedObject obj : items) {
                        if (!(obj instanceof BoxAndroidFile)) {
                            continue;
                        }
                        if (((BoxAndroidFile) obj).getName().toLowerCase().endsWith(".jpg")) {
                            jpgs.add(((BoxAndroidFile) obj));
                        }
                        if (((BoxAndroidFile) obj).getName().toLowerCase().equals("folder.jpg")) {
                            break;
                        }
                    }
                    // Picks the largest jpg by size, with "folder.jpg" winning outright: a.jpg of
                    // 50 KB and b.jpg of 120 KB give b.jpg. A file with no size becomes the pick
                    // when it is reached.
                    double max = Double.MIN_VALUE;
                    BoxAndroidFile maxJpg = null;
                    for (BoxAndroidFile jpg : jpgs) {
                        try {
                            if (jpg.getSize() != null) {
                                if (jpg.getSize() > max) {
                                    max = jpg.getSize();
                                    maxJpg = jpg;
                                }
                            } else {
                                maxJpg = jpg;
                            }
                        } catch (Throwable ignored) {
                        }
                        try {
                            if (jpg.getName().toString().toLowerCase().equals("folder.jpg")) {
                                maxJpg = jpg;
                                break;
                            }
                        } catch (Throwable ignored) {
                        }
                    }
                    if (maxJpg != null) {
                        try {
                            // The download stream is copied to a temporary file first, because the
                            // decode below reads the data twice.
                            thumbnailResponse = params[0].client.getFilesManager().downloadFile(maxJpg.getId(), null);

                        } catch (BoxRestException e) {
                            e.printStackTrace();
                        } catch (BoxServerException e) {
                            e.printStackTrace();
                        } catch (AuthFatalFailureException e) {
                            e.printStackTrace();
                        }
                    }


                    if (thumbnailResponse != null) {

                        // The temporary file sits in cacheRoot under the folder id plus "tempjpg";
                        // an old one is deleted first so that leftover bytes are not decoded.
                        File cacheFile = new File(AlbumArtCache.this.cacheRoot + "/" + params[0].folderId + "tempjpg");
                        if (cacheFile.exists()) {
                            cacheFile.delete();
                        }
                        try {
                            FileOutputStream fileOutput = new FileOutputStream(cacheFile);
                            // Copies in 16 KB chunks; a read error ends the copy, and whatever was
                            // written is still decoded.
                            int bufferSize = 1024 * 16;
                            byte[] buffer = new byte[bufferSize];
                            int bufferLength = 1;//used to store a temporary size of the buffer
                            do {
                                try {
                                    bufferLength = thumbnailResponse.read(buffer);
                                    if (bufferLength <= 0) {
                                        break;
                                    }
                                    fileOutput.write(buffer, 0, bufferLength);
                                } catch (Throwable t) {
                                    t.printStackTrace();
                                    break;
                                }
                            } while (bufferLength > 0);
                            try {
                                fileOutput.close();
                            } catch (Throwable t) {
                                t.printStackTrace();
                            }
                            try {
                                thumbnailResponse.close();
                            } catch (Throwable t) {
                                t.printStackTrace();
                            }

                            // Two-pass decode: the first pass reads only the size, the second
                            // decodes at the sample size for 400 by 400 in RGB_565, which takes 2
                            // bytes per pixel instead of 4. A 1600 by 1200 image gives ratios 4
                            // and 3, so the sample size is 3.
                            BitmapFactory.Options option = new BitmapFactory.Options();
                            option.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(cacheFile.getAbsolutePath(), option);
                            option.inSampleSize = calculateInSampleSize(option, 400, 400);
                            option.inJustDecodeBounds = false;
                            option.inPreferredConfig = Bitmap.Config.RGB_565;
                            params[0].bitmap = BitmapFactory.decodeFile(cacheFile.getAbsolutePath(), option);
                            // The temporary file is removed after decoding; only the bitmap is
                            // kept.
                            cacheFile.delete();

                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }

                    }
                }

            }
            return params[0];
        }

        /**
         * Shows the image in grayscale when that is enabled and, when the key is not on disk yet,
         * saves result.bitmap as it came back from doInBackground.
         */
        @Override
        protected final void onPostExecute(final BoxCoverRequest result) {

            if (result.bitmap != null) {
                result.view.setImageBitmap(toGrayscale(result.bitmap));
                result.view.invalidate();
                try {
                    if (AlbumArtCache.this.diskCache != null && !AlbumArtCache.this.diskCache.contains(result.cacheKey)) {
                        CoverEntry entry = new CoverEntry();
                        entry.bitmap = result.bitmap;
                        entry.cacheKey = result.cacheKey;
                        new CoverSaveTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, entry);
                    }
                } catch (java.io.IOException io) {
                    io.printStackTrace();
                }
            }
            AlbumArtCache.this.boxTasks.remove(this);
            super.onPostExecute(result);
        }

        /**
         * The letter tile stays visible until the downloaded art replaces it.
         */
        @Override
        protected final void onPreExecute() {
            AlbumArtCache.this.boxTasks.add(this);
            request.view.setImageBitmap(AlbumArtCache.getInstance().createLetterBitmap(request.folderName));
            super.onPreExecute();
        }
    }

    /**
     * Fetches one Google Drive folder's cover: it pages through the JPEG children of the folder,
     * picks one, downloads it through the Drive request factory and decodes it at about 400 by
     * 400.
     */
    public final class DriveCoverTask extends AsyncTask<DriveCoverRequest, Void, DriveCoverRequest> {
        public DriveCoverRequest request;
        public DriveCoverTask(DriveCoverRequest r) {
            request = r;
        }

        @Override
        protected final void onCancelled() {
            // Removing the pending key lets loadDriveThumb start a new fetch later.
            AlbumArtCache.this.driveTasks.remove(this);
            AlbumArtCache.this.pendingCovers.remove(request.cacheKey);
            super.onCancelled();

        }

        @Override
        protected final DriveCoverRequest doInBackground(final DriveCoverRequest... params) {
            try {
                if (AlbumArtCache.this.diskCache != null && AlbumArtCache.this.diskCache.contains(params[0].cacheKey)) {
                    params[0].bitmap = AlbumArtCache.this.diskCache.get(params[0].cacheKey);
                    params[0].bitmap = toGrayscale(params[0].bitmap);
                    return params[0];
                }
            } catch (java.io.IOException io) {
                io.printStackTrace();
            }


            if (!isCancelled()) {
                // For folder id "abc" the full query becomes "'abc' in parents and trashed=false
                // and mimeType = 'image/jpeg'".
                String query = "'" + params[0].folderId + "' in parents and trashed=false";

                String mime = "'image/jpeg'";

                ArrayList<com.google.api.services.drive.model.File> result = new ArrayList<com.google.api.services.drive.model.File>();
                Drive.Files.List request = null;
                try {
                    request = params[0].client.files().list();
                } catch (IOException io) {
                }

                // An empty token asks for the first page. The loop ends when no next-page token
                // comes back or a request fails.
                String pageToken = "";

                do {
                    // Waits one second before each page after the first, so follow-up page
                    // requests are spaced out.
                    if (!pageToken.equals("")) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        request = request.setQ(query + " and mimeType = " + mime)
                                .setPageToken(pageToken).setMaxResults(50);
                        FileList files = request.execute();

                        result.addAll(files.getItems());
                        pageToken = files.getNextPageToken();
                    } catch (UserRecoverableAuthIOException e2) {
                        pageToken = null;
                    } catch (IOException e) {
                        pageToken = null;
                    }
                } while (pageToken != null);

                // Chooses the largest file, or "folder.jpg" by title as soon as it is seen. A file
                // without a size throws when unboxed for the comparison, and that error is
                // swallowed, so such files can still win only through the folder.jpg check.
                long max = Long.MIN_VALUE;
                com.google.api.services.drive.model.File maxJpg = null;
                for (com.google.api.services.drive.model.File file : result) {
                    try {
                        if (file.getFileSize() > max) {
                            max = file.getFileSize();
                            maxJpg = file;
                        }
                    } catch (Throwable t) {
                    }
                    if (file.getTitle().toLowerCase().equals("folder.jpg")) {
                        maxJpg = file;
                        break;
                    }
                }
                InputStream thumbnailResponse = null;

                if (maxJpg != null && maxJpg.getDownloadUrl() != null && maxJpg.getDownloadUrl().length() > 0) {
                    try {
                        // Uses the activity's Drive service for the download rather than the
                        // service held in the request.
                        thumbnailResponse = MainActivity.getDriveService().getRequestFactory().buildGetRequest(new GenericUrl(maxJpg.getDownloadUrl())).execute().getContent();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }


                if (thumbnailResponse != null) {

                    // The same temporary file, copy and two-pass decode as in BoxCoverTask.
                    File cacheFile = new File(AlbumArtCache.this.cacheRoot + "/" + params[0].folderId + "tempjpg");
                    if (cacheFile.exists()) {
                        cacheFile.delete();
                    }
                    try {
                        FileOutputStream fileOutput = new FileOutputStream(cacheFile);
                        int bufferSize = 1024 * 16;
                        byte[] buffer = new byte[bufferSize];
                        int bufferLength = 1;//used to store a temporary size of the buffer
                        do {
                            try {
                                bufferLength = thumbnailResponse.read(buffer);
                                if (bufferLength <= 0) {
                                    break;
                                }
                                fileOutput.write(buffer, 0, bufferLength);
                            } catch (Throwable t) {
                                t.printStackTrace();
                                break;
                            }
                        } while (bufferLength > 0);
                        try {
                            fileOutput.close();
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                        try {
                            thumbnailResponse.close();
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                        BitmapFactory.Options option = new BitmapFactory.Options();
                        option.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(cacheFile.getAbsolutePath(), option);
                        option.inSampleSize = calculateInSampleSize(option, 400, 400);
                        option.inJustDecodeBounds = false;
                        option.inPreferredConfig = Bitmap.Config.RGB_565;
                        params[0].bitmap = BitmapFactory.decodeFile(cacheFile.getAbsolutePath(), option);
                        cacheFile.delete();

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
            return params[0];
        }

        /**
         * Shows the bitmap and, when its key is not on disk yet, queues a CoverSaveTask; the task
         * deregisters itself whether or not a bitmap arrived.
         */
        @Override
        protected final void onPostExecute(final DriveCoverRequest result) {
            if (result.bitmap != null) {
                result.view.setImageBitmap(toGrayscale(result.bitmap));
                result.view.invalidate();
                try {
                    if (AlbumArtCache.this.diskCache != null && !AlbumArtCache.this.diskCache.contains(result.cacheKey)) {
                        CoverEntry entry = new CoverEntry();
                        entry.bitmap = result.bitmap;
                        entry.cacheKey = result.cacheKey;
                        new CoverSaveTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, entry);
                    }
                } catch (java.io.IOException io) {
                    io.printStackTrace();
                }
            }

            AlbumArtCache.this.driveTasks.remove(this);
            super.onPostExecute(result);
        }

        @Override
        protected final void onPreExecute() {
            AlbumArtCache.this.driveTasks.add(this);
            request.view.setImageBitmap(AlbumArtCache.getInstance().createLetterBitmap(request.folderName));
            super.onPreExecute();
        }
    }

    /**
     * Resolves one Dropbox folder's cover to a share link in the background; the image itself is
     * loaded from that link in onPostExecute.
     */
    public final class DropboxCoverTask extends AsyncTask<DropboxCoverRequest, Void, DropboxCoverRequest> {
        public DropboxCoverRequest request;
        public DropboxCoverTask(DropboxCoverRequest r) {
            request = r;
        }

        @Override
        protected final void onCancelled() {
            AlbumArtCache.this.dropboxTasks.remove(this);
            AlbumArtCache.this.pendingCovers.remove(request.cacheKey);
            super.onCancelled();
        }

        @Override
        protected final DropboxCoverRequest doInBackground(final DropboxCoverRequest... params) {

            try {
                if (AlbumArtCache.this.diskCache != null && AlbumArtCache.this.diskCache.contains(params[0].cacheKey)) {
                    params[0].bitmap = AlbumArtCache.this.diskCache.get(params[0].cacheKey);
                    params[0].bitmap = toGrayscale(params[0].bitmap);
                    return params[0];
                }
            } catch (java.io.IOException io) {
                io.printStackTrace();
            }


            if (!isCancelled()) {

                // The file info passed in is listed as a folder, so loadDropboxThumb expects
                // folder entries.
                DbxPath path = params[0].fileInfo.path;
                try {
                    List<DbxFileInfo> items = params[0].fileSystem.listFolder(path);

                    ArrayList <DbxFileInfo> jpgs = new ArrayList<DbxFileInfo>();
                    //get all jpegs
                    DbxFileInfo myFolderJpg = null;
                    // Keeps non-folder entries whose path ends in ".jpg", matched
                    // case-insensitively.
                    for (DbxFileInfo obj : items) {
                        if (!obj.isFolder) {
                            if (obj.path.toString().toLowerCase().endsWith(".jpg")) {
                                jpgs.add(obj);
                            }
                        }
                    }
                    // Picks the jpg with the largest size, e.g. 80 KB over 30 KB.
                    long max = Long.MIN_VALUE;

                    for (int r = 0; r < jpgs.size(); r++) {
                        try {
                            if (jpgs.get(r).size > max) {
                                max = jpgs.get(r).size;
                                myFolderJpg = (jpgs.get(r));
                            }
                        } catch (Throwable t) {
                            if (items.get(r).path.toString().toLowerCase().endsWith("folder.jpg")) {
                                myFolderJpg = (items.get(r));
                                break;
                            }
                        }

                    }

                    if (myFolderJpg != null) {
                        // Requests a share link for the chosen jpg and swaps its host, and
                        // onPostExecute fetches the image from the rewritten URL.
                        URL url2 = params[0].fileSystem.fetchShareLink(myFolderJpg.path, false);
                        params[0].url = url2.toString().replaceAll("www.dropbox.com", "dl.dropboxusercontent.com");
                    }
                } catch (DbxException e) {
                    // A Dropbox error returns the request with an empty url, so onPostExecute only
                    // deregisters the task.
                    e.printStackTrace();
                    return params[0];
                }


            }
            return params[0];
        }

        /**
         * When the background step gave no bitmap but a url, the url, a 400 by 400 object and a
         * callback go to d_2.a().a. The callback shows a non-null bitmap it receives and saves it
         * when its key is not on disk yet. The task deregisters before that callback runs.
         */
        @Override
        protected final void onPostExecute(final DropboxCoverRequest result) {
            if (result.bitmap == null) {
                if (!isCancelled() && result != null && result.url != null && !result.url.equals("")) {
                    d_2.a().a(result.url, new com.c.a.b.a.g(400, 400), new com.c.a.b.f.c() {
                        public final void a(final String imageUri, final View view, final Bitmap loadedImage) {
                            if (loadedImage != null && result.view != null) {
                                result.bitmap = loadedImage;
                                result.view.setImageBitmap(toGrayscale(loadedImage));
                                result.view.invalidate();
                                try {
                                    if (AlbumArtCache.this.diskCache != null && !AlbumArtCache.this.diskCache.contains(result.cacheKey)) {
                                        CoverEntry entry = new CoverEntry();
                                        entry.bitmap = loadedImage;
                                        entry.cacheKey = result.cacheKey;
                                        new CoverSaveTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, entry);
                                    }
                                } catch (java.io.IOException io) {
                                    io.printStackTrace();
                                }
                            }
                        }
                    });
                }
            } else {
                // A disk-cache hit from doInBackground is shown directly and is not saved again.
                result.view.setImageBitmap(toGrayscale(result.bitmap));
                result.view.invalidate();
            }

            AlbumArtCache.this.dropboxTasks.remove(this);
            super.onPostExecute(result);
        }

        @Override
        protected final void onPreExecute() {
            AlbumArtCache.this.dropboxTasks.add(this);
            request.view.setImageBitmap(AlbumArtCache.getInstance().createLetterBitmap(request.name));
            super.onPreExecute();
        }
    }

    /**
     * Fetches one SkyDrive folder's cover: it reads the folder's file list as JSON, picks a jpg,
     * reads its content stream and decodes it at about 400 by 400.
     */
    public final class SkyDriveCoverTask extends AsyncTask<SkyDriveCoverRequest, Void, SkyDriveCoverRequest> {
        public SkyDriveCoverRequest request;
        public SkyDriveCoverTask(SkyDriveCoverRequest r) {
            request = r;
        }

        @Override
        protected final void onCancelled() {
            AlbumArtCache.this.skyDriveTasks.remove(this);
            AlbumArtCache.this.pendingCovers.remove(request.cacheKey);
            super.onCancelled();
        }

        @Override
        protected final SkyDriveCoverRequest doInBackground(final SkyDriveCoverRequest... params) {

            try {
                if (AlbumArtCache.this.diskCache != null && AlbumArtCache.this.diskCache.contains(params[0].cacheKey)) {
                    params[0].bitmap = AlbumArtCache.this.diskCache.get(params[0].cacheKey);
                    params[0].bitmap = toGrayscale(params[0].bitmap);
                    return params[0];
                }
            } catch (java.io.IOException io) {
                io.printStackTrace();
            }


            if (!isCancelled()) {

                try {

                    String fileId = params[0].folderId;

                    ArrayList<Item> collection = new ArrayList<Item>();

                    // The response for the folder id plus "/files" is read as JSON; when it holds
                    // an "error" key nothing more happens and the request returns without a
                    // bitmap.
                    JSONObject response = params[0].client.b(fileId + "/files").a_4;
                    boolean hasError = response.has("error");

                    if (!hasError) {
                        JSONArray array = response.optJSONArray("data");
                        // Each entry of the "data" array is turned into an Item; entries that fail
                        // are skipped.
                        for (int x = 0; x < array.length(); x++) {
                            try {
                                collection.add(Item.fromJson(array.optJSONObject(x)));
                            } catch (Throwable t) {

                            }
                        }
                        // The loop below keeps non-folder FileItems whose name ends in ".jpg",
                        // ignoring case.
                        ArrayList<FileItem> jpgs = new ArrayList<FileItem>();
                        //get all jpegs
                        for (Item item : collection) {
                            try {
                                if (!SkyDriveUtils.isFolder(item) && item instanceof FileItem
                                        && ((FileItem) item).getName().toLowerCase().endsWith(".jpg")) {
                                    jpgs.add(((FileItem) item));
                                }
                            } catch (Throwable t) {
                            }
                        }
                        long max = Long.MIN_VALUE;
                        FileItem maxJpg = null;
                        // Chooses the largest jpg, or "folder.jpg" as soon as it is seen.
                        for (FileItem jpg : jpgs) {
                            try {
                                if (jpg.getSize() > max) {
                                    max = jpg.getSize();
                                    maxJpg = jpg;
                                }
                            } catch (Throwable t) {
                            }
                            if (jpg.getName().toLowerCase().equals("folder.jpg")) {
                                maxJpg = jpg;
                                break;
                            }
                        }

                        InputStream thumbnailResponse = null;
                        if (maxJpg != null) {
                            try {
                                // The stream is taken from the response for the chosen file id
                                // plus "/content"; its exception type leaves the stream null, so
                                // no file is written.
                                thumbnailResponse = params[0].client.a(maxJpg.getId() + "/content").b;
                            } catch (com.b.a.u e) {
                                e.printStackTrace();
                            }
                        }

                        if (thumbnailResponse != null) {

                            // The same temporary file, copy and two-pass decode as in
                            // BoxCoverTask.
                            File cacheFile = new File(AlbumArtCache.this.cacheRoot + "/" + params[0].folderId + "tempjpg");
                            if (cacheFile.exists()) {
                                cacheFile.delete();
                            }
                            try {
                                FileOutputStream fileOutput = new FileOutputStream(cacheFile);
                                int bufferSize = 1024 * 16;
                                byte[] buffer = new byte[bufferSize];
                                int bufferLength = 1;//used to store a temporary size of the buffer
                                do {
                                    try {
                                        bufferLength = thumbnailResponse.read(buffer);
                                        if (bufferLength <= 0) {
                                            break;
                                        }
                                        fileOutput.write(buffer, 0, bufferLength);
                                    } catch (Throwable t) {
                                        t.printStackTrace();
                                        break;
                                    }
                                } while (bufferLength > 0);
                                try {
                                    fileOutput.close();
                                } catch (Throwable t) {
                                    t.printStackTrace();
                                }
                                try {
                                    thumbnailResponse.close();
                                } catch (Throwable t) {
                                    t.printStackTrace();
                                }
                                BitmapFactory.Options option = new BitmapFactory.Options();
                                option.inJustDecodeBounds = true;
                                BitmapFactory.decodeFile(cacheFile.getAbsolutePath(), option);
                                option.inSampleSize = calculateInSampleSize(option, 400, 400);
                                option.inJustDecodeBounds = false;
                                option.inPreferredConfig = Bitmap.Config.RGB_565;
                                params[0].bitmap = BitmapFactory.decodeFile(cacheFile.getAbsolutePath(), option);
                                cacheFile.delete();

                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                } catch (com.b.a.u s) {
                    s.printStackTrace();
                }
            }
            return params[0];
        }

        /**
         * Shows the bitmap and, when its key is not on disk yet, shows result.bitmap again and
         * queues a save.
         */
        @Override
        protected final void onPostExecute(final SkyDriveCoverRequest result) {
            if (result.bitmap != null) {
                result.view.setImageBitmap(toGrayscale(result.bitmap));
                result.view.invalidate();
                try {
                    if (AlbumArtCache.this.diskCache != null && !AlbumArtCache.this.diskCache.contains(result.cacheKey)) {
                        CoverEntry entry = new CoverEntry();
                        entry.bitmap = result.bitmap;
                        entry.cacheKey = result.cacheKey;

                        if (result.view != null) {
                            result.view.setImageBitmap(result.bitmap);
                            result.view.invalidate();
                        }

                        new CoverSaveTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, entry);
                    }
                } catch (java.io.IOException io) {
                    io.printStackTrace();
                }
            }

            AlbumArtCache.this.skyDriveTasks.remove(this);
            super.onPostExecute(result);
        }

        @Override
        protected final void onPreExecute() {
            AlbumArtCache.this.skyDriveTasks.add(this);
            request.view.setImageBitmap(AlbumArtCache.getInstance().createLetterBitmap(request.folderName));

            super.onPreExecute();
        }
    }

    /**
     * Depth-first walk that adds each file's length to totalCacheSize and tracks the oldest file.
     * Directories that cannot be listed are skipped. Callers reset totalCacheSize and
     * oldestFileTime before a walk.
     */
    private static void scanCacheFile(final File f) {
        if (f.isFile()) {
            if (f.lastModified() < oldestFileTime) {
                oldestFileTime = f.lastModified();
                oldestFile = f;
            }
            totalCacheSize += f.length();
        }
        else if (f.isDirectory()) {
            File[] flist = f.listFiles();
            if (flist != null) {
                for (File directory : flist) {
                    scanCacheFile(directory);
                }
            }
        }
    }

    /**
     * Moves the four service subfolders from the internal cache directory to the same names under
     * cacheRoot, once, unless cacheRoot is "NONE" or the settings report the migration done. A
     * blocking, non-cancelable dialog shows the progress.
     */
    public final class MoveFilesTask extends AsyncTask<Object, Object, Object> {
        @Override
        protected final Object doInBackground(Object... params) {
            // Needs a settings context; without one this line throws inside the background step.
            String cacheDir = Settings.getContext().getCacheDir().getAbsolutePath();
            String google = cacheDir + "/googledrive/";
            String dropbox = cacheDir + "/dropbox/";
            String box = cacheDir + "/box/";
            String skyDrive = cacheDir + "/skydrive/";

            if (!AlbumArtCache.instance.cacheRoot.equals("NONE") && !Settings.isMigrated()) {
                try {
                    File f = new File(dropbox);
                    String newPath = AlbumArtCache.instance.cacheRoot + "/dropbox/";
                    File[] files = f.listFiles();
                    if (files != null) {
                        for (int i = 0; i < files.length; i++) {
                            String oldPath = files[i].getAbsolutePath();
                            // The status text is set before the copy starts, so the dialog shows
                            // which file is in progress.
                            moveStatus = "Dropbox: " + (i + 1) + " / " + files.length;
                            progressHandler.sendEmptyMessage(0);
                            copyFile(oldPath, newPath + files[i].getName());
                        }
                    }
                    // Deleting a directory succeeds only when it is empty, so a folder that still
                    // holds files after skipped copies stays behind.
                    if (f.exists()) {
                        f.delete();
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                try {
                    File f = new File(google);
                    String newPath = AlbumArtCache.instance.cacheRoot + "/googledrive/";
                    File[] files = f.listFiles();
                    if (files != null) {
                        for (int i = 0; i < files.length; i++) {
                            String oldPath = files[i].getAbsolutePath();
                            moveStatus = "Google Drive: " + (i + 1) + " / " + files.length;
                            progressHandler.sendEmptyMessage(0);
                            copyFile(oldPath, newPath + files[i].getName());
                        }
                    }
                    if (f.exists()) {
                        f.delete();
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                try {
                    File f = new File(skyDrive);
                    String newPath = AlbumArtCache.instance.cacheRoot + "/skydrive/";
                    File[] files = f.listFiles();
                    if (files != null) {
                        for (int i = 0; i < files.length; i++) {
                            String oldPath = files[i].getAbsolutePath();
                            moveStatus = "SkyDrive: " + (i + 1) + " / " + files.length;
                            progressHandler.sendEmptyMessage(0);
                            copyFile(oldPath, newPath + files[i].getName());
                        }
                    }
                    if (f.exists()) {
                        f.delete();
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                try {
                    File f = new File(box);
                    String newPath = AlbumArtCache.instance.cacheRoot + "/box/";
                    File[] files = f.listFiles();
                    if (files != null) {
                        for (int i = 0; i < files.length; i++) {
                            String oldPath = files[i].getAbsolutePath();
                            moveStatus = "Box: " + (i + 1) + " / " + files.length;
                            progressHandler.sendEmptyMessage(0);
                            copyFile(oldPath, newPath + files[i].getName());
                        }
                    }
                    if (f.exists()) {
                        f.delete();
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }

            return null;

        }

        @Override
        protected final void onPostExecute(final Object b) {
            if (moveDialog != null) {
                moveDialog.dismiss();
            }
            super.onPostExecute(b);
        }

        @Override
        protected final void onPreExecute() {
            moveDialog = new ProgressDialog(Settings.getContext());
            moveDialog.setMessage(Settings.getContext().getResources().getString(R.string.movingFiles));
            moveDialog.setCancelable(false);
            moveDialog.show();
            super.onPreExecute();
        }
    }

    /**
     * Copies oldPath to newPath, creating the parent folders, and deletes the source only after
     * the copy finishes. Nothing is copied when the target volume has under 100 MB free or the
     * file would not fit; any exception is swallowed and leaves the source in place.
     */
    private static void copyFile(final String oldPath, final String newPath) {
        try {
            File f = new File(newPath);
            if (!f.getParentFile().exists()) {
                f.getParentFile().mkdirs();
            }
            f = new File(oldPath);
            File externalFolder = new File(newPath).getParentFile();
            long sizeNeeded = f.length();
            StatFs str = new StatFs(externalFolder.getPath());
            // The casts to long keep the product in range, e.g. 3,000,000 free blocks of 4096
            // bytes is about 12 GB, which overflows an int.
            long sdAvailSize = ((long)str.getAvailableBlocks() * (long)str.getBlockSize());
            // 1048576 bytes per MB; 50 MB free stops here, while 5 GB free (5120 MB) continues.
            if ((sdAvailSize / 1048576) < 100) {
                return;
            }
            if (sizeNeeded >= sdAvailSize) {
                try {
                    Toast.makeText(Settings.getContext(), Settings.getContext().getResources().getString(R.string.sizeExternal), Toast.LENGTH_LONG).show();
                } catch (Throwable t) {
                }
                return;
            }
            InputStream in = new FileInputStream(oldPath);
            OutputStream out = null;
            try {
                out = new FileOutputStream(newPath);

                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
                out.flush();
            } finally {
                try {
                    in.close();
                } finally {
                    if (out != null) {
                        out.close();
                    }
                }
            }
            // Deleting the old file only after both streams are closed means a failed copy never
            // loses the source.
            new File(oldPath).delete();
        } catch (Throwable t) {
        }
    }

    /**
     * Returns whether cacheRoot holds more megabytes than the configured limit, walking it (which
     * also updates oldestFile). A limit of 0 or 1 turns the check off, limits below 100 are raised
     * to 100, and a "NONE" root counts as empty.
     */
    private static boolean isCacheFull() {
        int sizeMb = Settings.getCacheLimitMb();
        if (sizeMb > 1) {
            int maxSize = 100;
            if (sizeMb >= 100) {
                // A limit of 50 becomes 100; a limit of 250 stays 250.
                maxSize = sizeMb;
            }
            totalCacheSize = 0;
            if (!instance.cacheRoot.equals("NONE")) {
                scanCacheFile(new File(instance.cacheRoot));
            }
            // Integer division truncates, e.g. 104,857,599 bytes counts as 99 MB.
            int size = (int) (totalCacheSize / 1024/ 1024);
            if (size > maxSize) {
                return true;
            }
        }
        return false;
    }

    /**
     * Used for cloud rows whose path was already turned into a cache key by the loadXxxArt
     * methods; it takes the disk-cache image or the current background, then plays the row.
     */
    protected final class DefaultArtTask extends AsyncTask<ListRow, Object, ListRow> {
        @Override
        protected final ListRow doInBackground(final ListRow... paths) {
            return prepareDefaultArt(paths);
        }

        private ListRow prepareDefaultArt(final ListRow... paths) {
            String cacheKey = paths[0].path;

            try {
                if (AlbumArtCache.this.diskCache != null && AlbumArtCache.this.diskCache.contains(cacheKey)) {
                    paths[0].thumbnail = AlbumArtCache.this.diskCache.get(cacheKey);

                    paths[0].thumbnail = toGrayscale(paths[0].thumbnail);
                }
            } catch (java.io.IOException io) {
                io.printStackTrace();
            }
            if (paths[0].thumbnail == null) {
                // The current background is used when the disk cache has nothing, so the row
                // always gets an image while a context or cached background exists.
                paths[0].thumbnail = getCurrentBackground();
            }


            return paths[0];
        }

        @Override
        protected final void onPostExecute(final ListRow row) {
            // Plays row.expanded and shows the art in the activity only while
            // MainActivity.isVisible is set; the flag is cleared so the art is applied once.
            if (row.thumbnail != null && MainActivity.getInstance() != null) {
                MainActivity.getInstance().playItem(row.expanded);
                if (MainActivity.isVisible) {
                    MainActivity.getInstance().applyCoverArt(row.thumbnail);
                    MainActivity.isVisible = false;
                }
            }
            super.onPostExecute(row);
        }
    }

    /**
     * Loads art for one list row on the thread pool and applies it, with optional row coloring, in
     * onPostExecute; the color drawable, icon and text color are kept in fields between the two
     * steps.
     */
    protected final class ArtLoadTask extends AsyncTask<LoadRequest, Object, LoadRequest> {
        ColorDrawable colorBackground;
        BitmapDrawable artDrawable;
        int textColor = Color.BLACK;

        @Override
        protected final LoadRequest doInBackground(final LoadRequest... paths) {
            return prepareArt(paths);
        }

        private LoadRequest prepareArt(final LoadRequest... paths) {
            // Both are set to 400, so either loadFileBitmap branch below decodes toward 400 by
            // 400.
            paths[0].request.depth = 400;
            paths[0].request.index = 400;
            if (AlbumArtCache.this.folderArtCache != null && paths[0].request.path != null) {
                // A remembered answer avoids scanning the folder again: "dummy" gives a letter
                // tile (or the default background for selected rows), "imageCache" reads the disk
                // cache under the folder key and then the parent's key, and any other value is an
                // image path to decode.
                if (AlbumArtCache.this.folderArtCache.containsKey(paths[0].request.path + "folder")) {
                    try {
                        String bitmap = AlbumArtCache.this.folderArtCache.get(paths[0].request.path + "folder");
                        paths[0].request.name = bitmap;
                        if (bitmap.equals("dummy")) {
                            if (!paths[0].request.selected) {
                                paths[0].request.thumbnail = AlbumArtCache.this.createLetterBitmap(new File(paths[0].request.path).getName());
                                paths[0].request.checked = true;
                            }
                            else {
                                paths[0].request.thumbnail = AlbumArtCache.this.getDefaultBackground();
                            }
                        }
                        else if (bitmap.equals("imageCache")) {
                            try {
                                String cacheKey = paths[0].request.path.replaceAll("[^A-Za-z0-9]", "").toLowerCase();
                                if (AlbumArtCache.this.diskCache != null) {
                                    paths[0].request.thumbnail = AlbumArtCache.this.diskCache.get(cacheKey);
                                    paths[0].request.thumbnail = toGrayscale(paths[0].request.thumbnail);
                                }
                                if (paths[0].request.thumbnail == null) {
                                    String parentCacheKey = new File(paths[0].request.path).getParentFile().getAbsolutePath().replaceAll("[^A-Za-z0-9]", "").toLowerCase();
                                    if (AlbumArtCache.this.diskCache != null) {
                                        paths[0].request.thumbnail = AlbumArtCache.this.diskCache.get(parentCacheKey);
                                        paths[0].request.thumbnail = toGrayscale(paths[0].request.thumbnail);
                                    }
                                }
                            } catch (Throwable t) {
                                t.printStackTrace();
                            }
                        }
                        else {
                            if (paths[0].request.visible) {
                                paths[0].request.thumbnail = AlbumArtCache.this.loadFileBitmap(paths[0].request.name, paths[0].request.depth, paths[0].request.depth, "folder");
                            }
                            else {
                                paths[0].request.thumbnail = AlbumArtCache.this.loadFileBitmap(paths[0].request.name, paths[0].request.depth, paths[0].request.index, "folder");
                            }
                        }
                    } catch (Throwable t) {
                        // Any failure while using the remembered answer falls back to a letter
                        // tile named after the folder.
                        paths[0].request.thumbnail = AlbumArtCache.this.createLetterBitmap(new File(paths[0].request.path).getName());
                        paths[0].request.checked = true;
                    }

                }
                else if (paths[0].request.name == null) {
                    // Only rows with no remembered answer and no name go through the full folder
                    // search.
                    AlbumArtCache.this.loadFolderArt(paths[0].request);
                }
            }


            // Row coloring is skipped for fast-fade requests. Colors cached under path plus
            // "colorArt" are reused; the overflow icon is recolored to the text color and rebuilt
            // from the resource when its cached copy is gone or recycled.
            if (MainActivity.colorEnabled && !paths[0].fastFade && AlbumArtCache.this.textColors != null && AlbumArtCache.this.bitmapCache != null && Settings.getContext() != null && AlbumArtCache.this.dominantColors != null) {

                String key = paths[0].request.path + "colorArt";
                if (AlbumArtCache.this.dominantColors.containsKey(key) && AlbumArtCache.this.textColors.containsKey(key)) {
                    colorBackground = new ColorDrawable(AlbumArtCache.this.dominantColors.get(key));
                    textColor = AlbumArtCache.this.textColors.get(key);
                    Bitmap artBitmap = AlbumArtCache.this.bitmapCache.get(key);
                    if (artBitmap == null || artBitmap.isRecycled()) {
                        artBitmap = fillNonBlackPixels(BitmapFactory.decodeResource(Settings.getContext().getResources(), R.drawable.moreoverflow_light), textColor);
                    }
                    artDrawable = new BitmapDrawable(Settings.getContext().getResources(), artBitmap);
                }
                else if (MainActivity.colorEnabled && paths[0].request.thumbnail != null && Settings.getContext() != null) {
                    // Without cached colors they are taken from the thumbnail through org.b.a.a.a,
                    // whose a field is used as the background and b as the text color; all three
                    // results are cached under the same key.
                    org.b.a.a.a colorArt = new org.b.a.a.a(paths[0].request.thumbnail);
                    colorBackground = new ColorDrawable(colorArt.a);
                    textColor = colorArt.b;
                    Bitmap artBitmap = fillNonBlackPixels(BitmapFactory.decodeResource(Settings.getContext().getResources(), R.drawable.moreoverflow_light), textColor);
                    artDrawable = new BitmapDrawable(Settings.getContext().getResources(), artBitmap);

                    AlbumArtCache.this.bitmapCache.put(key, artBitmap);
                    AlbumArtCache.this.dominantColors.put(key, colorArt.a);
                    AlbumArtCache.this.textColors.put(key, textColor);
                }

            }

            return paths[0];
        }

        @Override
        protected final void onPostExecute(final LoadRequest row) {
            try {
                // A missing name is stored as "dummy", so the next load of this folder shows a
                // letter tile without searching again.
                if (row.request.name == null) {
                    row.request.name = "dummy";
                }
                if (AlbumArtCache.this.folderArtCache != null) {
                    AlbumArtCache.this.folderArtCache.put(row.request.path + "folder", row.request.name);
                }
                row.request.rightIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                if (!MainActivity.theme.adaptiveTheme) {
                    int padding = MainActivity.theme.iconSize;
                    row.request.rightIcon.setPadding(padding, padding, padding, padding);
                }
                // Colors are applied only when they were computed in the background step, i.e.
                // when coloring is on and the request is not a fast fade.
                if (MainActivity.colorEnabled && !row.fastFade) {
                    if (row.request.primaryText != null) {
                        row.request.primaryText.setTextColor(textColor);
                    }
                    if (row.request.secondaryText != null) {
                        row.request.secondaryText.setTextColor(textColor);
                    }
                    if (row.request.leftIcon != null) {
                        row.request.leftIcon.setImageDrawable(artDrawable);
                    }
                    if (row.request.container != null) {
                        row.request.container.setBackgroundDrawable(colorBackground);
                    }
                }
                row.request.rightIcon.setImageBitmap(row.request.thumbnail);
                // The fade takes 200 ms for normal loads and 100 ms for fast-fade loads.
                if (!row.fastFade) {
                    Animation anim = new AlphaAnimation(0.0f, 1.0f);
                    anim.setDuration(200);
                    row.request.rightIcon.startAnimation(anim);
                }
                else {
                    Animation anim = new AlphaAnimation(0.0f, 1.0f);
                    anim.setDuration(100);
                    row.request.rightIcon.startAnimation(anim);
                }
                // The row drops its bitmap reference once the view holds it; the task deregisters
                // even when applying throws.
                row.request.thumbnail = null;
            } catch (Throwable t) {}
            AlbumArtCache.this.runningLoads.remove(this);
            super.onPostExecute(row);
        }

        @Override
        protected final void onPreExecute() {
            AlbumArtCache.this.runningLoads.add(this);
            super.onPreExecute();
        }
    }

    /**
     * Builds the player and chat-head art for a cloud row: the disk-cache image under row.path
     * (already a prefixed key), or the default background cropped to 800 by 800, then a 100 dp
     * square crop and a round version of it.
     */
    protected final class ChatHeadArtTask extends AsyncTask<ListRow, Object, ListRow> {
        Bitmap scaledBitmap;
        Bitmap circleBitmap;
        Bitmap sourceBitmap;

        @Override
        protected final ListRow doInBackground(final ListRow... paths) {
            return prepareArt(paths);
        }

        private ListRow prepareArt(final ListRow... paths) {

            Context applicationContext = Settings.getContext();
            if (applicationContext != null) {
                try {
                    // 100 dp in pixels, e.g. 300 px at a display density of 3.0.
                    final int thumbSize = (int) TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, 100,
                            applicationContext.getResources().getDisplayMetrics());

                    String cacheKey = paths[0].path;

                    try {
                        if (AlbumArtCache.this.diskCache != null && AlbumArtCache.this.diskCache.contains(cacheKey)) {
                            sourceBitmap = AlbumArtCache.this.diskCache.get(cacheKey);
                            sourceBitmap = toGrayscale(sourceBitmap);
                        }
                    } catch (java.io.IOException io) {
                        io.printStackTrace();
                    }
                    // A missing or recycled image falls back to the default background, so the
                    // crops below have a source.
                    if (sourceBitmap == null || sourceBitmap.isRecycled()) {
                        sourceBitmap = getDefaultBackground();
                        sourceBitmap = centerCrop(sourceBitmap, 800, 800);
                    }
                    circleBitmap = null;
                    scaledBitmap = null;
                    scaledBitmap = centerCrop(sourceBitmap, thumbSize, thumbSize);
                    circleBitmap = toCircle(scaledBitmap);
                } catch (final Throwable t) {
                    t.printStackTrace();
                }
            }

            return paths[0];
        }

        /**
         * Skips the update when row.name repeats lastFolder, except that "imageCache" rows always
         * update. lastFolder then takes row.name, "dummy" when either is null, or "j" after an
         * "imageCache" row. The full image goes to the player service, the square and round images
         * to the player and chat head, and the row icon fades in.
         */
        @Override
        protected final void onPostExecute(final ListRow row) {
            try {
                boolean doUpdate = true;
                if (row.name != null && AlbumArtCache.this.lastFolder != null && row.name.equals(AlbumArtCache.this.lastFolder)) {
                    doUpdate = false;
                }
                if (row.name != null && row.name.equals("imageCache")) {
                    doUpdate = true;
                }
                if (doUpdate) {
                    if (row.name != null && AlbumArtCache.this.lastFolder != null) {
                        AlbumArtCache.this.lastFolder = row.name;
                    }
                    else {
                        AlbumArtCache.this.lastFolder = "dummy";
                    }
                    if (row.name != null && row.name.equals("imageCache")) {
                        AlbumArtCache.this.lastFolder = "j";
                    }
                    if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                        PlayerServiceNewN.setCoverArt(sourceBitmap);
                    }
                    if (circleBitmap != null && !circleBitmap.isRecycled() && scaledBitmap != null && !scaledBitmap.isRecycled()) {
                        PlayerServiceNewN.setAlbumArt(scaledBitmap, row.path);
                        try {
                            if (row.rightIcon != null) {
                                row.rightIcon.setImageBitmap(scaledBitmap);
                                Animation anim = new AlphaAnimation(0.0f, 1.0f);
                                anim.setDuration(200);
                                row.rightIcon.startAnimation(anim);
                            }
                        } catch (Throwable t) {}
                        ChatHeadService.setAlbumArt(circleBitmap, scaledBitmap);
                    }
                }
                // The right icon is made visible even when the update was skipped.
                if (row.rightIcon != null) {
                    row.rightIcon.setVisibility(View.VISIBLE);
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
            super.onPostExecute(row);
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
        }
    }


    /**
     * Same as ChatHeadArtTask, except that the source image comes from running loadFolderArt on
     * the row itself.
     */
    protected final class PlayerArtTask extends AsyncTask<ListRow, Object, ListRow> {
        Bitmap scaledBitmap;
        Bitmap circleBitmap;
        Bitmap sourceBitmap;

        @Override
        protected final ListRow doInBackground(final ListRow... paths) {
            return prepareArt(paths);
        }

        private ListRow prepareArt(final ListRow... paths) {

            Context applicationContext = Settings.getContext();
            if (applicationContext != null) {
                try {
                    final int thumbSize = (int) TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, 100,
                            applicationContext.getResources().getDisplayMetrics());
                    AlbumArtCache.this.loadFolderArt(paths[0]);
                    sourceBitmap = paths[0].thumbnail;
                    if (sourceBitmap == null || sourceBitmap.isRecycled()) {
                        sourceBitmap = getDefaultBackground();
                        sourceBitmap = centerCrop(sourceBitmap, 800, 800);
                    }
                    circleBitmap = null;
                    scaledBitmap = null;
                    scaledBitmap = centerCrop(sourceBitmap, thumbSize, thumbSize);
                    circleBitmap = toCircle(scaledBitmap);
                } catch (final Throwable t) {
                    t.printStackTrace();
                }
            }
            return paths[0];
        }

        @Override
        protected final void onPostExecute(final ListRow row) {
            try {
                boolean doUpdate = true;
                if (row.name != null && AlbumArtCache.this.lastFolder != null && row.name.equals(AlbumArtCache.this.lastFolder)) {
                    doUpdate = false;
                }
                if (row.name != null && row.name.equals("imageCache")) {
                    doUpdate = true;
                }
                if (doUpdate) {
                    if (row.name != null && AlbumArtCache.this.lastFolder != null) {
                        AlbumArtCache.this.lastFolder = row.name;
                    }
                    else {
                        AlbumArtCache.this.lastFolder = "dummy";
                    }
                    if (row.name != null && row.name.equals("imageCache")) {
                        AlbumArtCache.this.lastFolder = "j";
                    }
                    if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                        PlayerServiceNewN.setCoverArt(sourceBitmap);
                    }
                    if (circleBitmap != null && !circleBitmap.isRecycled() && scaledBitmap != null && !scaledBitmap.isRecycled()) {
                        PlayerServiceNewN.setAlbumArt(scaledBitmap, row.path);
                        try {
                            if (row.rightIcon != null) {
                                row.rightIcon.setImageBitmap(scaledBitmap);
                                Animation anim = new AlphaAnimation(0.0f, 1.0f);
                                anim.setDuration(200);
                                row.rightIcon.startAnimation(anim);
                            }
                        } catch (Throwable t) {}
                        ChatHeadService.setAlbumArt(circleBitmap, scaledBitmap);
                    }
                }
                if (row.rightIcon != null) {
                    row.rightIcon.setVisibility(View.VISIBLE);
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }

            super.onPostExecute(row);
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Loads a cloud row's art from the disk cache, or the default background on a miss, and fades
     * it in over 100 ms.
     */
    protected final class FadeInTask extends AsyncTask<LoadRequest, Object, LoadRequest> {
        int color = Color.BLACK;

        @Override
        protected final LoadRequest doInBackground(final LoadRequest... paths) {
            return prepareFadeIn(paths);
        }

        private LoadRequest prepareFadeIn(final LoadRequest... paths) {
            try {
                String cacheKey = paths[0].request.path;
                if (AlbumArtCache.this.diskCache != null && AlbumArtCache.this.diskCache.contains(cacheKey)) {
                    paths[0].request.thumbnail = AlbumArtCache.this.diskCache.get(cacheKey);
                    paths[0].request.thumbnail = toGrayscale(paths[0].request.thumbnail);
                    return paths[0];
                }
            } catch (java.io.IOException io) {
                io.printStackTrace();
            }
            if (paths[0].request.thumbnail == null) {
                paths[0].request.thumbnail = getDefaultBackground();
            }
            return paths[0];
        }

        @Override
        protected final void onPostExecute(final LoadRequest row) {
            try {
                row.request.rightIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                row.request.rightIcon.setImageBitmap(row.request.thumbnail);
                Animation anim = new AlphaAnimation(0.0f, 1.0f);
                anim.setDuration(100);
                row.request.rightIcon.startAnimation(anim);
                row.request.thumbnail = null;
            } catch (Throwable t) {
            }
            AlbumArtCache.this.runningFadeLoads.remove(this);
            super.onPostExecute(row);
        }

        @Override
        protected final void onPreExecute() {
            AlbumArtCache.this.runningFadeLoads.add(this);
            super.onPreExecute();
        }
    }

    /**
     * Decode options remembered for one resource at one target size, so loadResourceBitmap can
     * skip the bounds pass when the same size is asked for again.
     */
    protected final class ResourceDecodeInfo {
        int resId;
        int height;
        int width;
        BitmapFactory.Options options;
        protected ResourceDecodeInfo(final BitmapFactory.Options options, final int width, final int height, final int resId) {
            this.resId = resId;
            this.height = height;
            this.width = width;
            this.options = options;
        }
    }

    /**
     * Decode options remembered for one file at one target size, used by loadFileBitmap.
     */
    protected final class FileDecodeInfo {
        String path;
        int height;
        int width;
        BitmapFactory.Options options;
        protected FileDecodeInfo(final BitmapFactory.Options options, final int width, final int height, final String k) {
            path = k;
            this.height = height;
            this.width = width;
            this.options = options;
        }
    }

    /**
     * Loads a local folder's art at 500 by 500 for the player screen, reusing folderArtCache when
     * it holds an answer, then plays the row. loadFolderArtAsync runs it on the serial executor.
     */
    protected final class FolderArtTask extends AsyncTask<ListRow, Object, ListRow> {
        @Override
        protected final ListRow doInBackground(final ListRow... paths) {
            return prepareFolderArt(paths);
        }

        private ListRow prepareFolderArt(final ListRow... paths) {
            paths[0].depth = 500;
            paths[0].index = 500;
            if (AlbumArtCache.this.folderArtCache != null && paths[0].path != null) {
                if (AlbumArtCache.this.folderArtCache.containsKey(paths[0].path + "folder")) {
                    String bitmap = AlbumArtCache.this.folderArtCache.get(paths[0].path + "folder");
                    paths[0].name = bitmap;
                    try {
                        // Any remembered value other than "imageCache", including "dummy", goes to
                        // loadFileBitmap, which returns the default background for "dummy".
                        if (!bitmap.equals("imageCache")) {
                            if (paths[0].visible) {
                                paths[0].thumbnail = AlbumArtCache.this.loadFileBitmap(paths[0].name, paths[0].depth, paths[0].depth, "folder");
                            } else {
                                paths[0].thumbnail = AlbumArtCache.this.loadFileBitmap(paths[0].name, paths[0].depth, paths[0].index, "folder");
                            }
                        } else {
                            try {
                                String cacheKey = paths[0].path.replaceAll("[^A-Za-z0-9]", "").toLowerCase();
                                if (AlbumArtCache.this.diskCache != null) {
                                    paths[0].thumbnail = AlbumArtCache.this.diskCache.get(cacheKey);
                                    paths[0].thumbnail = toGrayscale(paths[0].thumbnail);
                                }
                            } catch (Throwable t) {
                                t.printStackTrace();
                            }
                        }
                    } catch (Throwable t) {
                        // Any failure gives a letter tile named after the folder.
                        paths[0].thumbnail = AlbumArtCache.this.createLetterBitmap(new File(paths[0].path).getName());
                        paths[0].checked = true;
                    }

                }
                else if (paths[0].name == null) {
                    AlbumArtCache.this.loadFolderArt(paths[0]);
                }
            }
            return paths[0];
        }

        @Override
        protected final void onPostExecute(final ListRow row) {
            // Plays the row and applies the thumbnail only while MainActivity.isVisible is set,
            // then clears the flag.
            if (MainActivity.getInstance() != null) {
                MainActivity.getInstance().playItem(row.expanded);
                if (MainActivity.isVisible) {
                    MainActivity.getInstance().applyCoverArt(row.thumbnail);
                    MainActivity.isVisible = false;
                }
            }

            super.onPostExecute(row);
        }
    }

    /**
     * At most once per two minutes: empties the internal cache directory, removes partial files
     * from the four service folders under cacheRoot, then deletes up to three of the oldest cache
     * files while the cache is over its limit.
     */
    public static final class CacheCleanupTask extends AsyncTask<Void, Object, Object> {
        @Override
        protected final Object doInBackground(final Void... params) {

            boolean result = false;
            if (System.currentTimeMillis() - lastCleanupTime > 120000) {
                if (Settings.getContext() != null) {
                    final Context context = Settings.getContext();
                    if (!instance.cacheRoot.equals("NONE") && context != null) {
                        try {
                            File f = Settings.getContext().getCacheDir();
                            File googleDrive = new File(instance.cacheRoot + "/googledrive");
                            File box = new File(instance.cacheRoot + "/box");
                            File skyDrive = new File(instance.cacheRoot + "/skydrive");
                            File dropbox = new File(instance.cacheRoot + "/dropbox");
                            // Nothing is removed while the player has a media player that reports
                            // loading.
                            boolean ok = !(PlayerServiceNewN.mediaPlayer != null && PlayerServiceNewN.loading);
                            if (ok) {
                                File[] files = new File[0];
                                if (f != null) {
                                    files = f.listFiles();
                                }
                                File[] googleDrives = googleDrive.listFiles();
                                File[] dropBoxes = dropbox.listFiles();
                                File[] boxes = box.listFiles();
                                File[] skyDrives = skyDrive.listFiles();

                                // Every entry of the internal cache directory is passed to delete,
                                // whatever its extension; directories go only when they are empty.
                                if (files != null) {
                                    for (File fi : files) {
                                        if (fi.exists()) {
                                            if (fi.getAbsolutePath().toLowerCase().endsWith(".dat")) {
                                                fi.delete();
                                            }
                                        }
                                        fi.delete();
                                    }
                                }
                                if (googleDrives != null) {
                                    for (File fi : googleDrives) {
                                        if (fi.exists()) {
                                            // In the service folders, files ending in ".done" or
                                            // ".donewma" stay and every other file is deleted.
                                            if (!fi.getAbsolutePath().toLowerCase().endsWith(".done")) {
                                                if (!fi.getAbsolutePath().toLowerCase().endsWith(".donewma")) {
                                                    fi.delete();
                                                }
                                            }
                                        }
                                    }
                                }
                                if (dropBoxes != null) {
                                    for (File fi : dropBoxes) {
                                        if (fi.exists()) {
                                            if (!fi.getAbsolutePath().toLowerCase().endsWith(".done")) {
                                                if (!fi.getAbsolutePath().toLowerCase().endsWith(".donewma")) {
                                                    fi.delete();
                                                }
                                            }
                                        }
                                    }
                                }
                                if (boxes != null) {
                                    for (File fi : boxes) {
                                        if (fi.exists()) {
                                            if (!fi.getAbsolutePath().toLowerCase().endsWith(".done")) {
                                                if (!fi.getAbsolutePath().toLowerCase().endsWith(".donewma")) {
                                                    fi.delete();
                                                }
                                            }
                                        }
                                    }
                                }
                                if (skyDrives != null) {
                                    for (File fi : skyDrives) {
                                        if (fi.exists()) {
                                            if (!fi.getAbsolutePath().toLowerCase().endsWith(".done")) {
                                                if (!fi.getAbsolutePath().toLowerCase().endsWith(".donewma")) {
                                                    fi.delete();
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }

                    //remove oldest file by date if the cache has grown too big
                    if (isCacheFull()) {
                        // isCacheFull walks the cache again and sets oldestFile, so each deletion
                        // targets the oldest file left at that moment.
                        result = oldestFile.delete();
                    }

                    // Resetting the minimum before the next walk is needed; otherwise the walk
                    // would keep the deleted file's time and find no newer oldest file.
                    oldestFileTime = Long.MAX_VALUE;

                    // A second and third deletion happen only when the previous one succeeded and
                    // the cache is still over the limit.
                    if (result) {
                        if (isCacheFull()) {
                            result = oldestFile.delete();
                        }
                    }

                    oldestFileTime = Long.MAX_VALUE;

                    if (result) {
                        if (isCacheFull()) {
                            oldestFile.delete();
                        }
                    }

                    oldestFileTime = Long.MAX_VALUE;
                }
                // The time is stamped only when the two-minute window allowed a run, so calls
                // inside the window do not push the next run further out.
                lastCleanupTime = System.currentTimeMillis();
            }
            return null;
        }

        @Override
        protected final void onPostExecute(final Object b) {
            AlbumArtCache.cleanupTasks.remove(this);
            super.onPostExecute(b);
        }

        @Override
        protected final void onPreExecute() {
            AlbumArtCache.cleanupTasks.add(this);
            super.onPreExecute();
        }

    }

    /**
     * Stores a cover in both caches: the bitmap goes into the memory cache, and a JPEG at quality
     * 90 goes into the disk cache under the same key. Errors are only printed.
     */
    final class CoverSaveTask extends AsyncTask<CoverEntry, Object, Object> {
        @Override
        protected final Object doInBackground(final CoverEntry... params) {
            return saveCover(params);
        }

        private CoverEntry saveCover(final CoverEntry... params) {
            try {
                if (AlbumArtCache.getInstance().diskCache != null) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    params[0].bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    byte[] bitmapdata = out.toByteArray();
                    ByteArrayInputStream bs = new ByteArrayInputStream(bitmapdata);
                    AlbumArtCache.getInstance().bitmapCache.put(params[0].cacheKey, params[0].bitmap);
                    AlbumArtCache.getInstance().diskCache.put(params[0].cacheKey, bs);
                    bs.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }
    }

    /**
     * Finds playlist files (.m3u, .pla, .pls) under the chosen roots and turns each into a
     * database playlist named after the file, using titles and subtitles from the media index.
     */
    protected final class MediaScanTask extends AsyncTask<Void, Object, Void> {
        @Override
        protected final Void doInBackground(Void... params) {
            return scanMedia();
        }

        private Void scanMedia() {
            HashMap<String, File> fileListSet = new HashMap<String, File>();
            ArrayList<String> fileListHardcoded = new ArrayList<String>();
            // "All paths" scans the detected storage roots plus a fixed list of common mount paths
            // that exist; otherwise the roots come from the "rootpaths" preference, a JSON array
            // of paths that defaults to "[]".
            if (searchAllPaths) {
                fileListSet = StorageVolumes.getStorageRoots();

                fileListHardcoded.add("/storage/sdcard0");
                fileListHardcoded.add("/storage/sdcard1");
                fileListHardcoded.add("" + Environment.getExternalStorageDirectory().getAbsolutePath());
                fileListHardcoded.add("/Removable/MicroSD");
                fileListHardcoded.add("/storage/extSdCard");
                fileListHardcoded.add("/mnt/extSdCard");
                fileListHardcoded.add("/emmc");
                fileListHardcoded.add("/mnt/external_sd");
                fileListHardcoded.add("/sdcard/sd");
                fileListHardcoded.add("/mnt/sdcard/bpemmctest");
                fileListHardcoded.add("/mnt/sdcard/_ExternalSD");
                fileListHardcoded.add("/mnt/sdcard-ext");
                fileListHardcoded.add("/mnt/Removable/MicroSD");
                fileListHardcoded.add("/mnt/external0");
                fileListHardcoded.add("/mnt/external1");
                fileListHardcoded.add("/mnt/extSdCard");
                fileListHardcoded.add("/mnt/extsd");
                fileListHardcoded.add("/mnt/sdcard/external_sd");
                fileListHardcoded.add("/usbdisk_1.1.1");
                fileListHardcoded.add("/mnt/usbdisk_1.1.1");
            }
            else {
                try {
                    JSONArray array = new JSONArray(PreferenceManager.getDefaultSharedPreferences(MainActivity.getInstance()).getString("rootpaths", "[]"));
                    for (int i = 0; i < array.length(); i++) {
                        try {
                            String rootPath = array.getString(i);
                            File f = new File(rootPath);
                            if (f.exists() && f.isDirectory()) {
                                fileListSet.put(rootPath, f);
                            }
                        } catch (Throwable t) {
                        }
                    }
                } catch (JSONException e) {
                }
            }
            // Fixed paths are keyed by their own string, so "/mnt/extSdCard", which appears twice
            // in the list, is scanned once.
            for (String f2 : fileListHardcoded) {
                File f = new File(f2);
                if (f.exists() && f.isDirectory()) {
                    fileListSet.put(f2, new File(f2));
                }
            }

            // Results of an earlier scan are cleared so only this scan's playlists are written.
            if (foldersWithMusic != null) {
                foldersWithMusic.clear();
            }
            else {
                foldersWithMusic = new HashMap<String, ArrayList<String>>();
            }
            ArrayList<File> roots = new ArrayList<File>(fileListSet.values());
            if (roots.size() > 0) {
                for (File f : roots) {
                    scanFolderRecursive(f);
                }
            }

            Iterator<Map.Entry<String, ArrayList<String>>> iter = foldersWithMusic.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, ArrayList<String>> entry = iter.next();
                String key = entry.getKey();
                ArrayList<String> val = entry.getValue();
                ArrayList<MediaItem> items = new ArrayList<MediaItem>();
                for (String path: val) {
                    // Tracks unknown to the media index get their file name as title and an empty
                    // subtitle.
                    String subtitle = AlbumArtCache.getInstance().subtitles.get(path);
                    String title = AlbumArtCache.getInstance().titles.get(path);
                    if (subtitle == null) {
                        subtitle = "";
                    }
                    if (title == null) {
                        title = new File(path).getName();
                    }
                    items.add(new DeviceItem(title, subtitle, path, MainActivity.getInstance()));
                }
                Section sec = new Section("", key);
                sec.children = items;
                addToPlaylist(sec, key);
                // Each entry is removed after its playlist is written, leaving the map empty at
                // the end.
                iter.remove();
            }
            return null;
        }

        @Override
        protected final void onPostExecute(final Void b) {
            if (scanDialog != null) {
                scanDialog.dismiss();
            }
            // After the dialog closes, the activity is sent to drawer item -107.
            MainActivity.getInstance().selectDrawerItem(-107);

            super.onPostExecute(b);
        }
    }

    /**
     * Returns an ARGB copy in which only a centered circle of the bitmap shows, outlined by a
     * translucent white ring with a translucent black ring drawn over it. Settings.getContext must
     * be non-null.
     */
    public static Bitmap toCircle(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap
                .getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        // Ring width is 5 dp truncated to pixels, then halved: at density 3.0 that is 15 px, so
        // size is 7.5 and a 300 px image gets a radius of (300 - 15) / 2 = 142.5.
        float size = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 5,
                Settings.getContext().getResources().getDisplayMetrics()) / 2.0f;

        int color = 0xff424242;
        Paint paint = new Paint();

        Paint paint1 = new Paint();
        Paint paint2 = new Paint();
        paint1.setAntiAlias(true);
        paint1.setColor(Color.WHITE);
        paint1.setAlpha(100);
        paint1.setStyle(Paint.Style.STROKE);
        paint1.setStrokeWidth(size);
        paint2.setColor(Color.BLACK);
        paint2.setAntiAlias(true);
        paint2.setColor(Color.BLACK);
        paint2.setAlpha(100);
        paint2.setStyle(Paint.Style.STROKE);
        paint2.setStrokeWidth(size);

        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        // The opaque circle is drawn first; with SRC_IN the bitmap is then drawn only where that
        // circle is, and the rest stays transparent.
        canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2, (bitmap.getWidth() - size * 2) /2, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2, (bitmap.getWidth() - size * 2) /2, paint1);
        canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2, (bitmap.getWidth() - size * 2) /2, paint2);

        return output;
    }

    /**
     * Depth-first walk that adds the tracks of each playlist file to foldersWithMusic. After each
     * playlist it sends a progress message and sleeps 50 ms.
     */
    protected final void scanFolderRecursive(final File f) {
        if (f != null) {
            File[] a = f.listFiles();
            if (a != null) {
                for (File b : a) {
                    if (b != null) {
                        if (b.isDirectory()) {
                            // Recorded before descending, so the progress handler sees the
                            // directory being walked.
                            scanningPath = b.getAbsolutePath();
                            scanFolderRecursive(b);
                        }
                        else if (b.getName().toLowerCase().endsWith(".m3u") || b.getName().toLowerCase().endsWith(".pla")) {
                            // Playlist paths are read by FileListParser; searchAllPaths is passed
                            // along with the file.
                            putFolderTracks(FileListParser.loadExistingPaths(b, searchAllPaths), b);
                            try {
                                scanProgressHandler.sendEmptyMessage(0);
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        else if (b.getName().toLowerCase().endsWith(".pls")) {
                            ArrayList<String> list = FileListParser.loadPathsStrippingAssignments(b, searchAllPaths);
                            putFolderTracks(list, b);
                            try {
                                scanProgressHandler.sendEmptyMessage(0);
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the device background when the source type is 0 and the cloud background otherwise,
     * loading it at 800 by 800 when it is missing or recycled. Without a context it returns
     * whatever is held, which may be null.
     */
    public final Bitmap getDefaultBackground() {
        Bitmap result = null;

        if (Settings.getContext() != null) {
            if (Settings.getSourceType() == 0) {
                if (deviceBackground != null && deviceBackground.isRecycled()) {
                    deviceBackground = loadResourceBitmap(Settings.getContext().getResources(), R.drawable.backgrounddevice, 800, 800);
                }
                if (deviceBackground == null) {
                    deviceBackground = loadResourceBitmap(Settings.getContext().getResources(), R.drawable.backgrounddevice, 800, 800);
                }
                result = deviceBackground;
            }
            else {
                if (cloudBackground != null && cloudBackground.isRecycled()) {
                    cloudBackground = loadResourceBitmap(Settings.getContext().getResources(), R.drawable.backgroundcloud, 800, 800);
                }
                if (cloudBackground == null) {
                    cloudBackground = loadResourceBitmap(Settings.getContext().getResources(), R.drawable.backgroundcloud, 800, 800);
                }
                result = cloudBackground;
            }
        }
        else {
            if (Settings.getSourceType() == 0) {
                result = deviceBackground;
            }
            else {
                result = cloudBackground;
            }
        }
        return result;
    }

    /**
     * Prefers the custom image from the settings when its file exists, decoded at 800 by 800 and
     * kept in folderBitmap; otherwise it behaves like getDefaultBackground.
     */
    public final Bitmap getCurrentBackground() {
        Bitmap result = null;

        // "NONE" is the default passed in, so it comes back when no custom image has been set.
        if (!Settings.getCustomImagePath("NONE").equals("NONE")) {
            File f = new File(Settings.getCustomImagePath("NONE"));

            if (f.exists()) {
                if (folderBitmap != null && !folderBitmap.isRecycled()) {
                    return folderBitmap;
                }
                result = loadFileBitmap(f.getAbsolutePath(), 800, 800, "folder");
                folderBitmap = result;

                return result;
            }
        }

        if (Settings.getContext() != null) {
            if (Settings.getSourceType() == 0) {
                if (deviceBackground != null && !deviceBackground.isRecycled()) {
                    result = deviceBackground;
                } else {
                    result = loadResourceBitmap(Settings.getContext().getResources(), R.drawable.backgrounddevice, 800, 800);
                    deviceBackground = result;
                }
            } else if (cloudBackground != null && !cloudBackground.isRecycled()) {
                result = cloudBackground;
            } else {
                result = loadResourceBitmap(Settings.getContext().getResources(), R.drawable.backgroundcloud, 800, 800);
                cloudBackground = result;
            }
        } else {
            if (Settings.getSourceType() == 0) {
                result = deviceBackground;
            } else {
                result = cloudBackground;
            }
        }

        return result;
    }

    protected final HashMap<String, String> getFileNameMap() {
        return this.fileNameToPath;
    }

    /**
     * Returns a new ARGB bitmap in which every pixel whose red, green and blue are all above 0 is
     * replaced by col, alpha included. Pixels with any zero channel keep their value: 0xFF808080
     * becomes col, while pure red 0xFFFF0000 and black stay. Null input gives null.
     */
    protected static Bitmap fillNonBlackPixels(Bitmap srcBmp, int col){
        Bitmap destBmp = null;
        if (srcBmp != null) {
            int TRANSPARENT = col;
            int srcWidth = srcBmp.getWidth();
            int srcHeight = srcBmp.getHeight();

            int[] pixels = new int[ srcWidth * srcHeight];
            srcBmp.getPixels(pixels, 0, srcWidth, 0, 0, srcWidth, srcHeight);

            for (int j = 0; j < srcHeight; ++j) {
                for (int i = 0; i < srcWidth; ++i) {
                    if (Color.red(pixels[j*srcWidth+i]) > 0 && Color.red(pixels[j*srcWidth+i]) <= 255 && Color.green(pixels[j*srcWidth+i])>0 && Color.green(pixels[j*srcWidth+i])<= 255 && Color.blue(pixels[j*srcWidth+i])>0 && Color.blue(pixels[j*srcWidth+i])<= 255) {
                        pixels[j*srcWidth+i] = (TRANSPARENT);
                    }
                }
            }

            destBmp = Bitmap.createBitmap(pixels, srcWidth, srcHeight, Bitmap.Config.ARGB_8888);
        }
        return destBmp;
    }

    /**
     * Returns a tile showing the first letter of path (or its first character when it has no
     * letter) on a random palette color. Tiles are cached per letter and device id, so a letter
     * keeps its color until the tile is evicted, and "A" and "a" are different tiles. An empty
     * path throws.
     */
    public final Bitmap createLetterBitmap(final String path) {
        String letter = null;
        for (int i = 0; i < path.length(); i++) {
            if (Character.isLetter(("" +path.charAt(i)).charAt(0))) {
                letter = "" + path.charAt(i);
                break;
            }
        }

        if (letter == null) {
            letter = "" + path.charAt(0);
        }



        Bitmap result = bitmapCache.get(letter + DeviceUtils.getDeviceId());
        if (result == null) {
            Canvas canvas = new Canvas();
            int height;
            int width;
            // Tiles are a column-width square, or screen-width by column-width rows in the
            // adaptive theme.
            if (!MainActivity.theme.adaptiveTheme) {
                width = MainActivity.theme.columnWidth;
                height = MainActivity.theme.columnWidth;
            }
            else {
                width = ScreenUtils.getScreenWidth(Settings.getContext());
                height = MainActivity.theme.columnWidth;
            }
            result = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            canvas.setBitmap(result);
            Random r = new Random();
            if (MainActivity.theme.colorPalette.size() > 0) {
                int lastIndex = lastColorIndex;
                // Rerolls until the color differs from the previous tile's, so neighbouring tiles
                // differ, unless the palette holds a single color.
                while (lastIndex == lastColorIndex) {
                    lastIndex = r.nextInt(MainActivity.theme.colorPalette.size());
                    if (MainActivity.theme.colorPalette.size() == 1) {
                        break;
                    }
                }
                // Stored so the next new tile avoids this color.
                lastColorIndex = lastIndex;
                int color = MainActivity.theme.colorPalette.get(lastIndex);
                canvas.drawColor(color);
            }
            // Text size is 0.6 of the column width, centered horizontally; this overrides the left
            // alignment set in configure.
            textPaint.setTextSize(MainActivity.theme.columnWidth * 0.6f);
            textPaint.setTextAlign(Paint.Align.CENTER);
            int length = textPaint.breakText(letter, true, height, null);
            int xPos = width / 2;
            // Baseline at half the height plus 0.2 of the column width: with a column width of
            // 200, the text is 120 px and the baseline sits at 100 + 40 = 140.
            float yPos = (float) (height / 2) + (float) ((MainActivity.theme.columnWidth - MainActivity.theme.columnWidth * 0.6) / 2.0);
            int dif = (letter.length() - length) / 2;
            try {
                canvas.drawText(letter, 0,length + dif, xPos, yPos, textPaint);
            }
            catch (Throwable ignored) {
            }
            if (result != null) {
                // The tile is grayscaled before caching, so later cache hits match the grayscale
                // setting at creation time.
                result = toGrayscale(result);
                bitmapCache.put(letter + DeviceUtils.getDeviceId(), result);
            }
        }
        else {
            result = bitmapCache.get(letter + DeviceUtils.getDeviceId());
        }

        return result;
    }

    /**
     * Decodes a drawable resource downsampled toward width by height in RGB_565 and caches it
     * under resource id plus width plus height. The memory cache is read only when diskCache
     * exists, but results are stored in it either way.
     */
    public final Bitmap loadResourceBitmap(final Resources res, final int resId, final int width, final int height) {
        Bitmap result = null;
        if (diskCache != null) {
            result = bitmapCache.get("" + resId + width + height);
        }
        if (result == null) {
            // Remembered options are reused only when the requested size matches; a new size
            // computes fresh options and replaces the remembered ones.
            if (resourceDecodeInfos.containsKey(resId)) {
                ResourceDecodeInfo info = resourceDecodeInfos.get(resId);
                if (info.height == height && info.width == width) {
                    result = BitmapFactory.decodeResource(res, resId, info.options);
                }
                else {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeResource(res, resId, options);
                    options.inSampleSize = calculateInSampleSize(options, width, height);
                    options.inJustDecodeBounds = false;
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    info = new ResourceDecodeInfo(options, width, height, resId);
                    resourceDecodeInfos.put(resId, info);
                    result = BitmapFactory.decodeResource(res, resId, options);
                }
                bitmapCache.put("" + resId + width + height, result);
            }
            else {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeResource(res, resId, options);
                options.inSampleSize = calculateInSampleSize(options, width, height);
                options.inJustDecodeBounds = false;
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                ResourceDecodeInfo info = new ResourceDecodeInfo(options, width, height, resId);
                resourceDecodeInfos.put(resId, info);
                result = BitmapFactory.decodeResource(res, resId, options);
                bitmapCache.put("" + resId + width + height, result);
            }
        }
        return result;
    }

    /**
     * Returns the "_data" column of the first row for the given content URI, or null when the
     * query fails, has no rows or lacks the column; the cursor is closed on both paths.
     */
    private static String queryDataPath(final Uri albumArtUri2) {
        String result = null;
        Cursor c = null;
        try {
            String[] projection = { "_data" };
            c = Settings.getContext().getContentResolver().query(albumArtUri2, projection, null, null, null);
            int columnIndex = c.getColumnIndexOrThrow("_data");
            c.moveToFirst();
            result = c.getString(columnIndex);
            if (c != null) {
                c.close();
            }
        } catch (Throwable t) {
            if (c != null) {
                c.close();
            }
            result = null;
        }
        return result;
    }

    /**
     * Returns a downsampled cover for a track path: MediaStore album art when the track's album id
     * has an art file, otherwise "folder.jpg" or the largest jpg or png in the track's folder.
     * Decoded bitmaps are reused when the same path comes up again; any error returns null.
     */
    public final Bitmap loadAlbumArt(final String path) {
        Context c = Settings.getContext();
        try {
            if (c != null) {
                // Checked once up front; every reuse test below relies on this value.
                boolean isRecycled = false;
                if (this.albumBitmap != null) {
                    isRecycled = this.albumBitmap.isRecycled();
                }
                Uri albumArtUri2 = Uri.parse("content://media/external/audio/albumart");
                Long albumId = this.albumIds.get(path);
                String albumArtPath = null;
                if (albumId != null) {
                    albumArtPath = queryDataPath(ContentUris.withAppendedId(albumArtUri2, albumId));
                }
                if (albumArtPath != null) {
                    // A new art path is decoded; the same path reuses albumBitmap unless it is
                    // missing or recycled.
                    if (!this.lastAlbumArtPath.equals(albumArtPath)) {
                        this.lastAlbumArtPath = albumArtPath;
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(albumArtPath, options);
                        options.inSampleSize = calculateInSampleSize(options, 400, 400);
                        options.inJustDecodeBounds = false;
                        this.albumBitmap = BitmapFactory.decodeFile(albumArtPath, options);
                        if (this.albumBitmap != null) {
                            this.lastCoverState = 0;
                            return this.albumBitmap;
                        }
                    }
                    else if (this.albumBitmap == null || isRecycled) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(albumArtPath, options);
                        options.inSampleSize = calculateInSampleSize(options, 400, 400);
                        options.inJustDecodeBounds = false;
                        this.albumBitmap = BitmapFactory.decodeFile(albumArtPath, options);
                        if (this.albumBitmap != null) {
                            this.lastCoverState = 0;
                            return this.albumBitmap;
                        }
                    }
                    else {
                        this.lastCoverState = 0;
                        return this.albumBitmap;
                    }
                }
                else {
                    // "c" never matches a real art path, so the next MediaStore art is decoded
                    // fresh.
                    this.lastAlbumArtPath = "c";
                    File coverPath = new File(path);
                    if (!coverPath.isDirectory()) {
                        coverPath = coverPath.getParentFile();
                    }
                    // A repeat call for the same folder returns the cached image and sets the
                    // state to -1, so the call after that lists the folder again.
                    if (lastCoverFolder.equals(FileUtils.pathOf(coverPath)) && this.albumBitmap != null && !isRecycled && this.lastCoverState == 1) {
                        this.lastCoverState = -1;
                        return this.albumBitmap;
                    }
                    File[] files = coverPath.listFiles();
                    // A folder that cannot be listed gives null here, and the resulting error is
                    // swallowed into a null return.
                    int len = files.length;
                    String frontCoverPath = null;
                    long max = 0;
                    String maxCoverPath = null;
                    for (int i = 0; i < len; i++) {
                        File file = files[i];
                        // "contains" matches the extension anywhere in the name,
                        // case-insensitively, and the largest match wins.
                        if (file.getName().toLowerCase().contains(".jpg") || file.getName().toLowerCase().contains(".png")) {
                            if (max < file.length()) {
                                max = file.length();
                                maxCoverPath = FileUtils.pathOf(file);
                            }
                        }
                        if (file.getName().toLowerCase().contains("folder.jpg")) {
                            frontCoverPath = FileUtils.pathOf(file);
                        }
                    }
                    // Without a folder.jpg, the largest image found is used.
                    if (frontCoverPath == null) {
                        frontCoverPath = maxCoverPath;
                    }

                    if (frontCoverPath != null) {
                        if (lastCoverPath.equals(frontCoverPath) && this.albumBitmap != null && !isRecycled && this.lastCoverState == 1 ) {
                            this.lastCoverState = 1;
                            return albumBitmap;
                        }
                        lastCoverPath = frontCoverPath;
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(frontCoverPath, options);
                        options.inSampleSize = calculateInSampleSize(options, 400, 400);
                        options.inJustDecodeBounds = false;
                        albumBitmap = BitmapFactory.decodeFile(frontCoverPath, options);
                        if (this.albumBitmap != null) {
                            lastCoverFolder = FileUtils.pathOf(coverPath);
                            this.lastCoverState = 1;
                            return this.albumBitmap;
                        }
                    }

                }
            }
        } catch (Throwable t) {
        }
        return null;
    }

    /**
     * Returns the smaller of the rounded height and width ratios, or 1 when the image already
     * fits. 1600 by 1200 toward 400 by 400 gives min(3, 4) = 3; 800 by 300 gives min(1, 2) = 1;
     * 700 by 700 gives round(1.75) = 2, i.e. about 350 px.
     */
    protected static int calculateInSampleSize(final BitmapFactory.Options options, final int reqWidth, final int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            int heightRatio = Math.round((float) height / (float) reqHeight);
            int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    /**
     * Decodes an image file toward width by height in RGB_565, grayscales it and caches it under
     * path plus height plus width plus device id plus key. "dummy" returns the default background
     * instead of reading a file.
     */
    protected final Bitmap loadFileBitmap(final String path, final int width, final int height, final String key) {
        Bitmap result = null;
        if (path.equals("dummy")) {
            result = getDefaultBackground();
        }
        else {
            result = bitmapCache.get(path + height + width + DeviceUtils.getDeviceId() + key);
            boolean isNull = false;
            if (result == null) {
                isNull = true;
            }
            // Decodes when nothing is cached or the cached bitmap was recycled.
            if (isNull ? isNull : result.isRecycled()) {
                if (fileDecodeInfos.containsKey(path + DeviceUtils.getDeviceId() + key)) {
                    FileDecodeInfo info = fileDecodeInfos.get(path + DeviceUtils.getDeviceId() + key);
                    // Remembered options are reused only for the same size; otherwise a bounds
                    // pass computes new ones, which replace the remembered ones.
                    if (info.height == height && info.width == width) {
                        result = BitmapFactory.decodeFile(path, info.options);
                        if (result != null) {
                            result = toGrayscale(result);
                            bitmapCache.put(path + height + width + width + DeviceUtils.getDeviceId() + key, result);
                        }
                    }
                    else {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(path, options);
                        options.inSampleSize = calculateInSampleSize(options, width, height);
                        options.inJustDecodeBounds = false;
                        options.inPreferredConfig = Bitmap.Config.RGB_565;
                        info = new FileDecodeInfo(options, width, height, path);
                        fileDecodeInfos.put(path + DeviceUtils.getDeviceId() + key, info);
                        result = BitmapFactory.decodeFile(path, options);
                        if (result != null) {
                            result = toGrayscale(result);
                            bitmapCache.put(path + height + width + DeviceUtils.getDeviceId() + key, result);
                        }
                    }
                }
                else {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(path, options);
                    options.inSampleSize = calculateInSampleSize(options, width, height);
                    options.inJustDecodeBounds = false;
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    FileDecodeInfo info = new FileDecodeInfo(options, width, height, path);
                    fileDecodeInfos.put(path + DeviceUtils.getDeviceId() + key, info);
                    result = BitmapFactory.decodeFile(path, options);
                    if (result != null) {
                        result = toGrayscale(result);
                        bitmapCache.put(path + height + width + DeviceUtils.getDeviceId() + key, result);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Scales the bitmap to cover newWidth by newHeight and crops the overflow equally from both
     * sides; note that the height comes before the width in the parameters. 800 by 600 into 100 by
     * 100 scales by 1/6 to about 133 by 100 and cuts about 17 px from each side. A recycled source
     * gives a blank RGB_565 bitmap.
     */
    protected static Bitmap centerCrop(final Bitmap bitmap, final int newHeight, final int newWidth) {
        Bitmap decodedBitmap = bitmap;
        int width = decodedBitmap.getWidth();
        int height = decodedBitmap.getHeight();
        float scale = Math.max(newWidth / (float) width, newHeight / (float) height);

        float scaledWidth = scale * width;
        float scaledHeight = scale * height;
        float left = (newWidth - scaledWidth) / 2;
        float top = (newHeight - scaledHeight) / 2;

        RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);
        Bitmap ret = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.RGB_565);
        if (!(decodedBitmap != null && decodedBitmap.isRecycled()) && !(ret != null && ret.isRecycled())) {
            Canvas canvas = new Canvas(ret);
            canvas.drawBitmap(decodedBitmap, null, targetRect, null);
        }
        return ret;
    }

    /**
     * Decodes the up icon once and shows it in the row's right icon; without an activity the icon
     * stays unset.
     */
    public final void setUpIcon(final ListRow row) {
        if ((this.upBitmap == null || this.upBitmap.isRecycled()) && MainActivity.getInstance() != null) {
            this.upBitmap = loadResourceBitmap(MainActivity.getInstance().getResources(), R.drawable.up, 500, 500);
        }
        if (this.upBitmap != null && !this.upBitmap.isRecycled()) {
            row.rightIcon.setImageBitmap(this.upBitmap);
        }
    }

    /**
     * Starts an ArtLoadTask on the thread pool while fewer than 10 are running; otherwise it posts
     * the start with a growing delay: the first deferred load waits 200 ms, the next 300 ms, and
     * so on, until a direct start resets the delay. A deferred start does not check the limit
     * again.
     */
    public final void queueArtLoad(final ListRow p) {
        final LoadRequest req = new LoadRequest(p, false);
        int maxThreads = 10;
        if (runningLoads.size() < maxThreads) {
            this.backoffDelay = 0;
            new ArtLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, req);
        }
        else {
            backoffDelay += 100;
            this.uiHandler.postDelayed(new Runnable() { @Override public final void run() { new ArtLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, req); }}, backoffDelay + 100);
        }
    }

    public final void loadFolderArtAsync(final ListRow row) {
        // The serial executor runs folder art loads one at a time, in call order.
        new FolderArtTask().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, row);
    }

    public final void loadDropboxArt(final ListRow row) {
        // Turns row.path into the cache key in place, e.g. "/Music/Jazz" becomes
        // "dropboxmusicjazz", which matches the key used when loadDropboxThumb saved the cover.
        row.path = "dropbox" + row.path.toString().replaceAll("[^A-Za-z0-9]", "").toLowerCase();
        new DefaultArtTask().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, row);
    }

    public final void loadBoxArt(final ListRow row) {
        row.path = "box" + row.path.toString().replaceAll("[^A-Za-z0-9]", "").toLowerCase();
        new DefaultArtTask().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, row);
    }

    public final void loadDriveArt(final ListRow row) {
        row.path = "drive" + row.path.toString().replaceAll("[^A-Za-z0-9]", "").toLowerCase();
        new DefaultArtTask().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, row);
    }

    public final void loadSkyDriveArt(final ListRow row) {
        row.path = "skydrive" + row.path.toString().replaceAll("[^A-Za-z0-9]", "").toLowerCase();
        new DefaultArtTask().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, row);
    }

    public final void loadPlayerArt(final ListRow row) {
        // The serial executor keeps player art updates in call order, so the last request wins.
        new PlayerArtTask().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, row);
    }

    public final void loadDropboxChatHead(final ListRow row) {
        // Rewrites row.path into the Dropbox cache key in place, so ChatHeadArtTask reads the disk
        // cache under that key.
        row.path = "dropbox" + row.path.replaceAll("[^A-Za-z0-9]", "").toLowerCase();
        new ChatHeadArtTask().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, row);
    }

    public final void loadBoxChatHead(final ListRow row) {
        row.path = "box" + row.path.replaceAll("[^A-Za-z0-9]", "").toLowerCase();
        new ChatHeadArtTask().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, row);
    }

    public final void loadDriveChatHead(final ListRow row) {
        row.path = "drive" + row.path.replaceAll("[^A-Za-z0-9]", "").toLowerCase();
        new ChatHeadArtTask().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, row);
    }

    public final void loadSkyDriveChatHead(final ListRow row) {
        row.path = "skydrive" + row.path.replaceAll("[^A-Za-z0-9]", "").toLowerCase();
        new ChatHeadArtTask().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, row);
    }

    /**
     * Keeps only files with audioType ≤ 2 that are not dot-files (the lists leave those out, and a
     * tapped row's index must point at the same file here), loading the library first if that has
     * not happened. An exception stops the walk and returns the items gathered so far.
     */
    public final ArrayList<MediaItem> toItems(final List<File> list2) {
        // The library is loaded on the caller's thread, so this waits for the MediaStore query; if
        // another thread is already loading, it returns at once and titles may still be missing.
        if (MainActivity.getInstance() != null && !libraryLoaded) {
            loadMediaLibrary();
        }

        ArrayList<MediaItem> items = new ArrayList<MediaItem>();
        try {
            for (File f : list2) {
                if (f.isFile() && !f.getName().startsWith(".") && FileUtils.audioType(f) <= 2) {
                    // Normalized the same way as the keys in loadMediaLibrary, so the title and
                    // subtitle lookups match.
                    String path = FileUtils.pathOf(f);
                    String subtitle = AlbumArtCache.getInstance().subtitles.get(path);
                    String title = AlbumArtCache.getInstance().titles.get(path);
                    if (subtitle == null) {
                        subtitle = "";
                    }
                    if (title == null) {
                        title = f.getName();
                    }

                    items.add(new DeviceItem(title, subtitle, path, MainActivity.getInstance()));
                }
            }
        } catch (Throwable ignored) {
        }

        return items;
    }

    /**
     * Lists the folder, sorts the files with FileUtils.fileComparator and keeps the audio files as
     * items, so item order matches the sorted list order.
     */
    public final ArrayList<MediaItem> listFolder(final String folder) {
        if (MainActivity.getInstance() != null && !libraryLoaded) {
            loadMediaLibrary();
        }

        File[] expandFiles = (new File(folder)).listFiles();

        List<File> list2 = new ArrayList<File>();
        Collections.addAll(list2, expandFiles);
        Collections.sort(list2, FileUtils.fileComparator);

        return toItems(list2);
    }

    /**
     * Empties the in-memory caches and remembered decode options, leaves the disk cache untouched,
     * resolves cacheRoot if it is still empty and requests a cleanup, which CacheCleanupTask
     * throttles to once per two minutes.
     */
    public final void clearCaches() {
        // Forces the next listing to reload the library; loadMediaLibrary sets it back to true
        // after calling this method.
        libraryLoaded = false;
        try {
            dominantColors.clear();
        }
        catch (Throwable ignored) {
        }
        try {
            textColors.clear();
        }
        catch (Throwable ignored){
        }
        try {
            bitmapCache.evictAll();
        }
        catch (Throwable ignored){
        }
        try {
            folderArtCache.clear();
        }
        catch (Throwable ignored){
        }
        try {
            fileDecodeInfos.clear();
        }
        catch (Throwable ignored){
        }
        try {
            resourceDecodeInfos.clear();
        }
        catch (Throwable ignored){
        }
        if (this.cacheRoot.equals("") && Settings.getContext() != null) {
            try {
                cacheRoot = getExternalCachePath();
            } catch (Throwable t) {
                cacheRoot = "NONE";
            }
        }
        startCacheCleanup();
    }

    /**
     * Returns the external cache directory's path, or null without a context; when the directory
     * is unavailable the call throws, and callers turn that into "NONE".
     */
    private static String getExternalCachePath() {
        String absolutePath = null;
        if (Settings.getContext() != null) {
            absolutePath = Settings.getContext().getExternalCacheDir().getAbsolutePath();
        }
        return absolutePath;
    }

    /**
     * Prepares the shared state in order: the cache paths, then the disk cache (which needs
     * cacheRoot), the memory cache, the art size, a background library load and the default
     * backgrounds.
     */
    private void init() {
        try {
            if (this.cacheRoot.equals("") && Settings.getContext() != null) {
                cacheRoot = getExternalCachePath();
            }
        } catch (Throwable t) {
            cacheRoot = "NONE";
        }
        if (this.internalCacheDir.equals("") &&  Settings.getContext() != null) {
            internalCacheDir = Settings.getContext().getCacheDir().getAbsolutePath();
        }
        // While cacheRoot is still empty (no context yet) the disk cache is not opened, and a
        // later init tries again; "NONE" never opens one.
        if (this.diskCache == null && !this.cacheRoot.equals("")) {
            try {
                if (!cacheRoot.equals("NONE")) {
                    this.diskCache = DiskCache.open(new File(this.cacheRoot));
                }
            } catch (Throwable t) {

                this.diskCache = null;
                t.printStackTrace();
            }
        }

        if (this.bitmapCache == null) {
            // One eighth of the maximum heap in KB: a 256 MB heap gives 32768 KB. sizeOf counts a
            // 400 by 400 RGB_565 bitmap as 800 × 400 / 1024 = 312 KB.
            int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024) / 8;
            this.bitmapCache = new LruCache<String, Bitmap>(cacheSize) {
                @Override
                protected final int sizeOf(String key, Bitmap bitmap) {
                    // The cache size will be measured in kilobytes rather than
                    // number of items.
                    return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
                }
            };
        }

        this.artSize = MainActivity.theme.columnWidth;

        if (MainActivity.isLoading) {
            this.artSize /= 2;
        }

        this.artDensity = MainActivity.coverSize;

        if (artSize > 10000 || artSize < 0) {
            artSize = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 300,
                    Settings.getContext().getResources().getDisplayMetrics());
        }
        // The library is loaded off the calling thread; loadingMedia stops a second concurrent
        // load.
        new Thread(
                new Runnable() {
                    @Override
                    public final void run() {
                        if (MainActivity.getInstance() != null && !libraryLoaded) {
                            loadMediaLibrary();
                        }
                    }
                }).start();

        this.getDefaultBackground();
        this.getCurrentBackground();

    }

    /**
     * Decodes the custom background at 800 by 800 into folderBitmap when its file exists.
     */
    public final void loadDefaultFolderArt() {
        File f = new File(Settings.getCustomImagePath("NONE"));
        if (f.exists()) {
            folderBitmap = this.loadFileBitmap(f.getAbsolutePath(), 800, 800, "folder");
        }
    }

    /**
     * Uses art already in the disk cache for the folder; otherwise, for rows not selected, starts
     * an online lookup from the first track in the folder whose album and artist are both known.
     * The lookup needs more than 10 MB free, auto-download on, a suitable network, and no lookup
     * already pending for the folder.
     */
    private void downloadFolderArt(final ListRow row) {
        String artist = null;
        String cacheKey = row.path.replaceAll("[^A-Za-z0-9]", "").toLowerCase();
        boolean cached;
        try {
            if (diskCache != null && diskCache.contains(cacheKey)) {
                // A disk hit is recorded as "imageCache" so later loads read the disk cache
                // directly.
                getInstance().folderArtCache.remove(row.path + "folder");
                getInstance().folderArtCache.put(row.path + "folder", "imageCache");
                row.thumbnail = toGrayscale(diskCache.get(cacheKey));
                row.name = "imageCache";
                cached = true;
            } else {
                cached = false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            cached = false;
        }
        if (!cached && !row.selected) {
            Context context = Settings.getContext();
            if (context != null) {
                if (pendingFolders == null) {
                    pendingFolders = new HashMap<String, String>();
                }
                if (albums == null) {
                    albums = new HashMap<String, String>();
                }
                if (artists == null) {
                    artists = new HashMap<String, String>();
                }
                if (imageFetcher == null) {
                    imageFetcher = new ImageLoaderHelper(context);
                }
                StatFs str = new StatFs(row.path);
                // The block size is an int but the block count is a long, so the product is
                // computed in long: 4096 × 5000 blocks is 20,480,000 bytes, about 19 MB.
                long availableBlocks = str.getAvailableBlocks();
                // only download when there is more than 10 MB free and a suitable network is connected
                if (str.getBlockSize() * availableBlocks / 1048576 > 10 && Settings.isAutoDownloadEnabled() && isNetworkAvailable() && !pendingFolders.containsKey(row.path)) {
                    // The folder is marked pending before listing, so a repeated call skips it; it
                    // is cleared again only when no album and artist pair is found.
                    pendingFolders.put(row.path, row.path);
                    File[] files = new File(row.path).listFiles();
                    String album;
                    if (files != null) {
                        album = null;
                        for (File file : files) {
                            if (albums.containsKey(file.getAbsolutePath()) && artists.containsKey(file.getAbsolutePath())) {
                                album = albums.get(file.getAbsolutePath());
                                artist = artists.get(file.getAbsolutePath());
                                if (album != null && artist != null) {
                                    break;
                                }
                            }
                        }
                    } else {
                        album = null;
                    }
                    if (album != null && artist != null) {
                        // Empty album or artist strings, or a path that is not a directory, start
                        // no lookup and keep the folder marked pending.
                        if (!album.equals("") && !artist.equals("") && new File(row.path).isDirectory()) {
                            ImageLoaderHelper helper = imageFetcher;
                            // Album first: the lookup (ImageLoaderHelper.lookupUrl) swaps the two back.
                            ImageLoaderHelper.CoverRequest request = helper.new CoverRequest(album, artist, row);
                            helper.new FetchCoverTask().execute(new ImageLoaderHelper.CoverRequest[]{request});
                        }
                    } else {
                        pendingFolders.remove(row.path);
                    }
                }
            }
        }
    }

    /**
     * Finds art for a row and stores the chosen image path in row.name and the decoded image in
     * row.thumbnail. A disk-cache hit wins. For a listable, visible directory the contents are
     * searched; for a file, or a directory that is not visible, the parent folder is searched.
     * Rows left with a fallback image start an online lookup when the path is a directory.
     */
    protected final void loadFolderArt(final ListRow row) {
        String cacheKey = row.path.replaceAll("[^A-Za-z0-9]", "").toLowerCase();
        try {
            if (diskCache != null && diskCache.contains(cacheKey)) {
                row.thumbnail = toGrayscale(diskCache.get(cacheKey));
                row.name = "imageCache";
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (row.thumbnail != null) {
            // Recorded as "imageCache" so later loads skip the search.
            folderArtCache.remove(row.path + "folder");
            folderArtCache.put(row.path + "folder", "imageCache");
        } else {
            boolean usedFallback = false;
            File file = new File(row.path);
            boolean visible = row.visible;
            File[] files = file.listFiles();
            boolean hasMediaStoreArt = false;
            boolean hasCoverJpg = false;
            boolean hasFolderJpg = false;
            boolean hasFrontJpg = false;
            boolean hasBackJpg = false;
            String frontJpgPath = "";
            String coverJpgPath = "";
            String folderJpgPath = "";
            String mediaStoreArtPath = "";
            ArrayList<String> jpgs = new ArrayList<String>();
            // Cleared so the priority chains below start with no choice.
            row.name = null;
            if (files != null && visible) {
                // With MediaStore art turned off, no folder search happens and the check after
                // this block gives unselected rows a letter tile.
                if (useMediaStoreArt) {
                    Uri albumArtUri = Uri.parse("content://media/external/audio/albumart");
                    if (useFolderJpg && new File(row.path + "/folder.jpg").exists()) {
                        folderJpgPath = row.path + "/folder.jpg";
                        hasFolderJpg = true;
                    }
                    if (useCoverJpg && new File(row.path + "/cover.jpg").exists()) {
                        coverJpgPath = row.path + "/cover.jpg";
                        hasCoverJpg = true;
                    }
                    boolean foundMediaStoreArt = false;
                    boolean hasAudio = false;
                    String folderMediaStoreArt = "";
                    String folderBackJpg = "";
                    String folderFrontJpg = "";
                    boolean foundBack = false;
                    boolean foundFront = false;
                    // One pass over the folder notes whether any audio file exists, finds
                    // MediaStore art through track album ids, and records front and back images
                    // and, when enabled, every jpg.
                    for (File child : files) {
                        String childPath = FileUtils.pathOf(child);
                        if (FileUtils.audioType(child) <= 2) {
                            hasAudio = true;
                        }
                        if (artPriority == 0 || artPriority == 2) {
                            Long albumId = albumIds.get(childPath);
                            if (albumId != null) {
                                String artPath = queryDataPath(ContentUris.withAppendedId(albumArtUri, albumId.longValue()));
                                if (artPath != null && new File(artPath).exists()) {
                                    // Priority 0, or priority 2 with MediaStore first, stops at
                                    // the first art found; MediaStore-last mode keeps scanning and
                                    // ends with the last art found.
                                    if (artPriority == 0 || artPriority == 2 && artMode == 0) {
                                        foundMediaStoreArt = true;
                                        folderMediaStoreArt = artPath;
                                        break;
                                    }
                                    foundMediaStoreArt = true;
                                    folderMediaStoreArt = artPath;
                                }
                            }
                        }
                        if (preferBackCover || preferFrontCover) {
                            String name = child.getName();
                            if (name != null && name.toLowerCase().contains(".jpg")) {
                                // "front" and "back" are matched case-sensitively while ".jpg" is
                                // not: "front.JPG" counts, "Front.jpg" does not, and
                                // "back_front.jpg" sets both.
                                if (name.contains("front")) {
                                    foundFront = true;
                                    folderFrontJpg = childPath;
                                }
                                if (name.contains("back")) {
                                    foundBack = true;
                                    folderBackJpg = childPath;
                                }
                            }
                        }
                        if (useAllJpgs) {
                            String name = child.getName();
                            if (name != null && name.toLowerCase().contains(".jpg")) {
                                jpgs.add(childPath);
                            }
                        }
                        // stop scanning once every enabled source has been found
                        if (!useAllJpgs && (foundMediaStoreArt && foundFront && foundBack && hasCoverJpg || !preferFrontCover && foundMediaStoreArt && hasCoverJpg && foundBack
                                || !preferBackCover && foundMediaStoreArt && foundFront && hasCoverJpg || !preferBackCover && !preferFrontCover && foundMediaStoreArt && hasCoverJpg
                                || !preferBackCover && !preferFrontCover && !useCoverJpg && foundMediaStoreArt)) {
                            // The scan ends early only when all enabled image sources have been
                            // found; with useAllJpgs every file is visited.
                            break;
                        }
                    }
                    // Art is chosen only for folders that contain audio. Priority 1 tries front,
                    // folder, cover, back, then the largest jpg; priority 2 puts MediaStore art
                    // before that chain in mode 0 and after it in mode 1; priority 0 takes
                    // MediaStore art or nothing.
                    if (hasAudio) {
                        switch (artPriority) {
                            case 0:
                                if (foundMediaStoreArt) {
                                    row.name = folderMediaStoreArt;
                                    break;
                                }
                                row.name = null;
                                break;
                            case 1:
                                if (row.name == null && foundFront && preferFrontCover) {
                                    row.name = folderFrontJpg;
                                }
                                if (row.name == null && hasFolderJpg && useFolderJpg) {
                                    row.name = folderJpgPath;
                                }
                                if (row.name == null && hasCoverJpg && useCoverJpg) {
                                    row.name = coverJpgPath;
                                }
                                if (row.name == null && foundBack && preferBackCover) {
                                    row.name = folderBackJpg;
                                }
                                if (row.name == null && useAllJpgs) {
                                    long max = 0L;
                                    for (String jpg : jpgs) {
                                        File jpgFile = new File(jpg);
                                        if (jpgFile.exists() && jpgFile.length() > max) {
                                            max = jpgFile.length();
                                            row.name = jpg;
                                        }
                                    }
                                }
                                break;
                            case 2:
                                if (artMode == 0) {
                                    if (foundMediaStoreArt) {
                                        row.name = folderMediaStoreArt;
                                    }
                                    if (row.name == null && foundFront && preferFrontCover) {
                                        row.name = folderFrontJpg;
                                    }
                                    if (row.name == null && hasFolderJpg && useFolderJpg) {
                                        row.name = folderJpgPath;
                                    }
                                    if (row.name == null && hasCoverJpg && useCoverJpg) {
                                        row.name = coverJpgPath;
                                    }
                                    if (row.name == null && foundBack && preferBackCover) {
                                        row.name = folderBackJpg;
                                    }
                                    if (row.name == null && useAllJpgs) {
                                        long max = 0L;
                                        for (String jpg : jpgs) {
                                            File jpgFile = new File(jpg);
                                            if (jpgFile.exists() && jpgFile.length() > max) {
                                                max = jpgFile.length();
                                                row.name = jpg;
                                            }
                                        }
                                    }
                                }
                                if (artMode == 1) {
                                    if (row.name == null && foundFront && preferFrontCover) {
                                        row.name = folderFrontJpg;
                                    }
                                    if (row.name == null && hasFolderJpg && useFolderJpg) {
                                        row.name = folderJpgPath;
                                    }
                                    if (row.name == null && hasCoverJpg && useCoverJpg) {
                                        row.name = coverJpgPath;
                                    }
                                    if (row.name == null && foundBack && preferBackCover) {
                                        row.name = folderBackJpg;
                                    }
                                    if (row.name == null && useAllJpgs) {
                                        long max = 0L;
                                        for (String jpg : jpgs) {
                                            File jpgFile = new File(jpg);
                                            if (jpgFile.exists() && jpgFile.length() > max) {
                                                max = jpgFile.length();
                                                row.name = jpg;
                                            }
                                        }
                                    }
                                    if (row.name == null && foundMediaStoreArt) {
                                        row.name = folderMediaStoreArt;
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    // The chosen path is remembered, but decoding is skipped when the folder is
                    // the one last pushed to the player.
                    if (row.name != null && hasAudio && !row.path.equals(lastFolder)) {
                        if (row.path != null && row.name != null) {
                            folderArtCache.put(row.path + "folder", row.name);
                        }
                        row.thumbnail = loadFileBitmap(row.name, row.index, row.index, "folder");
                    }
                    // Unselected rows without an image get a letter tile named after the folder,
                    // and usedFallback triggers the online lookup below.
                    if (!row.selected && (row.thumbnail == null || row.name == null) && !row.path.equals(lastFolder)) {
                        usedFallback = true;
                        row.thumbnail = createLetterBitmap(file.getName());
                    } else {
                        usedFallback = false;
                    }
                } else {
                    usedFallback = false;
                }
                // Covers the path where the MediaStore flag skipped the search; selected rows get
                // no letter tile but are still marked checked.
                if (!row.selected && row.thumbnail == null) {
                    if (!row.path.equals(lastFolder)) {
                        usedFallback = true;
                        row.thumbnail = createLetterBitmap(file.getName());
                    }
                    row.checked = true;
                }
            } else if (file.exists()) {
                if (useMediaStoreArt) {
                    // The file's parent folder is searched; beatcover.jpg and beatartist.jpg found
                    // there are deleted first, so they are not picked as candidates.
                    String parentPath = new File(row.path).getParentFile().getAbsolutePath();
                    File beatCover = new File(parentPath + "/beatcover.jpg");
                    if (beatCover.exists()) {
                        beatCover.delete();
                    }
                    File beatArtist = new File(parentPath + "/beatartist.jpg");
                    if (beatArtist.exists()) {
                        beatArtist.delete();
                    }
                    Uri albumArtUri = Uri.parse("content://media/external/audio/albumart");
                    // MediaStore art is looked up for this track's own album id.
                    if (artPriority == 0 || artPriority == 2) {
                        Long albumId = albumIds.get(row.path);
                        if (albumId != null) {
                            String artPath = queryDataPath(ContentUris.withAppendedId(albumArtUri, albumId.longValue()));
                            if (artPath != null && new File(artPath).exists()) {
                                hasMediaStoreArt = true;
                                mediaStoreArtPath = artPath;
                            }
                        }
                    }
                    String backJpgPath;
                    // Unless existing art is kept, a track with MediaStore art ignores every
                    // sibling image, so only the MediaStore art can be chosen.
                    if (!keepExistingArt && hasMediaStoreArt) {
                        hasCoverJpg = false;
                        hasFolderJpg = false;
                        backJpgPath = "";
                    } else {
                        if (useFolderJpg && new File(parentPath + "/folder.jpg").exists()) {
                            hasFolderJpg = true;
                            folderJpgPath = parentPath + "/folder.jpg";
                        }
                        if (useCoverJpg && new File(parentPath + "/cover.jpg").exists()) {
                            hasCoverJpg = true;
                            coverJpgPath = parentPath + "/cover.jpg";
                        }
                        File[] siblings = file.getParentFile().listFiles();
                        backJpgPath = "";
                        for (File sibling : siblings) {
                            String siblingPath = FileUtils.pathOf(sibling);
                            if (preferBackCover || preferFrontCover) {
                                String name = sibling.getName();
                                if (name != null && name.toLowerCase().contains(".jpg")) {
                                    if (name.contains("front")) {
                                        hasFrontJpg = true;
                                        frontJpgPath = siblingPath;
                                    }
                                    if (name.contains("back")) {
                                        hasBackJpg = true;
                                        backJpgPath = siblingPath;
                                    }
                                }
                            }
                            if (useAllJpgs) {
                                String name = sibling.getName();
                                if (name != null && name.toLowerCase().contains(".jpg")) {
                                    jpgs.add(siblingPath);
                                }
                            }
                        }
                    }
                    // The same priority order as for directories, applied to the parent folder's
                    // images.
                    switch (artPriority) {
                        case 0:
                            if (hasMediaStoreArt) {
                                row.name = mediaStoreArtPath;
                                break;
                            }
                            row.name = null;
                            break;
                        case 1:
                            if (hasFrontJpg && preferFrontCover) {
                                row.name = frontJpgPath;
                            }
                            if (row.name == null && hasFolderJpg && useFolderJpg) {
                                row.name = folderJpgPath;
                            }
                            if (row.name == null && hasCoverJpg && useCoverJpg) {
                                row.name = coverJpgPath;
                            }
                            if (row.name == null && hasBackJpg && preferBackCover) {
                                row.name = backJpgPath;
                            }
                            if (row.name == null && useAllJpgs) {
                                long max = 0L;
                                for (String jpg : jpgs) {
                                    File jpgFile = new File(jpg);
                                    if (jpgFile.exists() && jpgFile.length() > max) {
                                        max = jpgFile.length();
                                        row.name = jpg;
                                    }
                                }
                            }
                            break;
                        case 2:
                            if (artMode == 0) {
                                if (hasMediaStoreArt) {
                                    row.name = mediaStoreArtPath;
                                }
                                if (row.name == null && hasFrontJpg && preferFrontCover) {
                                    row.name = frontJpgPath;
                                }
                                if (row.name == null && hasFolderJpg && useFolderJpg) {
                                    row.name = folderJpgPath;
                                }
                                if (row.name == null && hasCoverJpg && useCoverJpg) {
                                    row.name = coverJpgPath;
                                }
                                if (row.name == null && hasBackJpg && preferBackCover) {
                                    row.name = backJpgPath;
                                }
                                if (row.name == null && useAllJpgs) {
                                    long max = 0L;
                                    for (String jpg : jpgs) {
                                        File jpgFile = new File(jpg);
                                        if (jpgFile.exists() && jpgFile.length() > max) {
                                            max = jpgFile.length();
                                            row.name = jpg;
                                        }
                                    }
                                }
                            }
                            if (artMode == 1) {
                                if (hasFrontJpg && preferFrontCover) {
                                    row.name = frontJpgPath;
                                }
                                if (row.name == null && hasFolderJpg && useFolderJpg) {
                                    row.name = folderJpgPath;
                                }
                                if (row.name == null && hasCoverJpg && useCoverJpg) {
                                    row.name = coverJpgPath;
                                }
                                if (row.name == null && hasBackJpg && preferBackCover) {
                                    row.name = backJpgPath;
                                }
                                if (row.name == null && useAllJpgs) {
                                    long max = 0L;
                                    for (String jpg : jpgs) {
                                        File jpgFile = new File(jpg);
                                        if (jpgFile.exists() && jpgFile.length() > max) {
                                            max = jpgFile.length();
                                            row.name = jpg;
                                        }
                                    }
                                }
                                if (row.name == null && hasMediaStoreArt) {
                                    row.name = mediaStoreArtPath;
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
                if (row.name != null) {
                    if (row.path != null && row.name != null) {
                        folderArtCache.put(row.path + "folder", row.name);
                    }
                    // The path is remembered even when decoding is skipped for the folder last
                    // pushed to the player.
                    if (!row.path.equals(lastFolder)) {
                        row.thumbnail = loadFileBitmap(row.name, row.index, row.index, "folder");
                    }
                }
                // Without a usable image the parent folder's disk-cache entry is tried, then the
                // default background; a row matching lastFolder gets the background only when it
                // is selected.
                if (row.thumbnail == null || row.name == null) {
                    String parentKey = new File(row.path).getParentFile().getAbsolutePath().replaceAll("[^A-Za-z0-9]", "")
                            .toLowerCase();
                    try {
                        if (diskCache != null) {
                            if (diskCache.contains(parentKey)) {
                                row.thumbnail = toGrayscale(diskCache.get(parentKey));
                                row.name = "imageCache";
                            } else if (!row.path.equals(lastFolder) || row.selected) {
                                usedFallback = true;
                                row.thumbnail = getDefaultBackground();
                            }
                        } else if (!row.path.equals(lastFolder) || row.selected) {
                            usedFallback = true;
                            row.thumbnail = getDefaultBackground();
                        }
                    } catch (IOException e) {
                        if (!row.path.equals(lastFolder) || row.selected) {
                            usedFallback = true;
                            row.thumbnail = getDefaultBackground();
                        }
                        e.printStackTrace();
                    }
                }
            }
            // Only directory rows start an online lookup; track rows never do.
            if (usedFallback && new File(row.path).isDirectory()) {
                downloadFolderArt(row);
            }
        }
    }

    /**
     * Finds writable storage roots by reading mount points from /proc/mounts, keeping those also
     * listed in vold.fstab, and dropping mount points whose top-level listing matches one already
     * kept.
     */
    protected static final class StorageVolumes {
        protected static HashMap<String, File> getStorageRoots() {
            final HashMap<String, File> result = new HashMap<String, File>(10);
            final List<String> mountPoints = new ArrayList<String>(10);
            final List<String> validMountPoints = new ArrayList<String>(10);

            mountPoints.add("/mnt/sdcard");
            // "/mnt/sdcard" starts in both lists, so it always passes the check below if it
            // exists.
            validMountPoints.add("/mnt/sdcard");

            try {
                // Scan for all the known mount points by reading /proc/mounts
                final File mountFile = new File("/proc/mounts");
                // Mount lines from vold block devices contribute their second field, the mount
                // path.
                if (mountFile.exists()) {
                    final Scanner scanner = new Scanner(mountFile);
                    while (scanner.hasNext()) {
                        final String line = scanner.nextLine();
                        if (line.startsWith("/dev/block/vold/")) {
                            final String[] lineElements = line.split(" ");
                            final String element = lineElements[1];
                            if (!element.equals("/mnt/sdcard")) {
                                mountPoints.add(element);
                            }
                        }
                    }
                    scanner.close();
                }
            } catch (final Exception e) {
            }

            try {
                // Scan the /system/etc/vold.fstab file for dev_mount entries
                final File voldFile = new File("/system/etc/vold.fstab");
                // "dev_mount" lines contribute their third field, with everything from the first
                // colon on dropped.
                if (voldFile.exists()) {
                    final Scanner scanner = new Scanner(voldFile);
                    while (scanner.hasNext()) {
                        final String line = scanner.nextLine();
                        if (line.startsWith("dev_mount")) {
                            final String[] lineElements = line.split(" ");
                            String element = lineElements[2];

                            if (element.contains(":")) {
                                element = element.substring(0, element.indexOf(":"));
                            }
                            if (!element.equals("/mnt/sdcard")) {
                                validMountPoints.add(element);
                            }
                        }
                    }
                    scanner.close();
                }
            } catch (final Exception e) {
            }

            // Check all the mount points found in /proc/mounts against the ones
            // found in /system/etc/vold.fstab to validate them.
            for (int i = 0; i < mountPoints.size(); i++) {
                final String mountPoint = mountPoints.get(i);
                if (!validMountPoints.contains(mountPoint)) {
                    mountPoints.remove(i);
                    // Stepping back after a removal keeps the next element from being skipped.
                    i--;
                }
            }
            validMountPoints.clear();

            final List<String> listingSet = new ArrayList<String>(10);
            for (String path : mountPoints) {
                File f = new File(path);
                if (f.exists() && f.isDirectory() && f.canWrite()) {
                    // a listing of names and sizes identifies mount points that show the same storage
                    File[] flist = f.listFiles();
                    // The fingerprint lists each top-level name's hash and size, e.g.
                    // "[12345:4096, ]"; two mount points showing the same storage give the same
                    // string, and only the first is kept.
                    String listingBuilder = "[";

                    if (flist != null) {
                        for (File file : flist) {
                            listingBuilder += file.getName().hashCode() + ":" + file.length() + ", ";
                        }
                    }

                    listingBuilder += "]";
                    if (!listingSet.contains(listingBuilder)) {
                        // The first root is named "sdCard", the second "externalSdCard", and later
                        // ones "sdCard_2", "sdCard_3" and so on.
                        String name = "sdCard_" + result.size();
                        if (result.size() == 0) {
                            name = "sdCard";
                        } else if (result.size() == 1) {
                            name = "externalSdCard";
                        }

                        listingSet.add(listingBuilder);
                        result.put(name, f);
                    }
                }
            }
            mountPoints.clear();
            // With nothing found, the standard external storage directory is used so the scan
            // still has a root.
            if (result.isEmpty()) {
                result.put("sdCard", Environment.getExternalStorageDirectory());
            }
            return result;
        }
    }

    /**
     * Stores a playlist's tracks under the playlist file's name, not its path, so same-named
     * playlists collide: the stored list is replaced only when it has no known tags and the new
     * one has. Null or empty lists are ignored.
     */
    private void putFolderTracks(final ArrayList<String> names, final File folder) {
        if (names != null) {
            if (names.size() > 0) {
                if (foldersWithMusic == null) {
                    foldersWithMusic = new HashMap<String, ArrayList<String>>();
                }
                if (foldersWithMusic.containsKey(folder.getName())) {
                    boolean exists = hasMediaTags(foldersWithMusic.get(folder.getName()));
                    boolean newExists = false;
                    if (!exists) {
                        newExists = hasMediaTags(names);
                    }
                    if (!exists && newExists) {
                        foldersWithMusic.remove(folder.getName());
                        foldersWithMusic.put(folder.getName(), names);
                    }
                }
                else {
                    foldersWithMusic.put(folder.getName(), names);
                }
            }
        }
    }

    /**
     * True when the first path has a known title, or any path has a known album, in the media
     * index.
     */
    private boolean hasMediaTags(final ArrayList<String> names) {
        boolean result = false;
        for (int i = 0; i < names.size(); i++) {
            if (i == 0 && titles.get(FileUtils.pathOf(new File(names.get(i)))) != null) {
                result = true;
                break;
            }
            if (albums.get(FileUtils.pathOf(new File(names.get(i)))) != null) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Rebuilds the media index from MediaStore tracks flagged as music, filling titles, artists,
     * albums, album ids, durations, track numbers, subtitles and the artist and album groupings,
     * then clears the caches and refreshes the queue. New maps are assigned for most fields, so
     * readers holding the old maps keep a consistent copy.
     */
    private void loadMediaLibrary() {
        Cursor cur;
        try {
            if (this.loadingMedia) {
                return;
            }
            this.loadingMedia = true;
            this.durations = new HashMap<String, String>();
            this.tracks = new HashMap<String, Integer>();
            this.titles = new HashMap<String, String>();
            this.artists = new HashMap<String, String>();
            this.albums = new HashMap<String, String>();
            this.albumIds = new HashMap<String, Long>();
            this.fileNameToPath = new HashMap<String, String>();
            this.albumArtUris = new HashMap<String, Uri>();
            String[] projection2 = { "*" };

            Uri media = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            cur = Settings.getContext().getContentResolver()
                    .query(media,
                            projection2,
                            MediaStore.Audio.Media.IS_MUSIC + " != 0",
                            null, null);
        } catch (Throwable t) {
            this.loadingMedia = false;
            return;
        }

        if (cur != null) {
            try {
                if (cur.moveToFirst()) {
                    Uri albumArtUri = Uri.parse("content://media/external/audio/albumart");

                    do {
                        String path = cur.getString(cur.getColumnIndex(MediaStore.MediaColumns.DATA));
                        String artist = cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                        String album = cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.ALBUM));
                        String title = cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.TITLE));
                        Long duration = cur.getLong(cur.getColumnIndex(MediaStore.Audio.Media.DURATION));
                        path = FileUtils.pathOf(new File(path));
                        titles.put(path, title);
                        artists.put(path, artist);
                        albums.put(path, album);
                        albumIds.put(path, cur.getLong(cur.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)));
                        durations.put(path, String.valueOf(duration));
                        int track = cur.getInt(cur.getColumnIndex(MediaStore.Audio.Media.TRACK));
                        if (track != 0) {
                            tracks.put(path, track);
                        }

                        albumArtUris.put(path, ContentUris.withAppendedId(albumArtUri, cur.getLong(cur.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID))));
                        fileNameToPath.put(new File(path).getName(), path);

                        this.artistNames.put(path, artist);

                        this.albumTitles.put(path, album);

                        String subtitle = "";
                        String timeString = "";

                        try {
                            long time = duration;
                            // 3,725,000 ms gives 1:02:05 and 245,000 ms gives 4:05; minutes are
                            // zero-padded only when there are hours.
                            int h = (int) (time /3600000);
                            int m = (int) (time % 3600000) / 60000;
                            int s = (int) (time % 3600000 % 60000 / 1000);
                            String hh = h > 0  ? h + ":" : "";
                            String mm = m < 10 && h > 0 ? "0" + m : "" + m;
                            String ss = s < 10 ? "0" + s : "" + s;
                            timeString = hh + mm + ":" + ss;
                        } catch (Throwable t) {
                        }

                        try {
                            // Only tracks with both artist and album get a subtitle, e.g. "4:05 -
                            // Artist - Album"; others keep an empty one.
                            if ((artist != null) && (album != null) && (!artist.equals("") && !album.equals(""))) {
                                if (!timeString.equals("")) {
                                    subtitle = timeString + " - " + artist + " - " + album;

                                } else {
                                    subtitle = timeString + " - " + artist + " - " + album;
                                }
                            }

                        } catch (Throwable t) {
                        }
                        if (subtitle != null) {
                            subtitles.put(path, subtitle);
                        }

                        Long artistId = cur.getLong(cur.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID));
                        Long albumId = cur.getLong(cur.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                        String artistName = cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                        String albumName = cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.ALBUM));


                        // The artist's folder is taken out and put back with the track path and
                        // its album id and name added, and its timestamp set to the artist id.
                        MappedFolder folder = null;
                        if (artistsById.containsKey(artistId)) {
                            folder = artistsById.get(artistId);
                            artistsById.remove(artistId);
                        }
                        else {
                            folder = new MappedFolder();
                            folder.title = artistName;
                        }
                        folder.timestamp = artistId;
                        folder.children.add(path);
                        folder.labelsById.put(albumId, albumName);
                        artistsById.put(artistId, folder);

                        // The same for the album's folder: track path added, artist id and name
                        // recorded, timestamp set to the album id.
                        IndexedFolder folder2 = null;
                        if (albumsById.containsKey(albumId)) {
                            folder2 = albumsById.get(albumId);
                            albumsById.remove(albumId);
                        }
                        else {
                            folder2 = new IndexedFolder();
                            folder2.title = albumName;
                        }
                        folder2.timestamp = albumId;
                        folder2.children.add(path);
                        folder2.namesById.put(artistId, artistName);
                        albumsById.put(albumId, folder2);

                    } while (cur.moveToNext());
                }
                cur.close();
            }
            catch (Throwable t) {
                // A failure part way through leaves the maps partly filled and libraryLoaded
                // unchanged, so the next listing tries again.
                cur.close();
                this.loadingMedia = false;
                return;
            }
        }
        try {
            // clearCaches resets libraryLoaded to false, so the flag must be set after it.
            clearCaches();
            libraryLoaded = true;
            if (MainActivity.getInstance() != null) {
                MainActivity.refreshQueue();
            }
            this.loadingMedia = false;
            return;
        }
        catch (Throwable t) {
        }
        this.loadingMedia = false;
    }

    /**
     * Loads art for a media item into img at 400 by 400. Device items use ArtLoadTask; Dropbox,
     * Drive, SkyDrive and Box items use FadeInTask, which reads only the disk cache under the
     * prefixed key. Both kinds share a limit of 10 running loads with the same growing delay as
     * queueArtLoad.
     */
    protected final void loadItemArt(final MediaItem item, final MyImageView img) {
        if (item.getItemType() == SourceItemAdapter.ItemType.DEVICE_ITEM.ordinal()) {

            final ListRow p = new ListRow(item.getPath(), img, null, false, 400, 400, null, null, null, null);
            // Selected rows get the default background instead of a letter tile and never start an
            // online lookup.
            p.selected = true;
            // Fast fade skips row coloring and uses the 100 ms fade.
            final LoadRequest req = new LoadRequest(p, true);

            int maxLoads = 10;

            if (this.runningLoads.size() + this.runningFadeLoads.size() < maxLoads) {
                this.backoffDelay = 0;
                new ArtLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, req);
            }
            else {
                backoffDelay += 100;
                this.uiHandler.postDelayed(new Runnable() { @Override public final void run() {
                    new ArtLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, req); } }, backoffDelay + 100);
            }

        }
        else if (item.getItemType() == SourceItemAdapter.ItemType.DROPBOX_ITEM.ordinal()) {
            // For "/Music/Jazz" the key is "dropboxmusicjazz", the same key the Dropbox thumb
            // loader saves under.
            final String path = "dropbox" + item.getPath().replaceAll("[^A-Za-z0-9]", "").toLowerCase();

            final ListRow p = new ListRow(path, img, null, false, 400, 400, null, null, null, null);
            p.selected = true;
            final LoadRequest req = new LoadRequest(p, true);

            int maxLoads = 10;

            if (this.runningLoads.size() + this.runningFadeLoads.size() < maxLoads) {
                this.backoffDelay = 0;
                new FadeInTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, req);
            }
            else {
                backoffDelay += 100;
                this.uiHandler.postDelayed(new Runnable() { @Override public final void run() {
                    new FadeInTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, req); } }, backoffDelay + 100);
            }
        }
        else if (item.getItemType() == SourceItemAdapter.ItemType.DRIVE_ITEM.ordinal()) {
            final String path = "drive" + item.getPath().replaceAll("[^A-Za-z0-9]", "").toLowerCase();

            final ListRow p = new ListRow(path, img, null, false, 400, 400, null, null, null, null);
            p.selected = true;
            final LoadRequest req = new LoadRequest(p, true);

            int maxLoads = 10;

            if (this.runningLoads.size() + this.runningFadeLoads.size() < maxLoads) {
                this.backoffDelay = 0;
                new FadeInTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, req);
            }
            else {
                backoffDelay += 100;
                this.uiHandler.postDelayed(new Runnable() { @Override public final void run() {
                    new FadeInTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, req); } }, backoffDelay + 100);
            }
        }
        else if (item.getItemType() == SourceItemAdapter.ItemType.SKYDRIVE_ITEM.ordinal()) {
            final String path = "skydrive" + item.getPath().toString().replaceAll("[^A-Za-z0-9]", "").toLowerCase();

            final ListRow p = new ListRow(path, img, null, false, 400, 400, null, null, null, null);
            p.selected = true;
            final LoadRequest req = new LoadRequest(p, true);

            int maxLoads = 10;

            if (this.runningLoads.size() + this.runningFadeLoads.size() < maxLoads) {
                this.backoffDelay = 0;
                new FadeInTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, req);
            }
            else {
                backoffDelay += 100;
                this.uiHandler.postDelayed(new Runnable() { @Override public final void run() {
                    new FadeInTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, req); } }, backoffDelay + 100);
            }
        }
        else if (item.getItemType() == SourceItemAdapter.ItemType.BOX_ITEM.ordinal()) {
            final String path = "box" + item.getPath().replaceAll("[^A-Za-z0-9]", "").toLowerCase();

            final ListRow p = new ListRow(path, img, null, false, 400, 400, null, null, null, null);
            p.selected = true;
            final LoadRequest req = new LoadRequest(p, true);

            int maxLoads = 10;

            if (this.runningLoads.size() + this.runningFadeLoads.size() < maxLoads) {
                this.backoffDelay = 0;
                new FadeInTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, req);
            }
            else {
                backoffDelay += 100;
                this.uiHandler.postDelayed(new Runnable() { @Override public final void run() {
                    new FadeInTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, req); } }, backoffDelay + 100);
            }
        }
    }

    /**
     * Asks whether to scan the saved root paths (id 0) or all storage (id 1); OK opens a
     * non-cancelable progress dialog and starts MediaScanTask on the serial executor.
     */
    public final void showScanDialog(final MainActivity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.CustomDialogNew));
        RadioButton rootPathsButton = new RadioButton(new ContextThemeWrapper(activity, R.style.CustomDialogNew));
        RadioButton allPathsButton = new RadioButton(new ContextThemeWrapper(activity, R.style.CustomDialogNew));
        TextView label = new TextView(new ContextThemeWrapper(activity, R.style.CustomDialogNew));
        RadioGroup group = new RadioGroup(new ContextThemeWrapper(activity, R.style.CustomDialogNew));
        rootPathsButton.setId(0);
        allPathsButton.setId(1);
        rootPathsButton.setTypeface(activity.dialogTypeface);
        allPathsButton.setTypeface(activity.dialogTypeface);
        label.setTypeface(activity.dialogTypeface);
        rootPathsButton.setText(activity.getResources().getString(R.string.rootPaths));
        allPathsButton.setText(activity.getResources().getString(R.string.allPath));
        label.setText(activity.getResources().getString(R.string.searchIn));
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
        rootPathsButton.setPadding(10, 10, 10, 10);
        allPathsButton.setPadding(10, 10, 10, 10);
        label.setPadding(10, 10, 10, 10);
        group.setPadding(10, 10, 10, 10);
        LinearLayout layout = new LinearLayout(new ContextThemeWrapper(activity, R.style.CustomDialogNew));
        group.addView(rootPathsButton);
        group.addView(allPathsButton);
        group.check(0);
        // Reset so the flag matches the button checked by default.
        this.searchAllPaths = false;
        layout.addView(label);
        layout.addView(group);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // The flag follows the checked button: id 1 scans all storage, id 0 the root paths.
                AlbumArtCache.this.searchAllPaths = checkedId == 1;
            }
        });
        builder.setView(layout);
        builder.setPositiveButton(activity.getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int which) {
                scanDialog = new ProgressDialog(new ContextThemeWrapper(activity, R.style.CustomDialogNew));
                scanDialog.setMessage(activity.getResources().getString(R.string.scanning));
                scanDialog.setIndeterminate(true);
                scanDialog.setCancelable(false);
                AlbumArtCache.this.scanCancelled = false;
                scanDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface cancelledDialog) {
                        AlbumArtCache.this.scanCancelled = true;
                    }
                });
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        scanDialog.show();
                    }
                });
                // searchAllPaths is read when the scan runs, so it holds the last choice made in
                // the dialog.
                new MediaScanTask().execute(new Void[0]);
            }
        }).setNegativeButton(activity.getResources().getString(R.string.cancel), null);
        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public final void onShow(DialogInterface shownDialog) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(MainActivity.getInstance().dialogTypeface);
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(MainActivity.getInstance().dialogTypeface);
                dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTypeface(MainActivity.getInstance().dialogTypeface);
            }
        });
        dialog.show();
    }

    /**
     * Applies the art-source settings, resets lastFolder so the next player art always updates,
     * sets up the letter-tile paint and runs init.
     */
    public final void configure(final Context ctx, final boolean enabled, final boolean useCoverJpg, final
                                boolean useFolderJpg, final boolean preferFrontCover,
                                final boolean preferBackCover, final int mode, final int priority, final boolean
                                        useAllJpgs, final boolean keepExisting) {
        if (this.imageFetcher == null) {
            this.imageFetcher = new ImageLoaderHelper(ctx);
        }
        this.lastFolder = "";
        this.keepExistingArt = keepExisting;
        this.useMediaStoreArt = enabled;
        this.useCoverJpg = useCoverJpg;
        this.useFolderJpg = useFolderJpg;
        this.preferFrontCover = preferFrontCover;
        this.preferBackCover = preferBackCover;
        this.artMode = mode;
        this.artPriority = priority;
        this.useAllJpgs = useAllJpgs;
        if (this.textPaint != null) {
            AlbumArtCache.this.textPaint.setAntiAlias(true);
            AlbumArtCache.this.textPaint.setTextAlign(Paint.Align.LEFT);
            AlbumArtCache.this.textPaint.setColor(Color.WHITE);
            if (MainActivity.getInstance() != null) {
                AlbumArtCache.this.textPaint.setTypeface(MainActivity.getInstance().customTypeface);
            }
        }
        this.init();
    }

    /**
     * True when a Wi-Fi network is connected and available, or also a mobile one when the
     * "AUTODOWNLOADONMOBILE" preference is on; without an activity or network info it returns
     * false.
     */
    private static boolean isNetworkAvailable() {
        if (MainActivity.getInstance() != null) {
            ConnectivityManager manager = (ConnectivityManager) MainActivity.getInstance().getSystemService("connectivity");
            if (manager != null) {
                NetworkInfo[] allNetworkInfo = manager.getAllNetworkInfo();
                if (allNetworkInfo != null) {
                    boolean connected = false;
                    for (NetworkInfo info : allNetworkInfo) {
                        if (PreferenceManager.getDefaultSharedPreferences(MainActivity.getInstance())
                                .getBoolean("AUTODOWNLOADONMOBILE", false)) {
                            if ((info.getTypeName().equalsIgnoreCase("WIFI")
                                    || info.getTypeName().equalsIgnoreCase("MOBILE")) && info.isConnected()
                                    && info.isAvailable()) {
                                connected = true;
                            }
                        } else if (info.getTypeName().equalsIgnoreCase("WIFI") && info.isConnected()
                                && info.isAvailable()) {
                            connected = true;
                        }
                    }
                    return connected;
                }
            }
        }
        return false;
    }

    /**
     * Creates and initializes the instance on first use, and on each call fills in cacheRoot and
     * internalCacheDir if a missing context left them empty earlier.
     */
    public static AlbumArtCache getInstance() {
        if (instance == null) {
            instance = new AlbumArtCache();
            instance.init();
        }

        if (instance.cacheRoot.equals("") && Settings.getContext() != null) {
            try {
                instance.cacheRoot = getExternalCachePath();
            } catch (Throwable t) {
                instance.cacheRoot = "NONE";
            }
        }

        if (instance.internalCacheDir.equals("") &&  Settings.getContext() != null) {
            instance.internalCacheDir = Settings.getContext().getCacheDir().getAbsolutePath();
        }

        return instance;
    }

    /**
     * Protected so instances come from getInstance.
     */
    protected AlbumArtCache() {

    }

    /**
     * Pairs a row with its fast-fade flag; a fast fade skips row coloring and fades in over 100 ms
     * instead of 200.
     */
    protected final class LoadRequest {
        boolean fastFade = false;
        ListRow request;
        protected LoadRequest(final ListRow p, boolean fastFade) {
            request = p;
            this.fastFade = fastFade;
        }
    }

}
