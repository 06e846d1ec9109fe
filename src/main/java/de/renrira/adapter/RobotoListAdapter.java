/*
 * Adapter that shows the label of each SampleData in the platform's simple_list_item_1 layout with
 * a light Roboto typeface. The list view and the dropdown are built the same way, and both reuse
 * convertView when one is passed in.
 */
package de.renrira.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.renrira.model.SampleData;

import java.util.List;

public final class RobotoListAdapter extends ArrayAdapter<SampleData> {

	List<SampleData> items;
	Context context;
	Typeface typeface;

	public RobotoListAdapter(Context context, List<SampleData> objects) {
		super(context, 0, objects);
		items = objects;
		this.context = context;
		typeface = Typeface.createFromAsset(context.getAssets(),
				"robotolight.ttf");
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// A reused view already has the layout, so inflating happens only when there is none to
		// reuse.
		if (convertView == null)
			convertView = View.inflate(getContext(),
					android.R.layout.simple_list_item_1, null);

		TextView textView = (TextView) convertView
				.findViewById(android.R.id.text1);

		// Reads the list given to the constructor; a position past its end throws
		// IndexOutOfBoundsException.
		textView.setText(items.get(position).label);
		textView.setTypeface(typeface);

		return convertView;
	}

	@Override
	public final View getDropDownView(int position, View convertView,
                                      ViewGroup parent) {
		if (convertView == null)
			convertView = View.inflate(getContext(),
					android.R.layout.simple_list_item_1, null);

		TextView textView = (TextView) convertView
				.findViewById(android.R.id.text1);

		textView.setText(items.get(position).label);
		textView.setTypeface(typeface);

		return convertView;
	}

}
