/*
 * Drawer header row that, when tapped, switches root mode off and opens a fixed help web page with
 * an ACTION_VIEW intent started from the activity. It reports the ALBUMS view type, inflates
 * header_help on every getView call, and leaves title and subtitle empty.
 */
package de.renrira.drawer;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.renrira.adapter.NavigationAdapter;
import de.renrira.beat.MainActivity;
import de.renrira.beat.R;
import de.renrira.utils.DrawerItem;

public final class HelpHeader implements DrawerItem {
    String     title    = "";
    String     subtitle = "";
    HelpHeader self     = this;
    MainActivity mActivity;

    public HelpHeader(MainActivity activity) {
        mActivity = activity;
    }

    @Override
    public final int getViewType() {
        return NavigationAdapter.ViewType.ALBUMS.ordinal();
    }

    @Override
    final public View getView(LayoutInflater inflater, View convertView, int position) {
        View view = inflater.inflate(R.layout.header_help, null);
        final TextView textView = (TextView) view.findViewById(R.id.separator);

        LinearLayout mainDrawer = (LinearLayout) view.findViewById(R.id.mainDrawer);
        mainDrawer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mActivity.isRootMode = false;
                // Any Throwable from starting the activity, such as no installed app handling the
                // link, is caught and dropped, so the tap then has no visible effect.
                try {
                    mActivity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://www.help.example/help.html")));
                } catch (Throwable e) {
                }
            }
        });

        // A failure while applying the typeface is swallowed, and the label keeps the layout's
        // default font.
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
