package de.renrira.beat;

import com.doomonafireball.betterpickers.radialtimepicker.RadialTimePickerDialog;

final class MainActivity$29 implements RadialTimePickerDialog.c {
    final MainActivity this$0;

    MainActivity$29(MainActivity activity) {
        this.this$0 = activity;
    }

    /**
     * Forwards the picked hour and minute to the activity, unchanged and in that order.
     */
    public final void a(int hourOfDay, int minute) {
        MainActivity.access$6900(this.this$0, hourOfDay, minute);
    }
}
