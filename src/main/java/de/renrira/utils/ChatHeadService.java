/*
 * Shows a floating music-control overlay above other apps: a started Service adds a vertical
 * LinearLayout to the WindowManager holding a head image, previous, play-pause and next buttons, a
 * loading spinner, and a row with a close button, divider and title. Tapping the head expands the
 * controls, and a second tap collapses them and opens an activity chosen from the current playlist
 * item. The buttons send a "req" extra to PlayerServiceNewN. Three Handlers repost themselves to
 * drive timing: collapse after 2 s idle, a half-circle "docked" image after 3 s idle, and a 10 ms
 * window slide. Views and flags are static, so callers such as showPlaying or applySizes need
 * onCreate to have run first.
 */
package de.renrira.utils;

import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.renrira.adapter.SourceItemAdapter;
import de.renrira.audioutils.PlayerServiceNewN;
import de.renrira.beat.AlbumArtCache;
import de.renrira.beat.LauncherActivity;
import de.renrira.beat.MainActivity;
import de.renrira.beat.MyApplication;
import de.renrira.beat.R;

import java.util.ArrayList;

/**
 * Also acts as the touch listener for both rootLayout and headImage, so one onTouch handles
 * dragging and snapping whichever of the two receives the event.
 */
public class ChatHeadService extends Service implements View.OnTouchListener {
    /**
     * Set in both onCreate and onStartCommand. Read by stopService, applySizes and
     * getChatHeadSize, so those static entry points depend on the service having been started.
     */
    static ChatHeadService instance;
    /**
     * The overlay window itself: detailsLayout is added first and controlsLayout second, so the
     * title row sits above the button row.
     */
    public static LinearLayout rootLayout;
    private static int textSize;
    private static WindowManager windowManager;
    /**
     * Shared by dragging, snapping, sliding and applySizes. Each writes x or y here and then
     * passes it to updateViewLayout; applySizes replaces the whole object.
     */
    private static WindowManager.LayoutParams windowParams;
    public static ImageView headImage;
    private static ImageButton playPauseButton;
    private static ProgressBar progressBar;
    private static ImageButton nextButton;
    private static ImageButton prevButton;
    private static LinearLayout detailsLayout;
    private static LinearLayout controlsLayout;
    private static ImageView closeButton;
    private static View divider;
    public static TextView titleText;
    /**
     * circleBitmap is the collapsed head, the two halves are the docked head, and trackBitmap is
     * the expanded old-style image. They start from the cache's default background and are
     * replaced by setAlbumArt.
     */
    static Bitmap circleBitmap, rightHalfBitmap, leftHalfBitmap, trackBitmap;
    /**
     * Refreshed by every touch and button press. collapseHandler and dockHandler compare the
     * current time against it, so any interaction postpones both.
     */
    static long lastInteractionTime = 0;
    /**
     * Set in onCreate from the "CHATHEADSSTYLE" preference, where 0 means false and 1 means true;
     * any other stored value keeps whatever value the field already has.
     */
    static boolean newStyle = true;
    /**
     * Becomes true only when dockHandler swaps in a half image. A head tap clears it, and
     * updateChatHeadImage reads it to choose between the half and the full circle.
     */
    static boolean isDocked = false;
    static boolean isExpanded = false;
    /**
     * Serves both as the right-edge x target for snapping and as the starting x of the window. It
     * is re-read on configuration changes.
     */
    static int screenWidth = 0;
    static int yOffset = 0;
    // animate from edge to edge
    static ArrayList<Float> animationPositions = new ArrayList<Float>();
    /**
     * Index of the next entry in animationPositions that slideHandler applies. animateWindowX and
     * snapToEdge reset it to 0 before queueing a new run.
     */
    static int animationIndex = 0;
    // needed for gravity check
    static boolean isOnLeft = false;
    /**
     * Raised by showLoading and cleared by showPlaying and showPaused. When the head expands, it
     * decides whether the spinner or the play-pause button is shown.
     */
    static boolean isLoading = false;

    /**
     * Called while playback runs, so the button shows the pause icon. The button copies
     * nextButton's visibility, which makes it appear only while the controls are expanded.
     */
    public static void showPlaying() {
        isLoading = false;
        if (playPauseButton != null) {
            playPauseButton.setImageResource(R.drawable.ic_media_pause);
            // nextButton is created together with playPauseButton in onCreate, so it is non-null
            // whenever this branch runs.
            playPauseButton.setVisibility(nextButton.getVisibility());
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Mirror of showPlaying for the paused state: shows the play icon, takes nextButton's
     * visibility and hides the spinner.
     */
    public static void showPaused() {
        isLoading = false;
        if (playPauseButton != null) {
            playPauseButton.setImageResource(R.drawable.ic_media_play);
            playPauseButton.setVisibility(nextButton.getVisibility());
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Polls once per second until 2000 ms pass with no interaction, then collapses. Example:
     * expand at t=0, so checks run at about 1000 (idle 1000) and 2000 (not over 2000), and the
     * collapse happens near 3000, or later if a press resets lastInteractionTime.
     */
    static Handler collapseHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // onDestroy nulls titleText first, so messages still queued after the service stops do
            // nothing.
            if (titleText != null) {
                if (System.currentTimeMillis() - lastInteractionTime > 2000) {
                    progressBar.setVisibility(View.GONE);
                    playPauseButton.setVisibility(View.GONE);
                    nextButton.setVisibility(View.GONE);
                    prevButton.setVisibility(View.GONE);
                    titleText.setVisibility(View.GONE);
                    closeButton.setVisibility(View.GONE);
                    divider.setVisibility(View.GONE);
                    // Falls back to the launcher icon when the circle could not be built or has
                    // been recycled; the same pattern recurs wherever the head image is set.
                    boolean notNullAndSet = false;
                    if (circleBitmap == null) {
                        circleBitmap = createCircleBitmap();
                    }
                    if (circleBitmap != null) {
                        if (!circleBitmap.isRecycled()) {
                            headImage.setImageBitmap(circleBitmap);
                            notNullAndSet = true;
                        }
                    }
                    if (!notNullAndSet) {
                        headImage.setImageResource(R.drawable.ic_launcher);
                    }
                    headImage.setVisibility(View.VISIBLE);
                    // Collapsed head is a square of 0.7 of the chat head size, e.g. 113 px when
                    // the size is 162 px.
                    LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(getImageWidth(), getImageWidth());
                    headImage.setLayoutParams(imageParams);
                    detailsLayout.setVisibility(View.GONE);
                    isExpanded = false;
                    // Starts the dock polling a second after collapsing; dockHandler applies its
                    // own 3000 ms idle test before docking.
                    dockHandler.postDelayed(new Runnable() {
                        public void run() {
                            dockHandler.sendEmptyMessage(0);
                        }
                    }, 1000);
                } else {
                    // Still in use, so check again in one second. The chain ends only when it
                    // collapses or when titleText is null.
                    collapseHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            collapseHandler.sendEmptyMessage(0);
                        }
                    }, 1000);
                }
            }
        }
    };

    /**
     * Once 3000 ms pass without interaction, shrinks the head to half width and shows one half of
     * the circle. On the right edge it shows the left half and on the left edge the right half, so
     * the visible half faces the middle of the screen.
     */
    static Handler dockHandler = new Handler() {
        public void handleMessage(Message message) {
            if (titleText != null) {
                if (System.currentTimeMillis() - lastInteractionTime > 3000) {
                    // Width is half the collapsed width, e.g. 56 px for a 162 px chat head, while
                    // the height stays at the full chat head size.
                    LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(getHalfWidth(), getChatHeadSize());
                    headImage.setLayoutParams(imageParams);
                    if (rightHalfBitmap == null) {
                        rightHalfBitmap = createRightHalf();
                    }
                    if (leftHalfBitmap == null) {
                        leftHalfBitmap = createLeftHalf();
                    }
                    boolean notNullAndSet = false;
                    if (leftHalfBitmap != null && rightHalfBitmap != null) {
                        if (!leftHalfBitmap.isRecycled() && !rightHalfBitmap.isRecycled()) {
                            if (!isOnLeft) {
                                headImage.setImageBitmap(leftHalfBitmap);
                            } else {
                                headImage.setImageBitmap(rightHalfBitmap);
                            }
                            notNullAndSet = true;
                        }
                    }

                    if (!notNullAndSet) {
                        headImage.setImageResource(R.drawable.ic_launcher);
                    }
                    headImage.setVisibility(View.VISIBLE);

                    isDocked = true;
                } else {
                    // Polling continues only while collapsed. Once the head is expanded the chain
                    // stops, and the next collapse restarts it.
                    if (!isExpanded) {
                        dockHandler.postDelayed(new Runnable() {
                            public void run() {
                                dockHandler.sendEmptyMessage(0);
                            }
                        }, 1000);
                    }
                }
            }
        }
    };

    // scales by the width ratio and centres the result in a square bitmap
    private static Bitmap scaleToSquare(Bitmap b, int with) {
        // Example: a 200x100 image with target 150 gives ratio 0.75, a 150x75 destination at x 0
        // and y 37.5 inside a 150x150 bitmap. A 100x200 image gives y -75 and a height of 300, so
        // only its middle 150 rows show. x is 0 in every case because the width maps exactly to
        // the target.
        int origWidth = b.getWidth();
        int origHeight = b.getHeight();
        float wRatio = (float) with / origWidth;
        float ratiofinal = wRatio * origWidth;
        float ratiofinalh = wRatio * origHeight;
        float colculatedXPos = (with - ratiofinal) / 2;
        float colculatedYPos = (with - ratiofinalh) / 2;
        RectF rect = new RectF(colculatedXPos, colculatedYPos, colculatedXPos + ratiofinal, colculatedYPos + ratiofinalh);
        Bitmap fb = Bitmap.createBitmap(with, with, b.getConfig());
        Canvas c = new Canvas(fb);
        c.drawBitmap(b, null, rect, null);
        return fb;
    }

    /**
     * Recomputes every size from the "chatheadssize" preference (default 54) and re-applies it to
     * the existing views and a fresh window layout. It needs onCreate to have created the views.
     * Example: 54 dp at density 2 gives totalWidth 54·4·2·1.5 = 648 px, a details row of 537 px, a
     * chat head size of 162 px and buttons of 134 px.
     */
    public static void applySizes() {
        int totalWidth = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).getInt("chatheadssize", 54) * 4, MyApplication.getContext().getResources().getDisplayMetrics()) * 1.5);
        int textSize;
        if (!MainActivity.isShuffling) {
            // 8 * size / 54 is integer division done before the sp conversion, so size 54 gives 8
            // sp and size 60 gives 480/54 = 8 sp. Shuffling raises the base to 12 for the title
            // and to 11 for the static field.
            textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8 * PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).getInt("chatheadssize", 54) / 54, MyApplication.getContext().getResources().getDisplayMetrics());
            ChatHeadService.textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 7 * PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).getInt("chatheadssize", 54) / 54, MyApplication.getContext().getResources().getDisplayMetrics());

        } else {
            textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12 * PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).getInt("chatheadssize", 54) / 54, MyApplication.getContext().getResources().getDisplayMetrics());
            ChatHeadService.textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11 * PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).getInt("chatheadssize", 54) / 54, MyApplication.getContext().getResources().getDisplayMetrics());
        }
        LinearLayout.LayoutParams detailsLayoutParams = new LinearLayout.LayoutParams((int) (totalWidth * 0.83), LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams normalButtonParams = new LinearLayout.LayoutParams((int) (getChatHeadSize() * 0.83), (int) (getChatHeadSize() * 0.83));
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(getChatHeadSize(), getChatHeadSize());
        // 32 dp sets the height of the title row and is subtracted from the title's width, which
        // leaves room for the close button beside it.
        int closeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, instance.getResources().getDisplayMetrics());
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams((int) (totalWidth * 0.83) - closeWidth, closeWidth);
        textParams.weight = 1;
        titleText.setLayoutParams(textParams);
        // In the old style, weight 1 makes the buttons split the controls row evenly. In the new
        // style they keep their fixed width.
        if (!newStyle) {
            normalButtonParams.weight = 1;
        }
        playPauseButton.setLayoutParams(normalButtonParams);
        progressBar.setLayoutParams(normalButtonParams);
        nextButton.setLayoutParams(normalButtonParams);
        prevButton.setLayoutParams(normalButtonParams);
        headImage.setLayoutParams(imageParams);
        LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, closeWidth, 5.0f);
        closeButton.setLayoutParams(closeParams);
        closeButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        detailsLayout.setLayoutParams(detailsLayoutParams);
        // A new params object replaces the one used for dragging. Because x and y are then set to
        // screenWidth and yOffset, the window jumps back to its starting position wherever it was
        // dragged.
        windowParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        windowParams.gravity = Gravity.TOP | Gravity.LEFT;
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        LinearLayout.LayoutParams convertParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getChatHeadSize());
        controlsLayout.setLayoutParams(convertParams);

        if (newStyle) {
            closeButton.setImageResource(R.drawable.close);
        } else {
            closeButton.setImageResource(R.drawable.close_old);
        }
        rootLayout.invalidate();
        headImage.invalidate();
        titleText.invalidate();
        closeButton.invalidate();
        prevButton.invalidate();
        playPauseButton.invalidate();
        nextButton.invalidate();
        detailsLayout.invalidate();
        controlsLayout.invalidate();
        windowParams.y = yOffset;
        windowParams.x = screenWidth;

        windowManager.updateViewLayout(rootLayout, windowParams);

    }

    /**
     * stopSelf leads to onDestroy, which removes the overlay window. This needs instance to be
     * set, i.e. the service has been started.
     */
    public static void stopService() {
        instance.stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed.
        instance = this;
        super.onStartCommand(intent, flags, startId);
        return START_STICKY;
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    /**
     * Rescales the art only when the current circle exists, both bitmaps are unrecycled and they
     * are different objects. If no circle exists yet, albumArt is scaled directly and must be
     * non-null. A null albumArt with an existing circle keeps the old circle. Either way both
     * halves are rebuilt afterwards.
     */
    public static void setAlbumArt(Bitmap albumArt, Bitmap track) {
        if (circleBitmap != null && albumArt != null) {
            if (!circleBitmap.isRecycled() && !albumArt.isRecycled()) {
                if (!albumArt.equals(circleBitmap)) {
                    circleBitmap = scaleToSquare(albumArt, getChatHeadSize());
                }
            }
        } else if (circleBitmap == null) {
            circleBitmap = scaleToSquare(albumArt, getChatHeadSize());
        }
        // Example for a 162 px square: half is 81, the left half copies columns 0-80 and the right
        // half columns 81-161. For an odd width such as 161, half is 80 and the last column is
        // dropped.
        int half = (circleBitmap.getWidth() / 2);
        // One buffer sized half × height serves both copies, with the row stride equal to half so
        // the rows pack tightly.
        int[] pixels = new int[half * circleBitmap.getHeight()];
        leftHalfBitmap = Bitmap.createBitmap(half, circleBitmap.getHeight(), circleBitmap.getConfig());
        rightHalfBitmap = Bitmap.createBitmap(half, circleBitmap.getHeight(), circleBitmap.getConfig());
        circleBitmap.getPixels(pixels, 0, half, 0, 0, half, circleBitmap.getHeight());
        leftHalfBitmap.setPixels(pixels, 0, half, 0, 0, half, circleBitmap.getHeight());
        circleBitmap.getPixels(pixels, 0, half, half, 0, half, circleBitmap.getHeight());
        rightHalfBitmap.setPixels(pixels, 0, half, 0, 0, half, circleBitmap.getHeight());
        // track is scaled but not cut, and it must be non-null here.
        trackBitmap = scaleToSquare(track, getChatHeadSize());
        updateChatHeadImage();
    }

    /**
     * Does nothing until all four bitmaps and headImage exist. It then picks one of three looks:
     * docked half, collapsed circle, or expanded track image (hidden in the new style).
     */
    public static void updateChatHeadImage() {
        if (rightHalfBitmap != null && leftHalfBitmap != null && headImage != null && circleBitmap != null && trackBitmap != null) {
            if (!isExpanded) {
                headImage.setVisibility(View.VISIBLE);
                if (isDocked) {
                    if (!isOnLeft) {
                        headImage.setImageBitmap(leftHalfBitmap);
                    } else {
                        headImage.setImageBitmap(rightHalfBitmap);
                    }
                    LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(getHalfWidth(), getChatHeadSize());
                    headImage.setLayoutParams(imageParams);

                } else {
                    headImage.setImageBitmap(circleBitmap);
                    // Unlike collapseHandler, which uses a 0.7-wide square, this keeps the full
                    // chat head height for the collapsed circle.
                    LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(getImageWidth(), getChatHeadSize());
                    headImage.setLayoutParams(imageParams);
                }
            } else {
                if (!newStyle) {
                    headImage.setImageBitmap(trackBitmap);
                    LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(getChatHeadSize(), getChatHeadSize());
                    headImage.setLayoutParams(imageParams);
                    headImage.setVisibility(View.VISIBLE);
                } else {
                    headImage.setImageBitmap(trackBitmap);
                    LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(getChatHeadSize(), getChatHeadSize());
                    headImage.setLayoutParams(imageParams);
                    headImage.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 0.35 of the chat head size, truncated; 162 gives 56.
     */
    public static int getHalfWidth() {
        return (int) ((0.7 * getChatHeadSize()) * 0.5);
    }

    /**
     * 0.7 of the chat head size, truncated; 162 gives 113.
     */
    public static int getImageWidth() {
        return (int) (0.7 * getChatHeadSize());
    }

    public static int getFullSize() {
        return getChatHeadSize();
    }

    /**
     * 1.5 times the preference value converted from dp to px, re-read on each call, e.g. 54 dp at
     * density 2 gives 162. It uses the service's context, then MainActivity's, and returns a fixed
     * 100 px when neither exists.
     */
    public static int getChatHeadSize() {
        if (instance != null) {
            return (int) (1.5 * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, PreferenceManager.getDefaultSharedPreferences(instance).getInt("chatheadssize", 54), instance.getResources().getDisplayMetrics()));
        } else if (MainActivity.getInstance() != null) {
            return (int) (1.5 * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, PreferenceManager.getDefaultSharedPreferences(MainActivity.getInstance()).getInt("chatheadssize", 54), MainActivity.getInstance().getResources().getDisplayMetrics()));
        }
        return 100;
    }

    /**
     * Default background as an uncut square, used for the expanded head until setAlbumArt supplies
     * a track image.
     */
    public static Bitmap getTrackBitmap() {
        return scaleToSquare(AlbumArtCache.getInstance().getDefaultBackground(), getChatHeadSize());
    }

    /**
     * Same square as getTrackBitmap, then cut to a circle by the cache; this is the collapsed head
     * before any album art arrives.
     */
    public static Bitmap createCircleBitmap() {
        Bitmap tmp = scaleToSquare(AlbumArtCache.getInstance().getDefaultBackground(), getChatHeadSize());
        return AlbumArtCache.getInstance().toCircle(tmp);
    }

    /**
     * Builds its own circle from the default background and copies columns half..width-1 into a
     * new half-width bitmap. It does not reuse circleBitmap.
     */
    public static Bitmap createRightHalf() {
        Bitmap tmp = scaleToSquare(AlbumArtCache.getInstance().getDefaultBackground(), getChatHeadSize());
        tmp = AlbumArtCache.getInstance().toCircle(tmp);
        int half = (tmp.getWidth() / 2);
        int[] pixels = new int[half * tmp.getHeight()];
        Bitmap rightHalf = Bitmap.createBitmap(half, tmp.getHeight(), tmp.getConfig());
        tmp.getPixels(pixels, 0, half, half, 0, half, tmp.getHeight());
        rightHalf.setPixels(pixels, 0, half, 0, 0, half, tmp.getHeight());
        return rightHalf;
    }

    /**
     * Like createRightHalf but copies columns 0..half-1.
     */
    public static Bitmap createLeftHalf() {
        Bitmap tmp = scaleToSquare(AlbumArtCache.getInstance().getDefaultBackground(), getChatHeadSize());
        tmp = AlbumArtCache.getInstance().toCircle(tmp);
        int half = (tmp.getWidth() / 2);
        int[] pixels = new int[half * tmp.getHeight()];
        Bitmap leftHalf = Bitmap.createBitmap(half, tmp.getHeight(), tmp.getConfig());
        tmp.getPixels(pixels, 0, half, 0, 0, half, tmp.getHeight());
        leftHalf.setPixels(pixels, 0, half, 0, 0, half, tmp.getHeight());
        return leftHalf;
    }

    /**
     * Swaps the play-pause button for the spinner. The spinner takes nextButton's visibility, so
     * it shows only while the controls are expanded.
     */
    public static void showLoading() {
        isLoading = true;
        if (playPauseButton != null) {
            playPauseButton.setVisibility(View.GONE);
        }
        if (progressBar != null) {
            progressBar.setVisibility(nextButton.getVisibility());
        }
    }

    private Typeface typeface;
    /**
     * Raw touch point and window position captured on ACTION_DOWN; each ACTION_MOVE offsets the
     * window from these by the finger's travel.
     */
    private float touchStartRawX, touchStartRawY;
    private int startWindowX, startWindowY;

    /**
     * Applies one queued x position per message and reposts itself 10 ms later, so an 11-entry
     * snap takes roughly 110 ms. After the last entry it moves the head, divider and close button
     * to the end of their rows on the left edge, or to the start on the right edge, and the chain
     * ends.
     */
    static Handler slideHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (animationIndex < animationPositions.size()) {
                windowParams.x = Math.round(animationPositions.get(animationIndex));
                windowManager.updateViewLayout(rootLayout, windowParams);
                animationIndex++;
                slideHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        slideHandler.sendEmptyMessage(0);
                    }
                }, 10);
            } else {
                // Views are removed before they are re-added, because a view that already has a
                // parent cannot be added again.
                controlsLayout.removeView(headImage);
                detailsLayout.removeView(divider);
                detailsLayout.removeView(closeButton);
                if (isOnLeft) {
                    controlsLayout.addView(headImage, controlsLayout.getChildCount());
                    detailsLayout.addView(divider, detailsLayout.getChildCount());
                    detailsLayout.addView(closeButton, detailsLayout.getChildCount());
                } else {
                    controlsLayout.addView(headImage, 0);
                    detailsLayout.addView(divider, 0);
                    detailsLayout.addView(closeButton, 0);
                }
            }
        }
    };

    /**
     * Queues ten positions from start, each a tenth of the distance closer, and does not append
     * end. Example: 500 toward 1000 gives 500, 550, … 950. It then starts slideHandler, which also
     * reorders the views once the list is used up.
     */
    private static void animateWindowX(float start, int end) {
        animationPositions.clear();
        animationIndex = 0;
        float difference = Math.abs(start - end);
        float step = difference / 10f;
        if (start > end) {
            for (int i = 0; i < 10; i++) {
                animationPositions.add(start);
                start = start - step;
            }
        } else {
            for (int i = 0; i < 10; i++) {
                animationPositions.add(start);
                start = start + step;
            }
        }
        slideHandler.sendEmptyMessage(0);
    }

    /**
     * Set once a long press turns into a drag; the ACTION_UP result reports it so a drag does not
     * also count as a click.
     */
    boolean isDragging = false;
    long touchDownTime = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The preference is read twice; values other than 0 and 1 leave newStyle unchanged.
        if (PreferenceManager.getDefaultSharedPreferences(this).getInt("CHATHEADSSTYLE", 0) == 0) {
            newStyle = false;
        } else if (PreferenceManager.getDefaultSharedPreferences(this).getInt("CHATHEADSSTYLE", 0) == 1) {
            newStyle = true;
        }
        // Default bitmaps are built before the views so the head has an image at once and the dock
        // step has halves to show.
        if (circleBitmap == null) {
            circleBitmap = createCircleBitmap();
        }
        if (trackBitmap == null) {
            trackBitmap = getTrackBitmap();
        }
        if (rightHalfBitmap == null) {
            rightHalfBitmap = createRightHalf();
        }
        if (leftHalfBitmap == null) {
            leftHalfBitmap = createLeftHalf();
        }

        // Three seconds after creation, refreshes the head and starts the dock polling that keeps
        // itself going while collapsed.
        dockHandler.postDelayed(new Runnable() {
            public void run() {
                updateChatHeadImage();
                dockHandler.sendEmptyMessage(0);
            }
        }, 3000);


        // The "chatheads" flag stays true while the overlay runs; onDestroy sets it back to false.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("chatheads", true).commit();
        isExpanded = false;
        isDragging = false;
        isOnLeft = false;
        instance = this;
        this.vibrator = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setOnTouchListener(this);
        // Same size arithmetic as applySizes; both must change together for a resize to match the
        // first layout.
        int totalWidth = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, PreferenceManager.getDefaultSharedPreferences(this).getInt("chatheadssize", 54) * 4, getResources().getDisplayMetrics()) * 1.5);
        int textSize;

        if (!MainActivity.isShuffling) {
            textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8 * PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).getInt("chatheadssize", 54) / 54, getResources().getDisplayMetrics());
            ChatHeadService.textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 7 * PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).getInt("chatheadssize", 54) / 54, getResources().getDisplayMetrics());

        } else {
            textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12 * PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).getInt("chatheadssize", 54) / 54, getResources().getDisplayMetrics());
            ChatHeadService.textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11 * PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).getInt("chatheadssize", 54) / 54, getResources().getDisplayMetrics());
        }

        LinearLayout.LayoutParams detailsLayoutParams = new LinearLayout.LayoutParams((int) (totalWidth * 0.83), LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams normalButtonParams = new LinearLayout.LayoutParams((int) (getChatHeadSize() * 0.83), (int) (getChatHeadSize() * 0.83));
        int closeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, instance.getResources().getDisplayMetrics());
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(getChatHeadSize(), getChatHeadSize());
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams((int) (totalWidth * 0.83) - closeWidth, closeWidth);
        LinearLayout.LayoutParams convertParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getChatHeadSize());
        textParams.weight = 1;
        detailsLayout = new LinearLayout(this);
        detailsLayout.setOrientation(LinearLayout.HORIZONTAL);
        controlsLayout = new LinearLayout(this);
        controlsLayout.setLayoutParams(convertParams);
        controlsLayout.setOrientation(LinearLayout.HORIZONTAL);
        playPauseButton = new ImageButton(this);
        // The spinner is built with a theme wrapper so it takes its look from
        // R.style.CustomDialogNew instead of the service's theme.
        progressBar = new ProgressBar(new ContextThemeWrapper(this, R.style.CustomDialogNew));
        progressBar.setIndeterminate(true);
        nextButton = new ImageButton(this);
        prevButton = new ImageButton(this);
        headImage = new ImageView(this);
        titleText = new TextView(this);
        titleText.setBackgroundColor(getResources().getColor(R.color.betweenChatHead));
        titleText.setLayoutParams(textParams);
        typeface = Typeface.createFromAsset(getAssets(), "robotocondensedlight.ttf");
        titleText.setTypeface(typeface);
        titleText.setGravity(Gravity.CENTER);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        titleText.setLines(1);
        if (newStyle) {
            titleText.setVisibility(View.GONE);
        } else {
            titleText.setVisibility(View.VISIBLE);
        }
        if (!newStyle) {
            normalButtonParams.weight = 1;
        }
        playPauseButton.setLayoutParams(normalButtonParams);
        progressBar.setLayoutParams(normalButtonParams);
        nextButton.setLayoutParams(normalButtonParams);
        prevButton.setLayoutParams(normalButtonParams);
        headImage.setLayoutParams(imageParams);
        playPauseButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
        nextButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
        prevButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Every control except the head starts hidden; expanding the head reveals them.
        prevButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        playPauseButton.setVisibility(View.GONE);
        nextButton.setVisibility(View.GONE);
        titleText.setVisibility(View.GONE);
        titleText.setTextColor(Color.WHITE);
        prevButton.setImageResource(R.drawable.ic_media_previous);
        // The initial icon matches the player's current state; later changes come through
        // showPlaying and showPaused.
        if (!PlayerServiceNewN.playing) {
            playPauseButton.setImageResource(R.drawable.ic_media_play);
        } else {
            playPauseButton.setImageResource(R.drawable.ic_media_pause);
        }
        nextButton.setImageResource(R.drawable.ic_media_next);
        boolean notNullAndSet = false;
        if (circleBitmap == null) {
            circleBitmap = createCircleBitmap();
        }
        if (circleBitmap != null) {
            if (!circleBitmap.isRecycled()) {
                headImage.setImageBitmap(circleBitmap);
                notNullAndSet = true;
            }
        }
        if (!notNullAndSet) {
            headImage.setImageResource(R.drawable.ic_launcher);
        }
        headImage.setVisibility(View.VISIBLE);
        headImage.setOnTouchListener(this);
        if (newStyle) {
            prevButton.setBackgroundResource(R.drawable.item_background_new);
            playPauseButton.setBackgroundResource(R.drawable.item_background_new);
            nextButton.setBackgroundResource(R.drawable.item_background_new);
        } else {
            prevButton.setBackgroundResource(R.drawable.item_background_holo_dark);
            playPauseButton.setBackgroundResource(R.drawable.item_background_holo_dark);
            nextButton.setBackgroundResource(R.drawable.item_background_holo_dark);
        }
        headImage.setBackgroundResource(R.drawable.transparent);
        // Each control sends its request as a "req" extra to PlayerServiceNewN and refreshes
        // lastInteractionTime, so collapse waits 2 s after the last press.
        prevButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                lastInteractionTime = System.currentTimeMillis();
                Intent i6 = new Intent(MyApplication.getContext(), PlayerServiceNewN.class);
                i6.putExtra("req", "back");
                MyApplication.getContext().startService(i6);
            }
        });
        // A tap while collapsed expands the controls and starts collapse polling. A tap while
        // expanded collapses them at once and opens an activity. It also undocks and schedules a
        // dock check four seconds later.
        headImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                isDocked = false;
                dockHandler.postDelayed(new Runnable() {
                    public void run() {
                        dockHandler.sendEmptyMessage(0);
                    }
                }, 4000);
                if (isExpanded) {
                    progressBar.setVisibility(View.GONE);
                    playPauseButton.setVisibility(View.GONE);
                    nextButton.setVisibility(View.GONE);
                    prevButton.setVisibility(View.GONE);
                    titleText.setVisibility(View.GONE);
                    closeButton.setVisibility(View.GONE);
                    divider.setVisibility(View.GONE);
                    detailsLayout.setVisibility(View.GONE);
                    isExpanded = false;
                    Intent intent = new Intent(MyApplication.getContext(), LauncherActivity.class);

                    // Defaults to LauncherActivity. MainActivity is chosen with "from" set to
                    // "device" or "cloud" when the current playlist item has a matching type, and
                    // only after checking that currentIndex lies inside the list.
                    if (PlayerServiceNewN.playlist != null) {
                        if (PlayerServiceNewN.playlist.size() > 0 && PlayerServiceNewN.currentIndex < PlayerServiceNewN.playlist.size()) {
                            if (PlayerServiceNewN.playlist.get(PlayerServiceNewN.currentIndex).getItemType() == SourceItemAdapter.ItemType.DEVICE_ITEM.ordinal()) {
                                intent = new Intent(MyApplication.getContext(), MainActivity.class);
                                intent.putExtra("from", "device");
                            }
                            if (PlayerServiceNewN.playlist.get(PlayerServiceNewN.currentIndex).getItemType() == SourceItemAdapter.ItemType.DROPBOX_ITEM.ordinal() || PlayerServiceNewN.playlist.get(PlayerServiceNewN.currentIndex).getItemType() == SourceItemAdapter.ItemType.DRIVE_ITEM.ordinal()) {
                                intent = new Intent(MyApplication.getContext(), MainActivity.class);
                                intent.putExtra("from", "cloud");
                            }
                        }
                    }
                    // Needed because the activity is started from a Service context rather than
                    // from an activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    isExpanded = true;
                    // Expanded head uses the full chat head size in both dimensions.
                    LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(getFullSize(), getChatHeadSize());
                    headImage.setLayoutParams(imageParams);

                    // The old style shows the track image and title next to the buttons. The new
                    // style hides both and leaves only the buttons and the close row.
                    if (newStyle == false) {
                        boolean notNullAndSet = false;
                        if (trackBitmap == null) {
                            trackBitmap = getTrackBitmap();
                        }
                        if (trackBitmap != null) {
                            if (!trackBitmap.isRecycled()) {
                                headImage.setImageBitmap(trackBitmap);
                                notNullAndSet = true;
                            }
                        }

                        if (!notNullAndSet) {
                            headImage.setImageResource(R.drawable.ic_launcher);
                        }
                        headImage.setVisibility(View.VISIBLE);
                        titleText.setVisibility(View.VISIBLE);
                    } else {
                        headImage.setVisibility(View.GONE);
                        titleText.setVisibility(View.GONE);
                    }
                    nextButton.setVisibility(View.VISIBLE);
                    if (!isLoading) {
                        playPauseButton.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    } else {
                        playPauseButton.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    prevButton.setVisibility(View.VISIBLE);
                    closeButton.setVisibility(View.VISIBLE);
                    divider.setVisibility(View.VISIBLE);
                    detailsLayout.setVisibility(View.VISIBLE);

                    lastInteractionTime = System.currentTimeMillis();
                    collapseHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            collapseHandler.sendEmptyMessage(0);
                        }
                    }, 1000);
                }
            }
        });
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lastInteractionTime = System.currentTimeMillis();
                Intent i6 = new Intent(MyApplication.getContext(), PlayerServiceNewN.class);
                i6.putExtra("req", "pause");
                MyApplication.getContext().startService(i6);
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lastInteractionTime = System.currentTimeMillis();
                Intent i6 = new Intent(MyApplication.getContext(), PlayerServiceNewN.class);
                i6.putExtra("req", "next");
                MyApplication.getContext().startService(i6);
            }
        });
        // Row order is head, previous, play-pause, spinner, next; slideHandler later moves the
        // head to either end depending on the edge.
        controlsLayout.addView(headImage);
        controlsLayout.addView(prevButton);
        controlsLayout.addView(playPauseButton);
        progressBar.setVisibility(nextButton.getVisibility());
        controlsLayout.addView(progressBar);
        controlsLayout.addView(nextButton);
        closeButton = new ImageView(this);
        // Stops the service, and onDestroy then removes the overlay.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopSelf();
            }
        });
        LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, closeWidth, 5.0f);
        closeButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        closeButton.setLayoutParams(closeParams);
        closeButton.setVisibility(View.GONE);
        closeButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        if (newStyle) {
            closeButton.setImageResource(R.drawable.close);
        } else {
            closeButton.setImageResource(R.drawable.close_old);
        }

        // One dp wide, stretched to the height of the details row.
        final int dividerWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(dividerWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        divider = new View(this);
        divider.setLayoutParams(dividerParams);
        divider.setVisibility(View.GONE);
        detailsLayout.setLayoutParams(detailsLayoutParams);
        // Row order is close, divider, title; slideHandler moves the first two to the end when the
        // head is on the left edge.
        detailsLayout.addView(closeButton);
        detailsLayout.addView(divider);
        detailsLayout.addView(titleText);
        detailsLayout.setVisibility(View.GONE);

        rootLayout.addView(detailsLayout);
        rootLayout.addView(controlsLayout);

        // TYPE_PHONE draws above other apps, and FLAG_NOT_FOCUSABLE lets key input reach the app
        // underneath.
        windowParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        screenWidth = ScreenUtils.getScreenWidth(this);
        yOffset = ScreenUtils.getInitialY(this);
        windowParams.gravity = Gravity.TOP | Gravity.LEFT;
        // Starts at x = screenWidth, the right edge, which matches isOnLeft being false.
        windowParams.x = screenWidth;
        windowParams.y = yOffset;

        windowManager.addView(rootLayout, windowParams);

        if (PlayerServiceNewN.currentTitle != null) {
            titleText.setText(PlayerServiceNewN.currentTitle);
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Width and starting y are re-read for the new orientation. The current y of the window is
        // left as is.
        screenWidth = ScreenUtils.getScreenWidth(this);
        yOffset = ScreenUtils.getInitialY(this);
        if (isOnLeft) {
            // Slides from the window's current x toward a point 1000 px past the current edge. Since
            // animateWindowX stops one step short, the last frame is nine tenths of the way.
            animateWindowX(windowParams.x, -1000);
        } else {
            animateWindowX(windowParams.x, screenWidth + 1000);
        }
    }

    /**
     * titleText is nulled before anything else so queued collapse and dock messages stop touching
     * the views.
     */
    @Override
    public void onDestroy() {
        titleText = null;
        super.onDestroy();
        if (rootLayout != null) {
            windowManager.removeView(rootLayout);
        }

        // Uses commit, so the flag is written before this method returns.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("chatheads", false).commit();
    }

    private Vibrator vibrator;

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        boolean isHandled = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastInteractionTime = System.currentTimeMillis();
                isDragging = false;
                touchDownTime = System.currentTimeMillis();
                startWindowX = windowParams.x;
                startWindowY = windowParams.y;
                touchStartRawX = event.getRawX();
                touchStartRawY = event.getRawY();
                break;

            // When collapsed, snaps toward the side of the screen where the finger was released.
            // updateViewLayout applies the current position before slideHandler's first step.
            case MotionEvent.ACTION_UP:
                lastInteractionTime = System.currentTimeMillis();
                if (!isExpanded) {
                    if (event.getRawX() >= screenWidth / 2) {
                        snapToEdge(windowParams.x, screenWidth);
                    } else {
                        snapToEdge(windowParams.x, 0);
                    }
                    windowManager.updateViewLayout(rootLayout, windowParams);
                }
                if (isDragging) {
                    v.setPressed(false);
                }
                isHandled = isDragging;
                break;

            case MotionEvent.ACTION_MOVE:
                lastInteractionTime = System.currentTimeMillis();

                // A drag starts only when the head is collapsed and more than 1000 ms have passed
                // since touch-down; it vibrates 50 ms once, when the drag begins.
                if (!isExpanded && System.currentTimeMillis() - touchDownTime > 1000) {
                    if (!isDragging) {
                        vibrator.vibrate(50);
                    }
                    isDragging = true;
                    // Example: down at raw (500, 800) with the window at (1080, 300), then a move
                    // to (400, 850) puts the window at (980, 350).
                    windowParams.x = startWindowX + (int) (event.getRawX() - touchStartRawX);
                    windowParams.y = startWindowY + (int) (event.getRawY() - touchStartRawY);

                    // With screenWidth 1080 the split is at 540; raw x 400 sets isOnLeft and shows
                    // the right half of the circle.
                    if (event.getRawX() >= screenWidth / 2) {
                        if (isOnLeft) {
                            isOnLeft = false;
                            Log.e("J", "RIGHT");
                            headImage.setImageBitmap(leftHalfBitmap);
                        }
                    } else {
                        if (!isOnLeft) {
                            isOnLeft = true;
                            Log.e("J", "LEFT");
                            headImage.setImageBitmap(rightHalfBitmap);
                        }
                    }
                    windowManager.updateViewLayout(rootLayout, windowParams);
                }
                isHandled = true;
                break;

        }
        return isHandled;
    }

    /**
     * Queues ten steps from the window's x toward the target, then the final edge (0 on the left,
     * target on the right), and starts slideHandler. Example: 300 toward 0 gives 300, 270, …, 30,
     * 0. The side comes from isOnLeft, which the drag sets, and it also sets the gravity of the
     * controls row.
     */
    private static void snapToEdge(float from, int target) {
        animationPositions.clear();
        animationIndex = 0;
        float difference = Math.abs(from - target);
        float step = difference / 10f;
        LinearLayout.LayoutParams gravityParams = (LinearLayout.LayoutParams) controlsLayout.getLayoutParams();

        if (isOnLeft == true) {
            gravityParams.gravity = Gravity.LEFT;
            controlsLayout.setGravity(Gravity.LEFT);
            controlsLayout.setLayoutParams(gravityParams);

            for (int i = 0; i < 10; i++) {
                animationPositions.add(from);
                from = from - step;
            }
            animationPositions.add(0f);
        } else {
            gravityParams.gravity = Gravity.RIGHT;
            controlsLayout.setGravity(Gravity.RIGHT);
            controlsLayout.setLayoutParams(gravityParams);

            for (int i = 0; i < 10; i++) {
                animationPositions.add(from);
                from = from + step;
            }
            // The right edge ends on target, while the left edge ends on 0 whatever target is
            // passed.
            animationPositions.add((float) target);
        }
        slideHandler.sendEmptyMessage(0);

        // Swaps in the half image for the side right away, using the same fallback as dockHandler.
        // The half width and isDocked are left for dockHandler to set.
        boolean notNullAndSet = false;
        if (rightHalfBitmap == null) {
            rightHalfBitmap = createRightHalf();
        }
        if (leftHalfBitmap == null) {
            leftHalfBitmap = createLeftHalf();
        }
        if (leftHalfBitmap != null && rightHalfBitmap != null) {
            if (!leftHalfBitmap.isRecycled() && !rightHalfBitmap.isRecycled()) {
                if (!isOnLeft) {
                    headImage.setImageBitmap(leftHalfBitmap);
                } else {
                    headImage.setImageBitmap(rightHalfBitmap);
                }
                notNullAndSet = true;
            }
        }

        if (!notNullAndSet) {
            headImage.setImageResource(R.drawable.ic_launcher);
        }
        headImage.setVisibility(View.VISIBLE);
    }
}
