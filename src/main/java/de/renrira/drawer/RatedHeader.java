/*
 * Drawer header row that, on tap, turns root mode off and passes code -2090 to selectDrawerItem.
 * It has no "more" button. It inflates header_rated afresh for every getView call and reports the
 * ALL view type, and its title and subtitle stay empty.
 */
package de.renrira.drawer;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.renrira.adapter.NavigationAdapter;
import de.renrira.beat.MainActivity;
import de.renrira.beat.R;
import de.renrira.utils.DrawerItem;

public final class RatedHeader implements DrawerItem {
    String     title    = "";
    String     subtitle = "";
    RatedHeader self     = this;
    MainActivity mActivity;

    public RatedHeader(MainActivity activity) {
        mActivity = activity;
    }

    @Override
    public final int getViewType() {
        return NavigationAdapter.ViewType.ALL.ordinal();
    }

    @Override
    final public View getView(LayoutInflater inflater, View convertView, int position) {
        View view = inflater.inflate(R.layout.header_rated, null);
        final TextView textView = (TextView) view.findViewById(R.id.separator);


        LinearLayout mainDrawer = (LinearLayout) view.findViewById(R.id.mainDrawer);
        mainDrawer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The flag is cleared ahead of the selection so selectDrawerItem runs with root
                // mode off.
                mActivity.isRootMode = false;
                mActivity.selectDrawerItem(-2090);
            }
        });

        // Any error applying the typeface is swallowed, and the label falls back to the layout's
        // font.
        try {
            textView.setTypeface(mActivity.typeface);
        } catch (Throwable th) {

        }
        return view;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getSubtitle() {
        return subtitle;
    }

}
