/*
 * Drawer row of the ITEMDROPBOX type that inflates drawer_shortcut and labels itself with the
 * title of drawerEntries at its adapter position, or "END" when the position is out of range.
 * Constructor title and subtitle are returned by the getters only.
 */
package de.renrira.drawer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import de.renrira.adapter.NavigationAdapter;
import de.renrira.beat.MainActivity;
import de.renrira.beat.R;
import de.renrira.utils.DrawerItem;

public final class DropboxShortcutItem implements DrawerItem {
	public DropboxShortcutItem(String title, String subtitle, MainActivity activity2) {
        this.title = title;
		this.subtitle = subtitle;
		this.mActivity = activity2;
	}

	private View view;
	String subtitle = "";

	String title = "";

	@Override
	public final int getViewType() {
		return NavigationAdapter.ViewType.ITEMDROPBOX.ordinal();
	}

	@Override
	public final View getView(LayoutInflater inflater, View convertView,
                                 int position) {
		this.view = convertView;

		// Each call inflates a new layout through the activity's inflater service and stores it
		// over the view taken from convertView.
		view = ((LayoutInflater) mActivity.activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.drawer_shortcut, null);
        TextView textView = ((TextView) view
                .findViewById(R.id.checkedTextView1_content));
        // For a list of five entries, position 4 shows the last title and position 5 shows "END".
        if (position<mActivity.drawerEntries.size()) {
            textView.setText(mActivity.drawerEntries.get(position).getTitle());
        } else {
            textView.setText("END");
        }
        textView.setTypeface(mActivity.typeface);
        return view;
	}

	@Override
	public String getSubtitle() {
		return subtitle;
	}

	@Override
	public String getTitle() {
		return title;
	}
	MainActivity mActivity;
}
