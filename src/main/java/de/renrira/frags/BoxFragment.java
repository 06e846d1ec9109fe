/*
 * Browses one Box folder: a loader with id 10 fetches its items into a BoxFileAdapter, a tap on a
 * subfolder pushes a new instance for it, and a tap on a playable file hands a playlist and index
 * to PlayerServiceNewN. Folder id and label travel as the DRIVEID and DRIVEARG arguments, are read
 * in onCreate and are written back into MainActivity's coverUrl, lastPath and title on each
 * resume. The list stays hidden from onActivityCreated until onLoadFinished shows either the items
 * or an error. All pending Box cover tasks held by AlbumArtCache are cancelled when the fragment
 * is destroyed.
 */
package de.renrira.frags;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.box.boxandroidlibv2.BoxAndroidClient;
import com.box.boxjavalibv2.dao.BoxTypedObject;

import de.renrira.adapter.BoxFileAdapter;
import de.renrira.audioutils.PlayerServiceNewN;
import de.renrira.beat.AlbumArtCache;
import de.renrira.beat.MainActivity;
import de.renrira.beat.R;
import de.renrira.loader.BoxLoader;
import de.renrira.model.BoxItem2;
import de.renrira.model.MediaItem;
import de.renrira.utils.BoxItemHelper;

import java.util.ArrayList;
import java.util.List;

public class BoxFragment extends ListFragment implements LoaderManager.LoaderCallbacks {

    /**
     * Shared MainActivity, reassigned in onCreate and onResume.
     */
    MainActivity activity;
    private BoxFileAdapter adapter;
    String driveId = "";
    String driveArg = "";

    /**
     * A null result shows the list empty, with the errorBox string both as a toast and as the
     * empty text.
     */
    @Override public void onLoadFinished(Loader loader, Object result) {
        List<BoxTypedObject> l = (List<BoxTypedObject>) result;
        if (l != null) {
            adapter.setItems(l);

            // Animates only when the fragment is resumed.
            if (isResumed()) {
                setListShown(true);
            } else {
                setListShownNoAnimation(true);
            }
        } else {
            setListShownNoAnimation(true);
            Toast.makeText(activity, activity.getResources().getString(R.string.errorBox), Toast.LENGTH_LONG).show();
            setEmptyText(activity.getResources().getString(R.string.errorBox));
        }
    }

    @Override
    public void onDestroy() {
        AlbumArtCache c = AlbumArtCache.getInstance();
        // Each task's cacheKey is dropped from pendingCovers as the task is cancelled, so the key
        // is no longer marked pending; the task list is then emptied.
        for (AlbumArtCache.BoxCoverTask i : c.boxTasks) {
            c.pendingCovers.remove(i.request.cacheKey);
            i.cancel(false);
        }
        c.boxTasks.clear();
        super.onDestroy();
    }

    /**
     * An instance method: it stores mainAct into the fragment it is called on, while the returned
     * fragment receives only the Bundle, which its onCreate reads.
     */
    public final BoxFragment newInstance(String driveid, String drivearg, MainActivity mainAct) {
        this.activity = mainAct;
        BoxFragment f = new BoxFragment();
        Bundle args = new Bundle();
        args.putString("DRIVEID", driveid);
        args.putString("DRIVEARG", drivearg);
        f.setArguments(args);
        return f;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = MainActivity.getInstance();
        activity.refreshOptionsMenu();
        // Without arguments, the id falls back to "root" and the label to a fixed name.
        driveId =  (getArguments()!=null) ? getArguments().getString("DRIVEID") : "root";
        driveArg =  (getArguments()!=null) ? getArguments().getString("DRIVEARG") : "Google Drive";
        // The adapter is created with the folder id before the view exists.
        adapter = new BoxFileAdapter(activity, driveId);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setEmptyText(getString(R.string.empty_directory));

        setListAdapter(adapter);
        // Hidden until onLoadFinished; initLoader with id 10 reuses an existing loader of that id
        // instead of starting a new one.
        setListShown(false);
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        MainActivity.getInstance().listView = getListView();
        getListView().setBackgroundColor(MainActivity.Theme.backgroundColor);
        getLoaderManager().initLoader(10, null, this);
        getListView().setDividerHeight(0);
        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override public final void onScrollStateChanged(AbsListView v, int s) { }
            @Override
            public final void onScroll(AbsListView v, int first, int total, int last) {
                try {
                    int currentFirstVisibleItem = 0;
                    if (v.getId() == getListView().getId()) {
                        currentFirstVisibleItem = getListView().getFirstVisiblePosition();

                        if (currentFirstVisibleItem > lastFirstVisiblePosition) {
                            if (!activity.isRootMode) {
                                activity.getSupportActionBar().hide();
                            }
                        } else if (currentFirstVisibleItem < lastFirstVisiblePosition) {
                            if (!activity.active) {
                                if (!activity.isRootMode) {
                                    activity.getSupportActionBar().hide();
                                }
                            } else {
                                activity.getSupportActionBar().show();
                            }
                        }

                        lastFirstVisiblePosition = currentFirstVisibleItem;

                    }

                    View topChild = v.getChildAt(0);
                    if (topChild == null) {
                    } else {
                        int firstChildTop = topChild.getTop();
                        int headerHeight = topChild.getHeight();
                        // Pixel distance scrolled since the previous callback
                        int delta = 0;
                        if (lastItemIndex == first) {
                            delta = lastItemTop - firstChildTop;
                        } else if (first > lastItemIndex) {
                            delta = headerHeight * (first - lastItemIndex - 1) + lastItemHeight + lastItemTop - firstChildTop;
                        } else {
                            delta = -headerHeight * (lastItemIndex - first - 1) + lastItemTop - (headerHeight + firstChildTop);
                        }
                        int tempScroll = delta;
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
        activity.updateLayoutParams();
        // Exposes loader id 10 and this fragment, as the loader callbacks, on MainActivity.
        activity.loaderId = 10;
        activity.boxLoader = this;
        getListView().setFastScrollEnabled(true);
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Routes a tap: folders open a nested BoxFragment, playable files start playback.
     */
    @Override public void onListItemClick(ListView l, View v, int p, long id) {
        BoxFileAdapter listItems = ((BoxFileAdapter)getListAdapter());

        // Number of folders and earlier empty rows, subtracted to get the playlist index
        int virtualInt = 0;
        // Counts every folder in the list and the null rows before p, then subtracts them from p.
        // E.g. [folder, folder, null, song1, song2] with p=4 gives 3 and position 1, song2's place
        // in the playlist built below. Exceptions at any index are ignored.
        for (int i = 0; i < listItems.getCount() * 2; i++) {
            try {
                if (listItems.getItemAt(i) != null) {
                    try {
                        if (BoxItemHelper.isFolder(listItems.getItemAt(i))) {
                            virtualInt++;
                        }
                    } catch (Throwable t2) {

                    }
                } else {
                    if (i < p) {
                        virtualInt++;
                    }
                }
            } catch (Throwable t) {

            }
        }
        int position = p - virtualInt;
        if (listItems != null) {
            // The clicked item is read at the raw position p; the folder-adjusted position is used
            // only for playback.
            BoxTypedObject t = listItems.getItemAt(p);
            MainActivity.getInstance();
            MainActivity.reset();
            if (t != null) {
                try {
                    // Name and id go into lastPath and coverUrl; a folder tap reuses them as the
                    // new fragment's label and id.
                    activity.lastPath=BoxItemHelper.getItemName(t);
                    activity.coverUrl=BoxItemHelper.getItemId(t);
                } catch (Throwable ignored) {

                }

                if ((BoxItemHelper.isFolder(t))) {
                    MainActivity.isVisible = true;
                    activity.title = BoxItemHelper.getItemName(t);
                    activity.activity.setTitle(activity.title);

                    String folderId = activity.coverUrl;
                    String arg = activity.lastPath;
                    activity.fragmentManager = getFragmentManager();
                    BoxFragment fragment = newInstance(folderId, arg, activity);
                    // Pushed on the back stack under the folder id, so Back returns to the parent
                    // listing.
                    activity.fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(folderId).commit();
                } else if (BoxItemHelper.getAudioFormatRank(t) <= 2) {
                    // The playlist is rebuilt only when this folder's id differs from
                    // PlayerServiceNewN.currentArtist; tapping another file in the same folder
                    // keeps the current queue.
                    if (!driveId.equals(PlayerServiceNewN.currentArtist)) {
                        //load new files
                        ArrayList<MediaItem> temp = new ArrayList<MediaItem>();
                        // Same playable test as the tapped file: rank 2 or below. Null rows and
                        // folders are left out, which matches the subtraction above.
                        for (int i = 0; i < adapter.items.size(); i++)
                            if (adapter.getItemAt(i) != null) {
                                String path = BoxItemHelper.getItemName(adapter.getItemAt(i));
                                if ((BoxItemHelper.getAudioFormatRank(adapter.getItemAt(i))<= 2)) {
                                    temp.add(new BoxItem2(path, "", BoxItemHelper.getItemId(adapter.getItemAt(i)), MainActivity.getInstance(), this.driveId));
                                }
                            }
                        PlayerServiceNewN.setPlaylist(temp, driveId);
                        // Index 0 when activity.songs is non-empty, otherwise -1; the play calls
                        // below then use the computed position.
                        if (activity.songs != null) {
                            if (activity.songs.size()>0) {
                                PlayerServiceNewN.currentIndex=0;
                            } else {
                                PlayerServiceNewN.currentIndex=-1;
                            }
                        } else {
                            PlayerServiceNewN.currentIndex=-1;
                        }
                    }
                    //playing song
                    PlayerServiceNewN.currentSize=0L;
                    // These fields are zeroed, together with currentSize, before any play call.
                    PlayerServiceNewN.pausedPosition = 0;
                    PlayerServiceNewN.startTimeMs=0L;
                    // With a running service, a paused player uses playItem and a playing one uses
                    // playIndex. Otherwise the service is started at position.
                    if (PlayerServiceNewN.instance != null) {
                        // A playing service gets currentIndex and playIndex(position); a paused
                        // one gets playItem(position) and keeps currentIndex unchanged here.
                        if (!PlayerServiceNewN.paused) {
                            PlayerServiceNewN.currentIndex=position;
                            PlayerServiceNewN.playIndex(position);
                        } else {
                            PlayerServiceNewN.playItem(position);
                        }
                    } else {
                        PlayerServiceNewN.currentIndex=position;
                        // currentIndex is set before the service starts, so the service begins
                        // from the tapped file's index.
                        activity.startService(new Intent(activity, PlayerServiceNewN.class));
                    }
                    activity.refreshPlayer();
                }
            }
        }
    }

    /**
     * Builds the loader from the folder id and label read in onCreate.
     */
    @Override public Loader<List<BoxTypedObject>> onCreateLoader(int index, Bundle args) {
        BoxAndroidClient boxClient = PlayerServiceNewN.boxClient;
        return new BoxLoader(activity, driveId, driveArg);
    }

    /**
     * Empties the items and pending ids so the adapter keeps nothing from the reset loader.
     */
    @Override public void onLoaderReset(Loader loader) {
        if (adapter != null) {
            if (adapter.items != null) {
                adapter.items.clear();
            }
            if (adapter.pendingIds != null) {
                adapter.pendingIds.clear();
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Writes this folder's id and label back into MainActivity, so after Back the activity's state
     * matches the folder on screen again.
     */
    @Override public void onResume() {
        activity = MainActivity.getInstance();
        activity.coverUrl = driveId;
        activity.lastPath = driveArg;
        activity.title = driveArg;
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
        super.onResume();
    }

    /**
     * Top row index, top and height at the last scroll callback, starting at 0.
     */
    private int lastItemIndex;
    private int lastItemTop;
    private int accumulatedScroll;
    private int lastItemHeight;
    int scrollDelta = 0;
    int lastFirstVisiblePosition = 0;
}
