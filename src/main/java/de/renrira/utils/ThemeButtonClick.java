/*
 * Shows a dialog for choosing the page swipe transition from twelve JazzyViewPager transition
 * effects, labelled with the enum constant names. The checked button id is stored as
 * "swipeanimation". The current value comes from Settings.getSwipeAnimation and is checked before
 * the listener is attached. Each change commits the id, reapplies the theme and rebuilds the pager
 * with the value read back from settings. Unlike the other dialog handlers, it does not dismiss
 * the menu dialog, and it closes the drawer after the dialog is shown.
 */
package de.renrira.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.graphics.Color;

import com.jfeinstein.jazzyviewpager.JazzyViewPager;

import de.renrira.beat.MainActivity;
import de.renrira.beat.R;

/**
 * Click handler working from the shared ThemeDialogs state.
 */
public final class ThemeButtonClick implements View.OnClickListener {

    final ThemeDialogs dialogs;

    public ThemeButtonClick(ThemeDialogs dialogs){
        this.dialogs = dialogs;
    }

    @Override
    public final void onClick(View v) {

        // 12 sp in whole pixels, used for the padding of the layout and the heading.
        int pixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, dialogs.activity.getResources().getDisplayMetrics());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout surroundingLayout = new LinearLayout(dialogs.activity);
        surroundingLayout.setBackgroundColor(Color.parseColor("#dbdbdb"));
        surroundingLayout.setOrientation(LinearLayout.VERTICAL);
        surroundingLayout.setPadding(pixel, pixel, pixel, pixel);
        surroundingLayout.setLayoutParams(params);
        RadioGroup radios = new RadioGroup(dialogs.activity);
        radios.setLayoutParams(params);

        RadioButton accordion = new RadioButton(new ContextThemeWrapper(dialogs.activity, R.style.CustomDialogNew));
        accordion.setTypeface(dialogs.typeface);
        // Labels are the enum constant names, so they are not translated.
        accordion.setText(JazzyViewPager.TransitionEffect.Accordion.name());
        // Ids 0 to 11 follow the order of the buttons, from Accordion to ZoomOut, and are the
        // values stored.
        accordion.setId(0);
        accordion.setLayoutParams(params);

        RadioButton cubeIn = new RadioButton(new ContextThemeWrapper(dialogs.activity, R.style.CustomDialogNew));
        cubeIn.setTypeface(dialogs.typeface);
        cubeIn.setText(JazzyViewPager.TransitionEffect.CubeIn.name());
        cubeIn.setId(1);
        cubeIn.setLayoutParams(params);

        RadioButton cubeOut = new RadioButton(new ContextThemeWrapper(dialogs.activity, R.style.CustomDialogNew));
        cubeOut.setTypeface(dialogs.typeface);
        cubeOut.setText(JazzyViewPager.TransitionEffect.CubeOut.name());
        cubeOut.setId(2);
        cubeOut.setLayoutParams(params);

        RadioButton flipHorizontal = new RadioButton(new ContextThemeWrapper(dialogs.activity, R.style.CustomDialogNew));
        flipHorizontal.setTypeface(dialogs.typeface);
        flipHorizontal.setText(JazzyViewPager.TransitionEffect.FlipHorizontal.name());
        flipHorizontal.setId(3);
        flipHorizontal.setLayoutParams(params);

        RadioButton flipVertical = new RadioButton(new ContextThemeWrapper(dialogs.activity, R.style.CustomDialogNew));
        flipVertical.setTypeface(dialogs.typeface);
        flipVertical.setText(JazzyViewPager.TransitionEffect.FlipVertical.name());
        flipVertical.setId(4);
        flipVertical.setLayoutParams(params);

        RadioButton rotateDown = new RadioButton(new ContextThemeWrapper(dialogs.activity, R.style.CustomDialogNew));
        rotateDown.setTypeface(dialogs.typeface);
        rotateDown.setText(JazzyViewPager.TransitionEffect.RotateDown.name());
        rotateDown.setId(5);
        rotateDown.setLayoutParams(params);

        RadioButton rotateUp = new RadioButton(new ContextThemeWrapper(dialogs.activity, R.style.CustomDialogNew));
        rotateUp.setTypeface(dialogs.typeface);
        rotateUp.setText(JazzyViewPager.TransitionEffect.RotateUp.name());
        rotateUp.setId(6);
        rotateUp.setLayoutParams(params);

        RadioButton stack = new RadioButton(new ContextThemeWrapper(dialogs.activity, R.style.CustomDialogNew));
        stack.setTypeface(dialogs.typeface);
        stack.setText(JazzyViewPager.TransitionEffect.Stack.name());
        stack.setId(7);
        stack.setLayoutParams(params);

        RadioButton standard = new RadioButton(new ContextThemeWrapper(dialogs.activity, R.style.CustomDialogNew));
        standard.setTypeface(dialogs.typeface);
        standard.setText(JazzyViewPager.TransitionEffect.Standard.name());
        standard.setId(8);
        standard.setLayoutParams(params);

        RadioButton tablet = new RadioButton(new ContextThemeWrapper(dialogs.activity, R.style.CustomDialogNew));
        tablet.setTypeface(dialogs.typeface);
        tablet.setText(JazzyViewPager.TransitionEffect.Tablet.name());
        tablet.setId(9);
        tablet.setLayoutParams(params);

        RadioButton zoomIn = new RadioButton(new ContextThemeWrapper(dialogs.activity, R.style.CustomDialogNew));
        zoomIn.setTypeface(dialogs.typeface);
        zoomIn.setText(JazzyViewPager.TransitionEffect.ZoomIn.name());
        zoomIn.setId(10);
        zoomIn.setLayoutParams(params);

        RadioButton zoomOut = new RadioButton(new ContextThemeWrapper(dialogs.activity, R.style.CustomDialogNew));
        zoomOut.setTypeface(dialogs.typeface);
        zoomOut.setText(JazzyViewPager.TransitionEffect.ZoomOut.name());
        zoomOut.setId(11);
        zoomOut.setLayoutParams(params);

        TextView heading = new TextView(new ContextThemeWrapper(dialogs.activity, R.style.CustomDialogNew));
        heading.setTypeface(dialogs.typeface);
        // The heading text comes from R.string.swipeAnimation.
        heading.setText(dialogs.resources.getString(R.string.swipeAnimation));

        heading.setPadding(pixel, pixel, pixel, pixel);
        heading.setLayoutParams(params);

        radios.addView(accordion);
        radios.addView(cubeIn);
        radios.addView(cubeOut);
        radios.addView(flipHorizontal);
        radios.addView(flipVertical);
        radios.addView(rotateDown);
        radios.addView(rotateUp);
        radios.addView(stack);
        radios.addView(standard);
        radios.addView(tablet);
        radios.addView(zoomIn);
        radios.addView(zoomOut);
        // Preselects the saved animation before the listener is attached, so opening the dialog
        // saves nothing.
        radios.check(Settings.getSwipeAnimation());
        radios.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup arg0, int arg1) {
                // Saved first because setupPager is given the value read back through Settings,
                // not arg1 itself.
                PreferenceManager.getDefaultSharedPreferences(dialogs.activity).edit().putInt("swipeanimation", arg1).commit();
                MainActivity.theme.applyTheme(dialogs.resources);
                dialogs.activity.setupPager(Settings.getSwipeAnimation());
            }
        });

        surroundingLayout.addView(heading);
        surroundingLayout.addView(radios);

        ScrollView scroll = new ScrollView(dialogs.activity);
        scroll.addView(surroundingLayout);

        Dialog d = new AlertDialog.Builder(new ContextThemeWrapper(dialogs.activity, R.style.CustomDialogNew)).setView(scroll).create();
        // Shown before the width is changed, since the window attributes are copied from the live
        // dialog.
        d.show();

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(d.getWindow().getAttributes());
        // Two thirds of the screen width, for example 720 px of 1080; the other attributes are
        // kept.
        layoutParams.width = dialogs.screenWidth * 2 / 3;
        d.getWindow().setAttributes(layoutParams);
        // Runs after the dialog is shown and closes the drawer behind it.
        dialogs.activity.drawerLayout.closeDrawer(dialogs.activity.drawerView);
    }
}
