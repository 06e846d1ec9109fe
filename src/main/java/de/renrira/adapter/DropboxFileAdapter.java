/*
 * Turns a Dropbox folder listing into a list of two-entry rows and drives the "now playing"
 * animation for the current song. setFiles filters the listing and orders it as folders first,
 * then audio files, padding each group with null so that it fills whole pairs; getCount and
 * getView then treat every two entries of fileItems as one row. getView picks a layout code from
 * the row's position and content, inflates or recycles a FileRowHolder, and wires each half's
 * clicks, folder flip animation, play button and menu dialogs. Before a folder task or dialog
 * starts, the listeners write searchQuery, dropboxFolderPath and dropboxTitle into the activity.
 * The animation spans all adapter instances: startFrameAnimation sets the static activeImageView
 * and the activity's loaderThread, which keeps sending messages to the static animationHandler so
 * it advances frames.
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
import android.widget.TextView;

import com.dropbox.sync.android.DbxFileInfo;

import de.renrira.audioutils.PlayerServiceNewN;
import de.renrira.beat.AlbumArtCache;
import de.renrira.beat.MainActivity;
import de.renrira.beat.R;
import de.renrira.dialog.DropboxFolderMenuDialog;
import de.renrira.dialog.DropboxSongMenuDialog;
import de.renrira.graphics.BubbleImageView;
import de.renrira.graphics.MyImageView;
import de.renrira.holder.FileRowHolder;
import de.renrira.model.ListRow;
import de.renrira.utils.DeviceUtils;
import de.renrira.utils.DropboxUtils;
import de.renrira.utils.ScreenUtils;
import de.renrira.utils.Settings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class DropboxFileAdapter extends BaseAdapter {
    /**
     * Static, so it is shared by every adapter; getView resets it to 0 on each call, and the
     * folder menu listeners use it as the dialog's left offset.
     */
    static int itemWidth;
    public ArrayList<String> selectedPaths;
    MainActivity activity;
    String currentFolder;
    /**
     * Taken from the theme's column width on every getView call and halved while
     * MainActivity.isLoading is true, then handed to each new FileRowHolder.
     */
    private static int thumbnailSize;
    /**
     * Recomputed on every getView call as half the default display width in pixels.
     */
    int halfScreenWidth;

    // frames veraenderlich
    static MyImageView activeImageView;
    /**
     * Index of the next frame to draw, cycling through 0..13; static like the handler that
     * advances it.
     */
    static int animationCounter = 0;
    static int animationFrame = 0;

    Bitmap[] frameBitmaps = new Bitmap[10];

    /**
     * A Handler built without a Looper argument binds to the Looper of the thread that initializes
     * this class, and handleMessage runs there; each message, whatever its what value, draws one
     * frame and advances the counter.
     */
    static Handler animationHandler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            try {

                // No frame is drawn while there is no active view or while
                // PlayerServiceNewN.prepared is true, but the counter below still advances, so the
                // sequence resumes mid-cycle.
                if (activeImageView != null && !PlayerServiceNewN.prepared) {

                    // Frames 0..6 step up from one to seven and frames 7..13 step back down, so
                    // the image ping-pongs; seven shows twice at the turn, and one shows at frame
                    // 13 and again at frame 0.
                    switch (animationFrame) {
                        case (0):
                            activeImageView.setImageResource(R.drawable.one);
                            break;
                        case (1):
                            activeImageView.setImageResource(R.drawable.two);
                            break;
                        case (2):
                            activeImageView.setImageResource(R.drawable.three);
                            break;
                        case (3):
                            activeImageView.setImageResource(R.drawable.four);
                            break;
                        case (4):
                            activeImageView.setImageResource(R.drawable.five);
                            break;
                        case (5):
                            activeImageView.setImageResource(R.drawable.six);
                            break;
                        case (6):
                            activeImageView.setImageResource(R.drawable.seven);
                            break;
                        case (7):
                            activeImageView.setImageResource(R.drawable.seven);
                            break;
                        case (8):
                            activeImageView.setImageResource(R.drawable.six);
                            break;
                        case (9):
                            activeImageView.setImageResource(R.drawable.five);
                            break;
                        case (10):
                            activeImageView.setImageResource(R.drawable.four);
                            break;
                        case (11):
                            activeImageView.setImageResource(R.drawable.three);
                            break;
                        case (12):
                            activeImageView.setImageResource(R.drawable.two);
                            break;
                        case (13):
                            activeImageView.setImageResource(R.drawable.one);

                            break;

                    }
                }

                // Wrapping after 13 gives a cycle of 14 messages; at the 130 ms post delay used in
                // startFrameAnimation, that is about 1.8 s per full swing.
                if (++animationFrame > 13) {
                    animationFrame = 0;
                }

            } catch (Throwable e) {
                // A failure while drawing a frame is printed and swallowed, so later messages
                // still run.
                e.printStackTrace();
            }
        }
    };

    int selectedIndex = 0;

    private final LayoutInflater inflater;

    public List<DbxFileInfo> fileItems = new ArrayList<DbxFileInfo>();

    int scrollOffset = 0;

    /**
     * Passed to updateBackgroundImage on the first bind after the activity was paused.
     */
    boolean refreshEnabled = true;

    /**
     * Time of the last posted frame tick; startFrameAnimation posts again only if more than 120 ms
     * have passed since then.
     */
    long lastFrameTime = 0;

    /**
     * Replaced in the constructor by 8 dp in pixels, rounded: density 2.0 gives 16.5, stored as
     * 16. Used as title padding for song entries.
     */
    int paddingPx = 1;
    boolean isLoading = false;
    long lastClickTime = 0;

    /**
     * Maps each song path to the views last bound for it; a path bound again replaces the older
     * entry.
     */
    HashMap<String, ViewHolder> holdersByPath = new HashMap<String, ViewHolder>();

    String lastPath = "";
    HashMap<String, String> titleCache = new HashMap<String, String>();

    /**
     * Does nothing on an empty list, so the previous fileItems stay shown. It also removes null
     * entries from the caller's list in place; the i-- makes the same index be checked again after
     * the shift.
     */
    public final void setFiles(List<DbxFileInfo> files2) {
        int i = 0;

        if (files2.size() > 0) {
            for (i = 0; i < files2.size(); i++) {
                if (files2.get(i) == null) {
                    files2.remove(i);
                    i--;
                }
            }

            i = 0;

            ArrayList<DbxFileInfo> folders = new ArrayList<DbxFileInfo>();
            ArrayList<DbxFileInfo> files = new ArrayList<DbxFileInfo>();
            while (i < files2.size()) {
                // Folders whose path equals an entry of activity.hiddenFolders are dropped;
                // non-folders are kept only when DropboxUtils.audioType returns 2 or less, the
                // same test getView uses to treat an entry as a song.
                if (DropboxUtils.isFolder(files2.get(i))) {
                    boolean isOk = true;
                    for (int s = 0; s < activity.hiddenFolders.size(); s++) {
                        if (files2.get(i).path.equals(activity.hiddenFolders.get(s))) {
                            isOk = false;
                        }
                    }
                    if (isOk) {
                        folders.add(files2.get(i));
                    }

                } else {
                    if (DropboxUtils.audioType(files2.get(i)) <= 2) {
                        files.add(files2.get(i));
                    }

                }
                i++;
            }

            if (fileItems == null) {
                fileItems = new ArrayList<DbxFileInfo>();
            }
            // Example: 3 folders and 2 songs give [f1, f2, f3, null, s1, s2], six entries and
            // three rows: (f1, f2), (f3, empty right slot), (s1, s2). The second pad below is
            // needed only when the song count is odd.
            fileItems.clear();
            for (int ia = 0; ia < folders.size(); ia++) {
                fileItems.add(folders.get(ia));
            }
            // pad so that folders and files each fill whole rows of two
            if (!isEven(fileItems.size())) {
                fileItems.add(null);
            }
            for (int ia = 0; ia < files.size(); ia++) {
                fileItems.add(files.get(ia));
            }
            if (!isEven(fileItems.size())) {
                fileItems.add(null);
            }

            // Called only when the input was non-empty; a list whose entries are all hidden or
            // filtered out still clears fileItems and notifies, so the list shows empty.
            this.notifyDataSetChanged();
        }

    }

    /**
     * Sizes are never negative here, so val % 2 is 0 or 1.
     */
    private static boolean isEven(final int val) {
        return (val % 2) == 0;
    }

    @Override
    public final void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Each new adapter registers itself as activity.dropboxAdapter, replacing the one the activity
     * held before. It also marks MainActivity visible and hides the header.
     */
    public DropboxFileAdapter(final MainActivity context, final String currentFolder) {
        this.currentFolder = currentFolder;
        this.activity = context;
        this.selectedPaths = new ArrayList<String>();
        isLoading = false;


        inflater = LayoutInflater.from(context);

        MainActivity.isVisible = true;

        activity.headerVisible = false;
        // 8 dp converted with the display density, with +0.5 rounding to the nearest pixel.
        paddingPx = (int) ((8 * context.getResources().getDisplayMetrics().density) + 0.5f);

        activity.dropboxAdapter = this;

        MainActivity.getInstance().updateBackgroundImage(false);
    }

    @Override
    public final int getCount() {
        if (fileItems != null) {
            return fileItems.size() / 2;
        }
        return 0;
    }

    /**
     * Takes a flat index into fileItems, not a row position; returns null past the end and for
     * padding slots.
     */
    public final DbxFileInfo getFile(final int position) {
        if (fileItems != null && fileItems.size() > position) {
            return fileItems.get(position);
        }
        return null;
    }

    @Override
    public final Object getItem(final int position) {
        return getFile(position);
    }

    @Override
    public final long getItemId(final int position) {
        return position;
    }

    @SuppressLint("NewApi")
    @Override
    public final View getView(int position, View convertView, ViewGroup viewGroup) {
        View rowView = convertView;

        thumbnailSize = MainActivity.theme.columnWidth;
        itemWidth = 0;
        this.halfScreenWidth = activity.activity.getWindowManager().getDefaultDisplay().getWidth() / 2;

        if (MainActivity.isLoading) {
            thumbnailSize = thumbnailSize / 2;
        }
        // each row shows two items
        final int positionFinal = (position * 2);
        // Row 2, for example, shows entries 4 and 5.
        final int positionFinal2 = positionFinal + 1;

        final DbxFileInfo file = getFile(positionFinal);

        // Padding only ever fills the odd, right-hand slot, so a null left entry means the row
        // lies past the list. The plain View returned has no tag, so if it comes back as
        // convertView a new holder is inflated.
        if (file == null) {
            return new View(activity);
        }

        boolean isTopItem = false;
        String pathTmp = file.path.toString();
        final DbxFileInfo file2 = getFile(positionFinal2);
        String pathTmp2 = "";
        if (file2 != null) {
            pathTmp2 = file2.path.toString();
        }

        FileRowHolder holder = null;
        int type = 0;
        boolean wasFolder = false;

        boolean reuse;

        wasFolder = DropboxUtils.isFolder(file);
        int count = getCount();

        // Layout codes: folders use 1 for the first row, 2 for the last and 0 otherwise, and 3 for
        // a first row with no right entry; files use 5, 6 and 4 the same way, and 7 for a first
        // row with no right entry. File codes 5 and 7 occur only when there are no visible
        // folders, because folders always come first.
        if (DropboxUtils.isFolder(file)) {
            if (position == 0) {
                type = 1;
            } else if (position == (count - 1)) {
                type = 2;
            } else {
                type = 0;
            }

            // get top item
            if (file2 == null && position == 0) {
                type = 3;
            }

        } else {
            if (position == 0) {
                type = 5;
            } else if (position == (count - 1)) {
                type = 6;
            } else {
                type = 4;
            }

            // get top item
            if (file2 == null && position == 0) {
                type = 7;
            }

        }

        // The device offset is added before the comparison with the recycled holder and removed
        // again before the layout switch.
        if (DeviceUtils.isTablet()) {
            type += 1000;
        } else {
            type += 2000;
        }

        if (!wasFolder && position == 0) {
            isTopItem = true;
        }

        if (convertView != null) {
            holder = (FileRowHolder) convertView.getTag();
        }

        // Despite its name, reuse == true means a fresh row is inflated; it is set when the
        // recycled holder's type or column mode differs from what this row needs.
        if (holder != null && (type != holder.type || holder.twoColumns != MainActivity.theme.adaptiveTheme)) {
            reuse = true;
        } else {
            reuse = false;
        }

        if (file != null) {
            // A row showing the current song, in either half, is always inflated fresh rather than
            // recycled.
            if (pathTmp.equals(activity.currentSongPath)) {
                reuse = true;
            }
        }

        if (file2 != null) {
            if (pathTmp2.equals(activity.currentSongPath)) {
                reuse = true;
            }
        }

        // A recycled row whose play view is the one being animated is not rebound either; fresh
        // views are inflated for this position.
        if (holder != null && activeImageView != null) {
            if (holder.playView != null) {
                if (holder.playView.equals(activeImageView)) {
                    reuse = true;
                }
            }
            if (holder.secondPlayView != null) {
                if (holder.secondPlayView.equals(activeImageView)) {
                    reuse = true;
                }
            }
        }

        if (holder == null || reuse) {

            type = type - (DeviceUtils.isTablet() ? 1000 : 2000);

            // Codes 0..7 are all covered: every folder row uses the two-pane layout, vertical or
            // not, and file codes 4 and 6 share list_item_file.
            switch (type) {


                case 4:

                    rowView = inflater.inflate(R.layout.list_item_file, viewGroup, false);
                    break;


                case 0:
                case 1:
                case 2:
                case 3:

                    if (MainActivity.theme.adaptiveTheme) {
                        rowView = inflater.inflate(R.layout.list_item_two_pane_start, viewGroup, false);
                    } else {
                        rowView = inflater.inflate(R.layout.list_item_two_pane_start_vert, viewGroup, false);
                    }
                    break;

                case 5:
                    rowView = inflater.inflate(R.layout.list_item_file_start, viewGroup, false);
                    break;

                case 6:
                    rowView = inflater.inflate(R.layout.list_item_file, viewGroup, false);
                    break;

                case 7:
                    rowView = inflater.inflate(R.layout.list_item_file_end_single, viewGroup, false);
                    break;

            }

            // The holder stores the base code 0..7, after the device offset has been removed.
            holder = new de.renrira.holder.FileRowHolder(rowView, isTopItem, type, thumbnailSize, "nope", itemWidth, wasFolder);
            rowView.setTag(holder);

        }

        if (position == 0) {

            // Only the first row hands the current folder and its header views to AlbumArtCache to
            // load folder art.
            ListRow listRow = new ListRow(currentFolder, null, null, true, 400, 400, holder.title, holder.subtitle, holder.moreButton, holder.mainLayout);

            AlbumArtCache.getInstance().loadDropboxArt(listRow);
        }

        boolean loadUri2 = false;

        // Every row except the first hides its placeholder view.
        if (position != 0) {
            loadUri2 = true;
        }

        if (loadUri2) {
            if (holder.placeHolder != null) {
                holder.placeHolder.setVisibility(View.GONE);
            }
        }

        if (file2 != null) {
            holder.titleAlt.setText(getFileName(file2));
        }

        holder.mainLayout.setSoundEffectsEnabled(false);
        // The left half's click flips a folder icon through the to_middle and from_middle
        // animations and then clicks the list item; any other entry, or a row with no icon view,
        // is clicked at once.
        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            private BubbleImageView icon;

            @Override
            public final void onClick(final View v) {

                // Clicks are ignored when there is no MainActivity instance or the activity is not
                // active.
                if (MainActivity.getInstance() == null) {
                    return;
                }

                if (!DropboxFileAdapter.this.activity.active) {
                    return;
                }


                Animation animation1 = AnimationUtils.loadAnimation(MainActivity.getInstance(), R.anim.to_middle);

                final Animation animation2 = AnimationUtils.loadAnimation(MainActivity.getInstance(), R.anim.from_middle);

                animation2.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The list's item listener receives the flat index positionFinal and its
                        // equal id, not the row position.
                        activity.listView.performItemClick(null, positionFinal, getItemId(positionFinal));
                    }
                });


                icon = (BubbleImageView) v.findViewById(R.id.file_icon);


                animation1.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        try {
                            // mirror the icon halfway through the flip
                            Matrix transformation = new Matrix();
                            transformation.preScale(-1, 1);

                            Bitmap bitm = null;
                            bitm = ((BitmapDrawable) icon.getDrawable()).getBitmap();

                            Bitmap midBitmap = Bitmap.createBitmap(bitm, 0, 0, bitm.getWidth(), bitm.getHeight(), transformation, false);

                            // 160 is the medium-density baseline, so the ImageView scales the
                            // mirrored copy as an mdpi bitmap.
                            midBitmap.setDensity(160);

                            icon.setImageBitmap(midBitmap);
                            icon.startAnimation(animation2);
                        } catch (Throwable e) {
                            activity.listView.performItemClick(null, positionFinal, getItemId(positionFinal));
                        }


                    }
                });

                if (icon != null && DropboxUtils.isFolder(file)) {
                    icon.startAnimation(animation1);
                } else {
                    activity.listView.performItemClick(null, positionFinal, getItemId(positionFinal));
                }
            }
        });
        // END ON MAIN CLICK

        // title
        holder.title.setText(getFileName(file));

        // PLAIN LEFT MARGIN
        if (holder.topLayout != null) {
            holder.topLayout.setVisibility(View.GONE);
        }

        // START LEFT COLUMN
        if (MainActivity.isPaused) {
            MainActivity.getInstance().updateBackgroundImage(refreshEnabled);
        }
        MainActivity.isPaused = false;

        // FOLDERS
        if (DropboxUtils.isFolder(file)) {
            // The folder's path and name are written to the activity before startBoxTask is
            // called.
            holder.playNowButton.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    activity.searchQuery = currentFolder;
                    activity.dropboxFolderPath = file.path.toString();
                    activity.dropboxTitle = getFileName(file);
                    MainActivity.startBoxTask();
                }
            });

            if (!Settings.isPlayButtonEnabled()) {
                holder.playNowButton.setVisibility(View.GONE);
            }

            holder.icon.enabled = false;
            // Thumbnails are requested only when the cache root is not the string "NONE".
            if (!AlbumArtCache.getInstance().cacheRoot.equals("NONE")) {

                AlbumArtCache.getInstance().loadDropboxThumb(file, holder.icon);
            }

            // Opens the folder menu on ACTION_UP and returns false, so the touch is never
            // consumed. The dialog's top is the touch's raw Y minus the button height; its left is
            // itemWidth, or half the screen width in the two-column theme (1080 px wide gives
            // 540).
            holder.moreButton.setOnTouchListener(new View.OnTouchListener() {
                public final boolean onTouch(View view, MotionEvent event) {
                    if (DropboxFileAdapter.this.activity.active) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {

                            activity.searchQuery = currentFolder;
                            activity.dropboxFolderPath = file.path.toString();
                            activity.dropboxTitle = getFileName(file);

                            int newLeft = itemWidth;
                            if (MainActivity.theme.adaptiveTheme) {
                                newLeft = ScreenUtils.getScreenWidth(activity) / 2;
                            }


                            final DropboxFolderMenuDialog dialog = new DropboxFolderMenuDialog(activity, (int) event.getRawY() - view.getHeight(), newLeft);
                            dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
                            dialog.show();
                            return false;
                        }
                    }


                    return false;
                }
            });
        }
        // start song buttons
        else if (DropboxUtils.audioType(file) <= 2) {
            holder.title.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
            holder.title.setLines(2);
            holder.title.setGravity(Gravity.CENTER_VERTICAL);
            holder.subtitle.setVisibility(View.GONE);

            ViewHolder holderActual = new ViewHolder();
            holderActual.imageView = holder.playView;
            holderActual.bubbleIcon = holder.icon;
            holderActual.titleView = holder.title;
            holderActual.subtitleView = holder.subtitle;

            // The key is the left entry's path, and the value holds the play view, icon, title and
            // subtitle just bound to it.
            holdersByPath.remove(pathTmp);
            holdersByPath.put(pathTmp, holderActual);

            holder.subtitle.setText("");

            // For the playing song, the text takes the highlight color, the icon is swapped for
            // the play view and its frame animation is started.
            if (activity.currentSongPath.equals(file.path.toString())) {
                if (!MainActivity.colorEnabled) {
                    holder.title.setTextColor(MainActivity.theme.accentColor2);
                    holder.subtitle.setTextColor(MainActivity.theme.accentColor2);
                } else {
                    holder.title.setTextColor(MainActivity.darkColor);
                    holder.subtitle.setTextColor(MainActivity.darkColor);
                }
                holder.icon.setVisibility(View.GONE);
                holder.playView.setVisibility(View.VISIBLE);

                startFrameAnimation(holder.playView);

            } else {
                holder.icon.setVisibility(View.VISIBLE);

                holder.playView.setVisibility(View.GONE);

                // This recycled play view was animating but now shows another song, so the loader
                // thread is interrupted and activeImageView is cleared; the handler then stops
                // drawing into it.
                if (activeImageView != null && holder.playView.equals(activeImageView)) {
                    if (activity.loaderThread != null) {
                        activity.loaderThread.interrupt();
                    }
                    activeImageView = null;
                }
                // With colors enabled, the shared cover drawable is shown, if one exists;
                // otherwise the theme's accentColor is used as a drawable resource id.
                if (MainActivity.colorEnabled) {
                    if (MainActivity.coverDrawable2 != null) {
                        holder.icon.setImageDrawable(MainActivity.coverDrawable2);
                    }
                } else {
                    holder.icon.setImageResource(MainActivity.theme.accentColor);
                }

                if (!MainActivity.colorEnabled) {
                    holder.title.setTextColor(MainActivity.theme.normalTextColorValue);
                    holder.subtitle.setTextColor(MainActivity.theme.secondaryTextColor);
                } else {
                    holder.title.setTextColor(MainActivity.textColor);
                    holder.subtitle.setTextColor(MainActivity.textColor);
                }

                holder.playView.setVisibility(View.GONE);
                holder.icon.setVisibility(View.VISIBLE);

            }


            // The song menu opens on ACTION_UP; false is returned so the touch still reaches other
            // handlers.
            holder.moreButton.setOnTouchListener(new View.OnTouchListener() {
                public final boolean onTouch(View view, MotionEvent event) {
                    if (DropboxFileAdapter.this.activity.active) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            showFileMenu(view, event, file);
                        }
                    }

                    return false;
                }
            });
        } else {
            holder.moreButton.setVisibility(View.GONE);
        }
        // END LEFT

        // START RIGHT SIDE
        if (file2 != null) {

            if (!AlbumArtCache.getInstance().cacheRoot.equals("NONE")) {
                AlbumArtCache.getInstance().loadDropboxThumb(file2, holder.iconAlt);
            }


            holder.mainLayoutAlt.setSoundEffectsEnabled(false);
            holder.mainLayoutAlt.setOnClickListener(new View.OnClickListener() {
                private BubbleImageView icon;

                @Override
                public final void onClick(final View v) {

                    if (MainActivity.getInstance() == null) {
                        return;
                    }


                    if (!DropboxFileAdapter.this.activity.active) {
                        return;
                    }

                    Animation animation1 = AnimationUtils.loadAnimation(MainActivity.getInstance(), R.anim.to_middle);

                    final Animation animation2 = AnimationUtils.loadAnimation(MainActivity.getInstance(), R.anim.from_middle);
                    animation2.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                            activity.listView.performItemClick(null, positionFinal2, getItemId(positionFinal2));
                        }
                    });


                    // The right half's icon has its own id, file_icon2, inside mainLayoutAlt.
                    icon = (BubbleImageView) v.findViewById(R.id.file_icon2);


                    animation1.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            try {
                                Matrix m = new Matrix();
                                m.preScale(-1f, 1f);

                                final Bitmap bitmap = ((BitmapDrawable) icon.getDrawable()).getBitmap();

                                Bitmap midBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, false);

                                midBitmap.setDensity(160);
                                icon.setImageBitmap(midBitmap);
                                icon.startAnimation(animation2);
                            } catch (Throwable e) {
                                // As on the left, a failed flip falls back to the item click, here
                                // with entry positionFinal2.
                                activity.listView.performItemClick(null, positionFinal2, getItemId(positionFinal2));
                            }

                        }
                    });

                    if (icon != null && DropboxUtils.isFolder(file2)) {
                        icon.startAnimation(animation1);
                    } else {
                        activity.listView.performItemClick(null, positionFinal2, getItemId(positionFinal2));
                    }

                }
            });

            holder.titleAlt.setText(getFileName(file2));


            if (DropboxUtils.isFolder(file2)) {
                holder.playNowButtonAlt.setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View view) {
                        activity.searchQuery = currentFolder;
                        activity.dropboxFolderPath = file2.path.toString();
                        activity.dropboxTitle = getFileName(file2);
                        MainActivity.startBoxTask();
                    }
                });

                if (!Settings.isPlayButtonEnabled()) {
                    holder.playNowButtonAlt.setVisibility(View.GONE);
                }

                holder.iconAlt.enabled = false;
                // Shown again explicitly, because a recycled row may have hidden this button for a
                // non-song entry.
                holder.moreButtonAlt.setVisibility(View.VISIBLE);
                holder.moreButtonAlt.setOnTouchListener(new View.OnTouchListener() {
                    public final boolean onTouch(View view, MotionEvent event) {
                        if (DropboxFileAdapter.this.activity.active) {
                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                activity.searchQuery = currentFolder;
                                activity.dropboxFolderPath = file2.path.toString();
                                activity.dropboxTitle = getFileName(file2);

                                // The right folder menu always uses itemWidth as its left offset;
                                // the two-column adjustment applies only on the left.
                                int newLeft = itemWidth;


                                final DropboxFolderMenuDialog dialog = new DropboxFolderMenuDialog(activity, (int) event.getRawY() - view.getHeight(), newLeft);
                                dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
                                dialog.show();
                                return false;
                            }
                        }
                        return false;
                    }
                });
            }
            // SONG
            else if (DropboxUtils.audioType(file2) <= 2) {
                holder.titleAlt.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
                holder.titleAlt.setLines(2);
                holder.titleAlt.setGravity(Gravity.CENTER_VERTICAL);
                holder.subtitleAlt.setVisibility(View.GONE);

                ViewHolder holderActual2 = new ViewHolder();
                holderActual2.imageView = holder.secondPlayView;
                holderActual2.bubbleIcon = holder.iconAlt;
                holderActual2.titleView = holder.titleAlt;
                holderActual2.subtitleView = holder.subtitleAlt;

                // Same replacement rule as the left: the path now maps to the right half's views.
                holdersByPath.remove(pathTmp2);
                holdersByPath.put(pathTmp2, holderActual2);

                holder.subtitleAlt.setText("");

                if (holder.subtitleAlt != null) {
                    if (activity.currentSongPath.equals(file2.path.toString())) {
                        if (MainActivity.colorEnabled) {
                            holder.titleAlt.setTextColor(MainActivity.darkColor);
                            holder.subtitleAlt.setTextColor(MainActivity.darkColor);
                        } else {
                            holder.titleAlt.setTextColor(MainActivity.theme.accentColor2);
                            holder.subtitleAlt.setTextColor(MainActivity.theme.accentColor2);
                        }
                        holder.secondPlayView.setVisibility(View.VISIBLE);
                        holder.iconAlt.setVisibility(View.GONE);
                        startFrameAnimation(holder.secondPlayView);
                    } else {

                        // The same cleanup as the left half, for a recycled secondPlayView that
                        // now shows a song other than the current one.
                        if (activeImageView != null && holder.secondPlayView.equals(activeImageView)) {
                            if (activity.loaderThread != null) {
                                activity.loaderThread.interrupt();
                            }
                            activeImageView = null;
                        }

                        if (MainActivity.colorEnabled) {
                            if (MainActivity.coverDrawable2 != null) {
                                holder.iconAlt.setImageDrawable(MainActivity.coverDrawable2);
                            }
                        } else {
                            holder.iconAlt.setImageResource(MainActivity.theme.accentColor);
                        }

                        if (MainActivity.colorEnabled) {
                            holder.titleAlt.setTextColor(MainActivity.textColor);
                            holder.subtitleAlt.setTextColor(MainActivity.textColor);
                        } else {
                            holder.titleAlt.setTextColor(MainActivity.theme.normalTextColorValue);
                            holder.subtitleAlt.setTextColor(MainActivity.theme.secondaryTextColor);
                        }
                        holder.iconAlt.setVisibility(View.VISIBLE);
                        holder.secondPlayView.setVisibility(View.GONE);
                    }

                    holder.moreButtonAlt.setOnTouchListener(new View.OnTouchListener() {
                        public final boolean onTouch(View view, MotionEvent event) {
                            if (DropboxFileAdapter.this.activity.active) {
                                if (event.getAction() == MotionEvent.ACTION_UP) {
                                    showFileMenu(view, event, file2);
                                }
                            }

                            return false;
                        }
                    });
                }
            }
            // NEITHER FOLDER NOR SONG
            else {
                holder.moreButtonAlt.setVisibility(View.GONE);
            }
            holder.mainLayout.setVisibility(View.VISIBLE);
            holder.mainLayoutAlt.setVisibility(View.VISIBLE);

        } else {
            // NO RIGHT ITEM
            holder.mainLayout.setVisibility(View.VISIBLE);
            // With no right entry, the right half is hidden, so padding slots leave an empty
            // half-row.
            holder.mainLayoutAlt.setVisibility(View.GONE);
        }

        return rowView;

    }

    /**
     * Groups the views bound to one song entry so they can be looked up by path in holdersByPath.
     */
    public final class ViewHolder {
        public MyImageView imageView;
        public BubbleImageView bubbleIcon;
        public TextView titleView;
        public TextView subtitleView;
    }

    /**
     * Writes the entry's path and name into the activity, then opens the song menu with its top at
     * the touch's raw Y minus the view height.
     */
    protected final void showFileMenu(final View view, final MotionEvent event, DbxFileInfo file) {
        activity.searchQuery = currentFolder;
        activity.dropboxFolderPath = file.path.toString();
        activity.dropboxTitle = getFileName(file);

        final DropboxSongMenuDialog dialog = new DropboxSongMenuDialog(activity, (int) event.getRawY() - view.getHeight());
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
        dialog.show();

    }

    /**
     * Returns the last path segment: "/Music/a.mp3" gives "a.mp3". A path ending in "/" or with no
     * "/" is returned whole, because the substring is taken only when a character follows the last
     * slash.
     */
    static String getFileName(final DbxFileInfo file) {
        String temp = file.path.toString();
        int index = temp.lastIndexOf("/");
        if (index >= 0 && index + 1 < temp.length()) {
            temp = temp.substring(index + 1, temp.length());
        }
        return temp;
    }

    /**
     * Makes imageView2 the single animated view, interrupts any earlier loader thread, shows the
     * first frame, and starts a new loader. Its run sends one frame message and, if more than 120
     * ms have passed since lastFrameTime, posts whatever thread activity.loaderThread holds at
     * that moment back to the handler with a 130 ms delay. That later run executes on the
     * handler's thread and repeats the same check. The chain stops when animationEnabled is off,
     * when the player reports prepared, or when a run comes within 120 ms of the last tick.
     */
    private void startFrameAnimation(MyImageView imageView2) {
        activeImageView = imageView2;

        if (activity.loaderThread != null) {
            activity.loaderThread.interrupt();
        }
        activeImageView.setImageResource(R.drawable.one);

        activity.loaderThread = new Thread(new Runnable() {
            @Override
            public final void run() {
                if (activity.animationEnabled) {

                    if (PlayerServiceNewN.prepared) {
                        return;
                    }
                    animationHandler.sendEmptyMessage(1);

                    if (System.currentTimeMillis() - lastFrameTime > 120) {
                        lastFrameTime = System.currentTimeMillis();
                        animationHandler.postDelayed(activity.loaderThread, 130);
                    }
                }
            }
        });
        activity.loaderThread.start();
    }
}
