/*
 * Shows a dialog offering five text sizes and stores the checked id as "TEXTSIZE2". The menu
 * dialog is closed first, then the buttons are built and preselected from the stored value. The
 * listener is attached afterwards, so only user changes save anything. Each change commits the id,
 * asks the activity to update its text size and refreshes the queue. The dialog scrolls and is
 * narrowed to two thirds of the screen width.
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

import de.renrira.beat.MainActivity;
import de.renrira.beat.R;

/**
 * Click handler working from the shared ThemeDialogs state.
 */
public final class TextSizeClick implements View.OnClickListener {

    final ThemeDialogs dialogs;

    public TextSizeClick(ThemeDialogs dialogs){
        this.dialogs = dialogs;
    }

    @Override
    public final void onClick(View v) {
        if(dialogs.dialog != null) {
            dialogs.dialog.dismiss();
        }
        // 12 sp in whole pixels, for example 24 px at a scaled density of 2.0; used for all
        // padding.
        final int pixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, dialogs.activity.getResources().getDisplayMetrics());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout surroundingLayout = new LinearLayout(dialogs.activity);
        surroundingLayout.setBackgroundColor(Color.parseColor("#dbdbdb"));
        surroundingLayout.setOrientation(LinearLayout.VERTICAL);
        surroundingLayout.setPadding(pixel, pixel, pixel, pixel);
        surroundingLayout.setLayoutParams(params);
        RadioGroup radios = new RadioGroup(dialogs.activity);
        radios.setLayoutParams(params);
        RadioButton tiny = new RadioButton(new ContextThemeWrapper(dialogs.activity, R.style.CustomDialogNew));
        tiny.setTypeface(dialogs.typeface);
        tiny.setText(dialogs.resources.getString(R.string.tiny));
        // Ids 0 to 4 follow display order from tiny to xlarge and are the values stored.
        tiny.setId(0);
        tiny.setLayoutParams(params);
        RadioButton small = new RadioButton(new ContextThemeWrapper(dialogs.activity, R.style.CustomDialogNew));
        small.setTypeface(dialogs.typeface);
        small.setText(dialogs.resources.getString(R.string.small));
        small.setId(1);
        small.setLayoutParams(params);
        RadioButton normal = new RadioButton(new ContextThemeWrapper(dialogs.activity, R.style.CustomDialogNew));
        normal.setTypeface(dialogs.typeface);
        normal.setText(dialogs.resources.getString(R.string.normal));
        normal.setId(2);
        normal.setLayoutParams(params);
        RadioButton large = new RadioButton(new ContextThemeWrapper(dialogs.activity, R.style.CustomDialogNew));
        large.setTypeface(dialogs.typeface);
        large.setText(dialogs.resources.getString(R.string.large));
        large.setId(3);
        large.setLayoutParams(params);
        RadioButton xlarge = new RadioButton(new ContextThemeWrapper(dialogs.activity, R.style.CustomDialogNew));
        xlarge.setTypeface(dialogs.typeface);
        xlarge.setText(dialogs.resources.getString(R.string.xlarge));
        xlarge.setId(4);
        xlarge.setLayoutParams(params);
        TextView warning = new TextView(new ContextThemeWrapper(dialogs.activity, R.style.CustomDialogNew));
        warning.setTypeface(dialogs.typeface);
        // The heading text comes from R.string.textSize.
        warning.setText(dialogs.resources.getString(R.string.textSize));
        warning.setPadding(pixel, pixel, pixel, pixel);
        warning.setLayoutParams(params);
        radios.addView(tiny);
        radios.addView(small);
        radios.addView(normal);
        radios.addView(large);
        radios.addView(xlarge);
        // Defaults to id 2, normal, when nothing is stored.
        radios.check(PreferenceManager.getDefaultSharedPreferences(dialogs.activity).getInt("TEXTSIZE2", 2));
        radios.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup arg0, int arg1) {
                // The value is committed before updateTextSize runs, and the queue is refreshed
                // last.
                PreferenceManager.getDefaultSharedPreferences(dialogs.activity).edit().putInt("TEXTSIZE2", arg1).commit();
                dialogs.activity.updateTextSize();
                MainActivity.refreshQueue();
            }
        });
        surroundingLayout.addView(warning);
        surroundingLayout.addView(radios);
        ScrollView scroll = new ScrollView(dialogs.activity);
        scroll.addView(surroundingLayout);
        // No buttons are added; each choice takes effect as soon as it is checked.
        Dialog d = new AlertDialog.Builder(new ContextThemeWrapper(dialogs.activity, R.style.CustomDialogNew)).setView(scroll).create();
        d.show();
        // After show(), the width becomes two thirds of the screen, for example 720 px of 1080,
        // and the other window attributes are kept.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(d.getWindow().getAttributes());
        layoutParams.width = dialogs.screenWidth * 2 / 3;
        d.getWindow().setAttributes(layoutParams);
    }
}
