package de.renrira.beat;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Visualizer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SearchView;
import android.widget.SeekBar;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.box.boxandroidlibv2.BoxAndroidClient;
import com.box.boxandroidlibv2.BoxAndroidConfig;
import com.box.boxandroidlibv2.activities.OAuthActivity;
import com.box.boxandroidlibv2.dao.BoxAndroidOAuthData;
import com.box.boxjavalibv2.dao.BoxTypedObject;
import com.doomonafireball.betterpickers.radialtimepicker.RadialTimePickerDialog;
import com.dropbox.sync.android.DbxAccountManager;
import com.dropbox.sync.android.DbxException;
import com.dropbox.sync.android.DbxFileInfo;
import com.dropbox.sync.android.DbxFileSystem;
import com.google.api.services.drive.Drive;
import com.jfeinstein.jazzyviewpager.JazzyViewPager;
import com.nhaarman.supertooltips.ToolTip;
import com.nhaarman.supertooltips.ToolTipRelativeLayout;
import com.nhaarman.supertooltips.ToolTipView;
import com.preferences.PrefsHolder;

import de.renrira.adapter.DriveFileAdapter;
import de.renrira.adapter.DeviceFileAdapter;
import de.renrira.adapter.BoxFileAdapter;
import de.renrira.adapter.DropboxFileAdapter;
import de.renrira.adapter.SkyDriveFileAdapter;
import de.renrira.adapter.NavigationAdapter;
import de.renrira.adapter.PresetSpinnerAdapter;
import de.renrira.adapter.TrackListAdapter;
import de.renrira.adapter.PlaylistsAdapter;
import de.renrira.adapter.TwoPaneAdapter;
import de.renrira.albumcoveroptions.CoverOptionsWizard;
import de.renrira.audioutils.PlayerServiceNewN;
import de.renrira.dialog.SlideUpMenuDialog;
import de.renrira.drawer.AlbumsHeader;
import de.renrira.drawer.AllHeader;
import de.renrira.drawer.ArtistsHeader;
import de.renrira.drawer.BoxCacheHeader;
import de.renrira.drawer.BoxHeader;
import de.renrira.drawer.DropboxCacheHeaderItem;
import de.renrira.drawer.DropboxHeader;
import de.renrira.drawer.FolderHeader;
import de.renrira.drawer.FolderShortcutItem;
import de.renrira.drawer.GoogleDriveCacheHeaderItem;
import de.renrira.drawer.GoogleDriveHeader;
import de.renrira.drawer.GoogleDriveShortcutItem;
import de.renrira.drawer.HelpHeader;
import de.renrira.drawer.MoreHeader;
import de.renrira.drawer.PlaylistsHeader;
import de.renrira.drawer.RatedHeader;
import de.renrira.drawer.RecentHeader;
import de.renrira.drawer.RecentlyAddedHeader;
import de.renrira.drawer.SkyDriveHeader;
import de.renrira.drawer.SkyDriveShortcutItem;
import de.renrira.drawer.SkydriveCacheHeader;
import de.renrira.drawer.SourceHeader;
import de.renrira.frags.AlbumsFragment;
import de.renrira.frags.ArtistsFragment;
import de.renrira.frags.BoxFragment;
import de.renrira.frags.DropBoxFragment;
import de.renrira.frags.FilesFragment;
import de.renrira.frags.GoogleDriveFragment;
import de.renrira.frags.PlaylistFragment;
import de.renrira.frags.PlaylistItemFragment;
import de.renrira.frags.RecentFragment;
import de.renrira.frags.SearchFragment;
import de.renrira.frags.SkyDriveFragment;
import de.renrira.frags.TagAlbumsFragment;
import de.renrira.graphics.BubbleImageView;
import de.renrira.graphics.MyImageView;
import de.renrira.model.BoxItem2;
import de.renrira.model.DriveItem;
import de.renrira.model.DropboxItem;
import de.renrira.model.ListRow;
import de.renrira.model.MediaItem;
import de.renrira.model.SampleData;
import de.renrira.model.Section;
import de.renrira.model.SkydriveItem;
import de.renrira.onedrive.FileItem;
import de.renrira.onedrive.Item;
import de.renrira.onedrive.OneDriveScopes;
import de.renrira.utils.ActionBarClick;
import de.renrira.utils.BoxItemHelper;
import de.renrira.utils.CardSizeClick;
import de.renrira.utils.CardStyleClick;
import de.renrira.utils.ChatHeadService;
import de.renrira.utils.ColorPickerClick;
import de.renrira.utils.DialogShowListener;
import de.renrira.utils.DrawBubblesListener;
import de.renrira.utils.DrawerItem;
import de.renrira.utils.SkyDriveUtils;
import de.renrira.utils.DriveUtils;
import de.renrira.utils.DropboxUtils;
import de.renrira.utils.FileUtils;
import de.renrira.utils.GalleryDialogClick;
import de.renrira.utils.PlayButtonListener;
import de.renrira.utils.PlaylistDialog;
import de.renrira.utils.PreferenceWithHeaders;
import de.renrira.utils.Settings;
import de.renrira.utils.TextSizeClick;
import de.renrira.utils.ThemeButtonClick;
import de.renrira.utils.ThemeDialogs;
import de.renrira.utils.ThemeHolder;
import de.renrira.utils.TranslucentListener;

import org.json.JSONArray;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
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
    public ThemeDialogs themeDialogs;
    public ThemeHolder themeHolder;
    public PurchaseHelper purchaseHelper;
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
    View playerPanel;
    View playerDetails;
    TextView slideUpTitle;
    JazzyViewPager playerPager;
    ArrayList<MediaItem> pagerItems = new ArrayList<MediaItem>();
    SeekBar seekBar;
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
    public PlaylistsAdapter playbackController;
    public String coverPath;
    public DatabaseManager dbHelper;
    public DatabaseManager databaseManager;
    public TrackListAdapter trackListAdapter;
    public PlaylistItemFragment playlistFragment;

    public String driveFolderPath;
    public String driveFileTitle;
    public String fileRoot;
    public ArrayList<String> folderPaths = new ArrayList<String>();
    public DriveFileAdapter driveAdapter;
    public String currentPath;
    public String cloudFolderTitle;
    public double googleDriveSizeMb;
    public String dropboxFolderPath;
    public String dropboxTitle;
    public String searchQuery;
    public DropboxFileAdapter dropboxAdapter;
    public ArrayList<String> hiddenFolders = new ArrayList<String>();
    public DropBoxFragment dropboxLoader;
    public String dropboxCurrentPath;
    public String dropboxCurrentName;
    public double dropboxSizeMb;
    public String boxFolderPath;
    public String dialogMessage;
    public String boxFolderId;
    public BoxFileAdapter boxAdapter;
    public BoxFragment boxLoader;
    public ArrayList<String> hiddenBoxPaths = new ArrayList<String>();
    public ArrayList<String> boxPaths = new ArrayList<String>();
    public ArrayList<String> excludedFolderIds = new ArrayList<String>();
    public String lastPath;
    public String coverUrl;
    public double boxSizeMb;
    /** Placeholders: the app's Dropbox key and secret and Box client id and secret go here. */
    static final String DROPBOX_APP_KEY = "DROPBOX_APP_KEY";
    static final String DROPBOX_APP_SECRET = "DROPBOX_APP_SECRET";
    static final String BOX_CLIENT_ID = "BOX_CLIENT_ID";
    static final String BOX_CLIENT_SECRET = "BOX_CLIENT_SECRET";
    static final int DROPBOX_LINK_REQUEST = 7;
    static final int BOX_SIGN_IN_REQUEST = 8;
    static final int DRIVE_ACCOUNT_REQUEST = 9;
    /** The Box or Drive folder to open once its sign-in has answered. */
    String signInFolderId;
    String signInFolderTitle;
    public String localFolderPath;
    public String filterText;
    public String cachedUrl;
    public ArrayList<String> hiddenSkydriveFolders = new ArrayList<String>();
    public ArrayList<String> hiddenFolderPaths = new ArrayList<String>();
    public SkyDriveFileAdapter currentAdapter;
    public double skyDriveSizeMb;

    public String menuPath;
    public ArrayList<String> rootPaths = new ArrayList<String>();
    public ArrayList<String> excludedFolders = new ArrayList<String>();
    public DeviceFileAdapter listAdapter;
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
        PlayerServiceNewN.dropboxAccountManager = DbxAccountManager.getInstance(getApplicationContext(), DROPBOX_APP_KEY, DROPBOX_APP_SECRET);
        connectBox();

        // A returning user chose a source on an earlier start.
        boolean returning = Settings.getSourceType() != -1;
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
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openShortcut(drawerEntries.get(position));
            }
        });
        toolTipLayout = (ToolTipRelativeLayout) findViewById(R.id.tooltip_layout);
        playPauseButton = findViewById(R.id.play_pause);
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayerServiceNewN.togglePlayback();
            }
        });
        albumArt = (BubbleImageView) findViewById(R.id.album_art);
        albumArtSmall = (BubbleImageView) findViewById(R.id.album_art_small);
        coverRow1 = (ViewGroup) findViewById(R.id.cover_row1);
        coverRow2 = (ViewGroup) findViewById(R.id.cover_row2);
        coverRow4 = (ViewGroup) findViewById(R.id.cover_row4);
        bottomContainer = (ViewGroup) findViewById(R.id.bottom_container);
        setupEqualizer();
        if (Settings.isVisualizerEnabled()) {
            showVisualizer(Settings.getVisualizerType());
        }
        chatHeadsHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                // Message 0 (re)starts the chat head while it is switched on.
                if (Settings.getPreferences().getBoolean("chatheads", false)) {
                    startService(new Intent(MainActivity.this, ChatHeadService.class));
                }
                return true;
            }
        });
        chatHeadsHandler.sendEmptyMessage(0);
        setupPlayerPanel();
        buildDrawerItems();
        setupThemeControls();
        applyCoverOptions();
        if (!Settings.isMigrated()) {
            // The cloud caches of older versions, kept in the internal cache, move to cacheRoot
            // once. execute() runs one task at a time, so MIGRATED is stored after the move.
            for (String source : new String[]{"dropbox", "googledrive", "box", "skydrive"}) {
                if (new File(getCacheDir(), source).isDirectory()) {
                    AlbumArtCache.getInstance().new MoveFilesTask().execute();
                    break;
                }
            }
            AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    Settings.getPreferences().edit().putBoolean("MIGRATED", true).commit();
                }
            });
        }
        purchaseHelper = new PurchaseHelper(this, typeface);
        Intent billing = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        billing.setPackage("com.android.vending");
        bindService(billing, billingConnection, Context.BIND_AUTO_CREATE);

        startService(new Intent(this, PlayerServiceNewN.class));
        if (Settings.getSourceType() == 1) {
            drawerLayout.openDrawer(Gravity.START);
        } else if (rootPaths.isEmpty()) {
            showStartDialog();
        } else {
            openStartFolder();
            if (returning) {
                showRateDialog();
            }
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
        suggestions.setFilterQueryProvider(new SearchSuggestionQuery(this));
        searchView.setSuggestionsAdapter(suggestions);
        searchView.setOnSuggestionListener(new SuggestionListener(suggestions));
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchActive = true;
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                searchActive = false;
                return false;
            }
        });
        menu.add(R.string.searchIn).setActionView(searchView).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        addSoundItems(menu);
        menu.add(R.string.settings).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                startActivityForResult(new Intent(MainActivity.this, PreferenceWithHeaders.class), SETTINGS_REQUEST);
                return true;
            }
        });
        menu.add(R.string.removeAds).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                purchaseHelper.showPurchaseDialog();
                return true;
            }
        });
        return true;
    }

    static final int SETTINGS_REQUEST = 497;
    static final int COVER_OPTIONS_REQUEST = 498;

    /**
     * Results of the gallery (496: the picked picture becomes the background), the settings (OK:
     * "remove ads" was chosen; "prefscover": the cover header was), the cover wizard, a purchase
     * (1001), and the Box and Drive sign-ins (kept, then the folder asked for opens).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 496 && resultCode == RESULT_OK && data != null && data.getData() != null) {
            setGalleryBackground(data.getData());
        } else if (requestCode == SETTINGS_REQUEST) {
            if (resultCode == RESULT_OK) {
                purchaseHelper.showPurchaseDialog();
            } else if (data != null && data.getBooleanExtra("prefscover", false)) {
                startActivityForResult(new Intent(this, CoverOptionsWizard.class), COVER_OPTIONS_REQUEST);
            }
            // The background switch and the unhidden folders show at once.
            Theme.applyTheme(resources);
            updateBackgroundImage(true);
            refreshFolderList();
        } else if (requestCode == COVER_OPTIONS_REQUEST) {
            applyCoverOptions();
            AlbumArtCache.getInstance().clearCaches();
            refreshQueue();
        } else if (requestCode == 1001 && resultCode == RESULT_OK) {
            new Thread(purchaseHelper.ownedPurchasesQuery).start();
        } else if (requestCode == BOX_SIGN_IN_REQUEST && resultCode == RESULT_OK) {
            BoxAndroidOAuthData oauth = data.getParcelableExtra(OAuthActivity.BOX_CLIENT_OAUTH);
            Settings.getPreferences().edit().putString("boxauth", oauth.getAccessToken()).commit();
            openBox(signInFolderId, signInFolderTitle);
        } else if (requestCode == DRIVE_ACCOUNT_REQUEST && resultCode == RESULT_OK) {
            PrefsHolder.getEditor().putString("ACCOUNT", data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME)).commit();
            openDrive(signInFolderId, signInFolderTitle);
        }
    }

    @Override
    protected void onDestroy() {
        unbindService(billingConnection);
        if (visualizer != null) {
            visualizer.release();
        }
        if (equalizer != null && isChangingConfigurations()) {
            equalizer.release();
        }
        super.onDestroy();
    }

    /**
     * The store's billing service: PurchaseHelper asks it what the user owns and what is for sale.
     */
    final class BillingConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            purchaseHelper.billingService = IInAppBillingService.Stub.asInterface(service);
            if (purchaseHelper.billingService != null) {
                new Thread(purchaseHelper.ownedPurchasesQuery).start();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            purchaseHelper.billingService = null;
        }
    }

    final BillingConnection billingConnection = new BillingConnection();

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
        replace(folderPaths, DatabaseManager.loadHiddenDriveFolders());
        replace(hiddenSkydriveFolders, DatabaseManager.loadHiddenSkydriveFolders());
        replace(boxPaths, DatabaseManager.loadHiddenDropboxFolders());
        replace(hiddenBoxPaths, DatabaseManager.loadHiddenBoxFolders());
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

    /**
     * Wires the now-playing panel: a tap on the bar slides the details up or down, the menu button
     * opens SlideUpMenuDialog, a swipe of the art pager plays that track and moving the seek bar
     * seeks the player.
     */
    void setupPlayerPanel() {
        playerPanel = findViewById(R.id.player_panel);
        playerDetails = findViewById(R.id.player_details);
        slideUpTitle = (TextView) findViewById(R.id.slideUpTitle);
        playerPager = (JazzyViewPager) findViewById(R.id.player_pager);
        playerPager.setOnPageChangeListener(new PlayerPageListener());
        seekBar = (SeekBar) findViewById(R.id.seek_bar);
        seekBar.setMax(100);
        seekBar.setOnSeekBarChangeListener(new SeekListener());
        albumArtView2 = albumArt;
        isPlayerVisible = false;
        findViewById(R.id.player_bar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPlayerDetails(!isPlayerVisible);
            }
        });
        findViewById(R.id.player_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int[] at = new int[2];
                v.getLocationInWindow(at);
                new SlideUpMenuDialog(MainActivity.this, Math.max(0, at[1] - (int) (3 * 48 * resources.getDisplayMetrics().density))).show();
            }
        });
        setupPager(0);
    }

    /**
     * Slides the details (art pager and seek bar) up or down; the art's slow zoom runs while they
     * show. A slide also takes away the "slide up" tooltip.
     */
    void showPlayerDetails(boolean show) {
        isPlayerVisible = show;
        playerDetails.setVisibility(show ? View.VISIBLE : View.GONE);
        if (toolTipView != null) {
            toolTipView.d();
            toolTipView = null;
        }
        if (show) {
            Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
            slide.setDuration(200);
            playerDetails.startAnimation(slide);
            albumArt.setImageBitmap(AlbumArtCache.getInstance().getCurrentBackground());
            animateView(albumArtView2);
        } else {
            albumArtView2.animate().cancel();
        }
    }

    /**
     * Shows the download of a cloud track (from ProgressUpdateTask) as the seek bar's secondary
     * progress.
     */
    public static void setSeekPosition(int percent) {
        MainActivity main = getInstance();
        if (main != null && main.seekBar != null) {
            main.seekBar.setSecondaryProgress(percent);
        }
    }

    /**
     * Shows the playback position (from the service) on the seek bar.
     */
    public static void setPlayPosition(int percent) {
        MainActivity main = getInstance();
        if (main != null && main.seekBar != null) {
            main.seekBar.setProgress(percent);
        }
    }

    /**
     * Moving the seek bar seeks the player; the position is kept in currentSize for a resume.
     */
    final class SeekListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            long duration = PlayerServiceNewN.getPlayerDuration(PlayerServiceNewN.mediaPlayer);
            if (fromUser && duration > 1) {
                PlayerServiceNewN.currentSize = duration * progress / 100;
                PlayerServiceNewN.mediaPlayer.seekTo((int) PlayerServiceNewN.currentSize);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
        }
    }

    /**
     * DropBoxFragment's way to show the current background.
     */
    public void setSeekPosition(Bitmap background) {
        applyCoverArt(background);
    }

    public static void notifyPlayerPaused() {
        notifyPlayerChanged();
    }

    /**
     * The player's track or state changed (also from StreamBuffer's download thread): the panel
     * shows it.
     */
    public static void notifyPlayerChanged() {
        final MainActivity main = getInstance();
        if (main != null) {
            main.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    main.refreshPlayer();
                }
            });
        }
    }

    /**
     * The sleep timer's time picker (its time goes to setSleepTimer).
     */
    void showSleepTimer() {
        Calendar now = Calendar.getInstance();
        RadialTimePickerDialog.newInstance(new SleepTimerSet(this), now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true)
                .show(getSupportFragmentManager(), "timePicker");
    }

    /**
     * Sleep timer: playback pauses at the picked time of day, tomorrow if that time has passed
     * today. A new pick replaces the last one.
     */
    static void setSleepTimer(MainActivity activity, int hourOfDay, int minute) {
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, hourOfDay);
        at.set(Calendar.MINUTE, minute);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        if (at.getTimeInMillis() <= System.currentTimeMillis()) {
            at.add(Calendar.DAY_OF_MONTH, 1);
        }
        Intent pause = new Intent(activity, PlayerServiceNewN.class).putExtra("req", "pauseit");
        PendingIntent operation = PendingIntent.getService(activity, 0, pause, PendingIntent.FLAG_UPDATE_CURRENT);
        ((AlarmManager) activity.getSystemService(ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, at.getTimeInMillis(), operation);
        Toast.makeText(activity, activity.getString(R.string.sleepTimerSet, hourOfDay, minute), Toast.LENGTH_SHORT).show();
    }

    /**
     * Takes the text size (TEXTSIZE2) into the look, which the rows take when they are made.
     */
    public void updateTextSize() {
        Theme.applyTheme(resources);
    }

    /**
     * Lets the screen show through the status and navigation bars while TRANSLUCENT is on.
     */
    public void setupTranslucentDecor() {
        int flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
        if (Settings.getPreferences().getBoolean("TRANSLUCENT", false)) {
            getWindow().addFlags(flags);
        } else {
            getWindow().clearFlags(flags);
        }
    }

    /**
     * Hides the status bar, which a dialog over the search box brought back.
     */
    public void hideSystemUi() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /**
     * Keeps the covers behind the list in step with the BACKGROUND preference, which card style
     * turns off: they are filled (again when refresh is asked) or taken away.
     */
    public void updateBackgroundImage(boolean refresh) {
        backgroundEnabled = !Theme.hasCardStyle && Settings.getPreferences().getBoolean("BACKGROUND", false);
        if (!backgroundEnabled) {
            coverRow1.removeAllViews();
            coverRow2.removeAllViews();
            coverRow4.removeAllViews();
            bottomContainer.removeAllViews();
        } else if (refresh || coverRow1.getChildCount() == 0) {
            artworkIndex = 0;
            pendingItems.clear();
            loadFolder();
        }
    }

    /**
     * Shows art, the current background (a placeholder, a picked picture or the default), behind
     * the list.
     */
    public void applyCoverArt(Bitmap art) {
        ((ImageView) findViewById(R.id.background_image)).setImageBitmap(art);
    }

    /**
     * Loads the cover of the playing track (path is its file, or its id in the cloud) into the bar;
     * AlbumArtCache's task also hands it to the service (notification and widget) and the chat head.
     */
    public void applyCoverArt(String path) {
        ListRow row = new ListRow(path, albumArtSmall, null, true, 400, 400, null, null, null, null);
        AlbumArtCache cache = AlbumArtCache.getInstance();
        int index = PlayerServiceNewN.currentIndex;
        String kind = index >= 0 && index < PlayerServiceNewN.playlist.size() ? PlayerServiceNewN.playlist.get(index).getKind() : "device";
        if (kind.equals("dropbox")) {
            cache.loadDropboxChatHead(row);
        } else if (kind.equals("box")) {
            cache.loadBoxChatHead(row);
        } else if (kind.equals("drive")) {
            cache.loadDriveChatHead(row);
        } else if (kind.equals("skydrive")) {
            cache.loadSkyDriveChatHead(row);
        } else {
            cache.loadPlayerArt(row);
        }
    }

    /**
     * RecentFragment's and PlaylistItemFragment's way to show the current background.
     */
    public void applyBackground(Bitmap art) {
        applyCoverArt(art);
    }

    Visualizer visualizer;
    ImageView visualizerView;

    /**
     * Shows what plays on audio session 1 in a strip on top of the player panel: the wave for
     * R.id.visualizer_wave, else bars of the spectrum.
     */
    public void showVisualizer(int type) {
        if (visualizerView == null) {
            visualizerView = new ImageView(this);
            visualizerView.setScaleType(ImageView.ScaleType.FIT_XY);
            ((ViewGroup) findViewById(R.id.player_panel)).addView(visualizerView, 0, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, (int) (48 * resources.getDisplayMetrics().density)));
        }
        visualizerView.setVisibility(View.VISIBLE);
        try {
            if (visualizer == null) {
                visualizer = new Visualizer(1);
                visualizer.setCaptureSize(128);
            }
            boolean wave = type == R.id.visualizer_wave;
            visualizer.setEnabled(false);
            visualizer.setDataCaptureListener(new VisualizerDrawer(), Visualizer.getMaxCaptureRate() / 2, wave, !wave);
            visualizer.setEnabled(true);
        } catch (Throwable t) {
            // The device offers no visualizer for the session.
            visualizerView.setVisibility(View.GONE);
        }
    }

    void hideVisualizer() {
        if (visualizer != null) {
            visualizer.setEnabled(false);
        }
        if (visualizerView != null) {
            visualizerView.setVisibility(View.GONE);
        }
    }

    /**
     * Applies the kind of visualizer checked in the sound dialog while the visualizer is on.
     */
    public void setVisualizer(int checkedId) {
        if (Settings.isVisualizerEnabled()) {
            showVisualizer(checkedId);
        }
    }

    /**
     * Draws each capture into a new bitmap of the strip, in the accent colour.
     */
    final class VisualizerDrawer implements Visualizer.OnDataCaptureListener {
        final Paint paint = new Paint();
        final Bitmap strip = Bitmap.createBitmap(256, 64, Bitmap.Config.ARGB_8888);

        VisualizerDrawer() {
            paint.setColor(Theme.accentColor | 0xff000000);
            paint.setStrokeWidth(2);
        }

        /** The wave: 8-bit unsigned samples, 128 is silence. */
        @Override
        public void onWaveFormDataCapture(Visualizer v, byte[] wave, int samplingRate) {
            Canvas canvas = clear();
            float step = 256f / (wave.length - 1);
            for (int i = 1; i < wave.length; i++) {
                canvas.drawLine((i - 1) * step, 64 - (wave[i - 1] & 0xff) / 4f, i * step, 64 - (wave[i] & 0xff) / 4f, paint);
            }
            visualizerView.setImageBitmap(strip);
            visualizerView.invalidate();
        }

        /** Bars: the magnitudes of the 16 lowest bins; bin k is fft[2k] (real) and fft[2k+1]. */
        @Override
        public void onFftDataCapture(Visualizer v, byte[] fft, int samplingRate) {
            Canvas canvas = clear();
            int bars = Math.min(16, fft.length / 2 - 1);
            for (int k = 1; k <= bars; k++) {
                float height = Math.min(64, (float) Math.hypot(fft[2 * k], fft[2 * k + 1]) / 2);
                canvas.drawRect((k - 1) * 16 + 1, 64 - height, k * 16 - 1, 64, paint);
            }
            visualizerView.setImageBitmap(strip);
            visualizerView.invalidate();
        }

        Canvas clear() {
            strip.eraseColor(Color.TRANSPARENT);
            return new Canvas(strip);
        }
    }

    /**
     * Builds the art pager over the queue, with the swipe effect of the settings, at the playing
     * track. FilesFragment passes the queue index and ThemeButtonClick the effect id; both are
     * read from PlayerServiceNewN and Settings here.
     */
    public void setupPager(int index) {
        if (playerPager == null) {
            return;
        }
        // The effect ids of ThemeButtonClick, 0 to 11.
        JazzyViewPager.TransitionEffect[] effects = {JazzyViewPager.TransitionEffect.Accordion, JazzyViewPager.TransitionEffect.CubeIn,
                JazzyViewPager.TransitionEffect.CubeOut, JazzyViewPager.TransitionEffect.FlipHorizontal, JazzyViewPager.TransitionEffect.FlipVertical,
                JazzyViewPager.TransitionEffect.RotateDown, JazzyViewPager.TransitionEffect.RotateUp, JazzyViewPager.TransitionEffect.Stack,
                JazzyViewPager.TransitionEffect.Standard, JazzyViewPager.TransitionEffect.Tablet, JazzyViewPager.TransitionEffect.ZoomIn,
                JazzyViewPager.TransitionEffect.ZoomOut};
        playerPager.setTransitionEffect(effects[Math.max(0, Math.min(effects.length - 1, Settings.getSwipeAnimation()))]);
        pagerItems = new ArrayList<MediaItem>(PlayerServiceNewN.playlist);
        playerPager.setAdapter(new PlayerPagerAdapter(pagerItems));
        refreshPlayer();
    }

    public void setPage(int index) {
        if (playerPager != null && index >= 0 && index < pagerItems.size() && playerPager.getCurrentItem() != index) {
            playerPager.setCurrentItem(index, isPlayerVisible);
        }
    }

    /**
     * One page of the art pager per track of the queue, each with its art from AlbumArtCache.
     */
    final class PlayerPagerAdapter extends android.support.v4.view.PagerAdapter {
        final ArrayList<MediaItem> items;

        PlayerPagerAdapter(ArrayList<MediaItem> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            android.widget.FrameLayout page = new android.widget.FrameLayout(MainActivity.this);
            MyImageView art = new MyImageView(MainActivity.this);
            int size = (int) (220 * resources.getDisplayMetrics().density);
            page.addView(art, new android.widget.FrameLayout.LayoutParams(size, size, Gravity.CENTER));
            AlbumArtCache.getInstance().loadItemArt(items.get(position), art);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object page) {
            container.removeView((View) page);
        }

        @Override
        public boolean isViewFromObject(View view, Object page) {
            return view == page;
        }
    }

    /**
     * Swiping to a page plays that track of the queue.
     */
    final class PlayerPageListener extends android.support.v4.view.ViewPager.SimpleOnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            if (position != PlayerServiceNewN.currentIndex && position < PlayerServiceNewN.playlist.size()) {
                PlayerServiceNewN.currentSize = 0;
                PlayerServiceNewN.playIndex(position);
            }
        }
    }

    /**
     * Shows the playing track in the panel: its title, the play or pause icon, its page of the art
     * pager and its cover. The panel shows only while there is a track.
     */
    public void refreshPlayer() {
        if (playerPanel == null) {
            return;
        }
        ArrayList<MediaItem> queue = PlayerServiceNewN.playlist;
        int index = PlayerServiceNewN.currentIndex;
        playerPanel.setVisibility(PlayerServiceNewN.currentTitle != null || (index >= 0 && index < queue.size()) ? View.VISIBLE : View.GONE);
        if (index < 0 || index >= queue.size()) {
            return;
        }
        if (!queue.equals(pagerItems)) {
            setupPager(index);
            return;
        }
        playPauseButton.setVisibility(View.VISIBLE);
        ((ImageButton) playPauseButton).setImageResource(PlayerServiceNewN.paused ? R.drawable.ic_media_play : R.drawable.ic_media_pause);
        slideUpTitle.setText(PlayerServiceNewN.currentTitle != null ? PlayerServiceNewN.currentTitle : queue.get(index).getTitle());
        setPage(index);
        String path = queue.get(index).getPath();
        if (!path.equals(playingPath)) {
            playingPath = path;
            seekBar.setProgress(0);
            seekBar.setSecondaryProgress(0);
            applyCoverArt(path);
        }
        if (!Settings.isTooltipSlideUpShown()) {
            slideUpTitle.post(new Runnable() {
                @Override
                public void run() {
                    showSlideUpTooltip();
                }
            });
        }
    }

    /**
     * The one-time hint to slide the player up, unless FilesFragment has shown it already.
     */
    void showSlideUpTooltip() {
        if (Settings.isTooltipSlideUpShown() || playerPanel.getVisibility() != View.VISIBLE) {
            return;
        }
        Settings.getPreferences().edit().putBoolean("tooltipslideup", true).commit();
        ToolTip toolTip = new ToolTip().withText(resources.getString(R.string.tooltipSlideUp));
        toolTip.c = Color.parseColor("#669900");
        toolTip.g = false;
        toolTip.f = ToolTip.AnimationType.FROM_TOP;
        toolTipView = toolTipLayout.showToolTipForView(toolTip, slideUpTitle);
        toolTipView.setOnToolTipViewClickedListener(new TooltipIgnoreClick(this));
    }

    /**
     * After a list's art has loaded: the panel shows the playing track; expanded also slides the
     * details up.
     */
    public void playItem(boolean expanded) {
        refreshPlayer();
        if (expanded && !isPlayerVisible) {
            showPlayerDetails(true);
        }
    }

    /**
     * One slow zoom of the art, in or out, after a rest; ArtZoomListener asks for the next when it
     * ends, as long as the details show. No frames are drawn for it while it rests.
     */
    public void animateView(final View view) {
        if (view == null || !isPlayerVisible) {
            return;
        }
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isPlayerVisible && !animationStopped) {
                    float scale = view.getScaleX() > 1f ? 1f : 1.15f;
                    view.animate().scaleX(scale).scaleY(scale).setDuration(4000).setListener(new ArtZoomListener(MainActivity.this));
                }
            }
        }, 4000);
    }

    /**
     * Fills the four cover rows behind the list, three covers a row, with the covers of the start
     * folder: of each of its folders (by its first song) and of each of its songs. pendingItems
     * holds them, artworkIndex counts those placed.
     */
    public void loadFolder() {
        ViewGroup[] rows = {coverRow1, coverRow2, coverRow4, bottomContainer};
        if (artworkIndex == 0) {
            for (ViewGroup row : rows) {
                row.removeAllViews();
            }
        }
        if (pendingItems.isEmpty()) {
            ArrayList<File> files = new ArrayList<File>();
            // The listing pads with nulls to keep two a row.
            for (File file : FileUtils.listDirectory(startFolder(), this)) {
                if (file != null && file.isDirectory()) {
                    ArrayList<File> songs = playableFiles(file.getAbsolutePath());
                    if (!songs.isEmpty()) {
                        files.add(songs.get(0));
                    }
                } else if (file != null) {
                    files.add(file);
                }
            }
            pendingItems.addAll(AlbumArtCache.getInstance().toItems(files));
        }
        for (; artworkIndex < pendingItems.size() && artworkIndex < rows.length * 3; artworkIndex++) {
            MyImageView cover = new MyImageView(this);
            cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            rows[artworkIndex / 3].addView(cover, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            AlbumArtCache.getInstance().loadItemArt((MediaItem) pendingItems.get(artworkIndex), cover);
        }
    }

    /**
     * The equalizer screen; MyEqualizer works on equalizer, samples, currentIndex and dbHelper.
     */
    public void openEqualizer() {
        startActivity(new Intent(this, MyEqualizer.class));
    }

    /**
     * The equalizer on audio session 1, which all the service's players use. samples are the levels
     * of the device's "Normal" preset (flat if it has none). The stored preset ("preselect") is
     * applied at once, as the sound dialog's spinner would.
     */
    void setupEqualizer() {
        currentIndex = resources.getDisplayMetrics().heightPixels;
        try {
            equalizer = new Equalizer(0, 1);
            equalizer.setEnabled(Settings.getPreferences().getBoolean("equenabled", false));
            samples = new short[equalizer.getNumberOfBands()];
            for (short preset = 0; preset < equalizer.getNumberOfPresets(); preset++) {
                if ("Normal".equals(equalizer.getPresetName(preset))) {
                    equalizer.usePreset(preset);
                    for (short band = 0; band < samples.length; band++) {
                        samples[band] = equalizer.getBandLevel(band);
                    }
                }
            }
        } catch (Throwable t) {
            // No equalizer on this device: the slide-up menu hides its button.
            equalizer = null;
            equalizerAvailable = false;
            return;
        }
        equalizerAvailable = true;
        loadPresets();
        int preselect = Settings.getPreferences().getInt("preselect", 0);
        applyPreset(preselect < presetAdapter.getCount() ? preselect : 0);
    }

    /**
     * "Normal", the built-in presets and the saved "User" one, as MyEqualizer lists them.
     */
    void loadPresets() {
        dbHelper.open();
        ArrayList<SampleData> presets = dbHelper.loadEqualizerPresets(samples.length);
        dbHelper.close();
        presets.add(0, new SampleData(samples, "Normal"));
        presetAdapter = new PresetSpinnerAdapter(this, presets);
    }

    void applyPreset(int position) {
        short[] levels = ((SampleData) presetAdapter.getItem(position)).samples;
        for (short band = 0; band < levels.length; band++) {
            equalizer.setBandLevel(band, levels[band]);
        }
    }

    void addSoundItems(Menu menu) {
        menu.add(R.string.sound).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                showSoundDialog();
                return true;
            }
        });
        menu.add(R.string.sleepTimer).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                showSleepTimer();
                return true;
            }
        });
        menu.add(R.string.chatHead).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                showChatHeadDialog();
                return true;
            }
        });
    }

    /**
     * The sound dialog: the equalizer preset ("preselect"), and the visualizer's switch
     * ("VISUALIZER") and kind ("VISUALIZERWHICH", kept by VisualizerKindChange).
     */
    void showSoundDialog() {
        View view = getLayoutInflater().inflate(R.layout.sound_dialog, null);
        Spinner spinner = (Spinner) view.findViewById(R.id.preset_spinner);
        if (equalizerAvailable) {
            loadPresets();
            spinner.setAdapter(presetAdapter);
            spinner.setOnItemSelectedListener(new PresetListener());
            presetHandler = new PresetSelectHandler(this, spinner);
            messageHandler.post(new PresetSelectPost(this));
        } else {
            spinner.setVisibility(View.GONE);
        }
        Switch visualizerSwitch = (Switch) view.findViewById(R.id.visualizer_switch);
        visualizerSwitch.setChecked(Settings.isVisualizerEnabled());
        visualizerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean on) {
                Settings.getPreferences().edit().putBoolean("VISUALIZER", on).commit();
                if (on) {
                    showVisualizer(Settings.getVisualizerType());
                } else {
                    hideVisualizer();
                }
            }
        });
        RadioGroup group = (RadioGroup) view.findViewById(R.id.visualizer_group);
        group.check(Settings.getVisualizerType() == R.id.visualizer_wave ? R.id.visualizer_wave : R.id.visualizer_bars);
        group.setOnCheckedChangeListener(new VisualizerKindChange(this));
        new AlertDialog.Builder(this).setView(view).show();
    }

    /**
     * A picked preset is kept and applied to the equalizer.
     */
    final class PresetListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            Settings.getPreferences().edit().putInt("preselect", position).commit();
            applyPreset(position);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * The chat head's dialog: on/off ("chatheads"), the style (ChatHeadNativeStyleClick and
     * ChatHeadOwnStyleClick) and the size (ChatHeadSizeChange, size 24 to 64 on a bar of
     * size - 24).
     */
    void showChatHeadDialog() {
        View view = getLayoutInflater().inflate(R.layout.chathead_dialog, null);
        Switch chatHeadSwitch = (Switch) view.findViewById(R.id.chathead_switch);
        chatHeadSwitch.setChecked(Settings.getPreferences().getBoolean("chatheads", false));
        chatHeadSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean on) {
                Settings.getPreferences().edit().putBoolean("chatheads", on).commit();
                if (on) {
                    chatHeadsHandler.sendEmptyMessage(0);
                } else if (ChatHeadService.titleText != null) {
                    ChatHeadService.stopService();
                }
            }
        });
        MyImageView oldStyle = (MyImageView) view.findViewById(R.id.chathead_style_old);
        MyImageView newStyle = (MyImageView) view.findViewById(R.id.chathead_style_new);
        (Settings.getPreferences().getInt("CHATHEADSSTYLE", 0) == 0 ? oldStyle : newStyle).setBackgroundResource(R.color.holo_blue_bright);
        oldStyle.setOnClickListener(new ChatHeadNativeStyleClick(this, oldStyle, newStyle));
        newStyle.setOnClickListener(new ChatHeadOwnStyleClick(this, newStyle, oldStyle));
        SeekBar size = (SeekBar) view.findViewById(R.id.chathead_size);
        size.setProgress(Settings.getPreferences().getInt("chatheadssize", 54) - 24);
        size.setOnSeekBarChangeListener(new ChatHeadSizeChange(this));
        new AlertDialog.Builder(this).setView(view).show();
    }

    /**
     * Scrolling a list down slides the player details away, giving the list the room.
     */
    public void updateHeight(int scrollOffset, int delta) {
        if (delta > 0 && isPlayerVisible) {
            showPlayerDetails(false);
        }
    }

    /**
     * A list has opened: the panel below it shows the queue's track, its details slid down.
     */
    public void updateLayoutParams() {
        if (isPlayerVisible) {
            showPlayerDetails(false);
        }
        refreshPlayer();
    }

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
        PlayerServiceNewN.songs = null;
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

    /**
     * The songs of a OneDrive folder: play makes them the queue and plays the first, otherwise they
     * are appended to the queue.
     */
    public void AddItemsToQueue(ArrayList<de.renrira.onedrive.Item> items, String folderId, boolean play) {
        ArrayList<MediaItem> songs = new ArrayList<MediaItem>();
        for (Item item : items) {
            if (item instanceof FileItem) {
                songs.add(new SkydriveItem(item.getName(), "", item.getId(), this, folderId));
            }
        }
        playOrQueue(songs, folderId, play);
    }

    /**
     * The songs of a Box folder: play makes them the queue and plays the first, otherwise they are
     * appended to the queue.
     */
    public void addBoxFiles(List<BoxTypedObject> items, String folderId, boolean play) {
        ArrayList<MediaItem> songs = new ArrayList<MediaItem>();
        for (BoxTypedObject item : items) {
            if (item != null && BoxItemHelper.getAudioFormatRank(item) <= 2) {
                songs.add(new BoxItem2(BoxItemHelper.getItemName(item), "", item.getId(), this, folderId));
            }
        }
        playOrQueue(songs, folderId, play);
    }

    /**
     * The songs of a Dropbox folder (path): play makes them the queue and plays the first,
     * otherwise they are appended to the queue.
     */
    public void addDropboxFiles(List<DbxFileInfo> items, String path, boolean play) {
        ArrayList<MediaItem> songs = new ArrayList<MediaItem>();
        for (DbxFileInfo info : items) {
            if (info != null && !info.isFolder && DropboxUtils.audioType(info) <= 2) {
                String file = info.path.toString();
                songs.add(new DropboxItem(file.substring(file.lastIndexOf('/') + 1), "", file, this, path));
            }
        }
        playOrQueue(songs, path, play);
    }

    /**
     * The songs of a Drive folder (its subfolders are skipped): play makes them the queue and plays
     * the first, otherwise they are appended to the queue.
     */
    public void addDriveFiles(ArrayList<com.google.api.services.drive.model.File> items, String folderId, boolean play) {
        ArrayList<MediaItem> songs = new ArrayList<MediaItem>();
        for (com.google.api.services.drive.model.File file : items) {
            if (file != null && !DriveUtils.isFolder(file)) {
                songs.add(new DriveItem(file.getTitle(), "", file.getId(), this, folderId));
            }
        }
        playOrQueue(songs, folderId, play);
    }

    /**
     * Plays a cloud folder's songs now (the folder id becomes the queue's id, as when a song of it
     * is tapped), or appends them to the queue.
     */
    void playOrQueue(ArrayList<MediaItem> items, String folderId, boolean play) {
        if (!play) {
            appendToQueue(items);
        } else if (!items.isEmpty()) {
            songs = items;
            PlayerServiceNewN.setPlaylist(new ArrayList<MediaItem>(items), folderId);
            PlayerServiceNewN.currentIndex = 0;
            PlayerServiceNewN.playIndex(0);
            playPauseButton.setVisibility(View.VISIBLE);
            setupPager(0);
        }
    }

    /**
     * Drops a song that was removed from the shown playlist from its list.
     */
    public void removeFromPlaylist(String songPath) {
        if (trackListAdapter != null && playlistFragment != null) {
            // The shown list holds two tracks a row, padded with a null to an even size.
            ArrayList<MediaItem> items = trackListAdapter.items;
            items.remove(null);
            for (int i = items.size() - 1; i >= 0; i--) {
                if (items.get(i).getPath().equals(songPath)) {
                    items.remove(i);
                }
            }
            if (items.size() % 2 != 0) {
                items.add(null);
            }
            trackListAdapter.paths.remove(songPath);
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
        java.util.Collections.sort(paths, new java.util.Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return added.get(b).compareTo(added.get(a));
            }
        });
        clearBackStack();
        showFiles(paths, resources.getString(R.string.recentlyAdded));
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

    /**
     * The Drive client, built once and kept in PlayerServiceNewN.driveService. It talks to the
     * server that the setting beat.drive.url names; null while that is unset or no account is
     * signed in.
     */
    public static Drive getDriveService() {
        String url = System.getProperty("beat.drive.url");
        if (PlayerServiceNewN.driveService == null && url != null && Settings.getDriveAccount("").length() > 0) {
            PlayerServiceNewN.driveService = new Drive.Builder(new com.google.api.client.http.javanet.NetHttpTransport(),
                    com.google.api.client.json.gson.GsonFactory.getDefaultInstance(), null)
                    .setRootUrl(url).setApplicationName("beat").build();
        }
        return PlayerServiceNewN.driveService;
    }

    /**
     * The Dropbox of the linked account; the first use links one. Null without an account manager
     * (made in onCreate) or a linked account.
     */
    public static DbxFileSystem getDropboxFileSystem() {
        DbxAccountManager manager = PlayerServiceNewN.dropboxAccountManager;
        if (manager == null) {
            return null;
        }
        if (!manager.hasLinkedAccount() && getInstance() != null) {
            manager.startLink(getInstance(), DROPBOX_LINK_REQUEST);
        }
        try {
            return DbxFileSystem.forAccount(manager.getLinkedAccount());
        } catch (DbxException e) {
            return null;
        }
    }

    /**
     * Box keeps its sign-in in "boxauth" and has a client while one is kept.
     */
    static void connectBox() {
        if (Settings.getPreferences().getString("boxauth", "").length() == 0) {
            PlayerServiceNewN.boxClient = null;
        } else if (PlayerServiceNewN.boxClient == null) {
            PlayerServiceNewN.boxClient = new BoxAndroidClient(BOX_CLIENT_ID, BOX_CLIENT_SECRET, BoxAndroidConfig.getInstance());
        }
    }

    /**
     * Signs out of OneDrive (the account button of CacheMoreDialog, despite the name): drops the
     * refresh token the sign-in keeps, and the session and client.
     */
    public static void logoutDropbox() {
        MyApplication.getContext().getSharedPreferences("com.microsoft.live", MODE_PRIVATE).edit().remove("refresh_token").commit();
        PlayerServiceNewN.setCloudSession(null);
        PlayerServiceNewN.setCloudConnection(null);
    }

    /** Whether a Drive entry opens as a subfolder, i.e. is a folder. */
    public static boolean accumulateSize(com.google.api.services.drive.model.File file) {
        return DriveUtils.isFolder(file);
    }

    /** Plays the Drive folder that DriveFileAdapter stored in driveFolderPath now. */
    public static void startSkyDriveTask() {
        new DriveFolderTask(getInstance().driveFolderPath).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** Plays the OneDrive folder that SkyDriveFileAdapter stored in localFolderPath now. */
    public static void startDropboxTask() {
        new OneDriveFolderTask(getInstance().localFolderPath).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** Lists a Drive folder's songs off the UI thread, then plays them. */
    static final class DriveFolderTask extends AsyncTask<Void, Void, ArrayList<com.google.api.services.drive.model.File>> {
        final String folderId;

        DriveFolderTask(String folderId) {
            this.folderId = folderId;
        }

        @Override
        protected ArrayList<com.google.api.services.drive.model.File> doInBackground(Void... params) {
            getDriveService();
            return DriveUtils.listChildren(folderId);
        }

        @Override
        protected void onPostExecute(ArrayList<com.google.api.services.drive.model.File> files) {
            if (files != null && getInstance() != null) {
                getInstance().addDriveFiles(files, folderId, true);
            }
        }
    }

    /** Lists a OneDrive folder's songs off the UI thread, then plays them. */
    static final class OneDriveFolderTask extends AsyncTask<Void, Void, ArrayList<Item>> {
        final String folderId;

        OneDriveFolderTask(String folderId) {
            this.folderId = folderId;
        }

        @Override
        protected ArrayList<Item> doInBackground(Void... params) {
            try {
                return SkyDriveUtils.listSongs(folderId, getInstance());
            } catch (Throwable t) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<Item> items) {
            if (items != null && getInstance() != null) {
                getInstance().AddItemsToQueue(items, folderId, true);
            }
        }
    }

    /** Plays the Box folder that BoxFileAdapter stored in boxFolderPath now. */
    public static void startDriveTask() {
        final MainActivity main = getInstance();
        final String folderId = main.boxFolderPath;
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final List<BoxTypedObject> items = BoxItemHelper.listFolderItems(folderId, main);
                    messageHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            main.addBoxFiles(items, folderId, true);
                        }
                    });
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        });
    }

    /** Plays the Dropbox folder that DropboxFileAdapter stored in dropboxFolderPath now. */
    public static void startBoxTask() {
        final MainActivity main = getInstance();
        final String path = main.dropboxFolderPath;
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final List<DbxFileInfo> files = DropboxUtils.listFolder2(path, main);
                    messageHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            main.addDropboxFiles(files, path, true);
                        }
                    });
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        });
    }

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
                .setPositiveButton(R.string.ok, new QueueFolderClick(files))
                .setNeutralButton(R.string.playlists, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        new PlaylistDialog(main, PlaylistDialog.DialogType.ADD_FOLDER, path, null).showDialog();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
        dialog.setOnShowListener(new ScanDialogFonts(dialog));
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
        if (!rootPaths.contains(menuPath)) {
            rootPaths.add(menuPath);
        }
        saveRootPaths();
    }

    public void addHiddenFolder() {
        dbHelper.open();
        DatabaseManager.createHiddenFoldersTable();
        DatabaseManager.database.execSQL("INSERT INTO HIDDENFOLDERS (path) VALUES (?)", new Object[]{menuPath});
        dbHelper.close();
        if (!excludedFolders.contains(menuPath)) {
            excludedFolders.add(menuPath);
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
        new AlertDialog.Builder(this).setSingleChoiceItems(R.array.sortOrders, Settings.getSortOrder(2), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Settings.getPreferences().edit().putInt(Settings.SORT_ORDER, which).commit();
                dialog.dismiss();
                refreshFolderList();
            }
        }).show();
    }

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

    /**
     * The cloud drawer, in the order Drive, Dropbox, Box, OneDrive: each source's header, its
     * shortcuts when they are shown, and a header with the size of its cache.
     */
    void buildCloudItems() {
        addDriveItems();
        addDropboxItems();
        addBoxItems();
        addSkyDriveItems();
    }

    void addDropboxItems() {
        drawerEntries.add(new DropboxHeader(this));
        if (Settings.isDropboxShortcutsShown()) {
            dbHelper.open();
            DatabaseManager.createDropboxTable();
            ArrayList<String> titles = DatabaseManager.loadDropboxTitles();
            ArrayList<String> paths = DatabaseManager.loadDropboxPaths();
            dbHelper.close();
            for (int i = 0; titles != null && paths != null && i < titles.size(); i++) {
                drawerEntries.add(new de.renrira.drawer.DropboxShortcutItem(titles.get(i), paths.get(i), this));
            }
        }
        dropboxSizeMb = cachedMb("dropbox");
        drawerEntries.add(new DropboxCacheHeaderItem(this));
    }

    void addBoxItems() {
        drawerEntries.add(new BoxHeader(this));
        if (Settings.isBoxShortcutsShown()) {
            dbHelper.open();
            DatabaseManager.createBoxTable();
            ArrayList<String> titles = DatabaseManager.loadBoxTitles();
            ArrayList<String> ids = DatabaseManager.loadBoxPaths();
            dbHelper.close();
            for (int i = 0; titles != null && ids != null && i < titles.size(); i++) {
                drawerEntries.add(new de.renrira.drawer.BoxShortcutItem(titles.get(i), ids.get(i), this));
            }
        }
        boxSizeMb = cachedMb("box");
        drawerEntries.add(new BoxCacheHeader(this));
    }

    void addDriveItems() {
        drawerEntries.add(new GoogleDriveHeader(this));
        if (Settings.isDriveShortcutsShown()) {
            dbHelper.open();
            DatabaseManager.createGoogleDriveTable();
            ArrayList<String> titles = DatabaseManager.loadGoogleDriveTitles();
            ArrayList<String> ids = DatabaseManager.loadGoogleDriveIds();
            dbHelper.close();
            for (int i = 0; titles != null && ids != null && i < titles.size(); i++) {
                drawerEntries.add(new GoogleDriveShortcutItem(titles.get(i), ids.get(i), this));
            }
        }
        googleDriveSizeMb = cachedMb("googledrive");
        drawerEntries.add(new GoogleDriveCacheHeaderItem(this));
    }

    void addSkyDriveItems() {
        drawerEntries.add(new SkyDriveHeader(this));
        if (Settings.showSkydriveShortcuts()) {
            dbHelper.open();
            DatabaseManager.createSkydriveTable();
            ArrayList<String> titles = DatabaseManager.loadSkydriveTitles();
            ArrayList<String> ids = DatabaseManager.loadSkydriveIds();
            dbHelper.close();
            for (int i = 0; titles != null && ids != null && i < titles.size(); i++) {
                drawerEntries.add(new SkyDriveShortcutItem(titles.get(i), ids.get(i), this));
            }
        }
        skyDriveSizeMb = cachedMb("skydrive");
        drawerEntries.add(new SkydriveCacheHeader(this));
    }

    /** The size in MB of a cloud source's cached files (cacheRoot/<folder>). */
    static double cachedMb(String folder) {
        long bytes = 0;
        File[] files = new File(AlbumArtCache.getInstance().cacheRoot + "/" + folder).listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            bytes += files[i].length();
        }
        return bytes / 1048576.0;
    }

    /**
     * A tap on a drawer shortcut opens its folder.
     */
    void openShortcut(DrawerItem item) {
        if (item instanceof FolderShortcutItem) {
            isRootMode = false;
            openFolder(item.getSubtitle(), true);
        } else if (item instanceof GoogleDriveShortcutItem) {
            isRootMode = false;
            clearBackStack();
            openDrive(item.getSubtitle(), item.getTitle());
        } else if (item instanceof SkyDriveShortcutItem) {
            isRootMode = false;
            clearBackStack();
            openSkyDrive(item.getSubtitle(), item.getTitle());
        } else if (item instanceof de.renrira.drawer.DropboxShortcutItem) {
            isRootMode = false;
            clearBackStack();
            openDropbox(item.getSubtitle(), item.getTitle());
        } else if (item instanceof de.renrira.drawer.BoxShortcutItem) {
            isRootMode = false;
            clearBackStack();
            openBox(item.getSubtitle(), item.getTitle());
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
                searchTitle = resources.getString(R.string.artists);
                showFragment(ArtistsFragment.newInstance(), false);
                break;
            case -202:
                searchTitle = resources.getString(R.string.albums);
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
                showFiles(new ArrayList<String>(ratings == null ? new ArrayList<String>() : ratings.keySet()), resources.getString(R.string.rated));
                break;
            default:
                selectCloudItem(id);
        }
    }

    void selectCloudItem(int id) {
        switch (id) {
            case -103:
                openDrive("root", resources.getString(R.string.googleDrive));
                break;
            case -104:
                openDropbox("/", resources.getString(R.string.dropbox));
                break;
            case -1049:
                openBox("0", resources.getString(R.string.box));
                break;
            case -1050:
                openSkyDrive("me/skydrive", resources.getString(R.string.skydrive));
                break;
        }
    }

    /** Opens a Dropbox folder (path); the file system links an account on first use. */
    void openDropbox(String path, String dropboxTitle) {
        showFragment(new DropBoxFragment().newInstance(path, dropboxTitle, this), false);
    }

    /** Opens a Box folder (id); without a Box sign-in, Box's sign-in activity comes first. */
    void openBox(String id, String boxTitle) {
        if (Settings.getPreferences().getString("boxauth", "").length() == 0) {
            signInFolderId = id;
            signInFolderTitle = boxTitle;
            startActivityForResult(OAuthActivity.createOAuthActivityIntent(this, BOX_CLIENT_ID, BOX_CLIENT_SECRET), BOX_SIGN_IN_REQUEST);
            return;
        }
        connectBox();
        showFragment(new BoxFragment().newInstance(id, boxTitle, this), false);
    }

    /**
     * Opens a Drive folder; without a kept account, the account chooser comes first (getDriveService
     * needs the account).
     */
    void openDrive(String id, String driveTitle) {
        if (Settings.getDriveAccount("").length() == 0) {
            signInFolderId = id;
            signInFolderTitle = driveTitle;
            startActivityForResult(AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"}, false, null, null, null, null), DRIVE_ACCOUNT_REQUEST);
            return;
        }
        showFragment(new GoogleDriveFragment().newInstance(id, driveTitle, this), false);
    }

    /** Opens a OneDrive folder, signing in first when there is no client yet. */
    void openSkyDrive(String id, String driveTitle) {
        if (PlayerServiceNewN.skyDriveClient == null) {
            new com.b.a.a(this, PlayerServiceNewN.ONEDRIVE_CLIENT_ID).a(this, Arrays.asList(OneDriveScopes.SCOPES), new OneDriveSignIn(id, driveTitle));
        } else {
            showFragment(new SkyDriveFragment().newInstance(id, driveTitle, this), false);
        }
    }

    /** Keeps the session and client of a OneDrive sign-in, then opens the folder asked for. */
    final class OneDriveSignIn implements com.b.a.n {
        final String id;
        final String driveTitle;

        OneDriveSignIn(String id, String driveTitle) {
            this.id = id;
            this.driveTitle = driveTitle;
        }

        @Override
        public void a() {
        }

        @Override
        public void a(com.b.a.w status, com.b.a.p session) {
            if (status == com.b.a.w.CONNECTED) {
                PlayerServiceNewN.setCloudSession(session);
                PlayerServiceNewN.setCloudConnection(new com.b.a.o(session));
                showFragment(new SkyDriveFragment().newInstance(id, driveTitle, MainActivity.this), false);
            }
        }
    }

    public void updateDrawer() {
        buildDrawerItems();
    }

    public void refreshTitle() {
        setTitle(Settings.getSourceType() == 1 ? resources.getString(R.string.cloud) : title == null ? resources.getString(R.string.app_name) : title);
    }

    public void refreshOptionsMenu() {
        invalidateOptionsMenu();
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
                .setMessage(R.string.startWhere)
                .setPositiveButton(R.string.allPath, new StartHomeClick(this))
                .setNeutralButton(R.string.startFolder, new StartFolderClick(this))
                .setNegativeButton(R.string.cancel, null)
                .create();
        dialog.setOnDismissListener(new StartDialogDismiss(this));
        dialog.setOnShowListener(new StartDialogFonts(this, dialog));
        dialog.show();
    }

    /**
     * Asks a returning user to rate the app or to follow it. Each answer, and closing the dialog,
     * sets Settings.dialogShownKey, after which it is not asked again.
     */
    void showRateDialog() {
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(Settings.dialogShownKey, false)) {
            return;
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        MyImageView icon = new MyImageView(this);
        icon.setImageResource(R.drawable.ic_launcher);
        TextView rateTitle = new TextView(this);
        rateTitle.setText(R.string.rateTitle);
        rateTitle.setTypeface(typeface);
        rateTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        TextView rateText = new TextView(this);
        rateText.setText(R.string.rateText);
        rateText.setTypeface(typeface);
        layout.addView(icon);
        layout.addView(rateTitle);
        layout.addView(rateText);
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(layout)
                .setPositiveButton(R.string.rateYes, new RateYesClick(this))
                .setNeutralButton(R.string.rateFollow, new RateFollowClick(this))
                .setNegativeButton(R.string.rateNo, new RateNoClick(this))
                .create();
        dialog.setOnDismissListener(new RateDismiss(this));
        final RateDialogFonts fonts = new RateDialogFonts(this, dialog);
        final DialogShowListener animation = new DialogShowListener(themeHolder, icon, rateTitle, rateText);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                fonts.onShow(d);
                animation.onShow(d);
            }
        });
        dialog.show();
    }

    /**
     * The look-and-feel controls under the drawer list: the colour, action bar, background, card
     * style, card size, text size and swipe dialogs, and the translucent, bubbles and play-button
     * switches, which show their stored state.
     */
    void setupThemeControls() {
        themeDialogs = new ThemeDialogs(this, typeface, Theme.screenWidth);
        themeDialogs.savedImageIndex = Settings.getImageIndex();
        themeDialogs.savedImagePath = Settings.getCustomImagePath("NONE");
        themeHolder = new ThemeHolder(this, typeface);
        findViewById(R.id.theme_color).setOnClickListener(new ColorPickerClick(themeDialogs));
        findViewById(R.id.theme_action_bar).setOnClickListener(new ActionBarClick(themeDialogs));
        findViewById(R.id.theme_gallery).setOnClickListener(new GalleryDialogClick(themeDialogs));
        findViewById(R.id.theme_card_style).setOnClickListener(new CardStyleClick(themeDialogs));
        findViewById(R.id.theme_card_size).setOnClickListener(new CardSizeClick(themeDialogs));
        findViewById(R.id.theme_text_size).setOnClickListener(new TextSizeClick(themeDialogs));
        findViewById(R.id.theme_swipe).setOnClickListener(new ThemeButtonClick(themeDialogs));
        android.content.SharedPreferences prefs = Settings.getPreferences();
        CompoundButton translucent = (CompoundButton) findViewById(R.id.theme_translucent);
        translucent.setChecked(prefs.getBoolean("TRANSLUCENT", false));
        translucent.setOnCheckedChangeListener(new TranslucentListener(themeDialogs));
        CompoundButton bubbles = (CompoundButton) findViewById(R.id.theme_bubbles);
        bubbles.setChecked(prefs.getBoolean("drawbubbles", true));
        bubbles.setOnCheckedChangeListener(new DrawBubblesListener(themeDialogs));
        CompoundButton playButton = (CompoundButton) findViewById(R.id.theme_play_button);
        playButton.setChecked(Settings.isPlayButtonEnabled());
        playButton.setOnCheckedChangeListener(new PlayButtonListener(themeDialogs));
        albumArt.enabled = bubbles.isChecked();
        albumArtSmall.enabled = bubbles.isChecked();
        setupTranslucentDecor();
    }

    /**
     * Hands the cover options (the cover wizard's answers; before it ran, the art cache's own
     * defaults) to the art cache: COVERSFROM is its priority and PRIORITY its mode.
     */
    void applyCoverOptions() {
        android.content.SharedPreferences prefs = Settings.getPreferences();
        AlbumArtCache.getInstance().configure(this, prefs.getBoolean("coversyesno", true), prefs.getBoolean("FILESCOVERJPG", true),
                prefs.getBoolean("FILESFOLDERJPG", true), prefs.getBoolean("FILESFRONTJPG", true), prefs.getBoolean("FILESBACKJPG", true),
                prefs.getInt("PRIORITY", 0), prefs.getInt("COVERSFROM", 2), prefs.getBoolean("ALLJPGS", false), prefs.getBoolean("SAME", false));
    }

    /**
     * Makes a picture picked in the gallery the background: it is copied to the cache, under a name
     * of its own as the art cache keeps pictures by name, and "customimgaepath" then names the copy
     * ("jasonimage" -1: no placeholder).
     */
    void setGalleryBackground(android.net.Uri picture) {
        File copy = new File(AlbumArtCache.getInstance().cacheRoot + "/gallery" + picture.toString().hashCode() + ".jpg");
        try {
            InputStream in = getContentResolver().openInputStream(picture);
            try {
                OutputStream out = new FileOutputStream(copy);
                try {
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        Settings.getPreferences().edit().putString("customimgaepath", copy.getAbsolutePath()).putInt("jasonimage", -1).commit();
        themeDialogs.savedImageIndex = -1;
        themeDialogs.savedImagePath = copy.getAbsolutePath();
        AlbumArtCache.getInstance().loadDefaultFolderArt();
        applyCoverArt(AlbumArtCache.getInstance().getCurrentBackground());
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
            // NEWCOLOR as CardStyleClick stores it: 0 light, 1 dark, 2 blue, 3 orange, 4 red, 5 green, 6 purple, 7 dark style.
            int[] accentOfNewColor = {0, 5, 0, 2, 3, 1, 4, 5};
            accentColor = colorPalette.get(accentOfNewColor[Math.max(0, Math.min(7, Settings.getNewColor()))]);
            accentColor2 = accentColor;
            backgroundColor = prefs.getInt("backgroundcolor2", Color.parseColor("#dbdbdb"));
            // With covers behind the list (BACKGROUND, off with card style) the list lets them show.
            if (!hasCardStyle && prefs.getBoolean("BACKGROUND", false)) {
                backgroundColor = backgroundColor & 0x00FFFFFF | 0x99000000;
            }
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
     * Sizes and colours of the file rows (DeviceFileAdapter).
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
