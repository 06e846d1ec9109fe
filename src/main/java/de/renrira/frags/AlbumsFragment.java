/*
 * Lists one row per music folder, labelled with the distinct album names of the files in it, and
 * opens that folder's file listing when a row is tapped. onCreate groups AlbumArtCache's
 * file-path-to-album map by parent folder before any view exists, and onActivityCreated attaches
 * the adapter and a scroll listener. The listener, onResume and onListItemClick all work through
 * the MainActivity singleton: its action bar, header height, title, root path and fragment
 * manager. The private scroll fields carry the previous top row's index, top and height from one
 * scroll callback to the next.
 */
package de.renrira.frags;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import de.renrira.adapter.FileListAdapter;
import de.renrira.beat.AlbumArtCache;
import de.renrira.beat.MainActivity;
import de.renrira.beat.R;
import de.renrira.model.StringPair;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AlbumsFragment extends ListFragment {

    protected static int defaultPosition = 0;
    protected static int defaultOffset = 0;
    /**
     * Rows as (comma-joined album names, absolute folder path); onListItemClick opens the path
     * held in second.
     */
    ArrayList<StringPair> albums;
    private FileListAdapter adapter;

    public static AlbumsFragment newInstance() {
        AlbumsFragment albumsFragment = new AlbumsFragment();
        return albumsFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        albums = new ArrayList<>();
        // Parent folder path mapped to a map used as a set of album names: each name is keyed to
        // itself, so ten tracks of one album in one folder add a single name.
        HashMap<String, HashMap<String, String>> fol = new HashMap<String, HashMap<String, String>>();
        Iterator i = AlbumArtCache.getInstance().albums.entrySet().iterator();
        // Any Throwable, such as the NullPointerException when getParentFile() returns null for a
        // path without a parent, ends the grouping silently; folders grouped before it still
        // become rows.
        try {
            while (i.hasNext()) {
                Map.Entry<String,String> current=(Map.Entry<String,String>)i.next();
                String parentFolder = new File(current.getKey()).getParentFile().getAbsolutePath();
                if (MainActivity.getInstance().excludedFolders.contains(parentFolder)) {
                    continue;
                }
                HashMap<String, String> taFolders = null;
                // Folder already seen: add the album name to its set and skip the creation below.
                if (fol.containsKey(parentFolder)) {
                    taFolders = fol.get(parentFolder);
                    taFolders.put(current.getValue(), current.getValue());
                    continue;
                }
                if (taFolders == null) {
                    taFolders = new HashMap<String, String>();
                }
                taFolders.put(current.getValue(), current.getValue());
                fol.put(new File(current.getKey()).getParentFile().getAbsolutePath(), taFolders);
            }
        } catch (Throwable ignored) {

        }
        // Second pass turns each folder group into one row; HashMap iteration order is
        // unspecified, so the row order and the name order inside a label are too.
        i = fol.entrySet().iterator();
        try {
            while (i.hasNext()) {
                Map.Entry<String,HashMap<String,String>> current=(Map.Entry<String,HashMap<String,String>>)i.next();
                String path = current.getKey();
                HashMap<String, String> val = current.getValue();
                List<String> alist = new ArrayList<String>(val.values());
                String art = "";
                // The separator goes only between names: {Blue, Red} gives "Blue, Red", and a
                // single name gives just that name.
                for (int info=0; info < alist.size(); info++) {
                    art+=alist.get(info);
                    if (info < (alist.size()-1)) {
                        art+=", ";
                    }
                }
                StringPair t = new StringPair(art, path);
                albums.add(t);
            }
        } catch (Throwable ignored) {

        }
        adapter = new FileListAdapter(MainActivity.getInstance(), albums);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        MainActivity.getInstance().listView = getListView();
        getListView().setBackgroundColor(MainActivity.Theme.backgroundColor);
        getListView().setDividerHeight(0);
        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override public final void onScrollStateChanged(AbsListView v, int s) { }
            @Override
            public final void onScroll(AbsListView v, int first, int total, int last) {
                try {
                    int currentFirstVisibleItem = 0;
                    if (v.getId() == getListView().getId()) {
                        currentFirstVisibleItem = getListView().getFirstVisiblePosition();

                        // First visible row moved down the list: hide the action bar unless in
                        // root mode. Moved up: show it only when MainActivity.active, otherwise
                        // hide it unless in root mode. Unchanged: leave it as is.
                        if (currentFirstVisibleItem > lastFirstVisiblePosition) {
                            if (!MainActivity.getInstance().isRootMode) {
                                MainActivity.getInstance().getSupportActionBar().hide();
                            }
                        } else if (currentFirstVisibleItem < lastFirstVisiblePosition) {
                            if (!MainActivity.getInstance().active) {
                                if (!MainActivity.getInstance().isRootMode) {
                                    MainActivity.getInstance().getSupportActionBar().hide();
                                }
                            } else {
                                MainActivity.getInstance().getSupportActionBar().show();
                            }
                        }

                        lastFirstVisiblePosition = currentFirstVisibleItem;

                    }

                    // There is no child while the list is empty; the previous baseline is then
                    // kept.
                    View topChild = v.getChildAt(0);
                    if (topChild == null) {
                    } else {
                        int firstChildTop = topChild.getTop();
                        // The current top row's height stands in for every row passed between
                        // callbacks, so the estimate assumes rows of equal height.
                        int headerHeight = topChild.getHeight();
                        // Pixel distance scrolled since the previous callback
                        int delta = 0;
                        // Same top row: delta is how far it moved up, e.g. top 0 and then -20
                        // gives 20.
                        if (lastItemIndex == first) {
                            delta = lastItemTop - firstChildTop;
                        } else if (first > lastItemIndex) {
                            // Moved forward past rows: e.g. index 3 at top -40, then index 5 at
                            // top -10, heights 100: 100*1 + 100 - 40 + 10 = 170.
                            delta = headerHeight * (first - lastItemIndex - 1) + lastItemHeight + lastItemTop - firstChildTop;
                        } else {
                            // Moved back: index 5 at top -10, then index 3 at top -40, height 100:
                            // -100*1 - 10 - (100 - 40) = -170, mirroring the forward case.
                            delta = -headerHeight * (lastItemIndex - first - 1) + lastItemTop - (headerHeight + firstChildTop);
                        }
                        int tempScroll = delta;
                        // Running total with the sign flipped and capped at 1: after 170 down it
                        // is -170; 200 back up gives 30, which is clamped to 1.
                        accumulatedScroll += -tempScroll;
                        if (accumulatedScroll > 0) {
                            accumulatedScroll = 1;
                        }

                        MainActivity.getInstance().updateHeight(accumulatedScroll, tempScroll);


                        scrollDelta = tempScroll;

                        lastItemIndex = first;
                        lastItemTop = firstChildTop;
                        lastItemHeight = topChild.getHeight();
                    }
                } catch (Throwable t) {

                }
            }
        });
        MainActivity.getInstance().updateLayoutParams();
        // The rows already exist from onCreate, so the list is shown at once with no wait for a
        // load; it animates only once the fragment is resumed.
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

    /**
     * Opens the tapped row's folder as a FilesFragment in the content frame, pushed on the back
     * stack under its path so Back returns to this list.
     */
    @Override public void onListItemClick(ListView l, View v, int position, long id) {
        FileListAdapter listItems = ((FileListAdapter)getListAdapter());
        if (listItems != null) {
            StringPair itemData = listItems.entryAt(position);
            File item = new File(itemData.second);
            // A folder that no longer exists makes the tap do nothing.
            if (item.exists()) {
                String path = item.getAbsolutePath();
                // homeTag and rootPath are set for any existing path, before the directory check.
                MainActivity.getInstance().homeTag = path;
                MainActivity.getInstance().rootPath = path;

                if (item.isDirectory()) {
                    MainActivity.getInstance().title = item.getName();
                    MainActivity.getInstance().activity.setTitle(MainActivity.getInstance().title);
                    MainActivity.getInstance().fragmentManager = getFragmentManager();
                    FilesFragment fragment = new FilesFragment().newInstance(path, MainActivity.getInstance());
                    MainActivity.getInstance().fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(path).commit();
                }
            }
        }
    }

    /**
     * Each time the list becomes visible, restores the shared activity state: header hidden,
     * search title, action bar shown or hidden per MainActivity.active, cover art, queue, theme
     * and a reset.
     */
    @Override public void onResume() {
        MainActivity.getInstance().headerVisible = false;
        MainActivity i = MainActivity.getInstance();
        i.activity.setTitle(i.searchTitle);
        if (MainActivity.getInstance() != null) {
            if (!MainActivity.getInstance().active) {
                MainActivity.getInstance().getSupportActionBar().hide();
            } else {
                MainActivity.getInstance().getSupportActionBar().show();
            }
        }
        MainActivity.isVisible = true;
        i.applyCoverArt(AlbumArtCache.getInstance().getCurrentBackground());
        MainActivity.refreshQueue();
        MainActivity.Theme.applyTheme(MainActivity.Theme.currentTheme);
        MainActivity.getInstance();
        MainActivity.reset();
        super.onResume();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Index, top and height of the top row at the last callback; all start at 0.
     */
    private int lastItemIndex;
    private int lastItemTop;
    private int accumulatedScroll;
    private int lastItemHeight;
    int scrollDelta = 0;
    int lastFirstVisiblePosition = 0;
}
