// Stand-in for the Dropbox Sync API's DbxAccountManager: signing in can't be had here, so startLink
// links at once (no sign-in screen, no onActivityResult); the state is kept in SharedPreferences.
package com.dropbox.sync.android;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class DbxAccountManager {
    static final String PREFS_NAME = "dropbox-account";
    static final String KEY_LINKED = "linked";
    private final SharedPreferences prefs;

    private DbxAccountManager(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static DbxAccountManager getInstance(Context context, String appKey, String appSecret) {
        return new DbxAccountManager(context);
    }

    public boolean hasLinkedAccount() {
        return prefs.getBoolean(KEY_LINKED, false);
    }

    /** Returns null while no account is linked. */
    public DbxAccount getLinkedAccount() {
        return hasLinkedAccount() ? new DbxAccount(prefs) : null;
    }

    public void startLink(Activity activity, int requestCode) {
        prefs.edit().putBoolean(KEY_LINKED, true).commit();
    }
}
