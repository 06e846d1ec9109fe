/*
 * Browses folders on device storage as a list: a loader reads the current folder in the
 * background, and the results fill a shared adapter. Tapping a folder pushes a new instance of
 * this fragment onto the back stack. Tapping an audio file builds a playlist from that file's
 * folder and starts or steers the playback service. While the list scrolls, the code hides or
 * shows the action bar, tracks an estimated scroll offset for the activity, and records which
 * adapter paths are on screen. When the current folder sits directly under the filesystem root,
 * the list instead shows storage roots found by the nested locator. Much of the state is shared
 * through public and static fields of the main activity and the playback service.
 */
package de.renrira.frags;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.nhaarman.supertooltips.ToolTip;
import com.nhaarman.supertooltips.ToolTipRelativeLayout;

import de.renrira.adapter.DeviceFileAdapter;
import de.renrira.audioutils.PlayerServiceNewN;
import de.renrira.beat.AlbumArtCache;
import de.renrira.beat.MainActivity;
import de.renrira.beat.TooltipRemoveClick;
import de.renrira.beat.R;
import de.renrira.loader.FileListLoader;
import de.renrira.model.MediaItem;
import de.renrira.utils.DeviceUtils;
import de.renrira.utils.FileUtils;
import de.renrira.utils.Settings;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

public class FilesFragment extends ListFragment implements LoaderManager.LoaderCallbacks
{
    protected static int scrollOffset = 0;
    protected static int scrollCount = 0;
    /**
     * Pixel height of the action bar, resolved from the theme in onCreate.
     */
    int actionBarHeight=0;
    public DeviceFileAdapter adapter;
    /**
     * Static, so it is shared by every instance of this fragment; onResume sets it.
     */
    static boolean resumed =true;
    /**
     * First visible position seen at the previous scroll callback; comparing against it tells
     * scroll direction for the action bar.
     */
    int lastFirstPosition=0;
    int lastScrollDelta=0;
    boolean pendingLoad=false;
    public FilesFragment()
    {
    }

    private String currentPath;
    MainActivity mainActivity;

    /**
     * Starts at -1, so the first audio tap rebuilds the playlist unless the stored id is also -1
     * and the folder already matches.
     */
    int lastPlaylistId=-1;
    boolean forceReload=false;
    /**
     * Creates a new instance of this fragment with the given starting path.
     */
    public final FilesFragment newInstance(final String itemPath, MainActivity m)
    {
        // This runs on the fragment the method is called on, so these two assignments change the
        // caller; the new fragment gets only the path argument and fetches the activity itself in
        // onCreate.
        forceReload=false;
        mainActivity = m;
        FilesFragment f = new FilesFragment();

        Bundle b = new Bundle();
        // onCreate reads this same key back to choose the folder to load.
        b.putString("item_path", itemPath);

        f.setArguments(b);

        return f;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Taken from the activity singleton rather than getActivity(), so it is set before any
        // view exists.
        mainActivity = MainActivity.getInstance();

        TypedValue tv = new TypedValue();
        // Uses the theme's actionBarSize when it resolves; otherwise falls back to 48dp converted
        // to pixels.
        if (mainActivity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
        {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics());
        }
        else
            actionBarHeight = (int)TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());

        adapter = new DeviceFileAdapter(mainActivity, false, 0);

        // With no arguments, browsing starts at the external storage root.
        currentPath = getArguments() != null ? getArguments().getString("item_path") : FileUtils.pathOf(Environment.getExternalStorageDirectory());

    }


    /**
     * Row index, top offset and height of the first visible child as of the previous scroll
     * callback; the scroll estimate below diffs against them.
     */
    private int lastFirstVisibleItem=0;
    private int lastFirstVisibleTop=0;
    private int lastChildHeight=0;
    /**
     * Running scroll total handed to the activity, kept at or below 1.
     */
    private int scrollY=0;
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        setEmptyText(getString(R.string.empty_directory));
        setListAdapter(adapter);
        // The list stays hidden until onLoadFinished delivers the first folder contents.
        setListShown(false);

        // Loader id 0 matches the id destroyed in onDetach and the loaderId published to the
        // activity.
        this.getLoaderManager().initLoader(0, savedInstanceState, this);

        // Publishes this fragment, its loader manager and its list to the activity, which can then
        // reload or adjust them.
        mainActivity.loaderId = 0;
        mainActivity.filesFragment = this;
        mainActivity.loaderManager = this.getLoaderManager();

        MainActivity.getInstance().listView = getListView();
        getListView().setBackgroundColor(MainActivity.theme.backgroundColor);
        getListView().setDividerHeight(0);
        getListView().setFastScrollEnabled(true);

        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            private int previousLastVisible;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            // One map is reused across callbacks; it is cleared and refilled, and the adapter
            // holds this same instance.
            HashMap<String, String> visibleNames = new HashMap<String, String>();
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                try
                {
                    if (view == null || getListView() == null)
                        return;

                    // Only the fragment's own list drives the action bar: moving down hides it
                    // (except in root mode), and moving up shows it only while the activity is
                    // active.
                    if (view.getId() == getListView().getId())
                    {
                        final int currentFirstVisibleItem = getListView().getFirstVisiblePosition();
                        if (currentFirstVisibleItem > lastFirstPosition) {
                            // scroll down
                            if(!mainActivity.isRootMode)mainActivity.getSupportActionBar().hide();
                        } else if (currentFirstVisibleItem < lastFirstPosition) {
                            // scroll up
                            if(!mainActivity.active){
                                if(!mainActivity.isRootMode)mainActivity.getSupportActionBar().hide();
                            }
                            else{
                                mainActivity.getSupportActionBar().show();
                            }
                        }
                        lastFirstPosition = currentFirstVisibleItem;
                    }

                    View firstViewVisible = view.getChildAt(0);
                    if (firstViewVisible == null)
                        return;
                    boolean scanFiles = false;
                    int top = firstViewVisible.getTop();
                    int height = firstViewVisible.getHeight();
                    int legacyScrollY = 0;
                    // Same first row: the delta is just the change in its top, e.g. top moving
                    // from -10 to -40 gives 30.
                    if (lastFirstVisibleItem == firstVisibleItem) {
                        // if it is still showing the same item, it's easy
                        legacyScrollY = lastFirstVisibleTop - top;
                    } else {
                        scanFiles = true;
                        /*
                         * A ListView doesn't know the height of its items,
                         * so the skipped items are estimated with the
                         * height of the current first item.
                        */

                        if (firstVisibleItem > lastFirstVisibleItem) {
                            // we went DOWN
                            legacyScrollY = (firstVisibleItem - lastFirstVisibleItem - 1)
                                    * height + lastChildHeight
                                    + lastFirstVisibleTop - top;
                        } else {
                            // we went UP
                            legacyScrollY = -(lastFirstVisibleItem - firstVisibleItem - 1)
                                    * height + lastFirstVisibleTop - (height + top);
                        }

                    }

                    int currentLastVisible = getListView().getLastVisiblePosition();
                    // A change in the last visible row also forces a rescan, even when the first
                    // row is unchanged.
                    if (previousLastVisible != currentLastVisible)
                    {
                        scanFiles = true;
                    }


                    if(scanFiles){
                        int currentFirstVisible = getListView().getFirstVisiblePosition();
                        visibleNames.clear();

                        // Adapter paths are addressed at twice the list position, the same
                        // doubling used with getCount() in onListItemClick; rows 3 to 5 scan
                        // indices 6 to 12. Out-of-range indices throw, and each failure is skipped
                        // on its own.
                        for(int i = currentFirstVisible *2;i <= (currentLastVisible*2)+2;i++){
                            try{
                                visibleNames.put(adapter.getPath(i), "");
                            }catch (Throwable ex){

                            }
                        }

                        adapter.customNames=  visibleNames;

                    }


                    // calculate scrollY
                    scrollY = scrollY + (-legacyScrollY);
                    // scrollY holds the negative of the summed deltas, so it falls while scrolling
                    // down and is capped at 1 going up. For example, deltas 30 then -50 give -30
                    // and then 1.
                    if (scrollY > 0)
                        scrollY = 1;

                    // The activity receives both the running total and this callback's step.
                    MainActivity.getInstance().updateHeight(scrollY, legacyScrollY);

                    lastScrollDelta = legacyScrollY;

                    // Saved as the baseline for the next callback; skipping these would make every
                    // later delta wrong.
                    lastFirstVisibleItem = firstVisibleItem;
                    previousLastVisible=currentLastVisible;
                    lastFirstVisibleTop = top;
                    lastChildHeight = firstViewVisible.getHeight();

                }catch ( Throwable ex){}

            }
        });

        // Runs after the listener is attached, so layout adjustments see the configured list.
        mainActivity.updateLayoutParams();

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onListItemClick(final ListView l, final View v,
                                final int position, final long id)
    {
        // The same adapter instance set in onActivityCreated, read back through the list.
        DeviceFileAdapter adapter = (DeviceFileAdapter) getListAdapter();
        try{
            if(MainActivity.getInstance()!=null) {
                MainActivity.getInstance().getExternalCacheDir().getAbsolutePath();
            }}catch (Throwable ex){}
        // Turns the list position into an index among playable files by discounting non-file
        // entries, scanning doubled indices as the scroll code does.
        int subtract = 0;

        //subtract all non-file items
        for (int i = 0; i < adapter.getCount()*2; i++)
        {
            try
            {
                // A null entry lowers the index only when it lies before the click, but every
                // directory lowers it wherever it sits.
                if(adapter.getFileAt(i)==null)
                {
                    if(i<position)subtract++;
                }
                else if(adapter.getFileAt(i).isDirectory())
                {
                    subtract++;
                }

            }
            catch (Throwable ex)
            {
            }
        }

        // Example: entries dir, dir, null, song, song with position 4 give subtract 1+2 = 3, so
        // index 1, the second song.
        final int index = position - subtract;

        if(adapter!=null && adapter.getCount()*2>position)
        {
            File file = adapter.getFileAt(position);
            if (file != null)
                new StringBuilder("FILE PATH: ").append(file.getAbsolutePath());


            MainActivity.getInstance().reset();
            if (file != null && file.exists())
            {

                // This local shadows the field: it is the tapped file's path, while
                // this.currentPath below is still this fragment's folder.
                String currentPath = FileUtils.pathOf(file);

                // homeTag follows only folders; rootPath follows any existing tapped entry.
                if (file.isDirectory())
                    mainActivity.homeTag=currentPath;
                mainActivity.rootPath =currentPath;

                if(file.isDirectory())
                {
                    MainActivity.isVisible=true;
                    mainActivity.title=file.getName();
                    mainActivity.activity.setTitle(mainActivity.title);
                    mainActivity.fragmentManager = getFragmentManager();
                    new FilesFragment();
                    // Besides building the new fragment, this call resets this fragment's
                    // forceReload and activity field.
                    FilesFragment fragment = newInstance(currentPath,mainActivity);
                    // The back stack entry is named after the folder path, so Back returns to this
                    // listing.
                    mainActivity.fragmentManager
                            .beginTransaction()
                            .replace(R.id.content_frame,fragment)
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                            .addToBackStack(currentPath)
                            .commit();
                }

                else if (FileUtils.audioType(file) <= 2)
                {

                    // The slide-up hint appears at most once: the flag is stored before the
                    // tooltip is shown.
                    if (Build.VERSION.SDK_INT >= 11 && !Settings.isTooltipSlideUpShown())
                    {
                        // remember that the slide-up hint was shown
                        PreferenceManager.getDefaultSharedPreferences(mainActivity.activity).edit()
                                .putBoolean("tooltipslideup", true).commit();
                        ToolTipRelativeLayout toolTipLayout = mainActivity.toolTipLayout;
                        ToolTip toolTip = new ToolTip().withText(mainActivity.getResources().getString(R.string.tooltipSlideUp));
                        toolTip.c = Color.parseColor("#669900");
                        toolTip.g = false;
                        toolTip.f = ToolTip.AnimationType.FROM_TOP;
                        mainActivity.toolTipView = toolTipLayout.showToolTipForView(toolTip, mainActivity.findViewById(R.id.slideUpTitle));
                        mainActivity.toolTipView.setOnToolTipViewClickedListener(new TooltipRemoveClick(mainActivity));
                    }
                    MainActivity.playPauseButton.setVisibility(View.VISIBLE);
                    // Folder holding the tapped audio file; its contents become the playlist.
                    parentPath = new File(currentPath).getParent();
                    boolean playlistChanged = false;
                    // Rebuilds the playlist when this fragment's folder differs from the service's
                    // currentArtist value or the stored playlist id has changed.
                    if (!this.currentPath.equals(PlayerServiceNewN.currentArtist) || (lastPlaylistId != Settings.getPlaylistId(0)))
                    {
                        lastPlaylistId=Settings.getPlaylistId(0);
                        mainActivity.songs = AlbumArtCache.getInstance().listFolder(parentPath);
                        playlistChanged = true;
                        // A non-empty folder starts at index 0; an empty or null result leaves -1.
                        if(mainActivity.songs != null)
                        {
                            if(mainActivity.songs.size() > 0)
                                PlayerServiceNewN.currentIndex = 0;
                            else
                                PlayerServiceNewN.currentIndex = -1;
                        }
                        else
                            PlayerServiceNewN.currentIndex = -1;

                        // The service gets its own list copy, keyed by this fragment's folder,
                        // which the check above compares against next time.
                        PlayerServiceNewN.setPlaylist(new ArrayList<MediaItem>(mainActivity.songs), this.currentPath);
                    }

                    // Position counters are zeroed so the new item starts from its beginning.
                    PlayerServiceNewN.currentSize=0;
                    PlayerServiceNewN.pausedPosition=0;
                    PlayerServiceNewN.startTimeMs=0;
                    // With no running service the clicked index becomes the current one and the
                    // service is started.
                    if(PlayerServiceNewN.service==null)
                    {
                        // With no running service, the clicked index becomes current and the
                        // service is started.
                        PlayerServiceNewN.currentIndex=index;
                        Intent i = new Intent(mainActivity,PlayerServiceNewN.class);
                        mainActivity.startService(i);
                    }
                    else
                    {
                        // A playing service jumps to the index; a paused one goes through
                        // playItem, and currentIndex is not set here.
                        if(!PlayerServiceNewN.paused)
                        {
                            PlayerServiceNewN.currentIndex=index;
                            PlayerServiceNewN.playIndex(index);
                        }
                        else
                        {
                            PlayerServiceNewN.playItem(index);
                        }
                    }
                    // A new playlist rebuilds the pager around the current index; otherwise only
                    // the page moves.
                    if(playlistChanged)
                    {
                        mainActivity.setupPager(PlayerServiceNewN.currentIndex);
                    }
                    else
                    {
                        mainActivity.setPage(PlayerServiceNewN.currentIndex);
                    }


                }
            }

        }
    }

    @Override
    public Loader<List<File>> onCreateLoader(int id,
                                             Bundle data)
    {
        // Called through initLoader with id 0; the loader lists currentPath.
        return new FileListLoader(mainActivity, currentPath);
    }

    @Override
    public void onLoadFinished(Loader loader, Object dataObject)
    {

        List data = (List) dataObject;
        File c= new File(currentPath);
        File parentFile = c.getParentFile();
        // In root mode, entries are grouped and sorted relative to the parent folder before
        // display.
        if (mainActivity.isRootMode)
            data = FileUtils.groupAndSort(data, parentFile);
        if (!parentFile.getAbsolutePath().equals("/"))
            adapter.updateFiles(data,currentPath);
        else
        {
            List<File> files1= new ArrayList<>();
            StorageLocator.findStorageDirs();
            List<String> s = new ArrayList<>();
            File f;
            // Named storage directories from the locator are combined with known mount paths that
            // exist on this device.
            Map<String, File> namesAndDirs = StorageLocator.findStorageDirs();
            // Candidate mount paths; each that exists as a directory is added keyed by its own
            // path. A repeated candidate only overwrites its own key.
            s.add("/storage/sdcard0");
            s.add("/storage/sdcard1");
            s.add(Environment.getExternalStorageDirectory().getAbsolutePath());
            s.add("/Removable/MicroSD");
            s.add("/storage/extSdCard");
            s.add("/mnt/extSdCard");
            s.add("/emmc");
            s.add("/mnt/external_sd");
            s.add("/sdcard/sd");
            s.add("/mnt/sdcard/bpemmctest");
            s.add("/mnt/sdcard/_ExternalSD");
            s.add("/mnt/sdcard-ext");
            s.add("/mnt/Removable/MicroSD");
            s.add("/mnt/external0");
            s.add("/mnt/external1");
            s.add("/mnt/extSdCard");
            s.add("/mnt/extsd");
            s.add("/mnt/sdcard/external_sd");
            s.add("/usbdisk_1.1.1");
            s.add("/mnt/usbdisk_1.1.1");
            for (String g : s)
            {
                f = new File(g);

                if (f.exists() && f.isDirectory())
                {
                    namesAndDirs.put(g, new File(g));
                }
            }
            // The merged storage roots are grouped and sorted with no parent folder.
            List<File> files = FileUtils.groupAndSort(new ArrayList<File>(namesAndDirs.values()),null);
            adapter.updateFiles(files,currentPath);
        }
        // The list fades in only while resumed; otherwise it appears without animation.
        if (isResumed())
        {
            setListShown(true);
        }
        else
        {
            setListShownNoAnimation(true);
        }
    }

    @Override
    public void onLoaderReset(Loader lo)
    {
        // Both lists are checked for null before clearing; the adapter is then notified so it
        // drops rows that point at released data.
        if(adapter.files!=null)
        {
            adapter.files.clear();
        }
        if(adapter.visiblePaths!=null)
        {
            adapter.visiblePaths.clear();
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    @SuppressLint("InlinedApi")
    public void onResume()
    {
        resumed=true;

        // Restores the title and homeTag from this fragment's folder when it returns to the front,
        // e.g. after Back.
        File c= new File(currentPath);
        if (c.isDirectory())
            mainActivity.homeTag=currentPath;
        mainActivity.title=c.getName();
        mainActivity.activity.setTitle(mainActivity.title);
        mainActivity.headerVisible=false;
        if(mainActivity!=null)
        {
            // The action bar is shown only while the activity is active, the same rule the scroll
            // listener uses.
            if(!mainActivity.active)
                mainActivity.getSupportActionBar().hide();
            else
                mainActivity.getSupportActionBar().show();
        }
        MainActivity.isVisible=true;
        // Reapplies the current cover background, queue, theme and reset state, which another
        // screen may have changed.
        mainActivity.applyCoverArt(AlbumArtCache.getInstance().getCurrentBackground());
        MainActivity.refreshQueue();

        MainActivity.theme.applyTheme(MainActivity.theme.currentTheme);

        MainActivity.getInstance().reset();
        super.onResume();
    }
    @Override
    public void onDetach()
    {
        try{
            // Frees loader 0 created in onActivityCreated; any failure here is ignored so
            // detaching still completes.
            getLoaderManager().destroyLoader(0);
        }catch (Throwable ex)
        {
        }
        super.onDetach();
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The orientation is stored for other code, resources are reapplied to the theme, and the
        // views are invalidated so rows rebind with them.
        DeviceUtils.orientation =newConfig.orientation;
        if (MainActivity.getInstance() != null) {
            MainActivity.theme.applyResources(getResources());
        }

        getListView().invalidateViews();
        MainActivity.isVisible=true;
        mainActivity.applyCoverArt(AlbumArtCache.getInstance().getCurrentBackground());
    }


    /**
     * Folder of the most recently tapped audio file.
     */
    private   String parentPath;


    /**
     * Class for finding available storage spaces on the device.
     *
     */
    public static final class StorageLocator
    {
        /**
         * Reads mount points from /proc/mounts lines starting with /dev/block/vold/ and keeps only
         * those also listed in vold.fstab. It then drops missing, non-directory and unwritable
         * paths and duplicates by contents, and names the rest sdCard, externalSdCard, sdCard_2
         * and so on.
         */
        public static Map<String, File> findStorageDirs()
        {
            final Map<String, File> namesAndDirs = new HashMap<String, File>(10);
            final List<String> list = new ArrayList<String>(10), list_fstab = new ArrayList<String>(10);
            /* start with a base best guess, (most devices have it) */
            list.add("/mnt/sdcard");
            // Seeding both lists with /mnt/sdcard lets it pass the fstab filter even though the
            // parsers never add it.
            list_fstab.add("/mnt/sdcard");
            try
            {
                // In /proc/mounts the second space-separated field is the mount point.
                final File propVold = new File("/proc/mounts");
                if (propVold.exists())
                {
                    final Scanner scanner = new Scanner(propVold);
                    while (scanner.hasNext())
                    {
                        final String line = scanner.nextLine();
                        if (line.startsWith("/dev/block/vold/"))
                        {
                            final String[] lineElements = line.split(" ");
                            final String element = lineElements[1];
                            /* NOTE don't add the SD card (we 'have' that already) */
                            if (!element.equals("/mnt/sdcard"))
                                list.add(element);
                        }
                    }
                    scanner.close();
                }
            }
            catch (final Exception ex)
            {
                //do nothing
            }
            // Each table is read in its own try, so a failure with one still leaves the other's
            // entries.
            try
            {
                final File fstab = new File("/system/etc/vold.fstab");
                if (fstab.exists())
                {
                    final Scanner scanner = new Scanner(fstab);
                    while (scanner.hasNext())
                    {
                        final String line = scanner.nextLine();
                        if (line.startsWith("dev_mount"))
                        {
                            final String[] lineELements = line.split(" ");
                            // In dev_mount lines the third field is the mount point; text from the
                            // first colon onward is cut, so /mnt/ext:x becomes /mnt/ext.
                            String element = lineELements[2];
                            if (element.contains(":"))
                                element = element.substring(0, element.indexOf(":"));
                            if (!element.equals("/mnt/sdcard"))
                                list_fstab.add(element);
                        }
                    }
                    scanner.close();
                }
            }
            catch (final Exception e)
            {
                // swallow - don't care
            }

            /*
             * keep only the mount points that are also listed in vold.fstab
            */
            for (int i = 0; i < list.size(); i++ ){
                // If vold.fstab is absent, only /mnt/sdcard survives this filter.
                final String string =list.get(i);
                if(!list_fstab.contains(string)){
                    list.remove(i);
                    // Stepping back after a removal rechecks the element that shifted into slot i.
                    i--;
                }
            }

            list_fstab.clear();
            /*
             * now weed out duplicates, identified by the names and sizes
             * of the files they contain
            */
            final List<String> freeSpaces = new ArrayList<String>(10);
            // A path is used only when it exists, is a directory and is writable.
            for (String nextPath : list)
            {
                File d = new File(nextPath);
                if (d != null && d.exists())
                {
                    if(d.isDirectory() && d.canWrite()){
                    }
                    else{
                        continue;
                    }
                }
                else
                    continue;

                File[] files = d.listFiles();
                // The fingerprint joins each entry's name hash and length in listing order; two
                // mounts with identical listings give the same key, and the second is skipped.
                // Empty or unreadable directories all yield "[]".
                String key = "[";
                if (null != files)
                {
                    for (File f : files)
                    {
                        key += (f.getName().hashCode() + ":" + f.length() + ", ");
                    }
                }
                key += "]";
                if (freeSpaces.contains(key))
                    continue;
                freeSpaces.add(key);

                String name;
                // Names come from the current map size: 0 gives sdCard, 1 gives externalSdCard,
                // and 2 gives sdCard_2.
                if (namesAndDirs.keySet().size() == 0)
                    name = "sdCard";
                else if (namesAndDirs.keySet().size() == 1)
                    name = "externalSdCard";
                else
                    name = "sdCard_" + namesAndDirs.keySet().size();
                namesAndDirs.put(name, d);
            }
            list.clear();
            // If nothing qualified, the platform's external storage directory stands in as sdCard,
            // so the result is never empty.
            if (namesAndDirs.isEmpty())
                namesAndDirs.put("sdCard", Environment.getExternalStorageDirectory());
            return namesAndDirs;
        }

    }
}
