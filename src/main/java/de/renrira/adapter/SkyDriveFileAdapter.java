/*
 * A list adapter that shows cloud folder and file items two to a row: row r binds the items at
 * flat indexes 2r and 2r+1 from items. getView picks a row layout from whether the first item is a
 * folder and where the row sits, then fills titles and thumbnails and wires clicks, play buttons
 * and menu buttons for each half. Clicks end in listView.performItemClick with the flat item
 * index; folder, play and menu actions first store the path, id and title in activity fields. The
 * row of the current song gets an animated play icon. startIconAnimation feeds it frames through
 * the static animationHandler, and animatedImage and frameIndex are shared by every adapter
 * instance.
 */
package de.renrira.adapter;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.renrira.audioutils.PlayerServiceNewN;
import de.renrira.beat.AlbumArtCache;
import de.renrira.beat.MainActivity;
import de.renrira.beat.R;
import de.renrira.dialog.SkyDriveFolderMenuDialog;
import de.renrira.dialog.SkyDriveSongMenuDialog;
import de.renrira.graphics.BubbleImageView;
import de.renrira.graphics.MyImageView;
import de.renrira.holder.FileRowHolder;
import de.renrira.model.ListRow;
import de.renrira.onedrive.FileItem;
import de.renrira.onedrive.FolderItem;
import de.renrira.onedrive.Item;
import de.renrira.utils.DeviceUtils;
import de.renrira.utils.SkyDriveUtils;
import de.renrira.utils.ScreenUtils;
import de.renrira.utils.Settings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class SkyDriveFileAdapter extends BaseAdapter {

	/**
	 * Flat list of items; row r shows items 2r and 2r+1, and getItemAt returns null past the end.
	 */
	public List<Item> items = new ArrayList<Item>();
	/**
	 * The single play view that animationHandler draws frames into. getView clears it when its
	 * recycled row rebinds to an item that is not playing.
	 */
	static MyImageView animatedImage;

	public MainActivity activity;
	/**
	 * Reset to 0 at the start of every getView. It is passed to FileRowHolder and used as the
	 * horizontal offset for folder menus.
	 */
	static int clickedIndex;
	static int pendingCount = 0;
	/**
	 * Step in the 14-step frame cycle, shared by all rows because only one icon animates at a
	 * time.
	 */
	static int frameIndex = 0;
	/**
	 * Each message draws one frame. Steps 0 to 13 run the images one up to seven and back down,
	 * with seven shown twice at steps 6 and 7, so the icon pulses instead of jumping.
	 */
	static Handler animationHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// Frames are drawn only while the player is not yet prepared, but frameIndex still
				// advances on every message.
				if (animatedImage != null && !PlayerServiceNewN.prepared)
					switch (frameIndex) {
						case 0:
							animatedImage.setImageResource(R.drawable.one);
							break;
						case 1:
							animatedImage.setImageResource(R.drawable.two);
							break;
						case 2:
							animatedImage.setImageResource(R.drawable.three);
							break;
						case 3:
							animatedImage.setImageResource(R.drawable.four);
							break;
						case 4:
							animatedImage.setImageResource(R.drawable.five);
							break;
						case 5:
							animatedImage.setImageResource(R.drawable.six);
							break;
						case 6:
							animatedImage.setImageResource(R.drawable.seven);
							break;
						case 7:
							animatedImage.setImageResource(R.drawable.seven);
							break;
						case 8:
							animatedImage.setImageResource(R.drawable.six);
							break;
						case 9:
							animatedImage.setImageResource(R.drawable.five);
							break;
						case 10:
							animatedImage.setImageResource(R.drawable.four);
							break;
						case 11:
							animatedImage.setImageResource(R.drawable.three);
							break;
						case 12:
							animatedImage.setImageResource(R.drawable.two);
							break;
						case 13:
							animatedImage.setImageResource(R.drawable.one);
							break;
						default:
							break;
					}
				frameIndex++;
				// Wraps the cycle: after step 13 draws image one, the index becomes 14 and is
				// reset to 0.
				if (frameIndex > 13)
					frameIndex = 0;
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Refreshed from the theme column width on every getView call and halved while
	 * MainActivity.isLoading is set.
	 */
	private static int thumbWidth;
	int screenHalfWidth;

	Bitmap[] bitmapCache = new Bitmap[10];

	int selectedPosition = 0;
	boolean loading = false;
	int padding = 1;
	String currentPath = "";
	ArrayList<String> pathHistory = new ArrayList<String>();
	int scrollPosition = 0;
	boolean showProgress = true;
	long lastAnimTime = 0;
	long lastUpdateTime = 0;

	/**
	 * Maps an item id to the title, subtitle, icon and play view currently showing that item. It
	 * is refreshed each time a playable file is bound.
	 */
	HashMap<String, ViewHolder> holderCache = new HashMap<String, ViewHolder>();
	String currentKey = "";
	/**
	 * Plain bundle of the views for one half of a row, stored in holderCache.
	 */
	public final class ViewHolder {
		public TextView title;
		public TextView subtitle;
		public MyImageView image;
		public BubbleImageView bubble;
	}

	public static boolean isEven(int number) {
		return (number % 2 == 0);
	}

	private final LayoutInflater inflater;
	/**
	 * Registers itself as the activity's current adapter, marks the activity visible, hides the
	 * header and refreshes the background.
	 */
	public SkyDriveFileAdapter(MainActivity context, String path) {
		this.activity = context;
		currentPath=path;
		this.loading=false;
		inflater = LayoutInflater.from(context);
		MainActivity.isVisible = true;
		activity.headerVisible = false;
		final float scale = context.getResources().getDisplayMetrics().density;
		// Converts 8dp to pixels, rounded to nearest: density 2.0 gives 16.5, stored as 16.
		padding = (int) (8f * scale + 0.5f);
		context.currentAdapter=this;
		MainActivity.getInstance().updateBackgroundImage(false);
	}

	@Override
	public int getCount() {
		// Integer halving of the flat list: 6 items give 3 rows, and 5 items give 2 rows.
		return items != null ? items.size() / 2 : 0;
	}

	@Override
	public Object getItem(int location) {
		// Passes location straight to getItemAt, so it indexes the flat list, not the row; getView
		// maps rows to items itself.
		return getItemAt(location);
	}

	public Item getItemAt(int index) {
		// Returns null for an index at or past the end, or for a null entry. getView uses this to
		// tell whether a row has a second item.
		if (items != null && items.size() > index)
			return items.get(index);
		else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	HashMap<String, String> labelCache = new HashMap<String, String>();

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reads the column width fresh each call so theme changes apply to the next rows bound.
		thumbWidth = MainActivity.theme.columnWidth;
		String key = "";
		clickedIndex = 0;
		screenHalfWidth = activity.activity.getWindowManager()
				.getDefaultDisplay().getWidth() / 2;

		if (MainActivity.isLoading)
			thumbWidth = thumbWidth / 2;

		boolean isFolder = true;
		View view = convertView;
		FileRowHolder holder = null;
		int scrollState = 0;
		// each row shows two items
		final int itemIndex = position * 2;
		// Second slot of the row: row 3 covers items 6 and 7.
		final int tempIndex = itemIndex + 1;
		final Item testFile = getItemAt(itemIndex);
		final Item nextFile = getItemAt(tempIndex);

		String key2 = "";
		if (testFile != null) {
			key = testFile.getId();
		}

		key2 = nextFile != null?nextFile.getId() :"";
		int type = 0;

		if (testFile != null) {
			isFolder = SkyDriveUtils.isFolder(testFile);

			int total_rows = getCount();

			// Codes for folder rows are 1 for the first row, 2 for the last and 3 for a first row
			// with no second item; codes for file rows are 5, 6 and 7. Middle rows of either kind
			// keep 0. The first row takes the first-row code even when it is also the last row,
			// because the else-if is skipped.
			int itemViewType = 0;
			if (SkyDriveUtils.isFolder(testFile)) {

				if (position == 0) {
					itemViewType = 1; // first row
				} else if (position == total_rows - 1) {
					// last row
					itemViewType = 2;

				}
				if (nextFile == null && position == 0) {
					itemViewType = 3;
				}

			} else {

				if (position == 0) {
					itemViewType = 5; // first row
				} else if (position == total_rows - 1) {
					// last row
					itemViewType = 6;

				}
				if (nextFile == null && position == 0) {
					itemViewType = 7;
				}

			}

			type = itemViewType;
			// Adds 1000 on tablets and 2000 on phones so holder.type reflects the device class;
			// cpos below subtracts it back.
			if (DeviceUtils.isTablet()) {
				type += 1000;
			} else {
				type += 2000;
			}

			boolean header = false;
			// Only the first row of a file (non-folder) first item is built with a header.
			if (!isFolder) {
				if (position == 0) {
					header = true;
				}
			}

			if (convertView != null)
				holder = (FileRowHolder) convertView.getTag();

			// A fresh row is inflated when the layout code or the two-column flag changed. It is
			// also inflated when either item is the current song, or when the old holder owns the
			// animated play view, so that view never ends up in a row for another item.
			boolean recycle = false;
			if (holder != null) {
				if (type != holder.type || holder.twoColumns!=MainActivity.theme.adaptiveTheme)
					recycle = true;
			}

			if (testFile != null) {
				if (key.equals(activity.currentSongPath))
					recycle = true;
			}
			if (nextFile != null) {
				if (key2.equals(activity.currentSongPath)) {
					recycle = true;

				}

			}

			if (holder != null && animatedImage != null) {
				if (holder.playView != null
						&& holder.playView.equals(animatedImage))
					recycle = true;
				if (holder.secondPlayView != null
						&& holder.secondPlayView.equals(animatedImage))
					recycle = true;
			}

			if (holder == null || recycle) {
				int cpos = 0;
				if (DeviceUtils.isTablet())
					cpos = type - 1000;
				else
					cpos = type - 2000;

				// Codes 0 to 3 use the two-pane start layout, horizontal or vertical depending on
				// adaptiveTheme. Code 5 uses the start layout, 4 and 6 the plain file row, and 7
				// the single end row.
				switch (cpos) {
				case 0:
				case 1:
				case 2:
				case 3:
					if(MainActivity.theme.adaptiveTheme)
					view = inflater.inflate(
							R.layout.list_item_two_pane_start, parent,
							false);
					else
						view = inflater.inflate(
								R.layout.list_item_two_pane_start_vert, parent,
								false);
					break;

				case 4:

					view = inflater.inflate(R.layout.list_item_file,
							parent, false);

					break;

				case 5:

					view = inflater.inflate(
							R.layout.list_item_file_start, parent,
							false);
					break;

				case 6:

					view = inflater.inflate(R.layout.list_item_file,
							parent, false);
					break;

				case 7:
					view = inflater.inflate(
							R.layout.list_item_file_end_single, parent,
							false);

					break;
				}

				holder = new FileRowHolder(view, header, cpos,
						thumbWidth, "nope", clickedIndex, isFolder);
				// Stores the holder as the view tag so the next call with this convertView can
				// reuse it.
				view.setTag(holder);
			}

			// The first row also hands the current path and its header views to AlbumArtCache as a
			// 400 by 400 ListRow.
			if (position == 0) {
				String textline = "";
				textline = currentPath;

				ListRow rr = new ListRow(textline, null, null, true, 400, 400,
						holder.title, holder.subtitle, holder.moreButton, holder.mainLayout);
				AlbumArtCache.getInstance().loadSkyDriveArt(rr);
			}

			// Every row after the first gets state 1, and a first row with no second item stays at
			// 0; any nonzero state hides the placeholder.
			scrollState = 0;

			if (position != 0)
				scrollState = 1;
			if (nextFile == null) {
				if (position == 0) {
					scrollState = 0;
				}
			}

			if (scrollState != 0) {
				if (holder.placeHolder != null)
					holder.placeHolder.setVisibility(View.GONE);
			}

			if ((nextFile != null)) {
				holder.titleAlt.setText(getItemTitle(nextFile));
			}

			holder.mainLayout.setSoundEffectsEnabled(false);
			// For a folder with an icon, a tap plays to_middle, mirrors the icon, plays
			// from_middle and only then delivers the item click. Files, or a missing icon, get the
			// click at once.
			holder.mainLayout.setOnClickListener(new View.OnClickListener() {
				private BubbleImageView icon;

				public void onClick(View v) {
					if (MainActivity.getInstance() == null || !activity.active)
						return;
					Animation animationTo = AnimationUtils.loadAnimation(
							MainActivity.getInstance(), R.anim.to_middle);
					final Animation animationFrom = AnimationUtils
							.loadAnimation(MainActivity.getInstance(),
									R.anim.from_middle);

					animationFrom.setAnimationListener(new Animation.AnimationListener() {
						public void onAnimationStart(Animation animation) {
						}

						public void onAnimationRepeat(Animation animation) {
						}

						public void onAnimationEnd(Animation animation) {
							// Clicks with no view and the flat index, so list click handlers
							// receive an item index, not a row position.
							activity.listView.performItemClick(null, itemIndex,
									getItemId(itemIndex));
						}
					});

					icon = ((BubbleImageView) v.findViewById(R.id.file_icon));
					animationTo.setAnimationListener(new Animation.AnimationListener() {
						public void onAnimationStart(Animation animation) {
						}

						public void onAnimationRepeat(Animation animation) {
						}

						public void onAnimationEnd(Animation animation) {

							try {
								// mirror the icon for the flip effect
								Matrix matrix = new Matrix();
								// A scale of -1 on x, given to createBitmap, yields a horizontally
								// mirrored copy of the same size for the second half of the flip.
								matrix.preScale(-1, 1);
								Bitmap source = ((BitmapDrawable) icon.getDrawable())
										.getBitmap();
								Bitmap flipped = Bitmap.createBitmap(source, 0, 0,
										source.getWidth(), source.getHeight(), matrix, false);
								// Marks the copy as 160 dpi, which affects how it is scaled when
								// drawn.
								flipped.setDensity(DisplayMetrics.DENSITY_DEFAULT);
								icon.setImageBitmap(flipped);
								icon.startAnimation(animationFrom);
							} catch (Throwable e) {
								// If the flip fails, for example when the drawable is not a
								// BitmapDrawable, the click is still delivered without the
								// animation.
								activity.listView.performItemClick(null,
										itemIndex, getItemId(itemIndex));
							}
						}
					});

					if (icon != null && SkyDriveUtils.isFolder(testFile))
						icon.startAnimation(animationTo);
					else
						activity.listView.performItemClick(null, itemIndex,
								getItemId(itemIndex));
				}
			});

			holder.title.setText(getItemTitle(testFile));

			if (holder.topLayout != null)
				holder.topLayout.setVisibility(View.GONE);
			// The first row bound after a pause refreshes the background once; clearing the flag
			// stops later rows from repeating it.
			if (MainActivity.isPaused)
				MainActivity.getInstance().updateBackgroundImage(showProgress);
			MainActivity.isPaused = false;
			if (SkyDriveUtils.isFolder(testFile)) {
				// The activity fields act as parameters: the cached URL, folder id and title are
				// set before starting the folder task.
				holder.playNowButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						activity.cachedUrl = currentPath;
						 activity.localFolderPath=testFile.getId();
						 activity.filterText =getItemTitle(testFile);
						MainActivity.startDropboxTask();
					}
				});
				if (!Settings.isPlayButtonEnabled())
					holder.playNowButton.setVisibility(View.GONE);

				holder.icon.enabled = false;
				// Folder art is not loaded when the cache root is "NONE".
				if (!AlbumArtCache.getInstance().cacheRoot.equals("NONE"))
					{
					AlbumArtCache.getInstance().loadSkyDriveThumb(testFile.getId(), ((FolderItem)testFile).getName(), holder.icon);
				}

				// On ACTION_UP opens the folder menu at the touch's raw Y minus the button height.
				// x is half the screen width in adaptive theme, otherwise clickedIndex. Returning
				// false lets the touch go on to other handlers.
				holder.moreButton.setOnTouchListener(new View.OnTouchListener() {
					@SuppressLint("NewApi")
					public boolean onTouch(View v, MotionEvent event) {
						if (!activity.active)
							return false;

						if (event.getAction() == MotionEvent.ACTION_UP) {

							int xOffset = MainActivity.theme.adaptiveTheme
									? ScreenUtils.getScreenWidth(activity) / 2
									: clickedIndex;
							activity.cachedUrl = currentPath;
							activity.localFolderPath=testFile.getId();
							activity.filterText =getItemTitle(testFile);
							final SkyDriveFolderMenuDialog ord = new SkyDriveFolderMenuDialog(
									activity, (int) event.getRawY()
											- v.getHeight(), xOffset);
							ord.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;

							ord.show();

						}
						return false;
					}
				});

			} else {

				// Media types up to 2 get a two-line title and a menu button; any other file hides
				// its menu button.
				if (SkyDriveUtils.getMediaType(testFile) <= 2) {
					// two line with playbutton
					holder.title.setPadding(padding, padding, padding, padding);
					holder.title.setLines(2);
					holder.title.setGravity(Gravity.CENTER_VERTICAL);
					holder.subtitle.setVisibility(View.GONE);
					ViewHolder h1 = new ViewHolder();
					h1.image = holder.playView;

					h1.bubble = holder.icon;
					h1.title = holder.title;
					h1.subtitle = holder.subtitle;
					// Points the item id at this row's views, replacing any entry from an earlier
					// row.
					holderCache.remove(key);
					holderCache.put(key, h1);

					holder.subtitle.setText("");
					holder.moreButton.setVisibility(View.VISIBLE);
					// The current song is highlighted in accent or dark colours, with its icon
					// swapped for the play view that startIconAnimation animates.
					if (activity.currentSongPath.equals(testFile.getId())) {
						if (!MainActivity.colorEnabled) {
							holder.title
									.setTextColor(MainActivity.theme.accentColor2);
							holder.subtitle
									.setTextColor(MainActivity.theme.accentColor2);
						} else {
							holder.title
									.setTextColor(MainActivity.darkColor);
							holder.subtitle
                                    .setTextColor(MainActivity.darkColor);
						}
						holder.icon.setVisibility(View.GONE);
						holder.playView.setVisibility(View.VISIBLE);
						startIconAnimation(holder.playView);
					} else {
						holder.icon.setVisibility(View.VISIBLE);
						holder.playView.setVisibility(View.GONE);
						// If this recycled play view is the animated one, stops the loader and
						// clears it so frames do not land on a row now showing another item.
						if (animatedImage != null
								&& holder.playView.equals(animatedImage)) {
							if (activity.loaderThread != null) {
								activity.loaderThread.interrupt();
							}
							animatedImage = null;
						}

						if (MainActivity.colorEnabled) {
							if (MainActivity.coverDrawable2 != null)
								holder.icon
										.setImageDrawable(MainActivity.coverDrawable2);
						} else
							holder.icon
									.setImageResource(MainActivity.theme.accentColor);

						if (!MainActivity.colorEnabled) {
							holder.title
									.setTextColor(MainActivity.theme.normalTextColorValue);
							holder.subtitle
									.setTextColor(MainActivity.theme.secondaryTextColor);
						} else {
							holder.title.setTextColor(MainActivity.textColor);
							holder.subtitle.setTextColor(MainActivity.textColor);
						}
						holder.playView.setVisibility(View.GONE);
						holder.icon.setVisibility(View.VISIBLE);
					}

					holder.moreButton.setOnTouchListener(new View.OnTouchListener() {
						public boolean onTouch(View v, MotionEvent event) {
							if (!activity.active)
								return false;
							if (event.getAction() == MotionEvent.ACTION_UP) {

								showItemMenu(v, event, testFile);

							}
							return false;
						}
					});

				} else {
					holder.moreButton.setVisibility(View.GONE);
				}
			}

			// The second half mirrors the first using the Alt views and tempIndex. Its folder menu
			// always uses clickedIndex as x, and its menu button is made visible explicitly.
			if ((nextFile != null)) {
				holder.mainLayoutAlt.setSoundEffectsEnabled(false);
				holder.mainLayoutAlt.setOnClickListener(new View.OnClickListener() {
					private BubbleImageView icon;

					public void onClick(View v) {
						if (MainActivity.getInstance() == null || !activity.active)
							return;
						Animation animationTo = AnimationUtils.loadAnimation(
								MainActivity.getInstance(), R.anim.to_middle);
						final Animation animationFrom = AnimationUtils
								.loadAnimation(MainActivity.getInstance(),
										R.anim.from_middle);

						animationFrom
								.setAnimationListener(new Animation.AnimationListener() {
									public void onAnimationStart(
											Animation animation) {

									}

									public void onAnimationRepeat(
											Animation animation) {
									}

									public void onAnimationEnd(
											Animation animation) {
										// Delivers the click for the second item, flat index 2r+1.
										activity.listView.performItemClick(
												null, tempIndex,
												getItemId(tempIndex));
									}
								});

						icon = ((BubbleImageView) v.findViewById(R.id.file_icon2));
						animationTo
								.setAnimationListener(new Animation.AnimationListener() {
									public void onAnimationStart(
											Animation animation) {
									}

									public void onAnimationRepeat(
											Animation animation) {
									}

									public void onAnimationEnd(
											Animation animation) {

										try {
											Matrix matrix = new Matrix();
											matrix.preScale(-1, 1);
											Bitmap source = ((BitmapDrawable) icon
													.getDrawable()).getBitmap();
											Bitmap flipped = Bitmap.createBitmap(source, 0,
													0, source.getWidth(),
													source.getHeight(), matrix, false);
											flipped.setDensity(DisplayMetrics.DENSITY_DEFAULT);
											icon.setImageBitmap(flipped);
											icon.startAnimation(animationFrom);
										} catch (Throwable e) {

											activity.listView.performItemClick(
													null, tempIndex,
													getItemId(tempIndex));
										}

									}
								});

						if (icon != null && SkyDriveUtils.isFolder(nextFile))
							icon.startAnimation(animationTo);
						else
							activity.listView.performItemClick(null, tempIndex,
									getItemId(tempIndex));
					}
				});

				holder.titleAlt.setText(getItemTitle(nextFile));

				if (SkyDriveUtils.isFolder(nextFile)) {
					holder.playNowButtonAlt.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							activity.cachedUrl = currentPath;
							activity.localFolderPath=nextFile.getId();
							activity.filterText =getItemTitle(nextFile);
							MainActivity.startDropboxTask();
						}
					});
					if (!Settings.isPlayButtonEnabled())
						holder.playNowButtonAlt.setVisibility(View.GONE);

					if (!AlbumArtCache.getInstance().cacheRoot.equals("NONE"))
					{
						AlbumArtCache.getInstance().loadSkyDriveThumb(nextFile.getId(), ((FolderItem)nextFile).getName(), holder.iconAlt);
					}

					holder.iconAlt.enabled = false;
					// Shown explicitly because a recycled row may have hidden this button for a
					// non-playable file.
					holder.moreButtonAlt.setVisibility(View.VISIBLE);
					holder.moreButtonAlt.setOnTouchListener(new View.OnTouchListener() {
						@SuppressLint("NewApi")
						public boolean onTouch(View v, MotionEvent event) {
							if (!activity.active)
								return false;
							if (event.getAction() == MotionEvent.ACTION_UP) {

								int xOffset = clickedIndex;

								activity.cachedUrl = currentPath;
								activity.localFolderPath=nextFile.getId();
								activity.filterText =getItemTitle(nextFile);
								final SkyDriveFolderMenuDialog ord = new SkyDriveFolderMenuDialog(
										activity,
										(int) event.getRawY() - v.getHeight(),
										xOffset);
								ord.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;

								ord.show();

							}
							return false;
						}
					});
				} else {

					if (SkyDriveUtils.getMediaType(nextFile) <= 2) {

						// two line with playbutton
						holder.titleAlt.setPadding(padding, padding, padding, padding);
						holder.titleAlt.setLines(2);
						holder.titleAlt.setGravity(Gravity.CENTER_VERTICAL);
						holder.subtitleAlt.setVisibility(View.GONE);
						ViewHolder h1 = new ViewHolder();
						h1.image = holder.secondPlayView;
						h1.bubble = holder.iconAlt;
						h1.title = holder.titleAlt;
						h1.subtitle = holder.subtitleAlt;
						holderCache.remove(key2);
						holderCache.put(key2, h1);

						holder.subtitleAlt.setText("");
						holder.moreButtonAlt.setVisibility(View.VISIBLE);

						if (holder.subtitleAlt != null) {
							// Same highlight and animation swap as the first half, checked against
							// the second item's id.
							if (activity.currentSongPath.equals(nextFile.getId())) {
								if (MainActivity.colorEnabled) {
									holder.titleAlt
                                            .setTextColor(MainActivity.darkColor);
									holder.subtitleAlt
                                            .setTextColor(MainActivity.darkColor);
								} else {
									holder.titleAlt
											.setTextColor(MainActivity.theme.accentColor2);
									holder.subtitleAlt
											.setTextColor(MainActivity.theme.accentColor2);
								}
								holder.secondPlayView.setVisibility(View.VISIBLE);
								holder.iconAlt.setVisibility(View.GONE);
								startIconAnimation(holder.secondPlayView);
							} else {
								// Stops the animation only if this row's second play view is the
								// one being animated.
								if (animatedImage != null
										&& holder.secondPlayView.equals(animatedImage)) {
									// stop animation

									if (activity.loaderThread != null) {
										activity.loaderThread.interrupt();
									}
									animatedImage = null;
								}

								if (MainActivity.colorEnabled) {
									if (MainActivity.coverDrawable2 != null)
										holder.iconAlt
												.setImageDrawable(MainActivity.coverDrawable2);
								} else
									holder.iconAlt
											.setImageResource(MainActivity.theme.accentColor);
								if (MainActivity.colorEnabled) {
									holder.titleAlt
                                            .setTextColor(MainActivity.textColor);
									holder.subtitleAlt
                                            .setTextColor(MainActivity.textColor);
								} else {
									holder.titleAlt
											.setTextColor(MainActivity.theme.normalTextColorValue);
									holder.subtitleAlt
											.setTextColor(MainActivity.theme.secondaryTextColor);
								}
								holder.iconAlt.setVisibility(View.VISIBLE);
								holder.secondPlayView.setVisibility(View.GONE);
							}
							holder.moreButtonAlt.setOnTouchListener(new View.OnTouchListener() {
								public boolean onTouch(View v, MotionEvent event) {

									if (!activity.active)
										return false;
									if (event.getAction() == MotionEvent.ACTION_UP) {

										showItemMenu(v, event, nextFile);

									}
									return false;
								}
							});
						}

					} else {
						holder.moreButtonAlt.setVisibility(View.GONE);
					}

				}

				// Both halves are set visible because a recycled row may have hidden the second
				// one.
				holder.mainLayout.setVisibility(View.VISIBLE);
				holder.mainLayoutAlt.setVisibility(View.VISIBLE);

			} else {
				// row only has one item
				holder.mainLayout.setVisibility(View.VISIBLE);
				// Hides the second half so a recycled row does not show a stale item.
				holder.mainLayoutAlt.setVisibility(View.GONE);
			}
		} else {
			// With no first item, because the index is past the end or the entry is null, the row
			// is an empty plain View.
			view = new View(activity);
		}

		return view;
	}

	/**
	 * Stores the same activity fields as the folder menu, then opens the song menu at the touch's
	 * raw Y minus the view height.
	 */
	protected void showItemMenu(View v, MotionEvent event, Item testFile) {

		activity.cachedUrl = currentPath;
		activity.localFolderPath=testFile.getId();
		activity.filterText =getItemTitle(testFile);
		final SkyDriveSongMenuDialog ord = new SkyDriveSongMenuDialog(activity,
				(int) event.getRawY() - v.getHeight());
		ord.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;

		ord.show();

	}

	/**
	 * Returns the name of a FileItem or FolderItem. Any other type, including null (where
	 * instanceof is false), yields "unknown type".
	 */
	static String getItemTitle(Item file) {
		if(file instanceof FileItem)
			return ((FileItem) file).getName();

		if(file instanceof  FolderItem)
			return ((FolderItem) file).getName();

		return "unknown type";
	}

	/**
	 * Makes playView the animated view, interrupts the previous loader thread and shows the first
	 * frame. The new thread sends one frame and posts the loader Runnable back onto
	 * animationHandler after 130 ms, so later frames run on the handler's thread. The chain stops
	 * once the activity is not playing or the player is prepared.
	 */
	private void startIconAnimation(MyImageView playView) {
		 SkyDriveFileAdapter.animatedImage = playView;
		if (activity.loaderThread != null) {
			activity.loaderThread.interrupt();
		}

		SkyDriveFileAdapter.animatedImage.setImageResource(R.drawable.one);

		activity.loaderThread = new Thread(new Runnable() {
			public void run() {
				if (!activity.isPlaying)
					return;
				if (!PlayerServiceNewN.prepared) {
					animationHandler.sendEmptyMessage(1);
					// The 120 ms guard lets only one repost per interval: a run at t=0 posts for
					// t=130, where 130 > 120 allows the next post.
					if (System.currentTimeMillis() - lastAnimTime > 120) {
						lastAnimTime = System.currentTimeMillis();
						animationHandler.postDelayed(activity.loaderThread,
								130);
					}
				}
			}
		});
		activity.loaderThread.start();
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();

	}

	/**
	 * Counts non-null entries, unlike getCount, which halves the full size including nulls.
	 */
	public int countNonNull() {
		int count = 0;
		for (Item f : items)
			if (f != null)
				count++;
		return count;
	}

}
