package de.renrira.beat;

import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.widget.Spinner;

final class MainActivity$34 extends Handler {
    final MainActivity this$0;

    MainActivity$34(MainActivity activity, Spinner spinner) {
        this.this$0 = activity;
        this.spinner = spinner;
    }
    final Spinner spinner;
    public final void handleMessage(Message message) {
        // A stored preset index at or beyond the adapter count falls back to 0. For example,
        // preselect 5 with 3 presets selects the first entry.
        if(PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).getInt("preselect",0)<this.this$0.presetAdapter.getCount())
            this.spinner.setSelection(PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).getInt("preselect",0));
        else
            this.spinner.setSelection(0);
    }
}
