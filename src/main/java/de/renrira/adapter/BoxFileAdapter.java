/*
 * Feeds a two-column list of Box folders and audio files to a ListView. setItems filters and
 * orders the raw entries, and getView draws each list row from a pair of consecutive entries.
 * Folders come first and files after, and each group is padded with a null so that it fills whole
 * pairs, which keeps a folder and a file from sharing a row. getView picks or rebuilds a row
 * layout by position and kind and wires the click, play and menu handlers. Those handlers write
 * the chosen folder or file into activity fields before starting a task or dialog. The row holding
 * the current song gets a frame animation driven by a loader thread, the static currentIcon and
 * the static animHandler, all shared across adapter instances.
 */
package de.renrira.adapter;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.box.boxandroidlibv2.dao.BoxAndroidFile;
import com.box.boxandroidlibv2.dao.BoxAndroidFolder;
import com.box.boxjavalibv2.dao.BoxTypedObject;

import de.renrira.audioutils.PlayerServiceNewN;
import de.renrira.beat.AlbumArtCache;
import de.renrira.beat.MainActivity;
import de.renrira.beat.R;
import de.renrira.dialog.BoxFolderMenuDialog;
import de.renrira.dialog.BoxSongMenuDialog;
import de.renrira.graphics.BubbleImageView;
import de.renrira.graphics.MyImageView;
import de.renrira.holder.FileRowHolder;
import de.renrira.model.ListRow;
import de.renrira.utils.BoxItemHelper;
import de.renrira.utils.DeviceUtils;
import de.renrira.utils.ScreenUtils;
import de.renrira.utils.Settings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps one entry per Box item but reports one list position per pair of entries, so list row i
 * shows items 2i and 2i+1.
 */
public final class BoxFileAdapter extends BaseAdapter {
    /**
     * Flat entry list that setItems rebuilds; a null marks an empty right-hand slot at the end of
     * the folder or file group.
     */
    public List<BoxTypedObject> items = new ArrayList<BoxTypedObject>();
    MainActivity activity;
    Bitmap[] thumbnails = new Bitmap[10];
    /**
     * Maps a file id to the views last bound for it, so a song's title, subtitle, icon and play
     * view can be found by id; getView replaces the entry each time that file's row is drawn.
     */
    HashMap<String, ViewHolder> holders = new HashMap<String, ViewHolder>();
    HashMap<String, String> names = new HashMap<String, String>();
    String currentId = "";
    int selectedIndex = 0;
    boolean loading = false;
    private final LayoutInflater inflater;
    /**
     * Title padding in pixels; the constructor replaces this with 8 density-independent pixels.
     */
    int padding = 1;
    /**
     * Id of the Box folder being listed. It is copied into activity.boxFolderId before each folder
     * or song action and used to load album art for the first row.
     */
    String folderId = "";
    int halfWidth;
    public ArrayList<String> pendingIds = new ArrayList<String>();
    /**
     * Column width taken from the theme at each getView call, halved while MainActivity.isLoading
     * is set, and passed to each new FileRowHolder.
     */
    private static int paneWidth;
    int offset = 0;
    /**
     * Play view that the frame animation currently draws into, shared by all adapter instances;
     * null when no row animates.
     */
    static MyImageView currentIcon;
    /**
     * Passed to updateBackgroundImage when getView runs after a pause.
     */
    boolean enabled = true;
    /**
     * Static value read as the left edge of folder menus; getView resets it to 0 on every call.
     */
    static int position;

    long lastUpdate = 0;

    /**
     * Registers the new adapter as activity.boxAdapter and hides the header. Padding is 8 dp
     * rounded to pixels: at density 2.0 it is (int)(16 + 0.5) = 16, and at density 1.5 it is
     * (int)(12 + 0.5) = 12.
     */
    public BoxFileAdapter(MainActivity mainActivity, String folder) {
        folderId = folder;
        activity = mainActivity;
        loading = false;
        inflater = LayoutInflater.from(activity);
        MainActivity.isVisible = true;
        activity.headerVisible = false;
        final float scale = mainActivity.getResources().getDisplayMetrics().density;
        padding = (int) (8 * scale + 0.5f);
        mainActivity.boxAdapter = this;
        // MainActivity.getInstance() must return an instance when the adapter is built, or this
        // call throws.
        MainActivity.getInstance().updateBackgroundImage(false);
    }


    /**
     * Bundle of the views bound for one song, stored per file id in holders; backgroundImage holds
     * the row's play view.
     */
    public final class ViewHolder {
        public BubbleImageView icon;
        public TextView title;
        public TextView subtitle;
        public MyImageView backgroundImage;
    }

    /**
     * Tells whether a group of entries fills whole pairs; for example, a size of 3 is odd, so one
     * null is added.
     */
    private static boolean isEven(int number) {
        return number % 2 == 0;
    }

    /**
     * Rebuilds items from a fresh listing. An empty list leaves items and the view unchanged. A
     * non-empty list whose entries are all filtered out leaves items empty and still notifies. The
     * caller's list is changed in place, because nulls are removed from it.
     */
    public final void setItems(List<BoxTypedObject> l) {
        if (l.size() > 0) {
                    /*
                     * remove nulls
                     */
            for (int i = 0; i < l.size(); i++) {
                if (l.get(i) == null) {
                    l.remove(i);
                    i--;
                }
            }

                    /*
                     * divide into folders and files
                     */
            ArrayList<BoxTypedObject> folders = new ArrayList<BoxTypedObject>();
            ArrayList<BoxTypedObject> files = new ArrayList<BoxTypedObject>();
            for (BoxTypedObject li : l) {
                // Each entry goes to one of two lists, so folders can be placed before files
                // whatever the order of the listing.
                if (BoxItemHelper.isFolder(li)) {
                    // The flag ends false when the folder id appears in activity.hiddenBoxPaths, so
                    // hidden folders are left out of the list.
                    boolean isAlreadyInPath = true;
                    // The loop runs over every hidden path even after a match; duplicate ids in
                    // hiddenBoxPaths do not change the result.
                    for (int i = 0; i < activity.hiddenBoxPaths.size(); i++) {
                        if (li.getId().equals(activity.hiddenBoxPaths.get(i))) {
                            isAlreadyInPath = false;
                        }

                    }
                    if (isAlreadyInPath) {
                        folders.add(li);
                    }
                } else {
                    // Files are kept only when BoxItemHelper ranks their audio format at 2 or
                    // less; every other file is dropped.
                    if (BoxItemHelper.getAudioFormatRank(li) <= 2) {
                        files.add(li);
                    }
                }
            }

            // items is a public field, so it is recreated here if it is null before being cleared
            // and refilled.
            if (items == null) {
                items = new ArrayList<BoxTypedObject>();
            }

            items.clear();

                    /*
                     * add folders first, put a null-item at the end if there is no matching neighbour
                     */
            for (final BoxTypedObject f : folders) {
                items.add(f);
            }
            // Example: 3 folders and 4 files give 3 folders, a null, then 4 files, which is 8
            // entries in 4 rows; the null keeps the first file out of the second folder row.
            if (!isEven(items.size())) {
                items.add(null);
            }

                    /*
                     * add files, put a null-item at the end if there is no matching neighbour
                     */
            for (final BoxTypedObject f : files) {
                items.add(f);
            }
            // Example: 2 folders followed by 3 files give 2 folders, 3 files and a null, which is
            // 6 entries, so the last row shows one file alone.
            if (!isEven(items.size())) {
                items.add(null);
            }

            // Makes the ListView call getCount and getView again for the new entries.
            notifyDataSetChanged();
        }
    }

    @Override
    public final int getCount() {
        // One list row per pair, rounded down. setItems pads to an even size, so no entry is
        // dropped, and a null items gives 0.
        return items != null ? (items.size() / 2) : 0;
    }

    @Override
    public final Object getItem(int position) {
        return getItemAt(position);
    }

    /**
     * The index here points into the flat items list, not to a row. An index past the end gives
     * null, the same as a padding slot.
     */
    public final BoxTypedObject getItemAt(int position) {
        return (items != null && items.size() > position ? items.get(position) : null);
    }

    @Override
    public final long getItemId(int position) {
        // The index itself serves as the id; the click handlers in getView pass raw item indexes
        // through here to performItemClick.
        return position;
    }

    @Override
    @SuppressLint("NewApi")
    public final View getView(final int evenRowIndex, View convertView, ViewGroup parent) {
        paneWidth = MainActivity.theme.columnWidth;
        // The static position is cleared on every row, so a folder menu in a non-horizontal theme
        // reads 0 from it.
        position = 0;

        halfWidth = activity.activity.getWindowManager().getDefaultDisplay().getWidth() / 2;

        // Example: a theme column width of 300 becomes 150 while loading.
        if (MainActivity.isLoading) {
            paneWidth = paneWidth / 2;
        }

        // Row 2 covers items 4 and 5, so realFirstIndex is 4 and secondRowIndex is 5.
        final int secondRowIndex = (evenRowIndex * 2)+ 1;
        final int realFirstIndex = evenRowIndex * 2;
        final BoxTypedObject f = getItemAt(evenRowIndex * 2);

        // When no item sits in the left slot, for example when the row index runs past the list,
        // the row is an empty View with no holder.
        if (f == null) {
            return new View(activity);
        }


        final String id = f.getId();
        final BoxTypedObject s = getItemAt(secondRowIndex);
        String idString2 = "";
        if (s != null) {
            idString2 = s.getId();
        }

        final boolean folder = BoxItemHelper.isFolder(f);

        FileRowHolder holder;



        // The row type encodes kind and place: 0 to 3 for folder rows and 4 to 7 for file rows.
        // Example: one folder plus its padding null gives count 0, and row 0 with s null, so type
        // 3; with 8 file entries, row 3 is the last row, so type 6.
        int rowType = 0;

        // Index of the last row; for 8 entries getCount is 4, so count is 3.
        int count = getCount()-1;

        if (BoxItemHelper.isFolder(f)) {
            if (evenRowIndex == 0) {
                rowType = 1;	// first folder row
            } else if (evenRowIndex == count) {
                rowType = 2;	// last folder row
            } else {
                rowType = 0;	// all other folder rows
            }

            if (s == null && evenRowIndex == 0) {
                rowType = 3;	// only folder row
            }
        } else {
            if (evenRowIndex == 0) {
                rowType = 5;	// first file row
            } else if (evenRowIndex == count) {
                rowType = 6;	// last file row
            } else {
                rowType = 4;	// all other file rows
            }

            if (s == null && evenRowIndex == 0) {
                rowType = 7;	// only file row
            }
        }

        // The device kind is folded into the type, adding 1000 for tablets and 2000 otherwise,
        // before it is compared with the recycled holder's type.
        if (DeviceUtils.isTablet()) {
            rowType = rowType+1000;
        } else {
            rowType = rowType+2000;
        }

        // True only for a first row that holds files, which happens when the listing has no
        // visible folders.
        final boolean isStart = (!folder && evenRowIndex == 0);

        if (convertView != null) {
            holder = (FileRowHolder) convertView.getTag();
        } else {
            holder = null;
        }



        // A recycled row is rebuilt in four cases: its holder's type or column orientation differs
        // from what this row needs, either item is the current song, or either of its play views
        // is the icon the frame animation draws into. This keeps the animation from following a
        // reused view onto another item.
        final boolean needsUpDown;
        if (
                (holder != null && (rowType != holder.type || holder.twoColumns != MainActivity.theme.horizontal))
                        || (f != null && id.equals(activity.currentSongPath))
                        || (s != null && idString2.equals(activity.currentSongPath))
                        || (holder != null && currentIcon != null && holder.playView != null && holder.playView.equals(currentIcon))
                        || (holder != null && currentIcon != null && holder.secondPlayView != null && holder.secondPlayView.equals(currentIcon))
                ) {
            needsUpDown = true;
        } else {
            needsUpDown = false;
        }

        final View rowView;
        if (holder == null || needsUpDown) {
            // Removes the device offset again so that the switch sees the base type 0 to 7.
            rowType = rowType - (DeviceUtils.isTablet() ? 1000 : 2000);



            // All folder types share the two-pane layout, horizontal or vertical by theme. File
            // rows use a start, plain or single-end layout by place, and the last file row uses
            // the same plain layout as middle rows.
            switch (rowType) {
                case 0:
                case 1:
                case 2:
                case 3:
                    if (MainActivity.theme.horizontal)
                    {
                        rowView = inflater.inflate(R.layout.list_item_two_pane_start, parent, false);
                    }
                    else
                    {
                        rowView = inflater.inflate(R.layout.list_item_two_pane_start_vert, parent, false);
                    }
                    break;
                case 4:
                    rowView = inflater.inflate(R.layout.list_item_file, parent,false);
                    break;
                case 5:
                    rowView = inflater.inflate(R.layout.list_item_file_start, parent, false);
                    break;
                case 6:
                    rowView = inflater.inflate(R.layout.list_item_file, parent,false);
                    break;
                case 7:
                    rowView = inflater.inflate(R.layout.list_item_file_end_single, parent, false);
                    break;
                default:
                    rowView = convertView;
                    break;
            }
            // The new holder is stored as the view's tag, so a later getView for this recycled
            // view reads it back with getTag.
            holder = new FileRowHolder(rowView, isStart, rowType, paneWidth ,"nope",position, folder);
            rowView.setTag(holder);
        } else {
            rowView = convertView;
        }


        // Only the first row starts album art for the listed folder, at 400 by 400, bound to this
        // row's title, subtitle, more button and main layout.
        if (evenRowIndex == 0) {
            /*
             * album art
             */

            final ListRow listRow = new ListRow(folderId, null, null, true, 400, 400, holder.title, holder.subtitle, holder.moreButton, holder.mainLayout);
            AlbumArtCache.getInstance().loadBoxArt(listRow);
        }


        /*
         * placeholder view
         */

        boolean hidePlaceHolderView = false;

        // The placeholder is hidden on every row but row 0; row 0 leaves it as it is, whether or
        // not it has a right item.
        if (evenRowIndex != 0) {
            hidePlaceHolderView = true;
        }
        if (s == null && evenRowIndex == 0) {
            hidePlaceHolderView = false;
        }


        if (hidePlaceHolderView && holder.placeHolder != null) {

            holder.placeHolder.setVisibility(View.GONE);
        }

        if (s != null) {
            holder.titleAlt.setText(getItemName(s));
        }

        holder.mainLayout.setSoundEffectsEnabled(false);
        // Tapping the left item reports a click on its raw item index, so the list's item click
        // listener receives an index into items rather than a row number.
        holder.mainLayout.setOnClickListener(
                new View.OnClickListener() {
                    private BubbleImageView bubbleIcon;

                    @Override
                    public final void onClick(final View v) {
                        // Clicks are ignored while the activity is not active or no MainActivity
                        // instance exists.
                        if (MainActivity.getInstance() != null && activity.active) {
                            final Animation story = AnimationUtils.loadAnimation(MainActivity.getInstance(), R.anim.to_middle);
                            final Animation story2 = AnimationUtils.loadAnimation(MainActivity.getInstance(), R.anim.from_middle);
                            story2.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    // Runs once the second half of the flip has ended, so the
                                    // click is reported after the icon has turned back into view.
                                    activity.listView.performItemClick(null, realFirstIndex, getItemId(realFirstIndex));
                                }
                            });
                            bubbleIcon = (BubbleImageView) v.findViewById(R.id.file_icon);
                            story.setAnimationListener(
                                    new Animation.AnimationListener() {
                                        @Override
                                        public final void onAnimationStart(
                                                final Animation animation) {
                                        }

                                        @Override
                                        public final void onAnimationEnd(
                                                final Animation animation) {
                                            // The to_middle animation ends with the icon edge-on.
                                            // Its bitmap is then replaced by a horizontally
                                            // mirrored copy (x scaled by -1), tagged with density
                                            // 160, and from_middle turns it back, so the icon
                                            // appears flipped.
                                            try {
                                                final Matrix matrix = new Matrix();
                                                matrix.preScale(-1.0f, 1.0f);
                                                final Bitmap b = ((BitmapDrawable) bubbleIcon.getDrawable()).getBitmap();
                                                final Bitmap b1 = Bitmap.createBitmap(b, 0, 0, b.getWidth(),
                                                        b.getHeight(), matrix, false);
                                                b1.setDensity(160);
                                                bubbleIcon.setImageBitmap(b1);
                                                bubbleIcon.startAnimation(story2);
                                            } catch (final Throwable e) {
                                                activity.listView.performItemClick(null, realFirstIndex, getItemId(realFirstIndex));
                                            }
                                        }

                                        @Override
                                        public final void onAnimationRepeat(
                                                final Animation animation) {
                                        }
                                    }
                            );

                            // Only a folder with a found icon view gets the flip; a file, or a row
                            // without R.id.file_icon, reports the click straight away.
                            if (bubbleIcon != null && BoxItemHelper.isFolder(f)) {
                                bubbleIcon.startAnimation(story);
                            } else {
                                activity.listView.performItemClick(null, realFirstIndex, getItemId(realFirstIndex));
                            }
                        }
                    }
                }
        );

        // The left title is set on every bind, recycled or not, so a reused view never keeps an
        // earlier item's name.
        holder.title.setText(getItemName(f));
        if (holder.topLayout != null) {
            holder.topLayout.setVisibility(View.GONE);
        }

        // The first row drawn after a pause refreshes the background with the enabled flag;
        // clearing isPaused afterwards stops later rows from repeating it.
        if (MainActivity.isPaused) {
            MainActivity.getInstance().updateBackgroundImage(
                    enabled
            );
        }
        MainActivity.isPaused = false;

		/*
         * first track - icon action (folder)
		 */
        if (BoxItemHelper.isFolder(f)) {
            // The play button stores the folder id, its parent folder and its name on the
            // activity, then calls startDriveTask, which takes no arguments.
            holder.playNowButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public final void onClick(View v) {
                            activity.boxFolderId = folderId;
                            activity.boxFolderPath = f.getId();
                            activity.dialogMessage = getItemName(f);
                            MainActivity.startDriveTask();
                        }
                    }
            );
            if (!Settings.isPlayButtonEnabled()) {
                holder.playNowButton.setVisibility(View.GONE);
            }


            holder.icon.enabled = false;
            // No folder thumbnail is requested while the cache root is the string NONE.
            if (!AlbumArtCache.getInstance().cacheRoot.equals("NONE")) {
                AlbumArtCache.getInstance().loadBoxThumb(f.getId(), ((BoxAndroidFolder) f).getName(), (ImageView) holder.icon);
            }
            // The menu opens when the finger lifts, and the touch is never consumed, so the view's
            // own touch handling still runs.
            holder.moreButton.setOnTouchListener(
                    new View.OnTouchListener() {
                        @Override
                        public final boolean onTouch(final View v, final MotionEvent event) {
                            if (activity.active) {
                                if (event.getAction() == MotionEvent.ACTION_UP) {
                                    int position =  BoxFileAdapter.position;
                                    // In a horizontal theme the dialog's left edge is half the
                                    // screen width; otherwise it is the static position. Its top
                                    // is the raw touch Y minus the button height, so a touch at
                                    // 900 px on a 120 px button gives 780.
                                    int dialogLeft = MainActivity.theme.horizontal ? ScreenUtils.getScreenWidth(activity)/2 : position;

                                    activity.boxFolderId = folderId;
                                    activity.boxFolderPath = f.getId();
                                    activity.dialogMessage = getItemName(f);

                                    final BoxFolderMenuDialog fragment = new BoxFolderMenuDialog(
                                            activity,
                                            (int) event.getRawY() - v.getHeight(),
                                            dialogLeft);
                                    fragment.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
                                    fragment.show();
                                }
                            }
                            return false;
                        }
                    }
            );
        } else if (BoxItemHelper.getAudioFormatRank(f) <= 2) {
            // A song title spans two padded lines centred vertically, and the subtitle is hidden.
            holder.title.setPadding(padding, padding, padding, padding);
            holder.title.setLines(2);
            holder.title.setGravity(Gravity.CENTER_VERTICAL);
            holder.subtitle.setVisibility(View.GONE);
            final ViewHolder vh = new ViewHolder();
            vh.backgroundImage = holder.playView;
            vh.icon = holder.icon;
            vh.title = holder.title;
            vh.subtitle = holder.subtitle;
            // The id's entry is replaced, so it always points at the views of the latest bind.
            holders.remove(id);
            holders.put(id, vh);



            holder.subtitle.setText("");

            // The current song gets highlight colours, its icon is swapped for the play view, and
            // the frame animation starts on that view; colorEnabled picks between the highlight
            // text colour and the theme's second accent.
            if (activity.currentSongPath.equals(f.getId())
                    ) {
                if (!MainActivity.colorEnabled) {
                    holder.title.setTextColor(MainActivity.theme.accentColor2);
                    holder.subtitle
                            .setTextColor(MainActivity.theme.accentColor2);
                } else {
                    holder.title.setTextColor(MainActivity.highlightTextColor);
                    holder.subtitle
                            .setTextColor(MainActivity.highlightTextColor);
                }
                holder.icon.setVisibility(View.GONE);
                holder.playView.setVisibility(View.VISIBLE);
                startIconAnimation(holder.playView);


            } else {
                holder.icon.setVisibility(View.VISIBLE);
                holder.playView.setVisibility(View.GONE);
                // If this recycled play view is the one being animated, the loader thread is
                // interrupted and currentIcon is cleared, so frames stop landing on a row that now
                // shows another song.
                if (currentIcon != null) {
                    if (holder.playView.equals(currentIcon)) {
                        if (activity.loaderThread != null) {
                            activity.loaderThread.interrupt();
                        }
                        currentIcon = null;
                    }
                }
                // With colour mode on, coverDrawable2 is shown only when it exists; otherwise the
                // theme's accentColor is used as a drawable resource id.
                if (MainActivity.colorEnabled) {
                    if (MainActivity.coverDrawable2 != null) {
                        holder.icon.setImageDrawable(MainActivity.coverDrawable2);
                    }
                } else {
                    holder.icon.setImageResource(MainActivity.theme.accentColor);
                }

                if (!MainActivity.colorEnabled) {
                    holder.title.setTextColor(MainActivity.theme.normalTextColorValue);
                    holder.subtitle
                            .setTextColor(MainActivity.theme.secondaryTextColor);
                } else {
                    holder.title.setTextColor(MainActivity.textColor);
                    holder.subtitle
                            .setTextColor(MainActivity.textColor);
                }
                holder.playView.setVisibility(View.GONE);
                holder.icon.setVisibility(View.VISIBLE);

            }


            // Song menus go through showItemMenu, which places the dialog from the touch height
            // alone.
            holder.moreButton.setOnTouchListener(
                    new View.OnTouchListener() {

                        @Override
                        public final boolean onTouch(final View v, final MotionEvent event) {
                            if (activity.active) {
                                if (event.getAction() == MotionEvent.ACTION_UP) {
                                    showItemMenu(v, event, f);
                                }
                            }
                            return false;
                        }
                    }
            );
        } else {
            holder.moreButton.setVisibility(View.GONE);
        }

        // The right half is bound only when a second item exists; otherwise its layout is hidden
        // and the row shows one item.
        if (s != null) {
            holder.mainLayoutAlt.setSoundEffectsEnabled(false);
            // This is the same flip-then-click as for the left item, using R.id.file_icon2 and the
            // right item's raw index 2*evenRowIndex+1.
            holder.mainLayoutAlt.setOnClickListener(
                    new View.OnClickListener() {
                        private BubbleImageView bubbleIcon;

                        @Override
                        public final void onClick(final View v) {
                            if (MainActivity.getInstance() != null && activity.active) {
                                final Animation story = AnimationUtils.loadAnimation(MainActivity.getInstance(), R.anim.to_middle);
                                final Animation story2 = AnimationUtils.loadAnimation(MainActivity.getInstance(), R.anim.from_middle);
                                story2.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        activity.listView.performItemClick(null, secondRowIndex, getItemId(secondRowIndex));
                                    }
                                });
                                bubbleIcon = (BubbleImageView) v.findViewById(R.id.file_icon2);
                                story.setAnimationListener(
                                        new Animation.AnimationListener() {
                                            @Override
                                            public final void onAnimationStart(
                                                    final Animation animation) {
                                            }

                                            @Override
                                            public final void onAnimationEnd(
                                                    final Animation animation) {
                                                try {
                                                    final Matrix matrix = new Matrix();
                                                    matrix.preScale(-1.0f, 1.0f);
                                                    final Bitmap b = ((BitmapDrawable) bubbleIcon.getDrawable()).getBitmap();
                                                    final Bitmap b1 = Bitmap.createBitmap(b, 0, 0, b.getWidth(),
                                                            b.getHeight(), matrix, false);
                                                    b1.setDensity(160);
                                                    bubbleIcon.setImageBitmap(b1);
                                                    bubbleIcon.startAnimation(story2);
                                                } catch (final Throwable e) {

                                                    activity.listView.performItemClick(null, secondRowIndex, getItemId(secondRowIndex));
                                                }
                                            }

                                            @Override
                                            public final void onAnimationRepeat(
                                                    final Animation animation) {
                                            }
                                        }
                                );

                                if (bubbleIcon != null && BoxItemHelper.isFolder(s)) {
                                    bubbleIcon.startAnimation(story);
                                } else {
                                    activity.listView.performItemClick(null, secondRowIndex, getItemId(secondRowIndex));
                                }
                            }
                        }
                    }
            );

            holder.titleAlt.setText(getItemName(s));
            if (BoxItemHelper.isFolder(s)) {
                // Folder handling mirrors the left side, using the Alt views and the right item's
                // id and name.
                holder.playNowButtonAlt.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public final void onClick(View v) {
                                activity.boxFolderId = folderId;
                                activity.boxFolderPath = s.getId();
                                activity.dialogMessage = getItemName(s);
                                MainActivity.startDriveTask();
                            }
                        }
                );
                if (!Settings.isPlayButtonEnabled()) {
                    holder.playNowButtonAlt.setVisibility(View.GONE);
                }
                if (!AlbumArtCache.getInstance().cacheRoot.equals("NONE")) {
                    AlbumArtCache.getInstance().loadBoxThumb(s.getId(), ((BoxAndroidFolder) s).getName(), (ImageView) holder.iconAlt);
                }
                holder.iconAlt.enabled = false;
                holder.moreButtonAlt.setVisibility(View.VISIBLE);
                holder.moreButtonAlt.setOnTouchListener(
                        new View.OnTouchListener() {
                            @Override
                            public final boolean onTouch(final View v, final MotionEvent event) {
                                if (activity.active) {
                                    if (event.getAction() == MotionEvent.ACTION_UP) {
                                        activity.boxFolderId = folderId;
                                        activity.boxFolderPath = s.getId();
                                        activity.dialogMessage = getItemName(s);
                                        // Unlike the left folder menu, the right one always takes
                                        // the static position as its left edge, whatever the theme
                                        // orientation.
                                        final BoxFolderMenuDialog fragment = new BoxFolderMenuDialog(
                                                activity,
                                                (int) event.getRawY() - v.getHeight(),
                                                position);
                                        fragment.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
                                        fragment.show();
                                    }
                                }
                                return false;
                            }
                        }
                );
            } else if (BoxItemHelper.getAudioFormatRank(s) <= 2) {
                holder.titleAlt.setPadding(padding, padding, padding, padding);
                holder.titleAlt.setLines(2);


                holder.titleAlt.setGravity(Gravity.CENTER_VERTICAL);
                holder.subtitleAlt.setVisibility(View.GONE);

                final ViewHolder vh = new ViewHolder();
                vh.backgroundImage = holder.secondPlayView;
                vh.icon = holder.iconAlt;
                vh.title = holder.titleAlt;
                vh.subtitle = holder.subtitleAlt;
                holders.remove(idString2);
                holders.put(idString2, vh);

                holder.subtitleAlt.setText("");
                if (holder.subtitleAlt != null) {
                    if (activity.currentSongPath.equals(s.getId())
                            ) {
                        if (MainActivity.colorEnabled) {
                            holder.titleAlt.setTextColor(MainActivity.highlightTextColor);
                            holder.subtitleAlt
                                    .setTextColor(MainActivity.highlightTextColor);
                        } else {
                            holder.titleAlt.setTextColor(MainActivity.theme.accentColor2);
                            holder.subtitleAlt
                                    .setTextColor(MainActivity.theme.accentColor2);
                        }
                        holder.secondPlayView.setVisibility(View.VISIBLE);
                        holder.iconAlt.setVisibility(View.GONE);
                        startIconAnimation(holder.secondPlayView);


                    } else {
                        // As on the left, a recycled secondPlayView that is being animated
                        // interrupts the loader thread and clears currentIcon.
                        if (currentIcon != null) {
                            if (holder.secondPlayView.equals(currentIcon)) {
                                if (activity.loaderThread != null) {
                                    activity.loaderThread.interrupt();
                                }
                                currentIcon = null;
                            }
                        }

                        if (MainActivity.colorEnabled) {
                            if (MainActivity.coverDrawable2 != null) {
                                holder.iconAlt.setImageDrawable(MainActivity.coverDrawable2);
                            }
                        } else {
                            holder.iconAlt.setImageResource(MainActivity.theme.accentColor);
                        }

                        if (!MainActivity.colorEnabled) {
                            holder.titleAlt.setTextColor(MainActivity.theme.normalTextColorValue);
                            holder.subtitleAlt
                                    .setTextColor(MainActivity.theme.secondaryTextColor);
                        } else {
                            holder.titleAlt.setTextColor(MainActivity.textColor);
                            holder.subtitleAlt
                                    .setTextColor(MainActivity.textColor);
                        }
                        holder.iconAlt.setVisibility(View.VISIBLE);
                        holder.secondPlayView.setVisibility(View.GONE);

                    }

                    holder.moreButtonAlt.setOnTouchListener(
                            new View.OnTouchListener() {
                                @Override
                                public final boolean onTouch(final View v, final MotionEvent event) {
                                    if (activity.active) {
                                        if (event.getAction() == MotionEvent.ACTION_UP) {
                                            showItemMenu(v, event, s);
                                        }
                                    }
                                    return false;
                                }
                            }
                    );
                }
            } else {
                holder.moreButtonAlt.setVisibility(View.GONE);
            }

            // Both halves are made visible, because a recycled row may have had its right half
            // hidden.
            holder.mainLayout.setVisibility(View.VISIBLE);
            holder.mainLayoutAlt.setVisibility(View.VISIBLE);
        } else {
            holder.mainLayout.setVisibility(View.VISIBLE);
            holder.mainLayoutAlt.setVisibility(View.GONE);
        }



        return rowView;
    }

    /**
     * Stores the folder, item id and item name on the activity, then shows the song menu with its
     * top at the raw touch Y minus the touched view's height, using the dialog_animation window
     * style.
     */
    protected final void showItemMenu(final View v, final MotionEvent event, BoxTypedObject s) {

        activity.boxFolderId = folderId;
        activity.boxFolderPath = s.getId();
        activity.dialogMessage = getItemName(s);


        final BoxSongMenuDialog fragment = new BoxSongMenuDialog(
                activity,
                (int) event.getRawY() - v.getHeight()
        );
        fragment.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
        fragment.show();
    }

    static int lastIndex = 0;

    /**
     * Only BoxAndroidFile and BoxAndroidFolder have names here; any other type, and null, gives
     * the text unknown type.
     */
    static String getItemName(BoxTypedObject s)
    {
        if (s instanceof BoxAndroidFile)
        {
            return ((BoxAndroidFile)s).getName();
        }
        else if (s instanceof BoxAndroidFolder)
        {
            return ((BoxAndroidFolder)s).getName();
        }
        else
        {
            return "unknown type";
        }
    }

    /**
     * Index of the next frame, from 0 to 13, shared by all rows and kept from one song to the
     * next.
     */
    static int animFrame = 0;

    /**
     * Points currentIcon at the given view, interrupts any earlier loader thread, shows the first
     * frame and starts a new thread. The thread's run sends one frame message. If more than 120 ms
     * have passed since the last frame, run posts the Thread itself to animHandler with a 130 ms
     * delay. Handler runs a posted Runnable by calling its run, so the loop repeats about every
     * 130 ms while icon animation is enabled and the player is not prepared.
     */
    private void startIconAnimation(MyImageView icon) {

        BoxFileAdapter.currentIcon = icon;
        if (activity.loaderThread != null) {
            activity.loaderThread.interrupt();
        }
        BoxFileAdapter.currentIcon.setImageResource(R.drawable.one);
        activity.loaderThread = new Thread(
                new Runnable() {
                    @Override
                    public final void run() {
                        if (activity.iconAnimationEnabled) {
                            if (!PlayerServiceNewN.prepared) {
                                BoxFileAdapter.animHandler
                                        .sendEmptyMessage(1);
                                // Example: a frame at 1000 ms and a run at 1130 ms give 130 > 120,
                                // so the next run is scheduled. Keeping the 120 ms limit under the
                                // 130 ms delay lets each delayed run pass this check.
                                if (System.currentTimeMillis() - lastFrameTime > 120) {
                                    lastFrameTime = System
                                            .currentTimeMillis();
                                    BoxFileAdapter.animHandler.postDelayed(
                                            activity.loaderThread, 130);
                                }
                            }
                        }
                    }
                }
        );
        activity.loaderThread.start();
    }

    /**
     * Created with the no-argument constructor, so it uses the looper of the thread that first
     * loads the class. Each message draws frame animFrame into currentIcon, unless currentIcon is
     * null or the player is prepared, and then advances the counter.
     */
    static Handler animHandler = new Handler() {
        @Override
        public final void handleMessage(final Message msg) {
            try {
                if (currentIcon != null
                        && !PlayerServiceNewN.prepared
                        ) {
                    // Frames 0 to 6 step up through one to seven, and frames 7 to 13 step back
                    // down to one, so seven shows twice at the peak and one twice at the wrap; a
                    // full cycle is 14 messages.
                    switch (animFrame) {
                        case 0:
                            currentIcon.setImageResource(R.drawable.one);
                            break;
                        case 1:
                            currentIcon.setImageResource(R.drawable.two);
                            break;
                        case 2:
                            currentIcon.setImageResource(R.drawable.three);
                            break;
                        case 3:
                            currentIcon.setImageResource(R.drawable.four);
                            break;
                        case 4:
                            currentIcon.setImageResource(R.drawable.five);
                            break;
                        case 5:
                            currentIcon.setImageResource(R.drawable.six);
                            break;
                        case 6:
                            currentIcon.setImageResource(R.drawable.seven);
                            break;
                        case 7:
                            currentIcon.setImageResource(R.drawable.seven);
                            break;
                        case 8:
                            currentIcon.setImageResource(R.drawable.six);
                            break;
                        case 9:
                            currentIcon.setImageResource(R.drawable.five);
                            break;
                        case 10:
                            currentIcon.setImageResource(R.drawable.four);
                            break;
                        case 11:
                            currentIcon.setImageResource(R.drawable.three);
                            break;
                        case 12:
                            currentIcon.setImageResource(R.drawable.two);
                            break;
                        case 13:
                            currentIcon.setImageResource(R.drawable.one);
                            break;
                        default:
                            break;
                    }
                }
                // The counter advances even when nothing is drawn, and wraps from 13 back to 0.
                animFrame = animFrame + 1;
                if (animFrame > 13) {
                    animFrame = 0;
                }
            } catch (final Throwable e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Time of the last scheduled frame, read and written by the loader thread's run.
     */
    long lastFrameTime = 0;

    /**
     * Only forwards to BaseAdapter, which makes attached list views ask for the count and rows
     * again.
     */
    @Override
    public final void notifyDataSetChanged()
    {
        super.notifyDataSetChanged();
    }
}
