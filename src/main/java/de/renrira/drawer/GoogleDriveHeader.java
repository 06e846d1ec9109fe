/*
 * Drawer header row that leaves root mode and passes code -103 to selectDrawerItem when its body
 * is tapped. Its "more" button opens a GoogleDriveSettingsDialog built from the touch position and
 * the activity alone. getView creates a new header_googledrive view each time, applies the
 * typeface and attaches both listeners. Title and subtitle are never set beyond empty strings.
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

public final class GoogleDriveHeader implements DrawerItem {
    String        title    = "";
    String        subtitle = "";
    MainActivity mActivity;

    public GoogleDriveHeader(MainActivity activity) {
        mActivity = activity;
    }

    @Override
    public final int getViewType() {
        return NavigationAdapter.ViewType.HEADERGOOGLEDRIVE.ordinal();
    }

    @Override
    final public View getView(LayoutInflater inflater, View convertView, int position) {
        final View view = inflater.inflate(R.layout.header_googledrive, null);
        final TextView textView = (TextView) view.findViewById(R.id.separator);


        final LinearLayout mainDrawer = (LinearLayout) view.findViewById(R.id.mainDrawer);
        mainDrawer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // isRootMode is cleared before the selection so the chosen item is handled outside
                // root mode.
                mActivity.isRootMode = false;
                mActivity.selectDrawerItem(-103);
            }
        });


        textView.setTypeface(mActivity.typeface);
        final ImageButton imageButton = (ImageButton) view.findViewById(R.id.more);
        imageButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The dialog appears on finger lift at the raw Y minus the button height. A lift
                // at 700 with a 56-pixel button gives 644.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    GoogleDriveSettingsDialog dSettings = new GoogleDriveSettingsDialog((int) event.getRawY() - v.getHeight(), mActivity);
                    WindowManager.LayoutParams wmlp = dSettings.getWindow().getAttributes();
                    // The animation style goes into the dialog's window attributes ahead of
                    // show().
                    wmlp.windowAnimations = R.style.dialog_animation;
                    dSettings.show();
                }
                // The touch is not consumed, so normal press feedback and click dispatch on the
                // button continue.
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
