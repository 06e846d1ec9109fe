// Stand-in for BetterPickers' RadialTimePickerDialog (obfuscated listener c): a support
// DialogFragment holding the platform TimePicker; OK hands the hour and minute to the listener.
package com.doomonafireball.betterpickers.radialtimepicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.TimePicker;

public class RadialTimePickerDialog extends DialogFragment {

    /**
     * The callback gets only the hour and minute; BetterPickers' OnTimeSetListener.onTimeSet also
     * receives the dialog itself.
     */
    public interface c {
        void a(int hourOfDay, int minute);
    }

    private c listener;

    public static RadialTimePickerDialog newInstance(c listener, int hourOfDay, int minute, boolean is24HourMode) {
        RadialTimePickerDialog dialog = new RadialTimePickerDialog();
        dialog.listener = listener;
        Bundle args = new Bundle();
        args.putInt("hour", hourOfDay);
        args.putInt("minute", minute);
        args.putBoolean("is24", is24HourMode);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // BetterPickers draws its own radial clock face instead of using this platform widget.
        final TimePicker picker = new TimePicker(getActivity());
        picker.setIs24HourView(getArguments().getBoolean("is24"));
        picker.setCurrentHour(getArguments().getInt("hour"));
        picker.setCurrentMinute(getArguments().getInt("minute"));
        return new AlertDialog.Builder(getActivity())
                .setView(picker)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        picker.clearFocus();
                        if (listener != null) {
                            listener.a(picker.getCurrentHour(), picker.getCurrentMinute());
                        }
                    }
                })
                .create();
    }
}
