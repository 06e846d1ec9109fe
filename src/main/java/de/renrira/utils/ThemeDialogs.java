/*
 * Holds the state shared by the theme and appearance dialog handlers in this package: the
 * activity, resources, typeface and screen width, the menu dialog they dismiss, and the views that
 * the card style dialog builds and its listeners toggle. It also builds the background colour
 * picker dialog. It supplies the placeholder spinner adapter, whose drop-down rows load preview
 * bitmaps on worker threads through ImageLoadTask. placeholderImages and placeholderNames are
 * parallel lists read by position.
 */
package de.renrira.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.SVBar;
import com.larswerkman.holocolorpicker.SVBarNew;

import de.renrira.beat.AlbumArtCache;
import de.renrira.beat.MainActivity;
import de.renrira.beat.R;
import de.renrira.graphics.MyImageView;

public final class ThemeDialogs {

    /**
     * Raw placeholder image resources, 38 entries, indexed by the spinner position and by the
     * stored image index. Index 0 is also copied by the last option of the action bar dialog. The
     * order must match placeholderNames.
     */
    static final Integer[] placeholderImages = {
            R.drawable.ph_eightbit,
            R.drawable.ph_badboy,
            R.drawable.ph_coolsmoke,
            R.drawable.ph_deepflash,
            R.drawable.ph_fine,
            R.drawable.ph_flash,
            R.drawable.ph_heart,
            R.drawable.ph_iceblue,
            R.drawable.ph_juicygreen,
            R.drawable.ph_punk,
            R.drawable.ph_purplecraze,
            R.drawable.ph_purplehaze,
            R.drawable.ph_retroflash,
            R.drawable.ph_stargazeorange,
            R.drawable.ph_subtle,
            R.drawable.ph_lifeblue,
            R.drawable.ph_lifepurple,
            R.drawable.ph_zangy,
            R.drawable.ph_black,
            R.drawable.ph_black_w,
            R.drawable.ph_blue,
            R.drawable.ph_blue_w,
            R.drawable.ph_green,
            R.drawable.ph_green_w,
            R.drawable.ph_orange,
            R.drawable.ph_orange_w,
            R.drawable.ph_red,
            R.drawable.ph_red_w,
            R.drawable.ph_purple,
            R.drawable.ph_purple_w,
            R.drawable.ph_grey,
            R.drawable.ph_grey_w,
            R.drawable.ph_pink,
            R.drawable.ph_pink_w,
            R.drawable.ph_green_two,
            R.drawable.ph_green_two_w,
            R.drawable.ph_purple_two,
            R.drawable.ph_purple_two_w
    };

    /**
     * Display names for placeholderImages, with the same length and order; the adapter looks up
     * both arrays with one position.
     */
    private static final String[] placeholderNames = {
            "8 Bit Valentine",
            "Bad Boy",
            "Cool Smoke",
            "Deep Flash",
            "Fine",
            "Flash",
            "Heart",
            "Ice Blue",
            "Juicy Green",
            "Punk",
            "Purple Crace",
            "Purple Haze",
            "Retro Flash",
            "Star Gaze Orange",
            "Subtle",
            "That's Life Blue",
            "That's Life Purple",
            "Zangy",
            "Echo Light",
            "Echo Light + Beat",
            "Galactic",
            "Galactic + Beat",
            "Green Zest",
            "Green Zest + Beat",
            "Blazing Orange",
            "Blazing Orange + Beat",
            "Red Mist",
            "Red Mist + Beat",
            "Purple Dream",
            "Purple Dream + Beat",
            "Moonlight",
            "Moonlight + Beat",
            "Hot Pink",
            "Hot Pink + Beat",
            "Laser Green",
            "Laser Green + Beat",
            "Cosmic Purple",
            "Cosmic Purple + Beat"
    };

    /**
     * Set by the gallery spinner after each user selection.
     */
    boolean changed = false;

    /**
     * The menu dialog that most click handlers dismiss before opening their own; it may be null.
     */
    public Dialog dialog;

    /**
     * image index written back when the gallery dialog is cancelled
     */
    public int savedImageIndex = -1;
    /**
     * image path written back when the gallery dialog is cancelled
     */
    public String savedImagePath = "";

    public MainActivity activity;
    public Resources resources;
    public Typeface typeface;

    /**
     * Dialogs are sized to two thirds of this value.
     */
    int screenWidth;

    /**
     * Kept so the reset button can dismiss the current picker before opening a new one.
     */
    private Dialog colorDialog;

    /**
     * Labels built by the card style dialog and shown or hidden by its listeners.
     */
    TextView colorLabel;
    TextView spacingLabel;

    /**
     * switch to enable/disable new style cards
     */
    CheckBox styleCheckBox;

    /**
     * light or dark variant of the new style cards
     */
    RadioGroup newCardsGroup;

    /**
     * spacing: with or without
     */
    RadioGroup spacingGroup;

    /**
     * card colour
     */
    RadioGroup colorGroup;

    public ThemeDialogs(MainActivity mainActivity, Typeface typeface, int screenWidth) {
        this.activity = mainActivity;
        resources = activity.getResources();
        this.typeface = typeface;
        this.screenWidth = screenWidth;
        // changed starts as false for each instance.
        changed = false;
    }

    private SVBar svBar;
    private SVBarNew svBarNew;

    /**
     * Inflates the colour picker layout and wires it straight to the theme's background colour.
     * Every colour change from the picker or from the second bar is applied immediately, and the
     * dialog has no buttons.
     */
    final void showColorPicker() {

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.CustomDialogNew));

        LayoutInflater inflater = activity.getLayoutInflater();
        final ScrollView surroundingLayout = (ScrollView) inflater.inflate(R.layout.color_picker, null);
        Button reset = (Button) surroundingLayout.findViewById(R.id.reset);
        TextView headline = (TextView) surroundingLayout.findViewById(R.id.textView1);
        headline.setTypeface(typeface);
        reset.setTypeface(typeface);
        // Reset sets the background to the same grey as the dialog backgrounds and refreshes the
        // queue. It then closes this picker and opens a fresh one, which starts again from
        // theme.backgroundColor.
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.theme.setBackgroundColor2(Color.parseColor("#dbdbdb"));
                MainActivity.refreshQueue();
                colorDialog.dismiss();
                showColorPicker();
            }
        });
        ColorPicker picker = (ColorPicker) surroundingLayout.findViewById(R.id.picker);
        // The picker starts from the theme's current background colour.
        picker.setColor(MainActivity.theme.backgroundColor);

        svBar = (SVBar) surroundingLayout.findViewById(R.id.svbar);
        svBarNew = (SVBarNew) surroundingLayout.findViewById(R.id.svbarNew);
        // Changes on the second bar also go straight to the theme background.
        svBarNew.setOnColorChangedListener(new SVBarNew.a() {
            @Override
            public void a(int color) {
                MainActivity.theme.setBackgroundColor2(color);
            }
        });
        svBarNew.setColorNew(Color.DKGRAY);

        // svBar and the picker are linked in both directions before the picker's own listener is
        // attached.
        picker.b_3 = svBar;
        picker.b_3.setColorPicker(picker);
        picker.b_3.setColor(picker.a_4);

        picker.setOnColorChangedListener(new ColorPicker.a() {
            @Override
            public void a(int color) {
                MainActivity.theme.setBackgroundColor2(color);
            }
        });

        builder.setView(surroundingLayout);
        colorDialog = builder.create();
        colorDialog.show();
    }

    /**
     * An ArrayAdapter built with no items and resource 0. getCount supplies the row count, so the
     * rows come only from the two placeholder arrays.
     */
    final class ThemeAdapter extends ArrayAdapter {

        final LayoutInflater inflater;

        public ThemeAdapter(Context context) {
            super(context, 0);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            // Reuses convertView when one is given; only its text, colour and typeface are set
            // again.
            if (convertView == null)
                convertView = inflater.inflate(R.layout.placeholderspinnertext, null);
            TextView text = (TextView) convertView.findViewById(R.id.text);
            text.setText(placeholderNames[position]);
            text.setTextColor(Color.BLACK);
            text.setTypeface(typeface);
            return convertView;
        }

        @Override
        public final View getDropDownView(int position, View convertView, ViewGroup parent) {
            // Drop-down rows are inflated fresh each time, and each starts its own image load on
            // the thread-pool executor, so several loads can run in parallel.
            View view = inflater.inflate(R.layout.placeholderspinner, null);
            TextView text = (TextView) view.findViewById(R.id.text);
            text.setText(placeholderNames[position]);
            text.setTextColor(Color.BLACK);
            text.setTypeface(typeface);
            CardImage ci = new CardImage((MyImageView) view.findViewById(R.id.image), placeholderImages[position]);
            final ImageLoadTask imageLoadTask = new ImageLoadTask();
            imageLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new CardImage[]{ci});
            return view;
        }

        @Override
        public final int getCount() {
            // One row per placeholder image, 38 in all.
            return placeholderImages.length;
        }
    }

    /**
     * Pairs a target image view with a resource id. The bitmap is filled in on a worker thread and
     * set on the view afterwards.
     */
    public final class CardImage {

        int resId;
        MyImageView view;
        public Bitmap bitmap;

        public CardImage(MyImageView view, int resId) {
            this.resId = resId;
            this.view = view;
        }
    }

    public final class ImageLoadTask extends AsyncTask {

        /**
         * Runs on a worker thread: decodes the resource through AlbumArtCache at 400 by 400 and
         * returns the same CardImage it was given.
         */
        @Override
        protected final Object doInBackground(Object[] params) {
            CardImage param = ((CardImage[]) params)[0];
            param.bitmap = AlbumArtCache.getInstance().loadResourceBitmap(activity.getResources(), param.resId, 400, 400);
            return param;
        }

        /**
         * Runs on the UI thread. Any error while setting the bitmap is caught and ignored.
         */
        @Override
        protected final void onPostExecute(Object result) {
            final CardImage cardImage = (CardImage) result;
            try {
                cardImage.view.setImageBitmap(cardImage.bitmap);
            } catch (Throwable e) {

            }
            super.onPostExecute(cardImage);
        }
    }
}
