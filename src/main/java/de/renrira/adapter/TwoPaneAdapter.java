/*
 * Shows label and path entries as a list in which each row holds two cards side by side. All
 * entries sit in one flat items list, kept sorted case-insensitively by label and padded with a
 * trailing null to an even length. Row p shows entries 2p and 2p+1, and getCount is half the list
 * size. getView builds every row from scratch, queues album-art loading, and records each icon by
 * path in viewsByPath. Card clicks flip the icon and then forward the flat entry index to the
 * activity's list view. highlightPath uses viewsByPath and playingViews to mark the folder of the
 * track that is playing.
 */
package de.renrira.adapter;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.renrira.audioutils.PlayerServiceNewN;
import de.renrira.beat.AlbumArtCache;
import de.renrira.beat.MainActivity;
import de.renrira.beat.R;
import de.renrira.dialog.FolderTopMenuDialog;
import de.renrira.graphics.BubbleImageView;
import de.renrira.graphics.MyImageView;
import de.renrira.model.LabelPair;
import de.renrira.model.ListRow;
import de.renrira.utils.FileUtils;
import de.renrira.utils.Settings;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public final class TwoPaneAdapter extends ArrayAdapter {

  /**
   * Adds the entry unless one with the same path (second) is already listed, then re-sorts and
   * re-pads. The scan first drops padding nulls, because NameComparator would dereference them
   * during the sort.
   */
  @Override
  public final void add(final Object object) {
    final LabelPair tmp = (LabelPair) object;
    boolean inList = false;
    for (int i = 0; i < items.size(); i++) {
      if (items.get(i) == null) {
        items.remove(i);

      } else if (((items.get(i).second).equals(tmp.second))) {
        inList = true;
      }
    }

    if (items != null && tmp != null) {
      if (!inList) {
        items.add(tmp);
      }
    } else {
      return;
    }
    Collections.sort(items, new NameComparator());
    // rows show two entries each, so keep the list length even
    if (!isEvenCount(items.size())) {
      items.add(null);
    }
    notifyDataSetChanged();
  }


  /**
   * Flat entry list shared with the caller. It is assigned, not copied, so sorting and padding
   * happen in the caller's list too, and an odd-sized list gains a trailing null.
   */
  public ArrayList<LabelPair> items;
  private LayoutInflater inflater;
  private Typeface typeface;
  TwoPaneAdapter self;
  MainActivity activity;

  /**
   * Sorts and pads the caller's list, loads the condensed typeface once for all rows, and
   * registers this adapter as the activity's adapterRef. halfScreenWidth is the default display
   * width halved, e.g. 1080 px gives 540.
   */
  public TwoPaneAdapter(final MainActivity activity, final ArrayList<LabelPair> items) {
    super(activity, R.layout.list_item_two_pane_start);
    this.activity = activity;
    this.items = items;
    if (items != null) {
      Collections.sort(items, new NameComparator());
    }

    if (!isEvenCount(items.size())) {
      items.add(null);
    }
    inflater = LayoutInflater.from(activity);
    self = this;
    typeface = Typeface.createFromAsset(activity.getAssets(), "robotocondensedlight.ttf");
    MainActivity.isVisible = true;
    activity.headerVisible = false;
    // columnOffset stays 0 in the shown code. It is the x value handed to the right card's menu
    // dialog, while the left card's dialog gets halfScreenWidth.
    columnOffset = 0;
    halfScreenWidth = activity.activity.getWindowManager().getDefaultDisplay().getWidth() / 2;

    activity.adapterRef = self;

    MainActivity.getInstance().updateBackgroundImage(false);
  }

  private static boolean isEvenCount(final int size) {
    return size % 2 == 0;
  }

  /**
   * Removes entries whose label (first) equals obj's label, whereas add matches on the path.
   * Padding nulls are stripped first so that the label comparison and the sort never meet a null,
   * and the list is padded again afterwards.
   */
  public final void removeItem(final LabelPair obj) {
    for (int i = 0; i < items.size(); i++) {
      if (items.get(i) == null) {
        items.remove(i);
      }
    }

    for (int i = 0; i < items.size(); i++) {
      if (obj.first.equals(items.get(i).first)) {
        items.remove(i);
      }
    }

    Collections.sort(items, new NameComparator());
    if (!isEvenCount(items.size())) {
      items.add(null);
    }
    notifyDataSetChanged();
  }

  /**
   * Always replaces convertView with a freshly inflated layout, so holders are never reused. Row p
   * draws entry 2p on the left card and entry 2p+1 on the right, and it hides the right card when
   * that slot is the padding null. With 5 entries padded to 6, row 2 shows entry 4 alone.
   */
  @SuppressLint({"InlinedApi", "NewApi"})
  @Override
  public final View getView(final int position, View convertView, final ViewGroup parent) {
    // Card size in pixels is the theme column width on API level 14 and up, or 70% of it below
    // that, and it is halved again while loading. A width of 300 becomes 210 below 14, or 150
    // while loading on 14 and up.
    if (Build.VERSION.SDK_INT >= 14) {
      itemWidth = MainActivity.theme.columnWidth;
    } else {
      itemWidth = (int) (MainActivity.theme.columnWidth * .7);
    }
    if (MainActivity.isLoading) {
      itemWidth = itemWidth / 2;
    }
    final RowViewHolder holder;
    final int correctPos1So = position * 2;
    final int correctPos2So = correctPos1So + 1;

    final File file = new File(items.get(correctPos1So).second);
    File file2 = null;
    if (items.get(correctPos2So) != null) {
      file2 = new File(items.get(correctPos2So).second);
    }

    // Layout type is 1 for the first row, 2 for the last and 0 otherwise, or 3 when the first row
    // has only a left card. A single-row list gets 1 because the first test wins.
    int itemTyp = position == 0 ? 1 : position == getCount() - 1 ? 2 : 0;


    if (file2 == null && position == 0) {
      itemTyp = 3;
    }
    // Both layouts must provide every view id that RowViewHolder looks up.
    if (MainActivity.theme.adaptiveTheme) {
      convertView = inflater.inflate(R.layout.list_item_two_pane_start, parent, false);
    } else {
      convertView = inflater.inflate(R.layout.list_item_two_pane_start_vert, parent, false);
    }
    holder = new RowViewHolder(convertView, itemTyp, itemWidth, "");

    convertView.setTag(holder);


    // The placeholder spacer stays visible only on the first row.
    boolean showSeperator = position != 0;

    if (file2 == null && position == 0) {
      showSeperator = false;
    }

    if (showSeperator && holder.placeHolder != null) {
      holder.placeHolder.setVisibility(View.GONE);
    }


    // Drops this row's paths from playingViews before the playing checks below, so a rebuilt row
    // does not keep an old highlighted icon.
    playingViews.remove(file.getAbsolutePath());
    if (file2 != null) {
      playingViews.remove(file2.getAbsolutePath());
    }

    holder.name1View.setText(items.get(correctPos1So).first);
    holder.name1View.setTextSize(MainActivity.theme.songTextSize);
    holder.name1View.setTypeface(typeface);
    holder.row1.setSoundEffectsEnabled(false);
    // A left card click shrinks the icon to the middle, mirrors its bitmap, grows it back and then
    // reports the click. performItemClick receives the flat index 2p, not the row position, which
    // matches getItem.
    holder.row1.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        // Ignores clicks while the activity is inactive or no MainActivity instance exists.
        if (null == MainActivity.getInstance() || !activity.active) {
          return;
        }
        final Animation anim_to_middle = AnimationUtils.loadAnimation(MainActivity.getInstance(), R.anim.to_middle);
        final Animation anim_from_middle = AnimationUtils.loadAnimation(MainActivity.getInstance(), R.anim.from_middle);
        anim_from_middle.setAnimationListener(new AnimationListener() {
          @Override
          public void onAnimationStart(final Animation animation) {

          }

          @Override
          public void onAnimationRepeat(final Animation animation) {

          }

          @Override
          public void onAnimationEnd(final Animation animation) {
            activity.listView.performItemClick(null, correctPos1So, getItemId(correctPos1So)); //LEFT
          }

        });
        // The icon is found inside the clicked card and kept in a field of this listener, so the
        // animation callbacks can reach it.
        bubble = (BubbleImageView) v.findViewById(R.id.file_icon);
        anim_to_middle.setAnimationListener(new AnimationListener() {
          @Override
          public void onAnimationStart(final Animation animation) {

          }

          @Override
          public void onAnimationRepeat(final Animation animation) {

          }

          @Override
          public void onAnimationEnd(final Animation animation) {
            try {

              // Scaling x by -1 mirrors the image, so the icon looks turned over as from_middle
              // grows it back.
              final Matrix m = new Matrix();
              m.preScale(-1, 1);
              final Bitmap src = ((BitmapDrawable) bubble.getDrawable()).getBitmap();
              final Bitmap dst = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, false);
              dst.setDensity(DisplayMetrics.DENSITY_DEFAULT);
              bubble.setImageBitmap(dst);
              bubble.startAnimation(anim_from_middle);
            } catch (final Throwable e) {
              activity.listView.performItemClick(null, correctPos1So, getItemId(correctPos1So));
            }

          }
        });

        if (null != bubble) {
          bubble.startAnimation(anim_to_middle);
        } else {
          activity.listView.performItemClick(null, correctPos1So, getItemId(correctPos1So));
        }
      }

      private BubbleImageView bubble;
    });
    // On finger up, stores the entry path in activity.menuPath and opens the folder menu with its
    // top at the touch's screen y minus the button height. Returning false leaves the touch
    // unconsumed.
    holder.moreButton1.setOnTouchListener(new OnTouchListener() {
      @Override
      public boolean onTouch(final View v, final MotionEvent event) {
        if (!activity.active) {
          return false;
        }

        boolean useHack = false;
        if (event.getAction() == MotionEvent.ACTION_UP) {
          activity.menuPath = file.getAbsolutePath();
          final FolderTopMenuDialog dialog = new FolderTopMenuDialog(activity, (int) event.getRawY() - v.getHeight(), halfScreenWidth);
          dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
          dialog.show();
        }

        return useHack;

      }
    });
    // Queues an art load for the left entry into holder.icon1 at itemWidth square, with a flag for
    // whether the path is a directory.
    final ListRow listRow = new ListRow(items.get(correctPos1So).second, holder.icon1, null,
        new File(items.get(correctPos1So).second).isDirectory(), itemWidth, itemWidth,
        holder.name1View, holder.name2View, holder.moreButton1, holder.row1);
    AlbumArtCache.getInstance().queueArtLoad(listRow);
    // Highlights the icon when the current playlist track's path contains the string
    // FileUtils.pathOf gives for this entry, and records the icon in playingViews so highlightPath
    // can switch it off later. The bounds tests make an empty playlist or an index of -1 skip
    // this.
    if (PlayerServiceNewN.playlist != null
        && PlayerServiceNewN.playlist.size() >= 0
        && PlayerServiceNewN.currentIndex >= 0
        && PlayerServiceNewN.currentIndex < PlayerServiceNewN.playlist.size()
        && PlayerServiceNewN.playlist.get(PlayerServiceNewN.currentIndex).getPath().contains(FileUtils.pathOf(file))) {
      holder.icon1.enabled = true;

      playingViews.put(file.getAbsolutePath(), holder.icon1);
    }

    // Each absolute path maps to the icon built most recently for it, so a rebuilt row replaces
    // the icon from its earlier build.
    viewsByPath.remove(file.getAbsolutePath());
    viewsByPath.put(file.getAbsolutePath(), holder.icon1);

    // The play button scans the entry's folder via MainActivity.scanFolder2 and is hidden when the
    // setting disables play buttons.
    holder.playButton1.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View view) {
        MainActivity.scanFolder2(FileUtils.pathOf(file));
      }
    });
    if (!Settings.isPlayButtonEnabled()) {
      holder.playButton1.setVisibility(View.GONE);
    }
    // The right card is wired only when slot 2p+1 holds a real entry, repeating the left card's
    // wiring with index 2p+1 and the icon2 views.
    if (file2 != null) {

      // file2 is assigned twice and so cannot be captured by the anonymous listeners, which need
      // this final copy.
      final File fileRef = file2;
      viewsByPath.remove(fileRef.getAbsolutePath());
      viewsByPath.put(fileRef.getAbsolutePath(), holder.icon2);

      holder.name2View.setText(items.get(correctPos2So).first);
      holder.name2View.setTextSize(MainActivity.theme.songTextSize);
      holder.name2View.setTypeface(typeface);
      holder.row2.setSoundEffectsEnabled(false);
      holder.row2.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
          if (null == MainActivity.getInstance() || !activity.active) {
            return;
          }

          final Animation anim_to_middle = AnimationUtils.loadAnimation(MainActivity.getInstance(), R.anim.to_middle);
          final Animation anim_from_middle = AnimationUtils.loadAnimation(MainActivity.getInstance(), R.anim.from_middle);
          anim_from_middle.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(final Animation animation) {

            }

            @Override
            public void onAnimationRepeat(final Animation animation) {

            }

            @Override
            public void onAnimationEnd(final Animation animation) {
              activity.listView.performItemClick(null, correctPos2So, getItemId(correctPos2So)); //RIGHT
            }

          });

          bubble = (BubbleImageView) v.findViewById(R.id.file_icon2);
          anim_to_middle.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(final Animation animation) {

            }

            @Override
            public void onAnimationRepeat(final Animation animation) {

            }

            @Override
            public void onAnimationEnd(final Animation animation) {
              try {


                final Matrix m = new Matrix();
                m.preScale(-1, 1);
                final Bitmap src = ((BitmapDrawable) bubble.getDrawable()).getBitmap();
                final Bitmap dst = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, false);
                dst.setDensity(DisplayMetrics.DENSITY_DEFAULT);
                bubble.setImageBitmap(dst);
                bubble.startAnimation(anim_from_middle);
              } catch (final Throwable e) {
                activity.listView.performItemClick(null, correctPos2So, getItemId(correctPos2So));
              }

            }
          });


          if (null != bubble) {
            bubble.startAnimation(anim_to_middle);
          } else {
            activity.listView.performItemClick(null, correctPos2So, getItemId(correctPos2So));
          }
        }

        private BubbleImageView bubble;
      });

      holder.playButton2.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
          MainActivity.scanFolder2(FileUtils.pathOf(fileRef));
        }
      });
      if (!Settings.isPlayButtonEnabled()) {
        holder.playButton2.setVisibility(View.GONE);
      }

      holder.moreButton2.setOnTouchListener(new OnTouchListener() {
        @Override
        public boolean onTouch(final View v, final MotionEvent event) {
          if (!activity.active) {
            return false;
          }

          boolean useHack = false;
          if (event.getAction() == MotionEvent.ACTION_UP) {
            activity.menuPath = fileRef.getAbsolutePath();
            final FolderTopMenuDialog dialog = new FolderTopMenuDialog(activity, (int) event.getRawY() - v.getHeight(), columnOffset);
            dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
            dialog.show();
          }

          return useHack;

        }
      });

      final ListRow listRow2 = new ListRow(items.get(correctPos2So).second, holder.icon2, null,
          new File(items.get(correctPos2So).second).isDirectory(), itemWidth, itemWidth,
          holder.name1View, holder.name2View, holder.moreButton1, holder.row1);
      AlbumArtCache.getInstance().queueArtLoad(listRow2);
      holder.row1.setVisibility(View.VISIBLE);
      holder.row2.setVisibility(View.VISIBLE);
      if (PlayerServiceNewN.playlist != null
          && PlayerServiceNewN.playlist.size() >= 0
          && PlayerServiceNewN.currentIndex >= 0
          && PlayerServiceNewN.currentIndex < PlayerServiceNewN.playlist.size()
          && PlayerServiceNewN.playlist.get(PlayerServiceNewN.currentIndex).getPath().contains(FileUtils.pathOf(file2))) {
        holder.icon2.enabled = true;

        playingViews.put(file2.getAbsolutePath(), holder.icon2);
      }
    } else {
      // For the padding slot only the left card shows, so a list with an odd entry count ends with
      // a lone card.
      holder.row1.setVisibility(View.VISIBLE);
      holder.row2.setVisibility(View.GONE);
    }

    // Only the first row built after a pause refreshes the background image, because the flag is
    // cleared right after.
    if (MainActivity.isPaused) {
      MainActivity.getInstance().updateBackgroundImage(false);
    }
    MainActivity.isPaused = false;
    return convertView;
  }

  /**
   * Takes a flat entry index, not a row position: getItem(3) is items.get(3), the right entry of
   * row 1, which is what the click handlers pass.
   */
  @Override
  public final Object getItem(final int position) {
    return getEntry(position);
  }

  /**
   * Counts rows rather than entries: 6 padded entries give 3 rows, and a null list gives 0.
   */
  @Override
  public final int getCount() {
    return items != null ? items.size() / 2 : 0;
  }

  public final LabelPair getEntry(final int position) {
    return items.get(position);
  }

  /**
   * Delegates to removeItem, so matching is by label and the list is re-sorted and re-padded.
   */
  @Override
  public final void remove(final Object object) {
    removeItem((LabelPair) object);
  }

  /**
   * The constructor finds a row's two cards and styles them from MainActivity.theme, and getView
   * makes a new holder for every row. Both icons start unhighlighted until getView finds their
   * entry playing.
   */
  static final class RowViewHolder {

    BubbleImageView icon1, icon2;
    public String path = null;

    TextView nameView;
    public Button playButton1, playButton2;
    MyImageView playView1, playView2;
    int layoutMode;
    ImageButton moreButton1, moreButton2;
    RelativeLayout row1, row2;
    LinearLayout container;
    String tagText = "";
    boolean vertical;
    View placeHolder;

    TextView name1View, name2View;

    RowViewHolder(final View convertView, final int layoutType, final int iconSize, final String tag) {
      this.layoutMode = layoutType;
      tagText = tag;
      vertical = MainActivity.theme.adaptiveTheme;
      placeHolder = convertView.findViewById(R.id.placeHolder2);
      name1View = (TextView) convertView.findViewById(R.id.checkedTextView1_content);
      icon1 = (BubbleImageView) convertView.findViewById(R.id.file_icon);
      moreButton1 = (ImageButton) convertView.findViewById(R.id.more);
      row1 = (RelativeLayout) convertView.findViewById(R.id.main);
      container = (LinearLayout) convertView.findViewById(R.id.mainmain);
      container.setBackgroundColor(MainActivity.theme.backgroundColor);

      name2View = (TextView) convertView.findViewById(R.id.checkedTextView1_content2);
      icon2 = (BubbleImageView) convertView.findViewById(R.id.file_icon2);
      icon1.enabled = false;
      icon2.enabled = false;

      icon1.setBubbleResources(MainActivity.theme.cornerRadius, MainActivity.theme.mediumBubbleRes);
      icon2.setBubbleResources(MainActivity.theme.cornerRadius, MainActivity.theme.mediumBubbleRes);


      name1View.setGravity(Gravity.CENTER_VERTICAL);
      name2View.setGravity(Gravity.CENTER_VERTICAL);

      moreButton2 = (ImageButton) convertView.findViewById(R.id.more2);
      row2 = (RelativeLayout) convertView.findViewById(R.id.main2);


      // All four layout types share one branch that sizes icons and cards. switchVert records that
      // this branch ran, so the adaptive margin rule below applies to types 0 to 3.
      boolean switchVert = false;
      switch (layoutType) {
        case 2:
        case 3:
        case 0:
        case 1:
          playButton1 = (Button) convertView.findViewById(R.id.playNow);
          playButton2 = (Button) convertView.findViewById(R.id.playNow2);
          playButton1.setTypeface(MainActivity.getInstance().customTypeface);
          playButton2.setTypeface(MainActivity.getInstance().customTypeface);
          switchVert = true;
          final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) icon1.getLayoutParams();

          final LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) row1.getLayoutParams();
          final LinearLayout.LayoutParams params4 = (LinearLayout.LayoutParams) row2.getLayoutParams();


          // Icon height is the card size minus a margin on each side, e.g. 300 - 2 × 10 = 280.
          // Non-adaptive themes make the icon square. Adaptive themes instead set each card to
          // half the panel less 1.5 margins, e.g. 720 / 2 - 15 = 345.
          params.height = iconSize - MainActivity.theme.horizontalMargin * 2;
          if (!MainActivity.theme.adaptiveTheme) {
            params.width = iconSize - MainActivity.theme.horizontalMargin * 2;
          } else {
            params3.width = MainActivity.theme.panelWidth / 2 - (int) (MainActivity.theme.horizontalMargin * 1.5);
            params4.width = MainActivity.theme.panelWidth / 2 - (int) (MainActivity.theme.horizontalMargin * 1.5);
          }
          // icon2 gets the same LayoutParams object as icon1, so both icons are sized alike.
          icon1.setLayoutParams(params);
          icon2.setLayoutParams(params);


          name1View.setLines(MainActivity.theme.columnCount);
          name2View.setLines(MainActivity.theme.columnCount);

          row1.setLayoutParams(params3);
          row2.setLayoutParams(params4);
          break;
      }

      // From here params3 belongs to row2 and params4 to row1, the reverse of their roles in the
      // switch above.
      LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) row2.getLayoutParams();

      LinearLayout.LayoutParams params4 = (LinearLayout.LayoutParams) row1.getLayoutParams();

      // Adaptive themes give each card a full horizontal margin on its outer edge and half a
      // margin inside, so the cards sit 5 + 5 = 10 px apart when the margin is 10. Other themes
      // use half a margin on every side. Vertical margins are always halved, so stacked rows are
      // one margin apart.
      if (MainActivity.theme.adaptiveTheme && switchVert) {
        params4.setMargins(MainActivity.theme.horizontalMargin, (int) (MainActivity.theme.verticalMargin / 2.0), (int) (MainActivity.theme.horizontalMargin / 2.0), (int) (MainActivity.theme.verticalMargin / 2.0));
        params3.setMargins((int) (MainActivity.theme.horizontalMargin / 2.0), (int) (MainActivity.theme.verticalMargin / 2.0), MainActivity.theme.horizontalMargin, (int) (MainActivity.theme.verticalMargin / 2.0));
      } else {
        params4.setMargins((int) (MainActivity.theme.horizontalMargin / 2.0), (int) (MainActivity.theme.verticalMargin / 2.0), (int) (MainActivity.theme.horizontalMargin / 2.0), (int) (MainActivity.theme.verticalMargin / 2.0));
        params3.setMargins((int) (MainActivity.theme.horizontalMargin / 2.0), (int) (MainActivity.theme.verticalMargin / 2.0), (int) (MainActivity.theme.horizontalMargin / 2.0), (int) (MainActivity.theme.verticalMargin / 2.0));
      }

      row1.setLayoutParams(params4);
      row2.setLayoutParams(params3);

      row1.setBackgroundResource(MainActivity.theme.cardBackgroundRes);
      row2.setBackgroundResource(MainActivity.theme.cardBackgroundRes);


      moreButton1.setImageResource(MainActivity.theme.handleIconRes);
      moreButton2.setImageResource(MainActivity.theme.handleIconRes);
      name1View.setTextColor(MainActivity.theme.normalTextColorValue);
      name2View.setTextColor(MainActivity.theme.normalTextColorValue);

      // These listeners return false, so they consume nothing and the click listeners set in
      // getView still fire.
      row1.setOnTouchListener(new OnTouchListener() {

        @Override
        public boolean onTouch(final View v, final MotionEvent event) {

          return false;
        }
      });

      row2.setOnTouchListener(new OnTouchListener() {

        @Override
        public boolean onTouch(final View v, final MotionEvent event) {

          return false;
        }
      });

      icon1.setOnTouchListener(new OnTouchListener() {

        @Override
        public boolean onTouch(final View v, final MotionEvent event) {

          return false;
        }
      });

      icon2.setOnTouchListener(new OnTouchListener() {

        @Override
        public boolean onTouch(final View v, final MotionEvent event) {

          return false;
        }
      });
      // The play indicator views are always hidden in this layout.
      playView1 = (MyImageView) convertView.findViewById(R.id.playView);
      playView2 = (MyImageView) convertView.findViewById(R.id.playView2);

      playView1.setVisibility(View.GONE);
      playView2.setVisibility(View.GONE);
    }

  }

  /**
   * Recomputed at the start of every getView call before the cards are sized.
   */
  int itemWidth;
  /**
   * Absolute entry path mapped to the icon built for it, filled by getView and read by
   * highlightPath.
   */
  HashMap<String, BubbleImageView> viewsByPath = new HashMap();
  /**
   * Icons shown as playing. getView keys them by path, while highlightPath clears the map and
   * stores its single icon under a fixed key.
   */
  HashMap<String, BubbleImageView> playingViews = new HashMap();

  /**
   * Compares entries by lower-cased label, so "abba" sorts before "Beat" even though plain
   * compareTo would put "B" first. Elements must be non-null, which is why padding nulls are
   * removed before each sort.
   */
  public static final class NameComparator implements Comparator {

    @Override
    public final int compare(final Object object1, final Object object2) {

      final LabelPair app1 = (LabelPair) object1;
      final LabelPair app2 = (LabelPair) object2;

      return app1.first.toLowerCase().compareTo((app2.first.toLowerCase()));
    }
  }

  /**
   * Switches off every icon in playingViews, then highlights the icon for path. An existing file
   * maps to its parent folder, e.g. /music/a/song.mp3 to /music/a, while a folder or a missing
   * path is looked up as given. Nothing lights up when no row for that folder has been built.
   */
  public final void highlightPath(final String path) {
    for (final BubbleImageView bubble : new ArrayList<BubbleImageView>(playingViews.values())) {
      if (bubble != null) {
        bubble.enabled = false;
      }
      bubble.invalidate();
    }
    playingViews.clear();
    final File file = new File(path);
    // a playing file highlights its parent folder
    final String pathOfFile = file.exists() && !file.isDirectory() ? file.getParentFile().getAbsolutePath() : path;

    BubbleImageView bubble;
    bubble = viewsByPath.get(pathOfFile);
    if (bubble != null) {
      bubble.enabled = true;
      playingViews.put("", bubble);
      bubble.invalidate();
    }

  }

  /**
   * The x values passed to the menu dialogs of the right and left cards.
   */
  int columnOffset, halfScreenWidth;
}
