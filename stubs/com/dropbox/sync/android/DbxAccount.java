// Stand-in for the Dropbox Sync API's DbxAccount: the linked account, whose linked state is kept in
// the app's SharedPreferences by DbxAccountManager.
package com.dropbox.sync.android;

import android.content.SharedPreferences;

public class DbxAccount {
    private final SharedPreferences prefs;

    DbxAccount(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public boolean isLinked() {
        return prefs.getBoolean(DbxAccountManager.KEY_LINKED, false);
    }

    /** Unlinks for good: the manager reports no linked account afterwards. */
    public void unlink() {
        prefs.edit().putBoolean(DbxAccountManager.KEY_LINKED, false).commit();
    }
}
