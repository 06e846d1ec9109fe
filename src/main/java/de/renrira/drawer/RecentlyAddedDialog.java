/*
 * Popup that sets how far back the recently-added view reaches. onCreate builds a title and eight
 * radio buttons from a template, numbers them 0 to 7 in display order, restores the saved choice
 * from the "weeks" preference, and adds both views to the layout's main container. Each change is
 * saved under "weeks" and then calls activity.showRecentlyAdded() at once, so the popup stays open
 * while the list refreshes. The stored value is the button id, not a number of weeks.
 */
package de.renrira.drawer;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import de.renrira.beat.MainActivity;
import de.renrira.beat.R;

public final class RecentlyAddedDialog extends AlertDialog
        implements OnClickListener {

    /**
     * These views are built in onCreate and are null until the dialog has been created.
     */
    TextView title;
    RadioGroup radioGroup;
    RadioButton oneDayRadio;
    RadioButton threeDaysRadio;
    RadioButton oneWeekRadio;
    RadioButton twoWeeksRadio;
    RadioButton threeWeeksRadio;
    RadioButton oneMonthRadio;
    RadioButton twoMonthsRadio;
    RadioButton threeMonthsRadio;

    MainActivity activity;

    /**
     * Like the other popups, it sits at the top-left, at the caller's y and 290 dp from the left
     * edge.
     */
    public RecentlyAddedDialog(final Context context, int y, MainActivity mainActivity) {
        super(context, R.style.CustomDialogNew);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams wmlp = getWindow().getAttributes();
        wmlp.gravity = Gravity.TOP | Gravity.LEFT;
        wmlp.y = y; //y position
        wmlp.x = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                290, mainActivity.getResources().getDisplayMetrics());
        getWindow().setAttributes(wmlp);
        activity = mainActivity;
    }

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_recently_added);

        /* household chores (layout/theming) */
        title = new TextView(activity);
        title.setTypeface(MainActivity.getInstance().typeface);
        title.setText(R.string.sinceWhen);
        title.setTextColor(Color.BLACK);
        // Each button is inflated from the same template with no parent and given an id equal to
        // its position. These ids are what gets stored, so renumbering or reordering the buttons
        // changes what saved values select.
        oneDayRadio = (RadioButton) this.getLayoutInflater().inflate(R.layout.template_radiobutton, null);
        oneDayRadio.setId(0);
        oneDayRadio.setText(R.string.oneday);
        threeDaysRadio = (RadioButton) this.getLayoutInflater().inflate(R.layout.template_radiobutton, null);
        threeDaysRadio.setId(1);
        threeDaysRadio.setText(R.string.threedays);
        oneWeekRadio = (RadioButton) this.getLayoutInflater().inflate(R.layout.template_radiobutton, null);
        oneWeekRadio.setId(2);
        oneWeekRadio.setText(R.string.oneweek);
        twoWeeksRadio = (RadioButton) this.getLayoutInflater().inflate(R.layout.template_radiobutton, null);
        twoWeeksRadio.setId(3);
        twoWeeksRadio.setText(R.string.twoweeks);
        threeWeeksRadio = (RadioButton) this.getLayoutInflater().inflate(R.layout.template_radiobutton, null);
        threeWeeksRadio.setId(4);
        threeWeeksRadio.setText(R.string.threeweeks);
        oneMonthRadio = (RadioButton) this.getLayoutInflater().inflate(R.layout.template_radiobutton, null);
        oneMonthRadio.setId(5);
        oneMonthRadio.setText(R.string.onemonth);
        twoMonthsRadio = (RadioButton) this.getLayoutInflater().inflate(R.layout.template_radiobutton, null);
        twoMonthsRadio.setId(6);
        twoMonthsRadio.setText(R.string.twomonths);
        threeMonthsRadio = (RadioButton) this.getLayoutInflater().inflate(R.layout.template_radiobutton, null);
        threeMonthsRadio.setId(7);
        threeMonthsRadio.setText(R.string.threemonths);

        oneDayRadio.setTextColor(Color.BLACK);
        threeDaysRadio.setTextColor(Color.BLACK);
        oneWeekRadio.setTextColor(Color.BLACK);
        twoWeeksRadio.setTextColor(Color.BLACK);
        threeWeeksRadio.setTextColor(Color.BLACK);
        oneMonthRadio.setTextColor(Color.BLACK);
        twoMonthsRadio.setTextColor(Color.BLACK);
        threeMonthsRadio.setTextColor(Color.BLACK);

        oneDayRadio.setTypeface(MainActivity.getInstance().typeface);
        threeDaysRadio.setTypeface(MainActivity.getInstance().typeface);
        oneWeekRadio.setTypeface(MainActivity.getInstance().typeface);
        twoWeeksRadio.setTypeface(MainActivity.getInstance().typeface);
        threeWeeksRadio.setTypeface(MainActivity.getInstance().typeface);
        oneMonthRadio.setTypeface(MainActivity.getInstance().typeface);
        twoMonthsRadio.setTypeface(MainActivity.getInstance().typeface);
        threeMonthsRadio.setTypeface(MainActivity.getInstance().typeface);

        // Buttons are added in id order, so their order on screen matches the stored numbers.
        radioGroup = new RadioGroup(activity);
        radioGroup.addView(oneDayRadio);
        radioGroup.addView(threeDaysRadio);
        radioGroup.addView(oneWeekRadio);
        radioGroup.addView(twoWeeksRadio);
        radioGroup.addView(threeWeeksRadio);
        radioGroup.addView(oneMonthRadio);
        radioGroup.addView(twoMonthsRadio);
        radioGroup.addView(threeMonthsRadio);

        // setPadding takes pixels, so this 10 px inset looks smaller on denser screens.
        oneDayRadio.setPadding(10, 10, 10, 10);
        threeDaysRadio.setPadding(10, 10, 10, 10);
        oneWeekRadio.setPadding(10, 10, 10, 10);
        twoWeeksRadio.setPadding(10, 10, 10, 10);
        threeWeeksRadio.setPadding(10, 10, 10, 10);
        oneMonthRadio.setPadding(10, 10, 10, 10);
        twoMonthsRadio.setPadding(10, 10, 10, 10);
        threeMonthsRadio.setPadding(10, 10, 10, 10);

        radioGroup.setPadding(10, 10, 10, 10);
        title.setPadding(10, 10, 10, 10);

        // With no stored value, 2 selects the one-week button.
        int checked = PreferenceManager.getDefaultSharedPreferences(activity).getInt("weeks", 2);

        // The saved choice is checked before the listener is attached, so restoring it neither
        // rewrites the preference nor reloads the list.
        radioGroup.check(checked);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The checked id is committed before showRecentlyAdded() runs. For example,
                // picking one month stores 5.
                PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("weeks", checkedId).commit();
                activity.showRecentlyAdded();
            }
        });

        // The container is forced to vertical, so the title sits above the radio group.
        LinearLayout ll = (LinearLayout) findViewById(R.id.main);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.addView(title);
        ll.addView(radioGroup);
    }

    @Override
    public final void onClick(View v) {
        dismiss();
    }
}
