/*
 * Shows a fixed set of files, passed in as fragment arguments, as a list with two entries per row,
 * and starts playback when an audio entry is tapped. newInstance packs the paths into a Bundle.
 * onCreate unpacks them, drops duplicate absolute paths, sorts the rest and pads the list, and
 * onActivityCreated hands it to a DeviceFileAdapter and attaches a scroll listener. That listener
 * hides or shows the action bar, feeds pixel deltas to MainActivity.updateHeight and records which
 * paths are on screen. State is shared through the MainActivity singleton and the static fields of
 * PlayerServiceNewN, which a tap on a song rewrites before playing.
 */
package de.renrira.frags;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import de.renrira.adapter.DeviceFileAdapter;
import de.renrira.audioutils.PlayerServiceNewN;
import de.renrira.beat.AlbumArtCache;
import de.renrira.beat.MainActivity;
import de.renrira.beat.R;
import de.renrira.model.DeviceItem;
import de.renrira.model.MediaItem;
import de.renrira.utils.FileUtils;
import de.renrira.utils.Settings;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class SearchFragment extends ListFragment {
    /**
     * Sorted, de-duplicated files behind the list, possibly ending in one null placeholder;
     * onListItemClick turns this whole list into the playlist through AlbumArtCache.toItems.
     */
    List<File> files;

    /**
     * Only each item's path survives: the count goes under "item_path" as a long and each path
     * under "item_path" plus its index, so two items give item_path=2, item_path0 and item_path1.
     * An empty list stores a count of 0 and yields an empty fragment.
     */
    public static SearchFragment newInstance(ArrayList<DeviceItem> paths) {
        SearchFragment f = new SearchFragment();
        Bundle args = new Bundle();
        args.putLong("item_path", paths.size());
        for (int i = 0; i < paths.size(); i++)
            args.putString("item_path" + i, paths.get(i).path);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The adapter is built here, before any view exists, and published as
        // MainActivity.listAdapter so the activity reaches the same instance the list later shows.
        adapter = new DeviceFileAdapter(MainActivity.getInstance(), true, 3);
        MainActivity.getInstance().listAdapter = adapter;

        long count = getArguments().getLong("item_path");
        // Keyed by absolute path, so a file passed twice appears once; the map's value order is
        // unspecified, which is why the list is sorted right after.
        HashMap<String, File> filesMap = new HashMap<String, File>();
        for (int i = 0; i < count; i++) {
            File f = new File(getArguments().getString("item_path" + i));
            filesMap.put(f.getAbsolutePath(), f);
        }
        files = new ArrayList<File>(filesMap.values());
        Collections.sort(files, FileUtils.fileComparator);
        // pad to an even count, the list shows two entries per row
        boolean odd = files.size() % 2 == 0;
        // The flag is true for an even size, so only an odd size gets padded: 3 files become 4
        // entries with a trailing null, while 4 files stay 4.
        if (!odd) {
            files.add(null);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        MainActivity.getInstance().loaderId = 0;
        MainActivity.getInstance().listView = getListView();
        getListView().setBackgroundColor(MainActivity.Theme.backgroundColor);
        getListView().setDividerHeight(0);
        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                try {
                    // The action bar hides when the first visible position moves forward; moving
                    // back shows it only while the activity is active, and otherwise hides it
                    // unless in root mode. An unchanged position leaves it alone.
                    if (view.getId() == getListView().getId()) {
                        final int currentFirstVisPos = getListView().getFirstVisiblePosition();
                        if (currentFirstVisPos > lastFirstPosition) {
                            if (!MainActivity.getInstance().isRootMode)
                                MainActivity.getInstance().getSupportActionBar().hide();
                        } else if (currentFirstVisPos < lastFirstPosition) {
                            if (!MainActivity.getInstance().active) {
                                if (!MainActivity.getInstance().isRootMode)
                                    MainActivity.getInstance().getSupportActionBar().hide();
                            } else
                                MainActivity.getInstance().getSupportActionBar().show();
                        }
                        lastFirstPosition = currentFirstVisPos;
                    }

                    // delta is how many pixels the content moved up since the last call, positive
                    // when scrolling down; when rows left or entered at the top, the skipped rows
                    // are assumed to share the current top child's height.
                    View topChild = view.getChildAt(0);
                    if (topChild != null) {
                        boolean jumped = false;
                        int childTop = topChild.getTop();
                        int childHeight = topChild.getHeight();
                        int delta = 0;
                        if (lastFirstVisible == firstVisibleItem) {
                            int top = childTop;
                            int lastTop = lastChildTop;
                            delta = lastTop - top;
                        } else if (firstVisibleItem > lastFirstVisible) {
                            jumped = true;
                            int skippedChildren = firstVisibleItem - lastFirstVisible - 1;
                            // Forward example: the last first row was 3 with top -40 and height
                            // 100, and now row 5 has top -20 and height 100: skipped=1, p1=200,
                            // delta=200-40+20=180.
                            int p1 = childHeight * skippedChildren + lastChildHeight;
                            int p3 = lastChildTop;
                            int p5 = childTop;
                            delta = p1 + p3 - p5;
                        } else {
                            jumped = true;
                            int skippedChildren = lastFirstVisible - firstVisibleItem - 1;
                            // Backward example mirroring the forward one: from row 5 at top -20
                            // back to row 3 at top -40 with height 100: skipped=1, p1=-120,
                            // topPlusHeight=60, delta=-180.
                            int p1 = -childHeight * skippedChildren + lastChildTop;
                            int topPlusHeight = childTop + childHeight;
                            delta = p1 - topPlusHeight;
                        }
                        // A change in the last visible row also counts, so rows entering at the
                        // bottom refresh the visible set even when the top row stays.
                        jumped |= getListView().getLastVisiblePosition() != lastVisiblePosition;
                        if (jumped) {
                            // remember the paths of the rows now on screen
                            int first = getListView().getFirstVisiblePosition();
                            int last = getListView().getLastVisiblePosition();
                            visiblePaths.clear();
                            // Each list row holds two files, so rows first..last map to file
                            // indexes 2*first up to 2*last+2; rows 3 to 5 give indexes 6 to 12.
                            // Indexes past the end make getPath throw, and the empty catch skips
                            // them.
                            for (int index = first * 2; index <= ((last * 2) + 2); index++) {
                                try {
                                    visiblePaths.put(adapter.getPath(index), "");
                                } catch (Throwable t) {
                                }

                            }

                            // The same map object is assigned every time, so the adapter sees its
                            // contents refilled on the next jump; the values are empty strings and
                            // only the keys matter.
                            adapter.customNames = visiblePaths;
                        }
                        // scrollOffset sums the movement with its sign flipped, so scrolling down
                        // makes it more negative; any positive result is pinned to 1.
                        scrollOffset += -delta;
                        if (scrollOffset > 0)
                            scrollOffset = 1;
                        MainActivity.getInstance().updateHeight(scrollOffset, delta);
                        lastScrollDelta = delta;
                        lastFirstVisible = firstVisibleItem;
                        lastVisiblePosition = getListView().getLastVisiblePosition();

                        lastChildTop = childTop;
                        lastChildHeight = topChild.getHeight();
                    }
                } catch (Throwable th) {
                }
            }
        });
        MainActivity.getInstance().updateLayoutParams();
        adapter.updateFiles(files, "aKMEFDEN");
        adapter.notifyDataSetChanged();
        if (isResumed()) {
            setListShown(true);
        } else {
            setListShownNoAnimation(true);
        }
        setListAdapter(adapter);
        getListView().setFastScrollEnabled(true);
        getListView().invalidateViews();
        super.onActivityCreated(savedInstanceState);
    }

    DeviceFileAdapter adapter;
    private int lastChildHeight;
    private int lastFirstVisible;

    int lastScrollDelta = 0;
    private int lastVisiblePosition;
    private int scrollOffset;
    private int lastChildTop;
    int lastFirstPosition = 0;
    HashMap<String, String> visiblePaths = new HashMap<String, String>();
    private String parentPath;
    private String lastParentPath = "";

    @Override
    public void onListItemClick(ListView listView, View v, int position, long id) {

        // Every directory in the list counts, but null placeholders count only before the tap;
        // e.g. [dirA, dirB, song1, song2] tapped at 3 gives songPosition 1, the index of song2
        // among the songs. Exceptions at single indexes are skipped.
        DeviceFileAdapter listadapter = ((DeviceFileAdapter) getListAdapter());
        // directories and placeholders before the click shift the playlist index
        int priorHeaders = 0;
        for (int i = 0; i < listadapter.getCount(); i++) {
            try {
                if (listadapter.getFileAt(i) != null) {
                    if (listadapter.getFileAt(i).isDirectory()) priorHeaders++;
                } else {
                    if (i < position) priorHeaders++;
                }
            } catch (Throwable e) {

            }
        }
        int songPosition = position - priorHeaders;
        if (listadapter != null) {

            File f = listadapter.getFileAt(position);
            if (f != null && f.exists()) {
                String newPath = f.getAbsolutePath();
                MainActivity.getInstance().selectedPath = newPath;
                MainActivity.getInstance().rootPath = newPath;
                if (f.isDirectory()) {
                    MainActivity.getInstance().title = f.getName();
                    MainActivity.getInstance().activity.setTitle(MainActivity.getInstance().title);
                    MainActivity.getInstance().fragmentManager = getFragmentManager();
                    FilesFragment fragment = new FilesFragment().newInstance(newPath, MainActivity.getInstance());
                    // The transaction is named by the directory path and added to the back stack,
                    // so back returns to these results.
                    MainActivity.getInstance().fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(newPath).commit();
                } else if (FileUtils.audioType(f) <= 2) {
                    // Only entries whose audioType is 2 or less reach this branch; other files are
                    // ignored.
                    MainActivity.getInstance();
                    MainActivity.playPauseButton.setVisibility(View.VISIBLE);

                    File theF = new File(newPath);
                    parentPath = theF.getParent();

                    if (!parentPath.equals(lastParentPath)) {
                        lastParentPath = parentPath;
                    }

                    // The playlist is rebuilt only when the player's key differs from this file's
                    // folder; the new list comes from every file shown here, not only that folder,
                    // and is stored under the folder path.
                    if (!parentPath.equals(PlayerServiceNewN.currentArtist)) {
                        MainActivity.getInstance().songs = AlbumArtCache.getInstance().toItems(files);

                        if (MainActivity.getInstance().songs != null) {
                            if (MainActivity.getInstance().songs.size() > 0) {
                                PlayerServiceNewN.currentIndex = 0;
                            } else {
                                PlayerServiceNewN.currentIndex = -1;
                            }
                        } else {
                            PlayerServiceNewN.currentIndex = -1;
                        }

                        PlayerServiceNewN.setPlaylist(new ArrayList<MediaItem>(MainActivity.getInstance().songs), parentPath);
                    }
                    // Size, paused position and start time are zeroed so the chosen song starts
                    // from the beginning.
                    PlayerServiceNewN.currentSize = 0;
                    PlayerServiceNewN.pausedPosition = 0;
                    PlayerServiceNewN.startTimeMs = 0;

                    if (PlayerServiceNewN.instance != null) {
                        // A running player plays by index when not paused and through playItem
                        // when paused; without an instance only the index is stored and the
                        // service is started.
                        if (!PlayerServiceNewN.paused) {

                            PlayerServiceNewN.currentIndex = songPosition;
                            PlayerServiceNewN.playIndex(songPosition);
                        } else {
                            PlayerServiceNewN.playItem(songPosition);
                        }

                    } else {

                        PlayerServiceNewN.currentIndex = songPosition;
                        MainActivity.getInstance().startService(new Intent(MainActivity.getInstance(), PlayerServiceNewN.class));
                    }
                }

            }
        }
    }

    @Override
    public void onResume() {
        MainActivity.getInstance().headerVisible = false;
        MainActivity.getInstance().activity.setTitle(MainActivity.getInstance().searchTitle);
        if (MainActivity.getInstance() != null) {
            if (!MainActivity.getInstance().active) {
                MainActivity.getInstance().getSupportActionBar().hide();
            } else {
                MainActivity.getInstance().getSupportActionBar().show();
            }
        }
        MainActivity.isVisible = true;
        MainActivity.getInstance().applyCoverArt(AlbumArtCache.getInstance().getCurrentBackground());
        MainActivity.refreshQueue();
        MainActivity.Theme.applyTheme(MainActivity.Theme.currentTheme);
        MainActivity.getInstance();
        MainActivity.reset();
        super.onResume();
    }

    /**
     * Settings.getSortOrder(2) picks the mode, and every comparison is lower-cased: 0 and 1
     * compare cached titles ascending or descending, 2 and 3 compare file names, 4 and 5 compare
     * cached track numbers. When either file lacks a title or track, that mode compares names in
     * the same direction, and any other value sorts names ascending.
     */
    static public Comparator<File> fileComparator = new Comparator<File>() {
        @Override
        public int compare(final File lhs, final File rhs) {
            final String key1, key2;

            key1 = AlbumArtCache.getInstance().titles.get(lhs.getAbsolutePath());
            key2 = AlbumArtCache.getInstance().titles.get(rhs.getAbsolutePath());
            final Integer itrack = AlbumArtCache.getInstance().tracks.get(lhs.getAbsolutePath());
            final Integer itrack2 = AlbumArtCache.getInstance().tracks.get(rhs.getAbsolutePath());
            if (Settings.getSortOrder(2) == 0) {
                int ff = (key1 != null && key2 != null) ? key1.toLowerCase().compareTo(key2.toLowerCase()) : lhs.getName().toLowerCase().compareTo(rhs.getName().toLowerCase());
                return ff;
            } else if (Settings.getSortOrder(2) == 1) {
                return (key1 != null && key2 != null) ? key2.toLowerCase().compareTo(key1.toLowerCase()) : rhs.getName().toLowerCase().compareTo(lhs.getName().toLowerCase());
            } else if (Settings.getSortOrder(2) == 2) {
                return lhs.getName().toLowerCase().compareTo(rhs.getName().toLowerCase());
            } else if (Settings.getSortOrder(2) == 3) {
                return rhs.getName().toLowerCase().compareTo(lhs.getName().toLowerCase());
            } else if (Settings.getSortOrder(2) == 4) {
                return (itrack != null && itrack2 != null) ? itrack.compareTo(itrack2) : lhs.getName().toLowerCase().compareTo(rhs.getName().toLowerCase());
            } else if (Settings.getSortOrder(2) == 5) {
                return (itrack != null && itrack2 != null) ? itrack2.compareTo(itrack) : rhs.getName().toLowerCase().compareTo(lhs.getName().toLowerCase());
            }
            return lhs.getName().toLowerCase().compareTo(rhs.getName().toLowerCase());
        }
    };
    protected static int listOffset = 0;
    protected static int counter = 0;

}
