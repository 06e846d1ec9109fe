/*
 * Presents a flat list of Section entries as a list of two-cell rows, where list position p shows
 * entries 2p and 2p+1. The flat list is kept at an even size by appending a single null entry, so
 * getCount is size/2 and the right cell of the last row may be empty and hidden. getView inflates
 * a new row on every call and wires its play buttons, its cell clicks and its menu buttons. A cell
 * click plays a mirror animation on the cover and then calls performItemClick on activity.listView
 * with the cell's flat index. Each cell also queues a CoverLoadTask that builds a letter bitmap
 * from the label in the background and sets it on the cover view. The constructor sets shared
 * MainActivity state and registers this adapter as activity.playbackController.
 */
package de.renrira.adapter;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.renrira.beat.AlbumArtCache;
import de.renrira.beat.MainActivity;
import de.renrira.beat.R;
import de.renrira.dialog.PlaylistMenuDialog;
import de.renrira.graphics.BubbleImageView;
import de.renrira.graphics.MyImageView;
import de.renrira.model.ListRow;
import de.renrira.model.Section;
import de.renrira.utils.Settings;

import java.util.ArrayList;

public final class PlaylistsAdapter extends ArrayAdapter {

	/**
	 * Routes the raw ArrayAdapter add into addItem, so entries added this way also get the
	 * duplicate check and padding; passing anything other than a Section throws
	 * ClassCastException.
	 */
	@SuppressWarnings("all")
	public final void add(Object object) {
		addItem((Section) object);
	}

	/**
	 * Returns the entry at that flat index in items, which may be the null padding, rather than a
	 * whole row.
	 */
	@SuppressWarnings("all")
	public final Object getItem(int position) {
		return getTrack(position);
	}

	/**
	 * Routes the raw ArrayAdapter remove into removeItem, which removes by key and re-pads.
	 */
	@SuppressWarnings("all")
	public final void remove(Object object) {
		removeItem((Section) object);
	}


	/**
	 * The constructor stores the caller's list itself, so the null padding and later adds and
	 * removals change that list too.
	 */
	public ArrayList<Section> items;
	private LayoutInflater inflater;
	MainActivity activity;


	PlaylistsAdapter selfRef;

	private Typeface typeface;

	/**
	 * Horizontal offsets for PlaylistMenuDialog: defaultOffset stays 0, and halfScreenWidth is
	 * used for the left cell under the adaptive theme.
	 */
	private int defaultOffset, halfScreenWidth;

	public PlaylistsAdapter(MainActivity mainActivity, ArrayList<Section> apps) {
		super(mainActivity, R.layout.list_item_two_pane_start);
		activity = mainActivity;
		items = apps;
		// Pads an odd count to even, e.g. 5 sections get a null sixth entry, so getCount is 3 and
		// the last row's right cell is empty; a null list leaves items null and getCount returns
		// 0.
		if(apps!=null)
			if (!isEven(apps.size()))
				items.add(null);
		inflater = LayoutInflater.from(mainActivity);
		selfRef = this;
		typeface = Typeface.createFromAsset(mainActivity.getAssets(),
				"robotocondensedlight.ttf");
		MainActivity.isVisible = true;
		activity.headerVisible = false;
		defaultOffset = 0;
		// Half the display width in pixels, e.g. 1080 gives 540.
		halfScreenWidth = activity.hostActivity.getWindowManager().getDefaultDisplay().getWidth() / 2;
		activity.playbackController = selfRef;
		MainActivity.getInstance().updateBackgroundImage(false);
	}

	private static boolean isEven(int i) {
		return ((i%2) == 0);
	}

	/**
	 * Drops the null padding first, then removes every entry whose key equals t.key, then re-pads;
	 * t must not be null because t.key is read.
	 */
	public final void removeItem(Section t) {
		// check if there are some null items
		int i;
		for (i=0; i<items.size(); i++)
		{
			if(items.get(i) == null)
				items.remove(i);
		}
		// Remove the items with the same key
		for (i=0; i<items.size(); i++)
		{
			if(t.key.equals(items.get(i).key))
				items.remove(i);
		}

		// Restores the even size, e.g. 6 sections minus one leaves 5, a null is appended and
		// getCount stays 3.
		if (!isEven(items.size()))
			items.add(null);
		notifyDataSetChanged();
	}

	/**
	 * Carries the label and target view into CoverLoadTask and carries the built bitmap back to
	 * the UI thread.
	 */
	final class ArtworkRequest {
		public String path;
		public BubbleImageView target;
		public Bitmap bitmap;

		public ArtworkRequest(String path, BubbleImageView target) {
			this.path = path;
			this.target = target;
		}
	}

	/**
	 * Recomputed on every getView call and passed to ViewHolder as the width used to size the
	 * covers.
	 */
	int cellWidth;

	/**
	 * The cell width is columnWidth on API 14 and later, otherwise 70 percent of it, and it is
	 * halved while MainActivity.isLoading is set, e.g. 300 on an old API gives 210, or 105 while
	 * loading. Row position 2 reads flat entries 4 and 5.
	 */
	@Override
	public final View getView(final int position, View convertView, ViewGroup parent) {
	

		
		// Work out what the cell width would be
		
		if (Build.VERSION.SDK_INT >= 14)
			cellWidth = MainActivity.theme.columnWidth;
		else
			cellWidth = (int) (MainActivity.theme.columnWidth*0.7);

		if (MainActivity.isLoading)
			cellWidth = cellWidth / 2;
		// Determine the row index
		final int rowIndex = position * 2;

		// Grab the left cell
		final Section leftSection = getTrack(rowIndex);

		// Grab the right cell (if exists)
		final Section rightSection = getTrack(rowIndex + 1);

		// Workout the policy for the cell recycling
		int policy = 0;

		// The policy becomes the ViewHolder viewType: 1 for the first row, 2 for the last, 0
		// otherwise, and 3 when the first row has no right entry. A single row counts as first,
		// e.g. two sections give policy 1, and one padded section gives policy 3.
		if (position == 0)
			policy = 1;
		else if (position == getCount() - 1)
			policy = 2;

		if (rightSection == null && position == 0) {
			policy = 3;
		}

		ViewHolder viewHolder = null;
		View view = null;

		// Create the viewHolder which will hold the view pointers

		if (MainActivity.theme.adaptiveTheme)
			view = inflater.inflate(
					R.layout.list_item_two_pane_start, parent, false
			);
		else
			view = inflater.inflate(
					R.layout.list_item_two_pane_start_vert, parent, false
			);

		// convertView is never reused, so each call builds a new ViewHolder on a freshly inflated
		// row.
		viewHolder = new ViewHolder(view, policy, cellWidth, "");

		view.setTag(viewHolder);

		


			// Only the first row makes this AlbumArtCache call, handing it that row's title, extra
			// text view, more button and left cell.
			if (position == 0)
				AlbumArtCache.getInstance().loadSkyDriveArt(new ListRow("playlist", null, null, true, 400, 400,
						viewHolder.titleView, viewHolder.extraTextView, viewHolder.moreButton,
						viewHolder.rowMain));

			// This ends up true only for the first row, so the placeholder in the second cell is
			// hidden on every later row.
			boolean emptyrightside;

			if (position == 0)
				emptyrightside = true;
			else {
				getCount();
				emptyrightside = false;
			}

			if (rightSection == null && position == 0)
				emptyrightside = true;

			if (emptyrightside == false) {
				// hide the placeholder of the right side
				if (viewHolder.placeHolder != null)
					viewHolder.placeHolder.setVisibility(View.GONE);

			}
			
		

		// Update the container views with indices
		viewHolder.titleView.setText(leftSection.label);

		viewHolder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				MainActivity.theme.songTextSize);

		viewHolder.titleView.setTypeface(typeface);

		// Turns off the system click sound for the cell.
		viewHolder.rowMain.setSoundEffectsEnabled(false);

		
		
		viewHolder.playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				MainActivity.playPlaylist(leftSection);
			}
		});

		// When play buttons are disabled the button is hidden, but its listener is still attached.
		if (!Settings.isPlayButtonEnabled())
			viewHolder.playButton.setVisibility(View.GONE);

		// When the activity exists and is active, a click plays to_middle on the cover, swaps in a
		// mirrored bitmap, plays from_middle and then calls performItemClick with the left cell's
		// flat index.
		viewHolder.rowMain.setOnClickListener(new View.OnClickListener() {

			// Held in the listener so that the animation callbacks below can reach the cover found
			// on each click.
			private BubbleImageView iv;

			public void onClick(final View v) {
				if (MainActivity.getInstance() != null && activity.active) {
					final Animation anim = AnimationUtils.loadAnimation(
							MainActivity.getInstance(), R.anim.to_middle
					);
					final Animation anim2 = AnimationUtils.loadAnimation(
							MainActivity.getInstance(), R.anim.from_middle
					);
					anim2.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(final Animation animation) {

						}

						@Override
						public void onAnimationRepeat(final Animation animation) {

						}

						@Override
						public void onAnimationEnd(final Animation animation) {


									// Hands the flat index to the list's click handling rather
									// than the row position, e.g. row 2 reports 4.
									activity.listView.performItemClick(null, rowIndex, getItemId(rowIndex));


						}
					});
					// Looks up the cover inside the clicked cell, giving null if the cell has
					// none.
					iv = (BubbleImageView) v.findViewById(R.id.file_icon);
					anim.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(final Animation animation) {

						}

						@Override
						public void onAnimationRepeat(final Animation animation) {

						}

						@Override
						public void onAnimationEnd(final Animation animation) {

							try {
								final Matrix matrix = new Matrix();
								// A scale of -1 on x mirrors the bitmap horizontally.
								matrix.preScale(-1, 1);

								// The cast fails if the cover's drawable is not a BitmapDrawable,
								// and a null drawable also throws; either way the catch below
								// still delivers the click.
								final Bitmap src = ((BitmapDrawable) iv.getDrawable()).getBitmap();
								final Bitmap dst = Bitmap.createBitmap(
										src, 0, 0, src.getWidth(),
										src.getHeight(), matrix, false
								);
								// Tags the copy as 160 dpi, so the drawable created by
								// setImageBitmap scales it as an mdpi image.
								dst.setDensity(DisplayMetrics.DENSITY_DEFAULT);
								iv.setImageBitmap(dst);
								iv.startAnimation(anim2);
							}
							catch (Throwable t) {



										// If mirroring fails for any reason, the item click is
										// still performed, just without the second animation.
										activity.listView.performItemClick(null, rowIndex, getItemId(rowIndex));


							}
						}
					});
					// Without a cover view there is nothing to animate, so the click goes straight
					// to the list.
					if (iv != null) {
						iv.startAnimation(anim);
					}
					else {



								activity.listView.performItemClick(null, rowIndex, getItemId(rowIndex));


					}

				}
			}
		});

		// Handles the gesture in onTouch on ACTION_UP and returns false, so the event is not
		// consumed and the button still gets normal touch handling.
		viewHolder.moreButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(final View v, final MotionEvent event) {
				if (activity.active) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						// Stores the section label in activity.coverPath before the dialog opens.
						activity.coverPath = leftSection.label;
						int offset = 0;
						if (MainActivity.theme.adaptiveTheme)
							offset = halfScreenWidth;
						else
							offset = defaultOffset;
						// The dialog's y is the raw touch y minus the button height, e.g. a touch
						// at 900 px on a 96 px button gives 804.
						final PlaylistMenuDialog smd = new PlaylistMenuDialog(
								activity, (int) event.getRawY() - v.getHeight(),
								offset
						);
						smd.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
						smd.show();
					}
				}
				return false;

			}
		});

		final ArtworkRequest req4 = new ArtworkRequest(leftSection.label, viewHolder.coverView);
		// On Honeycomb and later, the serial executor builds covers one after another in the order
		// the cells request them.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			new CoverLoadTask().executeOnExecutor(
					AsyncTask.SERIAL_EXECUTOR, req4
			);
		}
		else
			new CoverLoadTask().execute(req4);

		// If there is a right cell - update the view.
		if (rightSection != null) {
			// The right cell repeats the left cell's wiring, using rowIndex+1, file_icon2 and the
			// right-hand views.
			viewHolder.playButton2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					MainActivity.playPlaylist(rightSection);
				}
			});

			if (!Settings.isPlayButtonEnabled())
				viewHolder.playButton2.setVisibility(View.GONE);

			viewHolder.subtitleView.setText(rightSection.label);

			viewHolder.subtitleView.setTextSize(
					TypedValue.COMPLEX_UNIT_SP,
					MainActivity.theme.songTextSize
			);
			viewHolder.subtitleView.setTypeface(typeface);
			viewHolder.rowMain2.setSoundEffectsEnabled(false);

			viewHolder.rowMain2.setSoundEffectsEnabled(false);
			viewHolder.rowMain2.setOnClickListener(new View.OnClickListener() {

				private BubbleImageView iv;

				public void onClick(final View v) {
					if (MainActivity.getInstance() != null && activity.active) {
						final Animation anim = AnimationUtils.loadAnimation(
								MainActivity.getInstance(), R.anim.to_middle
						);
						final Animation anim2 = AnimationUtils.loadAnimation(
								MainActivity.getInstance(), R.anim.from_middle
						);
						anim2.setAnimationListener(new Animation.AnimationListener() {

							@Override
							public void onAnimationStart(final Animation animation) {

							}

							@Override
							public void onAnimationRepeat(final Animation animation) {

							}

							@Override
							public void onAnimationEnd(final Animation animation) {


										// Reports the right cell's flat index, e.g. row 2 reports
										// 5.
										activity.listView.performItemClick(null, rowIndex+1, getItemId(rowIndex+1));


							}
						});
						iv = (BubbleImageView) v.findViewById(R.id.file_icon2);
						anim.setAnimationListener(new Animation.AnimationListener() {

							@Override
							public void onAnimationStart(final Animation animation) {

							}

							@Override
							public void onAnimationRepeat(final Animation animation) {

							}

							@Override
							public void onAnimationEnd(final Animation animation) {

								try {
									final Matrix matrix = new Matrix();
									matrix.preScale(-1, 1);

									final Bitmap src = ((BitmapDrawable) iv.getDrawable())
											.getBitmap();
									final Bitmap dst = Bitmap.createBitmap(
											src, 0, 0, src.getWidth(),
											src.getHeight(), matrix, false
									);
									dst.setDensity(DisplayMetrics.DENSITY_DEFAULT);
									iv.setImageBitmap(dst);
									iv.startAnimation(anim2);
								}
								catch (Throwable t) {



											activity.listView.performItemClick(null, rowIndex+1, getItemId(rowIndex+1));


								}
							}
						});
						if (iv != null) {
							iv.startAnimation(anim);
						}
						else {



									activity.listView.performItemClick(null, rowIndex+1, getItemId(rowIndex+1));


						}

					}
				}
			});

			viewHolder.moreButton2.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(final View v, final MotionEvent event) {
					if (activity.active) {
						if (event.getAction() == MotionEvent.ACTION_UP) {
							// Unlike the left cell, the right cell's dialog always uses
							// defaultOffset, whatever the theme.
							activity.coverPath = rightSection.label;
							final PlaylistMenuDialog smd = new PlaylistMenuDialog(
									activity,
									(int) event.getRawY() - v.getHeight(),
									defaultOffset
							);
							smd.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
							smd.show();
						}
					}
					return false;

				}
			});

			final ArtworkRequest req3 = new ArtworkRequest(rightSection.label, viewHolder.coverView2);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				new CoverLoadTask().executeOnExecutor(
						AsyncTask.SERIAL_EXECUTOR, req3
				);
			}
			else
				new CoverLoadTask().execute(req3);
			viewHolder.rowMain.setVisibility(View.VISIBLE);
			viewHolder.rowMain2.setVisibility(View.VISIBLE);
		}
		else {
			// Otherwise hide the right view
			viewHolder.rowMain.setVisibility(View.VISIBLE);
			// The right entry is the null padding, so only the left cell is shown.
			viewHolder.rowMain2.setVisibility(View.GONE);
		}



		// Refreshes the background once after a pause and then clears the flag, so later getView
		// calls skip the refresh until the flag is set again.
		if (MainActivity.isPaused) {
			MainActivity.getInstance().updateBackgroundImage(false);
		}
		
		MainActivity.isPaused = false;
		
		return view;
	}

	/**
	 * doInBackground reads only the first request and returns it, and onPostExecute applies the
	 * bitmap on the UI thread.
	 */
	final class CoverLoadTask extends AsyncTask<ArtworkRequest, Void, ArtworkRequest> {

		@Override
		protected final ArtworkRequest doInBackground(final ArtworkRequest... art) {
			art[0].bitmap = AlbumArtCache.getInstance().createLetterBitmap(
					art[0].path
			);

			return art[0];
		}

		@Override
		protected final void onPostExecute(final ArtworkRequest req) {
			// Under the non-adaptive theme the cover is inset by theme.iconSize on every side.
			req.target.setScaleType(ImageView.ScaleType.CENTER_CROP);
			if (!MainActivity.theme.adaptiveTheme) {
				final int p = MainActivity.theme.iconSize;
				req.target.setPadding(p, p, p, p);
			}
			// getView never reuses rows, so the target is still the view of the row that asked for
			// the bitmap.
			req.target.setImageBitmap(req.bitmap);

			super.onPostExecute(req);
		}
	}

	/**
	 * Counts rows, not entries, e.g. 6 entries give 3 rows; the even padding keeps the integer
	 * division exact.
	 */
	@Override
	public final int getCount() {
		if(items!=null)
			return items.size()/2;
		else
			return 0;
	}

	/**
	 * Returns the raw flat entry, which is null for padding; an index past the end throws
	 * IndexOutOfBoundsException.
	 */
	public final Section getTrack(final int position) {
		return items.get(position);
	}

	@Override
	public final long getItemId(final int position) {
		return position;
	}

	/**
	 * Strips the null padding while looking for an entry with the same key, appends t only if none
	 * matched, re-pads and notifies, e.g. 3 sections plus padding, adding a new one gives 4
	 * entries and 2 rows.
	 */
	public final void addItem(final Section t) {
		// check if there are some null items
		int i;
		boolean alreadyInList = false;
		for (i=0; i<items.size(); i++)
		{
			if(items.get(i) == null)
				items.remove(i);
			else
			{
				// Duplicates are detected by key alone, and a duplicate still leads to re-padding
				// and a refresh.
				if(items.get(i).key.equals(t.key))
					alreadyInList = true;
			}
		}
		// If the item isn't already in the adapter, add it

				if(items!=null && t!=null)
		{
			if (alreadyInList==false)
				items.add(t);

			if (!isEven(items.size()))
				items.add(null);
			notifyDataSetChanged();
		}
	}

	/**
	 * Holds the views of one row with a left and a right cell.
	 */
	static final class ViewHolder {

		public Button playButton;
		public Button playButton2;
		TextView extraTextView;
		BubbleImageView coverView;
		BubbleImageView coverView2;
		MyImageView playView;
		MyImageView playView2;
		int viewType;
		public String tag = null;
		String label = "";
		boolean isVertical;
		ImageButton moreButton;
		RelativeLayout rowMain;
		LinearLayout rowContainer;
		TextView titleView;
		TextView subtitleView;
		ImageButton moreButton2;
		RelativeLayout rowMain2;
		View placeHolder;

		/**
		 * Finds the row's views and applies theme colours, backgrounds, icons and fonts. It sizes
		 * covers and cells for every viewType from 0 to 3, which covers every policy that getView
		 * produces.
		 */
		ViewHolder(final View view, final int viewType, final int width,
				   final String label) {
			this.viewType = viewType;
			this.label = label;
			isVertical = MainActivity.theme.adaptiveTheme;

			placeHolder = view.findViewById(R.id.placeHolder2);

			titleView = (TextView) view.findViewById(R.id.checkedTextView1_content);
			coverView = (BubbleImageView) view.findViewById(R.id.file_icon);
			moreButton = (ImageButton) view.findViewById(R.id.more);
			rowMain = (RelativeLayout) view.findViewById(R.id.main);
			rowContainer = (LinearLayout) view.findViewById(R.id.mainmain);

			rowContainer.setBackgroundColor(MainActivity.theme.backgroundColor);

			subtitleView = (TextView) view.findViewById(R.id.checkedTextView1_content2);
			coverView2 = (BubbleImageView) view.findViewById(R.id.file_icon2);

			coverView.enabled = false;
			coverView2.enabled = false;

			coverView.setBubbleResources(MainActivity.theme.cornerRadius, MainActivity.theme.mediumBubbleRes);
			coverView2.setBubbleResources(MainActivity.theme.cornerRadius, MainActivity.theme.mediumBubbleRes);
			titleView.setGravity(Gravity.CENTER_VERTICAL);
			subtitleView.setGravity(Gravity.CENTER_VERTICAL);
			moreButton2 = (ImageButton) view.findViewById(R.id.more2);
			rowMain2 = (RelativeLayout) view.findViewById(R.id.main2);
			if (viewType == 2 || viewType == 3 || viewType == 0 || viewType == 1) {

				playButton = (Button) view.findViewById(R.id.playNow);
				playButton2 = (Button) view.findViewById(R.id.playNow2);

				playButton.setTypeface(MainActivity.getInstance().customTypeface);
				playButton2.setTypeface(MainActivity.getInstance().customTypeface);

				final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) coverView.getLayoutParams();

				final LinearLayout.LayoutParams mainParams = (LinearLayout.LayoutParams) rowMain.getLayoutParams();
				final LinearLayout.LayoutParams mainParams2 = (LinearLayout.LayoutParams) rowMain2
						.getLayoutParams();

				// Covers are square only under the non-adaptive theme, e.g. width 300 and margin
				// 16 give 268 by 268; the adaptive theme sets only the height.
				params.height = width - MainActivity.theme.horizontalMargin * 2;

				if (MainActivity.theme.adaptiveTheme == false) {
					params.width = width - MainActivity.theme.horizontalMargin * 2;
				}
				else {
					// Under the adaptive theme each cell takes half the display minus 1.5 margins,
					// e.g. 1080 and 16 give 516.
					mainParams.width = MainActivity.theme.displayWidth/ 2 - (int) (MainActivity.theme.horizontalMargin *1.5);
					mainParams2.width = MainActivity.theme.displayWidth/ 2 - (int) (MainActivity.theme.horizontalMargin *1.5);
				}

				coverView.setLayoutParams(params);
				// Both covers share the same LayoutParams object, so they get identical sizes.
				coverView2.setLayoutParams(params);

				titleView.setLines(MainActivity.theme.columnCount);
				subtitleView.setLines(MainActivity.theme.columnCount);

				rowMain.setLayoutParams(mainParams);
				rowMain2.setLayoutParams(mainParams2);

			}

			final LinearLayout.LayoutParams mainParams2 = (LinearLayout.LayoutParams) rowMain2.getLayoutParams();
			final LinearLayout.LayoutParams mainParams = (LinearLayout.LayoutParams) rowMain.getLayoutParams();
			// The non-adaptive theme puts half margins on every side; the adaptive one puts a full
			// margin on the outer edge and half on the inner, e.g. 16+516+8+8+516+16 = 1080.
			if (MainActivity.theme.adaptiveTheme == false) {
				mainParams.setMargins(
						(int) (MainActivity.theme.horizontalMargin / 2.0),
						(int) (MainActivity.theme.verticalMargin / 2.0),
						(int) (MainActivity.theme.horizontalMargin / 2.0),
						(int) (MainActivity.theme.verticalMargin / 2.0)
				);

				mainParams2.setMargins(
						(int) (MainActivity.theme.horizontalMargin / 2.0),
						(int) (MainActivity.theme.verticalMargin / 2.0),
						(int) (MainActivity.theme.horizontalMargin / 2.0),
						(int) (MainActivity.theme.verticalMargin / 2.0)
				);

			}
			else {
				mainParams.setMargins(MainActivity.theme.horizontalMargin,
						(int) (MainActivity.theme.verticalMargin / 2.0),
						(int) (MainActivity.theme.horizontalMargin / 2.0),
						(int) (MainActivity.theme.verticalMargin / 2.0)
				);
				mainParams2.setMargins(
						(int) (MainActivity.theme.horizontalMargin / 2.0),
						(int) (MainActivity.theme.verticalMargin / 2.0),
						MainActivity.theme.horizontalMargin,
						(int) (MainActivity.theme.verticalMargin / 2.0)
				);

			}

			rowMain.setLayoutParams(mainParams);
			rowMain2.setLayoutParams(mainParams2);

			rowMain.setBackgroundResource(MainActivity.theme.cardBackgroundRes);
			rowMain2.setBackgroundResource(MainActivity.theme.cardBackgroundRes);

			moreButton.setImageResource(MainActivity.theme.handleIconRes);
			moreButton2.setImageResource(MainActivity.theme.handleIconRes);

			titleView.setTextColor(MainActivity.theme.normalTextColorValue);
			subtitleView.setTextColor(MainActivity.theme.normalTextColorValue);

			// These listeners return false and never consume touches, so click listeners still
			// fire.
			rowMain.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(final View v, final MotionEvent event) {
					return false;
				}
			});

			rowMain2.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(final View v, final MotionEvent event) {
					return false;
				}
			});

			coverView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(final View v, final MotionEvent event) {
					return false;
				}
			});

			coverView2.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(final View v, final MotionEvent event) {
					return false;
				}
			});

			// The play overlays are hidden for every row.
			playView = (MyImageView) view.findViewById(R.id.playView);
			playView2 = (MyImageView) view.findViewById(R.id.playView2);
			playView.setVisibility(View.GONE);
			playView2.setVisibility(View.GONE);
		}
	}

}
