/*
 * Drawer row that inflates the drawer_shortcut layout and shows the title of the drawerEntries
 * element at its own adapter position, or "END" once the position is past the end of that list.
 * The adapter picks the row kind through getViewType and then calls getView with the position. The
 * title and subtitle given to the constructor come back from the getters but are not drawn.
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

public final class BoxShortcutItem implements DrawerItem {
	public BoxShortcutItem(String title, String subtitle, MainActivity activity2) {
        this.title = title;
		this.subtitle = subtitle;
		this.mActivity = activity2;
	}

	private View view;
	String subtitle = "";

	String title = "";

	@Override
	public final int getViewType() {
		return NavigationAdapter.ViewType.ITEMBOX.ordinal();
	}

	@Override
	public final View getView(LayoutInflater inflater, View convertView,
                                 int position) {
		this.view = convertView;

		// A fresh layout is inflated from the activity's inflater service on every call, replacing
		// the view assigned just above.
		view = ((LayoutInflater) mActivity.activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.drawer_shortcut, null);
        TextView textView = ((TextView) view
                .findViewById(R.id.checkedTextView1_content));
        // With three entries, for example, positions 0 to 2 show entry titles and position 3 shows
        // "END".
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
