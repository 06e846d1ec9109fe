package de.renrira.beat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.audiofx.Equalizer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.SimpleCursorAdapter;
import android.widget.SpinnerAdapter;

import com.box.boxjavalibv2.dao.BoxTypedObject;
import com.dropbox.sync.android.DbxFileInfo;
import com.dropbox.sync.android.DbxFileSystem;
import com.google.api.services.drive.Drive;
import com.nhaarman.supertooltips.ToolTipRelativeLayout;
import com.nhaarman.supertooltips.ToolTipView;

import de.renrira.adapter.DriveFileAdapter;
import de.renrira.adapter.NavigationAdapter;
import de.renrira.adapter.FileListAdapter2;
import de.renrira.adapter.FileListAdapter3;
import de.renrira.adapter.FileListAdapter4;
import de.renrira.adapter.FileListAdapter5;
import de.renrira.adapter.TrackListAdapter;
import de.renrira.adapter.TwoPaneAdapter;
import de.renrira.adapter.TwoPaneAdapter2;
import de.renrira.audioutils.PlayerServiceNewN;
import de.renrira.drawer.AlbumsHeader;
import de.renrira.drawer.AllHeader;
import de.renrira.drawer.ArtistsHeader;
import de.renrira.drawer.FolderHeader;
import de.renrira.drawer.FolderShortcutItem;
import de.renrira.drawer.HelpHeader;
import de.renrira.drawer.MoreHeader;
import de.renrira.drawer.PlaylistsHeader;
import de.renrira.drawer.RatedHeader;
import de.renrira.drawer.RecentHeader;
import de.renrira.drawer.RecentlyAddedHeader;
import de.renrira.drawer.SourceHeader;
import de.renrira.frags.AlbumsFragment;
import de.renrira.frags.ArtistsFragment;
import de.renrira.frags.BoxFragment;
import de.renrira.frags.DropBoxFragment;
import de.renrira.frags.FilesFragment;
import de.renrira.frags.PlaylistFragment;
import de.renrira.frags.PlaylistItemFragment;
import de.renrira.frags.RecentFragment;
import de.renrira.frags.SearchFragment;
import de.renrira.frags.TagAlbumsFragment;
import de.renrira.graphics.BubbleImageView;
import de.renrira.model.MediaItem;
import de.renrira.model.Section;
import de.renrira.utils.DrawerItem;
import de.renrira.utils.FileUtils;
import de.renrira.utils.PlaylistDialog;
import de.renrira.utils.Settings;

import org.json.JSONArray;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The main screen: the navigation drawer, the fragments in content_frame and the now-playing panel.
 */
public class MainActivity extends ActionBarActivity {
    private static MainActivity mainActivity;

    public static MainActivity getInstance() {
        return mainActivity;
    }

    // ---- shared state read across the code ----
    public static boolean isVisible;
    public static Theme theme = new Theme();
    public static ListConfig config = new ListConfig();
    public static boolean colorEnabled;
    public static boolean customTheme;
    public static int textColor;
    public static int darkColor;
    public static int accentColor;
    public static int highlightTextColor;
    public static int fixedSizeMode;
    public static Drawable coverDrawable2;
    public static Drawable backgroundDrawable;
    public static boolean largeThumbnails;
    public static int coverSize;
    public static View playPauseButton;
    public static boolean isPaused;
    public static boolean isShuffling;
    public static boolean isPlayerVisible;
    public static boolean needsBackgroundUpdate;
    public static boolean isLoading;
    public static ArrayList<Object> pendingItems = new ArrayList<Object>();
    public static Handler chatHeadsHandler;
    public static Handler messageHandler;

    public Activity activity;
    public Context context;
    public Context instance;
    public FragmentActivity hostActivity;
    public Resources resources;
    public boolean active;
    public Typeface typeface;
    public Typeface customTypeface;
    public Typeface dialogTypeface;
    public Typeface condensedLightFont;
    public boolean styleCards;
    public boolean newCardsLight;
    public boolean newSpacing;
    public int newColor;
    public boolean backgroundEnabled;
    public boolean animationEnabled;
    public boolean animationsEnabled;
    public boolean iconAnimationEnabled;
    public boolean playbackActive;
    public boolean isPlaying;
    public Thread loaderThread;
    public boolean canSkipNext;
    public String currentSongPath = "";
    public String playingPath = "";
    public BubbleImageView albumArt;
    public BubbleImageView albumArtSmall;
    public View albumArtView2;
    public boolean animationStopped;
    public long lastAnimationTime;
    public ViewGroup coverRow1;
    public ViewGroup coverRow2;
    public ViewGroup coverRow4;
    public ViewGroup bottomContainer;
    public int artworkIndex;
    public Equalizer equalizer;
    public boolean equalizerAvailable;
    public short[] samples;
    public int currentIndex;
    public SpinnerAdapter presetAdapter;
    public Handler presetHandler;
    public boolean headerVisible;
    public boolean actionBarPinned;
    public ArrayList<MediaItem> songs = new ArrayList<MediaItem>();
    public TwoPaneAdapter2 playbackController;
    public String coverPath;
    public DatabaseManager dbHelper;
    public DatabaseManager databaseManager;
    public TrackListAdapter trackListAdapter;
    public PlaylistItemFragment playlistFragment;

    // ---- cloud sources ----
    public String driveFolderPath;
    public String driveTitle;
    public String driveFileTitle;
    public String fileRoot;
    public ArrayList<String> folderPaths = new ArrayList<String>();
    public DriveFileAdapter driveAdapter;
    public String currentPath;
    public String currentPath2;
    public double googleDriveSizeMb;
    public String dropboxFolderPath;
    public String dropboxTitle;
    public String searchQuery;
    public String currentFolderPath;
    public String currentFileName;
    public FileListAdapter4 dropboxAdapter;
    public FileListAdapter4 fileAdapter;
    public ArrayList<String> hiddenFolders = new ArrayList<String>();
    public DropBoxFragment dropboxLoader;
    public DropBoxFragment handler3;
    public String rootPath2;
    public String currentPath3;
    public ArrayList<String> dropBoxPaths = new ArrayList<String>();
    public double dropboxSizeMb;
    public String boxFolderPath;
    public String dialogMessage;
    public String currentFolder2;
    public FileListAdapter3 boxAdapter;
    public FileListAdapter3 boxFileAdapter;
    public BoxFragment boxLoader;
    public BoxFragment boxFragment;
    public ArrayList<String> hiddenBoxPaths = new ArrayList<String>();
    public ArrayList<String> boxPaths = new ArrayList<String>();
    public ArrayList<String> boxFolders = new ArrayList<String>();
    public ArrayList<String> excludedFolderIds = new ArrayList<String>();
    public String lastPath;
    public String coverUrl;
    public double boxSizeMb;
    public String localFolderPath;
    public String filterText;
    public String cachedUrl;
    public ArrayList<String> hiddenSkydriveFolders = new ArrayList<String>();
    public ArrayList<String> hiddenFolderPaths = new ArrayList<String>();
    public FileListAdapter5 skydriveAdapter;
    public FileListAdapter5 currentAdapter;
    public double skyDriveSizeMb;

    // ---- local library ----
    public String currentFolder3;
    public ArrayList<String> rootPaths = new ArrayList<String>();
    public ArrayList<String> excludedFolders = new ArrayList<String>();
    public FileListAdapter2 listAdapter;
    public TwoPaneAdapter listAdapter2;
    public TwoPaneAdapter adapterRef;
    public boolean showSorting;
    public String rootPath;
    public String homeTag;
    public String selectedPath;
    public String currentArtist;
    public FilesFragment filesFragment;
    public LoaderManager loaderManager;
    public int loaderId;
    public String[] searchColumns = new String[]{"_id", "suggest_text_1", "type", "suggest_intent_data"};

    // ---- navigation ----
    public DrawerLayout drawerLayout;
    public View drawerView;
    public ArrayList<DrawerItem> drawerEntries = new ArrayList<DrawerItem>();
    public boolean isRootMode;
    public FragmentManager fragmentManager;
    public ListView listView;
    public String title;
    public String searchTitle;
    public boolean searchActive;
    public ToolTipView toolTipView;
    public ToolTipRelativeLayout toolTipLayout;
    ListView drawerList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = this;
        activity = this;
        context = this;
        instance = this;
        hostActivity = this;
        resources = getResources();
        fragmentManager = getSupportFragmentManager();
        typeface = Typeface.createFromAsset(getAssets(), "robotolight.ttf");
        dialogTypeface = typeface;
        customTypeface = Typeface.createFromAsset(getAssets(), "robotocondensedlight.ttf");
        condensedLightFont = customTypeface;
        messageHandler = new Handler(Looper.getMainLooper());

        dbHelper = new DatabaseManager(this);
        databaseManager = dbHelper;
        loadLibraryLists();
        loadRootPaths();

        // "from" is an int (0 device, 1 cloud) from the launcher and a String from the chat head.
        Object from = getIntent().getExtras() == null ? null : getIntent().getExtras().get("from");
        if (from != null) {
            int type = ("cloud".equals(from) || Integer.valueOf(1).equals(from)) ? 1 : 0;
            PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("typetype", type).commit();
        }
        Theme.applyTheme(resources);

        setContentView(R.layout.activity_main);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerView = findViewById(R.id.drawer);
        drawerList = (ListView) findViewById(R.id.drawer_list);
        drawerList.setAdapter(new NavigationAdapter(this, drawerEntries));
        drawerList.setOnItemClickListener((parent, view, position, id) -> openShortcut(drawerEntries.get(position)));
        toolTipLayout = (ToolTipRelativeLayout) findViewById(R.id.tooltip_layout);
        playPauseButton = findViewById(R.id.play_pause);
        playPauseButton.setOnClickListener(v -> PlayerServiceNewN.togglePlayback());
        albumArt = (BubbleImageView) findViewById(R.id.album_art);
        albumArtSmall = (BubbleImageView) findViewById(R.id.album_art_small);
        coverRow1 = (ViewGroup) findViewById(R.id.cover_row1);
        coverRow2 = (ViewGroup) findViewById(R.id.cover_row2);
        coverRow4 = (ViewGroup) findViewById(R.id.cover_row4);
        bottomContainer = (ViewGroup) findViewById(R.id.bottom_container);
        buildDrawerItems();

        startService(new Intent(this, PlayerServiceNewN.class));
        if (Settings.getSourceType() == 1) {
            drawerLayout.openDrawer(Gravity.START);
        } else if (rootPaths.isEmpty()) {
            showStartDialog();
        } else {
            openStartFolder();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mainActivity = this;
        active = true;
    }

    @Override
    protected void onPause() {
        active = false;
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The search box suggests artists, albums and file names as the user types.
        SearchView searchView = new SearchView(this);
        SimpleCursorAdapter suggestions = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, null,
                new String[]{searchColumns[1]}, new int[]{android.R.id.text1}, 0);
        suggestions.setFilterQueryProvider(new MainActivity$63(this));
        searchView.setSuggestionsAdapter(suggestions);
        searchView.setOnSuggestionListener(new SuggestionListener(suggestions));
        searchView.setOnSearchClickListener(v -> searchActive = true);
        searchView.setOnCloseListener(() -> {
            searchActive = false;
            return false;
        });
        menu.add(R.string.searchIn).setActionView(searchView).setShowAsAction(android.view.MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    final class SuggestionListener implements SearchView.OnSuggestionListener {
        final SimpleCursorAdapter suggestions;

        SuggestionListener(SimpleCursorAdapter suggestions) {
            this.suggestions = suggestions;
        }

        @Override
        public boolean onSuggestionSelect(int position) {
            return false;
        }

        @Override
        public boolean onSuggestionClick(int position) {
            Cursor row = (Cursor) suggestions.getItem(position);
            showSearchResult(row.getString(1), row.getString(2), row.getString(3));
            return true;
        }
    }

    /**
     * Opens a tapped search suggestion: the songs of an artist or an album, or a file, which plays
     * with its folder as the queue.
     */
    void showSearchResult(String text, String type, String key) {
        AlbumArtCache cache = AlbumArtCache.getInstance();
        if ("filename".equals(type)) {
            String path = cache.getFileNameMap().get(key);
            playFolderFrom(new File(path == null ? key : path));
            return;
        }
        HashMap<String, String> tags = "artist".equals(type) ? cache.artists : cache.albums;
        ArrayList<String> paths = new ArrayList<String>();
        for (Map.Entry<String, String> tag : tags.entrySet()) {
            if (text.equals(tag.getValue())) {
                paths.add(tag.getKey());
            }
        }
        showFiles(paths, resources.getString("artist".equals(type) ? R.string.songsFromArtist : R.string.songsFromAlbum) + " " + text);
    }

    /**
     * Plays file with the playable files of its folder as the queue.
     */
    void playFolderFrom(File file) {
        ArrayList<MediaItem> items = AlbumArtCache.getInstance().listFolder(file.getParent());
        int index = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getPath().equals(file.getAbsolutePath())) {
                index = i;
            }
        }
        songs = items;
        PlayerServiceNewN.setPlaylist(new ArrayList<MediaItem>(items), file.getParent());
        PlayerServiceNewN.currentIndex = index;
        PlayerServiceNewN.playIndex(index);
        setupPager(index);
    }

    /**
     * Lists the given files in a SearchFragment under the given title.
     */
    void showFiles(List<String> paths, String listTitle) {
        Bundle args = new Bundle();
        args.putLong("item_path", paths.size());
        for (int i = 0; i < paths.size(); i++) {
            args.putString("item_path" + i, paths.get(i));
        }
        SearchFragment fragment = new SearchFragment();
        fragment.setArguments(args);
        searchTitle = listTitle;
        showFragment(fragment, true);
    }

    /**
     * Shows fragment in content_frame; a section of the drawer starts a new back stack.
     */
    void showFragment(Fragment fragment, boolean addToBackStack) {
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction().replace(R.id.content_frame, fragment)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
        fragmentManager.executePendingTransactions();
        if (drawerLayout != null && drawerView != null) {
            drawerLayout.closeDrawer(drawerView);
        }
    }

    /**
     * Reads the hidden folders and the cloud shortcuts of the database into the lists the screens
     * filter with.
     */
    void loadLibraryLists() {
        dbHelper.open();
        DatabaseManager.createMainTable();
        DatabaseManager.createRatingsTable();
        DatabaseManager.createRecentTable();
        DatabaseManager.createHiddenFoldersTable();
        replace(excludedFolders, DatabaseManager.loadHiddenFolders());
        dbHelper.close();
    }

    static void replace(ArrayList<String> list, ArrayList<String> values) {
        list.clear();
        if (values != null) {
            list.addAll(values);
        }
    }

    public String getStringRes(int resId) {
        return getResources().getString(resId);
    }

    // ---- player panel ----
    public static void setSeekPosition(int percent) {
    }

    public void setSeekPosition(Bitmap background) {
    }

    public static void notifyPlayerPaused() {
    }

    public static void notifyPlayerChanged() {
    }

    static void access$6900(MainActivity activity, int hourOfDay, int minute) {
    }

    public void updateTextSize() {
    }

    public void setupTranslucentDecor() {
    }

    public void hideSystemUi() {
    }

    public void updateBackgroundImage(boolean refresh) {
    }

    public void applyCoverArt(Bitmap art) {
    }

    public void applyCoverArt(String path) {
    }

    public void applyBackground(Bitmap art) {
    }

    public void showVisualizer(int type) {
    }

    public void setVisualizer(int checkedId) {
    }

    public void setupPager(int index) {
    }

    public void setPage(int index) {
    }

    public void refreshPlayer() {
    }

    public void playItem(boolean expanded) {
    }

    public void animateView(View view) {
    }

    public void loadFolder() {
    }

    public void openEqualizer() {
    }

    public void updateHeight(int scrollOffset, int delta) {
    }

    public void updateLayoutParams() {
    }

    // ---- queue, playlists ----
    /**
     * Redraws the list on screen after a change of look or of the queue.
     */
    public static void refreshQueue() {
        MainActivity main = getInstance();
        if (main != null && main.listView != null) {
            main.listView.invalidateViews();
        }
    }
    /**
     * Closes what a screen change leaves open: the search box and the drawer.
     */
    public static void reset() {
        MainActivity main = getInstance();
        if (main != null && main.drawerLayout != null && main.drawerLayout.isDrawerOpen(Gravity.START)) {
            main.drawerLayout.closeDrawer(main.drawerView);
        }
    }
    /**
     * Appends the tapped playlist (coverPath) to the queue.
     */
    public static void saveQueue() {
        MainActivity main = getInstance();
        main.dbHelper.open();
        Section section = DatabaseManager.getPlaylist(main.coverPath);
        main.dbHelper.close();
        if (section != null && section.children != null) {
            appendToQueue(section.children);
        }
    }

    /**
     * Appends items to the queue under a new queue id, and starts playing if nothing plays.
     */
    static void appendToQueue(List<MediaItem> items) {
        boolean wasEmpty = PlayerServiceNewN.playlist.isEmpty();
        PlayerServiceNewN.playlist.addAll(items);
        PlayerServiceNewN.setPlaylist(PlayerServiceNewN.playlist, "" + System.currentTimeMillis());
        if (wasEmpty && !items.isEmpty()) {
            PlayerServiceNewN.currentIndex = 0;
            PlayerServiceNewN.playIndex(0);
            playPauseButton.setVisibility(View.VISIBLE);
        }
        refreshQueue();
    }
    /**
     * Saves the ticked items of the queue to a playlist.
     */
    public static void saveCurrentQueue() {
        new PlaylistDialog(getInstance(), PlaylistDialog.DialogType.ADD_QUEUE, (MediaItem) null).showDialog();
    }
    public static void clearQueue() {
        PlayerServiceNewN.setPlaylist(new ArrayList<MediaItem>(), "");
        PlayerServiceNewN.currentIndex = -1;
        refreshQueue();
    }
    /**
     * Plays a playlist from its first item.
     */
    public static void playPlaylist(Section section) {
        if (section.children == null || section.children.isEmpty()) {
            return;
        }
        getInstance().songs = new ArrayList<MediaItem>(section.children);
        PlayerServiceNewN.setPlaylist(new ArrayList<MediaItem>(section.children), "playlist " + System.currentTimeMillis());
        PlayerServiceNewN.currentIndex = 0;
        PlayerServiceNewN.playIndex(0);
        playPauseButton.setVisibility(View.VISIBLE);
        getInstance().setupPager(0);
    }
    /**
     * Adds one cloud song to a playlist.
     */
    public void addCloudItem(MediaItem item) {
        new PlaylistDialog(this, PlaylistDialog.DialogType.ADD_CLOUD_ITEM, item).showDialog();
    }
    /**
     * Adds a cloud folder's songs to a playlist.
     */
    public void addCloudFolder(ArrayList<MediaItem> items) {
        new PlaylistDialog(this, PlaylistDialog.DialogType.ADD_CLOUD_FOLDER, items).showDialog();
    }
    public void AddItemsToQueue(ArrayList<de.renrira.onedrive.Item> items, String folderId, boolean play) {
    }

    public void addBoxFiles(List<BoxTypedObject> items, String folderId, boolean play) {
    }

    public void addDropboxFiles(List<DbxFileInfo> items, String path, boolean play) {
    }

    public void addDriveFiles(ArrayList<com.google.api.services.drive.model.File> items, String folderId, boolean play) {
    }

    /**
     * Drops a song that was removed from the shown playlist from its list.
     */
    public void removeFromPlaylist(String songPath) {
        if (trackListAdapter != null && playlistFragment != null) {
            for (int i = songs.size() - 1; i >= 0; i--) {
                if (songs.get(i).getPath().equals(songPath)) {
                    songs.remove(i);
                }
            }
            trackListAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Lists the library's files changed within the period chosen in "weeks" (one day to three
     * months), newest first.
     */
    public void showRecentlyAdded() {
        final long day = 24L * 60 * 60 * 1000;
        long[] periods = {day, 3 * day, 7 * day, 14 * day, 21 * day, 30 * day, 61 * day, 91 * day};
        int weeks = PreferenceManager.getDefaultSharedPreferences(this).getInt("weeks", 2);
        long since = System.currentTimeMillis() - periods[Math.max(0, Math.min(7, weeks))];
        final HashMap<String, Long> added = new HashMap<String, Long>();
        for (String path : new ArrayList<String>(AlbumArtCache.getInstance().titles.keySet())) {
            long modified = new File(path).lastModified();
            if (modified >= since) {
                added.put(path, modified);
            }
        }
        ArrayList<String> paths = new ArrayList<String>(added.keySet());
        java.util.Collections.sort(paths, (a, b) -> added.get(b).compareTo(added.get(a)));
        clearBackStack();
        showFiles(paths, resources.getString(R.string.recentPlaylist));
    }
    public static class FileListHolder {
        final ArrayList files;

        public FileListHolder(ArrayList files) {
            this.files = files;
        }
    }

    /**
     * Turns the files of a folder into queue items off the UI thread and appends them.
     */
    public static class PlayListTask extends AsyncTask<FileListHolder, Void, ArrayList<MediaItem>> {
        @Override
        protected ArrayList<MediaItem> doInBackground(FileListHolder... holders) {
            return AlbumArtCache.getInstance().toItems(holders[0].files);
        }

        @Override
        protected void onPostExecute(ArrayList<MediaItem> items) {
            appendToQueue(items);
        }
    }

    // ---- cloud sources ----
    public static Drive getDriveService() {
        return null;
    }

    public static DbxFileSystem getDropboxFileSystem() {
        return null;
    }

    public static void logoutDropbox() {
    }

    public static boolean accumulateSize(com.google.api.services.drive.model.File file) {
        return false;
    }

    public static void startSkyDriveTask() {
    }

    public static void startDropboxTask() {
    }

    public static void startDriveTask() {
    }

    public static void startBoxTask() {
    }

    // ---- local library ----
    /**
     * Offers the playable files of a folder for the queue: OK appends them, the neutral button adds
     * the folder to a playlist instead.
     */
    public static void scanFolder(String path) {
        ArrayList<File> files = playableFiles(path);
        MainActivity main = getInstance();
        AlertDialog dialog = new AlertDialog.Builder(main)
                .setTitle(new File(path).getName())
                .setMessage(files.size() + " " + main.resources.getString(files.size() == 1 ? R.string.song : R.string.songs))
                .setPositiveButton(R.string.ok, new MainActivity$7(files))
                .setNeutralButton(R.string.playlists, (d, which) -> new PlaylistDialog(main, PlaylistDialog.DialogType.ADD_FOLDER, path, null).showDialog())
                .setNegativeButton(R.string.cancel, null)
                .create();
        dialog.setOnShowListener(new MainActivity$8(dialog));
        dialog.show();
    }
    /**
     * Plays a folder now: its playable files become the queue, from the first.
     */
    public static void scanFolder2(String path) {
        MainActivity main = getInstance();
        main.songs = AlbumArtCache.getInstance().toItems(playableFiles(path));
        if (main.songs.isEmpty()) {
            return;
        }
        PlayerServiceNewN.setPlaylist(new ArrayList<MediaItem>(main.songs), path);
        PlayerServiceNewN.currentIndex = 0;
        PlayerServiceNewN.playIndex(0);
        playPauseButton.setVisibility(View.VISIBLE);
        main.setupPager(0);
    }

    static ArrayList<File> playableFiles(String path) {
        ArrayList<File> files = new ArrayList<File>();
        for (File file : FileUtils.listDirectory(path, getInstance())) {
            if (file != null && file.isFile()) {
                files.add(file);
            }
        }
        return files;
    }
    public void loadRootPaths() {
        rootPaths.clear();
        try {
            JSONArray array = new JSONArray(PreferenceManager.getDefaultSharedPreferences(this).getString("rootpaths", "[]"));
            for (int i = 0; i < array.length(); i++) {
                rootPaths.add(array.getString(i));
            }
        } catch (Exception e) {
        }
    }
    public void saveRootPaths() {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("rootpaths", new JSONArray(rootPaths).toString()).commit();
        buildDrawerItems();
    }
    public void initRootPaths() {
        if (rootPaths.isEmpty()) {
            loadRootPaths();
        }
    }
    /**
     * Adds the tapped folder to the library's root paths, which the drawer shows as shortcuts.
     */
    public void addFolderToLibrary() {
        loadRootPaths();
        if (!rootPaths.contains(currentFolder3)) {
            rootPaths.add(currentFolder3);
        }
        saveRootPaths();
    }
    public void addHiddenFolder() {
        dbHelper.open();
        DatabaseManager.createHiddenFoldersTable();
        DatabaseManager.database.execSQL("INSERT INTO HIDDENFOLDERS (path) VALUES (?)", new Object[]{currentFolder3});
        dbHelper.close();
        if (!excludedFolders.contains(currentFolder3)) {
            excludedFolders.add(currentFolder3);
        }
    }
    public void refreshFolderList() {
        if (filesFragment != null && loaderManager != null) {
            loaderManager.restartLoader(0, null, filesFragment);
        }
    }
    public void refreshFolderLists() {
        refreshFolderList();
        buildDrawerItems();
    }
    public void reloadShortcuts() {
        loadLibraryLists();
        buildDrawerItems();
    }
    /**
     * The sort order of file lists: title, name or track number, each ascending or descending.
     */
    public void showSortDialog() {
        String[] orders = {"Title \u2191", "Title \u2193", "Name \u2191", "Name \u2193", "Track \u2191", "Track \u2193"};
        new AlertDialog.Builder(this).setSingleChoiceItems(orders, Settings.getSortOrder(2), (dialog, which) -> {
            Settings.getPreferences().edit().putInt(Settings.SORT_ORDER, which).commit();
            dialog.dismiss();
            refreshFolderList();
        }).show();
    }
    // ---- navigation ----
    public static void clearBackStack() {
        FragmentManager manager = getInstance().getSupportFragmentManager();
        while (manager.getBackStackEntryCount() > 0) {
            manager.popBackStackImmediate();
        }
    }
    /**
     * Fills the drawer for the chosen source: the device's sections and folder shortcuts, or the
     * cloud services with their shortcuts and cache sizes.
     */
    public void buildDrawerItems() {
        drawerEntries.clear();
        drawerEntries.add(new SourceHeader(this));
        boolean expanded = !Settings.isCollapsed();
        if (Settings.getSourceType() != 1) {
            drawerEntries.add(new FolderHeader(this));
            if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("shortcutsfolder", Settings.showFolderShortcuts())) {
                for (String path : rootPaths) {
                    drawerEntries.add(new FolderShortcutItem(new File(path).getName(), path, this));
                }
            }
            drawerEntries.add(new RecentHeader(this));
            drawerEntries.add(new PlaylistsHeader(this));
            if (expanded) {
                drawerEntries.add(new RecentlyAddedHeader(this));
                drawerEntries.add(new ArtistsHeader(this));
                drawerEntries.add(new AlbumsHeader(this));
                drawerEntries.add(new AllHeader(this));
                drawerEntries.add(new RatedHeader(this));
            }
        } else {
            buildCloudItems();
        }
        drawerEntries.add(new MoreHeader(this, !expanded));
        drawerEntries.add(new HelpHeader(this));
        if (drawerList != null) {
            ((NavigationAdapter) drawerList.getAdapter()).notifyDataSetChanged();
        }
    }

    void buildCloudItems() {
    }

    /**
     * A tap on a drawer shortcut opens its folder.
     */
    void openShortcut(DrawerItem item) {
        if (item instanceof FolderShortcutItem) {
            isRootMode = false;
            openFolder(item.getSubtitle(), true);
        }
    }

    void openFolder(String path, boolean newSection) {
        if (newSection) {
            clearBackStack();
        }
        title = new File(path).getName();
        setTitle(title);
        showFragment(new FilesFragment().newInstance(path, this), !newSection);
    }
    /**
     * Opens the drawer section with the given header id.
     */
    public void selectDrawerItem(int id) {
        clearBackStack();
        switch (id) {
            case -101:
                openFolder(startFolder(), true);
                break;
            case -105:
                showFragment(RecentFragment.newInstance(), false);
                break;
            case -107:
                showFragment(new PlaylistFragment(), false);
                break;
            case -115:
                showRecentlyAdded();
                break;
            case -201:
                searchTitle = "Artists";
                showFragment(ArtistsFragment.newInstance(), false);
                break;
            case -202:
                searchTitle = "Albums";
                showFragment(AlbumsFragment.newInstance(), false);
                break;
            case -292:
                searchTitle = resources.getString(R.string.all);
                showFragment(new TagAlbumsFragment(), false);
                break;
            case -2090:
                dbHelper.open();
                HashMap<String, Float> ratings = DatabaseManager.loadRatings();
                dbHelper.close();
                showFiles(new ArrayList<String>(ratings == null ? new ArrayList<String>() : ratings.keySet()), "Rated");
                break;
            default:
                selectCloudItem(id);
        }
    }

    void selectCloudItem(int id) {
    }
    public void updateDrawer() {
        buildDrawerItems();
    }
    public void refreshTitle() {
        setTitle(Settings.getSourceType() == 1 ? resources.getString(R.string.cloud) : title == null ? resources.getString(R.string.app_name) : title);
    }
    public void refreshOptionsMenu() {
    }

    /**
     * Opens the storage root, from where folders can be added to the library.
     */
    public void goHome() {
        isRootMode = true;
        openFolder(Environment.getExternalStorageDirectory().getAbsolutePath(), true);
    }
    /**
     * Opens the start folder unless a screen is already shown.
     */
    public void openStartFolder() {
        if (getSupportFragmentManager().findFragmentById(R.id.content_frame) == null) {
            isRootMode = false;
            openFolder(startFolder(), true);
        }
    }

    /**
     * The first library folder, or the music folder of the storage, or the storage itself.
     */
    String startFolder() {
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        return !rootPaths.isEmpty() ? rootPaths.get(0) : music.isDirectory() ? music.getAbsolutePath()
                : Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * The first-run question where to start: at the storage root or in the music folder.
     */
    void showStartDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(R.string.rootPaths)
                .setPositiveButton(R.string.allPath, new MainActivity$64(this))
                .setNeutralButton(R.string.files, new MainActivity$65(this))
                .setNegativeButton(R.string.cancel, null)
                .create();
        dialog.setOnDismissListener(new MainActivity$66(this));
        dialog.setOnShowListener(new MainActivity$67(this, dialog));
        dialog.show();
    }
    /**
     * The look of the lists, computed from the preferences and the screen by applyTheme.
     */
    public static class Theme {
        public static boolean adaptiveTheme;
        public static boolean hasCardStyle;
        public static boolean horizontal;
        public static int backgroundColor;
        public static int cardBackgroundRes;
        public static int fileIconRes;
        public static int handleIconRes;
        public static int mediumBubbleRes;
        public static int cornerRadius;
        public static int columnCount;
        public static int columnWidth;
        public static int displayWidth;
        public static int screenWidth;
        public static int panelWidth;
        public static int iconSize;
        public static int horizontalMargin;
        public static int verticalMargin;
        public static int normalTextColorValue;
        public static int secondaryTextColor;
        public static int accentColor;
        public static int accentColor2;
        public static float largeTextSize;
        public static float songTextSize;
        public static float subTextSize;
        public static Resources currentTheme;
        public static List<Integer> colorPalette = new ArrayList<Integer>();

        /**
         * Recomputes the look from the preferences and the screen: card size (prefcardssize), text
         * size (TEXTSIZE2), two cards per row (horizontal), card style (NEWCARDS, NEWCARDSLIGHT,
         * NEWSPACING, NEWCOLOR), colour art (COLORART) and the list background colour.
         */
        public static void applyTheme(Resources res) {
            if (res == null) {
                return;
            }
            currentTheme = res;
            android.content.SharedPreferences prefs = Settings.getPreferences();
            float density = res.getDisplayMetrics().density;
            screenWidth = res.getDisplayMetrics().widthPixels;
            displayWidth = screenWidth;
            panelWidth = screenWidth / 2;
            horizontal = res.getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE;
            adaptiveTheme = prefs.getBoolean("horizontal", false);
            hasCardStyle = Settings.isStyleCards();
            // prefcardssize: 3 tiny, 0 small, 1 normal, 2 large.
            int[] cardSizes = {72, 96, 128, 48};
            columnWidth = (int) (cardSizes[Math.max(0, Math.min(3, prefs.getInt("prefcardssize", 1)))] * density);
            // TEXTSIZE2: 0 tiny to 4 extra large.
            float[] textSizes = {12, 14, 16, 18, 22};
            songTextSize = textSizes[Math.max(0, Math.min(4, prefs.getInt("TEXTSIZE2", 2)))];
            subTextSize = songTextSize - 2;
            largeTextSize = songTextSize + 4;
            columnCount = 2;
            iconSize = (int) (4 * density);
            int spacing = Settings.isNewSpacing() ? 8 : 2;
            horizontalMargin = (int) (spacing * density);
            verticalMargin = (int) (spacing * density);
            boolean light = !hasCardStyle || Settings.isNewCardsLight();
            normalTextColorValue = light ? Color.BLACK : Color.WHITE;
            secondaryTextColor = light ? Color.DKGRAY : Color.LTGRAY;
            cardBackgroundRes = light ? R.drawable.item_background_holo_light : R.drawable.item_background_holo_dark;
            handleIconRes = R.drawable.moreoverflow_light;
            fileIconRes = R.drawable.ic_media_play;
            cornerRadius = R.drawable.bubble_medium;
            mediumBubbleRes = R.drawable.bubble_medium_low_opacity;
            int[] colours = {R.color.holo_blue_light, R.color.holo_green_light, R.color.holo_orange_light,
                    R.color.holo_red_light, R.color.holo_purple_light, R.color.holo_blue_bright};
            colorPalette = new ArrayList<Integer>();
            for (int colour : colours) {
                colorPalette.add(res.getColor(colour));
            }
            accentColor = colorPalette.get(Math.max(0, Math.min(colorPalette.size() - 1, Settings.getNewColor())));
            accentColor2 = accentColor;
            backgroundColor = prefs.getInt("backgroundcolor2", Color.parseColor("#dbdbdb"));
            MainActivity.colorEnabled = Settings.isColorArt();
            MainActivity.accentColor = accentColor;
            MainActivity.highlightTextColor = accentColor;
            MainActivity.coverSize = columnWidth;
            config.itemWidth = screenWidth / 2;
            config.landscape = horizontal;
            config.titleTextSize = songTextSize;
            config.infoTextSize = subTextSize;
            config.highlightColor = accentColor;
            config.iconResource = fileIconRes;
            config.titleColor = normalTextColorValue;
            config.subtitleColor = secondaryTextColor;
            MainActivity main = getInstance();
            if (main != null && main.listView != null) {
                main.listView.setBackgroundColor(backgroundColor);
                main.listView.invalidateViews();
            }
        }

        public static void applyResources(Resources res) {
            applyTheme(res);
        }

        /**
         * Sets the list background colour (the colour picker and the action-bar colours) and keeps it.
         */
        public static void setBackgroundColor2(int color) {
            Settings.getPreferences().edit().putInt("backgroundcolor2", color).commit();
            backgroundColor = color;
            MainActivity main = getInstance();
            if (main != null) {
                if (main.getActionBar() != null) {
                    main.getActionBar().setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(color));
                }
                if (main.listView != null) {
                    main.listView.setBackgroundColor(color);
                }
            }
        }
    }

    /**
     * Sizes and colours of the file rows (FileListAdapter2).
     */
    public static class ListConfig {
        public int itemWidth;
        public boolean landscape;
        public float titleTextSize;
        public float infoTextSize;
        public int highlightColor;
        public int iconResource;
        public int titleColor;
        public int subtitleColor;
    }
}
