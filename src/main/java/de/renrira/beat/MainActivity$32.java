package de.renrira.beat;

import android.preference.PreferenceManager;
import android.widget.RadioGroup;

final class MainActivity$32 implements android.widget.RadioGroup.OnCheckedChangeListener {
    final MainActivity this$0;

    MainActivity$32(MainActivity activity) {
        this.this$0 = activity;
    }

    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        // Saves the raw checked view id first, so the choice is stored even if setVisualizer
        // throws.
        PreferenceManager.getDefaultSharedPreferences(this.this$0.context).edit().putInt("VISUALIZERWHICH", checkedId).commit();
        this.this$0.setVisualizer(checkedId);
    }
}
