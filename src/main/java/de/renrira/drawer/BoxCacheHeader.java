/*
 * Drawer header that shows how much is cached. getView inflates the cached-files layout, and when
 * the activity's boxSizeMb is above 0.1 it replaces the separator text with a localized label plus
 * the size rounded to one decimal. It uses the HEADERBOX view type and has no click handling.
 */
package de.renrira.drawer;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import de.renrira.adapter.NavigationAdapter;
import de.renrira.beat.MainActivity;
import de.renrira.beat.R;
import de.renrira.utils.DrawerItem;

public final class BoxCacheHeader implements DrawerItem {
    String title = "";
    String subtitle = "";
    MainActivity activity;
    public BoxCacheHeader(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public final int getViewType() {
        return NavigationAdapter.ViewType.HEADERBOX.ordinal();
    }

    @Override
    public final View getView(LayoutInflater inflater, View convertView, int position) {
        View view = inflater.inflate(R.layout.header_cached, null);
        TextView separator = (TextView) view.findViewById(R.id.separator);
        // At 0.1 MB or less the text is left as the layout defines it. Only the typeface is
        // applied.
        if (activity.boxSizeMb > 0.1) {
            String cachedFiles = activity.getStringRes(R.string.cachedFiles);
            double sizeMb = activity.boxSizeMb;
            // round to one decimal place
            long factor = (long) Math.pow(10.0, 1.0);
            // Example: 12.345 MB gives round(123.45) = 123, then 123 / 10 = 12.3, shown as "(12.3
            // MB)".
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
