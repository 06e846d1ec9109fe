/*
 * Supplies the drawer header that shows how much Dropbox data is cached, reading the activity's
 * dropboxSizeMb each time the view is built, while its title and subtitle stay empty.
 */
package de.renrira.drawer;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import de.renrira.adapter.NavigationAdapter.ViewType;
import de.renrira.beat.MainActivity;
import de.renrira.beat.R;
import de.renrira.utils.DrawerItem;

public final class DropboxCacheHeaderItem implements DrawerItem {

	String label = "";
	String subtitle = "";
	MainActivity activity;
	
	public DropboxCacheHeaderItem(MainActivity frag) {
		super();
		this.activity = frag;
	}
	
	@Override
	public final int getViewType() {
		return ViewType.HEADERDROPBOX.ordinal();
	}

	@Override
	public final View getView(LayoutInflater inflater, View convertView, final int pos) {
		View itemView = convertView;
		itemView = inflater.inflate(R.layout.header_cached, null);
		TextView tvSeparator = (TextView) itemView.findViewById(R.id.separator);
		String cachedText="";
		// At or below 0.1 MB the separator keeps its text from the layout and no size is appended.
		if(activity.dropboxSizeMb > 0.1) {
			cachedText = activity.getStringRes(R.string.cachedFiles);
			double sizeDb = activity.dropboxSizeMb;
			// round to one decimal place
			long factor = (long) Math.pow(10,1);
			sizeDb = sizeDb * factor;
			long tmp = Math.round(sizeDb);
			sizeDb = (double)tmp/factor;
			

			cachedText += " ("+sizeDb+" MB)";
			tvSeparator.setText(cachedText);
		}
		tvSeparator.setTypeface(activity.typeface);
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
