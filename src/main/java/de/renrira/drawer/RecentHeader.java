/*
 * Drawer header row whose body tap turns sorting display on, leaves root mode and passes code -105
 * to selectDrawerItem. Its "more" button opens a ClearRecentDialog near the lift point. getView
 * inflates header_recent on each call, sets the typeface, and binds both listeners to the fresh
 * views. Title and subtitle stay empty.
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

public final class RecentHeader implements DrawerItem {
    String       title    = "";
    String       subtitle = "";
    RecentHeader self     = this;
    MainActivity mActivity;

    public RecentHeader(MainActivity activity) {
        mActivity = activity;
    }

    @Override
    public final int getViewType() {
        return NavigationAdapter.ViewType.RECENT.ordinal();
    }

    @Override
    final public View getView(LayoutInflater inflater, View convertView, int position) {
        View view = inflater.inflate(R.layout.header_recent, null);
        final TextView textView = (TextView) view.findViewById(R.id.separator);


        LinearLayout mainDrawer = (LinearLayout) view.findViewById(R.id.mainDrawer);
        mainDrawer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both flags are set before selectDrawerItem, so the selection sees sorting on and
                // root mode off.
                mActivity.showSorting = true;
                mActivity.isRootMode = false;
                mActivity.selectDrawerItem(-105);
            }
        });
        textView.setTypeface(mActivity.typeface);
        final ImageButton imageButton = (ImageButton) view.findViewById(R.id.more);
        imageButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On ACTION_UP the dialog's y offset is the raw Y minus the button height. A lift
                // at 300 on a 48-pixel button gives 252.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    ClearRecentDialog dSettings = new ClearRecentDialog(mActivity.activity, (int) event.getRawY() - v.getHeight(), mActivity);
                    final WindowManager.LayoutParams wmlp = dSettings.getWindow().getAttributes();
                    // The animation style is placed on the dialog window's attributes before it is
                    // shown.
                    wmlp.windowAnimations = R.style.dialog_animation;
                    dSettings.show();
                }
                // The event is left unconsumed so the button still handles it as an ordinary
                // press.
                return false;
            }
        });
        imageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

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
