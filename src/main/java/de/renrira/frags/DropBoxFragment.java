/*
 * Shows one Dropbox folder as a list and turns taps into folder navigation or playback. A loader
 * built from driveId delivers DbxFileInfo entries to onLoadFinished, which fills the
 * DropboxFileAdapter. A folder tap replaces this fragment with a new one for that path, and an
 * audio tap builds a playlist for PlayerServiceNewN. Much state is shared through the MainActivity
 * singleton: current path and name, title, list view, loader id, action bar visibility and a
 * header height driven by scrolling. The arguments set in newInstance must be read in onCreate
 * before the adapter exists, and loading starts in onActivityCreated.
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

import com.dropbox.sync.android.DbxFileInfo;

import de.renrira.adapter.DropboxFileAdapter;
import de.renrira.audioutils.PlayerServiceNewN;
import de.renrira.beat.AlbumArtCache;
import de.renrira.beat.MainActivity;
import de.renrira.beat.R;
import de.renrira.loader.DropboxLoader;
import de.renrira.model.DropboxItem;
import de.renrira.model.MediaItem;
import de.renrira.utils.DropboxUtils;

import java.util.ArrayList;
import java.util.List;

public class DropBoxFragment extends ListFragment implements LoaderManager.LoaderCallbacks{
	
	MainActivity activity;
	/**
	 * Both default to empty and are replaced in onCreate from the arguments. driveId is the folder
	 * path handed to the loader and adapter, and it also keys the playlist.
	 */
	String driveId="";
	String driveName="";
	private DropboxFileAdapter adapter;
	/**
	 * First visible position seen at the previous scroll event, compared with the new one to pick
	 * hiding or showing the action bar.
	 */
	int lastFirstPosition=0;
	
	/**
	 * Scroll tracking state: the previous top row's index, top and height let the next event work
	 * out the pixel distance moved.
	 */
	private int previousFirstVisibleItem = 0;
    private int previousChildTop = 0;
    private int previousChildHeight = 0;
	private int scrollOffset;
	int lastScrollDelta = 0;

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		// The raw LoaderCallbacks interface delivers Object, so the list is cast unchecked; null
		// means the load failed.
		List<DbxFileInfo> da = (List<DbxFileInfo>) data;
		if (da != null) {
			adapter.setFiles(da);
			// An animated reveal is used only once the fragment is resumed; before that the list
			// appears without animation.
			if (isResumed())
            {
                setListShown(true);
            }
            else
            {
                setListShownNoAnimation(true);
            }
		}
		else {
			// On failure the list is still revealed so the error text set below shows as its empty
			// view, alongside a toast.
			setListShownNoAnimation(true);
			Toast.makeText(activity, activity.getResources().getString(R.string.errorDropBox), Toast.LENGTH_LONG).show();
			setEmptyText(activity.getResources().getString(R.string.errorDropBox));
		}
	}


	@Override
	public void onDestroy() {
		final AlbumArtCache cache = AlbumArtCache.getInstance();
		// Every pending Dropbox cover task is cancelled and its key removed from pendingCovers,
		// then the list is cleared.
		for (final AlbumArtCache.DropboxCoverTask task : cache.dropboxTasks) {
			cache.pendingCovers.remove(task.request.cacheKey);
			task.cancel(false);
		}
		cache.dropboxTasks.clear();
		super.onDestroy();
	}


	/**
	 * Called on an existing fragment, it sets that fragment's activity field, not the new one's.
	 * The returned fragment only carries id and name as arguments and fetches the activity itself
	 * in onCreate.
	 */
	public final DropBoxFragment newInstance(String id, String name, MainActivity a)
    {
		activity = a;
		DropBoxFragment f = new DropBoxFragment();
		Bundle args = new Bundle();
	    args.putString("DRIVEID", id);
	    args.putString("DRIVEARG", name);
	    f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		activity = MainActivity.getInstance();
		activity.refreshOptionsMenu();
		// Without arguments the path falls back to "root" and the name to "Google Drive".
		driveId = getArguments() != null ? getArguments().getString("DRIVEID") : "root";
		driveName = getArguments() != null ? getArguments().getString("DRIVEARG") : "Google Drive";

        adapter = new DropboxFileAdapter(activity, this.driveId);
    }

	@Override 
	public void onActivityCreated (Bundle savedInstanceState) {
        setEmptyText(getString(R.string.empty_directory));
        setListAdapter(adapter);
        // The list stays hidden behind the progress view until onLoadFinished reveals it.
        setListShown(false);

        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // Loader id 10 is also stored in activity.loaderId below.
        getLoaderManager().initLoader(10, null, this);

		MainActivity.getInstance().listView=getListView();

			getListView().setBackgroundColor(MainActivity.Theme.backgroundColor);

			getListView().setDividerHeight(0);


			getListView().setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView absListView, int i) {

				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					try {
						// Scrolling forward hides the bar unless in root mode. Scrolling back
						// shows it only while activity.active, otherwise hides it unless in root
						// mode.
						if (view.getId() == getListView().getId()) {
							final int currentFirstVisibleItem = getListView().getFirstVisiblePosition();

							if (currentFirstVisibleItem > lastFirstPosition) {
								if (!activity.isRootMode) {
									activity.getSupportActionBar().hide();
								}
							} else if (currentFirstVisibleItem < lastFirstPosition) {
								if (!activity.active) {
									if (!activity.isRootMode) {
										activity.getSupportActionBar().hide();
									}
								} else {
									activity.getSupportActionBar().show();
								}
							}

							lastFirstPosition = currentFirstVisibleItem;
						}

						// Track the scrolled distance in pixels from the top child's movement
						View topChild = view.getChildAt(0);
						if (topChild != null) {
							final int topY = topChild.getTop();
							final int heightY = topChild.getHeight();
							int scrollDelta;
							// Same top row: delta is the top's movement, e.g. top -10 to -30 gives
							// 20 px forward.
							if (previousFirstVisibleItem == firstVisibleItem) {
								scrollDelta = previousChildTop - topY;
							} else if (firstVisibleItem > previousFirstVisibleItem) {
								// Forward: the rest of the old row (height + top), rows skipped
								// assumed heightY tall, minus the new top. Old top -40, height
								// 100, next row now at -20: 100 - 40 + 20 = 80.
								scrollDelta = previousChildHeight + previousChildTop - topY + (firstVisibleItem - previousFirstVisibleItem - 1) * heightY;
							} else {
								// Backward: old row 5 top -10, row 4 now top -90 height 100: 0 +
								// (-10 - 10) = -20, i.e. 20 px back.
								scrollDelta = -(previousFirstVisibleItem - firstVisibleItem - 1) * heightY + (previousChildTop - (heightY + topY));
							}
							// The offset accumulates the negated distance and is capped at 1, so
							// it never rises above 1.
							scrollOffset += -scrollDelta;
							if (scrollOffset > 0) {
								scrollOffset = 1;
							}
							MainActivity.getInstance().updateHeight(scrollOffset, scrollDelta);
							lastScrollDelta = scrollDelta;
							previousFirstVisibleItem = firstVisibleItem;
							previousChildTop = topY;
							previousChildHeight = topChild.getHeight();
						}
					} catch (Throwable e) {
					}
				}
			});


		activity.updateLayoutParams();
		activity.loaderId=10;
		activity.dropboxLoader = this;
		getListView().setFastScrollEnabled(true);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onListItemClick (ListView l, View v, int position, long id) {
		int a=0;
		DropboxFileAdapter adapter1=(DropboxFileAdapter) getListAdapter();

		// Count folders and empty rows so the position becomes an index among the playable files
		for (int i=0; i < adapter1.getCount() * 2; i++) {
			try {
				// The loop runs to twice the count, and each out-of-range or failing index is
				// caught on its own. Folders count wherever they sit; null rows count only before
				// the tapped row. Folders at 0 and 1 with a tap at 3 give a = 2, so the playlist
				// index is 1.
				if (adapter1.getFile(i) != null) {
					if (DropboxUtils.isFolder(adapter1.getFile(i))) {
						a++;
					}
				} else {
					if (i < position) {
						a++;
					}
				}
			} catch (Throwable e) {
			}
		}
		position = position - a;

		if (adapter1 != null) {
			// Adding a back gives the tapped row itself, while position stays the index among
			// playable files.
			DbxFileInfo fileInfo = adapter1.getFile(position + a);
			MainActivity.getInstance().reset();
			if (fileInfo != null) {
				try {
					// This must run before dropboxCurrentPath is reassigned, since it strips the old root
					// from the new path.
					activity.dropboxCurrentName = fileInfo.path.toString().replace(activity.dropboxCurrentPath, "");
					activity.dropboxCurrentPath = fileInfo.path.toString();
				} catch (Throwable e3) {
				}

				// The new fragment gets the full path as id and the part relative to the old path
				// as name, and is pushed on the back stack under the path.
				if (DropboxUtils.isFolder(fileInfo)) {
					activity.title = fileInfo.path.toString();
					activity.activity.setTitle(activity.title);
					MainActivity.isVisible = true;
					final String pa = activity.dropboxCurrentPath;

					final String pa2 = activity.dropboxCurrentName;
					activity.fragmentManager = getFragmentManager();

					final FragmentTransaction ft = activity.fragmentManager.beginTransaction();
					DropBoxFragment dbxf = newInstance(pa, pa2, activity);

					ft.replace(R.id.content_frame, dbxf).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(pa).commit();
				} else {

					// The same audioType threshold filters the playlist below, so its indices
					// match the adjusted position.
					if (DropboxUtils.audioType(fileInfo) <= 2) {
						// The playlist is rebuilt only when the player's current key differs from
						// this folder's driveId.
						if (!driveId.equals(PlayerServiceNewN.currentArtist)) {
							ArrayList<MediaItem> songs = new ArrayList<MediaItem>();
							for (int i = 0; i < adapter.fileItems.size(); i++) {
								if (adapter.getFile(i) != null) {
									if (adapter.getFile(i) != null) {
										String s = adapter.getFile(i).path.toString();
										// The title is the text after the last slash, unless the
										// slash is the final character.
										if (s.lastIndexOf("/") >= 0 && (s.lastIndexOf("/") + 1) < s.length()) {

											s = s.substring(s.lastIndexOf("/") + 1, s.length());
										}
										if (DropboxUtils.audioType(adapter.getFile(i)) <= 2)
											songs.add(new DropboxItem(s, "", adapter.getFile(i).path.toString(), MainActivity.getInstance(), driveId));
									}
								}
							}
							PlayerServiceNewN.setPlaylist(songs, driveId);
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
						PlayerServiceNewN.currentSize = 0;
						PlayerServiceNewN.pausedPosition = 0;
						PlayerServiceNewN.startTimeMs = 0;
						// A running, unpaused service jumps to the index; a paused one is told to
						// play the item instead.
						if (PlayerServiceNewN.instance != null) {
							if (!PlayerServiceNewN.paused) {
								PlayerServiceNewN.currentIndex = position;
								PlayerServiceNewN.playIndex(position);
							} else {
								PlayerServiceNewN.playItem(position);
							}
						} else {
							// When the service is not yet running, position becomes the current
							// index and the service is started.
							PlayerServiceNewN.currentIndex = position;
							activity.startService(new Intent(activity, PlayerServiceNewN.class));
						}
						activity.refreshPlayer();
					}
				}
			}
		}
    }



	
	@Override
	public Loader<List<DbxFileInfo>> onCreateLoader(int id, Bundle args) {
		// The file system is fetched before the loader is created, and the result is not kept.
		MainActivity.getDropboxFileSystem();
		return new DropboxLoader(activity, driveId, driveName);

	}

	@Override
	public void onLoaderReset(Loader loader) {
		// Items and selections are cleared so the adapter holds nothing from the reset loader.
		if (adapter != null) {
			if (adapter.fileItems != null) {
				adapter.fileItems.clear();
			}
			if (adapter.selectedPaths != null) {
				adapter.selectedPaths.clear();
			}
			adapter.notifyDataSetChanged();
		}
	}

	 @Override
	 public void onResume() {
		activity = MainActivity.getInstance();
	    // This fragment's path and name are published again, since going back lands on a fragment
	    // whose values a folder tap had overwritten.
	    activity.dropboxCurrentPath=driveId;
        activity.dropboxCurrentName=driveName;
		activity.title=driveName;
		activity.activity.setTitle(activity.title);
		  MainActivity.getInstance().headerVisible = false;
	   	  if(MainActivity.getInstance() != null) {
	   	      if (!MainActivity.getInstance().active) {
	   	    	  MainActivity.getInstance().getSupportActionBar().hide();
	   	      } else {
	   	    	  MainActivity.getInstance().getSupportActionBar().show();
	   	      }
	   	  }
	   	  MainActivity.isVisible=true;
          activity.setSeekPosition(AlbumArtCache.getInstance().getCurrentBackground());
          MainActivity.refreshQueue();
	      MainActivity.Theme.applyTheme(MainActivity.Theme.currentTheme);
       	  MainActivity.getInstance().reset();
	      super.onResume();
	 }

	 
}
