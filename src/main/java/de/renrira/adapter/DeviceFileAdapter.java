/*
 * Supplies a list view with rows that each show two file-system entries side by side, taken from
 * the `files` list in pairs (files 2i and 2i+1 for row i). getView chooses a row layout from
 * whether the first entry is a folder and where the row sits (first, middle, last or only), reuses
 * a FileRowHolder when it still fits, then binds titles, icons, menus and click flips for both
 * columns. For the first row of a listing that starts with a file, it also fills a header with the
 * folder name, a song count and tappable artist and album names. While binding, getView records
 * views by path in slotsByPath and bubblesByPath, so highlightPath can later restyle the playing
 * file or folder without rebinding. Static state (animatingImage, animationFrame,
 * animationHandler) drives one frame animation across all instances. updateFiles and removeByPath
 * replace or edit the list and rebuild visiblePaths, which getPath reads.
 */
package de.renrira.adapter;

import android.annotation.SuppressLint;
import android.app.FragmentTransaction;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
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

import de.renrira.audioutils.PlayerServiceNewN;
import de.renrira.beat.AlbumArtCache;
import de.renrira.beat.MainActivity;
import de.renrira.beat.R;
import de.renrira.dialog.FolderTopMenuDialog;
import de.renrira.dialog.PlaylistItemMenuDialog;
import de.renrira.dialog.SongMenuDialog;
import de.renrira.frags.SearchFragment;
import de.renrira.graphics.BubbleImageView;
import de.renrira.graphics.MyImageView;
import de.renrira.holder.FileRowHolder;
import de.renrira.model.DeviceItem;
import de.renrira.model.ListRow;
import de.renrira.utils.DeviceUtils;
import de.renrira.utils.FileUtils;
import de.renrira.utils.ScreenUtils;
import de.renrira.utils.Settings;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class DeviceFileAdapter extends BaseAdapter {

    /**
     * Created once in the constructor from the activity and used for every row inflation.
     */
    private final LayoutInflater inflater;
    /**
     * Selects menu and header behaviour: 1 opens PlaylistItemMenuDialog for songs instead of
     * SongMenuDialog, and 4 replaces the header's artist and album lists with the single album
     * cached for the first entry's path.
     */
    int mode;
    /**
     * Static, so across all adapter instances at most one view is animated. animateBubble sets it;
     * getView and the handler clear or read it when a recycled view no longer shows the playing
     * file.
     */
    static MyImageView animatingImage;
    /**
     * Horizontal offset passed to several menu dialogs. getView resets it to 0 on every call, and
     * no other assignment appears in this class.
     */
    static int dialogOffset;
    /**
     * When true, the header views of the first file row are hidden and activity.headerVisible
     * stays false.
     */
    boolean headerSuppressed = false;
    /**
     * Absolute paths of the non-null entries of files, in order. Indexes therefore match files
     * only up to the first null entry.
     */
    public ArrayList<String> visiblePaths = new ArrayList<String>();
    /**
     * Passed to updateBackgroundImage when a background refresh is pending; this class never
     * changes it.
     */
    boolean autoScroll = true;
    /**
     * Time of the last reschedule of the animation runnable in animateBubble, used to keep
     * reschedules at least 120 ms apart.
     */
    long lastAnimationTime = 0;
    /**
     * The no-argument Handler constructor binds it to the Looper of the thread that initialises
     * this class. Each message draws one frame into animatingImage and advances animationFrame.
     */
    static Handler animationHandler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            try {
                // Frames are drawn only while the player service is not yet prepared. The counter
                // below still advances when nothing is drawn.
                if (animatingImage != null && !PlayerServiceNewN.prepared) {
                    switch (animationFrame) {
                        case 0:
                            animatingImage.setImageResource(R.drawable.one);
                            break;

                        case 1:
                            animatingImage.setImageResource(R.drawable.two);
                            break;

                        case 2:
                            animatingImage.setImageResource(R.drawable.three);
                            break;

                        case 3:
                            animatingImage.setImageResource(R.drawable.four);
                            break;

                        case 4:
                            animatingImage.setImageResource(R.drawable.five);
                            break;

                        case 5:
                            animatingImage.setImageResource(R.drawable.six);
                            break;

                        case 6:
                            animatingImage.setImageResource(R.drawable.seven);
                            break;
                        case 7:
                            animatingImage.setImageResource(R.drawable.seven);
                            break;
                        case 8:
                            animatingImage.setImageResource(R.drawable.six);
                            break;
                        case 9:
                            animatingImage.setImageResource(R.drawable.five);
                            break;
                        case 10:
                            animatingImage.setImageResource(R.drawable.four);
                            break;
                        case 11:
                            animatingImage.setImageResource(R.drawable.three);
                            break;
                        case 12:
                            animatingImage.setImageResource(R.drawable.two);
                            break;
                        case 13:
                            animatingImage.setImageResource(R.drawable.one);
                            break;

                    }
                }
                // One cycle is 14 frames. Frames 0 to 6 show images one to seven, and 7 to 13 show
                // seven back down to one, so seven appears twice in a row. After 13 the counter
                // wraps to 0.
                animationFrame++;
                if (animationFrame > 13)
                    animationFrame = 0;
            } catch (Throwable th) {
                // Any failure while setting the image is printed and swallowed, so a bad frame
                // does not stop later messages from being handled.
                th.printStackTrace();
            }
        }


    };
    /**
     * Static frame index in the range 0 to 13, shared by every instance through the static
     * handler.
     */
    static int animationFrame = 0;
    /**
     * Filled only by the one-time folder scan in getView and never reset, so it reflects the first
     * folder bound by this adapter.
     */
    int songCount = 0;
    boolean folderScanned = false;
    /**
     * Half of the default display width in pixels, recomputed on each getView call.
     */
    int columnWidth;
    /**
     * Keys are the distinct artist names found for files of the scanned folder, so the map works
     * as a set; values are always empty strings.
     */
    HashMap<String, String> artistsByPath = new HashMap<String, String>();
    /**
     * Keys are the distinct album names found for the scanned folder, used like artistsByPath;
     * values are empty strings.
     */
    HashMap<String, String> albumsByPath = new HashMap<String, String>();
    /**
     * Maps each bound audio file's absolute path to the views of its column. highlightPath
     * restyles entries here without a full rebind.
     */
    HashMap<String, ViewSlot> slotsByPath = new HashMap<String, ViewSlot>();
    /**
     * Maps each bound folder's absolute path to its icon view. highlightPath toggles the enabled
     * flag on these icons.
     */
    HashMap<String, BubbleImageView> bubblesByPath = new HashMap<String, BubbleImageView>();
    /**
     * The last path passed to highlightPath; that call resets this path's slot on the next call.
     */
    String selectedPath = "";
    /**
     * Absolute path of the parent of the path given to updateFiles. An entry equal to it is titled
     * "..".
     */
    String parentPath = "";
    /**
     * Gatekeeper for highlightPath: folder icons and the previously selected slot are restyled
     * only when their path is a key here. The slot pass also runs when the map is empty.
     */
    public HashMap<String, String> customNames = new HashMap<String, String>();
    MainActivity activity;
    /**
     * Row i shows files[i*2] and files[i*2+1]. Null entries are allowed, and removeByPath pads an
     * odd list with one null.
     */
    public List<File> files = new ArrayList<File>();
    private Typeface typeface;


    /**
     * Loads the condensed light font from the app assets once, registers this adapter as
     * activity.listAdapter and marks the header hidden until a header row is bound. The last step
     * refreshes the background image without auto-scroll.
     */
    public DeviceFileAdapter(MainActivity activity, boolean headerSuppressed, int mode) {
        super();
        this.activity = activity;
        this.mode = mode;

        this.headerSuppressed = headerSuppressed;
        inflater = LayoutInflater.from(activity);
        typeface = Typeface.createFromAsset(activity.getAssets(), "robotocondensedlight.ttf");

        MainActivity.isVisible = true;
        activity.headerVisible = false;
        activity.listAdapter = this;
        MainActivity.getInstance().updateBackgroundImage(false);

    }

    /**
     * Runs the swap on the UI thread, so files, parentPath and visiblePaths change only there even
     * when the caller runs on a worker thread. The given list is kept by reference.
     */
    public final void updateFiles(final List<File> files, final String path) {


        activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {

                DeviceFileAdapter.this.files = files;
                // parentPath is updated only when both the path and its parent exist; otherwise
                // the previous value is kept.
                if (new File(path).exists() && new File(path).getParentFile().exists())
                    parentPath = new File(path).getParentFile().getAbsolutePath();
                if (parentPath == null)
                    parentPath = "KJHIOKLPKLJKHSD";
                notifyDataSetChanged();
                // Rebuilt from scratch, skipping null entries, so getPath indexes count only real
                // files.
                visiblePaths = new ArrayList<String>();
                if (DeviceFileAdapter.this.files != null)
                    for (File f : DeviceFileAdapter.this.files) {
                        if (f != null)
                            visiblePaths.add(f.getAbsolutePath());
                    }

            }
        });


    }

    /**
     * Integer division means an odd-sized list has no row for its last file: with 5 files, 5/2 = 2
     * rows, so files[4] is never shown. removeByPath pads odd lists with a null, which gives the
     * last file a row with an empty second column.
     */
    @Override
    public final int getCount() {
        // two files per row
        return files != null ? files.size() / 2 : 0;
    }


    /**
     * Returns null for a null list or an out-of-range index, because the exception is swallowed.
     * getView treats null as "no file in this column".
     */
    public final File getFileAt(int position) {
        try {
            return files != null ? files.get(position) : null;
        } catch (Throwable th1) {
            return null;
        }
    }

    /**
     * Takes a file index. The column click handlers pass the file indexes pos1 and pos2 to
     * performItemClick, so item-click listeners receive file indexes, not row positions.
     */
    @Override
    public final Object getItem(int i) {
        return getFileAt(i);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }


    /**
     * Binds one row in a fixed order: derive the row type, reuse or inflate the view, bind the
     * first column and its click flip, run the one-time folder scan, fill the header when needed,
     * then bind the second column or hide it.
     */
    @SuppressLint("NewApi")
    @Override
    public final View getView(int index, View view, ViewGroup parent) {
        // Halved while MainActivity.isLoading. It sizes the holder and the header thumbnail.
        int itemWidth = MainActivity.config.itemWidth;
        dialogOffset = 0;
        columnWidth = this.activity.hostActivity.getWindowManager().getDefaultDisplay().getWidth() / 2;
        if (MainActivity.isLoading)
            itemWidth /= 2;
        // Row index to file indexes, for example row 3 covers files 6 and 7.
        final int pos1 = index * 2;
        final int pos2 = index * 2 + 1;//2 columns
        FileRowHolder holder;
        final File file1 = getFileAt(pos1);

        // An empty untagged view is returned when the first column has no file. If it is offered
        // back for reuse, its null tag forces a fresh holder.
        if (file1 == null) {
            View dummy = new View(this.activity);
            return dummy;
        }
        String path1 = file1.getAbsolutePath();
        final File file2 = getFileAt(pos2);
        String path2 = file2 != null ? file2.getAbsolutePath() : "";
        // True when the row starts with a folder. This decides whether a header can appear and is
        // passed to every ListRow the row creates.
        boolean deriveOrientationFromFirstColumn = file1.isDirectory();
        // Type codes: 0 to 3 are folder rows (middle, first, last, only) and 4 to 7 are file rows
        // (middle, first, last, only). With a single row, index 0 equals lastIndex but "first"
        // wins, so two files give 5 and one file gives 7.
        int type;
        int lastIndex = getCount() - 1;
        if (file1.isDirectory()) {
            if (index == 0)
                type = 1;//first
            else if (index == lastIndex)
                type = 2;//last
            else
                type = 0;//middle
            if (file2 == null && index == 0)//only one folder
                type = 3;
        } else {
            if (index == 0)
                type = 5;//first
            else if (index == lastIndex)
                type = 6;//last
            else
                type = 4;//middle
            if (file2 == null && index == 0)//one file
                type = 7;
        }

        // Adds 1000 on tablets and 2000 otherwise. The layout switch and the holder constructor
        // subtract the same amount, so the layout depends only on the 0-to-7 code.
        if (DeviceUtils.isTablet()) {
            type = type + 1000;
        } else {
            type = type + 2000;
        }

        // only a first row of files carries the folder header
        boolean showHeader = false;
        // Only row 0 of a listing whose first entry is a file gets a header; folder listings never
        // do.
        if (!deriveOrientationFromFirstColumn && index == 0)
            showHeader = true;

        if (view != null)
            holder = (FileRowHolder) view.getTag();
        else
            holder = null;

        // A fresh view is built when there is no holder, when the type differs, or when the
        // holder's two-column flag no longer matches the landscape setting.
        boolean reset = holder == null || type != holder.type || holder.twoColumns != MainActivity.config.landscape;

        // Rows that hold the playing file, or whose play views are the currently animating image,
        // are always rebuilt so the animated view is not recycled into another row.
        if (file1 != null && path1.equals(this.activity.playingPath))
            reset = true;

        if (file2 != null && path2.equals(this.activity.playingPath))
            reset = true;

        if (holder != null && animatingImage != null && holder.playView != null && holder.playView.equals(animatingImage))
            reset = true;

        if (holder != null && animatingImage != null && holder.secondPlayView != null && holder.secondPlayView.equals(animatingImage))
            reset = true;

        // Folder rows use the two-pane start layout, in a landscape or vertical variant. File rows
        // use start, plain or single-end layouts, and the last-row code 6 uses the same layout as
        // a middle row.
        if (holder == null || reset) {

            switch (type - (DeviceUtils.isTablet() ? 1000 : 2000)) {
                case 0:
                case 1:
                case 2:
                case 3:
                    if (MainActivity.config.landscape)
                        view = this.inflater.inflate(R.layout.list_item_two_pane_start, parent, false);
                    else
                        view = this.inflater.inflate(R.layout.list_item_two_pane_start_vert, parent, false);
                    break;
                case 4:
                    view = this.inflater.inflate(R.layout.list_item_file, parent, false);
                    break;
                case 5:
                    view = this.inflater.inflate(R.layout.list_item_file_start, parent, false);
                    break;
                case 6:
                    view = this.inflater.inflate(R.layout.list_item_file, parent, false);
                    break;
                case 7:
                    view = this.inflater.inflate(R.layout.list_item_file_end_single, parent, false);
                    break;
            }


            // Receives the un-offset type, the possibly halved itemWidth, the first file's parent
            // path, dialogOffset (0 here) and whether the first entry is a folder.
            holder = new FileRowHolder(view, showHeader, type - (DeviceUtils.isTablet() ? 1000 : 2000), itemWidth, FileUtils.pathOf(file1.getParentFile()), dialogOffset, file1.isDirectory());

            view.setTag(holder);

        }

        // 0 for row 0 and for a lone single-entry row, otherwise 1. A non-zero value hides the
        // holder's placeHolder view.
        int visibleCount;

        if (index == 0) {
            visibleCount = 0;
        } else {
            getCount();
            visibleCount = 1;
        }

        if (file2 == null && index == 0)//one file
            visibleCount = 0;

        if (visibleCount != 0) {
            if (holder.placeHolder != null)
                holder.placeHolder.setVisibility(View.GONE);
        }
        boolean typeset = false;

        // The entry equal to parentPath is titled "..". typeset then makes the folder branch call
        // setUpIcon instead of queueing an art load.
        if (file1.getAbsolutePath().equals(parentPath)) {
            holder.title.setText("..");
            typeset = true;
        } else {
            holder.title.setText(file1.getName());
        }

        if (file2 != null) {
            holder.titleAlt.setText(file2.getName());
        }


        holder.mainLayout.setSoundEffectsEnabled(false);
        // For a folder, a click plays a two-half flip on the icon before the list click is
        // performed. For a file, or when no icon view is found, the list click for pos1 happens at
        // once.
        holder.mainLayout.setOnClickListener(new OnClickListener() {

            private BubbleImageView bubble;

            @Override
            public final void onClick(View v) {
                // Clicks are ignored while the activity is inactive or no MainActivity instance
                // exists.
                if (MainActivity.getInstance() != null && activity.active) {
                    final Animation animScaleUp = AnimationUtils.loadAnimation(MainActivity.getInstance(), R.anim.to_middle);
                    final Animation animScaleDown = AnimationUtils.loadAnimation(MainActivity.getInstance(), R.anim.from_middle);
                    // The list click fires only after the second half of the flip has finished.
                    animScaleDown.setAnimationListener(new AnimationListener() {
                        @Override
                        public final void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public final void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public final void onAnimationEnd(Animation animation) {
                            activity.listView.performItemClick(null, pos1, getItemId(pos1));
                        }
                    });

                    // Looked up inside the clicked layout and kept in a listener field, so the
                    // animation callbacks below can reach it.
                    bubble = (BubbleImageView) v.findViewById(R.id.file_icon);
                    animScaleUp.setAnimationListener(new AnimationListener() {
                        @Override
                        public final void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public final void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public final void onAnimationEnd(Animation animation) {

                            // If mirroring fails, for example when the drawable is not a
                            // BitmapDrawable, the list click is performed at once, so the click is
                            // not lost.
                            try {
                                // mirror the icon before the second half of the flip
                                Matrix matrix = new Matrix();
                                matrix.preScale(-1, 1);
                                Bitmap input = ((BitmapDrawable) bubble.getDrawable()).getBitmap();
                                Bitmap output = Bitmap.createBitmap(input, 0, 0, input.getWidth(), input.getHeight(), matrix, false);
                                // Marks the mirrored bitmap as default (160 dpi) density, which
                                // sets how it is scaled when drawn.
                                output.setDensity(DisplayMetrics.DENSITY_DEFAULT);
                                bubble.setImageBitmap(output);
                                bubble.startAnimation(animScaleDown);
                            } catch (Throwable th2) {
                                activity.listView.performItemClick(null, pos1, getItemId(pos1));
                            }

                        }
                    });
                    if (bubble != null && file1.isDirectory())
                        bubble.startAnimation(animScaleUp);
                    else
                        activity.listView.performItemClick(null, pos1, getItemId(pos1));


                }
            }
        });


        // Scans file1's parent folder once per adapter, since all entries are taken to share that
        // folder. It counts the audio files the list shows (type up to 2, no dot-files) and
        // collects distinct artist and album names as map keys, with the maps used as sets. A
        // failure is swallowed and the flag is still set, so a partial scan is never retried.
        if (!folderScanned) {
            try {
                // listFiles returns null when the parent is not a readable directory; the loop is
                // then skipped and the count stays 0.
                File[] files = file1.getParentFile().listFiles();
                if (files != null)
                    for (File f : files) {
                        if (FileUtils.audioType(f) <= 2 && !f.getName().startsWith("."))
                            songCount++;
                        // The AlbumArtCache artist and album maps are keyed by FileUtils.pathOf,
                        // and the values found become keys here.
                        if (AlbumArtCache.getInstance().artists != null && artistsByPath != null && AlbumArtCache.getInstance().artists.containsKey(FileUtils.pathOf(f))) {
                            artistsByPath.put(AlbumArtCache.getInstance().artists.get(FileUtils.pathOf(f)), "");
                        }
                        if (AlbumArtCache.getInstance().albums != null && albumsByPath != null && AlbumArtCache.getInstance().albums.containsKey(FileUtils.pathOf(f))) {
                            albumsByPath.put(AlbumArtCache.getInstance().albums.get(FileUtils.pathOf(f)), "");
                        }

                    }

            } catch (Throwable th) {

            }
            folderScanned = true;
        }

        // A non-empty cached title from AlbumArtCache.titles replaces the file name, including the
        // ".." title set above.
        String customFileName = AlbumArtCache.getInstance().titles.get(FileUtils.pathOf(file1));
        if (customFileName != null && !customFileName.equals(""))
            holder.title.setText(customFileName);

        // A missing file is always labelled with the fileMissing string, whatever title was set
        // before.
        if (!file1.exists()) {
            holder.title.setText(activity.resources.getString(R.string.fileMissing));
        }

        if (showHeader) {

            // Lets the activity know whether a header is on screen; false when the header is
            // suppressed.
            activity.headerVisible = !headerSuppressed;

            if (!headerSuppressed) {
                holder.topInfo.setTypeface(typeface);
                holder.topTitle.setTypeface(typeface);
                holder.topTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, MainActivity.config.titleTextSize);
                holder.topInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, MainActivity.config.infoTextSize);
                holder.topTitle.setText(file1.getParentFile().getName());
                // Reads, for example, "12 songs". The singular word is chosen when the listing has
                // exactly one entry (row 0 with no second file), independent of songCount.
                String stats = songCount + " " + this.activity.resources.getString(R.string.songs);

                if (file2 == null && index == 0)
                    stats = songCount + " " + this.activity.resources.getString(R.string.song);

                // Artist names are joined with ", ", and each name's start and end offset is
                // recorded for its clickable span. Keys "A" and "BC" give "A, BC" with spans 0..1
                // and 3..5. HashMap iteration leaves the order unspecified.
                String artists = "";
                ArrayList<Integer> offsetsStart = new ArrayList<Integer>();
                ArrayList<Integer> offsetsFinish = new ArrayList<Integer>();
                if (mode != 4) {
                    for (Iterator<Map.Entry<String, String>> iterator = artistsByPath.entrySet().iterator(); iterator.hasNext(); ) {
                        final Map.Entry<String, String> next = iterator.next();
                        int offset = artists.length();
                        String s = next.getKey();
                        if (s != null) {
                            offsetsStart.add(offset);
                            offsetsFinish.add(offset + s.length());
                            artists = artists + s;
                            if (iterator.hasNext())
                                artists = artists + ", ";
                        }
                    }
                }
                // Album names are built the same way. Their offsets are relative to the album line
                // and are shifted by artistLength below.
                String albums = "";
                ArrayList<Integer> offsetsStartAlbums = new ArrayList<Integer>();
                ArrayList<Integer> offsetsFinishAlbums = new ArrayList<Integer>();
                if (mode != 4) {
                    for (Iterator<Map.Entry<String, String>> iterator = albumsByPath.entrySet().iterator(); iterator.hasNext(); ) {
                        final Map.Entry<String, String> next = iterator.next();
                        int offset = albums.length();
                        String s = next.getKey();
                        if (s != null) {
                            offsetsStartAlbums.add(offset);
                            offsetsFinishAlbums.add(offset + s.length());
                            albums = albums + next.getKey();
                            if (iterator.hasNext())
                                albums = albums + ", ";
                        }
                    }
                } else {
                    // Mode 4 shows only the album cached under the first entry's absolute path,
                    // with no artists.
                    int offset = albums.length();
                    String s = AlbumArtCache.getInstance().albums.get(path1);
                    if (s != null) {
                        offsetsStartAlbums.add(offset);
                        offsetsFinishAlbums.add(offset + s.length());
                        albums = albums + s;
                    }

                }

                // artistLength is the artist line plus its newline. With artists "A, BC" it is 6,
                // so album span 0..1 lands at 6..7 in "A, BC\nX\n12 songs".
                int artistLength = 0;
                String artistAlbum = "";
                if (artists != null) {
                    artistAlbum = artistAlbum + artists + "\n";
                    artistLength = artistAlbum.length();
                }

                if (albums != null) {
                    artistAlbum = artistAlbum + albums + "\n";
                }


                String allMetaData = artistAlbum + stats;
                // Spans and link handling are applied only on API levels above 10; older devices
                // get plain text.
                if (android.os.Build.VERSION.SDK_INT > 10) {
                    SpannableString ss = new SpannableString(allMetaData);
                    for (int iz = 0; iz < offsetsStart.size(); iz++) {
                        int iStart = offsetsStart.get(iz);
                        int iEnd = offsetsFinish.get(iz);
                        // Each span stores its own offsets, and on click it reads that substring
                        // back from the TextView to get the name.
                        ClickableSpan clickMySpan = new MusicLinkSpan(iStart, iEnd, "ARTIST");
                        ss.setSpan(clickMySpan, iStart, iEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    for (int iz = 0; iz < offsetsStartAlbums.size(); iz++) {
                        int iStart = artistLength + offsetsStartAlbums.get(iz);
                        int iEnd = artistLength + offsetsFinishAlbums.get(iz);
                        ClickableSpan clickMySpan = new MusicLinkSpan(iStart, iEnd, "ALBUM");
                        ss.setSpan(clickMySpan, iStart, iEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    if (MainActivity.customTheme) {
                        // Under a custom theme the whole header text is recoloured with one span
                        // covering every character.
                        int size2 = ss.length();
                        ((Spannable) ss).setSpan(new ForegroundColorSpan(MainActivity.textColor), 0, size2, 0);
                    }

                    holder.topInfo.setText(ss);
                    // Without LinkMovementMethod the TextView does not deliver taps to the
                    // ClickableSpans.
                    holder.topInfo.setMovementMethod(LinkMovementMethod.getInstance());
                } else
                    holder.topInfo.setText(allMetaData);


                // The thumbnail is half the item width, or 0.8 with large thumbnails: an itemWidth
                // of 300 gives 150 or 240.
                int thumbSize = (int) (itemWidth * 0.5);

                if (MainActivity.largeThumbnails)
                    thumbSize = (int) (itemWidth * 0.8);

                // Loads art for the parent folder into the header. No icon or play view is passed,
                // and the row is marked as folder-oriented.
                ListRow row = new ListRow(FileUtils.pathOf(file1.getParentFile()), null, null, true, thumbSize, thumbSize, holder.title, holder.subtitle, holder.moreButton, holder.mainLayout);
                AlbumArtCache.getInstance().loadFolderArtAsync(row);
                if (MainActivity.customTheme)
                    holder.topLayout.setBackgroundColor(MainActivity.fixedSizeMode);
            } else {
                // With the header suppressed, all three header views are hidden.
                holder.topInfo.setVisibility(View.GONE);
                holder.topTitle.setVisibility(View.GONE);

                holder.topLayout.setVisibility(View.GONE);
            }

        }


        // A pending background refresh runs at most once, because the flag is cleared after every
        // getView call.
        if (MainActivity.needsBackgroundUpdate)
            MainActivity.getInstance().updateBackgroundImage(autoScroll);

        MainActivity.needsBackgroundUpdate = false;

        if (file1.isDirectory()) {

            // The play button starts a scan of this folder. It is hidden when play buttons are
            // disabled in Settings, but its listener is still attached.
            if (holder.playNowButton != null) {
                holder.playNowButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        MainActivity.scanFolder2(FileUtils.pathOf(file1));
                    }
                });
                if (!Settings.isPlayButtonEnabled()) {
                    holder.playNowButton.setVisibility(View.GONE);
                }
            }
            // Records this folder's icon so highlightPath can later enable or disable it by path.
            bubblesByPath.remove(path1);
            bubblesByPath.put(path1, holder.icon);
            // Runs only when the player's current index is valid. The icon is enabled when the
            // current song's path contains this folder's path as a substring.
            if (PlayerServiceNewN.currentIndex >= 0 && PlayerServiceNewN.playlist != null && PlayerServiceNewN.playlist.size() > PlayerServiceNewN.currentIndex) {
                if (PlayerServiceNewN.playlist.get(PlayerServiceNewN.currentIndex).getPath().contains(FileUtils.pathOf(file1))) {
                    holder.icon.enabled = true;
                } else {
                    holder.icon.enabled = false;
                }

            }

            // On finger up, opens the folder menu at the touch's raw Y minus the button height. In
            // landscape the dialog is offset by half the screen width, otherwise by dialogOffset.
            // Returning false leaves the event unconsumed.
            holder.moreButton.setOnTouchListener(new OnTouchListener() {
                @Override
                public final boolean onTouch(View v, MotionEvent event) {

                    if (activity.active && event.getAction() == MotionEvent.ACTION_UP) {
                        activity.menuPath = FileUtils.pathOf(file1);
                        int absoluteOffset = MainActivity.config.landscape ? ScreenUtils.getScreenWidth(activity) / 2 : dialogOffset;
                        FolderTopMenuDialog x = new FolderTopMenuDialog(activity, (int) event.getRawY() - v.getHeight(), absoluteOffset);
                        x.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
                        x.show();
                    }
                    return false;
                }
            });

            // Folder art is requested at 400x400. The ".." row gets setUpIcon rather than a queued
            // art load.
            ListRow row = new ListRow(FileUtils.pathOf(file1), holder.icon, holder.playView, deriveOrientationFromFirstColumn, 400, 400, holder.title, holder.subtitle, holder.moreButton, holder.mainLayout);
            if (!typeset)
                AlbumArtCache.getInstance().queueArtLoad(row);
            else
                AlbumArtCache.getInstance().setUpIcon(row);
        } else {
            // Only entries whose audioType is at most 2 get a slot, subtitle, highlight and menu;
            // other files have their more button hidden.
            if (FileUtils.audioType(file1) <= 2) {
                ViewSlot viewSlot = new ViewSlot();
                viewSlot.thumb = holder.playView;
                viewSlot.icon = holder.icon;
                viewSlot.title = holder.title;
                viewSlot.subtitle = holder.subtitle;
                // Replaces any slot recorded earlier for this path with the views of this recycled
                // row.
                slotsByPath.remove(path1);
                slotsByPath.put(path1, viewSlot);

                // The subtitle comes from AlbumArtCache.subtitles keyed by absolute path, and is
                // empty when nothing is cached.
                String artist = AlbumArtCache.getInstance().subtitles.get(path1);
                if (holder.subtitle != null)
                    holder.subtitle.setText(artist != null ? artist : "");

                // The playing file is highlighted, its icon is swapped for the play view, and the
                // frame animation is started on that view.
                if (activity.playingPath.equals(FileUtils.pathOf(file1))) {
                    if (!MainActivity.customTheme) {
                        holder.title.setTextColor(MainActivity.config.highlightColor);
                        if (holder.subtitle != null)
                            holder.subtitle.setTextColor(MainActivity.config.highlightColor);
                    } else {
                        holder.title.setTextColor(MainActivity.accentColor);
                        if (holder.subtitle != null)
                            holder.subtitle.setTextColor(MainActivity.accentColor);
                    }
                    holder.icon.setVisibility(View.GONE);
                    holder.playView.setVisibility(View.VISIBLE);
                    animateBubble(holder.playView);
                } else {
                    holder.icon.setVisibility(View.VISIBLE);
                    holder.playView.setVisibility(View.GONE);
                    // If this recycled play view is still the animating image, the loader thread
                    // is interrupted and animatingImage is cleared, so frames are not drawn into a
                    // row that now shows another file.
                    if (animatingImage != null && holder.playView.equals(animatingImage)) {
                        if (this.activity.loaderThread != null) {
                            this.activity.loaderThread.interrupt();
                        }
                        animatingImage = null;
                    }

                    // Under a custom theme the icon changes only when a cover drawable exists;
                    // otherwise it keeps whatever image it had before.
                    if (MainActivity.customTheme) {

                        if (MainActivity.coverDrawable2 != null)
                            holder.icon.setImageDrawable(MainActivity.coverDrawable2);
                    } else {
                        holder.icon.setImageResource(MainActivity.config.iconResource);
                    }

                    if (!MainActivity.customTheme) {
                        holder.title.setTextColor(MainActivity.config.titleColor);
                        if (holder.subtitle != null)
                            holder.subtitle.setTextColor(MainActivity.config.subtitleColor);
                    } else {
                        holder.title.setTextColor(MainActivity.textColor);
                        if (holder.subtitle != null)
                            holder.subtitle.setTextColor(MainActivity.textColor);
                    }
                    holder.playView.setVisibility(View.GONE);
                    holder.icon.setVisibility(View.VISIBLE);
                }


                holder.moreButton.setVisibility(View.VISIBLE);
                // On finger up, records the file path and name on the activity and opens the
                // playlist-item menu in mode 1, or the song menu otherwise.
                holder.moreButton.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public final boolean onTouch(View v, MotionEvent event) {

                        if (activity.active && event.getAction() == MotionEvent.ACTION_UP) {

                            activity.menuPath = FileUtils.pathOf(file1);
                            activity.currentArtist = file1.getName();
                            switch (mode) {
                                case 1:
                                    PlaylistItemMenuDialog xm = new PlaylistItemMenuDialog(activity, (int) event.getRawY() - v.getHeight(), dialogOffset);
                                    xm.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
                                    xm.show();
                                    break;
                                default:
                                    SongMenuDialog x = new SongMenuDialog(activity, (int) event.getRawY() - v.getHeight());
                                    x.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
                                    x.show();
                                    break;
                            }
                        }
                        return false;
                    }
                });

            } else {
                holder.moreButton.setVisibility(View.GONE);
            }


        }

        // The second column repeats the first column's binding for file2, using the ...Alt views
        // and pos2.
        if (file2 != null) {
            holder.mainLayoutAlt.setSoundEffectsEnabled(false);
            holder.mainLayoutAlt.setOnClickListener(new OnClickListener() {
                private BubbleImageView bubble;

                @Override
                public final void onClick(View v) {
                    if (MainActivity.getInstance() != null && activity.active) {
                        final Animation animScaleUp = AnimationUtils.loadAnimation(MainActivity.getInstance(), R.anim.to_middle);
                        final Animation animScaleDown = AnimationUtils.loadAnimation(MainActivity.getInstance(), R.anim.from_middle);
                        animScaleDown.setAnimationListener(new AnimationListener() {
                            @Override
                            public final void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public final void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public final void onAnimationEnd(Animation animation) {
                                activity.listView.performItemClick(null, pos2, getItemId(pos2));
                            }
                        });

                        // The second column's icon has its own id, file_icon2.
                        bubble = (BubbleImageView) v.findViewById(R.id.file_icon2);
                        animScaleUp.setAnimationListener(new AnimationListener() {
                            @Override
                            public final void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public final void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public final void onAnimationEnd(Animation animation) {
                                try {
                                    // mirror the icon before the second half of the flip
                                    Matrix matrix = new Matrix();
                                    matrix.preScale(-1, 1);
                                    Bitmap input = ((BitmapDrawable) bubble.getDrawable()).getBitmap();
                                    Bitmap output = Bitmap.createBitmap(input, 0, 0, input.getWidth(), input.getHeight(), matrix, false);
                                    output.setDensity(DisplayMetrics.DENSITY_DEFAULT);
                                    bubble.setImageBitmap(output);
                                    bubble.startAnimation(animScaleDown);
                                } catch (Throwable th) {
                                    activity.listView.performItemClick(null, pos2, getItemId(pos2));
                                }

                            }
                        });
                        if (bubble != null && file2.isDirectory())
                            bubble.startAnimation(animScaleUp);
                        else
                            activity.listView.performItemClick(null, pos2, getItemId(pos2));


                    }
                }
            });

            // As for the first column, a non-empty cached title replaces the name, and a missing
            // file is labelled fileMissing.
            String customFileName2 = AlbumArtCache.getInstance().titles.get(FileUtils.pathOf(file2));
            if (customFileName2 != null && !customFileName2.equals(""))
                holder.titleAlt.setText(customFileName2);

            if (!file2.exists()) {
                holder.titleAlt.setText(activity.resources.getString(R.string.fileMissing));
            }

            if (file2.isDirectory()) {

                if (holder.playNowButtonAlt != null) {
                    holder.playNowButtonAlt.setOnClickListener(new OnClickListener() {
                        @Override
                        public final void onClick(View v) {
                            MainActivity.scanFolder2(FileUtils.pathOf(file2));
                        }
                    });
                    if (!Settings.isPlayButtonEnabled()) {
                        holder.playNowButtonAlt.setVisibility(View.GONE);
                    }
                }

                // Records the second folder's icon under its path for highlightPath.
                bubblesByPath.remove(path2);
                bubblesByPath.put(path2, holder.iconAlt);
                if (PlayerServiceNewN.currentIndex >= 0 && PlayerServiceNewN.playlist != null && PlayerServiceNewN.playlist.size() > PlayerServiceNewN.currentIndex) {
                    if (PlayerServiceNewN.playlist.get(PlayerServiceNewN.currentIndex).getPath().contains(FileUtils.pathOf(file2))) {
                        holder.iconAlt.enabled = true;
                    } else {
                        holder.iconAlt.enabled = false;
                    }

                }

                holder.moreButtonAlt.setVisibility(View.VISIBLE);
                // Unlike the first column, this folder menu always uses dialogOffset, in landscape
                // as well.
                holder.moreButtonAlt.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public final boolean onTouch(View v, MotionEvent event) {

                        if (activity.active && event.getAction() == MotionEvent.ACTION_UP) {
                            activity.menuPath = FileUtils.pathOf(file2);
                            activity.currentArtist = file2.getName();
                            FolderTopMenuDialog x = new FolderTopMenuDialog(activity, (int) event.getRawY() - v.getHeight(), dialogOffset);
                            x.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
                            x.show();
                        }
                        return false;
                    }
                });
                // Uses the first column's folder flag for orientation and requests 400x400 art for
                // the second folder.
                ListRow row = new ListRow(FileUtils.pathOf(file2), holder.iconAlt, holder.secondPlayView, deriveOrientationFromFirstColumn, 400, 400, holder.titleAlt, holder.subtitleAlt, holder.moreButtonAlt, holder.mainLayoutAlt);
                AlbumArtCache.getInstance().queueArtLoad(row);
            } else {
                if (FileUtils.audioType(file2) <= 2) {

                    ViewSlot viewSlot = new ViewSlot();
                    viewSlot.thumb = holder.secondPlayView;
                    viewSlot.icon = holder.iconAlt;
                    viewSlot.title = holder.titleAlt;
                    viewSlot.subtitle = holder.subtitleAlt;
                    slotsByPath.remove(path2);
                    slotsByPath.put(path2, viewSlot);

                    holder.moreButtonAlt.setVisibility(View.VISIBLE);
                    // All song binding for the second column, including highlight and menu
                    // listener, runs only when the row has a second subtitle view.
                    if (holder.subtitleAlt != null) {
                        String artist = AlbumArtCache.getInstance().subtitles.get(path2);
                        holder.subtitleAlt.setText(artist != null ? artist : "");
                        if (activity.playingPath.equals(FileUtils.pathOf(file2))) {
                            if (MainActivity.customTheme) {
                                holder.titleAlt.setTextColor(MainActivity.accentColor);
                                holder.subtitleAlt.setTextColor(MainActivity.accentColor);
                            } else {
                                holder.titleAlt.setTextColor(MainActivity.config.highlightColor);
                                holder.subtitleAlt.setTextColor(MainActivity.config.highlightColor);
                            }
                            holder.secondPlayView.setVisibility(View.VISIBLE);
                            holder.iconAlt.setVisibility(View.GONE);
                            animateBubble(holder.secondPlayView);
                        } else {
                            // Clears the animation when this recycled second play view no longer
                            // shows the playing file.
                            if (animatingImage != null && holder.secondPlayView.equals(animatingImage)) {
                                if (this.activity.loaderThread != null) {
                                    this.activity.loaderThread.interrupt();
                                }
                                animatingImage = null;
                            }
                            if (MainActivity.customTheme) {

                                if (MainActivity.coverDrawable2 != null)
                                    holder.iconAlt.setImageDrawable(MainActivity.coverDrawable2);
                            } else {
                                holder.iconAlt.setImageResource(MainActivity.config.iconResource);
                            }
                            if (MainActivity.customTheme) {
                                holder.titleAlt.setTextColor(MainActivity.textColor);
                                holder.subtitleAlt.setTextColor(MainActivity.textColor);
                            } else {
                                holder.titleAlt.setTextColor(MainActivity.config.titleColor);
                                holder.subtitleAlt.setTextColor(MainActivity.config.subtitleColor);
                            }
                            holder.iconAlt.setVisibility(View.VISIBLE);
                            holder.secondPlayView.setVisibility(View.GONE);
                        }
                        holder.moreButtonAlt.setOnTouchListener(new OnTouchListener() {
                            @Override
                            public final boolean onTouch(View v, MotionEvent event) {

                                if (activity.active && event.getAction() == MotionEvent.ACTION_UP) {
                                    activity.menuPath = FileUtils.pathOf(file2);
                                    // The playlist menu here gets offset 0, and the default song
                                    // menu is shown without the dialog animation style.
                                    switch (mode) {
                                        case 1:
                                            PlaylistItemMenuDialog xm = new PlaylistItemMenuDialog(activity, (int) event.getRawY() - v.getHeight(), 0);
                                            xm.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
                                            xm.show();
                                            break;
                                        default:
                                            SongMenuDialog x = new SongMenuDialog(activity, (int) event.getRawY() - v.getHeight());
                                            x.show();
                                            break;
                                    }
                                }
                                return false;
                            }
                        });
                    }


                } else {
                    holder.moreButtonAlt.setVisibility(View.GONE);
                }
            }

            // Both columns are shown when a second file exists; otherwise the second column is
            // hidden.
            holder.mainLayout.setVisibility(View.VISIBLE);
            holder.mainLayoutAlt.setVisibility(View.VISIBLE);
        } else {

            holder.mainLayout.setVisibility(View.VISIBLE);
            holder.mainLayoutAlt.setVisibility(View.GONE);
        }

        return view;

    }

    /**
     * Makes bubble the only animated view, interrupts the previous loader thread and shows frame
     * one. It then starts a thread that, if animations are enabled and the player is not yet
     * prepared, sends one frame message to the handler. If more than 120 ms have passed since the
     * last reschedule, it also posts the activity's loaderThread object to the handler as a
     * Runnable, 130 ms later.
     */
    private void animateBubble(MyImageView bubble) {
        animatingImage = bubble;
        if (this.activity.loaderThread != null) {
            this.activity.loaderThread.interrupt();
        }

        animatingImage.setImageResource(R.drawable.one);
        this.activity.loaderThread = new Thread(new Runnable() {
            @Override
            public final void run() {
                final boolean b3 = DeviceFileAdapter.this.activity.animationsEnabled && !PlayerServiceNewN.prepared;

                if (b3) {
                    DeviceFileAdapter.animationHandler.sendEmptyMessage(1);

                    if (System.currentTimeMillis() - DeviceFileAdapter.this.lastAnimationTime > 120) {
                        DeviceFileAdapter.this.lastAnimationTime = System.currentTimeMillis();
                        DeviceFileAdapter.animationHandler.postDelayed(DeviceFileAdapter.this.activity.loaderThread, 130);
                    }
                }
            }
        });

        this.activity.loaderThread.start();
    }

    @Override
    public final void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }


    /**
     * Removes every entry whose pathOf equals path, then drops nulls, then pads with one null if
     * the count is odd, so size/2 still gives the last file a row. Six files with one removed
     * become five, padded to six, which gives three rows with an empty last second column. Unlike
     * updateFiles, this runs on the caller's thread.
     */
    public final void removeByPath(String path) {

        for (int f = 0; f < files.size(); f++) {
            if (files.get(f) != null && FileUtils.pathOf(files.get(f)).equals(path)) {
                files.remove(f);
            }
        }
        for (int f = 0; f < files.size(); f++) {
            if (files.get(f) == null)
                files.remove(f);
        }

        boolean even = files.size() % 2 == 0;

        if (!even)
            files.add(null);

        // Rebuilt from the non-null entries so getPath matches the edited list. The queue is
        // refreshed after the adapter is notified.
        visiblePaths = new ArrayList<String>();
        for (File f : files) {
            if (f != null)
                visiblePaths.add(f.getAbsolutePath());
        }
        notifyDataSetChanged();
        MainActivity.refreshQueue();
    }

    /**
     * Restyles already bound views for a newly playing path in three steps. It enables only the
     * folder icon matching the path's parent folder, then resets the previously selected slot,
     * then highlights the slot for path and resets every other slot. The first two steps run only
     * for paths that are keys in customNames.
     */
    public final void highlightPath(String path) {
        File fFolder = new File(path).getParentFile();
        // Folder icons are toggled only when the parent exists and is a key in customNames. Each
        // icon is invalidated so its enabled state is redrawn.
        if (fFolder.exists()) {
            String fFolderPath = fFolder.getAbsolutePath();
            if (customNames.containsKey(fFolderPath)) {
                for (Iterator<Map.Entry<String, BubbleImageView>> iterator = bubblesByPath.entrySet().iterator(); iterator.hasNext(); ) {
                    final Map.Entry<String, BubbleImageView> next = iterator.next();
                    BubbleImageView b = next.getValue();
                    if (b != null) {
                        if (fFolderPath.equals(next.getKey())) {
                            b.enabled = true;
                        } else {
                            b.enabled = false;
                        }
                        b.invalidate();
                    }
                }
            }
        }

        // The previously selected file is put back to its plain icon and colours before the new
        // selection is applied.
        if (customNames.containsKey(selectedPath)) {
            ViewSlot slot = slotsByPath.get(selectedPath);
            if (slot != null) {
                slot.thumb.setVisibility(View.GONE);
                slot.icon.setImageResource(MainActivity.config.iconResource); //reset previous
                slot.icon.setVisibility(View.VISIBLE);
                if (!MainActivity.customTheme) {
                    slot.title.setTextColor(MainActivity.config.titleColor);
                    slot.subtitle.setTextColor(MainActivity.config.subtitleColor);
                } else {
                    slot.title.setTextColor(MainActivity.textColor);
                    slot.subtitle.setTextColor(MainActivity.textColor);
                }

            }
        }
        // Stored before the slot pass so the next call can reset this path.
        selectedPath = path;

        // With an empty customNames this pass runs for every path, resetting all recorded slots
        // except the one for path.
        if (customNames.containsKey(path) || customNames.size() == 0) {
            for (Iterator<Map.Entry<String, ViewSlot>> iterator = slotsByPath.entrySet().iterator(); iterator.hasNext(); ) {
                final Map.Entry<String, ViewSlot> next = iterator.next();
                if (path.equals(next.getKey()) == false) {
                    ViewSlot b = next.getValue();
                    if (b != null) {
                        b.thumb.setVisibility(View.GONE);
                        b.icon.setImageResource(MainActivity.config.iconResource); //reset previous
                        b.icon.setVisibility(View.VISIBLE);
                        if (!MainActivity.customTheme) {
                            b.title.setTextColor(MainActivity.config.titleColor);
                            b.subtitle.setTextColor(MainActivity.config.subtitleColor);
                        } else {
                            b.title.setTextColor(MainActivity.textColor);
                            b.subtitle.setTextColor(MainActivity.textColor);
                        }
                    }
                } else {
                    ViewSlot b = next.getValue();
                    if (b != null) {
                        b.thumb.setVisibility(View.VISIBLE);
                        b.icon.setImageResource(MainActivity.config.iconResource);
                        b.icon.setVisibility(View.GONE);
                        // Restarts the frame animation on the selected slot's thumb view, which
                        // also interrupts any earlier loader thread.
                        animateBubble(b.thumb);
                        if (!MainActivity.customTheme) {

                            b.title.setTextColor(MainActivity.config.highlightColor);
                            b.subtitle.setTextColor(MainActivity.config.highlightColor);
                        } else {
                            b.title.setTextColor(MainActivity.accentColor);
                            b.subtitle.setTextColor(MainActivity.accentColor);
                        }
                    }
                }
            }
        }

    }

    /**
     * Indexes into visiblePaths, which skips null entries, and returns an empty string for an
     * out-of-range index.
     */
    public final String getPath(int position) {
        try {
            return visiblePaths.get(position);
        } catch (Throwable th) {
            return "";
        }

    }

    /**
     * Holds the views of one audio file column: thumb is the animated play image and icon the
     * static icon, as filled by getView.
     */
    public final class ViewSlot {
        public MyImageView thumb;
        public BubbleImageView icon;
        public TextView title;
        public TextView subtitle;

    }

    /**
     * Clickable span over one artist or album name in the header text. start and end are offsets
     * into that text, type is "ARTIST" or "ALBUM", and songs holds the query result from the last
     * click.
     */
    final class MusicLinkSpan extends ClickableSpan {
        int start = 0;
        int end = 0;
        String type = "";
        ArrayList<DeviceItem> songs;

        public MusicLinkSpan(int start2, int end2, String s2) {
            start = start2;
            end = end2;
            type = s2;
        }

        @Override
        public final void onClick(View widget) {
            // The name is read back from the widget's current text using the stored offsets, so
            // this depends on the text still being the string the offsets were computed for.
            String s2 = "" + ((TextView) widget).getText().subSequence(start, end);
            if (type.equals("ARTIST")) {

                queryArtistSongs(s2);
                MainActivity.getInstance().searchTitle = activity.resources.getString(R.string.songsFromArtist) + " " + s2;
            }
            if (type.equals("ALBUM")) {
                queryAlbumSongs(s2);
                MainActivity.getInstance().searchTitle = activity.resources.getString(R.string.songsFromAlbum) + " " + s2;
            }

            // The search results replace the content frame with a fade and are added to the back
            // stack, so Back returns to this list.
            activity.fragmentManager = activity.hostActivity.getSupportFragmentManager();
            SearchFragment s3 = new SearchFragment();
            s3 = s3.newInstance(songs);
            activity.fragmentManager.beginTransaction().replace(R.id.content_frame, s3).
                    setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).addToBackStack("jj").commit();
        }

        @Override
        public final void updateDrawState(TextPaint ds) {
            ds.setColor(MainActivity.config.subtitleColor);
            ds.setUnderlineText(false);
        }

        /**
         * Queries every music row with all columns and filters in Java by exact album match. Each
         * match becomes a DeviceItem built from the title, "artist album" and the data path. songs
         * is replaced with a new list even when the cursor is null, leaving it empty.
         */
        private void queryAlbumSongs(String selection) {
            String[] projection = {"*"};
            Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            Cursor cursor = activity.hostActivity.getContentResolver().query(uri, projection, MediaStore.Audio.Media.IS_MUSIC + " != 0", null, null);
            songs = new ArrayList<DeviceItem>();
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        String album = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AlbumColumns.ALBUM));

                        if (album != null && selection != null && album.equals(selection)) {


                            DeviceItem item = new DeviceItem(cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.TITLE)), cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST)) + " " + cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM)), cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA)), activity);
                            songs.add(item);

                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        }

        /**
         * Same scan as queryAlbumSongs, but matches the artist column exactly against the clicked
         * name.
         */
        private void queryArtistSongs(String selection) {
            String[] projection = {"*"};
            Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            Cursor cursor = activity.hostActivity.getContentResolver().query(uri, projection, MediaStore.Audio.Media.IS_MUSIC + " != 0", null, null);

            songs = new ArrayList<DeviceItem>();

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        String album = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AlbumColumns.ARTIST));

                        if (album != null && selection != null && album.equals(selection)) {

                            DeviceItem item = new DeviceItem(cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.TITLE)), cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST)) + " " + cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM)), cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA)), activity);
                            songs.add(item);

                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }

        }


    }
}
