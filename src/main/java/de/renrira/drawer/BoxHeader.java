/*
 * Drawer section header that has an overflow button. A tap on the header row clears the activity's
 * root mode and selects drawer code -1049. Lifting a finger from the more button opens a
 * BoxSettingsDialog at a height taken from the touch. The separator uses the activity's typeface,
 * the item reports the HEADERBOX view type, and the title and subtitle stay empty.
 */
package de.renrira.drawer;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.renrira.adapter.NavigationAdapter;
import de.renrira.beat.MainActivity;
import de.renrira.beat.R;
import de.renrira.utils.DrawerItem;

public final class BoxHeader implements DrawerItem {
    String title = "";
    String subtitle = "";

    public BoxHeader(MainActivity mainActivity) {
        activity = mainActivity;
    }

    MainActivity activity;

    @Override
    public final int getViewType() {
        return NavigationAdapter.ViewType.HEADERBOX.ordinal();
    }

    @Override
    public final View getView(LayoutInflater inflater, View convertView, int position) {
        // convertView is ignored, so every call inflates a new header with its own listeners.
        View view = inflater.inflate(R.layout.header_box, null);
        TextView separator = (TextView) view.findViewById(R.id.separator);
        LinearLayout mainDrawer = (LinearLayout) view.findViewById(R.id.mainDrawer);
        mainDrawer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.isRootMode =false;
                activity.selectDrawerItem(-1049);
            }
        });
        separator.setTypeface(activity.typeface);

        final ImageButton moreButton = (ImageButton) view.findViewById(R.id.more);
        moreButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_UP opens the dialog, so one tap gives one dialog and not one per
                // touch event.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // The y passed on is the raw screen y of the release minus the button's
                    // height. For example, a release at 600 px on a 96 px button passes 504.
                    BoxSettingsDialog boxSettingsDialog = new BoxSettingsDialog((int) event.getRawY() - v.getHeight(), activity);
                    // The animation style is set on the window attributes before show() so that it
                    // applies to this showing.
                    boxSettingsDialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
                        boxSettingsDialog.show();
                }
                // Returning false leaves the touch unconsumed, so the button still goes through
                // its normal press handling.
                return false;
            }
        });

        // Clicks do nothing here. The dialog is opened from the touch listener above.
        moreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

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
