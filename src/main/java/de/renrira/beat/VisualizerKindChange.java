/*
 * Radio group listener that stores the checked button's id as the visualizer kind and applies it
 * at once.
 */
package de.renrira.beat;

import android.preference.PreferenceManager;
import android.widget.RadioGroup;

final class VisualizerKindChange implements android.widget.RadioGroup.OnCheckedChangeListener {
    final MainActivity activity;

    VisualizerKindChange(MainActivity activity) {
        this.activity = activity;
    }

    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        // The view id is stored, not a position, so getVisualizerType returns that id; commit
        // writes before setVisualizer runs.
        PreferenceManager.getDefaultSharedPreferences(this.activity.context).edit().putInt("VISUALIZERWHICH", checkedId).commit();
        this.activity.setVisualizer(checkedId);
    }
}
