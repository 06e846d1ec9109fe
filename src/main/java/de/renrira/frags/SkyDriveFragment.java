/*
 * Lists the children of one remote folder, given by the DRIVEID argument, loading them page by
 * page on background tasks and starting playback when a media item is tapped. onResume resets
 * nextPageToken and calls startLoading, which cancels every task in SkyDriveUtils.runningTasks and
 * runs a new LoadFilesTask. That task's onPostExecute merges the page into the adapter and loads
 * again while nextPageToken is non-null. A tapped folder opens a new instance of this fragment; a
 * tapped media item rebuilds the PlayerServiceNewN playlist when needed and plays it. onDestroy
 * cancels pending cover loads from AlbumArtCache.
 */
package de.renrira.frags;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import de.a.a.a.a.b;
import de.a.a.a.a.f;
import de.renrira.adapter.SkyDriveFileAdapter;
import de.renrira.audioutils.PlayerServiceNewN;
import de.renrira.beat.AlbumArtCache;
import de.renrira.beat.MainActivity;
import de.renrira.beat.R;
import de.renrira.model.MediaItem;
import de.renrira.model.SkydriveItem;
import de.renrira.onedrive.FileItem;
import de.renrira.onedrive.Item;
import de.renrira.utils.SkyDriveUtils;

import java.util.ArrayList;
import java.util.Collections;

public class SkyDriveFragment extends ListFragment {
    /**
     * Set from MainActivity.getInstance() in onCreate and onResume, and used by the scroll
     * listener, the load task and taps.
     */
    MainActivity activity;

    @Override
    public void onDestroy() {
        // Each pending cover task's cache key leaves pendingCovers before the task is cancelled,
        // and the list is emptied afterwards; cancel(false) lets a running background step finish,
        // but AsyncTask then skips onPostExecute.
        AlbumArtCache cache = AlbumArtCache.getInstance();
        for (AlbumArtCache.SkyDriveCoverTask task : cache.skyDriveTasks) {
            cache.pendingCovers.remove(task.request.cacheKey);
            task.cancel(false);
        }
        cache.skyDriveTasks.clear();

        super.onDestroy();
    }

    /**
     * An instance method that returns a separate new fragment; DRIVEID carries the folder id and
     * DRIVEARG the title shown for it.
     */
    public final SkyDriveFragment newInstance(String param1, String param2, MainActivity activity) {
        SkyDriveFragment fragment = new SkyDriveFragment();
        this.activity = activity;
        Bundle args = new Bundle();
        args.putString("DRIVEID", param1);
        args.putString("DRIVEARG", param2);
        fragment.setArguments(args);
        return fragment;
    }

    String driveId = "";
    String driveTitle = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        b.a();
        // Loads still running for the previous folder are cancelled; a cancelled AsyncTask gets
        // onCancelled instead of onPostExecute, so its page never reaches this fragment's adapter.
        for (int i = 0; i < SkyDriveUtils.runningTasks.size(); i++) {
            SkyDriveUtils.runningTasks.get(i).cancel(true);
        }
        // The helper's page token is emptied before this folder is listed.
        if (driveHelper != null)
            driveHelper.pageToken = "";
        activity = MainActivity.getInstance();
        activity.refreshOptionsMenu();
        // Without arguments the fragment falls back to the id "root" and the title "Google Drive";
        // both values are also written to the activity.
        activity.currentPath = driveId = getArguments() != null ? getArguments().getString("DRIVEID") : "root";
        activity.cloudFolderTitle = driveTitle = getArguments() != null ? getArguments().getString("DRIVEARG") : "Google Drive";
        driveAdapter = new SkyDriveFileAdapter(activity, driveId);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setEmptyText(getString(R.string.empty_directory));
        setListAdapter(driveAdapter);
        // The list stays hidden until the first page arrives, when onPostExecute shows it.
        setListShown(false);
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        MainActivity.getInstance().listView = getListView();
        getListView().setBackgroundColor(MainActivity.Theme.backgroundColor);
        getListView().setDividerHeight(0);
        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                try {
                    if (absListView.getId() == getListView().getId()) {
                        final int currentFirstVisPos = getListView().getFirstVisiblePosition();
                        if (currentFirstVisPos > lastFirstPosition) {
                            if (!activity.isRootMode)
                                activity.getSupportActionBar().hide();
                        } else if (currentFirstVisPos < lastFirstPosition) {
                            if (!activity.active) {
                                if (!activity.isRootMode)
                                    activity.getSupportActionBar().hide();
                            } else
                                activity.getSupportActionBar().show();
                        }
                        lastFirstPosition = currentFirstVisPos;
                    }
                    // Same pixel delta as in the search list; e.g. an unchanged first row whose
                    // top moves from -10 to -30 gives delta 20. This list keeps no record of
                    // visible paths.
                    View topChild = absListView.getChildAt(0);
                    if (topChild != null) {
                        int childTop = topChild.getTop();
                        int childHeight = topChild.getHeight();
                        int delta = 0;
                        if (lastFirstVisible == firstVisibleItem) {
                            int top = childTop;
                            int lastTop = lastChildTop;
                            delta = lastTop - top;
                        } else if (firstVisibleItem > lastFirstVisible) {
                            int skippedChildren = firstVisibleItem - lastFirstVisible - 1;
                            int p1 = childHeight * skippedChildren + lastChildHeight;
                            int p3 = lastChildTop;
                            int p5 = childTop;
                            delta = p1 + p3 - p5;
                        } else {
                            int skippedChildren = lastFirstVisible - firstVisibleItem - 1;
                            int p1 = -childHeight * skippedChildren + lastChildTop;
                            int topPlusHeight = childTop + childHeight;
                            delta = p1 - topPlusHeight;
                        }
                        scrollOffset += -delta;
                        // Positive totals, reached by scrolling back above the start, are pinned
                        // to 1.
                        if (scrollOffset > 0) scrollOffset = 1;

                        MainActivity.getInstance().updateHeight(scrollOffset, delta);
                        lastScrollDelta = delta;
                        lastFirstVisible = firstVisibleItem;

                        lastChildTop = childTop;
                        lastChildHeight = topChild.getHeight();
                    }

                } catch (Throwable th) {
                }

            }
        });
        activity.updateLayoutParams();
        getListView().setFastScrollEnabled(true);
        getListView().invalidateViews();
        super.onActivityCreated(savedInstanceState);
    }

    SkyDriveFileAdapter driveAdapter;

    int lastScrollDelta = 0;
    int lastFirstPosition = 0;

    private int scrollOffset;
    private int lastChildTop;
    private int lastFirstVisible;
    private int lastChildHeight;

    SkyDriveUtils driveHelper = new SkyDriveUtils();

    /**
     * onPreExecute adds the task to SkyDriveUtils.runningTasks so startLoading and onCreate can
     * cancel it. doInBackground calls loadFiles, and onPostExecute runs on the UI thread with the
     * page, or with null when listing failed.
     */
    public final class LoadFilesTask extends AsyncTask<Object, Object, ArrayList<Item>> {

        @Override
        protected void onPreExecute() {
            SkyDriveUtils.runningTasks.add(this);
            super.onPreExecute();
        }


        @Override
        protected void onPostExecute(ArrayList<Item> result) {
            // Results arriving after the fragment has left its activity are dropped entirely.
            if (getActivity() != null) {
                if (result != null) {
                    if (result.size() > 0) {
                        SkyDriveFileAdapter adapter = driveAdapter;
                        if (result.size() > 0) {
                            // drop the padding placeholders before merging
                            for (int i = 0; i < adapter.items.size(); i++) {
                                if (adapter.items.get(i) == null) {
                                    adapter.items.remove(i);
                                    // Removing at i shifts the next element into i, so i is
                                    // stepped back to check that element as well.
                                    i--;
                                }
                            }

                            // A fetched item is added only when no held item has the same id, so
                            // pages fetched again after onResume do not duplicate entries.
                            for (Item i : result) {
                                boolean full = true;
                                for (int i3 = 0; i3 < adapter.items.size(); i3++) {
                                    if (i.getId().equals(adapter.items.get(i3).getId())) {
                                        full = false;
                                    }
                                }
                                if (full) adapter.items.add(i);
                            }
                            ArrayList<Item> needed = new ArrayList<Item>();
                            ArrayList<Item> needed2 = new ArrayList<Item>();
                            // Folders go to one list unless their id is in hiddenSkydriveFolders,
                            // items with a media type of 2 or less go to the other, and everything
                            // else is dropped.
                            for (int i = 0; i < adapter.items.size(); i++) {
                                if (SkyDriveUtils.isFolder(adapter.items.get(i))) {
                                    boolean okay = true;
                                    for (int i2 = 0; i2 < adapter.activity.hiddenSkydriveFolders.size(); i2++) {
                                        if (adapter.items.get(i).getId().equals(adapter.activity.hiddenSkydriveFolders.get(i2))) {
                                            okay = false;
                                        }
                                    }
                                    if (okay) {
                                        needed.add(adapter.items.get(i));
                                    }
                                } else if (SkyDriveUtils.getMediaType(adapter.items.get(i)) <= 2) {
                                    needed2.add(adapter.items.get(i));
                                }
                            }
                            Collections.sort(needed, new SkyDriveUtils.ItemComparator());
                            Collections.sort(needed2, new SkyDriveUtils.ItemComparator());
                            if (adapter.items == null) adapter.items = new ArrayList<Item>();
                            adapter.items.clear();
                            // folders first, then songs, each padded to an even count
                            for (Item f : needed) {
                                adapter.items.add(f);
                            }
                            // Example: 3 folders and 4 songs give 3 folders, a null, then 4 songs,
                            // 8 entries in all; the songs thus start at an even index, on a row of
                            // their own.
                            if (!SkyDriveFileAdapter.isEven(adapter.items.size())) {
                                adapter.items.add(null);
                            }
                            for (Item f : needed2) {
                                adapter.items.add(f);
                            }
                            if (!SkyDriveFileAdapter.isEven(adapter.items.size())) {
                                adapter.items.add(null);
                            }
                            adapter.notifyDataSetChanged();
                        }
                        driveAdapter.notifyDataSetChanged();
                        loading = false;
                    } else {
                        loading = false;
                    }
                }

                try {
                    // The list is shown even for a null or empty result, so a failed or empty load
                    // still replaces the progress view.
                    setListShownNoAnimation(true);
                } catch (Throwable th) {
                    th.printStackTrace();
                }
                // A null result ends here without further loads; otherwise the task leaves
                // runningTasks first, so the startLoading below does not cancel it.
                if (result != null) {
                    SkyDriveUtils.runningTasks.remove(this);
                    if (nextPageToken != null) {
                        b.a();
                        String before = getActivity().getResources().getString(R.string.gettingMore1);
                        String after = " " + getActivity().getResources().getString(R.string.gettingMore2);

                        String count = "0";

                        try {

                            // The count excludes null placeholders; if the adapter lookup fails,
                            // "0" is kept.
                            count = ((SkyDriveFileAdapter) getListView().getAdapter()).countNonNull() + "";

                        } catch (Throwable th) {
                        }

                        b.a(getActivity(), before + count + after, f.c).b();

                        // Each non-null token triggers another page, so loading continues until
                        // nextPageToken is left null.
                        startLoading();
                    } else {
                        b.a();
                        String before = getActivity().getResources().getString(R.string.gettingMore3);
                        String after = " " + getActivity().getResources().getString(R.string.gettingMore2);
                        String count = "0";

                        try {

                            count = ((SkyDriveFileAdapter) getListView().getAdapter()).countNonNull() + "";

                        } catch (Throwable th) {
                        }
                        b.a(getActivity(), before + count + after, f.c).b();
                    }
                }
                super.onPostExecute(result);
            }
        }

        /**
         * Passes the folder id, the shared PlayerServiceNewN.boxApiClient, the activity, this task
         * and the current token; any Throwable yields null and sets the error text as the list's
         * empty text.
         */
        private ArrayList<Item> loadFiles() {
            ArrayList<Item> xe = null;
            try {
                xe = driveHelper.listFiles(driveId, PlayerServiceNewN.boxApiClient, activity, this, nextPageToken);
            } catch (Throwable th) {
                th.printStackTrace();
                try {
                    setEmptyText(activity.getResources().getString(R.string.errorGoogleDriveSizeZero));
                } catch (Throwable th1) {
                }
            }
            return xe;

        }


        @Override
        protected ArrayList<Item> doInBackground(Object... params) {
            return loadFiles();
        }

        /**
         * Once cancelled, a task can no longer change the fragment's token, so a superseded load
         * cannot steer the next page request.
         */
        public final void setNextPageToken(String nextPageToken1) {
            if (!isCancelled()) {
                nextPageToken = nextPageToken1;
            }
        }
    }

    /**
     * Shared by the fragment and its tasks: onResume sets it to a non-null empty value so loading
     * starts, and only a non-null value after a page starts the next one.
     */
    String nextPageToken = null;

    /**
     * Earlier tasks are cancelled first, so those that have not finished never deliver a page;
     * THREAD_POOL_EXECUTOR lets the new task run beside other AsyncTasks instead of queuing behind
     * them.
     */
    public final void startLoading() {
        for (int i = 0; i < SkyDriveUtils.runningTasks.size(); i++) {
            SkyDriveUtils.runningTasks.get(i).cancel(true);
        }

        new LoadFilesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    boolean loading = false;

    @Override
    public void onListItemClick(ListView listView, View v, int position2, long id) {


        SkyDriveFileAdapter listadapter = ((SkyDriveFileAdapter) getListAdapter());

        // folders and placeholders before the click shift the playlist index
        int priorHeaders = 0;
        // Item indexes run to twice getCount(), two items per adapter row; every folder counts,
        // but placeholders count only before the tap. Example: [F1, F2, F3, null, s1, s2] tapped
        // at 5 gives position 1, the index of s2 among the media items.
        for (int i = 0; i < listadapter.getCount() * 2; i++) {
            try {
                if (listadapter.getItemAt(i) != null) {
                    if (SkyDriveUtils.isFolder(listadapter.getItemAt(i))) priorHeaders++;
                } else {
                    if (i < position2) priorHeaders++;
                }
            } catch (Throwable e) {

            }
        }
        int position = position2 - priorHeaders;

        // Taps past the item range do nothing.
        if (listadapter != null && position2 < listadapter.getCount() * 2) {

            Item f = listadapter.getItemAt(position2);
            MainActivity.getInstance();
            MainActivity.reset();

            if (f != null) {
                // The tapped item's id and name become the activity's current path and folder
                // title, for folders and media alike.
                activity.currentPath = f.getId();
                activity.cloudFolderTitle = f.getName();
                if (SkyDriveUtils.isFolder(f)) {
                    activity.title = f.getName();
                    activity.activity.setTitle(activity.title);
                    MainActivity.isVisible = true;
                    final String currentPath = activity.currentPath;
                    final String cloudFolderTitle = activity.cloudFolderTitle;
                    activity.fragmentManager = getFragmentManager();

                    // The new fragment is pushed with the folder id as back stack name, so back
                    // returns to this folder.
                    final SkyDriveFragment theFragment = new SkyDriveFragment().newInstance(currentPath, cloudFolderTitle, activity);

                    activity.fragmentManager.beginTransaction().replace(R.id.content_frame, theFragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(currentPath).commit();

                } else {


                    // A queue from this folder is kept only while it holds the tapped item at
                    // position; a later page re-sorts the folder.
                    if (!driveId.equals(PlayerServiceNewN.currentArtist) || position >= PlayerServiceNewN.playlist.size() || !f.getId().equals(PlayerServiceNewN.playlist.get(position).getPath())) {
                        // Built in adapter order from non-null, non-folder items, which matches
                        // how position was derived above, and stored under driveId, the key the
                        // check above compares with currentArtist.
                        ArrayList<MediaItem> items = new ArrayList<MediaItem>();
                        for (int i = 0; i < driveAdapter.items.size(); i++) {
                            if (SkyDriveUtils.isFolder(driveAdapter.getItemAt(i)) == false)
                                if (driveAdapter.getItemAt(i) != null) {
                                    if (driveAdapter.getItemAt(i) instanceof FileItem) {
                                        ((FileItem) driveAdapter.getItemAt(i)).getSize();
                                    }
                                    items.add(new SkydriveItem(driveAdapter.getItemAt(i).getName(), "", driveAdapter.getItemAt(i).getId(), MainActivity.getInstance(), driveId));
                                }
                        }
                        PlayerServiceNewN.setPlaylist(items, driveId);

                        if (activity.songs != null) {
                            if (activity.songs.size() > 0) {
                                PlayerServiceNewN.currentIndex = 0;
                            } else {
                                PlayerServiceNewN.currentIndex = -1;
                            }
                        } else {
                            PlayerServiceNewN.currentIndex = -1;
                        }
                    }

                    // Size, paused position and start time are zeroed so the new track starts from
                    // the beginning.
                    PlayerServiceNewN.currentSize = 0;
                    PlayerServiceNewN.pausedPosition = 0;
                    PlayerServiceNewN.startTimeMs = 0;
                    // A running service plays by index when not paused and through playItem when
                    // paused; otherwise only the index is stored before the service is started.
                    if (PlayerServiceNewN.instance != null) {


                        if (!PlayerServiceNewN.paused) {

                            PlayerServiceNewN.currentIndex = position;
                            PlayerServiceNewN.playIndex(position);
                        } else PlayerServiceNewN.playItem(position);
                    } else {

                        PlayerServiceNewN.currentIndex = position;
                        activity.startService(new Intent(activity, PlayerServiceNewN.class));
                    }

                    // The player view is refreshed after every non-folder tap.
                    activity.refreshPlayer();
                }
            }

        }
    }

    @Override
    public void onResume() {
        // The activity reference is taken afresh and the folder title re-applied on every resume.
        activity = MainActivity.getInstance();

        loading = false;
        activity.title = driveTitle;
        activity.activity.setTitle(activity.title);
        MainActivity.getInstance().headerVisible = false;
        if (MainActivity.getInstance() != null) {
            if (!MainActivity.getInstance().active) {
                MainActivity.getInstance().getSupportActionBar().hide();
            } else {
                MainActivity.getInstance().getSupportActionBar().show();
            }
        }
        MainActivity.isVisible = true;
        activity.applyCoverArt(AlbumArtCache.getInstance().getCurrentBackground());
        MainActivity.refreshQueue();
        MainActivity.Theme.applyTheme(MainActivity.Theme.currentTheme);
        MainActivity.getInstance();
        MainActivity.reset();

        // Each resume restarts paging; the merge by id in onPostExecute keeps entries already held
        // from appearing twice.
        nextPageToken = "";
        if (nextPageToken != null) startLoading();
        super.onResume();

    }

}
