/*
 * Drawer header row for playlists whose body tap leaves root mode and passes code -107 to
 * selectDrawerItem. Its "more" button opens a ClearPlaylistsDialog positioned from the lift point.
 * getView inflates header_playlists on every call, wires the body and button listeners, and sets
 * the activity typeface on the label. Title and subtitle are empty strings.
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

public final class PlaylistsHeader implements DrawerItem {
    String        title    = "";
    String        subtitle = "";
    PlaylistsHeader self     = this;
    MainActivity mActivity;

    public PlaylistsHeader(MainActivity activity) {
        mActivity = activity;
    }

    @Override
    public final int getViewType() {
        return NavigationAdapter.ViewType.PLAYLISTS.ordinal();
    }

    @Override
    final public View getView(LayoutInflater inflater, View convertView, int position) {
        View view = inflater.inflate(R.layout.header_playlists, null);
        final TextView textView = (TextView) view.findViewById(R.id.separator);


        LinearLayout mainDrawer = (LinearLayout) view.findViewById(R.id.mainDrawer);
        mainDrawer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Root mode is turned off before the selection call, so selectDrawerItem sees the
                // cleared flag.
                mActivity.isRootMode = false;
                mActivity.selectDrawerItem(-107);
            }
        });


        final ImageButton imageButton = (ImageButton) view.findViewById(R.id.more);
        imageButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The dialog is created on ACTION_UP with offset getRawY minus the button's
                // height. A lift at 500 on a 48-pixel button yields 452.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    ClearPlaylistsDialog dSettings = new ClearPlaylistsDialog(mActivity.activity, (int) event.getRawY() - v.getHeight(), mActivity);
                    final WindowManager.LayoutParams wmlp = dSettings.getWindow().getAttributes();
                    // The window animation is assigned through the dialog's attributes before
                    // show().
                    wmlp.windowAnimations = R.style.dialog_animation;
                    dSettings.show();
                }
                // Returning false lets the button go on to process the touch as a normal press and
                // click.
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
