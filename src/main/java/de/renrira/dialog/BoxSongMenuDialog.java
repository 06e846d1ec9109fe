/*
 * Shows a two-button popup for one Box file, pinned to the right edge at vertical offset y. Each
 * button builds a BoxItem2 from mainActivity fields at click time. One passes it to
 * mainActivity.addCloudItem. The other appends it to the static PlayerServiceNewN.playlist and
 * sets that list again. The dialog is dismissed only after the chosen action has run.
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
import de.renrira.model.BoxItem2;

/**
 * Popup for one Box file. The name, id and parent folder come from mainActivity.dialogMessage,
 * boxFolderPath and boxFolderId, which must be set before a click.
 */
public final class BoxSongMenuDialog extends AlertDialog implements View.OnClickListener {
    MainActivity mainActivity;
    Button addToPlaylistButton, addToQueueButton;

    /**
     * Only y is taken; x is fixed at 0, so the popup sits flush with the right edge.
     */
    public BoxSongMenuDialog(MainActivity mainActivity, int y) {
        super(mainActivity, R.style.CustomDialogNew);
        this.mainActivity = mainActivity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams wmlp = getWindow().getAttributes();
        wmlp.gravity = Gravity.RIGHT | Gravity.TOP;
        wmlp.y = y;   //y position
        wmlp.x = 0;   //x position
        getWindow().setAttributes(wmlp);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_song);
        addToPlaylistButton = (Button) this.findViewById(R.id.add_song_to_playlist);
        addToPlaylistButton.setTypeface(mainActivity.typeface);
        addToPlaylistButton.setOnClickListener(this);
        addToPlaylistButton.setVisibility(View.VISIBLE);
        addToQueueButton = (Button) this.findViewById(R.id.addToQueue);
        addToQueueButton.setTypeface(mainActivity.typeface);
        addToQueueButton.setOnClickListener(this);
        addToQueueButton.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onClick(View v) {

        // Any Throwable from the BoxItem2 constructor or addCloudItem is swallowed, so dismiss
        // below still runs.
        if (v == addToPlaylistButton) {
            try {
                mainActivity.addCloudItem(new BoxItem2(mainActivity.dialogMessage, "", mainActivity.boxFolderPath, mainActivity, mainActivity.boxFolderId));
            } catch (Throwable t) {
            }
        }
        if (v == addToQueueButton) {

            String url = mainActivity.boxFolderPath;
            String boxFolderId = mainActivity.boxFolderId;
            String name = mainActivity.dialogMessage;
            PlayerServiceNewN.playlist.add(new BoxItem2(name, "", url, mainActivity, boxFolderId));
            // The shared list is passed back in with the current millisecond count as text, so
            // adds made in different milliseconds supply different values.
            PlayerServiceNewN.setPlaylist(PlayerServiceNewN.playlist, "" + System.currentTimeMillis());
        }
        dismiss();
    }
}
