/*
 * Shows the overflow menu for a playlist, placed at the top right of the window by the given
 * offsets, with actions to add it to another playlist, delete it, or save the queue. contextPath
 * is taken from the activity's coverPath at construction and passed with menuPath to a
 * PlaylistDialog of type ADD_PLAYLIST or REMOVE_PLAYLIST. The queue button calls
 * MainActivity.saveQueue() instead, and every click dismisses the menu before acting.
 */
package de.renrira.dialog;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import de.renrira.beat.MainActivity;
import de.renrira.beat.R;
import de.renrira.utils.PlaylistDialog;

public final class PlaylistMenuDialog extends AlertDialog implements
		android.view.View.OnClickListener {
	MainActivity activity;
	private Button addToPlaylistButton;
	String contextPath = null;
	private Button addFolderToQueueButton;
	private Button deleteButton;

	public PlaylistMenuDialog(final MainActivity mainActivity,
							  int verticalPosition, int horizontalOffset) {
		super(mainActivity, R.style.CustomDialogNew);
		activity = mainActivity;
		// This is read once when the menu is built, so it names the playlist that was current at
		// that moment.
		contextPath = mainActivity.coverPath;
		WindowManager.LayoutParams wmlp = getWindow().getAttributes();
		// Because of this gravity, x and y measure from the right and top edges rather than from
		// the screen's origin.
		wmlp.gravity = Gravity.TOP | Gravity.RIGHT;

		wmlp.y = verticalPosition; // y position
		wmlp.x = horizontalOffset;
		getWindow().setAttributes(wmlp);
	}

	@Override
	protected final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_playlist);

		addToPlaylistButton = findViewById(R.id.addToPlaylist);
        addToPlaylistButton.setTypeface(activity.typeface);
        addToPlaylistButton.setOnClickListener(this);
        addToPlaylistButton.setVisibility(View.VISIBLE);

        addFolderToQueueButton = findViewById(R.id.addFolderToQueue);
        addFolderToQueueButton.setTypeface(activity.typeface);
        addFolderToQueueButton.setOnClickListener(this);
        addFolderToQueueButton.setVisibility(View.VISIBLE);

		deleteButton = findViewById(R.id.delete);
		deleteButton.setTypeface(activity.typeface);
		deleteButton.setOnClickListener(this);
		deleteButton.setVisibility(View.VISIBLE);
    }

	@Override
	public final void onClick(final View view) {
		// The dismiss comes before the checks, so the menu closes even for a click that matches
		// none of the three buttons.
		dismiss();
        if (view == addToPlaylistButton){
            new PlaylistDialog(activity, PlaylistDialog.DialogType.ADD_PLAYLIST,
					activity.menuPath, contextPath).showDialog();
		}
		if (view == deleteButton) {
			new PlaylistDialog(activity, PlaylistDialog.DialogType.REMOVE_PLAYLIST,
					activity.menuPath, contextPath).showDialog();
		}
		if (view == addFolderToQueueButton) {
			MainActivity.saveQueue();
		}
	}
}
