/*
 * Shows a fixed list of media items, passed in through the fragment arguments, as a list with two
 * entries per row, and starts playback of that list when a row is tapped. newInstance flattens
 * each item's path, key, kind and title into indexed Bundle strings, and onCreate rebuilds typed
 * MediaItem objects from them. onActivityCreated hands that list to a TrackListAdapter and
 * installs a scroll listener. Between callbacks the listener tracks the first row's position to
 * hide or show the action bar, feed MainActivity.updateHeight and tell the adapter which paths are
 * on screen. items is filled in onCreate, so onCreate must run before onActivityCreated and
 * onListItemClick read it.
 */
package de.renrira.frags;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import de.renrira.adapter.TrackListAdapter;
import de.renrira.audioutils.PlayerServiceNewN;
import de.renrira.beat.AlbumArtCache;
import de.renrira.beat.MainActivity;
import de.renrira.model.BoxItem2;
import de.renrira.model.DeviceItem;
import de.renrira.model.DriveItem;
import de.renrira.model.DropboxItem;
import de.renrira.model.MediaItem;
import de.renrira.model.SkydriveItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A fragment representing a list of Items.
 */
public class PlaylistItemFragment extends ListFragment {
	
	protected static int sequence = 0;
	protected static int pendingIndex = 0;
	
	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public PlaylistItemFragment() {
	}

	/**
	 * Flattens the list into the arguments Bundle so the fragment manager can recreate the
	 * fragment. The item count is stored as a long under each base key, and entry i is stored
	 * under the base key plus i. For two items that gives item_path=2, item_path0 and item_path1.
	 * Every element must be non-null, because a getter is called on each one.
	 */
	public static PlaylistItemFragment newInstance(ArrayList<MediaItem> items) {
		PlaylistItemFragment fragment = new PlaylistItemFragment();
		Bundle args = new Bundle();
		
		
		args.putLong("item_path", items.size());
		args.putLong("item_parent", items.size());
		args.putLong("item_type",items.size());
		args.putLong("item_title", items.size());
		for (int i = 0 ; i < items.size(); i++){
			args.putString("item_path" + i, items.get(i).getPath());
			args.putString("item_parent" + i,  items.get(i).getKey());
			args.putString("item_type"  + i,   items.get(i).getKind());
			args.putString("item_title"  + i, items.get(i).getTitle());
		}
		
		fragment.setArguments(args);
		return fragment;
	}

	private TrackListAdapter adapter;
	private String playlistId;
	ArrayList<MediaItem> items ;
	private int previousFirstItem, previousTop, scrollY, previousHeight, lastVisible;
	HashMap<String,String> visibleKeys = new HashMap<String,String>();
	int lastScrollDelta = 0;
	int lastFirstVisible = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The adapter is built here, before any view exists, so that onActivityCreated and the
		// scroll listener can fill and query it.
		adapter = new TrackListAdapter(MainActivity.getInstance());

		// Only the count stored under item_path is read back; the same count under the other three
		// keys is not consulted.
		long coutnn = getArguments().getLong("item_path");
		items = new ArrayList<MediaItem>();
		
		for (int i = 0; i < coutnn; i++){
			String e = getArguments().getString("item_path" + i);
			String e1 = getArguments().getString("item_parent" + i);
			String e2 = getArguments().getString("item_type"  + i);
			String e3 = getArguments().getString("item_title" + i);
			// Rebuilds each entry according to its stored kind. Device files take their title and
			// subtitle from the AlbumArtCache maps keyed by path, falling back to the file name
			// and an empty subtitle. The cloud kinds use the saved title, an empty subtitle and
			// the saved key. An entry of any other kind is dropped, so items can end up shorter
			// than the stored count.
			if (e2.equals("device")){
			    String string = AlbumArtCache.getInstance().subtitles.get(e);
				String string1 = AlbumArtCache.getInstance().titles.get(e);
				if (string == null)
				    string = "";
				if (string1 == null)
			        string1 = new File(e).getName();
				items.add(new DeviceItem(string1,string,e,MainActivity.getInstance()));
			} else
			if (e2.equals("dropbox")){
				items.add(new DropboxItem(e3,"",e,MainActivity.getInstance(),e1));
			}else
			if (e2.equals("drive")){
				items.add(new DriveItem(e3,"",e,MainActivity.getInstance(),e1));
			}else
			if (e2.equals("skydrive")){
				items.add(new SkydriveItem(e3,"",e,MainActivity.getInstance(),e1));
			}else
			if (e2.equals("box")){
				items.add(new BoxItem2(e3,"",e,MainActivity.getInstance(),e1));
			}
		}
		// pad to an even number of entries
		if (items.size() % 2 != 0)
			items.add(null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		MainActivity.getInstance().loaderId = 0;
		// Registers this fragment and its list view with MainActivity so the activity can reach
		// the list while this screen is shown.
		MainActivity.getInstance().playlistFragment = this;
		
		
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
				// Moving down past a row hides the action bar unless it is pinned. Moving back up
				// shows it only while MainActivity.active is set, and otherwise hides it unless
				// pinned. An unchanged first position leaves it as it is.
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
					// scrollDelta is the pixel distance moved since the last callback, positive
					// when scrolling down. Same first row: previousTop -10 and top -30 give 20.
					// Forward: row 3 at top -40 with height 100, then row 4 at top -10, gives 100
					// - 40 + 0 + 10 = 70. Back from row 4 at -10 to row 3 at -40 with height 100
					// gives -10 - 60 = -70. Any skipped rows are assumed to have the current row's
					// height.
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
					// is is true when the last visible position has not moved since the previous
					// callback.
					boolean is = lastVisible == currentLastVisibleItem;
					
					if(!is || firstItemChanged) {
						// Each list row holds two entries, so row positions are doubled into entry
						// indexes; first row 3 and last row 5 give indexes 6 through 12. An index
						// the adapter cannot resolve throws and is skipped, so the map holds only
						// the paths that could be read.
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
						
						// The adapter receives the same map instance that is cleared and refilled
						// on each later refresh.
						adapter.properties = visibleKeys;
					}
					
					// scrollY adds up the negated deltas and is capped at 1. From 0, a delta of
					// -20 gives 20, which is cut to 1.
					scrollY = scrollY + -scrollDelta;
					if (scrollY > 0)
						scrollY = 1;
					MainActivity.getInstance().updateHeight(scrollY, scrollDelta);
					
					lastScrollDelta = scrollDelta;
					
					// These values are saved last so that the next callback measures its delta
					// from this frame.
					previousFirstItem = firstVisibleItem;
					lastVisible = currentLastVisibleItem;
					previousTop = top;
					previousHeight = firstVisibleItemView.getHeight();
				}
				}catch(Throwable e){;}
			}

		});
		MainActivity.getInstance().updateLayoutParams();

		
		// The adapter shares this very list, so the padding null added just below also lands in
		// the fragment's items.
		adapter.items = items;
		if (!TrackListAdapter.isEvenPosition(adapter.items.size()))
			adapter.items.add(null);
		adapter.filter = "aKMEFDEN";
		if (adapter.filter == null)
			adapter.filter = "KJHIOKLPKLJKHSD";
		adapter.items.size();
		// paths holds only the non-null entries, in the same order, so it can be one shorter than
		// items because of the padding slot.
		adapter.paths = new ArrayList<String>();
		for (MediaItem item : adapter.items)
			if (item != null)
				adapter.paths.add(item.getPath());
		adapter.notifyDataSetChanged();
		adapter.notifyDataSetChanged();

		// The list is shown with animation only if the fragment is already resumed.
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
		TrackListAdapter adapt = (TrackListAdapter)this.getListAdapter();
        if (adapt != null) {
            adapt.getItemAt(position);
            
			MainActivity.getInstance().playPauseButton.setVisibility(View.VISIBLE);
        	
        	
			// Each tap builds a fresh playlist id from the current time, so the service gets a
			// distinct id per tap.
			playlistId = "playlist " + System.currentTimeMillis();
			
			// The playlist leaves out the padding nulls and keeps the non-null entries of items in
			// their order.
			ArrayList<MediaItem> validItems = new ArrayList<MediaItem>();
			for(MediaItem i : items)
				if (i != null)
					validItems.add(i);
					
			MainActivity.getInstance().songs = validItems;
        	// The first else binds to the inner if. currentIndex becomes 0 for a non-empty list
        	// and -1 for an empty or null one.
        	if (MainActivity.getInstance().songs != null)
            	if (MainActivity.getInstance().songs.size() > 0)
            	PlayerServiceNewN.currentIndex = 0;
            else
            	PlayerServiceNewN.currentIndex = -1;
        else
        	PlayerServiceNewN.currentIndex = -1;
			
			// The service gets its own copy of the list, and its size, paused position and start
			// time are reset before playback begins.
			PlayerServiceNewN.setPlaylist(new ArrayList<MediaItem>(MainActivity.getInstance().songs), playlistId);
			PlayerServiceNewN.currentSize = 0;
			PlayerServiceNewN.pausedPosition = 0;
			PlayerServiceNewN.startTimeMs = 0;
			
			
	   		
	   		// When the service is not running, the clicked position becomes the current index
	   		// and the service is started.
	   		if (PlayerServiceNewN.instance == null) {
	   			PlayerServiceNewN.currentIndex = position;
	            	MainActivity.getInstance().startService(new Intent(MainActivity.getInstance(), PlayerServiceNewN.class));
	   		}
				
	        		else{
	        			// When the service is already running, a playing player jumps to the
	        			// tapped position through playIndex. A paused one is given the position
	        			// through playItem, and currentIndex is not set here.
	        			if (!PlayerServiceNewN.paused){
	        				PlayerServiceNewN.currentIndex = position;
	        				 PlayerServiceNewN.playIndex(position);
	        			} else
	        				PlayerServiceNewN.playItem(position);
	        		    
	        		}
	        	
        }
	}

	@Override
	public void onResume() {
		// Restores this screen's state each time it returns. The title comes from searchTitle and
		// the action bar is shown only when active. Background, queue and theme are then reapplied
		// before reset.
		MainActivity.getInstance().headerVisible = false;
		final MainActivity mainActivity = MainActivity.getInstance();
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
