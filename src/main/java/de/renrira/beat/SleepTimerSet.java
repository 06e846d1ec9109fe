/*
 * Hands the hour and minute given to a straight to MainActivity.setSleepTimer, together with the
 * stored activity.
 */
package de.renrira.beat;

import com.doomonafireball.betterpickers.radialtimepicker.RadialTimePickerDialog;

final class SleepTimerSet implements RadialTimePickerDialog.c {
    final MainActivity activity;

    SleepTimerSet(MainActivity activity) {
        this.activity = activity;
    }

    public final void a(int hourOfDay, int minute) {
        MainActivity.setSleepTimer(this.activity, hourOfDay, minute);
    }
}
