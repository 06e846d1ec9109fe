/*
 * Shows the overflow menu for a single cloud song, anchored to the top right at the given height,
 * with actions to append the song to the player queue or add it to a playlist. Both actions build
 * a SkydriveItem from the activity's filterText, localFolderPath and cachedUrl, read at click
 * time. The cast button is hidden, and the menu dismisses after any click.
 */
package de.renrira.dialog;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import de.renrira.audioutils.PlayerServiceNewN;
import de.renrira.beat.MainActivity;
import de.renrira.beat.R;
import de.renrira.model.SkydriveItem;

public final class SkyDriveSongMenuDialog extends AlertDialog implements
		android.view.View.OnClickListener {
	MainActivity activity;
	Button castButton;
	Button addToQueueButton;

	Button addSongToPlaylistButton;

	public SkyDriveSongMenuDialog(final MainActivity mainActivity, int verticalPosition) {
		super(mainActivity, R.style.CustomDialogNew);


		activity = mainActivity;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = getWindow();
		WindowManager.LayoutParams wmlp = window.getAttributes();

		wmlp.gravity = Gravity.TOP | Gravity.RIGHT;

		wmlp.y = verticalPosition; // y position


		// Because x is fixed at 0, the menu sits flush against the right edge.
		wmlp.x = 0;
		window.setAttributes(wmlp);
	}

	@Override
	protected final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_song);

		castButton = findViewById(R.id.cast);

		// The cast button is hidden and given no listener, so it never shows in this menu and can
		// never reach onClick.
		castButton.setVisibility(View.GONE);

		addToQueueButton = findViewById(R.id.addToQueue);
        addToQueueButton.setTypeface(activity.typeface);
        addToQueueButton.setOnClickListener(this);
        addToQueueButton.setVisibility(View.VISIBLE);

		addSongToPlaylistButton = findViewById(R.id.add_song_to_playlist);
        addSongToPlaylistButton.setTypeface(activity.typeface);
        addSongToPlaylistButton.setOnClickListener(this);
        addSongToPlaylistButton.setVisibility(View.VISIBLE);

    }

	@Override
	public final void onClick(final View view) {

        if (view == addToQueueButton) {

			SkydriveItem si = new SkydriveItem(activity.filterText,
					"", activity.localFolderPath, activity, activity.cachedUrl);
			// The song goes on the end of the static playlist, which is then passed back to
			// setPlaylist together with the current time in milliseconds as a string.
			PlayerServiceNewN.playlist.add(si);



			PlayerServiceNewN.setPlaylist(PlayerServiceNewN.playlist, "" + System.currentTimeMillis());
        }
        if (view == addSongToPlaylistButton) {

            try {
                SkydriveItem si = new SkydriveItem(activity.filterText,
						"", activity.localFolderPath, activity, activity.cachedUrl);
                // Any failure here is swallowed, so the menu still dismisses below.
                activity.addCloudItem(si);
            } catch (Throwable ignored) {
            }
        }


        this.dismiss();
	}

}
