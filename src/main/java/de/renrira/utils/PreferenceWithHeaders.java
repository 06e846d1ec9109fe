/*
 * Hosts a header-based settings screen whose fragments report back to the caller through the
 * activity result. The activity and its nested fragments share static state: settingsActivity is
 * the activity that fragments set results on, while purchased and coverSelected record which
 * outcome was chosen. The fragments' onCreate methods reset those flags and default the result to
 * RESULT_CANCELED; the ads fragment's store entry then sets RESULT_OK, and the cover fragment adds
 * a "prefscover" extra, each finishing the activity. onResume and onDestroy re-apply the result
 * from the flags.
 */
package de.renrira.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.view.MenuItem;

import de.renrira.beat.DatabaseManager;
import de.renrira.beat.MainActivity;
import de.renrira.beat.R;

import java.util.List;

public class PreferenceWithHeaders extends PreferenceActivity{
	
	static Context appContext;
	/**
	 * Fragments call setResult on this reference, so it has to point at the running settings
	 * activity when they are created; onCreate and onResume both assign it.
	 */
	static PreferenceActivity settingsActivity;
	static PrefsCover coverFragment;
	static PrefsAds adsFragment;
	static String pendingAction = "";
	/**
	 * Set only by the ads fragment's store click; onResume and onDestroy turn it into RESULT_OK.
	 */
	static boolean purchased = false;
	/**
	 * Set only by PrefsCover; onResume then finishes with the "prefscover" extra on a
	 * RESULT_CANCELED result.
	 */
	static boolean coverSelected = false;
	/**
	 * Instance field, so it starts false on every new activity object and is set once onResume has
	 * finished with a result.
	 */
	boolean resultDelivered = false;
	
	@Override
	protected boolean isValidFragment(String fragmentName) {
	    return PrefsNavigationDrawer.class.getName().equals(fragmentName)
	            || PrefsBackground.class.getName().equals(fragmentName)
	            || PrefsAds.class.getName().equals(fragmentName)
	            || PrefsCover.class.getName().equals(fragmentName);
	}

	@Override
	protected void onCreate (Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		this.appContext = this;
		settingsActivity = PreferenceWithHeaders.this;
		// On a freshly created activity resultDelivered is still false here, so both flags from a
		// previous visit are cleared before the default RESULT_CANCELED is set.
		if (resultDelivered == false) {
			purchased = false;
			coverSelected = false;
		}
		settingsActivity.setResult(RESULT_CANCELED);
	}
	
	public void onBuildHeaders(List<Header> target) {
	  loadHeadersFromResource(R.xml.preference_headers, target);
	}
	
	@Override
	protected void onResume () 
	{
		settingsActivity = PreferenceWithHeaders.this;
		// Both checks run independently: coverSelected finishes with a RESULT_CANCELED result
		// carrying "prefscover" = true, and purchased finishes with a plain RESULT_OK. Each branch
		// calls super.onResume() itself before finish(), since an Activity subclass must call
		// through to it.
		if (coverSelected == true)
		{
			Intent in = new Intent();
			in.putExtra("prefscover", true);
			setResult(RESULT_CANCELED, in);
			super.onResume();
			finish();
			resultDelivered = true;
		}
		if (purchased == true)
		{
			setResult(RESULT_OK);
			super.onResume();
			finish();
			resultDelivered = true;
		} else {
			super.onResume();
		}
	}
	
	
    @Override
	protected void onDestroy () 
	{
    	if (purchased == true)
		{
			setResult(RESULT_OK);
		}
		super.onDestroy();
	}
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    // The action bar home button is handled as a back press; the method returns false in every
    // case, including after handling home.
    switch (item.getItemId()) {
       case android.R.id.home:
           this.onBackPressed();
           break;
       }
       return false;
    }
	
	
	
	@SuppressWarnings("deprecation")
	public static class PrefsNavigationDrawer extends PreferenceFragment {
		private Preference dropboxPref;
		private Preference drivePref;
		private Preference devicePref;
		private Preference boxPref;
		private Preference skyDrivePref;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Opening this screen clears any pending cover or purchase outcome and restores the
			// default cancelled result.
			purchased = false;
			coverSelected = false;
			settingsActivity.setResult(RESULT_CANCELED);
			addPreferencesFromResource(R.xml.preference_navigationdrawer);
			
			 dropboxPref = findPreference("hiddenFoldersDropbox");
			  // The summary is only set when MainActivity has an instance and the list exists;
			  // otherwise the entry keeps whatever summary it already has.
			  if (MainActivity.getInstance() != null
						&& MainActivity.getInstance().boxPaths != null)
				{
					// This entry reads the summary string through MainActivity's context; the
					// other entries use settingsActivity's resources.
					dropboxPref
							.setSummary(MainActivity.getInstance().boxPaths
									.size()
									+ " "
									+ MainActivity
											.getInstance()
											.context
											.getResources()
											.getString(R.string.hiddenFolderSummary));
				}
				dropboxPref
						.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

							public boolean onPreferenceClick(Preference arg0) {
								if (MainActivity.getInstance() != null) {
									// The in-memory list is emptied first, then the dbHelper is
									// opened around a DROP TABLE IF EXISTS on
									// HIDDENFOLDERSDROPBOX, which also succeeds when the table is
									// already gone.
									MainActivity.getInstance().boxPaths.clear();
									MainActivity.getInstance().dbHelper
											.open();
									DatabaseManager.database
											.execSQL("DROP TABLE IF EXISTS HIDDENFOLDERSDROPBOX");
									MainActivity.getInstance().dbHelper
											.close();
								}
								dropboxPref
										.setSummary(MainActivity.getInstance().boxPaths
												.size()
												+ " "
												+ settingsActivity
														.getResources()
														.getString(
																R.string.hiddenFolderSummary));
								// Returning false leaves the click unconsumed, so the framework's
								// default handling of the preference still runs.
								return false;
							}
						});
				
			  
			  // Same pattern for folderPaths and the HIDDENFOLDERSDRIVE table.
			  drivePref = findPreference("hiddenFoldersDrive");
				if (MainActivity.getInstance() != null
						&& MainActivity.getInstance().folderPaths != null)
				{
					drivePref
							.setSummary(MainActivity.getInstance().folderPaths
									.size()
									+ " "
									+ settingsActivity
											.getResources()
											.getString(R.string.hiddenFolderSummary));
				}
				drivePref
						.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

							public boolean onPreferenceClick(Preference arg0) {
								if (MainActivity.getInstance() != null) {
									MainActivity.getInstance().folderPaths
											.clear();
									MainActivity.getInstance().dbHelper
											.open();
									DatabaseManager.database
											.execSQL("DROP TABLE IF EXISTS HIDDENFOLDERSDRIVE");
									MainActivity.getInstance().dbHelper
											.close();
								}
								drivePref
										.setSummary(MainActivity.getInstance().folderPaths
												.size()
												+ " "
												+ settingsActivity
														.getResources()
														.getString(
																R.string.hiddenFolderSummary));
								return false;
							}
						});
			  
			  // Same pattern for excludedFolders and the HIDDENFOLDERS table; only this click
			  // handler also checks the list for null before clearing it.
			  devicePref = findPreference("hiddenFoldersDevice");
				if (MainActivity.getInstance() != null
						&& MainActivity.getInstance().excludedFolders != null)
				{
					devicePref.setSummary(MainActivity.getInstance().excludedFolders
									.size()
									+ " "
									+ settingsActivity
											.getResources()
											.getString(R.string.hiddenFolderSummary));
				}
				devicePref
						.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

							public boolean onPreferenceClick(Preference arg0) {

								if (MainActivity.getInstance() != null
										&& MainActivity.getInstance().excludedFolders != null) {
									MainActivity.getInstance().excludedFolders
											.clear();
									MainActivity.getInstance().dbHelper
											.open();
									DatabaseManager.database
											.execSQL("DROP TABLE IF EXISTS HIDDENFOLDERS");
									MainActivity.getInstance().dbHelper
											.close();
								}

								devicePref.setSummary(MainActivity
										.getInstance().excludedFolders.size()
										+ " "
										+ settingsActivity.getResources()
												.getString(
														R.string.hiddenFolderSummary));

								return false;
							}
						});
				
				// Same pattern for hiddenBoxPaths and the HIDDENFOLDERSBOX table.
				boxPref = findPreference("hiddenFoldersBox");
				if (MainActivity.getInstance() != null
						&& MainActivity.getInstance().hiddenBoxPaths != null)
				{
					boxPref.setSummary(MainActivity.getInstance().hiddenBoxPaths.size() + " "
									+ settingsActivity
											.getResources()
											.getString(R.string.hiddenFolderSummary));
				}
				boxPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference arg0) {
						if (MainActivity.getInstance() != null) {
							MainActivity.getInstance().hiddenBoxPaths.clear();
							MainActivity.getInstance().dbHelper.open();
							DatabaseManager.database.execSQL("DROP TABLE IF EXISTS HIDDENFOLDERSBOX");
							MainActivity.getInstance().dbHelper.close();
						}
						boxPref.setSummary(MainActivity.getInstance().hiddenBoxPaths.size() + " "
										+ settingsActivity.getResources()
												.getString(R.string.hiddenFolderSummary));
						return false;
					}
				});
				
				// The SkyDrive entry counts and clears hiddenSkydriveFolders and drops
				// HIDDENFOLDERSSKYDRIVE.
				skyDrivePref = findPreference("hiddenFoldersSkyDrive");
				  if (MainActivity.getInstance() != null
							&& MainActivity.getInstance().hiddenSkydriveFolders != null)
					{
						skyDrivePref.setSummary(MainActivity.getInstance().hiddenSkydriveFolders.size() + " "
										+ settingsActivity.getResources()
												.getString(
														 R.string.hiddenFolderSummary));
					}
					skyDrivePref
							.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

								public boolean onPreferenceClick(Preference arg0) {
									if (MainActivity.getInstance() != null) {
										MainActivity.getInstance().hiddenSkydriveFolders.clear();
										MainActivity.getInstance().dbHelper.open();
										DatabaseManager.database.execSQL("DROP TABLE IF EXISTS HIDDENFOLDERSSKYDRIVE");
										MainActivity.getInstance().dbHelper.close();
									}
									skyDrivePref
											.setSummary(MainActivity.getInstance().hiddenSkydriveFolders.size() + " "
															+ settingsActivity.getResources().getString(R.string.hiddenFolderSummary));
									return false;
								}
							});
					
		}

		@Override
		public void onDetach() {
			super.onDetach();
		}
	}	
	
	
	@SuppressWarnings("deprecation")
	public static class PrefsBackground extends PreferenceFragment {
		SwitchPreference backgroundSwitch;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			purchased = false;
			coverSelected = false;
			settingsActivity.setResult(RESULT_CANCELED);
			addPreferencesFromResource(R.xml.preference_background);
			
			backgroundSwitch = (SwitchPreference) findPreference("BACKGROUND");
			backgroundSwitch
					.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
						@Override
						public boolean onPreferenceChange(Preference pref,
								Object newValue) {
							// The new value arrives as an Object; its string form is compared with
							// "true", so a Boolean TRUE or the string "true" gives true and
							// anything else false. It is committed synchronously to the switch's
							// SharedPreferences, and returning true lets the framework accept and
							// store the change as well.
							boolean value = newValue.toString().equals("true");
							backgroundSwitch.setChecked(value);
							backgroundSwitch
									.getSharedPreferences()
									.edit()
									.putBoolean("BACKGROUND",
											value).commit();
							return true;
						}
					});

		}

		@Override
		public void onDetach() {
			super.onDetach();
		}
	}	
    
	
@SuppressWarnings("deprecation")
	public static class PrefsAds extends PreferenceFragment {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adsFragment = this;
		purchased = false;
		coverSelected = false;
		settingsActivity.setResult(RESULT_CANCELED);
		addPreferencesFromResource(R.xml.preference_donations);
		Preference googleplay = findPreference("playstore");
		googleplay.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
		    public boolean onPreferenceClick(Preference preference)
		    {
		           purchased = true;
		           settingsActivity.setResult(RESULT_OK);
		           getActivity().finish();
		           return false;
		    }
		});
	}

	@Override
	public void onDetach () {
		super.onDetach();
	}
	}
	

    @SuppressWarnings("deprecation")
	public static class PrefsCover extends PreferenceFragment {
    	
    	@Override
    	public void onCreate(Bundle savedInstanceState) {
    		super.onCreate(savedInstanceState);
    		coverFragment = this;
    		purchased = false;
    		coverSelected = true;
    		Intent in = new Intent();
			in.putExtra("prefscover", true);
			settingsActivity.setResult(RESULT_CANCELED, in);
    		getActivity().finish();
        	}
    }
}
