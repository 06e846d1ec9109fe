/*
 * Spinner adapter that shows the label of each SampleData in a light Roboto typeface. The closed
 * spinner uses white text 36dp high, and the dropdown uses centred rows 48dp high on a light grey
 * background. Both methods inflate a new view on every call and ignore convertView.
 */
package de.renrira.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import de.renrira.beat.R;
import de.renrira.model.SampleData;

import java.util.List;

public final class PresetSpinnerAdapter extends ArrayAdapter<SampleData> {

	List<SampleData> items;
	Context context;
	Typeface typeface;
	int dropDownHeight, itemHeight;

	public PresetSpinnerAdapter(Context context,
                           List<SampleData> objects) {
		super(context, 0, objects);
		items = objects;
		this.context = context;
		typeface = Typeface.createFromAsset(context.getAssets(),
				"robotolight.ttf");

		// Converts dp to pixels for this screen, e.g. at density 2.0 the dropdown rows are 96 px
		// and the items 72 px.
		dropDownHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, context.getResources()
				.getDisplayMetrics());
		itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36, context.getResources()
				.getDisplayMetrics());
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// A new view is inflated on every call, so the styling below is never applied to a reused
		// view.
		convertView = View.inflate(context, R.layout.my_simple_spinner_item, null);

		TextView textView = (TextView) convertView
				.findViewById(android.R.id.text1);

		textView.setText(items.get(position).label);
		textView.setTypeface(typeface);
		textView.setTextColor(Color.WHITE);

		textView.setHeight(itemHeight);

		return convertView;
	}

	@Override
	public final View getDropDownView(int position, View convertView,
                                      ViewGroup parent) {

		convertView = View.inflate(context, R.layout.my_simple_spinner_dropdown_item, null);


		final CheckedTextView textView = (CheckedTextView) convertView
				.findViewById(android.R.id.text1);

		textView.setText(items.get(position).label);
		textView.setTypeface(typeface);
		textView.setHeight(dropDownHeight);
		// The dropdown rows get a fixed grey background whatever the theme.
		textView.setBackgroundColor(Color.parseColor("#dbdbdb"));

		textView.setGravity(Gravity.CENTER);

		return convertView;
	}

}
