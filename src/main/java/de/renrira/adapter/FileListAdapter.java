/*
 * Displays a sorted list of name/path pairs as a two-column grid, where list row r shows the flat
 * entries at 2*r and 2*r+1. The constructor, add and removeEntry keep the shared list sorted
 * case-insensitively by name and padded with a trailing null to an even length, and getCount
 * reports half that length. getView builds a new row view on every call, queues art loading for
 * each entry, and marks the icon of any entry that matches the playing track. It also wires clicks
 * that flip the icon before forwarding the flat entry index to the activity's list view.
 */
package de.renrira.adapter;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;

import de.renrira.audioutils.PlayerServiceNewN;
import de.renrira.beat.AlbumArtCache;
import de.renrira.beat.MainActivity;
import de.renrira.beat.R;
import de.renrira.dialog.FolderTopMenuDialog;
import de.renrira.graphics.BubbleImageView;
import de.renrira.model.ListRow;
import de.renrira.model.StringPair;
import de.renrira.utils.FileUtils;
import de.renrira.utils.Settings;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public final class FileListAdapter extends ArrayAdapter {

	/**
	 * Sorts and pads the caller's list in place, because the adapter keeps that same list
	 * reference rather than a copy; for example five entries become six with a null last, giving
	 * three rows.
	 */
	public FileListAdapter(MainActivity pActivity, ArrayList<StringPair> objects) {
		super(pActivity, R.layout.list_item_two_pane_start);
		activity = pActivity;
		items = objects;
		if (items != null) {
			Collections.sort(items, new FileNameComparator());
			// pad to an even count, each row shows two entries
			if (!isEven(items.size()))
				items.add(null);
		}
		inflater = LayoutInflater.from(activity);
		self = this;
		typeface = Typeface.createFromAsset(activity.getAssets(),
				"robotocondensedlight.ttf");
		MainActivity.isVisible = true;
		pActivity.headerVisible = false;
		dialogOffset = 0;
		halfScreenWidth = pActivity.activity.getWindowManager().getDefaultDisplay().getWidth()/2;

		MainActivity.getInstance().updateBackgroundImage(false);
	}

	private static boolean isEven(int i) {
		return i % 2 == 0;
	}

	/**
	 * Icon of the most recently built entry whose path matches the playing track; getView sets it
	 * and does not clear it when no entry matches.
	 */
	public BubbleImageView playingIcon;

	/**
	 * Inserts a pair unless an entry with the same path (second) already exists, then re-sorts and
	 * re-pads. The null padding is stripped first so it never ends up inside the sorted order.
	 */
	@Override
	public final void add(Object object) {
		StringPair pair = (StringPair) object;
		boolean found = false;
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i) == null) {
				items.remove(i);
			} else {
				if (items.get(i).second.equals(pair.second)) {
					found = true;
				}
			}
		}
		if (items != null && pair != null) {
			if (!found)
				items.add(pair);
			Collections.sort(items, new FileNameComparator());

			if (!isEven(items.size()))
				items.add(null);
			notifyDataSetChanged();
		}
	}

	/**
	 * Maps an absolute path to the icon view built for it most recently, so a path's icon can be
	 * looked up after its row is created; entries from discarded views are overwritten, not
	 * removed.
	 */
	public HashMap<String, BubbleImageView> iconsByPath = new HashMap<String, BubbleImageView>();

	/**
	 * The index here is a flat entry index, not a row index, while getCount counts rows; the click
	 * handlers pass flat indices to performItemClick.
	 */
	@Override
	public final Object getItem(int index) {
		return entryAt(index);
	}

	MainActivity activity;


	/**
	 * Half the display width, used as the horizontal position of the first column's menu dialog.
	 */
	private int halfScreenWidth;

	@Override
	public final void remove(Object object) {
		this.removeEntry((StringPair) object);
	}

	FileListAdapter self;

	/**
	 * Removes every entry whose display name (first) equals the key's, unlike add, which
	 * deduplicates by path; the i-- re-checks the slot that the removal shifted into. It then
	 * re-sorts and re-pads as add does.
	 */
	public final void removeEntry(StringPair key) {
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i) == null) {
				items.remove(i);
			}
		}
		for (int i = 0; i < items.size(); i++) {
			if (key.first.equals(items.get(i).first)) {
				items.remove(i--);
			}
		}

		Collections.sort(items, new FileNameComparator());
		if (!isEven(items.size()))
			// pad to an even count, each row shows two entries
			items.add(null);
		notifyDataSetChanged();

	}

	/**
	 * Orders pairs by lower-cased name, so "beta" sorts before "Gamma". Both pairs are
	 * dereferenced, which is why the null padding is removed before each sort and appended only
	 * after it.
	 */
	public static final class FileNameComparator implements Comparator {
		@Override
		public final int compare(Object left, Object right) {
			StringPair first = (StringPair) left;
			StringPair second = (StringPair) right;
			return first.first.toLowerCase().compareTo(second.first.toLowerCase());
		}
	}

	/**
	 * Horizontal position for the second column's menu dialog; the constructor sets it to 0.
	 */
	private int dialogOffset;

	private Typeface typeface;

	/**
	 * Width for each entry's icon and art, recomputed at the start of every getView call.
	 */
	int itemWidth;

	/**
	 * Flat, sorted entry list of even length; a null at the end marks an empty second column in
	 * the last row.
	 */
	ArrayList<StringPair> items;

	private LayoutInflater inflater;

	/**
	 * Builds a new view on every call without reusing convertView; the row's two entries come from
	 * flat indices 2*position and 2*position+1.
	 */
	@Override
	@SuppressLint({ "InlinedApi", "NewApi" })
	public final View getView(final int position, View convertView,
			final ViewGroup parent) {


			// For example, a columnWidth of 200 gives 200 on API 14 and later and 140 below it;
			// while MainActivity.isLoading is set, the value is halved to 100 or 70.
			if (Build.VERSION.SDK_INT >= 14)
				itemWidth = MainActivity.theme.columnWidth;
			else
				itemWidth = (int) (0.7 * MainActivity.theme.columnWidth);
		if(MainActivity.isLoading)itemWidth /= 2;
		final int index1_ = position * 2, index2_ = position * 2 + 1;

			final File f1 = new File(items.get(index1_).second);
			final File f2 = items.get(index2_) != null ? new File(
					items.get(index2_).second) : null;

			// side tells the holder where the row sits: 1 for the first row, 2 for the last, 0
			// otherwise, and 3 for a first row with only one entry. A single row with two entries
			// gets 1.
			int side = position == 0 ? 1 : position == getCount() - 1 ? 2 : 0;

			if (f2 == null && position == 0)
				side = 3;

			View root;

			if (MainActivity.theme.adaptiveTheme) {
				root = inflater.inflate(
						R.layout.list_item_two_pane_start, parent,
						false);
			} else
				root = inflater.inflate(
						R.layout.list_item_two_pane_start_vert,
						parent, false);
			final TwoPaneAdapter.RowViewHolder holder = new TwoPaneAdapter.RowViewHolder(root,
					side, itemWidth, "");
			root.setTag(holder);

			// The placeholder stays visible only on the first row.
			boolean hidePlaceholder = position == 0 ? false : true;
			if (position == 0 && f2 == null)
				hidePlaceholder = false;

			if (hidePlaceholder)
				if (holder.placeHolder != null)
					holder.placeHolder.setVisibility(View.GONE);



			// Play buttons hand FileUtils.pathOf of the entry to MainActivity.scanFolder2.
			holder.playButton1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					MainActivity.scanFolder2(FileUtils.pathOf(f1));
				}
			});
			if (!Settings.isPlayButtonEnabled())
				holder.playButton1.setVisibility(View.GONE);

			holder.name1View.setText(items.get(index1_).first);

			holder.icon1.enabled = false;
			holder.icon2.enabled = false;

			holder.name1View.setTextSize(MainActivity.theme.songTextSize);
			holder.name1View.setTypeface(typeface);
			holder.row1.setSoundEffectsEnabled(false);

				 {
				// Clicking the first column flips its icon. to_middle runs first; when it ends,
				// the bitmap is mirrored horizontally and from_middle runs. Only after that does
				// the list view receive a click at flat index 2*position.
				holder.row1.setOnClickListener(new OnClickListener() {
					private BubbleImageView iconView;

					@Override
					public void onClick(View v) {
						final int newPos = position * 2;
						if (MainActivity.getInstance() != null && activity.active) {
							Animation a1 = AnimationUtils.loadAnimation(
									MainActivity.getInstance(), R.anim.to_middle);
							final Animation a2 = AnimationUtils.loadAnimation(
									MainActivity.getInstance(), R.anim.from_middle);
							a2.setAnimationListener(new AnimationListener() {

								@Override
								public void onAnimationStart(Animation animation) {
								}

								@Override
								public void onAnimationRepeat(Animation animation) {
								}

								@Override
								public void onAnimationEnd(Animation animation) {
									activity.listView.performItemClick(null, newPos,
											getItemId(newPos));
								}
							});
							iconView = ((BubbleImageView) v
									.findViewById(R.id.file_icon));
							a1.setAnimationListener(new AnimationListener() {

								@Override
								public void onAnimationStart(Animation animation) {
								}

								@Override
								public void onAnimationRepeat(Animation animation) {
								}

								@Override
								public void onAnimationEnd(Animation animation) {
									// If the drawable is not a BitmapDrawable or the bitmap copy
									// fails, the exception is swallowed and the click is forwarded
									// at once so the tap still takes effect.
									try {
										Matrix matrix = new Matrix();
										matrix.preScale(-1.0f, 1.0f);
										Bitmap originalBitmap = ((BitmapDrawable) iconView.getDrawable())
												.getBitmap();
										Bitmap sideBitmap = Bitmap.createBitmap(
												originalBitmap, 0, 0,
												originalBitmap.getWidth(),
												originalBitmap.getHeight(), matrix,
												false);

										sideBitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
										iconView.setImageBitmap(sideBitmap);
										iconView.startAnimation(a2);
									} catch (Throwable ignored) {
										activity.listView.performItemClick(null, newPos,
												getItemId(newPos));
									}

								}
							});

							// Without an icon view there is nothing to animate, so the click goes
							// through immediately.
							if (iconView != null)
								iconView.startAnimation(a1);
							else
								activity.listView.performItemClick(null, newPos,
										getItemId(newPos));

						}
					}
				});

			}

			// On finger lift, records the entry's absolute path as the activity's menu target and
			// opens the folder menu just above the touch point (raw Y minus the button height), at
			// half the screen width. Returning false in every case leaves the event unconsumed.
			holder.moreButton1.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {

						if (!activity.active)
							return false;

						activity.menuPath = f1.getAbsolutePath();

						FolderTopMenuDialog dialog =new FolderTopMenuDialog(activity,
								(int) event.getRawY() - v.getHeight(),
								halfScreenWidth);
						dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
						dialog.show();
					
						return false;
					}
					return false;
				}
			});

			// Queues art loading for the first entry at itemWidth square; the directory flag is
			// read from the file system at bind time.
			ListRow row = new ListRow(items.get(index1_).second,
					holder.icon1, null,
					new File(items.get(index1_).second).isDirectory(),
					itemWidth, itemWidth,
					holder.name1View, holder.name2View, 
					holder.moreButton1, holder.row1);

			AlbumArtCache.getInstance().queueArtLoad(row);



			// Marks the icon as playing when the current track's path contains the string
			// FileUtils.pathOf gives for the entry, which is a substring test. The bounds check on
			// currentIndex keeps get from throwing.
			if (PlayerServiceNewN.playlist != null
					&& PlayerServiceNewN.playlist.size() >= 0
					&& PlayerServiceNewN.currentIndex >= 0
					&& PlayerServiceNewN.currentIndex < PlayerServiceNewN.playlist
					.size()) {
				if (PlayerServiceNewN.playlist
						.get(PlayerServiceNewN.currentIndex).getPath()
						.contains(
								FileUtils.pathOf(f1))) {
					holder.icon1.enabled = true;
					playingIcon = holder.icon1;
				}
			}

			// Re-registers the path with this view's icon, so the map points at the newest view
			// for that path.
			iconsByPath.remove(f1.getAbsolutePath());
			iconsByPath.put(f1.getAbsolutePath(), holder.icon1);

			// A null f2 is the padding slot, and the else branch then hides the second column.
			if (f2 != null) {
				iconsByPath.remove(f2.getAbsolutePath());
				iconsByPath.put(f2.getAbsolutePath(), holder.icon2);

					holder.name2View.setText(items.get(index2_).first);

				holder.name2View.setTextSize(MainActivity.theme.songTextSize);
				holder.name2View.setTypeface(typeface);
				holder.row2.setSoundEffectsEnabled(false);
					 {
					holder.row2.setOnClickListener(new OnClickListener() {
						private BubbleImageView iconView;

						@Override
						public void onClick(View v) {
							// The second column uses flat index 2*position+1 and the file_icon2
							// view; otherwise the flow matches the first column.
							final int darn = position * 2 + 1;
							final int newPos = darn;
							if (MainActivity.getInstance() != null && activity.active) {
								Animation a1 = AnimationUtils.loadAnimation(
										MainActivity.getInstance(), R.anim.to_middle);
								final Animation a2 = AnimationUtils.loadAnimation(
										MainActivity.getInstance(), R.anim.from_middle);
								a2.setAnimationListener(new AnimationListener() {

									@Override
									public void onAnimationStart(Animation animation) {
									}

									@Override
									public void onAnimationRepeat(Animation animation) {
									}

									@Override
									public void onAnimationEnd(Animation animation) {
										activity.listView.performItemClick(null, newPos,
												getItemId(newPos));
									}
								});
								iconView = ((BubbleImageView) v
										.findViewById(R.id.file_icon2));
								a1.setAnimationListener(new AnimationListener() {

									@Override
									public void onAnimationStart(Animation animation) {
									}

									@Override
									public void onAnimationRepeat(Animation animation) {
									}

									@Override
									public void onAnimationEnd(Animation animation) {
										try {
											Matrix matrix = new Matrix();
											matrix.preScale(-1.0f, 1.0f);
											Bitmap originalBitmap = ((BitmapDrawable) iconView.getDrawable())
													.getBitmap();
											Bitmap sideBitmap = Bitmap.createBitmap(
													originalBitmap, 0, 0,
													originalBitmap.getWidth(),
													originalBitmap.getHeight(), matrix,
													false);

											sideBitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
											iconView.setImageBitmap(sideBitmap);
											iconView.startAnimation(a2);
										} catch (Throwable ignored) {
											activity.listView.performItemClick(null, newPos,
													getItemId(newPos));
										}

									}
								});

								if (iconView != null)
									iconView.startAnimation(a1);
								else
									activity.listView.performItemClick(null, newPos,
											getItemId(newPos));
							}
						}
					});

				}

				holder.playButton2.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						MainActivity.scanFolder2(FileUtils.pathOf(f2));
					}
				});
				if (!Settings.isPlayButtonEnabled())
					holder.playButton2.setVisibility(View.GONE);
				holder.moreButton2.setOnTouchListener(new OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_UP) {

							if (!activity.active)
								return false;

							activity.menuPath = f2.getAbsolutePath();

							// The second column's menu takes dialogOffset instead of
							// halfScreenWidth as its horizontal position.
							FolderTopMenuDialog dialog =new FolderTopMenuDialog(activity,
									(int) event.getRawY() - v.getHeight(),
									dialogOffset);
							dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
							dialog.show();

							return false;
						}
						return false;
					}
				});

				ListRow row2 = new ListRow(items.get(index2_).second,
						holder.icon2, null,
						new File(items.get(index2_).second).isDirectory(),
						itemWidth, itemWidth,
						holder.name1View, holder.name2View, 
						holder.moreButton1, holder.row1);

				AlbumArtCache.getInstance().queueArtLoad(row2);
				holder.row1.setVisibility(View.VISIBLE);
				holder.row2.setVisibility(View.VISIBLE);

				if (PlayerServiceNewN.playlist != null
						&& PlayerServiceNewN.playlist.size() >= 0
						&& PlayerServiceNewN.currentIndex >= 0
						&& PlayerServiceNewN.currentIndex < PlayerServiceNewN.playlist
						.size()) {
					if (PlayerServiceNewN.playlist
							.get(PlayerServiceNewN.currentIndex).getPath()
							.contains(
									FileUtils.pathOf(f2))) {
						holder.icon2.enabled = true;
						playingIcon = holder.icon2;
					}
				}
			} else {
				holder.row1.setVisibility(View.VISIBLE);
				holder.row2.setVisibility(View.GONE);
			}

		// When the activity has flagged a pause, the background is refreshed once on the next bind
		// and the flag is cleared.
		if (MainActivity.isPaused)
			MainActivity.getInstance().updateBackgroundImage(false);

		MainActivity.isPaused = false;
		return root;
	}

	/**
	 * Returns the raw flat entry, which is null for the padding slot; an index past the list
	 * throws.
	 */
	public final StringPair entryAt(int index) {
		return items.get(index);
	}

	@Override
	public final int getCount() {
		// Integer halving of the even-length list gives the row count; a null list gives 0 rows.
		return items != null ? (items.size() / 2) : 0;
	}
}
