/*
 * Drawer entry for the artists section header. getView inflates a new header, applies the
 * activity's typeface to its separator, and makes a row tap leave root mode and select drawer code
 * -201. getViewType returns the ARTISTS ordinal, and the title and subtitle are always empty.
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

public final class ArtistsHeader implements DrawerItem {
    String title = "";
    String subtitle = "";

    public ArtistsHeader(MainActivity mainActivity) {
        activity = mainActivity;
    }

    ArtistsHeader self = this;
    MainActivity activity;

    @Override
    public final int getViewType() {
        return NavigationAdapter.ViewType.ARTISTS.ordinal();
    }

    @Override
    public final View getView(LayoutInflater inflater, View convertView, int position) {
        // A fresh view is inflated every time and convertView is not reused.
        View view = inflater.inflate(R.layout.header_artists, null);

        TextView textView = (TextView) view.findViewById(R.id.separator);
        LinearLayout mainDrawer = (LinearLayout) view.findViewById(R.id.mainDrawer);
        mainDrawer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.isRootMode =false;
                activity.selectDrawerItem(-201);
            }
        });

        // Unlike some sibling headers, this setTypeface call has no try/catch, so a failure here
        // propagates out of getView.
        textView.setTypeface(activity.typeface);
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
