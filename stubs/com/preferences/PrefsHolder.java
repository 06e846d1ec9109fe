// Stand-in for the helper com.preferences.PrefsHolder: hands out an editor of the preferences that
// hold the Drive account under "ACCOUNT", the application's default shared preferences.
package com.preferences;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import de.renrira.beat.MyApplication;

public final class PrefsHolder {

    public static SharedPreferences.Editor getEditor() {
        return PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).edit();
    }
}
