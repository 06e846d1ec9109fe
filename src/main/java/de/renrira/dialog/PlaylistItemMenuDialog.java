/*
 * Shows a small menu anchored to the top right of the window at the given offsets, offering to add
 * the current song to a playlist or to remove it from one. The playlist key is read from the
 * activity's searchTitle when the dialog is built, and each click dismisses the menu and opens a
 * PlaylistDialog of the matching type with the activity's menuPath and that key.
 */
package de.renrira.dialog;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import de.renrira.beat.MainActivity;
import de.renrira.beat.R;
import de.renrira.utils.PlaylistDialog;

/**
 * the menu-dialog, that opens when clicking on "more" for an item in a playlist
 */
public final class PlaylistItemMenuDialog extends AlertDialog implements
		android.view.View.OnClickListener {
	MainActivity activity;

	String playlistKey = null;
	String label = "";

	private Button deleteFromPlaylistButton;
	private Button addToPlaylistButton;

	public PlaylistItemMenuDialog(final MainActivity mainActivity,
			int verticalPosition, int horizontalOffset) {
		super(mainActivity, R.style.CustomDialogNew);

		activity = mainActivity;

		// The key is captured once here, so later changes to searchTitle do not reach a menu that
		// is already open.
		playlistKey = mainActivity.searchTitle;
        Window window = getWindow();
        // This must happen before the content view is set in onCreate, because the platform
        // rejects window feature requests made after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowManager.LayoutParams wmlp = window.getAttributes();

		// With RIGHT gravity, x counts inward from the right edge and y down from the top, so a
		// horizontalOffset of 20 places the menu 20 pixels left of the right edge.
		wmlp.gravity = Gravity.TOP | Gravity.RIGHT;

		wmlp.y = verticalPosition; // y position
		wmlp.x = horizontalOffset;
		window.setAttributes(wmlp);
	}

	@Override
	protected final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_playlist_item);

		addToPlaylistButton = findViewById(R.id.addToPlaylist);
		addToPlaylistButton.setTypeface(activity.typeface);
		addToPlaylistButton.setOnClickListener(this);
		addToPlaylistButton.setVisibility(View.VISIBLE);

		deleteFromPlaylistButton = findViewById(R.id.deleteFromPlaylist);
		deleteFromPlaylistButton.setTypeface(activity.typeface);
		deleteFromPlaylistButton.setOnClickListener(this);
		deleteFromPlaylistButton.setVisibility(View.VISIBLE);
	}

	@Override
	public final void onClick(final View view) {
		// The menu is dismissed first, so it is already closing when the follow-up playlist dialog
		// opens.
		dismiss();
		if (view == deleteFromPlaylistButton) {
			new PlaylistDialog(activity, PlaylistDialog.DialogType.REMOVE_SONG,
					activity.menuPath, playlistKey).showDialog();
		}
		if (view == addToPlaylistButton) {
			new PlaylistDialog(activity, PlaylistDialog.DialogType.ADD_SONG,
					activity.menuPath, playlistKey).showDialog();
		}

	}

}
