/*
 * Shows a popup menu for the local song file in activity.menuPath, choosing in onCreate which
 * buttons to show. Cast appears only on Jelly Bean or later when two specific packages are
 * installed, and ringtone only when FileUtils.audioType of the file is 1 or less. onClick can
 * queue the song, open sorting, cast, add to a playlist, share, or open the ringtone editor. All
 * branches except the ringtone one run before dismiss().
 */
package de.renrira.dialog;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import de.renrira.audioutils.PlayerServiceNewN;
import de.renrira.beat.AlbumArtCache;
import de.renrira.beat.MainActivity;
import de.renrira.beat.R;
import de.renrira.beat.RingdroidHolder;
import de.renrira.beat.RingdroidNegativeListener;
import de.renrira.beat.RingdroidPositiveListener;
import de.renrira.model.DeviceItem;
import de.renrira.utils.FileUtils;
import de.renrira.utils.PlaylistDialog;
import de.renrira.utils.RouteChooser;
import de.renrira.utils.Settings;

import java.io.File;
import java.util.List;

/**
 * Popup menu for the single song in activity.menuPath. It is anchored at the top right, and
 * x is fixed at 0 so it sits flush with the right edge.
 */
public final class SongMenuDialog extends AlertDialog implements
        View.OnClickListener
{
    Resources res;
    MainActivity activity;
    Button castButton;

    Button ringtoneButton, sortingButton, playlistButton, shareButton, addToQueueButton;

    public SongMenuDialog(MainActivity a, int y)
    {
        super(a, R.style.CustomDialogNew);
        activity = a;
        res = activity.getResources();
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.gravity = (Gravity.TOP | Gravity.RIGHT);
        params.y = y;
        params.x = 0;
        this.getWindow().setAttributes(params);
    }

    /**
     * Set in onCreate to 12 dp converted to pixels.
     */
    int paddingPx;



    @Override
    protected final void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Example: at a display density of 2.0, 12 dp becomes 24 pixels.
        paddingPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, metrics);
        this.setContentView(R.layout.more_song);

        sortingButton = (Button) this.findViewById(R.id.sorting_top);
        sortingButton.setTypeface(activity.typeface);
        sortingButton.setOnClickListener(this);
        sortingButton.setVisibility(View.VISIBLE);

        addToQueueButton = (Button) this.findViewById(R.id.addToQueue);
        addToQueueButton.setTypeface(activity.typeface);
        addToQueueButton.setOnClickListener(this);
        addToQueueButton.setVisibility(View.VISIBLE);

        shareButton = (Button) this.findViewById(R.id.share);
        shareButton.setTypeface(activity.typeface);
        shareButton.setOnClickListener(this);
        shareButton.setVisibility(View.VISIBLE);

        castButton = (Button) this.findViewById(R.id.cast);
        castButton.setVisibility(View.GONE);
        List<ApplicationInfo> packages;
        // Scans the package name of every installed application and sets one flag for each of the
        // two required packages.
        packages = activity.getPackageManager().getInstalledApplications(128);
        boolean royalOn = false;
        boolean casf = false;
        // the cast option needs both the cast app and its license app
        for (ApplicationInfo packageInfo : packages)
        {
            if (packageInfo.packageName.equals("com.example.cast.license"))
                royalOn = true;
            if (packageInfo.packageName.equals("com.example.cast"))
                casf = true;
        }
        // The cast button becomes visible and clickable only when both flags are true and the API
        // level is at least Jelly Bean. Otherwise it stays GONE with no listener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && casf && royalOn)
        {
            castButton = (Button) this.findViewById(R.id.cast);
            castButton.setTypeface(activity.typeface);
            castButton.setOnClickListener(this);
            castButton.setVisibility(View.VISIBLE);
        }

        ringtoneButton = (Button) this.findViewById(R.id.setAsRingtone);
        ringtoneButton.setTypeface(activity.typeface);
        ringtoneButton.setOnClickListener(this);
        ringtoneButton.setVisibility(View.VISIBLE);

        playlistButton = (Button) this.findViewById(R.id.addToPlaylist);
        playlistButton.setTypeface(activity.typeface);
        playlistButton.setOnClickListener(this);
        playlistButton.setVisibility(View.VISIBLE);

        // The starting value 2 is always overwritten. A result of 1 or less shows the ringtone
        // button, and anything higher hides it.
        int length = 2;
        File pasf = new File(activity.menuPath);
        length = FileUtils.audioType(pasf);
        if (length <= 1)
        {
            ringtoneButton.setVisibility(View.VISIBLE);
        }
        else
        {
            ringtoneButton.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onClick(final View src)
    {



        // The display name comes from the library titles. If it is null, the file name is used
        // when the file exists, otherwise the raw path. If it is empty, the file name replaces it
        // only when the file exists, so otherwise the name stays empty.
        if (src == addToQueueButton)
        {

                // Example: for /music/a.mp3 missing from titles but present on disk, the name
                // becomes a.mp3.
                MainActivity a = activity;
                String path = a.menuPath;
                String name = PlayerServiceNewN.getLibrary().titles
                        .get(a.menuPath);
                if (name == null)
                {
                    if (new File(a.menuPath).exists())
                        name = new File(a.menuPath).getName();
                    else
                        name = a.menuPath;
                }
                else
                {
                    if (name.equals("") && new File(a.menuPath).exists())
                        name = new File(a.menuPath).getName();
                }

                // A missing subtitle becomes an empty string, so DeviceItem never receives null
                // here.
                String subTitle = AlbumArtCache.getInstance().subtitles.get(path);
                if (subTitle == null)
                    subTitle = "";

                DeviceItem item = new DeviceItem(name, subTitle, path, a);
                // Appends to the shared static playlist, then passes that same list back with the
                // current time in milliseconds as a string.
                PlayerServiceNewN.playlist
                        .add(item);
                PlayerServiceNewN.setPlaylist(
                        PlayerServiceNewN.playlist, ""
                                + System.currentTimeMillis());
        }
        if (src == sortingButton)
        {

            activity.showSortDialog();

        }
        if (src == castButton)
        {
            File f = new File(activity.menuPath);
            // The cast target is a file Uri built from the local path.
            Uri imageUri = Uri.fromFile(f);

            RouteChooser routeChooser = new RouteChooser(activity);
            routeChooser.showRouteChooser(RouteChooser.PlaybackTarget.STREAM, imageUri);
        }
        if (playlistButton == src)
        {
            new PlaylistDialog(activity, PlaylistDialog.DialogType.ADD_SONG, activity.menuPath, null).showDialog();
        }
        if (shareButton == src)
        {
            String path = activity.menuPath;
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("*/*");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, new File(path).getName());
            shareIntent.putExtra(Intent.EXTRA_TEXT,
                    "Sent from beat, by Jan Example\nGet it here:\nhttps://play.google.com/store/apps/details?id=com.example.beat");
            Uri uri = Uri.fromFile(new File(path));
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.setType("audio/mpeg3");
            String openIn = "";
                openIn = "Share File";
            activity.startActivity(Intent.createChooser(shareIntent, openIn));
        }
        // The ringtone branch below runs after the menu has closed.
        dismiss();
        if (src == ringtoneButton)
        {


                String path = activity.menuPath;
                // Stores the path and the activity in static fields, where the notice dialog's
                // argument-free listeners below can reach them.
                RingdroidHolder.filePath = path;
                RingdroidHolder.context = activity;
                try
                {

                    // If the notice was already shown, an ACTION_EDIT intent with the raw path as
                    // data opens the editor activity by explicit class name. Otherwise the notice
                    // dialog is shown and RINGDROIDSHOWN2 is stored as true.
                    if (Settings.isRingdroidNoticeShown())
                    {

                        Intent intent2 = new Intent(android.content.Intent.ACTION_EDIT,
                                Uri.parse(path));
                        intent2.putExtra("was_get_content_intent", false);
                        intent2.setClassName("com.example.beat",
                                "com.ringdroid.RingdroidEditActivity");
                        activity.startActivity(intent2);
                    }
                    else
                    {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(
                                RingdroidHolder.context);
                        dialog.setMessage(RingdroidHolder.context.getResources().getString(
                                R.string.ringdroidNotice));
                        dialog.setNegativeButton(RingdroidHolder.context.getResources()
                                .getString(R.string.downloadRingdroid),
                                new RingdroidNegativeListener());
                        dialog.setPositiveButton(RingdroidHolder.context.getResources()
                                .getString(R.string.ok), new RingdroidPositiveListener());
                        dialog.create().show();

                        // commit writes the preference synchronously before onClick returns.
                        PreferenceManager.getDefaultSharedPreferences(RingdroidHolder.context)
                                .edit().putBoolean("RINGDROIDSHOWN2", true).commit();
                    }
                }
                catch (Exception e)
                {
                    // Any exception, such as no activity matching the explicit class name, is
                    // logged and the click does nothing more.
                    Log.e("Ringdroid", "Couldn't start editor");
                    e.printStackTrace();
                }



        }

    }
}
