/*
 * Drawer entry for the albums section header. getView inflates the header layout, styles its
 * separator label with the activity's typeface, and makes a tap on the header row clear the
 * activity's root mode and select a fixed drawer code. getViewType reports the ALBUMS ordinal from
 * the adapter's view types, and the title and subtitle stay empty.
 */
package de.renrira.drawer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.renrira.adapter.NavigationAdapter;
import de.renrira.beat.MainActivity;
import de.renrira.beat.R;
import de.renrira.utils.DrawerItem;

public final class AlbumsHeader implements DrawerItem {
    String title = "";
    String subtitle = "";
    public AlbumsHeader(MainActivity mainActivity) {
        activity = mainActivity;
    }

    AlbumsHeader self = this;
    MainActivity activity;

    @Override
    public final int getViewType() {
        return NavigationAdapter.ViewType.ALBUMS.ordinal();
    }

    @Override
    public final View getView(LayoutInflater inflater, View convertView, int position) {
        // A new view is inflated on every call with no parent, so convertView is never reused.
        View view = inflater.inflate(R.layout.header_albums, null);
        TextView textView = (TextView) view.findViewById(R.id.separator);
        LinearLayout mainDrawer = (LinearLayout) view.findViewById(R.id.mainDrawer);
        mainDrawer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Root mode is cleared first, so selectDrawerItem(-202) runs with it already off.
                activity.isRootMode =false;
                activity.selectDrawerItem(-202);
            }
        });

        // Any failure while applying the shared typeface is swallowed, and the separator keeps the
        // font from the layout.
        try {
            textView.setTypeface(activity.typeface);
        } catch (Throwable e) {
        }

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
