/*
 * Shows one Google Drive folder as a list that loads page by page, and plays tapped audio files
 * through PlayerServiceNewN. onCreate reads the folder id and title and builds the adapter.
 * onResume calls loadMore, which cancels the tasks listed in DriveUtils.selectedItems and starts a
 * new LoadFilesTask. Each finished task merges its page into adapter.files, sorts and pads it,
 * then chains the next page while driveFilesNextPageToken is non-null. Tapping a folder pushes a
 * new instance of this fragment, and tapping a track builds or reuses the player queue.
 */
package de.renrira.frags;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.google.api.services.drive.model.File;

import de.a.a.a.a.f;
import de.renrira.adapter.DriveFileAdapter;
import de.renrira.audioutils.PlayerServiceNewN;
import de.renrira.beat.AlbumArtCache;
import de.renrira.beat.MainActivity;
import de.renrira.beat.R;
import de.renrira.model.DriveItem;
import de.renrira.model.MediaItem;
import de.renrira.utils.DriveUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

public class GoogleDriveFragment extends ListFragment {

    /**
     * Built in onCreate for this folder's id; its files list is the data LoadFilesTask rewrites
     * and onListItemClick reads by position.
     */
    DriveFileAdapter adapter;
    MainActivity mainActivity;
    
    @Override
    public void onDestroy() {
    	
    	// The cover tasks and the pendingCovers map belong to the AlbumArtCache singleton, not to
    	// this fragment. Each task's cache key is dropped and the task is cancelled without
    	// interrupting a running download, and then the shared list is emptied once the walk is
    	// done.
    	AlbumArtCache x = AlbumArtCache.getInstance();
        Iterator<AlbumArtCache.DriveCoverTask> iter = x.driveTasks.iterator();
        while(iter.hasNext()){
            final AlbumArtCache.DriveCoverTask item = iter.next();
            x.pendingCovers.remove(item.request.cacheKey);
            item.cancel(false);
        }
        x.driveTasks.clear();
    	
    	super.onDestroy();
    }


    public GoogleDriveFragment() {
    }

	/**
	 * The returned fragment carries the folder id and title in its arguments under DRIVEID and
	 * DRIVEARG, which onCreate reads back, and it takes its MainActivity from
	 * MainActivity.getInstance() in onCreate.
	 */
	public final GoogleDriveFragment newInstance(final String driveId,
			final String driveTitle, final MainActivity mainActivity2) {
		GoogleDriveFragment fragment = new GoogleDriveFragment();
		this.mainActivity = mainActivity2;
		 Bundle args = new Bundle();
		  args.putString("DRIVEID", driveId);
		  args.putString("DRIVEARG", driveTitle);
		  fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Replaced in onCreate; driveId also decides in onListItemClick whether the player's queue
	 * already belongs to this folder.
	 */
	String driveId = "", driveTitle = "";


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		de.a.a.a.a.b.a();
		
		// Cancels every page load left from the previous folder so that its onPostExecute no
		// longer runs.
		for(int tre =0; tre<DriveUtils.selectedItems.size(); tre++){
			DriveUtils.selectedItems.get(tre).cancel(true);
		}
		
		// fetchFiles only calls listPage while this token is non-null, so it is reset to an empty,
		// non-null string.
		if(driveFileLoader != null){
			driveFileLoader.nextPageToken ="";
		}
		
		
		mainActivity = MainActivity.getInstance();
		mainActivity.refreshOptionsMenu();
		
		// Without arguments the Drive root is shown under the title Google Drive, and both values
		// are also published to MainActivity as the current cloud path and title.
		driveId = getArguments() != null ? getArguments().getString("DRIVEID") : "root";
		mainActivity.currentPath = driveId;
		driveTitle = getArguments() != null ? getArguments().getString("DRIVEARG") : "Google Drive";
		mainActivity.cloudFolderTitle = driveTitle;
		
        adapter = new DriveFileAdapter(mainActivity, driveId);
	}


	/**
	 * The page cursor passed to listPage. onPostExecute chains loadMore while it is non-null, and
	 * fetchFiles sets it to null after a failed request, which ends the chain.
	 */
	public String driveFilesNextPageToken = null;
	DriveUtils driveFileLoader = new DriveUtils();
	boolean loading = false;


	
	/**
	 * Fetches one page in the background and merges it on the main thread. Each instance adds
	 * itself to DriveUtils.selectedItems before it runs and removes itself after a non-null
	 * result, so loadMore and onCreate can cancel the ones still pending.
	 */
	public final class LoadFilesTask extends AsyncTask<Void, Void, ArrayList<File>> {
		public GoogleDriveFragment fragment = GoogleDriveFragment.this;
		
		@Override
		protected final ArrayList<File> doInBackground(final Void... arg0) {
			
			return fetchFiles();
		}

		@Override
		protected final void onPostExecute(final ArrayList<File> result) {

            // The fragment may have been detached while the page loaded, and then nothing below is
            // touched.
            if(getActivity()==null)return;
			if(result!= null){
				
				ArrayList<File> driveFiles = result;
				
				if(driveFiles!=null&&driveFiles.size()>0){
					
					DriveFileAdapter adapter = GoogleDriveFragment.this.adapter;
					
					 if(driveFiles.size() > 0){
							
							// Strips the null padding rows left by the previous merge. The index
							// steps back after each removal because the next element shifts into
							// the removed slot.
							for(int vvv = 0; vvv < adapter.files.size(); vvv++){
								File file = adapter.files.get(vvv);
								if(file==null){
									adapter.files.remove(vvv);
									vvv--;
								}
							}
							
							// Appends only files whose id is not already present, so repeated
							// entries across pages are added once.
							for(File li: driveFiles){
								
								boolean include = true;
								
								for(int vvv = 0; vvv < adapter.files.size(); vvv++){
									File file = adapter.files.get(vvv);
									if(li.getId().equals(file.getId())){
										
										include = false;
										
									}
								}
								
								if(include){
									adapter.files.add(li);
								}
							}
							
							// Folders go to dirs unless their id is in activity.folderPaths, other
							// files go to tracks only when audioType is at most 2, and the rest
							// are dropped. Shared and owned files take identical paths through the
							// two branches below.
							ArrayList<File> dirs = new ArrayList<File>();
							ArrayList<File> tracks = new ArrayList<File>();
							
							for(File li: adapter.files){
								
								if(li.getSharedWithMeDate()!=null){
									if(DriveUtils.isFolder(li)){
										
										boolean include = true;
										
										for(int vvv = 0; vvv < adapter.activity.folderPaths.size(); vvv++){
											String file = adapter.activity.folderPaths.get(vvv);
											if(li.getId().equals(file)){
												
												include = false;
												
											}
										}
										
										if(include){
											dirs.add(li);
										}
										
									} else {
										
										if(DriveUtils.audioType(li)<=2){
											tracks.add(li);
										}
										
									}
								} else {
								
									if(DriveUtils.isFolder(li)){
										
										boolean include = true;
										
										for(int vvv = 0; vvv < adapter.activity.folderPaths.size(); vvv++){
											String file = adapter.activity.folderPaths.get(vvv);
											if(li.getId().equals(file)){
												
												include = false;
												
											}
										}
										
										if(include){
											dirs.add(li);
										}
										
									} else {
										
										if(DriveUtils.audioType(li)<=2){
											tracks.add(li);
										}
										
									}
								
								}
								
							}
							
							Collections.sort(dirs, new DriveUtils.DriveFileTitleComparator());
							Collections.sort(tracks, new DriveUtils.DriveFileTitleComparator());
							
							if(adapter.files==null)adapter.files=new ArrayList<File>();
							adapter.files.clear();
							
							// folders first, then tracks, each block padded to an even count
							for(File li: dirs){
								adapter.files.add(li);
							}
							// Example: 3 folders leave size 3, so a null makes it 4; then 5 tracks
							// give 9 and a second null makes 10. onListItemClick counts these
							// nulls when it turns a row into a queue index.
							if(!DriveFileAdapter.isEven(adapter.files.size())) adapter.files.add(null);
							for(File li: tracks){
								adapter.files.add(li);
							}
							if(!DriveFileAdapter.isEven(adapter.files.size())) adapter.files.add(null);
							
							adapter.notifyDataSetChanged();
							
						}
					 
					
					adapter.notifyDataSetChanged();
					
					loading = false;
				
				} else {
					loading = false;
				}
				
			}
			
			try {
				// The list was hidden in onActivityCreated until this first result arrives.
				setListShownNoAnimation(true);
			} catch (Throwable t) {
				
			}
			
		if(result!=null){
			// Done before chaining, so selectedItems holds only tasks that are still pending.
			DriveUtils.selectedItems.remove(this);
			
			// More pages remain. The status text is two resource strings around the adapter's file
			// count, which falls back to 0 if it cannot be read. It is passed to b.a, and then the
			// next page is requested.
			if(driveFilesNextPageToken != null){
				de.a.a.a.a.b.a();
                String g1 = GoogleDriveFragment.this.getActivity().getResources().getString(R.string.gettingMore1);
                String g2 = " "+GoogleDriveFragment.this.getActivity().getResources().getString(R.string.gettingMore2);
                String countele = "0";
                try {
                    int count = ((DriveFileAdapter)getListView().getAdapter()).countFiles();
                    countele = count + "";
                }catch(Throwable trt ){}
                de.a.a.a.a.b.a(GoogleDriveFragment.this.getActivity(), g1+countele+g2, f.c).b();

				loadMore();
			} else {
                de.a.a.a.a.b.a();
                String g1 = GoogleDriveFragment.this.getActivity().getResources().getString(R.string.gettingMore3);
                String g2 = " "+GoogleDriveFragment.this.getActivity().getResources().getString(R.string.gettingMore2);
                String countele = "0";
                try {
                    int count = ((DriveFileAdapter)getListView().getAdapter()).countFiles();
                    countele = count + "";
                }catch(Throwable trt ){}
                de.a.a.a.a.b.a(GoogleDriveFragment.this.getActivity(), g1+countele+g2, f.c).b();
			}
			
			
		}
		
		
		super.onPostExecute(result);
		
		}
		
		@Override
		protected final void onPreExecute() {

			DriveUtils.selectedItems.add(this);

			super.onPreExecute();
			
		}
		
		/**
		 * Returns null when driveFileLoader.nextPageToken is null or the request throws. On a null
		 * result onPostExecute skips the merge, leaves this task in selectedItems and starts no
		 * further page. On failure the empty-list text switches to the Drive error message.
		 */
		private ArrayList<File> fetchFiles() {
			
			ArrayList<File> items = null;
			
			if(driveFileLoader.nextPageToken!=null){
				
				try{
				items = driveFileLoader.listPage(GoogleDriveFragment.this.driveId, MainActivity.getDriveService(), mainActivity, this, driveFilesNextPageToken);
				
				} catch (Throwable t) {
					
					try{
						driveFilesNextPageToken = null;
						setEmptyText(mainActivity.getResources().getString(R.string.errorGoogleDriveSizeZero));
					} catch (Throwable te523){}
				}
				
				
			}
			
			return items;
		}
	}






	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		
		setEmptyText(getString(R.string.empty_directory));
		setListAdapter(adapter);
		setListShown(false);
		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        MainActivity.getInstance().listView = getListView();
        getListView().setBackgroundColor(MainActivity.Theme.backgroundColor);
        getListView().setDividerHeight(0);
        getListView().setOnScrollListener(new AbsListView.OnScrollListener()
        {

            @Override
            public final void onScroll(final AbsListView v, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount)
            {
                try
                {

                    // Direction is judged by the first visible row. Moving down hides the action
                    // bar unless MainActivity is in root mode; moving up shows it when
                    // MainActivity.active is set, and otherwise hides it outside root mode.
                    if (v.getId() == getListView().getId())
                    {
                        final int currentFirstVisibleItem = getListView().getFirstVisiblePosition();

                        if (currentFirstVisibleItem > lastFirstPosition)
                        {
                            if (!mainActivity.isRootMode)
                            {
                                mainActivity.getSupportActionBar().hide();
                            }
                        } else if (currentFirstVisibleItem < lastFirstPosition)
                        {
                            if(!mainActivity.active){
                                if (!mainActivity.isRootMode)
                                {
                                    mainActivity.getSupportActionBar().hide();
                                }
                            } else {
                                mainActivity.getSupportActionBar().show();
                            }


                        }
                        lastFirstPosition = currentFirstVisibleItem;
                    }

                    final View c = v.getChildAt(0);
                    if (c != null)
                    {
                        // pixel distance scrolled since the last callback
                        int top = c.getTop();
                        final int nh = c.getHeight();

                        int ds;

                        int newFirstItem = firstVisibleItem;

                        boolean forceUpdate = false;

                        // On the same first row, the distance is how far its top moved. When the
                        // first row changes, the rows skipped count nh each, plus the remainder of
                        // the old first row. Example: nh 100, lastFirstItem 2 to firstVisibleItem
                        // 4, lastChildHeight 100, lastScrollTop -30, top -10 gives ds = 100*1 +
                        // 100 - 30 + 10 = 180.
                        if (lastFirstItem == newFirstItem)
                            ds = lastScrollTop - top;
                        else if (newFirstItem > lastFirstItem)
                        {

                            ds = nh * (newFirstItem - lastFirstItem - 1) + lastChildHeight
                                    + lastScrollTop - top;

                            forceUpdate = true;

                        }
                        else
                        {

                            // The upward mirror case. Example: nh 100, lastFirstItem 4 to 2,
                            // lastScrollTop -10, top -30 gives ds = -100 - 10 - (100 - 30) = -180.
                            ds = nh * (lastFirstItem - newFirstItem - 1) * -1 + lastScrollTop
                                    - (nh + top);

                            forceUpdate = true;
                        }

                        final int newLastVisibleItem = getListView().getLastVisiblePosition();
                        if (lastVisibleItem != newLastVisibleItem)
                            forceUpdate = true;

                        // The thumbnail id set is rebuilt only when the visible range changes. It
                        // covers indices first*2 through last*2+2, the same doubling that
                        // onListItemClick uses, and indices that throw in getFileId are skipped.
                        if (forceUpdate)
                        {
                            final int first = getListView().getFirstVisiblePosition();
                            final int list_offset_by = newLastVisibleItem;
                            visibleItemIds.clear();
                            for (int pmp = first * 2; pmp <= list_offset_by * 2 + 2; pmp++)
                            {
                                try
                                {
                                    visibleItemIds.put(adapter.getFileId(pmp), "");
                                } catch (final Throwable e)
                                {

                                }
                            }

                            // The adapter now holds this same map object, so the next rebuild's
                            // clear() also empties what the adapter sees until the map is
                            // refilled.
                            adapter.thumbnailUrls = visibleItemIds;
                        }


                        // The offset adds up the negated distances and is capped at 1. Example:
                        // offset -50 with ds -80 reaches 30 and is set to 1.
                        scrollOffset = scrollOffset + (-ds);
                        if (scrollOffset > 0)
                            scrollOffset = 1;

                        MainActivity.getInstance().updateHeight(scrollOffset, ds);
                        scrollDelta = ds;

                        lastFirstItem = firstVisibleItem;
                        lastVisibleItem = newLastVisibleItem;
                        lastScrollTop = top;
                        lastChildHeight = c.getHeight();
                    }

                } catch (final Throwable t)
                {

                }

            }

            @Override
            public final void onScrollStateChanged(final AbsListView view, final int scrollState)
            {

            }
        });

        mainActivity.updateLayoutParams();

		super.onActivityCreated(savedInstanceState);
		
		
						
		getListView().setFastScrollEnabled(true);

        getListView().invalidateViews();
	}


	/**
	 * Values kept from the previous onScroll call: the first row, its top, its height and the last
	 * visible row. They turn row changes into pixels and show when the thumbnail ids need
	 * rebuilding.
	 */
	private int lastFirstItem;
	private int lastScrollTop;
    private int scrollOffset;
    private int lastChildHeight;
    private int lastVisibleItem;
    HashMap<String,String> visibleItemIds = new HashMap<String,String>();
    int lastFirstPosition = 0;
    int scrollDelta = 0;
	
	/**
	 * Keeps a single page load active: each pending task is cancelled, possibly interrupted,
	 * before a new one runs on the thread-pool executor.
	 */
	public final void loadMore() {

        for(int tre =0; tre<DriveUtils.selectedItems.size(); tre++){
            DriveUtils.selectedItems.get(tre).cancel(true);
        }
		new LoadFilesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		
		// number of list rows before the tapped one that are folders or empty padding
		int count  = 0;
		
		// Every folder in the list is counted, but only the nulls before the tap. Because folders
		// sort first, this equals the non-track rows above a track. Example: rows F1 F2 F3 null T1
		// T2 and a tap at 5 give count 4 and trackPosition 1, which is T2's index in the songs
		// list built below.
		for(int g = 0; g< ((DriveFileAdapter)getListAdapter()).getCount()*2; g++){
			
			try {
				
				if(((DriveFileAdapter)getListAdapter()).getFile(g)!=null){
					if(DriveUtils.isFolder(((DriveFileAdapter)getListAdapter()).getFile(g))) count++;
				} else if (g<position){
					count++;
				}
				

			} catch (Throwable t){
				
			}
		}

		
		int offset = count;
		
		int trackPosition = position - offset;
		
		DriveFileAdapter adapter = (DriveFileAdapter) getListAdapter();
		// Positions are bounded by twice the adapter count. A null padding row does nothing beyond
		// MainActivity.reset().
		if(adapter!=null&&position<adapter.getCount()*2){

			File file = adapter.getFile(position);
			MainActivity.getInstance().reset();
			
		if(file !=null){
			mainActivity.currentPath = file.getId();
			mainActivity.cloudFolderTitle = file.getTitle();
			
		// When MainActivity.accumulateSize accepts the file, a child GoogleDriveFragment for its
		// id and title replaces content_frame and goes on the back stack under that id. Otherwise
		// only files whose audioType is at most 2 are played.
		if(MainActivity.accumulateSize(file)){
			
			
			mainActivity.title = file.getTitle();
			mainActivity.activity.setTitle(mainActivity.title);
			MainActivity.isVisible=true;
			
			String a1 = mainActivity.currentPath;
			String a2 = mainActivity.cloudFolderTitle;
			mainActivity.fragmentManager = getFragmentManager();
			GoogleDriveFragment fragment = new GoogleDriveFragment().newInstance(a1,  a2, mainActivity);
			mainActivity.fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(a1).commit();
			
		} else {
			
			if(DriveUtils.audioType(file)<=2){

				// The playlist is rebuilt when the player's current artist is not this folder's
				// id, or when its queue holds another track at trackPosition (a later page
				// re-sorted the folder). Otherwise the existing queue is kept, and trackPosition
				// indexes into it.
				if(!driveId.equals(PlayerServiceNewN.currentArtist) || trackPosition >= PlayerServiceNewN.playlist.size() || !file.getId().equals(PlayerServiceNewN.playlist.get(trackPosition).getPath())){
					// The queue is every non-null, non-folder row in display order, each wrapped
					// as a DriveItem tagged with this folder's id, which is also passed to
					// setPlaylist.
					ArrayList<MediaItem> songs = new ArrayList<MediaItem>();
					for(int utz = 0; utz<this.adapter.files.size(); utz++){

                        if(this.adapter.getFile(utz)!=null&&!DriveUtils.isFolder(this.adapter.getFile(utz)))
                        songs.add(new DriveItem(this.adapter.getFile(utz).getTitle(), "", this.adapter.getFile(utz).getId(), MainActivity.getInstance(), driveId));
					}

					PlayerServiceNewN.setPlaylist(songs, driveId);
					// currentIndex becomes 0 when mainActivity.songs is non-empty, and -1 when it
					// is null or empty. The branches below overwrite it with trackPosition, except
					// when a paused service is sent to playItem.
					if(mainActivity.songs !=null)if(mainActivity.songs.size()>0)PlayerServiceNewN.currentIndex = 0;
                    else PlayerServiceNewN.currentIndex = -1;
                    else  PlayerServiceNewN.currentIndex = -1;
				}
					
					PlayerServiceNewN.currentSize = 0;
					PlayerServiceNewN.pausedPosition = 0;
					PlayerServiceNewN.startTimeMs=0;
					// If the service is not running it is started at the tapped track. Otherwise
					// that track plays through playIndex, or through playItem while paused.
					if(PlayerServiceNewN.instance==null){
						PlayerServiceNewN.currentIndex = trackPosition;
						mainActivity.startService(new Intent(mainActivity, PlayerServiceNewN.class));
					} else {
						
						
						if(!PlayerServiceNewN.paused){
							PlayerServiceNewN.currentIndex = trackPosition;
							PlayerServiceNewN.playIndex(trackPosition);
						} else PlayerServiceNewN.playItem(trackPosition);
						
					}
				
                    mainActivity.refreshPlayer();
			
			} 
			
			}
		}
		
		}
		

	}



	@Override
	public void onResume() {
		// Each resume restores the title and action bar state and reapplies cover art, queue and
		// theme. The token is then set to an empty, non-null string, so the check passes and
		// loadMore always runs, and new pages merge by id into the files already in the adapter.
		mainActivity=MainActivity.getInstance();



        loading = false;

		mainActivity.title = driveTitle;
		mainActivity.activity.setTitle(mainActivity.title);
        MainActivity.getInstance().headerVisible=false;
		if(MainActivity.getInstance()!=null){

			if(!MainActivity.getInstance().active){
				MainActivity.getInstance().getSupportActionBar().hide();
			} else {
				MainActivity.getInstance().getSupportActionBar().show();
			}
		}
		
		
		
		
		
		MainActivity.isVisible=true;
		Bitmap a11 = AlbumArtCache.getInstance().getCurrentBackground();
		mainActivity.applyCoverArt(a11);
		MainActivity.refreshQueue();
		MainActivity.Theme.applyTheme(MainActivity.Theme.currentTheme);
		
		MainActivity.getInstance().reset();
        driveFilesNextPageToken = "";
        if(driveFilesNextPageToken!=null)
		loadMore();
		
		super.onResume();
	}






}
