/*
 * Drawer header row for another cloud source: tapping the body switches root mode off and passes
 * code -1050 to selectDrawerItem. The "more" button opens a CacheMoreDialog built from the touch
 * position and the activity. getView inflates header_skydrive on every call, applies the typeface
 * and wires both listeners. Title and subtitle are never filled in.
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

public final class SkyDriveHeader implements DrawerItem {
    String        title    = "";
    String        subtitle = "";
    MainActivity mActivity;

    public SkyDriveHeader(MainActivity activity) {
        mActivity = activity;
    }

    @Override
    public final int getViewType() {
        return NavigationAdapter.ViewType.HEADERSKYDRIVE.ordinal();
    }

    @Override
    final public View getView(LayoutInflater inflater, View convertView, int position) {
        final View view = inflater.inflate(R.layout.header_skydrive, null);
        final TextView textView = (TextView) view.findViewById(R.id.separator);


        LinearLayout mainDrawer = (LinearLayout) view.findViewById(R.id.mainDrawer);
        mainDrawer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Root mode is cleared first so the following selection runs with the flag off.
                mActivity.isRootMode = false;
                mActivity.selectDrawerItem(-1050);
            }
        });

        textView.setTypeface(mActivity.typeface);
        final ImageButton imageButton = (ImageButton) view.findViewById(R.id.more);
        imageButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_UP creates the dialog, at raw Y minus the button height. For
                // example, 450 with a 50-pixel button gives 400.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    CacheMoreDialog dSettings = new CacheMoreDialog((int) event.getRawY() - v.getHeight(), mActivity);
                    WindowManager.LayoutParams wmlp = dSettings.getWindow().getAttributes();
                    // The dialog's window attributes get the animation style before show() is
                    // called.
                    wmlp.windowAnimations = R.style.dialog_animation;
                    dSettings.show();
                }
                // The touch is not consumed, so press and click handling on the button continue.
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
