/*
 * Drawer header row whose body tap turns sorting display on, switches root mode off and passes
 * code -115 to selectDrawerItem. Its "more" button opens a RecentlyAddedDialog placed from the
 * touch position. getView inflates header_recently_added each time, attaches the listeners and
 * applies the typeface. It reports the RECENT view type, and its title and subtitle are empty.
 */
package de.renrira.drawer;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.renrira.adapter.NavigationAdapter;
import de.renrira.beat.MainActivity;
import de.renrira.beat.R;
import de.renrira.utils.DrawerItem;

public final class RecentlyAddedHeader implements DrawerItem {
    String               title    = "";
    String               subtitle = "";
    RecentlyAddedHeader  self     = this;
    MainActivity mActivity;

    public RecentlyAddedHeader(MainActivity activity) {
        mActivity = activity;
    }

    @Override
    public final int getViewType() {
        return NavigationAdapter.ViewType.RECENT.ordinal();
    }

    @Override
    final public View getView(LayoutInflater inflater, View convertView, int position) {
        final View view = inflater.inflate(R.layout.header_recently_added, null);
        final TextView textView = (TextView) view.findViewById(R.id.separator);


        LinearLayout mainDrawer = (LinearLayout) view.findViewById(R.id.mainDrawer);
        mainDrawer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // showSorting and isRootMode are both updated before the selection call, so the
                // selected item is handled with those values.
                mActivity.showSorting = true;
                mActivity.isRootMode = false;
                mActivity.selectDrawerItem(-115);
            }
        });
        final ImageButton imageButton = (ImageButton) view.findViewById(R.id.more);
        imageButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The dialog opens on finger lift, offset to getRawY minus the button height. A
                // lift at 820 on a 60-pixel button gives 760.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    RecentlyAddedDialog dSettings = new RecentlyAddedDialog(mActivity.activity, (int) event.getRawY() - v.getHeight(), mActivity);
                    WindowManager.LayoutParams wmlp = dSettings.getWindow().getAttributes();
                    // The window animation is set through the dialog's attributes before show().
                    wmlp.windowAnimations = R.style.dialog_animation;
                    dSettings.show();
                }
                // Returning false keeps the button's normal click processing running after the
                // dialog opens.
                return false;
            }
        });
        imageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
        textView.setTypeface(mActivity.typeface);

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
