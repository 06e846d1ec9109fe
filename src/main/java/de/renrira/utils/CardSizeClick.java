/*
 * Shows a dialog for choosing the card size from four options and stores the checked button id
 * under "prefcardssize". After the menu dialog is closed, the buttons are built and preselected
 * from the stored value before the listener is attached, so only user changes save anything. Each
 * change commits the id, reapplies the theme and refreshes the queue 300 ms later through the main
 * message handler.
 */
package de.renrira.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.graphics.Color;

import de.renrira.beat.MainActivity;
import de.renrira.beat.R;

/**
 * Click handler sharing its state through ThemeDialogs, like the other dialog handlers in this
 * package.
 */
public final class CardSizeClick implements View.OnClickListener {

    final ThemeDialogs dialogs;

    public CardSizeClick(ThemeDialogs dialogs){
        this.dialogs = dialogs;
    }

    @Override
    public final void onClick(View v) {
        if(dialogs.dialog != null) {
            dialogs.dialog.dismiss();
        }
        int pixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, dialogs.activity.getResources().getDisplayMetrics());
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
        // Ids do not follow display order. The first button, tiny, has id 3, while small, normal
        // and large have 0, 1 and 2, so the stored value for tiny is 3.
        tiny.setId(3);
        tiny.setLayoutParams(params);
        RadioButton small = new RadioButton(new ContextThemeWrapper(dialogs.activity, R.style.CustomDialogNew));
        small.setTypeface(dialogs.typeface);
        small.setText(dialogs.resources.getString(R.string.small));
        small.setId(0);
        small.setLayoutParams(params);
        RadioButton normal = new RadioButton(new ContextThemeWrapper(dialogs.activity, R.style.CustomDialogNew));
        normal.setTypeface(dialogs.typeface);
        normal.setText(dialogs.resources.getString(R.string.normal));
        normal.setId(1);
        normal.setLayoutParams(params);
        RadioButton large = new RadioButton(new ContextThemeWrapper(dialogs.activity, R.style.CustomDialogNew));
        large.setTypeface(dialogs.typeface);
        large.setText(dialogs.resources.getString(R.string.large));
        large.setId(2);
        large.setLayoutParams(params);
        TextView warning = new TextView(new ContextThemeWrapper(dialogs.activity, R.style.CustomDialogNew));
        warning.setTypeface(dialogs.typeface);
        // The heading text comes from R.string.deviceOnly.
        warning.setText(dialogs.resources.getString(R.string.deviceOnly));
        warning.setPadding(pixel, pixel, pixel, pixel);
        warning.setLayoutParams(params);
        radios.addView(tiny);
        radios.addView(small);
        radios.addView(normal);
        radios.addView(large);
        // Defaults to id 1, the normal size, when nothing is stored.
        radios.check(PreferenceManager.getDefaultSharedPreferences(dialogs.activity).getInt("prefcardssize", 1));
        radios.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup arg0, int arg1) {
                PreferenceManager.getDefaultSharedPreferences(dialogs.activity).edit().putInt("prefcardssize", arg1).commit();
                MainActivity.theme.applyTheme(dialogs.resources);
                // The refresh is posted with a 300 ms delay instead of running inline, so it runs
                // after applyTheme and this listener have returned.
                MainActivity.messageHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.refreshQueue();
                    }
                }, 300);
            }
        });
        surroundingLayout.addView(warning);
        surroundingLayout.addView(radios);
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(dialogs.activity, R.style.CustomDialogNew)).setView(surroundingLayout);
        Dialog d = builder.create();
        // The no-title feature is requested before show(), because window features must be set
        // before the dialog's content is added. Unlike the other dialogs here, this one is not
        // wrapped in a ScrollView and keeps its default width.
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.show();
    }
}
