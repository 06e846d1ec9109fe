/*
 * Shows a popup menu in the top-right corner for one Google Drive song, building a DriveItem from
 * activity fields at click time. The playlist button passes that item to activity.addCloudItem.
 * The queue button appends it to PlayerServiceNewN.playlist and reapplies the list with a
 * timestamp string. The cast button is hidden in onCreate and gets no listener. DriveStreamTask
 * looks up the file's download URL off the main thread and opens a route chooser with it.
 */
package de.renrira.dialog;

import android.app.AlertDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import de.renrira.audioutils.PlayerServiceNewN;
import de.renrira.beat.MainActivity;
import de.renrira.beat.R;
import de.renrira.model.DriveItem;
import de.renrira.utils.RouteChooser;

import java.io.IOException;

/**
 * Menu for a single Google Drive song. It uses driveFileTitle, driveFolderPath and fileRoot from
 * the activity.
 */
public final class DriveSongMenuDialog extends AlertDialog implements
        View.OnClickListener
{

    Button addToPlaylistButton, addToQueueButton;
    Button castButton;

    MainActivity activity;

    /**
     * x is fixed at 0, so with right gravity the menu sits against the right edge and only the
     * vertical offset y changes.
     */
    public DriveSongMenuDialog(MainActivity a, int y)
    {
        super(a, R.style.CustomDialogNew);
        activity = a;
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.gravity = (Gravity.TOP | Gravity.RIGHT);
        params.y = y;
        params.x = 0;
        this.getWindow().setAttributes(params);

    }

    @Override
    protected final void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.more_song);

        castButton = (Button) this.findViewById(R.id.cast);
        // Hidden and given no click listener, so the cast branch in onClick is not reached from
        // this layout.
        castButton.setVisibility(View.GONE);

        addToQueueButton = (Button) this.findViewById(R.id.addToQueue);
        addToQueueButton.setTypeface(activity.typeface);
        addToQueueButton.setOnClickListener(this);
        addToQueueButton.setVisibility(View.VISIBLE);

        addToPlaylistButton = (Button) this.findViewById(R.id.add_song_to_playlist);
        addToPlaylistButton.setTypeface(activity.typeface);
        addToPlaylistButton.setOnClickListener(this);
        addToPlaylistButton.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onClick(final View src)
    {


        if (src == addToPlaylistButton)
        {


            try
            {
                // driveFolderPath goes in the slot that DriveFolderPlaylistTask fills with a file
                // id, and fileRoot in the slot it fills with the parent folder. Any exception is
                // swallowed, so nothing is added and no message appears.
                DriveItem driveItem = new DriveItem(activity.driveFileTitle, "",
                        activity.driveFolderPath, activity, activity.fileRoot);
                activity.addCloudItem(driveItem);

            } catch (Throwable ex)
            {
            }


        }
        if (src == addToQueueButton)
        {


            MainActivity a = activity;
            String results = a.driveFolderPath;
            String root = a.fileRoot;
            String title = a.driveFileTitle;
            // Appends to the shared static playlist, then passes that same list back with the
            // current time in milliseconds as a string.
            PlayerServiceNewN.playlist.add(new DriveItem(title, "", results, a, root));
            PlayerServiceNewN.setPlaylist(PlayerServiceNewN.playlist,
                    "" + System.currentTimeMillis());


        }
        if (src == castButton)
        {

            new DriveStreamTask().execute(activity.driveFolderPath);
        }
        // dismiss runs after the branches, so the menu closes even when no branch matched.
        dismiss();

    }

    /**
     * Resolves the file's Drive download URL in the background, then turns it into a Uri and shows
     * the route chooser for streaming on the main thread.
     */
    final class DriveStreamTask extends AsyncTask<String, Void, String>
    {

        @Override
        protected final String doInBackground(String... args)
        {

            return fetchDownloadUrl();

        }

        @Override
        protected final void onPostExecute(final String results)
        {
            Uri imageUri = Uri.parse(results);

            RouteChooser routeChooser = new RouteChooser(activity);
            routeChooser.showRouteChooser(RouteChooser.PlaybackTarget.STREAM, imageUri);

            super.onPostExecute(results);
        }

        private String fetchDownloadUrl()
        {
            String downloadUrl = null;
            try
            {
                MainActivity.getInstance();
                // files().get(id).execute() is a blocking network call, which is why it runs in
                // doInBackground. An IOException is printed and leaves the URL null.
                downloadUrl = MainActivity.getDriveService().files()
                        .get(activity.driveFolderPath).execute().getDownloadUrl();
            } catch (IOException e)
            {

                e.printStackTrace();
            }
            return downloadUrl;
        }

    }
}
