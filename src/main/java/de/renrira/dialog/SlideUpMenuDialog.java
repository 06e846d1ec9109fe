/*
 * Shows the overflow menu of the slide-up player panel, pinned to the right edge at the given
 * height, with options for the equalizer and for saving or clearing the current queue. onCreate
 * decides which buttons appear from the activity's equalizerAvailable flag and
 * MainActivity.isPlayerVisible, both read each time the dialog is created. Each click calls the
 * matching activity action and then dismisses; on dismiss, if search is active, the system UI is
 * hidden again after a short delay.
 */
package de.renrira.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import de.renrira.beat.MainActivity;
import de.renrira.beat.R;

public final class SlideUpMenuDialog extends AlertDialog implements
		android.view.View.OnClickListener {
	MainActivity activity;

	private Button saveQueueButton;
	private Button clearQueueButton;
	private Button equalizerButton;

	public SlideUpMenuDialog(final MainActivity mainActivity,
			int verticalPosition) {
		super(mainActivity, R.style.CustomDialogNew);

		activity = mainActivity;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowManager.LayoutParams wmlp = getWindow().getAttributes();

		wmlp.gravity = Gravity.TOP | Gravity.RIGHT;

		wmlp.y = verticalPosition; // y position
		getWindow().setAttributes(wmlp);
	}

	@Override
	protected final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_slide_up);
		equalizerButton = findViewById(R.id.equalizer);
		saveQueueButton = findViewById(R.id.saveQueue);
		clearQueueButton = findViewById(R.id.clearQueue);
		// Without an equalizer, the button is hidden and gets no listener, so it can never reach
		// onClick.
		if (activity.equalizerAvailable) {
			equalizerButton.setTypeface(activity.typeface);
			equalizerButton.setOnClickListener(this);
		} else
			equalizerButton.setVisibility(View.GONE);

		// The queue buttons get listeners in both cases and are only hidden when the player panel
		// is not visible.
		if (MainActivity.isPlayerVisible){
			clearQueueButton.setVisibility(View.VISIBLE);
			saveQueueButton.setVisibility(View.VISIBLE);
		} else {
			clearQueueButton.setVisibility(View.GONE);
			saveQueueButton.setVisibility(View.GONE);
		}

        saveQueueButton.setTypeface(activity.typeface);
        saveQueueButton.setOnClickListener(this);

        clearQueueButton.setTypeface(activity.typeface);
        clearQueueButton.setOnClickListener(this);

        // The activity instance is checked once on dismiss and again inside the delayed run,
        // because it may be gone after the 100 millisecond wait.
        this.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				if (MainActivity.getInstance() != null)
					if (MainActivity.getInstance().searchActive)
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if (MainActivity.getInstance() != null)
								MainActivity.getInstance().hideSystemUi();
						}
					}, 100);
			}
		});
    }
    @Override
    public final void onClick(final View view) {

        if (view == equalizerButton)
            activity.openEqualizer();

        if (view == saveQueueButton){
			MainActivity.saveCurrentQueue();
        }
        if (view == clearQueueButton){
			MainActivity.clearQueue();
        }

        // The dismiss runs for every click, including clicks that match none of the buttons.
        this.dismiss();
	}

}
