/*
 * Shows a dialog for choosing the colour behind the action bar from eight radio options, stores
 * the choice as an int preference and pushes it into the shared theme at once. A click first
 * closes the ThemeDialogs menu dialog and opens the drawer. It then builds the views in code,
 * preselects the stored option and only then attaches the change listener. Each change saves the
 * option, writes back the image path and index read when the dialog opened, sets the colour,
 * reapplies the theme and refreshes the bubble views and the queue. The last option also copies
 * the first placeholder image into the art cache and points the image preferences at it.
 */
package de.renrira.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.graphics.Color;

import de.renrira.beat.AlbumArtCache;
import de.renrira.beat.MainActivity;
import de.renrira.beat.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Click handler bound to a ThemeDialogs instance, which supplies the activity, resources,
 * typeface, screen width and the menu dialog to close.
 */
public final class ActionBarClick implements View.OnClickListener {

    final ThemeDialogs dialogs;

    public ActionBarClick(ThemeDialogs dialogs){
        this.dialogs = dialogs;
    }

    @Override
    public final void onClick(View v) {
        // The menu dialog may not have been created yet, so it is only dismissed when present.
        if(dialogs.dialog != null) {
            dialogs.dialog.dismiss();
        }
        dialogs.activity.drawerLayout.openDrawer(Gravity.START);
        // Converts 12 sp into whole pixels with the display's scaled density and uses that for all
        // padding; at a scaled density of 2.0 this gives 24 px, and the int cast drops any
        // fraction.
        int pixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, dialogs.activity.getResources().getDisplayMetrics());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout surroundingLayout = new LinearLayout(dialogs.activity);
        surroundingLayout.setBackgroundColor(Color.parseColor("#dbdbdb"));
        surroundingLayout.setOrientation(LinearLayout.VERTICAL);
        surroundingLayout.setPadding(pixel, pixel, pixel, pixel);
        surroundingLayout.setLayoutParams(params);
        RadioGroup radios = new RadioGroup(dialogs.activity);
        radios.setLayoutParams(params);
        RadioButton black = new RadioButton(new ContextThemeWrapper(dialogs.activity, R.style.CustomDialogNew));
        black.setTypeface(dialogs.typeface);
        black.setText(dialogs.resources.getString(R.string.black));
        // Button ids are both the stored preference value and the switch cases below, so ids 0 to
        // 7 must stay in step with those cases.
        black.setId(0);
        black.setLayoutParams(params);
        RadioButton gray = new RadioButton(new ContextThemeWrapper(dialogs.activity, R.style.CustomDialogNew));
        gray.setTypeface(dialogs.typeface);
        gray.setText(dialogs.resources.getString(R.string.gray));
        gray.setId(1);
        gray.setLayoutParams(params);
        RadioButton blue = new RadioButton(new ContextThemeWrapper(dialogs.activity, R.style.CustomDialogNew));
        blue.setTypeface(dialogs.typeface);
        blue.setText(dialogs.resources.getString(R.string.blue));
        blue.setId(2);
        blue.setLayoutParams(params);
        RadioButton green = new RadioButton(new ContextThemeWrapper(dialogs.activity, R.style.CustomDialogNew));
        green.setTypeface(dialogs.typeface);
        green.setText(dialogs.resources.getString(R.string.green));
        green.setId(3);
        green.setLayoutParams(params);
        RadioButton orange = new RadioButton(new ContextThemeWrapper(dialogs.activity, R.style.CustomDialogNew));
        orange.setTypeface(dialogs.typeface);
        orange.setText(dialogs.resources.getString(R.string.orange));
        orange.setId(4);
        orange.setLayoutParams(params);
        RadioButton red = new RadioButton(new ContextThemeWrapper(dialogs.activity, R.style.CustomDialogNew));
        red.setTypeface(dialogs.typeface);
        red.setText(dialogs.resources.getString(R.string.red));
        red.setId(5);
        red.setLayoutParams(params);
        RadioButton purple = new RadioButton(new ContextThemeWrapper(dialogs.activity, R.style.CustomDialogNew));
        purple.setTypeface(dialogs.typeface);
        purple.setText(dialogs.resources.getString(R.string.purple));
        purple.setId(6);
        purple.setLayoutParams(params);
        RadioButton valentine = new RadioButton(new ContextThemeWrapper(dialogs.activity, R.style.CustomDialogNew));
        valentine.setTypeface(dialogs.typeface);
        // This label is a literal string rather than a string resource, so it is not translated.
        valentine.setText("Valentine");
        valentine.setId(7);
        valentine.setLayoutParams(params);
        TextView warning = new TextView(new ContextThemeWrapper(dialogs.activity, R.style.CustomDialogNew));
        warning.setTypeface(dialogs.typeface);
        warning.setText(dialogs.resources.getString(R.string.actionBarColorText));
        warning.setPadding(pixel, pixel, pixel, pixel);
        warning.setLayoutParams(params);
        radios.addView(black);
        radios.addView(gray);
        radios.addView(blue);
        radios.addView(green);
        radios.addView(orange);
        radios.addView(red);
        radios.addView(purple);
        radios.addView(valentine);
        // Read once when the dialog opens and captured by the listener, so every later change
        // writes these same values back.
        final String customImagePath = Settings.getCustomImagePath("NONE");
        final int imageIndex = Settings.getImageIndex();
        // Preselects the stored id, which is 0 (black) when nothing is saved. This runs before the
        // listener is attached, so the initial selection neither writes preferences nor touches
        // the theme.
        radios.check(PreferenceManager.getDefaultSharedPreferences(dialogs.activity).getInt("actionbarbackground2", 0));
        radios.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup arg0, int arg1) {
                // commit() writes synchronously, so the value is stored before the theme is
                // rebuilt below.
                PreferenceManager.getDefaultSharedPreferences(dialogs.activity).edit().putInt("actionbarbackground2", arg1).commit();
                // Restores the image path and index captured at open time; only case 7 may replace
                // them afterwards.
                Settings.getPreferences().edit().putString("customimgaepath", customImagePath).commit();
                PreferenceManager.getDefaultSharedPreferences(MainActivity.getInstance()).edit().putInt("jasonimage", imageIndex).commit();
                switch (arg1) {
                    case 0:
                        MainActivity.theme.setBackgroundColor2(Color.BLACK);
                        break;
                    case 1:
                        MainActivity.theme.setBackgroundColor2(Color.GRAY);
                        break;
                    case 2:
                        MainActivity.theme.setBackgroundColor2(MainActivity.getInstance().getResources().getColor(R.color.holo_blue_light));
                        break;
                    case 3:
                        MainActivity.theme.setBackgroundColor2(MainActivity.getInstance().getResources().getColor(R.color.holo_green_light));
                        break;
                    case 4:
                        MainActivity.theme.setBackgroundColor2(MainActivity.getInstance().getResources().getColor(R.color.holo_orange_light));
                        break;
                    case 5:
                        MainActivity.theme.setBackgroundColor2(MainActivity.getInstance().getResources().getColor(R.color.holo_red_light));
                        break;
                    case 6:
                        MainActivity.theme.setBackgroundColor2(MainActivity.getInstance().getResources().getColor(R.color.holo_purple_light));
                        break;
                    // Case 7 points the custom image at ph0.jpg in the art cache, made from
                    // placeholderImages[0]. The copy is skipped when the stored path already names
                    // that file.
                    case 7:
                        if (!Settings.getCustomImagePath("").equals(AlbumArtCache.getInstance().cacheRoot + "/ph0.jpg")) {
                            try {
                                File customImageFile = new File(AlbumArtCache.getInstance().cacheRoot + "/ph0.jpg");
                                InputStream in = dialogs.resources.openRawResource(ThemeDialogs.placeholderImages[0]);
                                try {
                                    OutputStream out = new FileOutputStream(customImageFile);
                                    try {
                                        // Copies in 1024-byte chunks until read() returns -1,
                                        // writing only the len bytes actually read. The finally
                                        // blocks close both streams even when a read or write
                                        // fails.
                                        byte[] buf = new byte[1024];
                                        int len;
                                        while ((len = in.read(buf)) > 0) {
                                            out.write(buf, 0, len);
                                        }
                                    } finally {
                                        out.close();
                                    }
                                } finally {
                                    in.close();
                                }
                                // These preferences are updated only after the copy completes. An
                                // IOException skips them, prints the trace and leaves the earlier
                                // path in place.
                                Settings.getPreferences().edit().putString("customimgaepath", AlbumArtCache.getInstance().cacheRoot + "/ph0.jpg").commit();
                                PreferenceManager.getDefaultSharedPreferences(MainActivity.getInstance()).edit().putInt("jasonimage", 0).commit();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        // Case 7 also sets the same background colour as the red option.
                        MainActivity.theme.setBackgroundColor2(MainActivity.getInstance().getResources().getColor(R.color.holo_red_light));
                        break;
                }
                // The theme is reapplied only after the colour is set, so the new value is used in
                // one pass.
                MainActivity.theme.applyTheme(dialogs.resources);
                // Errors from either bubble refresh are caught and dropped, so the queue refresh
                // still runs.
                try {
                    MainActivity.getInstance().albumArt.refreshBubbles();
                } catch (Throwable t) {
                }
                try {
                    MainActivity.getInstance().albumArtSmall.refreshBubbles();
                } catch (Throwable t) {
                }
                MainActivity.refreshQueue();
            }
        });
        surroundingLayout.addView(warning);
        surroundingLayout.addView(radios);
        ScrollView scroll = new ScrollView(dialogs.activity);
        scroll.addView(surroundingLayout);
        // No buttons are added; each choice is saved as soon as it is checked.
        Dialog d = new AlertDialog.Builder(new ContextThemeWrapper(dialogs.activity, R.style.CustomDialogNew)).setView(scroll).create();
        d.show();

        // After show(), the window's current attributes are copied and only the width is replaced,
        // with two thirds of the screen width. For example, 1080 px gives 720 px, and the integer
        // division rounds down.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(d.getWindow().getAttributes());
        layoutParams.width = dialogs.screenWidth * 2 / 3;
        d.getWindow().setAttributes(layoutParams);
    }
}
