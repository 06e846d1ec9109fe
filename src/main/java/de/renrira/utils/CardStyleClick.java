/*
 * Builds the card style dialog. It has checkboxes for two items per row, black-and-white art,
 * colour art and new style cards, plus radio groups for the new-card shade, the spacing and the
 * card colour. The style checkbox, the three groups and two labels are stored on the shared
 * ThemeDialogs so that each listener can show or hide the others; which of them are visible
 * depends on the colour-art flag and the new-cards flag. Every control saves its preference and
 * reapplies the theme. The style, colour-art and colour listeners also either reload background
 * art or empty the cover rows, then mark the activity paused and refresh again after 300 ms.
 */
package de.renrira.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.graphics.Color;

import de.renrira.beat.AlbumArtCache;
import de.renrira.beat.MainActivity;
import de.renrira.beat.R;

public final class CardStyleClick implements View.OnClickListener {
    /**
     * Holds the shared activity, resources, typeface and width, plus the view fields this dialog
     * writes.
     */
    final ThemeDialogs dialogs;
    public CardStyleClick(ThemeDialogs dialogs){
        this.dialogs = dialogs;
    }
    @Override
    public final void onClick(View v) {
        if(dialogs.dialog != null) {
            dialogs.dialog.dismiss();
        }
        // Current settings are copied onto the activity first; the initial checks below and the
        // onShow visibility rules read these copies, not the preferences.
        dialogs.activity.styleCards = Settings.isStyleCards();
        dialogs.activity.newCardsLight = Settings.isNewCardsLight();
        dialogs.activity.newSpacing = Settings.isNewSpacing();
        dialogs.activity.newColor = Settings.getNewColor();
        // Shows theme.adaptiveTheme but saves under "horizontal". The listener is attached after
        // setChecked, so the preset state writes nothing.
        final CheckBox horizontal = new CheckBox(new ContextThemeWrapper(dialogs.activity, R.style.CustomDialogNew));
        horizontal.setText(dialogs.resources.getString(R.string.towItemsPerRow));
        horizontal.setTypeface(dialogs.typeface);
        horizontal.setChecked(MainActivity.theme.adaptiveTheme);
        horizontal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                PreferenceManager.getDefaultSharedPreferences(dialogs.activity).edit().putBoolean("horizontal", arg1).commit();
                MainActivity.theme.applyTheme(dialogs.resources);
                MainActivity.refreshQueue();
            }
        });

        // 12 sp in whole pixels, for example 24 px at a scaled density of 2.0.
        final int pixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, dialogs.activity.getResources().getDisplayMetrics());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout surroundingLayout = new LinearLayout(dialogs.activity);
        surroundingLayout.setBackgroundColor(Color.parseColor("#dbdbdb"));
        surroundingLayout.setOrientation(LinearLayout.VERTICAL);
        surroundingLayout.setPadding(pixel, pixel, pixel, pixel);
        surroundingLayout.setLayoutParams(params);
        final CheckBox blackAndWhite = new CheckBox(new ContextThemeWrapper(dialogs.activity, R.style.CustomDialogNew));
        blackAndWhite.setTypeface(dialogs.typeface);
        // Only these two checkboxes get an explicit black text colour.
        blackAndWhite.setTextColor(Color.BLACK);
        blackAndWhite.setText(dialogs.resources.getString(R.string.blackNWhite));
        blackAndWhite.setChecked(Settings.isGrayscaleEnabled());
        blackAndWhite.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                // The art caches are cleared before the flag is saved and the theme is reapplied.
                AlbumArtCache.getInstance().clearCaches();
                PreferenceManager.getDefaultSharedPreferences(dialogs.activity).edit().putBoolean("BLACKANDWHITE", arg1).commit();
                MainActivity.theme.applyTheme(dialogs.resources);
                MainActivity.refreshQueue();
            }
        });
        final CheckBox colorArt = new CheckBox(new ContextThemeWrapper(dialogs.activity, R.style.CustomDialogNew));
        colorArt.setTypeface(dialogs.typeface);
        colorArt.setTextColor(Color.BLACK);
        colorArt.setText(dialogs.resources.getString(R.string.colorArtBox));
        colorArt.setChecked(Settings.isColorArt());
        colorArt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                PreferenceManager.getDefaultSharedPreferences(dialogs.activity).edit().putBoolean("COLORART", arg1).commit();
                // The static colorEnabled flag is updated here because the styleCheckBox listener
                // and onShow read it, not the preference.
                MainActivity.colorEnabled = arg1;
                MainActivity.theme.applyTheme(dialogs.resources);
                MainActivity.refreshQueue();
                // With colour art on, only the spacing label and group stay visible; the style
                // switch, the shade group and the colour controls are hidden.
                if (arg1) {
                    dialogs.styleCheckBox.setVisibility(View.GONE);
                    dialogs.colorGroup.setVisibility(View.GONE);
                    dialogs.spacingGroup.setVisibility(View.VISIBLE);
                    dialogs.newCardsGroup.setVisibility(View.GONE);
                    dialogs.spacingLabel.setVisibility(View.VISIBLE);
                    dialogs.colorLabel.setVisibility(View.GONE);
                } else {
                    dialogs.styleCheckBox.setVisibility(View.VISIBLE);
                    // styleCards is read again from settings because it may have changed since the
                    // dialog opened.
                    dialogs.activity.styleCards = Settings.isStyleCards();
                    // Without new style cards, the spacing and colour controls are shown; with
                    // them, only the shade group is shown.
                    if (!dialogs.activity.styleCards) {
                        dialogs.spacingLabel.setVisibility(View.VISIBLE);
                        dialogs.colorLabel.setVisibility(View.VISIBLE);
                        dialogs.colorGroup.setVisibility(View.VISIBLE);
                        dialogs.spacingGroup.setVisibility(View.VISIBLE);
                        dialogs.newCardsGroup.setVisibility(View.GONE);
                    } else {
                        dialogs.newCardsGroup.setVisibility(View.VISIBLE);
                        dialogs.colorGroup.setVisibility(View.GONE);
                        dialogs.spacingGroup.setVisibility(View.GONE);
                        dialogs.spacingLabel.setVisibility(View.GONE);
                        dialogs.colorLabel.setVisibility(View.GONE);
                    }
                    // If this changes the checkbox state, setChecked fires the styleCheckBox
                    // listener, which then runs its own save, visibility and reload steps as well.
                    dialogs.styleCheckBox.setChecked(dialogs.activity.styleCards);
                }
                // Background art is only considered when the theme has no card style; in that case
                // the BACKGROUND preference decides, defaulting to false.
                dialogs.activity.backgroundEnabled = false;
                if (!MainActivity.theme.hasCardStyle) {
                    dialogs.activity.backgroundEnabled = PreferenceManager.getDefaultSharedPreferences(dialogs.activity).getBoolean("BACKGROUND", false);
                }
                // When enabled, artwork restarts from index 0, pending items are dropped and the
                // folder is reloaded. When disabled, the four cover containers are emptied
                // instead.
                if (dialogs.activity.backgroundEnabled) {
                    dialogs.activity.artworkIndex = 0;
                    MainActivity.pendingItems.clear();
                    dialogs.activity.loadFolder();
                } else {
                    dialogs.activity.coverRow1.removeAllViews();
                    dialogs.activity.coverRow2.removeAllViews();
                    dialogs.activity.bottomContainer.removeAllViews();
                    dialogs.activity.coverRow4.removeAllViews();
                }
                // Marks the activity paused, then refreshes the queue again 300 ms later, after
                // this listener has returned.
                MainActivity.isPaused = true;
                MainActivity.messageHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.refreshQueue();
                    }
                }, 300);
            }
        });
        // Assigned here, after the colour-art listener that refers to it was created. That works
        // because the listener only runs after the dialog is shown, by which time every shared
        // field is set. The preset check happens before this checkbox's listener is attached.
        dialogs.styleCheckBox = new CheckBox(new ContextThemeWrapper(dialogs.activity, R.style.CustomDialogNew));
        dialogs.styleCheckBox.setChecked(dialogs.activity.styleCards);
        dialogs.styleCheckBox.setLayoutParams(params);
        dialogs.styleCheckBox.setTypeface(dialogs.typeface);
        dialogs.styleCheckBox.setText(dialogs.resources.getString(R.string.styleCards));
        dialogs.styleCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                PreferenceManager.getDefaultSharedPreferences(dialogs.activity).edit().putBoolean("NEWCARDS", arg1).commit();
                MainActivity.theme.applyTheme(dialogs.resources);
                MainActivity.refreshQueue();
                // With new cards on, the spacing and colour controls are hidden, and the shade
                // group is shown only while colour art is off. With new cards off, spacing is
                // always shown, and the colour controls only while colour art is off.
                if (arg1) {
                    if (!MainActivity.colorEnabled) {
                        dialogs.spacingLabel.setVisibility(View.GONE);
                        dialogs.colorLabel.setVisibility(View.GONE);
                        dialogs.colorGroup.setVisibility(View.GONE);
                        dialogs.spacingGroup.setVisibility(View.GONE);
                        dialogs.newCardsGroup.setVisibility(View.VISIBLE);
                    } else {
                        dialogs.spacingLabel.setVisibility(View.GONE);
                        dialogs.colorLabel.setVisibility(View.GONE);
                        dialogs.colorGroup.setVisibility(View.GONE);
                        dialogs.spacingGroup.setVisibility(View.GONE);
                        dialogs.newCardsGroup.setVisibility(View.GONE);
                    }
                } else {
                    if (!MainActivity.colorEnabled) {
                        dialogs.spacingLabel.setVisibility(View.VISIBLE);
                        dialogs.colorLabel.setVisibility(View.VISIBLE);
                        dialogs.colorGroup.setVisibility(View.VISIBLE);
                        dialogs.spacingGroup.setVisibility(View.VISIBLE);
                        dialogs.newCardsGroup.setVisibility(View.GONE);
                    } else {
                        dialogs.spacingLabel.setVisibility(View.VISIBLE);
                        dialogs.colorLabel.setVisibility(View.GONE);
                        dialogs.colorGroup.setVisibility(View.GONE);
                        dialogs.spacingGroup.setVisibility(View.VISIBLE);
                        dialogs.newCardsGroup.setVisibility(View.GONE);
                    }
                }
                // Same background decision and delayed refresh as in the colour-art listener.
                dialogs.activity.backgroundEnabled = false;
                if (!MainActivity.theme.hasCardStyle) {
                    dialogs.activity.backgroundEnabled = PreferenceManager.getDefaultSharedPreferences(dialogs.activity).getBoolean("BACKGROUND", false);
                }
                if (dialogs.activity.backgroundEnabled) {
                    dialogs.activity.artworkIndex = 0;
                    MainActivity.pendingItems.clear();
                    dialogs.activity.loadFolder();
                } else {
                    dialogs.activity.coverRow1.removeAllViews();
                    dialogs.activity.coverRow2.removeAllViews();
                    dialogs.activity.bottomContainer.removeAllViews();
                    dialogs.activity.coverRow4.removeAllViews();
                }
                MainActivity.isPaused = true;
                MainActivity.messageHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.refreshQueue();
                    }
                }, 300);
            }
        });
        // The groups are created fresh on every click and replace those from any earlier dialog on
        // the shared object.
        dialogs.colorGroup = new RadioGroup(dialogs.activity);
        dialogs.colorGroup.setLayoutParams(params);
        dialogs.spacingGroup = new RadioGroup(dialogs.activity);
        dialogs.spacingGroup.setLayoutParams(params);
        dialogs.newCardsGroup = new RadioGroup(dialogs.activity);
        dialogs.newCardsGroup.setLayoutParams(params);
        RadioButton light = new RadioButton(new ContextThemeWrapper(dialogs.activity, R.style.CustomDialogNew));
        light.setTypeface(dialogs.typeface);
        light.setText(dialogs.resources.getString(R.string.light));
        // In the shade group, id 0 is light and id 1 is dark; the NEWCARDSLIGHT listener relies on
        // this.
        light.setId(0);
        light.setLayoutParams(params);
        RadioButton dark = new RadioButton(new ContextThemeWrapper(dialogs.activity, R.style.CustomDialogNew));
        dark.setTypeface(dialogs.typeface);
        dark.setText(dialogs.resources.getString(R.string.dark));
        dark.setId(1);
        dark.setLayoutParams(params);
        RadioButton c_spacing = new RadioButton(new ContextThemeWrapper(dialogs.activity, R.style.CustomDialogNew));
        c_spacing.setTypeface(dialogs.typeface);
        c_spacing.setText(dialogs.resources.getString(R.string.noSpacing));
        // In the spacing group, the button with id 1 carries the noSpacing text and the button
        // with id 0 the withSpacing text. Id 0 is the one that saves NEWSPACING as true.
        c_spacing.setId(1);
        c_spacing.setLayoutParams(params);
        RadioButton c_spacingNo = new RadioButton(new ContextThemeWrapper(dialogs.activity, R.style.CustomDialogNew));
        c_spacingNo.setTypeface(dialogs.typeface);
        c_spacingNo.setText(dialogs.resources.getString(R.string.withSpacing));
        c_spacingNo.setId(0);
        c_spacingNo.setLayoutParams(params);
        dialogs.newCardsGroup.addView(light);
        dialogs.newCardsGroup.addView(dark);
        // If newCardsLight is true, light (0) is checked, otherwise dark (1). This is done before
        // the listener is attached.
        if (dialogs.activity.newCardsLight) {
            dialogs.newCardsGroup.check(0);
        } else {
            dialogs.newCardsGroup.check(1);
        }
        dialogs.newCardsGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup arg0, int arg1) {
                // Any id other than 0 is stored as false.
                if (arg1 == 0) {
                    PreferenceManager.getDefaultSharedPreferences(dialogs.activity).edit().putBoolean("NEWCARDSLIGHT", true).commit();
                } else {
                    PreferenceManager.getDefaultSharedPreferences(dialogs.activity).edit().putBoolean("NEWCARDSLIGHT", false).commit();
                }
                MainActivity.theme.applyTheme(dialogs.resources);
                MainActivity.refreshQueue();
            }
        });
        dialogs.spacingGroup.addView(c_spacingNo);
        dialogs.spacingGroup.addView(c_spacing);
        // If newSpacing is true, id 0 is checked, which is the withSpacing button.
        if (dialogs.activity.newSpacing) {
            dialogs.spacingGroup.check(0);
        } else {
            dialogs.spacingGroup.check(1);
        }
        dialogs.spacingGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup arg0, int arg1) {
                if (arg1 == 0) {
                    PreferenceManager.getDefaultSharedPreferences(dialogs.activity).edit().putBoolean("NEWSPACING", true).commit();
                } else {
                    PreferenceManager.getDefaultSharedPreferences(dialogs.activity).edit().putBoolean("NEWSPACING", false).commit();
                }
                MainActivity.theme.applyTheme(dialogs.resources);
                MainActivity.refreshQueue();
            }
        });
        final RadioButton c_light = new RadioButton(new ContextThemeWrapper(dialogs.activity, R.style.CustomDialogNew));
        c_light.setTypeface(dialogs.typeface);
        c_light.setText(dialogs.resources.getString(R.string.light));
        // Colour ids run from 0 to 7 in display order and are saved unchanged as NEWCOLOR.
        c_light.setId(0);
        c_light.setLayoutParams(params);
        final RadioButton c_dark = new RadioButton(new ContextThemeWrapper(dialogs.activity, R.style.CustomDialogNew));
        c_dark.setTypeface(dialogs.typeface);
        c_dark.setText(dialogs.resources.getString(R.string.dark));
        c_dark.setId(1);
        c_dark.setLayoutParams(params);
        final RadioButton c_blue = new RadioButton(new ContextThemeWrapper(dialogs.activity, R.style.CustomDialogNew));
        c_blue.setTypeface(dialogs.typeface);
        c_blue.setText(dialogs.resources.getString(R.string.blue));
        c_blue.setId(2);
        // The colour options show their own colour in the label text; light, dark and the last
        // option keep the style's text colour.
        c_blue.setTextColor(dialogs.activity.getResources().getColor(R.color.holo_blue_light));
        c_blue.setLayoutParams(params);
        final RadioButton c_orange = new RadioButton(new ContextThemeWrapper(dialogs.activity, R.style.CustomDialogNew));
        c_orange.setTypeface(dialogs.typeface);
        c_orange.setText(dialogs.resources.getString(R.string.orange));
        c_orange.setId(3);
        c_orange.setTextColor(dialogs.activity.getResources().getColor(R.color.holo_orange_light));
        c_orange.setLayoutParams(params);
        final RadioButton c_red = new RadioButton(new ContextThemeWrapper(dialogs.activity, R.style.CustomDialogNew));
        c_red.setTypeface(dialogs.typeface);
        c_red.setText(dialogs.resources.getString(R.string.red));
        c_red.setId(4);
        c_red.setTextColor(dialogs.activity.getResources().getColor(R.color.holo_red_light));
        c_red.setLayoutParams(params);
        final RadioButton c_green = new RadioButton(new ContextThemeWrapper(dialogs.activity, R.style.CustomDialogNew));
        c_green.setTypeface(dialogs.typeface);
        c_green.setText(dialogs.resources.getString(R.string.green));
        c_green.setId(5);
        c_green.setTextColor(dialogs.activity.getResources().getColor(R.color.holo_green_light));
        c_green.setLayoutParams(params);
        final RadioButton c_purple = new RadioButton(new ContextThemeWrapper(dialogs.activity, R.style.CustomDialogNew));
        c_purple.setTypeface(dialogs.typeface);
        c_purple.setText(dialogs.resources.getString(R.string.purple));
        c_purple.setId(6);
        c_purple.setTextColor(Color.parseColor("#AA66CC"));
        c_purple.setLayoutParams(params);
        final RadioButton c_darkness = new RadioButton(new ContextThemeWrapper(dialogs.activity, R.style.CustomDialogNew));
        c_darkness.setTypeface(dialogs.typeface);
        c_darkness.setText(dialogs.resources.getString(R.string.styleDark));
        c_darkness.setId(7);
        c_darkness.setLayoutParams(params);
        // The labels are stored on ThemeDialogs so the listeners can hide them together with their
        // groups.
        dialogs.colorLabel = new TextView(new ContextThemeWrapper(dialogs.activity, R.style.CustomDialogNew));
        dialogs.colorLabel.setTypeface(dialogs.typeface);
        dialogs.colorLabel.setText(dialogs.resources.getString(R.string.color));
        dialogs.colorLabel.setPadding(pixel, pixel, pixel, pixel);
        dialogs.colorLabel.setLayoutParams(params);
        dialogs.spacingLabel = new TextView(new ContextThemeWrapper(dialogs.activity, R.style.CustomDialogNew));
        dialogs.spacingLabel.setTypeface(dialogs.typeface);
        dialogs.spacingLabel.setText(dialogs.resources.getString(R.string.spacing));
        dialogs.spacingLabel.setPadding(pixel, pixel, pixel, pixel);
        dialogs.spacingLabel.setLayoutParams(params);
        dialogs.colorGroup.addView(c_light);
        dialogs.colorGroup.addView(c_dark);
        dialogs.colorGroup.addView(c_blue);
        dialogs.colorGroup.addView(c_orange);
        dialogs.colorGroup.addView(c_red);
        dialogs.colorGroup.addView(c_green);
        dialogs.colorGroup.addView(c_purple);
        dialogs.colorGroup.addView(c_darkness);
        // These are two checks in a row on one radio group, so the second one, using newColor read
        // at open time, decides the selection shown. The first reads "cardsnew" with a default of
        // 4.
        dialogs.colorGroup.check(PreferenceManager.getDefaultSharedPreferences(dialogs.activity).getInt("cardsnew", 4));
        dialogs.colorGroup.check(dialogs.activity.newColor);
        dialogs.colorGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup arg0, int arg1) {
                // The id is saved as it is. Unlike the other listeners, this one refreshes the
                // queue only through the delayed post.
                PreferenceManager.getDefaultSharedPreferences(dialogs.activity).edit().putInt("NEWCOLOR", arg1).commit();
                MainActivity.theme.applyTheme(dialogs.resources);
                dialogs.activity.backgroundEnabled = false;
                if (!MainActivity.theme.hasCardStyle) {
                    dialogs.activity.backgroundEnabled = PreferenceManager.getDefaultSharedPreferences(dialogs.activity).getBoolean("BACKGROUND", false);
                }
                if (dialogs.activity.backgroundEnabled) {
                    dialogs.activity.artworkIndex = 0;
                    MainActivity.pendingItems.clear();
                    dialogs.activity.loadFolder();
                } else {
                    dialogs.activity.coverRow1.removeAllViews();
                    dialogs.activity.coverRow2.removeAllViews();
                    dialogs.activity.bottomContainer.removeAllViews();
                    dialogs.activity.coverRow4.removeAllViews();
                }
                MainActivity.isPaused = true;
                MainActivity.messageHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.refreshQueue();
                    }
                }, 300);
            }
        });
        // Views are stacked in this order; later visibility changes hide members in place without
        // reordering them.
        surroundingLayout.addView(horizontal);
        surroundingLayout.addView(blackAndWhite);
        surroundingLayout.addView(colorArt);
        surroundingLayout.addView(dialogs.styleCheckBox);
        surroundingLayout.addView(dialogs.newCardsGroup);
        surroundingLayout.addView(dialogs.spacingLabel);
        surroundingLayout.addView(dialogs.spacingGroup);
        surroundingLayout.addView(dialogs.colorLabel);
        surroundingLayout.addView(dialogs.colorGroup);
        ScrollView scroll = new ScrollView(dialogs.activity);
        scroll.addView(surroundingLayout);
        final Dialog d = new AlertDialog.Builder(new ContextThemeWrapper(dialogs.activity, R.style.CustomDialogNew)).setView(scroll).create();
        // Sets the starting visibility once the dialog is shown, from the styleCards copy and
        // colorEnabled. For example, with new cards on and colour art off, the spacing and colour
        // controls are hidden and the shade group stays visible; with both off, only the shade
        // group is hidden.
        d.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog1) {
                if (dialogs.activity.styleCards) {
                    dialogs.spacingGroup.setVisibility(View.GONE);
                    dialogs.spacingLabel.setVisibility(View.GONE);
                    dialogs.colorGroup.setVisibility(View.GONE);
                    dialogs.colorLabel.setVisibility(View.GONE);
                    if (MainActivity.colorEnabled) {
                        dialogs.newCardsGroup.setVisibility(View.GONE);
                    }
                } else {
                    dialogs.newCardsGroup.setVisibility(View.GONE);
                    if (MainActivity.colorEnabled) {
                        dialogs.styleCheckBox.setVisibility(View.GONE);
                        dialogs.newCardsGroup.setVisibility(View.GONE);
                        dialogs.colorGroup.setVisibility(View.GONE);
                        dialogs.colorLabel.setVisibility(View.GONE);
                    }
                }
            }
        });
        d.show();
        // The width is narrowed to two thirds of the screen after show(), and the window's other
        // attributes are kept.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(d.getWindow().getAttributes());
        layoutParams.width = dialogs.screenWidth * 2 / 3;
        d.getWindow().setAttributes(layoutParams);
    }
}
