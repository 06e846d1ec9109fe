/*
 * Drawer header that shows the size of the cached files for this section. getView inflates the
 * cached-files layout. When the activity's skyDriveSizeMb is above 0.1, it writes a localized
 * label with the size rounded to one decimal into the separator. It uses the HEADERBOX view type
 * and has no click handling.
 */
package de.renrira.drawer;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import de.renrira.adapter.NavigationAdapter;
import de.renrira.beat.MainActivity;
import de.renrira.beat.R;
import de.renrira.utils.DrawerItem;

public final class SkydriveCacheHeader implements DrawerItem {
    String title = "";
    String subtitle = "";

    public SkydriveCacheHeader(MainActivity mainActivity) {
        activity = mainActivity;
    }

    MainActivity activity;

    @Override
    public final int getViewType() {
        return NavigationAdapter.ViewType.HEADERBOX.ordinal();
    }

    @Override
    public final View getView(LayoutInflater inflater, View convertView, int position) {
        View view = inflater.inflate(R.layout.header_cached, null);
        TextView separator = (TextView) view.findViewById(R.id.separator);
        // At 0.1 MB or below, including after CacheMoreDialog resets the size to 0, the layout's
        // own separator text stays.
        if (activity.skyDriveSizeMb > 0.1) {
            String cachedFiles = activity.getStringRes(R.string.cachedFiles);
            double sizeMb = activity.skyDriveSizeMb;
            // round to one decimal place
            long factor = (long) Math.pow(10.0, 1.0);
            // Example: 0.26 MB gives round(2.6) = 3, then 3 / 10 = 0.3, shown as "(0.3 MB)".
            separator.setText(cachedFiles + " (" + (double) Math.round(sizeMb * factor) / factor + " MB)");
        }
        separator.setTypeface(activity.typeface);
        return view;
    }

    @Override
    public final String getTitle() {
        return title;
    }

    @Override
    public final String getSubtitle() {
        return subtitle;
    }
}
