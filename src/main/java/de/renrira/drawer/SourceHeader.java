/*
 * Drawer header holding a spinner that switches the app between two sources, on-device and cloud,
 * identified by their list index. getView fills a custom ArrayAdapter and preselects
 * Settings.getSourceType(). A selection listener is then attached from a posted runnable. When the
 * user picks an index that differs from the current source type, the listener reapplies theme
 * resources, clears the album art caches and the back stack, stores the index under the "typetype"
 * key, then rebuilds the drawer and refreshes the title. Both the closed row and the drop-down
 * rows use the pixel paddings worked out once in the constructor.
 */
package de.renrira.drawer;

import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import de.renrira.adapter.NavigationAdapter;
import de.renrira.beat.AlbumArtCache;
import de.renrira.beat.MainActivity;
import de.renrira.beat.R;
import de.renrira.utils.DrawerItem;
import de.renrira.utils.Settings;

import java.util.ArrayList;

public final class SourceHeader implements DrawerItem {
    String      title    = "";
    String      subtitle = "";
    SourceHeader self     = this;
    MainActivity mActivity;

    public SourceHeader(MainActivity activity) {
        mActivity = activity;
        // The 6 dp and 14 dp values are converted to pixels once for the current display density.
        // On a density-2.0 screen they become 12 and 28 pixels.
        horizontalPadding = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                6,
                mActivity.getResources().getDisplayMetrics());
        verticalPadding = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                14,
                mActivity.getResources().getDisplayMetrics());
    }

    @Override
    public final int getViewType() {
        return NavigationAdapter.ViewType.SOURCE.ordinal();
    }

    @Override
    final public View getView(LayoutInflater inflater, View convertView, int position) {
        final View v = inflater.inflate(R.layout.header_source, null);
        final Spinner spinner = (Spinner) v.findViewById(R.id.spinnerSource);

        final ArrayList<String> list = new ArrayList<String>();
        // List order fixes the index of each source: 0 is on-device and 1 is cloud. Spinner
        // positions are compared directly with Settings.getSourceType(), so this order has to
        // match the meaning of that value.
        list.add(mActivity.getResources().getString(R.string.onDevice2));
        list.add(mActivity.getResources().getString(R.string.cloud));
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(mActivity, R.layout.my_simple_spinner_item, list) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                // Each drop-down row is a new TextView with both horizontal and vertical padding.
                // This makes the open list rows taller than the closed spinner row.
                TextView view = new TextView(mActivity);
                // highlight the currently selected source
                if (position == Settings.getSourceType())
                    view.setTextColor(mActivity.resources.getColor(R.color.holo_orange_light));
                else
                    view.setTextColor(Color.WHITE);

                view.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
                view.setText(list.get(position));
                view.setTypeface(MainActivity.getInstance().typeface);
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, MainActivity.Theme.largeTextSize);
                return view;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The closed spinner shows a new white TextView with zero vertical padding, so it
                // stays compact inside the header.
                TextView view = new TextView(mActivity);
                view.setTextColor(Color.WHITE);
                view.setText(list.get(position));
                // The typeface is applied only when both the activity instance and its typeface
                // are non-null.
                if (MainActivity.getInstance() != null && MainActivity.getInstance().typeface != null) {
                    view.setTypeface(MainActivity.getInstance().typeface);
                }
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, MainActivity.Theme.largeTextSize);
                view.setPadding(horizontalPadding, 0, horizontalPadding, 0);
                return view;
            }
        };
        spinner.setAdapter(dataAdapter);
        // Passing false as the animate argument makes the spinner jump straight to the stored
        // source without animating.
        spinner.setSelection(Settings.getSourceType(), false);
        // attach the listener after the initial selection so it does not fire for it
        spinner.post(new Runnable() {
            @Override
            public void run() {
                // Because the listener is set inside the posted runnable, selection changes made
                // before that runnable runs never reach it.
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        // Picking the source that is already active does nothing, so the theme,
                        // cache and back-stack resets happen only on a real change.
                        if (Settings.getSourceType() != position) {
                            MainActivity.Theme.applyTheme(mActivity.getResources());

                            AlbumArtCache.getInstance().clearCaches();
                            MainActivity.clearBackStack();
                            // commit() stores the new index before buildDrawerItems and
                            // refreshTitle are called on the next lines.
                            PreferenceManager.getDefaultSharedPreferences(mActivity).edit().putInt("typetype", position).commit();
                            MainActivity.getInstance().buildDrawerItems();
                            MainActivity.getInstance().refreshTitle();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }
        });

        return v;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getSubtitle() {
        return subtitle;
    }

    /**
     * Horizontal padding in pixels, set once in the constructor and used by both adapter views.
     * verticalPadding below is used only by drop-down rows.
     */
    int horizontalPadding;
    int verticalPadding;
}
