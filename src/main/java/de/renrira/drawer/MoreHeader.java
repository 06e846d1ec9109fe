/*
 * Drawer header row that flips the collapsed setting and asks the activity to rebuild the drawer
 * when tapped. The expanded flag given to the constructor decides whether the row reads "More"
 * with the expand icon or "Less" with the collapse icon. Tapping does not change expanded on this
 * object. The label and icon reflect whatever value the flag holds when getView runs, and getView
 * inflates header_more anew each time.
 */
package de.renrira.drawer;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.renrira.adapter.NavigationAdapter;
import de.renrira.beat.MainActivity;
import de.renrira.beat.R;
import de.renrira.utils.DrawerItem;
import de.renrira.utils.Settings;

public final class MoreHeader implements DrawerItem {
    /**
     * Holds the image view from the most recent getView call only.
     */
    ImageView         icon;
    /**
     * Public, so other code can read or set it. When it is true the row shows "More" and
     * ic_action_expand, otherwise "Less" and ic_action_collapse.
     */
    public  boolean   expanded = true;
    String            title    = "";
    String            subtitle = "";
    MoreHeader        self     = this;
    MainActivity mActivity;

    public MoreHeader(MainActivity activity, boolean expanded) {
        mActivity = activity;

        this.expanded = expanded;
    }

    @Override
    public final int getViewType() {
        // Reports the ALL view type.
        return NavigationAdapter.ViewType.ALL.ordinal();
    }

    @Override
    final public View getView(LayoutInflater inflater, View convertView, int position) {
        View view = inflater.inflate(R.layout.header_more, null);

        final TextView textView = (TextView) view.findViewById(R.id.separator);
        LinearLayout mainDrawer = (LinearLayout) view.findViewById(R.id.mainDrawer);
        mainDrawer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mActivity.isRootMode = false;
                // toggle the collapsed state and rebuild the drawer
                boolean collapsed = !Settings.isCollapsed();
                // commit() writes the new value before returning, so it is already stored when
                // buildDrawerItems runs on the next line.
                Settings.getPreferences().edit().putBoolean(
                        "COLLAPSED", collapsed).commit();
                mActivity.buildDrawerItems();
            }
        });


        // The label is chosen from expanded at inflate time. It changes only when getView runs
        // again.
        if (expanded) {
            textView.setText("More");
        } else {
            textView.setText("Less");
        }
        // Typeface errors are ignored, leaving the default font on the label.
        try {
            textView.setTypeface(mActivity.typeface);
        } catch (Throwable th) {

        }
        // The icon reference is replaced on every getView. If setting the image throws, the
        // layout's own image stays.
        icon = (ImageView) view.findViewById(R.id.imageView);
        try {
            if (expanded)
                icon.setImageResource(R.drawable.ic_action_expand);
            else
                icon.setImageResource(R.drawable.ic_action_collapse);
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
