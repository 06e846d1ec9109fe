/*
 * Builds a small untitled popup of Box options at a vertical offset the caller chooses and a fixed
 * left offset. onCreate labels the buttons from stored state: the shortcut toggle from the
 * "shortcutsbox" preference, the cache-limit button with the current limit, and the account button
 * only when a "boxauth" value is stored. Every click closes the popup first and then acts on the
 * button pressed. The actions are to open the cache-limit dialog, flip the shortcut preference,
 * empty the box cache folder or forget the stored account. The drawer is rebuilt after the
 * shortcut and cache actions.
 */
package de.renrira.drawer;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import de.renrira.audioutils.PlayerServiceNewN;
import de.renrira.beat.AlbumArtCache;
import de.renrira.beat.MainActivity;
import de.renrira.beat.R;
import de.renrira.utils.CacheLimitDialog;
import de.renrira.utils.Settings;

import java.io.File;

public final class BoxSettingsDialog extends AlertDialog implements OnClickListener {

	MainActivity activity;
	
	private Button cacheLimitButton;
	private Button clearCacheButton;
	private Button clearAccountButton;
	private Button hideShortcutsButton;
	
	/**
	 * y is a pixel offset from the top of the screen, and the window attributes are set here so
	 * the placement is in force when the dialog is shown.
	 */
	public BoxSettingsDialog(int y, MainActivity mainMenuFrag) {
		super(mainMenuFrag, R.style.CustomDialogNew);
		// A window feature has to be requested before content is set, and content is only set
		// later in onCreate.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowManager.LayoutParams wmlp = getWindow().getAttributes();
		activity = mainMenuFrag;
		
		wmlp.gravity = Gravity.TOP | Gravity.LEFT;
	    wmlp.y = y;   //y position
	    // 290 dp is turned into pixels by screen density, so at density 2.0 this is 580 px. The
	    // TOP|LEFT gravity makes both x and y count from the top-left corner.
	    wmlp.x = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 290, activity.getResources().getDisplayMetrics());   //x position
	    
		getWindow().setAttributes(wmlp);
	}
	 
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.more_box);
	    hideShortcutsButton = (Button) findViewById(R.id.hide_shortcuts);
	    hideShortcutsButton.setTypeface(activity.typeface);
	    hideShortcutsButton.setOnClickListener(this);
	    SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(activity);
		// The stored preference wins, and Settings.isBoxShortcutsShown() is used only when
		// "shortcutsbox" has never been written.
		boolean shouldBeShown = sharedPref.getBoolean("shortcutsbox", Settings.isBoxShortcutsShown());
		if(shouldBeShown) {
			hideShortcutsButton.setText(R.string.hideShortcuts);
		} else {
			hideShortcutsButton.setText(R.string.showShortcuts);
		}
	 
	    clearCacheButton = (Button) findViewById(R.id.clear_cache);
	    clearCacheButton.setTypeface(activity.typeface);
	    clearCacheButton.setOnClickListener(this);
	 
	    clearAccountButton = (Button) findViewById(R.id.clearAccount);
	    
	    String account = Settings.getPreferences().getString("boxauth", "");
		// An empty "boxauth" means no account, so the button is removed from the layout with GONE
		// and never gets a click listener.
		if(!account.equals("")) {
			clearAccountButton.setTypeface(activity.typeface);
		    clearAccountButton.setOnClickListener(this);
			clearAccountButton.setVisibility(View.VISIBLE);
			String accountString = activity.getResources().getString(R.string.clearAccount);
			clearAccountButton.setText(accountString);
		} else {
			clearAccountButton.setVisibility(View.GONE);
		}
		
		cacheLimitButton=(Button)findViewById(R.id.cacheLimit);
		cacheLimitButton.setTypeface(activity.typeface);
		cacheLimitButton.setVisibility(View.VISIBLE);
		cacheLimitButton.setOnClickListener(this);
		
		String cacheLimit = "";
		// A limit of 0 MB reads as no limit, while a value such as 500 gives the label followed by
		// "(500 MB)".
		if(Settings.getCacheLimitMb()==0) {
			cacheLimit = activity.getResources().getString(R.string.noLimit);
		} else {
			cacheLimit = Settings.getCacheLimitMb()+" MB";
		}
		String strTitle = activity.getResources().getString(R.string.cacheLimit)+" ("+cacheLimit+")";
		cacheLimitButton.setText(strTitle);
	}
	 
	@Override
	public final void onClick(View v) {
	    //default action is dismiss
	    this.dismiss();
	    
	    if(v==cacheLimitButton) {
	    	new CacheLimitDialog(activity).showCacheLimitDialog();    	
	    }
	    
	    if(v==hideShortcutsButton) {
			boolean bDrive = !Settings.isBoxShortcutsShown();
			
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.activity);

			// commit() writes synchronously, so buildDrawerItems below already sees the flipped
			// value.
			prefs.edit().putBoolean("shortcutsbox",
					bDrive).commit();
			
			 
			activity.buildDrawerItems();
	    }
	    
	    if(v==clearCacheButton) {
	    	// delete all entries in cache folder
			AlbumArtCache albumCache = AlbumArtCache.getInstance();
			final String folder = albumCache.cacheRoot+"/box/";
			File dir = new File(folder);
			// listFiles returns null for a folder that is missing or unreadable, and then nothing
			// is deleted. Only direct children are removed, and a subfolder that is not empty
			// stays because delete fails on it.
			File[] items = dir.listFiles();
			if(items!=null) {
				for(File item : items) {
					// Each failure is swallowed so that one file that cannot be deleted does not
					// stop the rest.
					try { item.delete(); } catch(Throwable t) { }
				}
			}
			// The cached size is set to zero directly, so the rebuilt drawer shows no cached
			// amount without rescanning the folder.
			activity.boxSizeMb = 0;
			activity.buildDrawerItems();
	    }
	    
	    if(v == clearAccountButton) {
	    	// Emptying "boxauth" makes the next onCreate hide this button, and nulling boxClient
	    	// drops the client held by the player service.
	    	Settings.getPreferences().edit().putString("boxauth", "").commit();
			PlayerServiceNewN.boxClient = null;
	    }
	}
}
