/*
 * Lists recently used files, read through MainActivity's database helper, as a list with two
 * entries per row, and either opens a tapped folder or plays a tapped audio file. onCreate loads
 * the recent entries, sorts them in the order chosen by the sortingrecent preference and turns
 * their names into File objects. onActivityCreated hands those files to a DeviceFileAdapter and
 * installs a scroll listener that drives the action bar, MainActivity.updateHeight and the
 * adapter's set of paths on screen. A tap on a file builds a playlist from the same files list and
 * then starts the player service or redirects it.
 */
package de.renrira.frags;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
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
import de.renrira.model.MediaItem;
import de.renrira.model.Timestamped;
import de.renrira.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class RecentFragment extends ListFragment {

	protected static int sequence = 0;
	protected static int pendingIndex = 0;
	private DeviceFileAdapter adapter;
	List<File> files;
	private String parentPath, lastParentPath = "";
	private int lastVisible, previousFirstItem, previousTop, scrollY, previousHeight;
	HashMap<String,String> visibleKeys = new HashMap<String,String>();
	int lastScrollDelta = 0;
	int lastFirstVisible = 0;

	public RecentFragment() {
	}

	public static RecentFragment newInstance() {
		RecentFragment fragment = new RecentFragment();
		return fragment;
	}



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapter is created before the file list so that onActivityCreated can fill it.
		adapter = new DeviceFileAdapter(MainActivity.getInstance(), true, 2);
		
		// Without a database helper, files stays null and onActivityCreated shows the empty text.
		if (MainActivity.getInstance().dbHelper != null) {
			// The helper is opened only for the call to loadRecent and is closed right after it.
			MainActivity.getInstance().dbHelper.open();
			ArrayList<Timestamped> r = MainActivity.getInstance().dbHelper.loadRecent();
			MainActivity.getInstance().dbHelper.close();
			
			files = new ArrayList<File>();
			if (r != null) {
				SharedPreferences pref = PreferenceManager
						.getDefaultSharedPreferences(MainActivity.getInstance());
				// sortingrecent defaults to true, which selects Timestamped.DescendingOrder; false
				// selects AscendingOrder.
				boolean bo = pref.getBoolean("sortingrecent", true);
				if (bo)
					Collections.sort(r, new Timestamped.DescendingOrder());
				else
					Collections.sort(r, new Timestamped.AscendingOrder());
				for (Timestamped ti : r)
					files.add(new File(ti.name));
			}
			
			// pad to an even number of entries
			if (files.size() % 2 != 0)
				files.add(null);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		MainActivity.getInstance().listView = getListView();
		getListView().setBackgroundColor(MainActivity.Theme.backgroundColor);
		getListView().setDividerHeight(0);
		
		getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			try{
				boolean firstItemChanged = false;
				// The action bar hides when the first row moves down unless it is pinned. When the
				// first row moves up, the bar is shown only if MainActivity.active is set.
				if (view.getId() == getListView().getId()) {
					int currentFirstVisibleItem = getListView().getFirstVisiblePosition();
					if (currentFirstVisibleItem > lastFirstVisible) {
						if (!MainActivity.getInstance().actionBarPinned)
							MainActivity.getInstance().getSupportActionBar().hide();
					} else if (currentFirstVisibleItem < lastFirstVisible) {
						if (!MainActivity.getInstance().active) {
							if (!MainActivity.getInstance().actionBarPinned)
								MainActivity.getInstance().getSupportActionBar().hide();
						} else
							MainActivity.getInstance().getSupportActionBar().show();
					}
					lastFirstVisible = currentFirstVisibleItem;
				}
				View firstVisibleItemView = view.getChildAt(0);
				if (firstVisibleItemView != null) {
					int top = firstVisibleItemView.getTop();
					int height = firstVisibleItemView.getHeight();
					int scrollDelta;
					// The delta is positive when scrolling down and spans any rows that were
					// skipped. Moving from row 3 at top -40 with height 100 to row 4 at top -10
					// gives 100 - 40 + 0 + 10 = 70. Staying on one row with top going from -10 to
					// -30 gives 20.
					if (previousFirstItem == firstVisibleItem)
						scrollDelta = previousTop - top;
					else if (firstVisibleItem > previousFirstItem) {
						scrollDelta = previousHeight + previousTop + height * (firstVisibleItem - previousFirstItem - 1) - top;
						firstItemChanged = true;
					} else {
						scrollDelta = previousTop - (top + height) + (-height) * (previousFirstItem - firstVisibleItem - 1);
						firstItemChanged = true;
					}
					
					//refresh the keys of the visible entries when the first row changed or the last visible row moved
					
					int currentLastVisibleItem = getListView().getLastVisiblePosition();
					// is reports whether the last visible position is the same as in the previous
					// callback.
					boolean is = lastVisible == currentLastVisibleItem;
					
					if(!is || firstItemChanged) {
						// Rows hold two entries each, so rows 3 to 5 map to entry indexes 6
						// through 12. Indexes whose path lookup throws are skipped.
						int ttp = getListView().getFirstVisiblePosition();
						visibleKeys.clear();
						// two entries per row
						for (int v=ttp*2; v<=currentLastVisibleItem*2+2;v++){
							try {
								visibleKeys.put(adapter.getPath(v), "");
							}catch(Throwable e){
								;
							}
						}
						
						// Here the map of visible paths is handed to the adapter as customNames.
						adapter.customNames = visibleKeys;
					}
					
					// The negated deltas accumulate in scrollY, which is capped at 1 before being
					// reported with the raw delta.
					scrollY = scrollY + -scrollDelta;
					if (scrollY > 0)
						scrollY = 1;
					MainActivity.getInstance().updateHeight(scrollY, scrollDelta);
					
					lastScrollDelta = scrollDelta;
					
					previousFirstItem = firstVisibleItem;
					lastVisible = currentLastVisibleItem;
					previousTop = top;
					previousHeight = firstVisibleItemView.getHeight();
				}
				}catch(Throwable e){;}
			}

		});
		MainActivity.getInstance().updateLayoutParams();
		
		// A missing or empty list sets the no-recents text, but the adapter is still given files,
		// which may be null.
		if(files == null || files.size()==0) {
			setEmptyText(getString(R.string.noRecents));
		}

		// The same list and tag are passed to updateFiles again after each tap on a file.
		adapter.updateFiles(files,"aKMEFDEN");
		adapter.notifyDataSetChanged();

		if (isResumed())
			setListShown(true);
		else
			setListShownNoAnimation(true);

		setListAdapter(adapter);

		getListView().setFastScrollEnabled(true);
		getListView().invalidateViews();
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		DeviceFileAdapter adapt = (DeviceFileAdapter)this.getListAdapter();
			// fileCount counts every directory in the whole list plus the null entries before the
			// tapped one, and realpos subtracts that count from position. With a directory at
			// index 1 and a null at index 3, a tap at 5 gives realpos 3. An entry whose check
			// throws is not counted.
			int fileCount = 0;
			for (int i=0;i< adapt.getCount();i++){
				try{
					if ( adapt.getFileAt(i) != null){
						 if (adapt.getFileAt(i).isDirectory()){
							 fileCount++;
						 }
					} else {
						if (i < position)
							fileCount++;
					}
				}
				catch (Throwable t					){
				}
			}
		    int realpos = position - fileCount;
        if (adapt != null) {
            File file = adapt.getFileAt(position);
            if (file != null) {
            	// A file that no longer exists ends the tap with nothing changed.
            	if (!file.exists())
            		return;
                String path = file.getAbsolutePath();
                // homeTag and rootPath are set to the tapped path for files and directories alike.
                MainActivity.getInstance().homeTag = path;
                MainActivity.getInstance().rootPath =  path;
                if (file.isDirectory()) {                   
                    MainActivity.getInstance().title = file.getName();
                    MainActivity.getInstance().activity.setTitle(MainActivity.getInstance().title);
                    MainActivity.getInstance().fragmentManager = getFragmentManager();
                    // A directory opens a FilesFragment in content_frame, added to the back stack
                    // under its own path so that Back returns to this list.
                    FilesFragment frag = new FilesFragment().newInstance(path,MainActivity.getInstance());
                    MainActivity.getInstance().fragmentManager.beginTransaction().replace(R.id.content_frame, frag).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(path).commit();
                     
                } else {
					// Files whose FileUtils.audioType is above 2 are ignored.
					if (FileUtils.audioType(file) > 2)
                        return;
					MainActivity.getInstance().playPauseButton.setVisibility(View.VISIBLE);
                	
					
                	// lastParentPath keeps the parent folder of the most recently played file.
                	parentPath = new File(path).getParent();
                	if (parentPath.equals(lastParentPath)){
                	}	else{
                		lastParentPath = parentPath;
                	}
						// The playlist is rebuilt from files only when the service's currentArtist
						// differs from recentlyAdded, the tag passed to setPlaylist. Otherwise the
						// loaded playlist is kept and only the timing fields below are reset.
						if (!"recentlyAdded".equals(PlayerServiceNewN.currentArtist)) {
                        MainActivity.getInstance().songs = AlbumArtCache.getInstance().toItems(files);
                    	// Nested if/else: 0 for a non-empty song list, -1 for an empty or null
                    	// one.
                    	if (MainActivity.getInstance().songs != null)
                    		if (MainActivity.getInstance().songs.size() > 0)
                    		PlayerServiceNewN.currentIndex = 0;
                    	else
                    		PlayerServiceNewN.currentIndex = -1;
                	else
                		PlayerServiceNewN.currentIndex = -1;
				PlayerServiceNewN.setPlaylist(new ArrayList<MediaItem>(MainActivity.getInstance()
									.songs), "recentlyAdded");
						}
						PlayerServiceNewN.currentSize = 0;
						PlayerServiceNewN.pausedPosition = 0;
						PlayerServiceNewN.startTimeMs = 0;
                	
                
                	
       		// When the service is not running it is started at realpos.
       		if (PlayerServiceNewN.instance == null) {
       				// A stopped service stores realpos as its start index and is then started. A
       				// running one jumps there at once, or if paused gets the index through
       				// playItem.
       				PlayerServiceNewN.currentIndex = realpos;
       				MainActivity.getInstance().startService(new Intent(MainActivity.getInstance(), PlayerServiceNewN.class));
       			} else{
       				if (!PlayerServiceNewN.paused){
       					PlayerServiceNewN.currentIndex = realpos;
       					PlayerServiceNewN.playIndex(realpos);
       				} else
       					PlayerServiceNewN.playItem(realpos);
                		    
                		}
                	
                	adapter.updateFiles(files, "aKMEFDEN");
                    adapter.notifyDataSetChanged();
                }
            }
        }
	}

	@Override
	public void onResume() {
		MainActivity.getInstance().headerVisible = false;
		final MainActivity mainActivity = MainActivity.getInstance();
		// Each time the screen resumes, the title is reset to the recent label. The action bar,
		// background, queue and theme are then reapplied before reset.
		mainActivity.searchTitle = mainActivity.resources.getString(R.string.recent);
		mainActivity.activity.setTitle(mainActivity.searchTitle);
		if (MainActivity.getInstance() != null)
			if (!MainActivity.getInstance().active)
				MainActivity.getInstance().getSupportActionBar().hide();
			else
				MainActivity.getInstance().getSupportActionBar().show();
		
		MainActivity.isVisible = true;
		mainActivity.applyBackground(AlbumArtCache.getInstance().getCurrentBackground());
		MainActivity.refreshQueue();
		MainActivity.Theme.applyTheme(MainActivity.Theme.currentTheme);
		MainActivity.getInstance().reset();
		
		super.onResume();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

}
