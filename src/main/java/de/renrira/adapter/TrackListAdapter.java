/*
 * Shows a flat list of MediaItem entries in a ListView with two consecutive items side by side in
 * each row, so row n holds items 2n and 2n+1. getView picks or rebuilds a row layout from the
 * row's position, the device class and the theme. It fills both halves, highlights the item whose
 * path equals the activity's current song path, and records each path's views in holderMap. Taps
 * on a half forward the item index to the list's item click, and the more buttons open a menu
 * dialog placed at the touch. startAnimation animates the highlighted item's play view, sharing
 * the static currentImage and frame counter with animationHandler.
 */
package de.renrira.adapter;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.renrira.audioutils.PlayerServiceNewN;
import de.renrira.beat.AlbumArtCache;
import de.renrira.beat.MainActivity;
import de.renrira.beat.R;
import de.renrira.dialog.PlaylistItemMenuDialog;
import de.renrira.dialog.SongMenuDialog;
import de.renrira.graphics.BubbleImageView;
import de.renrira.graphics.MyImageView;
import de.renrira.holder.FileRowHolder;
import de.renrira.model.MediaItem;
import de.renrira.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.HashMap;

public final class TrackListAdapter extends BaseAdapter {
	/**
	 * Host activity; rows read its currentSongPath and active flag, and write its menuPath,
	 * currentArtist and loaderThread.
	 */
	MainActivity activity;

	private final LayoutInflater inflater;

	/**
	 * layoutMode 1 makes the more buttons open PlaylistItemMenuDialog, and any other value opens
	 * SongMenuDialog. halfScreenWidth is recomputed on every getView call as half the display
	 * width.
	 */
	int layoutMode = 1, halfScreenWidth;

	/**
	 * Static pane index handed to each new row holder and to the first half's playlist menu;
	 * getView resets it to 0 on every call.
	 */
	static int paneIndex = 0;

	Bitmap[] bitmaps = new Bitmap[10];

	int offset = 0;

	boolean loading = false, hasSelection = false;

	HashMap<String, String> titleCache = new HashMap<String, String>(),
			artistCache = new HashMap<String, String>();

	public String filter = "";
	public ArrayList<String> paths = new ArrayList<String>();

	int headerOffset = 0;

	boolean firstLoad = true;

	/**
	 * Play view currently being animated. It is static so animationHandler can reach it, and it is
	 * cleared when its row is rebound to a different song.
	 */
	static MyImageView currentImage;

	/**
	 * animationFrame is the 0 to 13 step of the play animation, shared by every adapter instance.
	 */
	static int lastFrame = 0, animationFrame = 0;

	/**
	 * lastPostTime throttles how often startAnimation's runnable reposts itself.
	 */
	long lastPostTime = 0, lastClickTime = 0;

	// row views per song path
	HashMap<String, ViewHolder> holderMap = new HashMap<String, ViewHolder>();

	String lastPath = "";

	public HashMap<String, String> properties = new HashMap<String, String>();

	// cycles the "now playing" animation frames one step per message
	static Handler animationHandler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			try {

				// A frame is drawn only while a view is animating and the player service is not
				// prepared, but the counter advances either way.
				if (currentImage != null && PlayerServiceNewN.prepared == false) {
					// Steps 0 to 6 show drawables one to seven and steps 7 to 13 show them back
					// down to one, so the icon rises and falls. Seven shows twice across the turn
					// (steps 6 and 7) and one shows twice across the wrap (13 then 0).
					switch (animationFrame) {
					case 0:
						currentImage.setImageResource(R.drawable.one);
						break;

					case 1:
						currentImage.setImageResource(R.drawable.two);
						break;
					case 2:
						currentImage.setImageResource(R.drawable.three);
						break;
					case 3:
						currentImage.setImageResource(R.drawable.four);
						break;
					case 4:
						currentImage.setImageResource(R.drawable.five);
						break;
					case 5:
						currentImage.setImageResource(R.drawable.six);
						break;
					case 6:
						currentImage.setImageResource(R.drawable.seven);
						break;
					case 7:
						currentImage.setImageResource(R.drawable.seven);
						break;
					case 8:
						currentImage.setImageResource(R.drawable.six);
						break;
					case 9:
						currentImage.setImageResource(R.drawable.five);
						break;
					case 10:
						currentImage.setImageResource(R.drawable.four);
						break;
					case 11:
						currentImage.setImageResource(R.drawable.three);
						break;
					case 12:
						currentImage.setImageResource(R.drawable.two);
						break;
					case 13:
						currentImage.setImageResource(R.drawable.one);
						break;
					}
				}

				animationFrame++;
				// Wrapping after 13 keeps the step inside the switch's cases.
				if (animationFrame > 13) {
					animationFrame = 0;
				}
			} catch (Throwable e) {
				// Any failure while setting the image is printed and swallowed, so the next
				// message still advances the frame.
				e.printStackTrace();
			}
		}
	};

	/**
	 * Flat item list; row n of the ListView shows items 2n and 2n+1.
	 */
	public ArrayList<MediaItem> items = new ArrayList<MediaItem>();

	/**
	 * References to one half of a row's views, stored in holderMap under that half's song path.
	 */
	public final class ViewHolder {
		public MyImageView image;
		public BubbleImageView bubble;
		public TextView titleView;
		public TextView subtitleView;
	}

	/**
	 * Registers itself as the activity's trackListAdapter, marks the activity visible, hides its
	 * header and refreshes the background with the first-load flag off.
	 */
	public TrackListAdapter(MainActivity ctx) {
		activity = ctx;
		layoutMode = 1;
		hasSelection = false;
		inflater = LayoutInflater.from(ctx);

		Typeface.createFromAsset(ctx.getAssets(), "robotocondensedlight.ttf");

		MainActivity.isVisible = true;
		activity.headerVisible = false;
		activity.trackListAdapter = this;

		MainActivity.getInstance().updateBackgroundImage(false);

	}

	@Override
	public final int getCount() {
		// Each row holds two items, so the row count is half the item count rounded down by
		// integer division; 6 items give 3 rows.
		if (items != null) {
			return items.size() / 2;
		}
		return 0;
	}

	public final MediaItem getItemAt(int position) {
		// Returns null only when items is null; an index outside the list throws from
		// ArrayList.get.
		if (items != null) {
			return items.get(position);
		}
		return null;
	}

	@Override
	public final Object getItem(int position) {

		return getItemAt(position);
	}

	public static boolean isEvenPosition(int n) {
		// Java's % keeps the sign, so 4 and -2 give true while 3 and -3 give false.
		return n % 2 == 0;
	}

	/**
	 * Static size passed to each new FileRowHolder; getView sets it from the theme's column width
	 * and halves it while loading.
	 */
	private static int itemSize;

	@Override
	public final long getItemId(int position) {
		// getView passes item indexes here, so a click reports the item index as its id.
		return position;
	}

	public final String getPath(int position) {
		String temp = "";
		// Any failure, such as an index past the end of paths, yields the empty string instead of
		// an exception.
		try {
			temp = paths.get(position);
		} catch (Throwable error) {

		}
		return temp;
	}

	@Override
	@SuppressLint("NewApi")
	public final View getView(final int position, View convertView,
			ViewGroup parent) {

		// Row 3, for example, shows items 6 and 7.
		final int pos = position * 2, pos2 = position * 2 + 1;
		itemSize = MainActivity.theme.columnWidth;
		paneIndex = 0;
		halfScreenWidth = activity.activity.getWindowManager()
				.getDefaultDisplay().getWidth() / 2;

		if (MainActivity.isLoading == true) {
			itemSize = itemSize / 2;
		}

		final MediaItem pItem = getItemAt(pos);

		FileRowHolder holder = null;

		if (pItem != null) {

			// songPath2 stays empty when the row has no second item.
			final String songPath = pItem.getPath(), songPath2;

			final MediaItem pItem2 = getItemAt(pos2);

			if (pItem2 != null) {
				songPath2 = pItem2.getPath();
			} else {
				songPath2 = "";
			}
			int id = 0, viewType = 0;

			boolean isHeader = false;
			int count = getCount();
			// The first row is type 5 (header), the last row is 6 and every other row is 4. The
			// first row with no second item is 7.
			if (position == 0) {
				viewType = 5;
				isHeader = true;
			} else if (position == count - 1) {
				viewType = 6;
			} else {
				viewType = 4;
			}
			if (pItem2 == null && position == 0) {
				viewType = 7;
			}

			// The offset separates tablet types from phone types; a phone header row becomes 2005.
			if (DeviceUtils.isTablet()) {
				id = 1000;
			} else {
				id = 2000;
			}
			viewType = viewType + id;

			boolean recreate = false;
			if (convertView != null) {
				holder = (FileRowHolder) convertView.getTag();
			}
			// A recycled holder is rebuilt when its stored type or its two-column flag differs
			// from the current row type or theme.
			if (holder != null) {
				if (viewType != holder.type
						|| holder.twoColumns != MainActivity.theme.adaptiveTheme) {
					recreate = true;
				}
			}

			// recreate because we need to highlight the new song
			if (pItem != null) {
				if (songPath.equals(activity.currentSongPath)) {
					recreate = true;
				}
			}
			if (pItem2 != null) {
				if (songPath2.equals(activity.currentSongPath)) {
					recreate = true;
				}
			}

			// A recycled row whose play view is the animating currentImage is also rebuilt instead
			// of reused.
			if (holder != null) {
				if (currentImage != null) {
					if (holder.playView != null) {
						if (holder.playView.equals(currentImage)) {
							recreate = true;
						}
					}
					if (holder.secondPlayView != null) {
						if (holder.secondPlayView.equals(currentImage)) {
							recreate = true;
						}
					}
				}

			}
			if (holder == null || recreate) {
				// the view has not yet been created, we do that now
				final int viewType2 = viewType
						- (DeviceUtils.isTablet() ? (1000) : (2000));
				switch (viewType2) {
				case 0:
				case 1:
				case 2:
				case 3:
					// Cases 0 to 3 use a two-pane layout: the plain one when adaptiveTheme is on,
					// otherwise the _vert variant.
					if (MainActivity.theme.adaptiveTheme) {
						convertView = inflater.inflate(
								R.layout.list_item_two_pane_start, parent,
								false);
					} else {
						convertView = inflater.inflate(
								R.layout.list_item_two_pane_start_vert, parent,
								false);
					}
					break;
				case 4:
					convertView = inflater.inflate(R.layout.list_item_file,
							parent, false);
					break;
				case 5:
					convertView = inflater.inflate(
							R.layout.list_item_file_start, parent, false);
					break;
				case 6:
					convertView = inflater.inflate(R.layout.list_item_file,
							parent, false);
					break;
				case 7:
					convertView = inflater.inflate(
							R.layout.list_item_file_end_single, parent, false);
					break;
				}
				// The holder is stored as the view's tag so the next recycled call can find it.
				holder = new FileRowHolder(convertView, isHeader, viewType2,
						itemSize, pItem.getKind(), paneIndex, false);
				convertView.setTag(holder);
				// recreate finished
			}

			// check if we even need to show all views
			boolean singleItem = true;
			// singleItem is false only for row 0, so every other row hides its placeholder.
			if (position == 0) {
				singleItem = false;
			} else {
				count = getCount();
			}
			if (pItem2 == null && position == 0) {
				singleItem = false;
			}
			if (singleItem == true) {

				if (holder.placeHolder != null) {
					holder.placeHolder.setVisibility(View.GONE);
				}
			}

			holder.title.setText(pItem.getTitle());

			if (pItem2 != null) {
				holder.titleAlt.setText(pItem2.getTitle());
			}

			holder.mainLayout.setSoundEffectsEnabled(false);
			// Each bind installs a fresh listener that captures this row's pos. The list receives
			// the item index rather than the row index, and nothing happens unless the activity is
			// active.
			holder.mainLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(View v) {
					if (MainActivity.getInstance() != null
							&& activity.active) {

						activity.listView
								.performItemClick(null, pos, getItemId(pos));
					}
				}
			});

			if (position == 0) {
				holder.topLayout.setVisibility(View.GONE);
			}

			// The first bind after a pause refreshes the background, and clearing the flag makes
			// later binds skip it.
			if (MainActivity.isPaused == true) {

				MainActivity.getInstance().updateBackgroundImage(firstLoad);
			}
			MainActivity.isPaused = false;

			final ViewHolder holderX = new ViewHolder();
			holderX.image = holder.playView;
			holderX.bubble = holder.icon;
			holderX.titleView = holder.title;
			holderX.subtitleView = holder.subtitle;

			// This maps songPath to this row's views and replaces any entry left from an earlier
			// bind of the same path.
			holderMap.remove(songPath);
			holderMap.put(songPath, holderX);

			final String sub = AlbumArtCache.getInstance().subtitles
					.get(songPath);
			// The subtitle is set only when it is cached; otherwise the text view keeps its
			// earlier text.
			if (sub != null) {
				holder.subtitle.setText(sub);
			}
			// show/hide stuff
			if (activity.currentSongPath.equals(pItem.getPath(
					))) {
				// For the current song the colours are darkColor when colorEnabled is on and
				// accentColor2 otherwise. The play view replaces the icon and starts animating.
				if (!MainActivity.colorEnabled) {
					holder.title.setTextColor(MainActivity.theme.accentColor2);
					holder.subtitle
							.setTextColor(MainActivity.theme.accentColor2);
				} else {
					holder.title.setTextColor(MainActivity.darkColor);
					holder.subtitle.setTextColor(MainActivity.darkColor);
				}
				holder.icon.setVisibility(View.GONE);
				holder.playView.setVisibility(View.VISIBLE);
				startAnimation(holder.playView);
			} else {
				holder.icon.setVisibility(View.VISIBLE);
				holder.playView.setVisibility(View.GONE);

				// If this recycled row's play view was the animating one, the loader thread is
				// interrupted and currentImage is cleared, so the handler stops drawing into a row
				// now showing another song.
				if (currentImage != null) {
					if (holder.playView.equals(currentImage)) {
						if (activity.loaderThread != null) {
							activity.loaderThread.interrupt();
						}
						currentImage = null;
					}

				}
				if (MainActivity.colorEnabled) {
					if (MainActivity.coverDrawable2 != null) {
						holder.icon
								.setImageDrawable(MainActivity.coverDrawable2);
					}
				} else {
					holder.icon.setImageResource(MainActivity.theme.accentColor);
				}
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
				@Override
				public boolean onTouch(final View v, final MotionEvent event) {

					if (activity.active) {
						// On ACTION_UP this records the item's path and title for the menu and
						// opens the dialog at the raw touch y minus the button height. Returning
						// false leaves the touch unconsumed.
						if (event.getAction() == MotionEvent.ACTION_UP) {
							activity.menuPath = pItem
									.getPath();
							activity.currentArtist = pItem
									.getTitle();
							switch (layoutMode) {
							case 1:
								PlaylistItemMenuDialog idialog = new PlaylistItemMenuDialog(
										activity, (int) event.getRawY()
												- v.getHeight(), paneIndex);
								idialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
								idialog.show();
								break;

							default:
								SongMenuDialog smd = new SongMenuDialog(
										activity, (int) event.getRawY()
												- v.getHeight());
								smd.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
								smd.show();
								break;
							}
						}
					}
					return false;

				}
			});

			// The second half mirrors the first, using pos2 and the Alt views.
			if (pItem2 != null) {

				final String sub2 = AlbumArtCache.getInstance().subtitles
						.get(songPath2);
				if (sub2 != null) {
					holder.subtitleAlt.setText(sub2);
				}

				holder.mainLayoutAlt.setSoundEffectsEnabled(false);
				holder.mainLayoutAlt
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public final void onClick(View v) {
								if (MainActivity.getInstance() != null
										&& activity.active) {
									activity.listView.performItemClick(null,
											pos2, getItemId(pos2));
								}
							}
						});

				final ViewHolder holderAlt = new ViewHolder();
				holderAlt.image = holder.secondPlayView;
				holderAlt.bubble = holder.iconAlt;
				holderAlt.titleView = holder.titleAlt;
				holderAlt.subtitleView = holder.subtitleAlt;
				holderMap.remove(songPath2);
				holderMap.put(songPath2, holderAlt);

				// The second half is highlighted and gets a menu only when the row has
				// subtitleAlt; without it the second more button is hidden.
				if (holder.subtitleAlt != null) {
					if (activity.currentSongPath.equals(pItem2
							.getPath())) {
						if (MainActivity.colorEnabled) {
							holder.titleAlt.setTextColor(MainActivity.darkColor);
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
						startAnimation(holder.secondPlayView);
					} else {

						if (currentImage != null) {
							if (holder.secondPlayView.equals(currentImage)) {
								if (activity.loaderThread != null) {
									activity.loaderThread.interrupt();
								}
								currentImage = null;
							}

						}
						if (MainActivity.colorEnabled) {
							if (MainActivity.coverDrawable2 != null) {
								holder.iconAlt
										.setImageDrawable(MainActivity.coverDrawable2);
							}
						} else {
							holder.iconAlt
									.setImageResource(MainActivity.theme.accentColor);
						}
						if (MainActivity.colorEnabled) {
							holder.titleAlt.setTextColor(MainActivity.textColor);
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
						@Override
						public boolean onTouch(final View v, final MotionEvent event) {

							if (activity.active) {
								if (event.getAction() == MotionEvent.ACTION_UP) {

									// Unlike the first half, only menuPath is recorded here, and
									// the playlist menu always gets pane 0.
									activity.menuPath = pItem2
											.getPath();
									switch (layoutMode) {
									case 1:
										PlaylistItemMenuDialog sdia = new PlaylistItemMenuDialog(
												activity,
												(int) event.getRawY()
														- v.getHeight(), 0);
										sdia.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
										sdia.show();

										break;
									default:
										SongMenuDialog smd = new SongMenuDialog(
												activity, (int) event.getRawY()
														- v.getHeight());

										smd.show();
										break;
									}
								}
							}
							return false;

						}
					});

				} else {
					holder.moreButtonAlt.setVisibility(View.GONE);
				}

				// Both halves are shown when there is a second item; otherwise the second half is
				// hidden.
				holder.mainLayout.setVisibility(View.VISIBLE);
				holder.mainLayoutAlt.setVisibility(View.VISIBLE);
			} else {
				holder.mainLayout.setVisibility(View.VISIBLE);
				holder.mainLayoutAlt.setVisibility(View.GONE);
			}
		} else {
			// A row with no first item gets an empty placeholder view.
			convertView = new View(activity);
		}

		return convertView;
	}

	/**
	 * Marks playView as the animated view, interrupts any previous loader thread, shows the first
	 * frame and starts a runnable that drives animationHandler.
	 */
	private void startAnimation(final MyImageView playView) {
		currentImage = playView;
		if (activity.loaderThread != null) {
			activity.loaderThread.interrupt();
		}
		currentImage.setImageResource(R.drawable.one);

		activity.loaderThread = new Thread(new Runnable() {
			@Override
			public final void run() {

				if (activity.animationEnabled) {
					if (PlayerServiceNewN.prepared == false) {
						animationHandler.sendEmptyMessage(1);
						// The repost happens only if more than 120 ms have passed since the last
						// one, so a second chain started sooner adds no extra delayed post.
						if (System.currentTimeMillis() - lastPostTime > 120) {
							lastPostTime = System.currentTimeMillis();
							// Posting the thread object as a Runnable makes run() repeat on the
							// handler's looper every 130 ms while animation is enabled and the
							// player is not prepared. start() below runs only the first pass, on a
							// new thread.
							animationHandler.postDelayed(
									activity.loaderThread, 130);
						}
					}
				}
			}
		});
		activity.loaderThread.start();
	}

	@Override
	public final void notifyDataSetChanged() {

		// Only delegates to BaseAdapter, which tells the ListView to rebind its rows.
		super.notifyDataSetChanged();
	}

}
