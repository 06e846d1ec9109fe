/*
 * Drawer header row for a cloud source whose body click switches root mode off and passes code
 * -104 to selectDrawerItem. Its "more" button opens a DropboxSettingsDialog placed near the touch.
 * getView inflates header_dropbox anew on each call and wires both listeners onto that view. Title
 * and subtitle stay empty strings.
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

public final class DropboxHeader implements DrawerItem {
    String        title    = "";
    String        subtitle = "";
    MainActivity mActivity;

    public DropboxHeader(MainActivity activity) {
        mActivity = activity;
    }

    @Override
    public final int getViewType() {
        return NavigationAdapter.ViewType.HEADERDROPBOX.ordinal();
    }

    @Override
    final public View getView(LayoutInflater inflater, View convertView, int position) {
        final View view = inflater.inflate(R.layout.header_dropbox, null);
        final TextView textView = (TextView) view.findViewById(R.id.separator);

        LinearLayout mainDrawer = (LinearLayout) view.findViewById(R.id.mainDrawer);
        mainDrawer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Root mode is cleared before the selection call, so selectDrawerItem always runs
                // with the flag off.
                mActivity.isRootMode = false;
                mActivity.selectDrawerItem(-104);
            }
        });

        textView.setTypeface(mActivity.typeface);
        final ImageButton imageButton = (ImageButton) view.findViewById(R.id.more);
        imageButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The dialog opens only on finger lift. Its vertical offset is the raw screen Y
                // minus the button height, so a lift at y=600 on a 48-pixel button gives 552.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    DropboxSettingsDialog dSettings = new DropboxSettingsDialog(mActivity.activity, (int) event.getRawY() - v.getHeight(), mActivity);
                    WindowManager.LayoutParams wmlp = dSettings.getWindow().getAttributes();
                    // The animation style is written into the window's attributes before show() is
                    // called.
                    wmlp.windowAnimations = R.style.dialog_animation;
                    dSettings.show();
                }
                // Returning false leaves the touch unconsumed, so the button's normal press and
                // click handling still runs after the dialog is opened.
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
