/*
 * Shows a two-button popup for one Dropbox file, pinned to the right edge at vertical offset y. At
 * click time it builds a DropboxItem from mainActivity fields: dropboxTitle as name,
 * dropboxFolderPath as path and searchQuery as parent. One button appends it to
 * PlayerServiceNewN.playlist and sets that list again. The other hands it to addCloudItem with
 * failures ignored. The dialog is dismissed after either action.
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
import de.renrira.model.DropboxItem;

public final class DropboxSongMenuDialog extends AlertDialog implements View.OnClickListener {
    MainActivity mainActivity;
    Button addToPlaylistButton, addToQueueButton;

    /**
     * The x offset is always 0, so only y positions the popup below the top edge.
     */
    public DropboxSongMenuDialog(MainActivity mainActivity, int y) {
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

        if (v == addToQueueButton) {

            String url =  mainActivity.dropboxFolderPath;
            String parent = mainActivity.searchQuery;
            String name = mainActivity.dropboxTitle;
            PlayerServiceNewN.playlist.add(new DropboxItem(name, "", url, mainActivity, parent));
            // Re-sets the shared static list, tagged with the current millisecond count as text.
            PlayerServiceNewN.setPlaylist(PlayerServiceNewN.playlist, "" + System.currentTimeMillis());
        }
        if (v == addToPlaylistButton) {
            // Any Throwable from building the item or from addCloudItem is caught and dropped, so
            // dismiss still runs.
            try {
                mainActivity.addCloudItem(new DropboxItem(mainActivity.dropboxTitle, "", mainActivity.dropboxFolderPath, mainActivity, mainActivity.searchQuery));
            } catch (Throwable t) {
            }
        }

        dismiss();
    }
}
