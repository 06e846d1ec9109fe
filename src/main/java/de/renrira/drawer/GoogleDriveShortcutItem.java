/*
 * A drawer row for a Google Drive shortcut that keeps a label and subtitle for getTitle and
 * getSubtitle, while the text it displays comes from the activity's drawerEntries at the row's
 * position.
 */
package de.renrira.drawer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import de.renrira.adapter.NavigationAdapter.ViewType;
import de.renrira.beat.MainActivity;
import de.renrira.beat.R;
import de.renrira.utils.DrawerItem;

public final class GoogleDriveShortcutItem implements DrawerItem {

	String label = "";
	String subtitle = "";
	private View itemView;
	MainActivity activity;
	
	public GoogleDriveShortcutItem(String label, String subtitle, MainActivity activity) {
		super();
		this.label = label;
		this.subtitle = subtitle;
		this.activity = activity;
	}
	
	@Override
	public final int getViewType() {
		return ViewType.ITEMGOOGLEDRIVE.ordinal();
	}

	@Override
	public final View getView(LayoutInflater inflater, View convertView, final int pos) {
		itemView = convertView;
		// The inflater and convertView passed in are not used, and a new drawer_shortcut view is
		// inflated through the activity's layout inflater service on every call.
		itemView = ((LayoutInflater) activity.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				   .inflate(R.layout.drawer_shortcut, null);
		TextView tvContent = (TextView) itemView.findViewById(R.id.checkedTextView1_content);
		
		// Displays the title of the entry at pos in drawerEntries rather than this item's own
		// label, and displays "END" when pos is at or past the list size.
		if(pos < activity.drawerEntries.size()) {
			tvContent.setText(activity.drawerEntries.get(pos).getTitle());
		} else {
			tvContent.setText("END");
		}
		tvContent.setTypeface(activity.typeface);
		return itemView;
	}

	@Override
	public final String getTitle() {
		return label;
	}

	@Override
	public final String getSubtitle() {
		return subtitle;
	}

}
