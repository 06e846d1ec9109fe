/*
 * Drawer header row for folders: tapping the body turns root mode off and passes code -101 to
 * selectDrawerItem. The "more" button opens a FolderMoreDialog near where the finger lifted. Every
 * getView call inflates header_folder again, binds both listeners to the new views and sets the
 * activity's typeface on the label. Title and subtitle remain empty.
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

public final class FolderHeader implements DrawerItem {
    String       title    = "";
    String       subtitle = "";
    FolderHeader self     = this;
    MainActivity mActivity;

    public FolderHeader(MainActivity activity) {
        mActivity = activity;
    }

    @Override
    public final int getViewType() {
        return NavigationAdapter.ViewType.HEADERFOLDER.ordinal();
    }

    @Override
    final public View getView(LayoutInflater inflater, View convertView, int position) {
        View view = inflater.inflate(R.layout.header_folder, null);
        final TextView textView = (TextView) view.findViewById(R.id.separator);

        LinearLayout mainDrawer = (LinearLayout) view.findViewById(R.id.mainDrawer);
        mainDrawer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The flag is reset first so the selection that follows sees root mode switched
                // off.
                mActivity.isRootMode = false;
                mActivity.selectDrawerItem(-101);
            }
        });
        final ImageButton imageButton = (ImageButton) view.findViewById(R.id.more);
        imageButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_UP opens the dialog. Its y offset is getRawY minus the button
                // height, so a lift at 400 on a 40-pixel button places it at 360.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    FolderMoreDialog dSettings = new FolderMoreDialog(mActivity.activity, (int) event.getRawY() - v.getHeight(), mActivity);
                    WindowManager.LayoutParams wmlp = dSettings.getWindow().getAttributes();
                    // The window animation is set on the dialog's attributes before it is shown.
                    wmlp.windowAnimations = R.style.dialog_animation;
                    dSettings.show();
                }
                // Returning false keeps the event available for the button's own click handling.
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
