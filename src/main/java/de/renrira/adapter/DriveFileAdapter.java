/*
 * Shows a list of Google Drive files as rows that each hold two files, and wires each cell to
 * play, open or menu actions on the owning MainActivity. getView maps a row to file indices
 * 2*position and 2*position+1 and picks a layout from whether the first file is a folder and where
 * the row sits. It either reuses the FileRowHolder tagged on a recycled view or inflates a fresh
 * one, then binds titles, thumbnails, colours and listeners. Listeners write the chosen file's id
 * and title into activity fields before starting a task or opening a dialog. The row of the
 * current song starts a frame animation: startIconAnimation stores the target in the static
 * animatedIcon and runs a loader that drives animationHandler.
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.api.services.drive.model.File;

import de.renrira.audioutils.PlayerServiceNewN;
import de.renrira.beat.AlbumArtCache;
import de.renrira.beat.MainActivity;
import de.renrira.beat.R;
import de.renrira.dialog.DriveFolderMenuDialog;
import de.renrira.dialog.DriveSongMenuDialog;
import de.renrira.graphics.BubbleImageView;
import de.renrira.graphics.MyImageView;
import de.renrira.holder.FileRowHolder;
import de.renrira.model.ListRow;
import de.renrira.utils.DeviceUtils;
import de.renrira.utils.DriveUtils;
import de.renrira.utils.ScreenUtils;
import de.renrira.utils.Settings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class DriveFileAdapter extends BaseAdapter
{

	public MainActivity activity;
	Bitmap bitmapCache[] = new Bitmap[10];
	int position = 0;
	int pageSize = 0;
	/**
	 * Passed to updateBackgroundImage on the first bind after the activity was paused.
	 */
	boolean animateOnBind = true;
	boolean loading = false;
	String accountName;
	private final LayoutInflater inflater;
	/**
	 * Replaced in the constructor by 8 dp converted to pixels and used as title padding for
	 * playable files.
	 */
	int padding = 1;
	ArrayList<String> fileIds = new ArrayList<String>();
	long lastFrameTime = 0;
	long lastSwitchTime = 0;
	/**
	 * Static, so it is shared by every adapter instance; it holds the single view the animation
	 * handler is currently drawing into. getView compares recycled play views against it to decide
	 * on a fresh inflate.
	 */
	static MyImageView animatedIcon;
	/**
	 * Maps a file id to the views of the row that last bound it; rebinding replaces the entry, so
	 * each id keeps one entry.
	 */
	HashMap<String, HolderViews> holdersById = new HashMap<String, HolderViews>();

	String searchText = "";
	public HashMap<String, String> thumbnailUrls = new HashMap<String, String>();
	/**
	 * getCount and getFile both treat a null list as empty.
	 */
	public List<File> files = new ArrayList<File>();

	/**
	 * Marks the adapter as loading, registers it as activity.driveAdapter, hides the activity
	 * header and refreshes the background image.
	 */
	public DriveFileAdapter(MainActivity activity, String accountName)
	{
		this.activity = activity;
		this.accountName = accountName;

		this.loading = true;

		this.inflater = LayoutInflater.from(activity);
		MainActivity.isVisible = true;

		activity.headerVisible = false;

		// Adding 0.5 before the int cast rounds to the nearest pixel: density 2.0 gives 16.5,
		// stored as 16; density 1.5 gives 12.5, stored as 12.
		this.padding = (int) (activity.getResources().getDisplayMetrics().density * 8 + 0.5f);

		activity.driveAdapter = this;
		MainActivity.getInstance().updateBackgroundImage(false);
	}

	public static boolean isEven(int value)
	{
		return value % 2 == 0;
	}

	@Override
	public int getCount()
	{
		// Integer division on the file count: 6 files give 3 rows.
		if (files != null)
			// each row shows two files
			return (files.size() / 2);
		else
			return 0;
	}

	/**
	 * Returns null for an index past the end, which getView uses to detect a row with no second
	 * file.
	 */
	public File getFile(int position)
	{
		if (files != null && files != null && files.size() > position)
			return files.get(position);
		else
			return null;
	}

	@Override
	public Object getItem(int position)
	{
		return getFile(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The id is the plain index; the click handlers pass getItemId of a file index, not of a
		// row.
		return position;
	}

	/**
	 * Static width handed to FileRowHolder, recomputed on every getView from the theme column
	 * width and halved while MainActivity.isLoading is set.
	 */
	private static int paneWidth;
	/**
	 * Reset to 0 on each getView; the folder menus read it as the dialog width unless the adaptive
	 * theme overrides it.
	 */
	static int itemWidth;
	int screenHalfWidth;

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		paneWidth = MainActivity.theme.columnWidth;
		itemWidth = 0;

		screenHalfWidth = activity.activity.getWindowManager().getDefaultDisplay().getWidth() / 2;

		if (MainActivity.isLoading)
			paneWidth = paneWidth / 2;

			// Row 3 covers files 6 and 7.
			final int index1 = (position * 2);
			final int index2 = index1 + 1;
			final File file1 = getFile(index1);
			if (file1 != null)
			{

				final File file2 = getFile(index2);

				final String file1Id = file1.getId();
				String file2Id = "";
				if (file2 != null)
					file2Id = file2.getId();
				// Type codes: folders use 0 to 3 and other files 4 to 7. Code 1 or 5 is the first
				// row, 2 or 6 the last, 0 or 4 a middle row, and 3 or 7 a first row without a
				// second file. For a single-row list, position 0 is also the last row, but the
				// first-row check wins. A device offset is then added: a phone showing a folder
				// pair in row 0 gets 1 + 2000 = 2001.
				int viewType = 0;

				boolean thisItemHeader = false;

				boolean isFile1Dir = DriveUtils.isFolder(file1);

				int itemCount = getCount();
				if (DriveUtils.isFolder(file1))
				{
					if (position == 0)
						viewType = 1;
					else if (position == itemCount - 1)
						viewType = 2;
					else
						viewType = 0;
					if (file2 == null && position == 0)
						viewType = 3;
				}
				else
				{
					if (position == 0)
						viewType = 5;
					else if (position == itemCount - 1)
						viewType = 6;
					else
						viewType = 4;
					if (file2 == null && position == 0)
						viewType = 7;
				}

				if (DeviceUtils.isTablet())
					viewType = viewType + 1000;
				else
					viewType = viewType + 2000;

				// Header flag passed to FileRowHolder: only a first row whose first file is not a
				// folder counts as a header.
				if (!isFile1Dir && position == 0)
					thisItemHeader = true;

				FileRowHolder holder = null;
				if (convertView != null)
				{
					
						holder = (FileRowHolder) convertView.getTag();
				}

				// A new view is forced when the layout type or the theme's adaptive flag differs
				// from the holder, when either file is the current song, or when the holder's play
				// view is the animated icon. A recycled row therefore never carries a stale
				// highlight or a live animation target.
				boolean forceNew = false;
				if (holder != null)
					if (viewType != holder.type || holder.twoColumns != MainActivity.theme.adaptiveTheme)
						forceNew = true;
				if (file1 != null)
					if (file1Id.equals(activity.currentSongPath))
						forceNew = true;
				if (file2 != null)
					if (file2Id.equals(activity.currentSongPath))
						forceNew = true;

				if (holder != null)
					if (animatedIcon != null)
					{
						if (holder.playView != null)
							if (holder.playView.equals(animatedIcon))
								forceNew = true;

						if (holder.secondPlayView != null)
							if (holder.secondPlayView.equals(animatedIcon))
								forceNew = true;
					}
				// The device offset is removed again, so the switch and the new holder see the
				// base code 0 to 7.
				if (holder == null || forceNew == true)
				{
					if (DeviceUtils.isTablet())
						viewType = viewType - 1000;
					else
						viewType = viewType - 2000;

					// Folder codes 0 to 3 share the two-pane layout, horizontal or vertical
					// depending on adaptiveTheme. Code 7 uses the single-end layout, 5 the start
					// layout, and 4 and 6 the plain file layout.
					switch (viewType)
					{
					case 7:
						convertView = this.inflater.inflate(R.layout.list_item_file_end_single, parent, false);
						break;
					case 3:
					case 2:
					case 1:
					case 0:

						if (MainActivity.theme.adaptiveTheme)
							convertView = this.inflater.inflate(
									R.layout.list_item_two_pane_start, parent, false);
						else
							convertView = this.inflater.inflate(
									R.layout.list_item_two_pane_start_vert, parent, false);
						break;
					case 6:
						convertView = this.inflater.inflate(
								R.layout.list_item_file, parent, false);
						break;

					case 5:

						convertView = this.inflater.inflate(
								R.layout.list_item_file_start, parent, false);
						break;

					case 4:
						convertView = this.inflater.inflate(
								R.layout.list_item_file, parent, false);
						break;
					}
					holder = new FileRowHolder(convertView, thisItemHeader, viewType, paneWidth,
							"nope", itemWidth, isFile1Dir);
					convertView.setTag(holder);

				}


				// Only the first row asks the art cache for the account's Drive art, at 400 by
				// 400, into its title, subtitle, menu button and layout.
				if (position == 0)
				{
					ListRow thisRow = new ListRow(this.accountName, null, null, true, 400, 400, holder.title, holder.subtitle, holder.moreButton, holder.mainLayout);

					AlbumArtCache.getInstance().loadDriveArt(thisRow);
				}

				// The placeholder stays visible on the first row and is hidden on every later row.
				boolean alreadyShownFooter;

				if (position == 0)
				{
					alreadyShownFooter = false;
				}
				else
				{
					getCount();
					alreadyShownFooter = true;
				}
				if (file2 == null && position == 0)
					alreadyShownFooter = false;

				if (alreadyShownFooter)
				{
					if (holder.placeHolder != null)
						holder.placeHolder.setVisibility(View.GONE);
				}

				if (file2 != null)
				{
					holder.titleAlt.setText(file2.getTitle());
				}

				holder.mainLayout.setSoundEffectsEnabled(false);
				// A tap does nothing unless the activity is active. For a folder with an icon it
				// plays to_middle, mirrors the icon bitmap and plays from_middle, and only when
				// that ends forwards the click for file index1 to the activity list view.
				// Non-folders or a missing icon forward the click at once.
				holder.mainLayout.setOnClickListener(new OnClickListener()
				{
					private BubbleImageView ii;

					@Override
					public void onClick(View v)
					{
						if (MainActivity.getInstance() != null)
							if (activity.active)
							{
								final Animation bubbleAnim = AnimationUtils.loadAnimation(MainActivity.getInstance(), R.anim.to_middle);
								final Animation reverse = AnimationUtils.loadAnimation(MainActivity.getInstance(), R.anim.from_middle);
								reverse.setAnimationListener(new AnimationListener()
								{

									@Override
									public void onAnimationStart(Animation arg0)
									{
									}

									@Override
									public void onAnimationRepeat(Animation arg0)
									{
									}

									@Override
									public void onAnimationEnd(Animation arg0)
									{
										activity.listView.performItemClick(null, index1,
												getItemId(index1));
									}
								});

								ii = (BubbleImageView) v.findViewById(R.id.file_icon);
								bubbleAnim.setAnimationListener(new AnimationListener()
								{

									@Override
									public void onAnimationStart(Animation arg0)
									{
									}

									@Override
									public void onAnimationRepeat(Animation arg0)
									{
									}

									@Override
									public void onAnimationEnd(Animation arg0)
									{
										try
										{
											Matrix matrix = new Matrix();

											// A horizontal mirror, so the icon looks turned over
											// halfway through the flip.
											matrix.preScale(-1.0f, 1.0f);

											Bitmap original = ((BitmapDrawable) ii.getDrawable()).getBitmap();

											Bitmap flipped = Bitmap.createBitmap(original, 0, 0,
													original.getWidth(), original.getHeight(), matrix, false);
											flipped.setDensity(DisplayMetrics.DENSITY_DEFAULT);
											ii.setImageBitmap(flipped);

											ii.startAnimation(reverse);
										} catch (Throwable e)
										{
											activity.listView.performItemClick(null, index1,
													getItemId(index1));
										}
									}
								});
								if (ii != null)
								{
									if (DriveUtils.isFolder(file1))
									{
										ii.startAnimation(bubbleAnim);
									}
									else
										activity.listView.performItemClick(null, index1,
												getItemId(index1));
								}
								else
									activity.listView.performItemClick(null, index1,
											getItemId(index1));
							}
					}
				});

				holder.title.setText(file1.getTitle());
				if (holder.topLayout != null)
					holder.topLayout.setVisibility(View.GONE);

				// The first bind after a pause refreshes the background once, then the flag is
				// cleared so later binds skip it.
				if (MainActivity.isPaused)
					MainActivity.getInstance().updateBackgroundImage(animateOnBind);
				MainActivity.isPaused = false;

				updateSharedVisibility(file1, holder.sharedIcon);

				if (DriveUtils.isFolder(file1))
				{

					// The folder is written into the activity's root, path and title fields before
					// the static task is started.
					holder.playNowButton.setOnClickListener(new OnClickListener()
					{

						@Override
						public void onClick(View v)
						{
							activity.fileRoot = accountName;
							activity.driveFolderPath = file1.getId();
							activity.driveFileTitle = file1.getTitle();
							MainActivity.startSkyDriveTask();
						}
					});
					if (!Settings.isPlayButtonEnabled())
						holder.playNowButton.setVisibility(View.GONE);

					holder.icon.enabled = false;
					// A cache root of "NONE" turns off thumbnail loading.
					if (!AlbumArtCache.getInstance().cacheRoot.equals("NONE"))
					{
						AlbumArtCache.getInstance().loadDriveThumb(file1.getId(), file1.getTitle(), holder.icon);
					}
					// On ACTION_UP the folder menu opens at the touch's raw Y minus the button
					// height, so it lines up with the touched row. Its width is half the screen in
					// the adaptive theme and the static itemWidth otherwise. Every path returns
					// false, so the touch is never consumed.
					holder.moreButton.setOnTouchListener(new OnTouchListener()
					{

						@Override
						public boolean onTouch(View v, MotionEvent event)
						{
							if (activity.active)
							{
								if (event.getAction() == MotionEvent.ACTION_UP)
								{
									int itemWidth = DriveFileAdapter.itemWidth;
									if (MainActivity.theme.adaptiveTheme)
									{
										itemWidth = ScreenUtils.getScreenWidth(activity) / 2;
									}

									activity.fileRoot = accountName;
									activity.driveFolderPath = file1.getId();
									activity.driveFileTitle = file1.getTitle();
									DriveFolderMenuDialog d = new DriveFolderMenuDialog(
											activity, (int) event.getRawY() - v.getHeight(),
											itemWidth);
									d.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
									d.show();
									return false;
								}
							}
							return false;
						}
					});

				}
				else
				{
					// Only files whose audioType is at most 2 get the two-line title, a
					// holdersById entry, colours and a song menu; other files hide the menu
					// button.
					if (DriveUtils.audioType(file1) <= 2)
					{
						holder.title.setPadding(padding, padding, padding, padding);
						holder.title.setLines(2);
						holder.title.setGravity(Gravity.CENTER_VERTICAL);
						holder.subtitle.setVisibility(View.GONE);

						HolderViews hV = new HolderViews();
						hV.thumbnail = holder.playView;
						hV.icon = holder.icon;
						hV.titleView = holder.title;
						hV.subtitleView = holder.subtitle;

						holdersById.remove(file1Id);
						holdersById.put(file1Id, hV);

						holder.subtitle.setText("");
						// For the current song, the title uses accentColor2, or darkColor when
						// colour mode is on, and the animated play view takes the icon's place.
						if (activity.currentSongPath.equals(file1.getId()))
						{
							if (!MainActivity.colorEnabled)
							{
								holder.title.setTextColor(MainActivity.theme.accentColor2);
								holder.subtitle.setTextColor(MainActivity.theme.accentColor2);
							}
							else
							{
								holder.title.setTextColor(MainActivity.darkColor);
								holder.subtitle.setTextColor(MainActivity.darkColor);
							}

							holder.icon.setVisibility(View.GONE);
							holder.playView.setVisibility(View.VISIBLE);

							startIconAnimation(holder.playView);
						}
						else
						{
							holder.icon.setVisibility(View.VISIBLE);
							holder.playView.setVisibility(View.GONE);

							// This recycled view no longer shows the current song. If its play
							// view was the animation target, the loader thread is interrupted and
							// the static target cleared, so the handler stops drawing into a row
							// now showing another file.
							if (animatedIcon != null
									&& holder.playView.equals(animatedIcon))
							{
								if (activity.loaderThread != null)
									activity.loaderThread.interrupt();
								animatedIcon = null;
							}

							// In colour mode the shared cover drawable is used only when it
							// exists; otherwise the icon keeps its previous image.
							if (MainActivity.colorEnabled)
							{
								if (MainActivity.coverDrawable2 != null)
									holder.icon.setImageDrawable(MainActivity.coverDrawable2);
							}
							else
							{
								holder.icon.setImageResource(MainActivity.theme.accentColor);
							}

							if (MainActivity.colorEnabled)
							{
								holder.title.setTextColor(MainActivity.textColor);
								holder.subtitle.setTextColor(MainActivity.textColor);
							}
							else
							{
								holder.title.setTextColor(MainActivity.theme.normalTextColorValue);
								holder.subtitle.setTextColor(MainActivity.theme.secondaryTextColor);
							}
							holder.playView.setVisibility((View.GONE));
							holder.icon.setVisibility(View.VISIBLE);
						}
						holder.moreButton.setOnTouchListener(new OnTouchListener()
						{

							@Override
							public boolean onTouch(View v, MotionEvent event)
							{
								if (activity.active)
								{
									if (event.getAction() == MotionEvent.ACTION_UP)
									{
										showItemDialog(v, event, file1);
									}
								}
								return false;
							}
						});

					}
					else
					{
						holder.moreButton.setVisibility(View.GONE);
					}

				}

				// The second column repeats the first column's binding for file2, using the Alt
				// views and index2.
				if (file2 != null)
				{

					File thisFile = file2;
					updateSharedVisibility(thisFile, holder.secondSharedIcon);

					if (!AlbumArtCache.getInstance().cacheRoot.equals("NONE"))
					{
						AlbumArtCache.getInstance().loadDriveThumb(file2.getId(), file2.getTitle(), holder.iconAlt);
					}

					holder.mainLayoutAlt.setSoundEffectsEnabled(false);
					holder.mainLayoutAlt.setOnClickListener(new OnClickListener()
					{
						private BubbleImageView ii;

						@Override
						public void onClick(View v)
						{
							if (MainActivity.getInstance() != null)
								if (activity.active)
								{
									final Animation bubbleAnim = AnimationUtils.loadAnimation(MainActivity.getInstance(),
											R.anim.to_middle);
									final Animation reverse = AnimationUtils.loadAnimation(MainActivity.getInstance(),
											R.anim.from_middle);
									reverse.setAnimationListener(new AnimationListener()
									{

										@Override
										public void onAnimationStart(Animation arg0)
										{
										}

										@Override
										public void onAnimationRepeat(Animation arg0)
										{
										}

										@Override
										public void onAnimationEnd(Animation arg0)
										{
											activity.listView.performItemClick(
													null, index2, getItemId(index2));
										}
									});

									// Looks up file_icon2 inside the tapped second-column layout;
									// a null result forwards the click at once.
									ii = (BubbleImageView) v.findViewById(R.id.file_icon2);

									bubbleAnim.setAnimationListener(new AnimationListener()
									{

										@Override
										public void onAnimationStart(Animation arg0)
										{
										}

										@Override
										public void onAnimationRepeat(Animation arg0)
										{
										}

										@Override
										public void onAnimationEnd(Animation arg0)
										{
											try
											{
												Matrix matrix = new Matrix();

												matrix.preScale(-1.0f, 1.0f);

												Bitmap original = ((BitmapDrawable) ii.getDrawable()).getBitmap();

												Bitmap flipped = Bitmap.createBitmap(
														original, 0, 0,
														original.getWidth(),
														original.getHeight(), matrix,
														false);
												flipped.setDensity(DisplayMetrics.DENSITY_DEFAULT);
												ii.setImageBitmap(flipped);

												ii.startAnimation(reverse);
											} catch (Throwable e)
											{
												activity.listView.performItemClick(
														null, index2, getItemId(index2));
											}
										}
									});
									if (ii != null)
									{
										if (DriveUtils.isFolder(file2))
										{

											ii.startAnimation(bubbleAnim);
										}
										else
											activity.listView.performItemClick(null, index2,
													getItemId(index2));
									}
									else
										activity.listView.performItemClick(null, index2,
												getItemId(index2));
								}
						}
					});
					holder.titleAlt.setText(file2.getTitle());

					if (DriveUtils.isFolder(file2))
					{
						holder.playNowButtonAlt.setOnClickListener(new OnClickListener()
						{

							@Override
							public void onClick(View v)
							{
								activity.fileRoot = accountName;
								activity.driveFolderPath = file2.getId();
								activity.driveFileTitle = file2.getTitle();
								MainActivity.startSkyDriveTask();
							}
						});
						if (!Settings.isPlayButtonEnabled())
							holder.playNowButtonAlt.setVisibility(View.GONE);

						holder.iconAlt.enabled = false;
						holder.moreButtonAlt.setVisibility(View.VISIBLE);
						// Unlike the first column, this menu always uses the static itemWidth,
						// with no adaptive half-screen width.
						holder.moreButtonAlt.setOnTouchListener(new OnTouchListener()
						{

							@Override
							public boolean onTouch(View v, MotionEvent event)
							{
								if (activity.active)
								{
									if (event.getAction() == MotionEvent.ACTION_UP)
									{
										activity.fileRoot = accountName;
										activity.driveFolderPath = file2.getId();
										activity.driveFileTitle = file2.getTitle();
										DriveFolderMenuDialog d = new DriveFolderMenuDialog(
												activity, (int) event.getRawY() - v.getHeight(),
												itemWidth);
										d.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
										d.show();
										return false;
									}
								}
								return false;
							}
						});

					}
					else
					{
						if (DriveUtils.audioType(file2) <= 2)
						{
							holder.titleAlt.setPadding(padding, padding, padding, padding);
							holder.titleAlt.setLines(2);
							holder.titleAlt.setGravity(Gravity.CENTER_VERTICAL);
							holder.subtitleAlt.setVisibility(View.GONE);

							HolderViews hV = new HolderViews();
							hV.thumbnail = holder.secondPlayView;
							hV.icon = holder.iconAlt;
							hV.titleView = holder.titleAlt;
							hV.subtitleView = holder.subtitleAlt;

							holdersById.remove(file2Id);
							holdersById.put(file2Id, hV);

							holder.subtitleAlt.setText("");
							if (holder.subtitleAlt != null)
							{
								if (activity.currentSongPath.equals(file2.getId()))
								{
									if (MainActivity.colorEnabled)
									{
										holder.titleAlt.setTextColor(MainActivity.darkColor);
										holder.subtitleAlt.setTextColor(MainActivity.darkColor);
									}
									else
									{
										holder.titleAlt.setTextColor(MainActivity.theme.accentColor2);
										holder.subtitleAlt.setTextColor(MainActivity.theme.accentColor2);
									}

									holder.secondPlayView.setVisibility(View.VISIBLE);
									holder.iconAlt.setVisibility(View.GONE);
									startIconAnimation(holder.secondPlayView);
								}
								else
								{
									if (animatedIcon != null
											&& holder.secondPlayView.equals(animatedIcon))
									{

										if (activity.loaderThread != null)
											activity.loaderThread.interrupt();
										animatedIcon = null;
									}

									if (MainActivity.colorEnabled)
									{
										if (MainActivity.coverDrawable2 != null)
											holder.iconAlt.setImageDrawable(MainActivity.coverDrawable2);
									}
									else
									{
										holder.iconAlt.setImageResource(MainActivity.theme.accentColor);
									}

									if (MainActivity.colorEnabled)
									{
										holder.titleAlt.setTextColor(MainActivity.textColor);
										holder.subtitleAlt.setTextColor(MainActivity.textColor);
									}
									else
									{
										holder.titleAlt.setTextColor(MainActivity.theme.normalTextColorValue);
										holder.subtitleAlt.setTextColor(MainActivity.theme.secondaryTextColor);
									}
									holder.iconAlt.setVisibility(View.VISIBLE);
									holder.secondPlayView.setVisibility(View.GONE);
								}
								// Opens the song menu for file2 on ACTION_UP; returning false
								// leaves the touch unconsumed.
								holder.moreButtonAlt.setOnTouchListener(new OnTouchListener()
								{

									@Override
									public boolean onTouch(View v, MotionEvent event)
									{
										if (activity.active)
										{
											if (event.getAction() == MotionEvent.ACTION_UP)
											{
												showItemDialog(v, event, file2);
											}
										}
										return false;
									}
								});

							}
						}
						else
						{
							holder.moreButtonAlt.setVisibility(View.GONE);
						}

					}

					// Both columns are shown for a full pair; otherwise the second column is
					// hidden and a lone file fills one column.
					holder.mainLayout.setVisibility(View.VISIBLE);
					holder.mainLayoutAlt.setVisibility(View.VISIBLE);
				}
				else
				{
					holder.mainLayout.setVisibility(View.VISIBLE);
					holder.mainLayoutAlt.setVisibility(View.GONE);
				}
			}

			else
			{
				// A row without a first file gets a bare View with no tag, so if it is recycled,
				// getView finds no holder and inflates a proper layout.
				convertView = new View(activity);
			}

		return convertView;
	}

	/**
	 * Writes the file into the activity's root, path and title fields, then shows the song menu
	 * dialog at the touch's raw Y minus the view height.
	 */
	protected void showItemDialog(final  View v, final MotionEvent event, final File file)
	{

		activity.fileRoot = accountName;
		activity.driveFolderPath = file.getId();
		activity.driveFileTitle = file.getTitle();
		DriveSongMenuDialog d = new DriveSongMenuDialog(activity,

		(int) event.getRawY() - v.getHeight());
		d.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
		d.show();

	}

	static int spinnerFrame = 0;
	/**
	 * Current step of the play-icon cycle, always kept in the range 0 to 13.
	 */
	static int animationFrame = 0;
	/**
	 * Built with the no-argument Handler constructor, so it uses the Looper of the thread that
	 * first initializes this class. Each message draws one animation frame.
	 */
	static Handler animationHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			try
			{

				if (animatedIcon != null && !PlayerServiceNewN.prepared)
				{
					// The frames run one to seven and back: steps 0 to 6 go up, steps 7 to 13 come
					// down, and seven and one each show twice in a row. A full cycle takes 14
					// messages.
					switch (animationFrame)
					{
					case 0:
						animatedIcon.setImageResource(R.drawable.one);
						break;
					case 1:
						animatedIcon.setImageResource(R.drawable.two);
						break;
					case 2:
						animatedIcon.setImageResource(R.drawable.three);
						break;
					case 3:
						animatedIcon.setImageResource(R.drawable.four);
						break;
					case 4:
						animatedIcon.setImageResource(R.drawable.five);
						break;
					case 5:
						animatedIcon.setImageResource(R.drawable.six);
						break;
					case 6:
						animatedIcon.setImageResource(R.drawable.seven);
						break;
					case 7:
						animatedIcon.setImageResource(R.drawable.seven);
						break;
					case 8:
						animatedIcon.setImageResource(R.drawable.six);
						break;
					case 9:
						animatedIcon.setImageResource(R.drawable.five);
						break;
					case 10:
						animatedIcon.setImageResource(R.drawable.four);
						break;
					case 11:
						animatedIcon.setImageResource(R.drawable.three);
						break;

					case 12:
						animatedIcon.setImageResource(R.drawable.two);
						break;
					case 13:
						animatedIcon.setImageResource(R.drawable.one);
						break;
					}
				}

				// The step advances even when nothing was drawn, because there is no target or
				// PlayerServiceNewN.prepared is set.
				animationFrame++;
				if (animationFrame > 13)
					animationFrame = 0;

			} catch (Throwable ex)
			{
				ex.printStackTrace();
			}
		}

	};

	/**
	 * Replaces any previous loader, makes the given view the animation target and shows frame one
	 * at once. The new thread's run sends one frame message only while playback is active and
	 * PlayerServiceNewN.prepared is false. If more than 120 ms have passed since the last frame,
	 * it posts the same thread object to the handler after 130 ms. Later ticks therefore run on
	 * the handler's thread, roughly 130 ms apart, so one 14-step cycle takes about 1.8 s.
	 */
	private void startIconAnimation(final MyImageView playViewAlt)
	{
		animatedIcon = playViewAlt;
		if (activity.loaderThread != null)
			activity.loaderThread.interrupt();

		animatedIcon.setImageResource(R.drawable.one);

		activity.loaderThread = new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				if (activity.playbackActive)
					if (!PlayerServiceNewN.prepared)
					{

						animationHandler.sendEmptyMessage(1);
						if (System.currentTimeMillis() - lastFrameTime > 120)
						{
							lastFrameTime = System.currentTimeMillis();
							animationHandler.postDelayed(activity.loaderThread, 130);
						}

					}
			}
		});

		activity.loaderThread.start();
	}

	/**
	 * Views of one file cell, stored in holdersById under the file id.
	 */
	public final class HolderViews
	{
		public BubbleImageView icon;

		public TextView titleView;
		public TextView subtitleView;
		public MyImageView thumbnail;
	}

	/**
	 * Only delegates to BaseAdapter.
	 */
	@Override
	public void notifyDataSetChanged()
	{
		super.notifyDataSetChanged();
	}

	/**
	 * Returns the stored id, or an empty string for any failure such as an index past the end;
	 * this class never fills fileIds.
	 */
	public String getFileId(int index)
	{

		try
		{
			return fileIds.get(index);
		} catch (Throwable ex)
		{
		}
		return "";
	}

	/**
	 * A visible share icon marks a file that has a shared-with-me date; a null file leaves the
	 * icon untouched.
	 */
	private static void updateSharedVisibility(File s, MyImageView shareIcon)
	{
		if (s != null)
		{
			if (s.getSharedWithMeDate() != null)
			{
				shareIcon.setVisibility(View.VISIBLE);
			}
			else
				shareIcon.setVisibility(View.GONE);
		}
	}

	/**
	 * Counts only non-null entries, unlike getCount, which uses the raw list size.
	 */
	public int countFiles()
	{
		int count=0;
		for(File f : files)
			if(f!=null) count++;
		return count;
	}
}
