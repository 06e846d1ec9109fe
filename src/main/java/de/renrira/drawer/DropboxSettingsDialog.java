/*
 * Builds the Dropbox options popup at a vertical offset the caller chooses and 290 dp from the
 * left. onCreate labels the shortcut toggle from the "shortcutsdropbox" preference and the
 * cache-limit button with the current limit. It shows the account button only when the player
 * service's Dropbox account manager reports a linked account. Each click closes the popup and then
 * unlinks the account, opens the cache-limit dialog, flips the shortcut preference or empties the
 * dropbox cache folder. The drawer is rebuilt after the last two actions.
 */
package de.renrira.drawer;

import android.app.AlertDialog;
import android.content.Context;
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

import com.dropbox.sync.android.DbxAccount;

import de.renrira.audioutils.PlayerServiceNewN;
import de.renrira.beat.AlbumArtCache;
import de.renrira.beat.MainActivity;
import de.renrira.beat.R;
import de.renrira.utils.CacheLimitDialog;
import de.renrira.utils.Settings;

import java.io.File;

public final class DropboxSettingsDialog extends AlertDialog implements OnClickListener {

	MainActivity activity;
	
	Button clearCacheButton;
	private Button hideShortcutsButton;
	private Button cacheLimitButton;
	private Button clearAccountButton;
	
	/**
	 * The dialog window is built on context, while activity supplies resources, the typeface and
	 * the drawer, and y is a pixel offset from the top of the screen.
	 */
	public DropboxSettingsDialog(Context context, int y, MainActivity mainMenuFrag) {
		super(context, R.style.CustomDialogNew);
		activity = mainMenuFrag;
		
		// This must come before content is set in onCreate, as window features require.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowManager.LayoutParams wmlp = getWindow().getAttributes();
		
		wmlp.gravity = Gravity.TOP | Gravity.LEFT;
	    wmlp.y = y;   //y position
	    // 290 dp in pixels, for example 580 px at density 2.0, counted from the left edge because
	    // of the TOP|LEFT gravity.
	    wmlp.x = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 290, activity.getResources().getDisplayMetrics());   //x position
	    
		getWindow().setAttributes(wmlp);
	}
	 
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.more_dropbox);
	    hideShortcutsButton = (Button) findViewById(R.id.hide_shortcuts);
	    hideShortcutsButton.setTypeface(activity.typeface);
	    hideShortcutsButton.setOnClickListener(this);
	    SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(activity);
		// Settings.isDropboxShortcutsShown() is only the fallback for when the preference has
		// never been stored.
		boolean bDropbox = sharedPref.getBoolean("shortcutsdropbox", Settings.isDropboxShortcutsShown());
		if(bDropbox) {
			hideShortcutsButton.setText(R.string.hideShortcuts);
		} else {
			hideShortcutsButton.setText(R.string.showShortcuts);
		}
	    clearCacheButton=(Button)findViewById(R.id.clear_cache);
	    clearCacheButton.setTypeface(activity.typeface);
	    clearCacheButton.setOnClickListener(this);
	    
	    cacheLimitButton=(Button)findViewById(R.id.cacheLimit);
	    cacheLimitButton.setTypeface(activity.typeface);
	    cacheLimitButton.setVisibility(View.VISIBLE);
	    cacheLimitButton.setOnClickListener(this);
	    
	    String cacheLimit = "";
		// 0 MB means no limit, and any other value such as 250 shows "(250 MB)".
		if(Settings.getCacheLimitMb()==0) {
			cacheLimit = activity.getResources().getString(R.string.noLimit);
		} else {
			cacheLimit = Settings.getCacheLimitMb()+" MB";
		}
		String strTitle = activity.getResources().getString(R.string.cacheLimit)+" ("+cacheLimit+")";
		cacheLimitButton.setText(strTitle);
	    
	    boolean dropboxAuthenticated = false;
		// The linked status needs both the activity instance and the service's account manager.
		// Without either of them, or without a linked account, the account button stays hidden.
		if(MainActivity.getInstance() == null || PlayerServiceNewN.dropboxAccountManager == null) {
			dropboxAuthenticated = false;
		} else {
		DbxAccount acc = PlayerServiceNewN.dropboxAccountManager.getLinkedAccount();
		if(acc == null) {
			dropboxAuthenticated = false;
		} else {
			dropboxAuthenticated = acc.isLinked(); 
		}
		}
		
		clearAccountButton=(Button)findViewById(R.id.clearAccount);
		if(dropboxAuthenticated) {
			clearAccountButton.setTypeface(activity.typeface);
			clearAccountButton.setOnClickListener(this);
			clearAccountButton.setVisibility(View.VISIBLE);
			String accountString = activity.getResources().getString(R.string.clearAccount);
			clearAccountButton.setText(accountString);
		} else {
			clearAccountButton.setVisibility(View.GONE);
		}
	}
	 
	@Override
	public final void onClick(View v) {
	    dismiss();
	    if(v == clearAccountButton) {
	    	// This repeats the checks from onCreate, so with no manager or no linked account the
	    	// click only closes the popup.
	    	if(MainActivity.getInstance() == null || PlayerServiceNewN.dropboxAccountManager == null) {
			} else {
			DbxAccount acc = PlayerServiceNewN.dropboxAccountManager.getLinkedAccount();
			if(acc != null) {
				// Once the account is unlinked, the next onCreate finds no linked account and
				// hides this button.
				acc.unlink();
			}
			}
	    }
	    
	    if(v==cacheLimitButton) {
	    	new CacheLimitDialog(activity).showCacheLimitDialog();    	
	    }
	    
	    if(v==hideShortcutsButton) {
			boolean bDrive = !Settings.isDropboxShortcutsShown();
			
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.activity);

			// commit() writes synchronously, so the drawer rebuild below reads the flipped value.
			prefs.edit().putBoolean("shortcutsdropbox",
					bDrive).commit();
			
			 
			activity.buildDrawerItems();
	    }
	    
	    if(v == clearCacheButton) {
	    	AlbumArtCache albumCache = AlbumArtCache.getInstance();
			final String folder = albumCache.cacheRoot+"/dropbox/";
			File dir = new File(folder);
			// A missing or unreadable folder gives null here, and nothing is deleted. Only direct
			// children are removed, and a subfolder that is not empty survives because delete
			// fails on it.
			File[] items = dir.listFiles();
			if(items!=null) {
				for(File item : items) {
					// Each failure is ignored so the loop goes on to the remaining files.
					try { item.delete(); } catch(Throwable t) { }
				}
			}
			activity.buildDrawerItems();
	    }
	}
}
