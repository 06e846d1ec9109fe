/*
 * Builds an equalizer screen at runtime around the player's shared Equalizer. onCreate scans the
 * device's audio effects, then creates a preset spinner, optional bass boost and loudness
 * controls, one vertical seek bar per band, and an image of the response curve. bandLevels is the
 * shared state: band seek bars write into it and into the equalizer, preset selection replaces it,
 * redrawGraph paints it into graphBitmap, and the save button stores it as the "User" row of the
 * PRESET table. The enabled state, selected preset, bass boost strength and loudness settings live
 * in default shared preferences, so the menu switch and the controls read and write the same keys.
 * A configuration change rebuilds the whole screen through recreate().
 */
package de.renrira.beat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import de.renrira.adapter.RobotoListAdapter;
import de.renrira.audioutils.PlayerServiceNewN;
import de.renrira.model.SampleData;
import de.renrira.utils.VerticalSeekBar;
import de.renrira.utils.DeviceUtils;

import java.util.ArrayList;

/**
 * Expects MainActivity.getInstance() to return a live instance, because onCreate reads its
 * equalizer, dbHelper, samples, customTypeface and currentIndex.
 */
@SuppressWarnings("deprecation")
public class MyEqualizer extends Activity implements OnClickListener {

	/**
	 * Displays graphBitmap; redrawGraph repaints that bitmap and then invalidates this view.
	 */
	private ImageView graphView;
	LinearLayout equalizerContainer;
	private Spinner presetSpinner;
	private SeekBar bassBoostSeekBar;
	private Switch loudnessSwitch;
	private SeekBar loudnessSeekBar;
	private ImageButton savePresetButton;
	/**
	 * Taken from MainActivity, so changes here act on the player's effect; a locally created
	 * Equalizer replaces it only when that one is null.
	 */
	Equalizer equalizer;
	/**
	 * One seek bar per band, indexed by band number, whose progress is the band level minus
	 * minBandLevel.
	 */
	VerticalSeekBar[] bandSeekBars;
	/**
	 * Set to an empty string in onResume and back to null in onPause, so a non-null value means an
	 * instance of this screen is resumed.
	 */
	public static String foregroundMarker = null;
	/**
	 * Band level range in millibels from Equalizer.getBandLevelRange, set in onCreate; both the
	 * seek bar mapping and the graph scaling use these bounds.
	 */
	short minBandLevel;
	short maxBandLevel;
	/**
	 * Current level of each band in millibels, indexed by band; the graph reads it, onClick saves
	 * it and preset selection replaces it.
	 */
	public int[] bandLevels;
	/**
	 * Level of the band that last triggered a redraw during a drag; the one-decibel redraw
	 * threshold is measured from it.
	 */
	protected short lastBandLevel = 0;
	protected boolean equalizerEnabled = true;
	/**
	 * Shared helper from MainActivity; populatePresets and onClick open and close it around each
	 * use, while raw SQL goes through the static DatabaseManager.database.
	 */
	DatabaseManager presetDatabase;
	RobotoListAdapter presetAdapter;
	MainActivity mainActivity;
	RelativeLayout menuLayout;
	Switch onOffSwitch;
	/**
	 * After populatePresets, index 0 is always the built-in "Normal" entry, and spinner positions
	 * index straight into this list.
	 */
	ArrayList<SampleData> presets = new ArrayList<SampleData>();
	private Bitmap graphBitmap;
	Canvas graphCanvas;
	/**
	 * Pixel sizes derived in onCreate: graphWidth is the full screen width, textSize is 20sp,
	 * circleRadius 6dp, lineStrokeWidth 3dp and hairlineWidth 1dp.
	 */
	int graphWidth, textSize, circleRadius, lineStrokeWidth, hairlineWidth;
	/**
	 * Any message selects the last entry of presets unless it is already selected; the spinner's
	 * listener then loads that preset's levels.
	 */
	Handler selectUserPresetHandler = new Handler() {
		@Override
		public final void handleMessage(final Message msg) {
			if (presetSpinner.getSelectedItemPosition() != presets.size() - 1)
				presetSpinner.setSelection(presets.size() - 1, true);
		}
	};
	boolean initialized = false;
	/**
	 * Set by the effect scan in onCreate; these flags decide which control rows get built and
	 * which controls the menu switch toggles.
	 */
	private boolean hasLoudnessEffect;
	private boolean hasBassBoostEffect;
	private boolean hasEqualizerEffect;

	@Override
	protected void onResume() {
		foregroundMarker = "";
		super.onResume();
	}

	@Override
	protected void onPause() {
		foregroundMarker = null;
		super.onPause();
	}

	/**
	 * Reloads presets from the PRESET table with one value per band, puts the built-in "Normal"
	 * entry from mainActivity.samples in front, and rebinds the spinner. It then selects the
	 * stored "preselect" index, or 0 when that index is past the end; for example, a stored 9 with
	 * only 3 entries selects "Normal". The spinner's item listener, once attached, applies the
	 * selected preset's levels.
	 */
	private void populatePresets() {
		presetDatabase.open();
		presets = presetDatabase.loadEqualizerPresets(bandLevels.length);
		presetDatabase.close();
		SampleData sampleData = new SampleData(mainActivity.samples, "Normal");
		presets.add(0, sampleData);
		if (presets != null && presets.size() > 0) {
			presetAdapter = new RobotoListAdapter(this, presets);
			presetSpinner.setAdapter(presetAdapter);
		}
		selectedPresetIndex = PreferenceManager.getDefaultSharedPreferences(mainActivity).getInt("preselect", 0);

		if (selectedPresetIndex < presetAdapter.getCount()) {
			presetSpinner.setSelection(selectedPresetIndex);
		} else {
			presetSpinner.setSelection(0);
		}
	}

	@Override
	public void onClick(View v) {
		// Saves the current bandLevels as the preset titled "User": it creates PRESET if missing,
		// deletes earlier User rows, then inserts a fresh row.
		if (v == savePresetButton) {
			presetDatabase.open();
			int[] bandlevels2 = bandLevels;
			// The column list follows the band count, so 5 bands give title TEXT, band0 TEXT
			// through band4 TEXT, and the levels are stored as text.
			String ziel = "CREATE TABLE if not exists PRESET " + "(" + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "title TEXT";
			for (int i = 0; i < bandlevels2.length; i++)
				ziel += ",band" + i + " TEXT";
			ziel += ")";
			try {
				// An SQLiteException here is swallowed, so the save carries on with the existing
				// table.
				DatabaseManager.database.execSQL(ziel);
			} catch (SQLiteException e) {

			}
			try {
				// Removing older User rows first leaves a single User preset after the insert.
				DatabaseManager.database.delete("PRESET", "title='" + "User" + "'", null);
			} catch (Throwable t) {

			}
			ContentValues values = new ContentValues();
			values.put("title", "User");

			for (int j = 0; j < bandlevels2.length; j++) {
				// Each level is stored as its decimal string, so -300 becomes "-300".
				values.put("band" + j, bandlevels2[j] + "");
			}
			DatabaseManager.database.insert("PRESET", null, values);

			presetDatabase.close();
			// Stores index 9 as the preselected preset; populatePresets then selects it if the
			// list has more than 9 entries and index 0 otherwise.
			PreferenceManager.getDefaultSharedPreferences(mainActivity).edit().putInt("preselect", 9).commit();
			populatePresets();
		}

	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Any Throwable during setup shows the error toast and finishes the activity, and so does
		// a device without an equalizer.
		super.onCreate(savedInstanceState);
		// Horizontal Layout
		LinearLayout horizontalLayout = new LinearLayout(this);
		// Left Side
		LinearLayout leftSide = new LinearLayout(this);
		// Right Side
		LinearLayout rightSide = new LinearLayout(this);

		// Full Width-Height
		LinearLayout.LayoutParams fullLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		// Full Width-Height with Weight 1
		LinearLayout.LayoutParams fullLayoutParamsWithWeight = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		// Weight 1 on both halves with fill-parent width splits the phone layout into two equal
		// columns: controls on the left, graph and bands on the right.
		fullLayoutParamsWithWeight.weight = 1;
		horizontalLayout.setLayoutParams(fullLayoutParams);
		// Weight 1
		leftSide.setLayoutParams(fullLayoutParamsWithWeight);
		rightSide.setLayoutParams(fullLayoutParamsWithWeight);
		leftSide.setOrientation(LinearLayout.VERTICAL);
		rightSide.setOrientation(LinearLayout.VERTICAL);
		horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
		horizontalLayout.addView(leftSide);
		horizontalLayout.addView(rightSide);

		hasLoudnessEffect = false;
		hasBassBoostEffect = false;
		hasEqualizerEffect = false;
		String foo = "";

		// Each descriptor is matched by name or by a fixed type UUID string, and a match sets the
		// has*Effect flags. Every descriptor's name, type and uuid are appended to foo.
		for (AudioEffect.Descriptor d : AudioEffect.queryEffects()) {

			// Detect which audio effects the device supports
			if (d.name.toLowerCase().contains("bass boost") || d.name.toLowerCase().contains("bassboost")
					|| d.type.toString().equals("0634f220-ddd4-11db-a0fc-0002a5d5c51b")) {
				hasBassBoostEffect = true;
			}
			if (d.name.contains("Environmental Reverb")) {
			}
			if (d.name.contains("Equalizer") || d.type.toString().equals("0bed4300-ddd6-11db-8f34-0002a5d5c51b")) {
				hasEqualizerEffect = true;
			}
			if (d.name.contains("Preset Reverb")) {
			}
			if (d.name.contains("Virtualizer")) {
			}

			// AudioEffect.EFFECT_TYPE_LOUDNESS_ENHANCER exists only from API 19, so loudness is
			// detected only on KitKat and later.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				if (d.uuid.equals(AudioEffect.EFFECT_TYPE_LOUDNESS_ENHANCER)) {
					hasLoudnessEffect = true;
				}
				if (d.type.toString().equals("fe3199be-aed0-413f-87bb-11260eb63cf1")) {
					hasLoudnessEffect = true;
				}
			}
			foo += "NAME " + d.name + "\n";
			foo += "TYPE: " + d.type + "\n";
			foo += "UUID: " + d.uuid + "\n\n";
		}

		// Without a shared equalizer, the app-wide equalizerAvailable flag is cleared and
		// hasEqualizerEffect stays false, so this screen finishes at the hasEqualizerEffect check
		// below.
		mainActivity = MainActivity.getInstance();
		equalizer = mainActivity.equalizer;
		if (equalizer == null) {
			MainActivity.getInstance().equalizerAvailable = false;
			hasEqualizerEffect = false;
		}
		presetDatabase = mainActivity.dbHelper;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		graphWidth = dm.widthPixels;
		setContentView(R.layout.equalizer);
		textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, getResources().getDisplayMetrics());
		circleRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources()
				.getDisplayMetrics());
		lineStrokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources()
				.getDisplayMetrics());
		hairlineWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources()
				.getDisplayMetrics());
		textPaint.setTextSize(textSize);
		textPaint.setAntiAlias(true);
		textPaint.setColor(Color.parseColor("#ffffff"));
		textPaint.setTypeface(mainActivity.customTypeface);
		gridPaint.setColor(Color.DKGRAY);
		gridPaint.setStrokeWidth(hairlineWidth);
		valuePaint.setTextSize(textSize);
		valuePaint.setTypeface(mainActivity.customTypeface);
		valuePaint.setColor(Color.parseColor("#99CC00"));
		valuePaint.setAntiAlias(true);
		curvePaint.setColor(Color.parseColor("#99CC00"));
		curvePaint.setAntiAlias(true);
		curvePaint.setStrokeWidth(lineStrokeWidth);

		// Get the equalizer container
		equalizerContainer = (LinearLayout) findViewById(R.id.equalizer);

		// Remove everything
		equalizerContainer.removeAllViews();
		// Apply padding
		int equalizerPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources()
				.getDisplayMetrics());
		equalizerContainer.setPadding(equalizerPadding, equalizerPadding, equalizerPadding, equalizerPadding);
		try {
			if (equalizer == null) {
				// Priority 0 on audio session 1; a failure clears hasEqualizerEffect and shows the
				// error toast instead of propagating.
				equalizer = new Equalizer(0, 1);
			}
		} catch (Throwable t) {
			hasEqualizerEffect = false;
			Toast.makeText(MyApplication.getInstance(),
					MyApplication.getInstance().getResources().getString(R.string.errorMyEqualizer),
					Toast.LENGTH_LONG).show();
		}

		// This enables the equalizer
		try {
			if (hasEqualizerEffect) {
				// Seeds the equalizer's on/off state from "equenabled", default false, which is
				// the same key the menu switch writes.
				boolean isEnabled = PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance())
						.getBoolean("equenabled", false);

				equalizer.setEnabled(isEnabled);
				// This retrieves the number of bands
				short bands = equalizer.getNumberOfBands();

				// bandLevels is null on a fresh instance, so the levels are read from the
				// equalizer; when it is already set, its values are pushed into the equalizer
				// instead.
				if (bandLevels == null) {
					bandLevels = new int[bands];
					for (short i = 0; i < bands; i++) {
						bandLevels[i] = equalizer.getBandLevel(i);
					}
				} else
					for (short i = 0; i < bands; i++) {
						equalizer.setBandLevel(i, (short) bandLevels[i]);
					}

				// This retrieves the minimum and maximum band levels
				this.minBandLevel = equalizer.getBandLevelRange()[0];
				this.maxBandLevel = equalizer.getBandLevelRange()[1];

				// Preset Spinner
				LinearLayout.LayoutParams presetSpinnerLayoutParams = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				presetSpinnerLayoutParams.weight = 1;

				presetSpinner = new Spinner(this);
				presetSpinner.setLayoutParams(presetSpinnerLayoutParams);
				// populatePresets runs before bandSeekBars is created, and the spinner listener
				// tolerates a null array.
				populatePresets();
				isEnabled = PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance()).getBoolean(
						"equenabled", false);
				// Controls start disabled while "equenabled" is off; the menu switch enables and
				// disables them together.
				presetSpinner.setEnabled(isEnabled);
				// Set onclicklistener for preset spinner
				presetSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> profile, View view, int position, long id) {
						if (equalizer != null)
							try {
								short bands = equalizer.getNumberOfBands();
								PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance()).edit()
										.putInt("preselect", position).commit();
								selectedPresetIndex = position;

								bandLevels = new int[bands];
								if (position >= presets.size()) {
									position = 0;
								}

								// Loop all seek bars
								for (short i = 0; i < bands; i++) {
									// Update seek bar
									bandLevels[i] = presets.get(position).samples[i];
									if (bandSeekBars != null && bandSeekBars[i] != null)
										bandSeekBars[i].setProgress(bandLevels[i] - minBandLevel);

									redrawGraph();
								}
							} catch (Throwable t) {
								Toast.makeText(MyApplication.getInstance(),
										MyApplication.getInstance().getResources()
												.getString(R.string.errorMyEqualizer),
										Toast.LENGTH_LONG).show();
							}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}

				});

				// Clicks arrive in onClick, which saves the current levels as the User preset.
				savePresetButton = new ImageButton(this);
				savePresetButton.setOnClickListener(this);
				savePresetButton.setBackgroundColor(getResources().getColor(android.R.color.transparent));
				savePresetButton.setImageResource(R.drawable.d_content_save);

				LinearLayout spinnerContainer = new LinearLayout(this);
				LinearLayout.LayoutParams spinnerContainerLayoutParams = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				spinnerContainer.setLayoutParams(spinnerContainerLayoutParams);
				spinnerContainer.setOrientation(LinearLayout.HORIZONTAL);

				LinearLayout.LayoutParams fullWidth = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT);
				int paddingSide = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, getResources()
						.getDisplayMetrics());
				int verticalPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources()
						.getDisplayMetrics());

				LinearLayout.LayoutParams wrapContentSeekBar = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

				TextView presetLabel = new TextView(this);
				presetLabel.setText(mainActivity.getResources().getString(R.string.preset));
				presetLabel.setLayoutParams(wrapContentSeekBar);
				presetLabel.setGravity(Gravity.CENTER);
				presetLabel.setTypeface(mainActivity.customTypeface);
				presetLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources()
						.getDisplayMetrics()));
				spinnerContainer.addView(presetLabel);
				// Add preset spinner to its container
				spinnerContainer.addView(presetSpinner);
				spinnerContainer.addView(savePresetButton);
				// Tablets stack every row in equalizerContainer, while phones put the control rows
				// in the left column.
				if (DeviceUtils.isTablet()) {
					equalizerContainer.addView(spinnerContainer);
				} else {
					leftSide.addView(spinnerContainer);
				}

				// Bass Boost Support?
				if (hasBassBoostEffect) {

					bassBoostSeekBar = new SeekBar(this);

					isEnabled = PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance())
							.getBoolean("equenabled", false);
					bassBoostSeekBar.setEnabled(isEnabled);
					bassBoostSeekBar.setMax(100);
					// The stored strength becomes the progress before the listener is attached, so
					// loading it does not send it to the player again.
					bassBoostSeekBar.setProgress(PreferenceManager.getDefaultSharedPreferences(mainActivity).getInt(
							"bassboost", 0) / 10);
					bassBoostSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
							// Store Bass Boost Strength
							PreferenceManager.getDefaultSharedPreferences(mainActivity).edit()
									.putInt("bassboost", seekBar.getProgress() * 10).commit();
						}

						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {

						}

						@Override
						public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
							// Applies the strength on every change; onStopTrackingTouch persists
							// it only when the user lets go.
							PlayerServiceNewN.setBassBoost((short) ((short) progress * 10));
						}
					});

					// Defines the Bassboost Seekbar Label
					TextView bassBoostLabel = new TextView(this);
					bassBoostLabel.setText(getResources().getString(R.string.bassBoost));
					bassBoostLabel.setTypeface(mainActivity.customTypeface);
					bassBoostLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources()
							.getDisplayMetrics()));
					bassBoostLabel.setLayoutParams(wrapContentSeekBar);
					bassBoostLabel.setGravity(Gravity.CENTER);

					// Horizontal Container for Bassboost
					LinearLayout bassBoostContainer = new LinearLayout(this);
					// Set orientation of the bass boost container
					bassBoostContainer.setOrientation(LinearLayout.HORIZONTAL);
					bassBoostSeekBar.setLayoutParams(spinnerContainerLayoutParams);
					bassBoostSeekBar.setPadding(paddingSide, 0, paddingSide, 0);
					bassBoostContainer.addView(bassBoostLabel);
					bassBoostContainer.addView(bassBoostSeekBar);
					bassBoostContainer.setPadding(0, verticalPadding, 0, verticalPadding);

					// Adds the fullwith-layout-params to access
					// correct sized-layout
					bassBoostContainer.setLayoutParams(spinnerContainerLayoutParams);
					if (DeviceUtils.isTablet()) {
						equalizerContainer.addView(bassBoostContainer);
					} else {
						leftSide.addView(bassBoostContainer);
					}
				}

				if (hasLoudnessEffect) {

					loudnessSwitch = new Switch(this);

					isEnabled = PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance())
							.getBoolean("equenabled", false);
					loudnessSwitch.setChecked(isEnabled);

					loudnessSeekBar = new SeekBar(this);
					// The strength range is 0 to 500, stored unscaled under LOUDNESSSTRENGTH.
					loudnessSeekBar.setMax(500);
					loudnessSeekBar.setLayoutParams(spinnerContainerLayoutParams);
					loudnessSeekBar.setPadding(paddingSide, 0, paddingSide, 0);
					loudnessSeekBar.setProgress(PreferenceManager.getDefaultSharedPreferences(mainActivity).getInt(
							"LOUDNESSSTRENGTH", 0));
					loudnessSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {

						}

						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {

						}

						@Override
						public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
							// Every change is committed at once; the player call carries only the
							// LOUDNESS flag, so the new strength exists only as the stored value.
							PreferenceManager.getDefaultSharedPreferences(mainActivity).edit()
									.putInt("LOUDNESSSTRENGTH", progress).commit();
							PlayerServiceNewN.setLoudnessEnhancer(PreferenceManager.getDefaultSharedPreferences(
									mainActivity).getBoolean("LOUDNESS", false));
						}
					});

					loudnessSwitch.setText("Loudness");
					loudnessSwitch.setTypeface(mainActivity.customTypeface);
					loudnessSwitch.setTextSize(TypedValue.COMPLEX_UNIT_PX, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources()
							.getDisplayMetrics()));
					// Overrides the earlier setChecked with the stored LOUDNESS flag; both happen
					// before the listener is attached, so neither writes preferences nor calls the
					// player.
					loudnessSwitch.setChecked(PreferenceManager.getDefaultSharedPreferences(mainActivity).getBoolean(
							"LOUDNESS", false));
					loudnessSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							PreferenceManager.getDefaultSharedPreferences(mainActivity).edit()
									.putBoolean("LOUDNESS", isChecked).commit();
							PlayerServiceNewN.setLoudnessEnhancer(isChecked);
							// The strength slider is shown only while loudness is on, and the
							// check after this listener applies the same rule at start-up.
							if (!isChecked) {
								loudnessSeekBar.setVisibility(View.GONE);
							} else {
								loudnessSeekBar.setVisibility(View.VISIBLE);

							}

						}
					});
					if (!PreferenceManager.getDefaultSharedPreferences(mainActivity).getBoolean("LOUDNESS", false))
						loudnessSeekBar.setVisibility(View.GONE);
					else
						loudnessSeekBar.setVisibility(View.VISIBLE);
					if (DeviceUtils.isTablet()) {
						equalizerContainer.addView(loudnessSwitch);
						equalizerContainer.addView(loudnessSeekBar);
					} else {
						leftSide.addView(loudnessSwitch);
						leftSide.addView(loudnessSeekBar);
					}

				}

				bandSeekBars = new VerticalSeekBar[bands];

				// Horizontal Layout
				LinearLayout bandContainer = new LinearLayout(this);

				// Sets the full width-full height layout params to the
				// container
				bandContainer.setLayoutParams(fullWidth);
				bandContainer.setOrientation(LinearLayout.HORIZONTAL);
				// Layout Params
				FrameLayout.LayoutParams fullLayout = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT);

				equalizerContainer.setLayoutParams(fullLayout);

				graphView = new ImageView(this);
				// intitialize graph
				graphHeight = mainActivity.currentIndex / 6;
				// One bitmap, full screen width by graphHeight, is repainted by every redraw
				// through graphCanvas.
				graphBitmap = Bitmap.createBitmap(graphWidth, graphHeight, Config.ARGB_4444);
				graphCanvas = new Canvas(graphBitmap);
				graphView.setImageBitmap(graphBitmap);
				// Loop all bands
				for (short i = 0; i < bands; i++) {
					// The Equalizer frequency textview
					TextView equalizerHeader = new TextView(this);
					// The frequency header
					LinearLayout.LayoutParams equalizerHeaderLayout = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

					equalizerHeader.setLayoutParams(equalizerHeaderLayout);

					// Set alignment of the frequency text view
					equalizerHeader.setGravity(Gravity.CENTER);

					// Get the frequency of the band
					int freq = equalizer.getCenterFreq(i) / 1000;
					// Set the frequency header text
					equalizerHeader.setText(freq + " Hz");
					equalizerHeader.setTypeface(mainActivity.customTypeface);

					// Layout params for each band container
					LinearLayout.LayoutParams containerLayout = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
					containerLayout.weight = 1;

					// Container for each band
					LinearLayout container = new LinearLayout(this);

					// Set the layout params to the container
					container.setLayoutParams(containerLayout);
					// Set orientation of the container
					container.setOrientation(LinearLayout.VERTICAL);

					// Adds the Equalizer frequency element to the
					// container
					container.addView(equalizerHeader);
					container.setGravity(Gravity.CENTER);

					// Band Params
					LinearLayout.LayoutParams bandParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
					// Weight 1 on every band container and seek bar gives each band an equal share
					// of the row's width.
					bandParams.weight = 1;
					int seekbarPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources()
							.getDisplayMetrics());

					// Create the Equalizer band seekbar
					bandSeekBars[i] = new VerticalSeekBar(this);
					isEnabled = PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance())
							.getBoolean("equenabled", false);
					bandSeekBars[i].setEnabled(isEnabled);
					bandSeekBars[i].setLayoutParams(bandParams);
					bandSeekBars[i].setPadding(seekbarPadding, 0, seekbarPadding, 0);
					// Seek bar progress cannot be negative, so it is the level shifted by
					// minBandLevel: a range of -1500 to 1500 with level -300 gives max 3000 and
					// progress 1200.
					bandSeekBars[i].setMax(this.maxBandLevel - this.minBandLevel);
					bandSeekBars[i].setProgress(bandLevels[i] - minBandLevel);
					// The i-variable needs to be saved temporarily for
					// closure reasons
					final short band = i;

					// Listen for changes to the seek bar
					bandSeekBars[i].setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {

						}

						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {

						}

						@Override
						public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
							// Sets the progress of the band
							// Adds the minimal value to the progress
							// in order to compensate for negative
							// values
							equalizer.setBandLevel(band, (short) (minBandLevel + progress));
							// Redraws only after the level has moved 100 millibels (1 dB) or more
							// since the last redraw, to limit how many redraws a drag causes.
							// lastBandLevel is shared by all bands, so the threshold is measured
							// against whichever band redrew last.
							if (((short) (minBandLevel + progress) <= lastBandLevel - 100)
									|| ((short) (minBandLevel + progress) >= lastBandLevel + 100)) {
								redrawGraph();
								lastBandLevel = (short) (minBandLevel + progress);
							}
							// bandLevels follows every move, so the graph and the save button see
							// the current level.
							bandLevels[band] = (short) (minBandLevel + progress);
						}
					});

					// Adds the drag bar to the band container
					container.addView(bandSeekBars[i]);
					// Binds the complete container
					bandContainer.addView(container);

				}
				// Adds the band container to the view
				if (DeviceUtils.isTablet()) {
					// Tablets place the graph and bands below the control rows; phones put them in
					// the right column and add the two-column layout.
					equalizerContainer.addView(graphView);
					equalizerContainer.addView(bandContainer);
				} else {
					rightSide.addView(graphView);
					rightSide.addView(bandContainer);
					equalizerContainer.addView(horizontalLayout);
				}
			} else {
				// Devices without an equalizer get no screen, and the activity closes immediately.
				finish();
			}
		} catch (Throwable tr) {
			Toast.makeText(MyApplication.getInstance(),
					MyApplication.getInstance().getResources().getString(R.string.errorMyEqualizer),
					Toast.LENGTH_LONG).show();
			finish();
		}
	}

	/**
	 * Each call repaints the shared bitmap from bandLevels on the calling UI thread, using the
	 * DrawGraphTask steps directly.
	 */
	protected final void redrawGraph() {
		DrawGraphTask task = new DrawGraphTask();
		// onPostExecute only invalidates graphView, so the ImageView redraws the bitmap that
		// doInBackground has just painted.
		task.onPostExecute(task.doInBackground());

	}

	public final class DrawGraphTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Clears the bitmap, draws grid lines at the middle, bottom and top, a line through one
		 * point per band, then a dot and a whole-dB label for each band. Each band's y is
		 * graphHeight minus (level − min)/(max − min) × graphHeight, so the top edge is
		 * maxBandLevel. With height 300 and range -1500 to 1500, level 0 lands at 150 and +600 at
		 * 90. Nothing is drawn while graphCanvas is null.
		 */
		@Override
		protected final Void doInBackground(final Void... params) {
			MyEqualizer context = MyEqualizer.this;

			if (context.graphCanvas != null) {
				context.graphCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
				context.graphCanvas.drawLine(0, context.graphHeight / 2, 1000, context.graphHeight / 2,
						context.gridPaint);
				// The bottom line is raised by hairlineWidth so it stays inside the bitmap.
				context.graphCanvas.drawLine(0, context.graphHeight - context.hairlineWidth, 1000,
						context.graphHeight - context.hairlineWidth, context.gridPaint);
				context.graphCanvas.drawLine(0, 0, 1000, 0, context.gridPaint);
				// draw curve
				float lastPointY = context.graphHeight
						- (((float) (context.bandLevels[0]) - context.minBandLevel) / (context.maxBandLevel - context.minBandLevel))
						* context.graphHeight;
				// Integer division of the width by the band count gives the column width, and
				// points sit at column centres. For example, width 1080 with 5 bands gives xStep
				// 216 and points at 108, 324, 540, 756 and 972.
				float xStep = context.graphWidth / context.bandLevels.length;
				float currentX = xStep / 2;
				float currentY;
				for (int i = 0; i < context.bandLevels.length; i++) {
					// Each pass draws the segment from this band's point to the next, so n bands
					// give n − 1 segments; lastPointY carries the previous end point forward.
					if (i < context.bandLevels.length - 1) {
						currentY = context.graphHeight
								- (((float) (context.bandLevels[i + 1]) - context.minBandLevel) / (context.maxBandLevel - context.minBandLevel))
								* context.graphHeight;
						context.graphCanvas.drawLine(currentX, lastPointY, currentX + xStep, currentY,
								context.curvePaint);
						lastPointY = currentY;
					}
					currentX += xStep;
				}
				// Restarts at the first column centre for the dots and labels.
				currentX = xStep / 2;
				// draw dots
				xStep = context.graphWidth / context.bandLevels.length;
				context.graphCanvas.drawText("dB:", 0, context.textSize, context.textPaint);
				for (int band : context.bandLevels) {
					// Y-Position der Variable ausrechnen
					currentY = context.graphHeight
							- (((float) band - context.minBandLevel) / (context.maxBandLevel - context.minBandLevel))
							* context.graphHeight;
					context.graphCanvas.drawCircle(currentX, currentY, context.circleRadius, context.valuePaint);
					String text = "";
					// Levels are in millibels, and integer division by 100 truncates toward zero
					// to whole dB: -250 shows "-2", 350 shows "+3", and anything from -99 to 99
					// gets an empty label.
					if (band / 100 < 0)
						text = "" + (band / 100);
					else if (band / 100 > 0)
						text = "+" + (band / 100);

					float textWidth = context.valuePaint.measureText(text);

					int radiusOffset = context.circleRadius;
					// Shifts the baseline in proportion to the dot's distance from the middle. A
					// dot at the top gets its label 1.5 × textSize below the top edge, one in the
					// middle gets it textSize/2 below the dot, and one at the bottom gets it
					// textSize/2 above the bottom edge, so labels stay inside the bitmap.
					float fontSizeOffset = context.textSize * (currentY - (context.graphHeight / 2))
							/ (context.graphHeight / 2) - context.textSize / 2;
					// The label sits left of the dot, with its right end one circle radius plus 5
					// pixels from the dot's centre.
					context.graphCanvas.drawText(text, (currentX - textWidth - radiusOffset - 5), currentY
							- fontSizeOffset, context.textPaint);

					currentX += xStep;
				}
			}
			return null;
		}

		@Override
		protected final void onPostExecute(final Void result) {
			graphView.invalidate();
			super.onPostExecute(result);
		}
	}

	/**
	 * Puts the on/off switch into the action bar as a custom view. Toggling it writes
	 * "equenabled", saves the selected preset index again, switches the equalizer, and enables or
	 * disables the controls built in onCreate.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.equalizer, menu);

		menuLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.my_equalizer_menu, null);
		onOffSwitch = (Switch) menuLayout.findViewById(R.id.onOffSwitch);
		onOffSwitch.setTypeface(mainActivity.customTypeface);
		boolean isEnabled = PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance()).getBoolean(
				"equenabled", false);
		// The stored state is set before the listener is attached, so showing it triggers none of
		// the updates below.
		onOffSwitch.setChecked(isEnabled);
		onOffSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Sets the global equalizer state
				PreferenceManager.getDefaultSharedPreferences(mainActivity).edit()
						.putBoolean("equenabled", isChecked).commit();
				PreferenceManager.getDefaultSharedPreferences(mainActivity).edit()
						.putInt("preselect", selectedPresetIndex).commit();
				equalizer.setEnabled(isChecked);

				if (hasBassBoostEffect && bassBoostSeekBar != null) {
					bassBoostSeekBar.setEnabled(isChecked);
					// Sends the stored bass boost strength (0 to 1000, which is progress × 10)
					// again, whether the switch turns on or off.
					PlayerServiceNewN.setBassBoost((short) PreferenceManager.getDefaultSharedPreferences(mainActivity)
							.getInt("bassboost", 0));
				}
				if (hasLoudnessEffect && loudnessSwitch != null) {
					loudnessSwitch.setEnabled(isChecked);
					PlayerServiceNewN.setLoudnessEnhancer(PreferenceManager.getDefaultSharedPreferences(
							MyApplication.getInstance()).getBoolean("LOUDNESS", false));
				}
				for (VerticalSeekBar vertSeekBar : bandSeekBars) {
					// Enable the vertical seek bar
					vertSeekBar.setEnabled(isChecked);
				}
				if (presetSpinner != null)
					presetSpinner.setEnabled(isChecked);
				// If the equalizer is being disabled
				if (!isChecked) {
					// Notify the audio effect control session
					Intent audioEffectIntent = new Intent(AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION);
					// When switching off, broadcasts ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION for
					// audio session 1, the same session the fallback Equalizer uses, together with
					// this package's name.
					audioEffectIntent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, 1);
					audioEffectIntent.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, buttonView.getContext()
							.getPackageName());
					buttonView.getContext().sendBroadcast(audioEffectIntent);

				}
			}
		});

		// Add the switch menu item to the action menu bar
		getActionBar().setCustomView(menuLayout);
		// The custom view replaces the normal title area, and the empty title that follows leaves
		// only the switch visible.
		getActionBar().setDisplayShowCustomEnabled(true);
		// dummy-title
		getActionBar().setTitle("");

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Configured once in onCreate and reused by every redraw: textPaint draws white labels,
	 * gridPaint dark grey hairlines, valuePaint green dots and curvePaint green lines of
	 * lineStrokeWidth.
	 */
	Paint textPaint = new Paint();
	Paint gridPaint = new Paint();
	Paint valuePaint = new Paint();
	Paint curvePaint = new Paint();
	int graphHeight = 0;
	/**
	 * Last chosen spinner position, written by the spinner listener and populatePresets, and saved
	 * again as "preselect" by the menu switch.
	 */
	int selectedPresetIndex = 0;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Records the new orientation in DeviceUtils, then recreate() builds a fresh instance
		// whose onCreate lays the screen out again; its bandLevels starts null, so the levels are
		// read back from the shared equalizer.
		super.onConfigurationChanged(newConfig);
		DeviceUtils.orientation = newConfig.orientation;
		recreate();
	}
}
