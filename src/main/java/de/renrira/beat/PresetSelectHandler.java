/*
 * Handler that, on any message, selects the stored preselect index in the spinner if it is below
 * the preset adapter's count, and item 0 otherwise.
 */
package de.renrira.beat;

import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.widget.Spinner;

final class PresetSelectHandler extends Handler {
    final MainActivity activity;

    PresetSelectHandler(MainActivity activity, Spinner spinner) {
        this.activity = activity;
        this.spinner = spinner;
    }
    final Spinner spinner;
    public final void handleMessage(Message message) {
        // For example, a stored 5 with 3 presets selects 0, and with nothing stored the default
        // read is 0 as well.
        if(PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).getInt("preselect",0)<this.activity.presetAdapter.getCount())
            this.spinner.setSelection(PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).getInt("preselect",0));
        else
            this.spinner.setSelection(0);
    }
}
