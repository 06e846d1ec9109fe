// Stand-in for the Android Support Library v7 appcompat's ActionBarActivity (served only as an AAR):
// a FragmentActivity whose support action bar is the window's own platform action bar, so it
// needs a theme with an action bar (e.g. Holo).
package android.support.v7.app;

import android.app.ActionBar;
import android.support.v4.app.FragmentActivity;

public class ActionBarActivity extends FragmentActivity {

    public ActionBar getSupportActionBar() {
        return getActionBar();
    }
}
