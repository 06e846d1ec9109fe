/*
 * Groups the album art cache by the parent folder of each cached path, shows one list row per
 * folder titled with that folder's album names, and opens a FilesFragment for a folder when its
 * row is tapped. onCreate builds the entries and the adapter, and onActivityCreated then installs
 * the adapter and a scroll listener. The listener keeps scroll-tracking fields between onScroll
 * calls to hide or show the action bar and to report the accumulated scroll to
 * MainActivity.updateHeight.
 */
package de.renrira.frags;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import de.renrira.adapter.TagAlbumsAdapter;
import de.renrira.beat.MainActivity;
import de.renrira.beat.R;
import de.renrira.beat.AlbumArtCache;
import de.renrira.model.IndexedFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TagAlbumsFragment extends ListFragment {
	private TagAlbumsAdapter adapter;
	protected static int	pendingIndex	= 0;
	protected static int	pendingOffset	= 0;
	
	/**
	 * Holds the scroll step computed by the latest onScroll call that had a visible child.
	 */
	int scrollDelta = 0;
	public TagAlbumsFragment() {

	}
	
	/**
	 * One IndexedFolder per non-excluded folder, filled in onCreate and handed to the adapter.
	 */
	ArrayList<IndexedFolder> albumEntries;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		albumEntries = new ArrayList<IndexedFolder>();
		
		
		// Maps a folder's absolute path to a map used as a set of album names, where key and value
		// are the same name, so a name repeated within one folder appears once.
		HashMap<String, HashMap<String, String>> albums = new HashMap<String, HashMap<String, String>>();
		// Cache keys are treated as file paths and cache values as album names.
		Iterator<Map.Entry<String, String>> it = AlbumArtCache.getInstance().albums.entrySet().iterator();
		// The catch sits outside the loop, so any throwable, such as a key with no parent file,
		// ends the grouping and keeps only the folders collected before it.
		try {
		while (it.hasNext()) {
			Map.Entry<String, String> pair = it.next();
			String folderPath =new File(pair.getKey()).getParentFile().getAbsolutePath();
			// Excluded folders are matched by exact absolute path string.
			if (MainActivity.getInstance().excludedFolders.contains(folderPath)) {
				continue;
			}

			if (albums.containsKey(folderPath)) {
				HashMap<String, String> containedAlbums = albums.get(folderPath);
				containedAlbums.put(pair.getValue(), pair.getValue());
			}
			else {
				HashMap<String, String> containedAlbums = new HashMap<String, String>();
				containedAlbums.put(pair.getValue(), pair.getValue());
				albums.put(new File(pair.getKey()).getParentFile().getAbsolutePath(), containedAlbums);
			}
		}
		}
		catch (Throwable ex) {
			
		}
		Iterator<Map.Entry<String, HashMap<String, String>>> folderIt = albums.entrySet().iterator();
		try {
		while (folderIt.hasNext()) {
			Map.Entry<String, HashMap<String, String>> pair = folderIt.next();
			pair.getKey();
			ArrayList<String> al = new ArrayList<String>(pair.getValue().values());
			String info = "";
			// Joins names with ", " and no trailing separator, e.g. A and B give "A, B", and a
			// single name stays "A". Order follows HashMap iteration, not insertion.
			for (int i = 0; i < al.size(); i++) {
				info += al.get(i);
				if (i<al.size()-1) {
					info +=", ";
				}
			}
			
			// The card shows the album names and opens the folder (its first child).
			IndexedFolder indexedFolder = new IndexedFolder();
			indexedFolder.title = info;
			indexedFolder.children.add(pair.getKey());
			albumEntries.add(indexedFolder);
		}
		}
		catch (Throwable ex) {
			
		}
		// The adapter must exist before onActivityCreated, which notifies and installs it.
		adapter = new TagAlbumsAdapter(MainActivity.getInstance(), albumEntries);
	}
	
	/**
	 * lastFirstIndex, lastChildTop and lastChildHeight describe the top row at the previous
	 * onScroll, and totalScroll is the running sum those calls build.
	 */
	private int lastFirstIndex;
	private int lastChildTop;
	private int lastChildHeight;
	private int totalScroll;
	/**
	 * Previous first visible position, used only to tell the scroll direction for the action bar.
	 */
	int lastFirstPosition = 0;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		MainActivity.getInstance().listView = getListView();
		getListView().setBackgroundColor(MainActivity.Theme.backgroundColor);
		getListView().setDividerHeight(0);
		getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				try {
				// Only this fragment's own list drives the action bar. Moving down hides it unless
				// in root mode, and moving up shows it only while the activity is active.
				if (view.getId() == getListView().getId()) {
					int currentFirstVisibleItem = getListView().getFirstVisiblePosition();

					if (currentFirstVisibleItem > lastFirstPosition) {
						if (!MainActivity.getInstance().isRootMode) {
							MainActivity.getInstance().getSupportActionBar().hide();
						}
					}
					else if (currentFirstVisibleItem < lastFirstPosition) {
						if (!MainActivity.getInstance().active) {
							if (!MainActivity.getInstance().isRootMode) {
								MainActivity.getInstance().getSupportActionBar().hide();
							}
						}
						else {
							MainActivity.getInstance().getSupportActionBar().show();
						}
					}

					lastFirstPosition = currentFirstVisibleItem;
				}
				
				View topChild = view.getChildAt(0);
				if (topChild == null) {
					// empty list
				}
				else {
					int firstChildTop = topChild.getTop();
					int headerHeight = topChild.getHeight();
					int scrollItems = 0;
					// Computes pixels scrolled since the last call, treating every skipped row as
					// the current top row's height. E.g. last index 3 at top -40, height 100, now
					// index 5 at top -20: 100*(5-3-1)+100-40+20 = 180, which is the 60 px left of
					// row 3, then row 4, then 20 px of row 5.
					if (lastFirstIndex == firstVisibleItem) {
						// scrolling up or down within current first item
						scrollItems = lastChildTop - firstChildTop;
					}
					else if (firstVisibleItem > lastFirstIndex) {
						// first visible item has changed down
						scrollItems = (headerHeight * (firstVisibleItem - lastFirstIndex - 1)) + lastChildHeight + lastChildTop - firstChildTop;
					}
					else {
						// first visible item has changed up
						scrollItems = (headerHeight * (lastFirstIndex - firstVisibleItem - 1) * -1) + lastChildTop - (headerHeight + firstChildTop);
					}
					// Scrolling down makes totalScroll more negative, and any positive result is
					// clamped to 1. E.g. -5 followed by a step of -20 gives 15, which becomes 1.
					totalScroll -= scrollItems;
					if (totalScroll > 0) {
						totalScroll = 1;
					}
					MainActivity.getInstance().updateHeight(totalScroll, scrollItems);
					scrollDelta = scrollItems;
					lastFirstIndex = firstVisibleItem;
					lastChildTop = firstChildTop;
					lastChildHeight = topChild.getHeight();
				}
				}
				catch (Throwable ex) {
					
				}
			}
		});
		MainActivity.getInstance().updateLayoutParams();
		adapter.notifyDataSetChanged();

		// Shows the list with animation only when the fragment is already resumed.
		if (isResumed()) {
			setListShown(true);
		}
		else {
			setListShownNoAnimation(true);
		}
		setListAdapter(adapter);
		getListView().setFastScrollEnabled(true);
		getListView().invalidateViews();
		super.onActivityCreated(savedInstanceState);
	}
	

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Each entry's first child is its folder path. homeTag and rootPath are set for any
		// existing path, but only a directory opens a FilesFragment, which is added to the back
		// stack under that path so Back returns here.
		TagAlbumsAdapter adapter = (TagAlbumsAdapter) getListAdapter();
		if (adapter != null) {
			IndexedFolder entry = (IndexedFolder) adapter.getItem(position);

			final File file = new File(entry.children.get(0));

			if (file.exists()) {
				final String path = file.getAbsolutePath();
				MainActivity.getInstance().homeTag = path;
				MainActivity.getInstance().rootPath = path;
				if (file.isDirectory()) {
					MainActivity.getInstance().title = file.getName();
					MainActivity.getInstance().activity.setTitle(MainActivity.getInstance().title);
					MainActivity.getInstance().fragmentManager = getFragmentManager();
					FilesFragment newFragment = new FilesFragment().newInstance(path, MainActivity.getInstance());
					FragmentTransaction transaction = MainActivity.getInstance().fragmentManager.beginTransaction().replace(R.id.content_frame, newFragment)
							.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(path);
					transaction.commit();
				}
			}
		}
	}

	@Override
	public void onResume() {

		// On every resume the fragment resets the header, title, action bar visibility, cover art,
		// queue and theme before calling super.
		MainActivity.getInstance().headerVisible = false;
		
		MainActivity.getInstance().activity.setTitle(MainActivity.getInstance().searchTitle);

		if (MainActivity.getInstance() != null) {
			if (!MainActivity.getInstance().active) {

				MainActivity.getInstance().getSupportActionBar().hide();
			}
			else {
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

	@Override
	public void onDetach() {
		super.onDetach();
	}
}
