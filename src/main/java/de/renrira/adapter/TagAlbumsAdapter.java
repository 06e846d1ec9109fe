/*
 * Shows indexed folders two per row in a list, with the flat list kept sorted by SortKeyComparator
 * and padded with a trailing null so its size stays even. Each row position p shows entries 2p and
 * 2p+1, and getCount reports half the padded size. add and remove first drop the padding nulls,
 * then change the list, re-sort, re-pad and notify. A tap on a tile flips its cover image with two
 * animations before passing the flat index to the activity's list view as an item click. Album art
 * for each tile is queued from the folder's first child path, and viewsById maps folder timestamps
 * to the image views that were bound most recently.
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
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import de.renrira.beat.AlbumArtCache;
import de.renrira.beat.MainActivity;
import de.renrira.beat.R;
import de.renrira.graphics.BubbleImageView;
import de.renrira.model.IndexedFolder;
import de.renrira.model.ListRow;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public final class TagAlbumsAdapter extends ArrayAdapter {

    private LayoutInflater inflater;
    private int offset;
    /**
     * Condensed light font loaded from assets once in the constructor and applied to both title
     * views in every row.
     */
    private Typeface typeface;
    private int halfScreenWidth;
    /**
     * Tile edge length in pixels, recomputed on every getView call and passed both to the row
     * holder and to the art load request.
     */
    int itemWidth;
    MainActivity activity;
    TagAlbumsAdapter self;
    /**
     * Flat, sorted list of folders in which a null marks the empty slot that pads an odd count;
     * two entries make one row.
     */
    ArrayList<IndexedFolder> items;

    /**
     * Keyed by folder timestamp and overwritten on each bind, so it holds the image view that was
     * bound last for that folder.
     */
    HashMap<Long, BubbleImageView> viewsById = new HashMap();

    /**
     * Folders count as duplicates when their timestamps are equal; a duplicate is not added, but
     * the list is still re-sorted, re-padded and refreshed.
     */
    @Override
    public final void add(Object object) {
        IndexedFolder _items = (IndexedFolder) object;
        boolean contains = false;

        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) == null) {
                items.remove(i);
            } else {
                if (items.get(i).timestamp.equals(_items.timestamp))
                    contains = true;
            }
        }

        // A null argument leaves the list unchanged and sends no change notification.
        if (items != null) {
            if (_items != null) {
                if (!contains) {
                    items.add(_items);
                }
                // Sorting runs after the padding nulls are removed and before a new one is added,
                // so the comparator is handed folder entries and not the padding slot.
                Collections.sort(items, new SortKeyComparator());
                // Example: three folders give an odd size, so a null is appended to make four
                // entries, and getCount then reports two rows.
                if (!isEven(items.size()))
                    items.add(null);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Takes a flat index into items, not a row position, and can return the null padding entry.
     */
    @Override
    public final Object getItem(int index) {
        return items.get(index);
    }

    /**
     * Drops every folder whose timestamp matches the argument, then re-sorts, re-pads and notifies
     * just as add does.
     */
    @Override
    public final void remove(Object object) {
        IndexedFolder _items = (IndexedFolder) object;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) == null) {
                items.remove(i);
            }
        }

        for (int i = 0; i < items.size(); i++) {
            if (_items.timestamp.equals(items.get(i).timestamp))
                items.remove(i);

        }

        Collections.sort(items, new SortKeyComparator());
        if (!isEven(items.size()))
            items.add(null);

        notifyDataSetChanged();
    }

    /**
     * Besides sorting and padding the list, the constructor sets shared MainActivity state
     * (isVisible, headerVisible) and asks the activity to refresh its background image.
     */
    public TagAlbumsAdapter(MainActivity activity, ArrayList<IndexedFolder> items) {
        super(activity, R.layout.list_item_two_pane_start);
        this.activity = activity;
        this.items = items;
        if (items != null) {
            Collections.sort(items, new SortKeyComparator());
        }
        // pad to an even count so every row holds two items
        if (!isEven(items.size()))
            items.add(null);

        inflater = LayoutInflater.from(activity);
        self = this;
        this.typeface = Typeface.createFromAsset(activity.getAssets(), "robotocondensedlight.ttf");
        MainActivity.isVisible = true;
        activity.headerVisible = false;
        offset = 0;
        halfScreenWidth = activity.activity.getWindowManager().getDefaultDisplay().getWidth() / 2;
        MainActivity.getInstance().updateBackgroundImage(false);
    }

    private static boolean isEven(int number) {
        return number % 2 == 0;
    }

    /**
     * Builds a fresh row view on every call and never reuses convertView, so each row gets new
     * holder, listener and art load objects.
     */
    @SuppressLint({"InlinedApi", "NewApi"})
    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        // Below API 14 tiles are 70% of the theme column width, and while MainActivity.isLoading
        // is set the width is halved again. Example: a column width of 200 gives 140, or 70 while
        // loading.
        if (Build.VERSION.SDK_INT >= 14)
            itemWidth = MainActivity.theme.columnWidth;
        else
            itemWidth = (int) (MainActivity.theme.columnWidth * 0.7);
        if (MainActivity.isLoading)
            itemWidth = itemWidth / 2;

        // A row position maps to two flat indices; row 3 shows items 6 and 7, and those indices
        // are the ones sent later in the click calls.
        final int pos = (position * 2);
        final int pos2 = pos + 1;
        TwoPaneAdapter.RowViewHolder holder;
        IndexedFolder item = items.get(pos);
        final IndexedFolder item2 = items.get(pos2);
        final String artist = "";

        if (position != 0)
            getCount();

        View rowView;
        if (MainActivity.theme.adaptiveTheme)
            rowView = inflater.inflate(R.layout.list_item_two_pane_start, parent, false);
        else
            rowView = inflater.inflate(R.layout.list_item_two_pane_start_vert, parent, false);
        // Chooses the row layout variant: 3 when the first row holds one folder only, 1 for the
        // first row, 2 for the last row and 0 otherwise. Example: five folders padded to six give
        // three rows coded 1, 0, 2, while a single folder padded to two gives code 3.
        int art = item2 == null && position == 0 ? 3 : position == 0 ? 1 : position == getCount() - 1 ? 2 : 0;
        holder = new TwoPaneAdapter.RowViewHolder(rowView, art, itemWidth, artist);

        rowView.setTag(holder);
        // Only the first row can show a placeholder, and it stays visible when that row has a
        // single folder.
        boolean twoImages = !(position == 0);
        if (twoImages) getCount();
        if (item2 == null && position == 0)
            twoImages = false;

        if (twoImages && holder.placeHolder != null)
            holder.placeHolder.setVisibility(View.GONE);

        holder.name1View.setText(items.get(pos).title);
        holder.name1View.setTextSize(MainActivity.theme.songTextSize);
        holder.name1View.setTypeface(typeface);
        holder.row1.setSoundEffectsEnabled(false);
        // Click flow: shrink the icon with to_middle, then on its end mirror the bitmap and play
        // from_middle, and on that end send the click. If any step fails, the click is sent at
        // once, so a tap always leads to a click when the activity is active.
        holder.row1.setOnClickListener(new View.OnClickListener() {
            private ImageView icon;

            @Override
            public void onClick(View v) {
                // Taps are ignored while there is no MainActivity instance or the activity is
                // inactive.
                if (MainActivity.getInstance() == null || !activity.active)
                    return;

                final Animation toMiddleAnimation = AnimationUtils.loadAnimation(MainActivity.getInstance(), R.anim.to_middle);
                final Animation fromMiddleAnimation = AnimationUtils.loadAnimation(MainActivity.getInstance(), R.anim.from_middle);
                fromMiddleAnimation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Sends the flat index pos and not the row position, so the list's item
                        // click handler gets the folder's index in items.
                        activity.listView.performItemClick(null, pos, getItemId(pos));
                    }
                });

                // The icon field of the listener is filled on every tap from the tapped view, and
                // the animation callbacks read it later.
                icon = (ImageView) v.findViewById(R.id.file_icon);
                toMiddleAnimation.setAnimationListener(new Animation.AnimationListener() {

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
                            // A scale of -1 on x mirrors the cover horizontally, so the second
                            // half of the flip shows the back of the image.
                            matrix.preScale(-1, 1);
                            Bitmap cover = ((BitmapDrawable) icon.getDrawable()).getBitmap();
                            Bitmap bmp = Bitmap.createBitmap(cover, 0, 0, cover.getWidth(), cover.getHeight(), matrix, false);
                            bmp.setDensity(DisplayMetrics.DENSITY_DEFAULT);
                            icon.setImageBitmap(bmp);
                            icon.startAnimation(fromMiddleAnimation);
                        } catch (Throwable t) {
                            // Thrown when the drawable is not a BitmapDrawable or has no bitmap;
                            // the flip is skipped and the click is still sent.
                            activity.listView.performItemClick(null, pos, getItemId(pos));
                        }
                    }
                });

                if (icon != null) {
                    icon.startAnimation(toMiddleAnimation);
                } else {
                    activity.listView.performItemClick(null, pos, getItemId(pos));
                }
            }
        });
        // Returns false in every case, so the touch is never consumed and the button's own click
        // handling still runs.
        holder.moreButton1.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (!activity.active)
                    return false;
                event.getAction();

                return false;
            }
        });


        // Art is requested only for folders that have children; the first child path is the art
        // source, and the tile is sized itemWidth by itemWidth.
        if (items.get(pos).children.size() > 0) {
            String firstSong = items.get(pos).children.get(0);
            ListRow lowerSongAndArtist = new ListRow(firstSong, holder.icon1, null, new File(firstSong).isDirectory(), itemWidth, itemWidth, holder.name1View, holder.nameView, holder.moreButton1, holder.row1);
            AlbumArtCache.getInstance().queueArtLoad(lowerSongAndArtist);

        }


        IndexedFolder _obj;
        _obj = item;
        viewsById.remove(_obj.timestamp);
        viewsById.put(_obj.timestamp, holder.icon1);
        // A null second entry is the padding slot, so the second tile gets no binding and its view
        // is hidden.
        if (item2 != null) {
            // second column
            _obj = item2;
            viewsById.remove(_obj.timestamp);
            viewsById.put(_obj.timestamp, holder.icon2);
            holder.name2View.setText(items.get(pos2).title);
            holder.name2View.setTextSize(MainActivity.theme.songTextSize);
            holder.name2View.setTypeface(typeface);
            holder.row2.setSoundEffectsEnabled(false);
            holder.row2.setOnClickListener(new View.OnClickListener() {
                private ImageView icon;

                @Override
                public void onClick(View v) {
                    if (MainActivity.getInstance() == null || !activity.active)
                        return;

                    final Animation toMiddleAnimation = AnimationUtils.loadAnimation(MainActivity.getInstance(), R.anim.to_middle);
                    final Animation fromMiddleAnimation = AnimationUtils.loadAnimation(MainActivity.getInstance(), R.anim.from_middle);
                    fromMiddleAnimation.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            activity.listView.performItemClick(null, pos2, getItemId(pos2));
                        }
                    });

                    icon = (ImageView) v.findViewById(R.id.file_icon2);
                    toMiddleAnimation.setAnimationListener(new Animation.AnimationListener() {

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
                                matrix.preScale(-1, 1);
                                Bitmap cover = ((BitmapDrawable) icon.getDrawable()).getBitmap();
                                Bitmap bmp = Bitmap.createBitmap(cover, 0, 0, cover.getWidth(), cover.getHeight(), matrix, false);
                                bmp.setDensity(DisplayMetrics.DENSITY_DEFAULT);
                                icon.setImageBitmap(bmp);
                                icon.startAnimation(fromMiddleAnimation);
                            } catch (Throwable t) {
                                activity.listView.performItemClick(null, pos2, getItemId(pos2));
                            }
                        }
                    });

                    if (icon != null) {
                        icon.startAnimation(toMiddleAnimation);
                    } else {
                        activity.listView.performItemClick(null, pos2, getItemId(pos2));
                    }
                }
            });
            holder.moreButton2.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if (!activity.active)
                        return false;
                    event.getAction();

                    return false;
                }
            });
            if (items.get(pos2).children.size() > 0) {
                String firstSong = items.get(pos2).children.get(0);
                ListRow lowerSongAndArtist = new ListRow(firstSong, holder.icon2, null, new File(firstSong).isDirectory(), itemWidth, itemWidth, holder.name1View, holder.name2View, holder.moreButton1, holder.row1);
                AlbumArtCache.getInstance().queueArtLoad(lowerSongAndArtist);

            }
            holder.row1.setVisibility(View.VISIBLE);
            holder.row2.setVisibility(View.VISIBLE);

        } else {
            holder.row1.setVisibility(View.VISIBLE);
            holder.row2.setVisibility(View.GONE);

        }
        // After a pause, the next row that is built refreshes the background once and then clears
        // the flag.
        if (MainActivity.isPaused){
        	MainActivity.getInstance().updateBackgroundImage(false);
        }
        MainActivity.isPaused = false;
        return rowView;
    }

    /**
     * Row count is half the padded list size, for example six entries give three rows; with no
     * list it is zero.
     */
    @Override
    public final int getCount() {
        return items != null ? items.size() / 2 : 0;
    }

}
