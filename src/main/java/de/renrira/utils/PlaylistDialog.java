/*
 * Shows the dialogs that add media to stored playlists, remove a song from one, or delete a
 * playlist, and writes each choice to the database through activity.dbHelper and DatabaseManager.
 * Most add types work in two stages. showDialog opens a list of playlists, and a tap or a typed
 * new name sets selectedPlaylist and calls showAddDialog. That opens a checkbox list whose OK
 * button starts an AsyncTask that stores every checked item. The stages share state through
 * fields: checkBoxes runs parallel by index to candidateItems, itemList or queueItems, and dialog
 * holds the picker to dismiss before the next stage. ADD_SONG and ADD_CLOUD_ITEM instead use a
 * spinner picker that stores one item directly, and the remove types show a confirmation.
 */
package de.renrira.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import de.renrira.adapter.SourceItemAdapter;
import de.renrira.audioutils.PlayerServiceNewN;
import de.renrira.beat.AlbumArtCache;
import de.renrira.beat.DatabaseManager;
import de.renrira.beat.MainActivity;
import de.renrira.beat.R;
import de.renrira.model.DeviceItem;
import de.renrira.model.MediaItem;
import de.renrira.model.Section;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * One instance serves one flow, chosen by type. The add flows keep the chosen playlist and the
 * checkbox state in fields between the picker stage and the background task. Starting a second
 * flow from the same instance overwrites those fields.
 */
public final class PlaylistDialog {
    /**
     * candidateItems holds the entries for the folder and playlist-copy lists, and queueItems
     * holds the entries for the queue list. Entry i of whichever list is shown belongs to checkbox
     * i, and the tasks read both by that shared index.
     */
    ArrayList<MediaItem> candidateItems, queueItems;
    /**
     * Rebuilt by each checkbox dialog. The select-all and select-none buttons and the tasks read
     * whatever list was built last from this instance.
     */
    ArrayList<CheckBox> checkBoxes;
    MainActivity activity;
    /**
     * Item passed to the first constructor. Both OK paths of the ADD_CLOUD_ITEM spinner picker
     * write it, and they write nothing when it is null.
     */
    MediaItem singleItem;
    /**
     * The picker currently on screen. Button listeners dismiss it before opening the next stage.
     * They refer to this field, not to the local builders of the same name declared later in the
     * same methods, because those locals are declared after the listeners.
     */
    AlertDialog dialog;
    DialogType type;
    /**
     * Items from the third constructor. showCloudFolderDialog lists them and AddCloudItemsTask
     * reads them by the same index as checkBoxes. The field stays null when either of the other
     * constructors is used.
     */
    ArrayList<MediaItem> itemList;
    /**
     * ADD_FOLDER, ADD_PLAYLIST, ADD_QUEUE and ADD_CLOUD_FOLDER first show the playlist list and
     * continue in showAddDialog. ADD_SONG and ADD_CLOUD_ITEM show a spinner picker. REMOVE_SONG
     * and REMOVE_PLAYLIST show a yes-or-no confirmation.
     */
    public enum DialogType {
        ADD_FOLDER, ADD_PLAYLIST, ADD_SONG, REMOVE_SONG, REMOVE_PLAYLIST, ADD_QUEUE, ADD_CLOUD_FOLDER, ADD_CLOUD_ITEM
    }

    Resources resources;
    /**
     * Twelve density-independent pixels converted to pixels and truncated to int, for example 18
     * at density 1.5 and 24 at density 2.0. The text views, buttons and edit fields of the pickers
     * share this value.
     */
    int padding;

    /**
     * For flows that add one MediaItem. songPath and itemPath stay null here, so the flows that
     * read them need the second constructor instead.
     */
    public PlaylistDialog(MainActivity activity, DialogType type, MediaItem item) {
        this.activity = activity;
        this.type = type;
        this.resources = activity.getResources();
        this.padding =  (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, activity.getResources().getDisplayMetrics());
        this.singleItem = item;
    }

    /**
     * File path of the song to add or remove. When stored, its title and subtitle come from
     * AlbumArtCache, falling back to the file name and an empty subtitle.
     */
    String songPath;
    /**
     * songPath names the song for ADD_SONG and REMOVE_SONG. itemPath is read as a playlist title:
     * the list to remove the song from, the playlist to delete, or the source list that
     * ADD_PLAYLIST copies from.
     */
    public PlaylistDialog(MainActivity activity, DialogType type, String songPath, String itemPath) {
        this.activity = activity;
        this.type = type;
        this.songPath = songPath;
        this.itemPath = itemPath;
        this.resources = activity.getResources();
        this.padding =  (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, activity.getResources().getDisplayMetrics());

    }

    /**
     * Supplies the list shown by ADD_CLOUD_FOLDER. The reference is stored as passed and read
     * again when the task runs, so changes to that list in between show up in what is added.
     */
    public PlaylistDialog(MainActivity activity, DialogType type, ArrayList<MediaItem> items) {
        this.activity = activity;
        this.type = type;
        this.resources = activity.getResources();
        this.padding =  (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, activity.getResources().getDisplayMetrics());
        this.itemList = items;
    }

    /**
     * Null unless the second constructor sets it. showPlaylistCheckDialog returns at once while it
     * is null.
     */
    protected String itemPath = null;

    /**
     * Entry point that dispatches on type. The four list types only open the playlist list here.
     * Their second stage runs later from showAddDialog, once the user has chosen or named a
     * playlist.
     */
    public final void showDialog() {
        switch (type) {
            case ADD_FOLDER:
            {
                showPlaylistListDialog();
                break;
            }
            case ADD_QUEUE:
            {
                showPlaylistListDialog();
                break;
            }
            case ADD_PLAYLIST:
            {
                showPlaylistListDialog();
                break;
            }
            case ADD_SONG:
            {
                // Builds the spinner picker inline. It follows the same steps as
                // showPlaylistPicker, but stores songPath as a new DeviceItem instead of
                // singleItem, and it does so even when the field singleItem is null.
                final LinearLayout layout = new LinearLayout(new ContextThemeWrapper(activity, R.style.CustomDialogNew));
                layout.setOrientation(LinearLayout.VERTICAL);
                TextView tv = new TextView(new ContextThemeWrapper(activity, R.style.CustomDialogNew));
                tv.setTextAppearance(new ContextThemeWrapper(activity, R.style.CustomDialogNew), android.R.style.TextAppearance_Holo_Medium);
                tv.setTypeface(activity.typeface);
                tv.setText(resources.getString(R.string.all) + ": ");
                tv.setPadding(padding, padding, padding, padding);
                Spinner spinner = new Spinner(new ContextThemeWrapper(activity, R.style.CustomSpinner));
                final List<String> list = new ArrayList<>();
                ArrayList<String> entryValues = new ArrayList<>();

                // The helper is open only around the read, so the connection is closed before the
                // dialog waits for input. A null result is treated as an empty list of playlists.
                activity.dbHelper.open();
                ArrayList<Section> sections = activity.dbHelper.loadPlaylists();
                activity.dbHelper.close();

                if (sections == null) {
                    sections = new ArrayList<>();
                }

                // Computed now so the new-playlist field can be prefilled with a name that no
                // existing playlist label uses.
                newPlaylistName = generateNewPlaylistName(sections);

                for (int i = 0; i < sections.size(); i++) {
                    list.add( sections.get(i).label);
                }



                final SpinnerAdapter dataAdapter = new ArrayAdapter<>(new ContextThemeWrapper(activity, R.style.CustomDialogNew), R.layout.my_simple_spinner_item, list);

                final Button button = new Button(new ContextThemeWrapper(activity, R.style.CustomDialogNew));
                button.setBackgroundResource(R.drawable.item_background_holo_light);
                button.setText(resources.getString(R.string.newPlaylist));
                button.setPadding(padding, padding, padding, padding);
                button.setTextAppearance(new ContextThemeWrapper(activity, R.style.CustomDialogNew), android.R.style.TextAppearance_Holo_Medium);
                button.setTypeface(activity.typeface);
                // The dialog dismissed in this listener is the field. It is assigned from the
                // builder further down before show, so it is set by the time the button can be
                // clicked.
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        AlertDialog.Builder dialogNew = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.CustomDialogNew));
                        final LinearLayout layout = new LinearLayout(new ContextThemeWrapper(activity, R.style.CustomDialogNew));
                        layout.setOrientation(LinearLayout.VERTICAL);
                        TextView tv = new TextView(new ContextThemeWrapper(activity, R.style.CustomDialogNew));
                        tv.setTextAppearance(new ContextThemeWrapper(activity, R.style.CustomDialogNew), android.R.style.TextAppearance_Holo_Medium);
                        tv.setTypeface(activity.typeface);
                        tv.setText(R.string.nameNewPlaylist);
                        tv.setPadding(padding, padding, padding, padding);
                        final EditText et = new EditText(new ContextThemeWrapper(activity, R.style.CustomDialogNew));
                        et.setText(newPlaylistName);
                        et.setTypeface(activity.typeface);
                        et.setPadding(padding, padding, padding, padding);
                        layout.addView(tv);
                        layout.addView(et);
                        dialogNew.setView(layout);
                        dialogNew.setPositiveButton(PlaylistDialog.this.resources.getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The typed text is used as it stands. The name is passed to
                                // insertPlaylistTitle and then to addToPlaylist, and it is stored
                                // as lastplaylist so the next picker preselects it.
                                selectedPlaylist = et.getEditableText().toString();
                                activity.dbHelper.open();
                                DatabaseManager.insertPlaylistTitle(selectedPlaylist);
                                // Missing cached metadata falls back to an empty subtitle and to
                                // the file name as title. For example, a path ending in
                                // /music/song.mp3 is stored with the title song.mp3.
                                String subtitle = AlbumArtCache.getInstance().subtitles.get(songPath);
                                String title = AlbumArtCache.getInstance().titles.get(songPath);
                                if (subtitle == null) {
                                    subtitle = "";
                                }
                                if (title == null) {
                                    title = new File(songPath).getName();
                                }
                                activity.dbHelper.addToPlaylist(selectedPlaylist, new DeviceItem(title, subtitle, songPath, MainActivity.getInstance()));
                                activity.dbHelper.close();
                                PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("lastplaylist", selectedPlaylist).commit();
                            }
                        }).setNegativeButton(PlaylistDialog.this.resources.getString(R.string.cancel), null);
                        dialogNew.create().show();
                    }
                });
                // Preselects the stored last playlist. The loop has no break, so with duplicate
                // labels the last match wins. With no match, position stays 0, the first playlist.
                String lastPlaylist = PreferenceManager.getDefaultSharedPreferences(activity).getString("lastplaylist", "");
                int position = 0;
                for (int i = 0; i<dataAdapter.getCount();i++) {
                    if (dataAdapter.getItem(i).toString().equals(lastPlaylist)) {
                        position = i;
                    }
                }
                // Each selection, including the one Spinner reports for the initial setSelection,
                // sets selectedPlaylist and commits it as lastplaylist. The OK handler below reads
                // that field, not the spinner.
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        selectedPlaylist = adapterView.getItemAtPosition(i).toString();
                        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("lastplaylist", selectedPlaylist).commit();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                spinner.setAdapter(dataAdapter);
                spinner.setSelection(position);
                button.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                View v = new View(activity);
                v.setBackgroundColor(Color.DKGRAY);
                v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));

                layout.addView(button);
                AlertDialog.Builder dialog = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.CustomDialogNew));
                // With no playlists, the divider, label, spinner and OK button are all left out.
                // Only the new-playlist button and Cancel remain.
                if (sections.size() > 0) {
                    layout.addView(v);
                    layout.addView(tv);
                    layout.addView(spinner);
                    dialog.setPositiveButton(resources.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Stores songPath in the spinner's current choice. The title row is
                            // inserted first, then the item, both within one open/close of the
                            // helper.
                            activity.dbHelper.open();
                            DatabaseManager.insertPlaylistTitle(selectedPlaylist);
                            String subtitle = AlbumArtCache.getInstance().subtitles.get(songPath);
                            String title = AlbumArtCache.getInstance().titles.get(songPath);
                            if (subtitle == null) {
                                subtitle = "";
                            }
                            if (title == null) {
                                title = new File(songPath).getName();
                            }
                            activity.dbHelper.addToPlaylist(selectedPlaylist, new DeviceItem(title, subtitle, songPath, MainActivity.getInstance()));
                            activity.dbHelper.close();
                            PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("lastplaylist", selectedPlaylist).commit();
                        }
                    });
                }
                dialog.setView(layout);
                dialog.setNegativeButton(resources.getString(R.string.cancel), null);
                this.dialog = dialog.create();
                // Set on the created dialog's window attributes before show, so the custom
                // animation applies to this window.
                this.dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
                this.dialog.show();
                break;
            }
            case REMOVE_SONG:
            {
                // Confirmation showing the song path and then the playlist title on separate
                // lines. The padding here is 10 raw pixels, not the converted padding field.
                AlertDialog.Builder alert = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.CustomDialogNew));
                final TextView tv = new TextView(new ContextThemeWrapper(activity, R.style.CustomDialogNew));
                tv.setTextAppearance(new ContextThemeWrapper(activity, R.style.CustomDialogNew), android.R.style.TextAppearance_Holo_Medium);
                tv.setTypeface(activity.typeface);
                tv.setText(activity.getResources().getString(R.string.remove) + "\n" + songPath + "\n" + activity.getResources().getString(R.string.from) + "\n" + itemPath +  " ?");
                tv.setPadding(10, 10, 10, 10);
                alert.setView(tv);
                alert.setNegativeButton(activity.getResources().getString(R.string.cancel), null)
                        .setPositiveButton(activity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The helper is opened before DatabaseManager.database is queried
                                // directly, and it stays open until the delete has run.
                                activity.dbHelper.open();
                                String playlistTitle = itemPath;
                                String path = songPath;
                                // Scans every stored playlist title to map itemPath to its row id.
                                // The loop has no break, so with duplicate titles the id of the
                                // last matching row is used.
                                String[] columns = {"id", "title"};
                                Cursor cursor = DatabaseManager.database.query("PLAYLISTSTITLEHOLDER", columns, null, null, null, null, null);
                                cursor.moveToFirst();
                                // Find the id of the playlist with the given title
                                long playlistId = -1L;
                                while (!cursor.isAfterLast()) {
                                    long id = cursor.getLong(cursor.getColumnIndex("id"));
                                    if (cursor.getString(cursor.getColumnIndex("title")).equals(playlistTitle)) {
                                        playlistId = id;
                                    }
                                    cursor.moveToNext();
                                }
                                try {
                                    cursor.close();
                                } catch (Throwable e) {}
                                // Each playlist's entries live in a table named playlistholder
                                // followed by its id; for example, id 7 gives playlistholder7.
                                // Every row whose path equals songPath is deleted, with the path
                                // bound as a parameter rather than pasted into the SQL.
                                SQLiteStatement statement = DatabaseManager.database.compileStatement("DELETE FROM playlistholder" + playlistId
                                        + " where path = (?)");
                                statement.bindString(1, path);
                                statement.execute();
                                activity.dbHelper.close();
                                // After the database change, the activity is told to drop songPath
                                // from what it holds.
                                activity.removeFromPlaylist(songPath);
                            }
                        });

                AlertDialog dialog = alert.create();
                dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
                dialog.show();
                break;
            }
            case REMOVE_PLAYLIST:
            {
                // Confirmation for deleting the playlist titled itemPath. On OK, the stored
                // playlist is removed first, then the matching section in
                // playbackController.items.
                AlertDialog.Builder alert = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.CustomDialogNew));
                alert.setMessage("Delete " + "\n" + itemPath + "\n" + "?");
                alert.setNegativeButton("CANCEL", null);
                alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.dbHelper.open();
                        // The title returned by removePlaylist is compared with section keys. The
                        // first non-null section whose key matches is removed and the loop stops.
                        String playlistTitle = DatabaseManager.removePlaylist(itemPath);
                        // Closed before the loop, which only touches the in-memory list of
                        // sections.
                        activity.dbHelper.close();
                        for (int kk = 0; kk < activity.playbackController.items.size(); kk++) {
                            if (activity.playbackController.items.get(kk) != null && activity.playbackController.items.get(kk).key.equals(playlistTitle)) {
                                activity.playbackController.removeItem(activity.playbackController.items.get(kk));
                                break;
                            }
                        }
                    }
                });
                AlertDialog dialog = alert.create();
                dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
                dialog.show();
                break;
            }
            case ADD_CLOUD_FOLDER:
            {
                showPlaylistListDialog();
                break;
            }
            // ADD_CLOUD_ITEM skips the list stage and adds singleItem through the spinner picker.
            case ADD_CLOUD_ITEM:
            {
                showPlaylistPicker();
                break;
            }
        }
    }

    /**
     * Returns the newPlaylist string, a space and the smallest index from 1 upward that no section
     * label equals. With labels N 1 and N 3, where N is that string, index 1 is taken and index 2
     * is free, so N 2 is returned. An empty list returns N 1. The loop ends because the labels are
     * finite.
     */
    private String generateNewPlaylistName(ArrayList<Section> sections) {
        String newTitle = "";
        int index = 1;
        boolean found = false;
        while (!found) {
            newTitle = resources.getString(R.string.newPlaylist) + " " + index;
            found = true;
            for (Section sec:sections) {
                // A label match can only clear found, and nothing inside the loop sets it back, so
                // one matching label rejects the candidate.
                found = newTitle.equals(sec.label) ? false : found;
            }
            // Incremented after each try, so the next pass tests the following number.
            index++;
        }
        return newTitle;
    }

    /**
     * Playlist name chosen in the current flow. It is set by a spinner selection, a list button,
     * or the typed new name, and it is read by the OK handlers and by every task.
     */
    String selectedPlaylist = null;
    /**
     * Suggested name for the edit field. It is recomputed each time a picker loads the playlists.
     */
    String newPlaylistName = "";
    /**
     * Spinner picker for ADD_CLOUD_ITEM. It shows a new-playlist button and, if playlists exist, a
     * spinner with the last-used playlist preselected. Both OK paths store singleItem and write
     * nothing when it is null.
     */
    private void showPlaylistPicker() {
        final LinearLayout layout = new LinearLayout(new ContextThemeWrapper(activity, R.style.CustomDialogNew));
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView tv = new TextView(new ContextThemeWrapper(activity, R.style.CustomDialogNew));
        tv.setTextAppearance(new ContextThemeWrapper(activity, R.style.CustomDialogNew), android.R.style.TextAppearance_Holo_Medium);
        tv.setTypeface(activity.typeface);
        tv.setText(resources.getString(R.string.all) + ": ");
        tv.setPadding(padding, padding, padding, padding);
        Spinner spinner = new Spinner(new ContextThemeWrapper(activity, R.style.CustomSpinner));
        final List<String> list = new ArrayList<>();
        ArrayList<String> entryValues = new ArrayList<>();

        activity.dbHelper.open();
        ArrayList<Section> sections = activity.dbHelper.loadPlaylists();
        activity.dbHelper.close();

        if (sections == null) {
            sections = new ArrayList<>();
        }

        newPlaylistName = generateNewPlaylistName(sections);

        for (int i = 0; i < sections.size(); i++) {
            list.add( sections.get(i).label);
        }



        final SpinnerAdapter dataAdapter = new ArrayAdapter<>(new ContextThemeWrapper(activity, R.style.CustomDialogNew), R.layout.my_simple_spinner_item, list);

        final Button button = new Button(new ContextThemeWrapper(activity, R.style.CustomDialogNew));
        button.setBackgroundResource(R.drawable.item_background_holo_light);
        button.setText(resources.getString(R.string.newPlaylist));
        button.setPadding(padding, padding, padding, padding);
        button.setTextAppearance(new ContextThemeWrapper(activity, R.style.CustomDialogNew), android.R.style.TextAppearance_Holo_Medium);
        button.setTypeface(activity.typeface);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses the picker held in the field. The new-name dialog is not stored in any
                // field, so only its own buttons close it.
                dialog.dismiss();
                AlertDialog.Builder dialogNew = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.CustomDialogNew));
                final LinearLayout layout = new LinearLayout(new ContextThemeWrapper(activity, R.style.CustomDialogNew));
                layout.setOrientation(LinearLayout.VERTICAL);
                TextView tv = new TextView(new ContextThemeWrapper(activity, R.style.CustomDialogNew));
                tv.setTextAppearance(new ContextThemeWrapper(activity, R.style.CustomDialogNew), android.R.style.TextAppearance_Holo_Medium);
                tv.setTypeface(activity.typeface);
                tv.setText(R.string.nameNewPlaylist);
                tv.setPadding(padding, padding, padding, padding);
                final EditText et = new EditText(new ContextThemeWrapper(activity, R.style.CustomDialogNew));
                et.setText(newPlaylistName);
                et.setTypeface(activity.typeface);
                et.setPadding(padding, padding, padding, padding);
                layout.addView(tv);
                layout.addView(et);
                dialogNew.setView(layout);
                dialogNew.setPositiveButton(PlaylistDialog.this.resources.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        selectedPlaylist = et.getEditableText().toString();
                        // Without singleItem, the typed name is still kept in selectedPlaylist,
                        // but nothing is written, not even the title row or lastplaylist.
                        if (singleItem != null) {
                            activity.dbHelper.open();
                            DatabaseManager.insertPlaylistTitle(selectedPlaylist);
                            activity.dbHelper.addToPlaylist(selectedPlaylist, singleItem);
                            activity.dbHelper.close();
                            PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("lastplaylist", selectedPlaylist).commit();
                        }
                    }
                }).setNegativeButton(PlaylistDialog.this.resources.getString(R.string.cancel), null);
                dialogNew.create().show();
            }
        });
        // Same preselection as ADD_SONG: the last matching label, or the first entry when nothing
        // matches.
        String lastPlaylist = PreferenceManager.getDefaultSharedPreferences(activity).getString("lastplaylist", "");
        int position = 0;
        for (int i = 0; i<dataAdapter.getCount();i++) {
            if (dataAdapter.getItem(i).toString().equals(lastPlaylist)) {
                position = i;
            }
        }
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                selectedPlaylist = adapterView.getItemAtPosition(i).toString();
                PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("lastplaylist", selectedPlaylist).commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spinner.setAdapter(dataAdapter);
        spinner.setSelection(position);
        button.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        View v = new View(activity);
        v.setBackgroundColor(Color.DKGRAY);
        v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));

        layout.addView(button);
        AlertDialog.Builder dialog = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.CustomDialogNew));
        // The OK button exists only when there is something to choose, so its handler always finds
        // selectedPlaylist set by the spinner's initial selection.
        if (sections.size() > 0) {
            layout.addView(v);
            layout.addView(tv);
            layout.addView(spinner);
            dialog.setPositiveButton(resources.getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (singleItem != null) {
                        activity.dbHelper.open();
                        DatabaseManager.insertPlaylistTitle(selectedPlaylist);
                        activity.dbHelper.addToPlaylist(selectedPlaylist, singleItem);
                        activity.dbHelper.close();
                        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("lastplaylist", selectedPlaylist).commit();
                    }
                }
            });
        }
        dialog.setView(layout);
        dialog.setNegativeButton(resources.getString(R.string.cancel), null);
        this.dialog = dialog.create();
        this.dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
        this.dialog.show();
    }

    /**
     * Second stage for ADD_PLAYLIST. It lists the entries of the playlist titled itemPath, all
     * checked, for copying into selectedPlaylist. No dialog appears when either name is null, when
     * the playlist is not found, or when it has no entries.
     */
    private void showPlaylistCheckDialog() {
        if (selectedPlaylist == null || itemPath == null) return;
        final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.CustomDialogNew));

        candidateItems = new ArrayList<MediaItem>();
        activity.dbHelper.open();
        Section section = DatabaseManager.getPlaylist(itemPath);
        activity.dbHelper.close();
        // The children are copied in order into candidateItems, so the task's index matches the
        // checkbox order built next.
        if (section != null && section.children.size()>0) {
            for (int i = 0; i < section.children.size(); i++) {
                candidateItems.add(section.children.get(i));
            }
            // One-dp divider height and six-dp side margins, for example 2 and 12 pixels at
            // density 2.0.
            final int dividerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, activity.resources.getDisplayMetrics());
            final int layoutMagin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, activity.resources.getDisplayMetrics());
            final LinearLayout layout = new LinearLayout(new ContextThemeWrapper(activity, R.style.CustomDialogNew));
            layout.setOrientation(LinearLayout.VERTICAL);
            final LinearLayout innerLayout = new LinearLayout(new ContextThemeWrapper(activity, R.style.CustomDialogNew));
            innerLayout.setOrientation(LinearLayout.VERTICAL);
            checkBoxes = new ArrayList<CheckBox>();
            for (int i = 0; i < candidateItems.size(); i++) {
                // Dividers go only between rows, so n items give n - 1 dividers.
                if (i != 0) {
                    View v = new View(activity);
                    LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dividerHeight);
                    p.setMargins(layoutMagin, 0, layoutMagin, 0);
                    v.setLayoutParams(p);
                    v.setBackgroundColor(Color.DKGRAY);
                    innerLayout.addView(v);
                }
                CheckBox cb = new CheckBox(new ContextThemeWrapper(activity, R.style.CustomDialogNew));
                cb.setTypeface(activity.typeface);
                cb.setTextSize(TypedValue.COMPLEX_UNIT_SP, MainActivity.theme.songTextSize);
                cb.setChecked(true);
                cb.setMinLines(2);
                String text = "";
                // A device item's label is its title on the first line, then artist and album
                // joined by a spaced dash. Title T, artist A and album B give T, a newline, then A
                // - B. Title T and album B alone give T, a newline, then " - B". With no cached
                // data, the file name is used, and a newline plus a space gives it a second line.
                if (candidateItems.get(i).getItemType() == SourceItemAdapter.ItemType.DEVICE_ITEM.ordinal()) {
                    String path = candidateItems.get(i).getPath();
                    if (AlbumArtCache.getInstance().titles.containsKey(path)) {
                        text += AlbumArtCache.getInstance().titles.get(path) + "\n";
                    }
                    if (AlbumArtCache.getInstance().artists.containsKey(path)) {
                        text += AlbumArtCache.getInstance().artists.get(path);
                    }
                    if (AlbumArtCache.getInstance().albums.containsKey(path)) {
                        if (!text.equals("")) {
                            text += " - ";
                        }
                        text += AlbumArtCache.getInstance().albums.get(path);
                    }
                    if (text.equals("")) {
                        File file = new File(candidateItems.get(i).getPath());
                        text = file.getName() + "\n ";
                    }
                } else {
                    // Any other item type shows only its own title.
                    text = candidateItems.get(i).getTitle();
                }
                cb.setText(text);
                checkBoxes.add(cb);
                // The checkbox goes into the list before the layout, so its position in checkBoxes
                // equals its index in candidateItems.
                innerLayout.addView(checkBoxes.get(checkBoxes.size() - 1));
            }
            ScrollView scrollView = new ScrollView(new ContextThemeWrapper(activity, R.style.CustomDialogNew));
            scrollView.setFillViewport(true);
            scrollView.addView(innerLayout);
            layout.addView(scrollView);
            builder.setPositiveButton(resources.getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                   // Runs on the thread pool executor instead of the default serial one, so it
                   // does not wait behind other AsyncTasks. The task reads checkBoxes,
                   // candidateItems and selectedPlaylist as they are when it runs.
                   new AddNewPlaylistTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            });
            builder.setNegativeButton(resources.getString(R.string.cancel), null);
            builder.setView(layout);
            AlertDialog dialog = builder.create();
            dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
            dialog.show();
        }
    }

    /**
     * Second stage for ADD_FOLDER. It builds a DeviceItem for each file in activity.menuPath,
     * shows each one checked with select-all and select-none buttons, and OK starts AddFilesTask.
     * A null selectedPlaylist stops it before any work, while a folder with no matching files
     * still shows an empty list.
     */
    private void showFolderDialog() {
        if (selectedPlaylist == null) return;
        final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.CustomDialogNew));

        candidateItems = new ArrayList<MediaItem>();
        // menuPath must name a readable directory, because File.listFiles returns null
        // otherwise.
        for (File file : new File(activity.menuPath).listFiles()) {
            // Files whose FileUtils.audioType code is above 2 are left out, so they get neither a
            // candidate slot nor a checkbox.
            if (FileUtils.audioType(file) > 2) continue;
            String path = file.getAbsolutePath();
            // Same metadata fallback as the single-song path: an empty subtitle, and the file name
            // when no title is cached.
            String subtitle = AlbumArtCache.getInstance().subtitles.get(path);
            String title = AlbumArtCache.getInstance().titles.get(path);
            if (subtitle == null) {
                subtitle = "";
            }
            if (title == null) {
                title = new File(path).getName();
            }
            // Items keep the order listFiles returns, which is not sorted, and the checkbox loop
            // below keeps that order.
            candidateItems.add(new DeviceItem(title, subtitle, path, MainActivity.getInstance()));
        }
        final int dividerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, activity.resources.getDisplayMetrics());
        final int layoutMagin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, activity.resources.getDisplayMetrics());
        final LinearLayout layout = new LinearLayout(new ContextThemeWrapper(activity, R.style.CustomDialogNew));
        layout.setOrientation(LinearLayout.VERTICAL);
        final LinearLayout innerLayout = new LinearLayout(new ContextThemeWrapper(activity, R.style.CustomDialogNew));
        innerLayout.setOrientation(LinearLayout.VERTICAL);
        checkBoxes = new ArrayList<CheckBox>();
        for (int i = 0;i<candidateItems.size();i++) {
            if (i != 0) {
                View v = new View(activity);
                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dividerHeight);
                p.setMargins(layoutMagin, 0, layoutMagin, 0);
                v.setLayoutParams(p);
                v.setBackgroundColor(Color.DKGRAY);
                innerLayout.addView(v);
            }
            CheckBox cb = new CheckBox(new ContextThemeWrapper(activity, R.style.CustomDialogNew));
            cb.setTypeface(activity.typeface);
            cb.setTextSize(TypedValue.COMPLEX_UNIT_SP, MainActivity.theme.songTextSize);
            cb.setChecked(true);
            cb.setMinLines(2);
            String path = candidateItems.get(i).getPath();
            String text = "";
            if (candidateItems.get(i).getItemType() == SourceItemAdapter.ItemType.DEVICE_ITEM.ordinal()) {
                if (AlbumArtCache.getInstance().titles.containsKey(path)) {
                    text += AlbumArtCache.getInstance().titles.get(path) + "\n";
                }
                if (AlbumArtCache.getInstance().artists.containsKey(path)) {
                    text += AlbumArtCache.getInstance().artists.get(path);
                }
                if (AlbumArtCache.getInstance().albums.containsKey(path)) {
                    if (!text.equals("")) {
                        text += " - ";
                    }
                    text += AlbumArtCache.getInstance().albums.get(path);
                }
                if (text.equals("")) {
                    File file = new File(candidateItems.get(i).getPath());
                    text = file.getName() + "\n ";
                }
            } else {
                text = candidateItems.get(i).getTitle();
            }
            cb.setText(text);
            checkBoxes.add(cb);
            innerLayout.addView(checkBoxes.get(checkBoxes.size()-1));
        }
        ScrollView scrollView = new ScrollView(new ContextThemeWrapper(activity, R.style.CustomDialogNew));
        scrollView.setFillViewport(true);
        scrollView.addView(innerLayout);

        LinearLayout buttonLayout = new LinearLayout(new ContextThemeWrapper(activity, R.style.CustomDialogNew));
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);

        // One LayoutParams with weight 1 is shared by both buttons, so they split the row width
        // equally. The one-pixel vEdge between them has no weight.
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        layoutParams.weight = 1;

        final Button btnSelectAll = new Button(new ContextThemeWrapper(activity, R.style.CustomDialogNew));
        final Button btnSelectNone = new Button(new ContextThemeWrapper(activity, R.style.CustomDialogNew));

        btnSelectAll.setBackgroundResource(R.drawable.item_background_holo_dark);
        btnSelectNone.setBackgroundResource(R.drawable.item_background_holo_dark);

        btnSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts on the checkBoxes field at click time, which is this dialog's list as long
                // as no other checkbox dialog was built from this instance.
                for (CheckBox cb : checkBoxes) {
                    cb.setChecked(true);
                    cb.postInvalidate();
                }
            }
        });
        btnSelectNone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (CheckBox cb : checkBoxes) {
                    cb.setChecked(false);
                    cb.postInvalidate();
                }
            }
        });



        btnSelectAll.setLayoutParams(layoutParams);
        btnSelectNone.setLayoutParams(layoutParams);

        btnSelectAll.setText(R.string.selectAll);
        btnSelectNone.setText(R.string.selectNone);

        btnSelectAll.setTypeface(MainActivity.getInstance().typeface);
        btnSelectNone.setTypeface(MainActivity.getInstance().typeface);

        // hEdge is a one-pixel line under the button row. vEdge is a one-pixel line between the
        // two buttons.
        View hEdge = new View(activity);
        hEdge.setBackgroundColor(Color.DKGRAY);
        hEdge.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,1));

        View vEdge = new View(activity);
        vEdge.setBackgroundColor(Color.DKGRAY);
        vEdge.setLayoutParams(new LinearLayout.LayoutParams(1,LinearLayout.LayoutParams.MATCH_PARENT));

        buttonLayout.addView(btnSelectAll);
        buttonLayout.addView(vEdge);
        buttonLayout.addView(btnSelectNone);

        // Order is button row, divider, then the scrolling list, so the buttons stay in place
        // while the list scrolls.
        layout.addView(buttonLayout);
        layout.addView(hEdge);
        layout.addView(scrollView);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Runs on the thread pool. The progress dialog it shows blocks input until every
                // checked file has been written.
                new AddFilesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.setView(layout);
        AlertDialog dialog = builder.create();
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
        dialog.show();
    }

    /**
     * Second stage for ADD_CLOUD_FOLDER. It shows the same checkbox list as the folder dialog,
     * built from itemList, and AddCloudItemsTask adds entry i when checkbox i is checked. It needs
     * the third constructor so that itemList is set.
     */
    private void showCloudFolderDialog() {
        if (selectedPlaylist == null) return;
        final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.CustomDialogNew));
        final int dividerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, activity.resources.getDisplayMetrics());
        final int layoutMagin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, activity.resources.getDisplayMetrics());
        final LinearLayout layout = new LinearLayout(new ContextThemeWrapper(activity, R.style.CustomDialogNew));
        layout.setOrientation(LinearLayout.VERTICAL);
        final LinearLayout innerLayout = new LinearLayout(new ContextThemeWrapper(activity, R.style.CustomDialogNew));
        innerLayout.setOrientation(LinearLayout.VERTICAL);
        checkBoxes = new ArrayList<CheckBox>();
        for (int i = 0;i<itemList.size();i++) {
            if (i != 0) {
                View v = new View(activity);
                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dividerHeight);
                p.setMargins(layoutMagin, 0, layoutMagin, 0);
                v.setLayoutParams(p);
                v.setBackgroundColor(Color.DKGRAY);
                innerLayout.addView(v);
            }
            CheckBox cb = new CheckBox(new ContextThemeWrapper(activity, R.style.CustomDialogNew));
            cb.setTypeface(activity.typeface);
            cb.setTextSize(TypedValue.COMPLEX_UNIT_SP, MainActivity.theme.songTextSize);
            cb.setChecked(true);
            cb.setMinLines(2);
            String path = itemList.get(i).getPath();
            String text = "";
            // Same label rules as the other lists: cached title, artist and album for device
            // items, and getTitle for the rest.
            if (itemList.get(i).getItemType() == SourceItemAdapter.ItemType.DEVICE_ITEM.ordinal()) {
                if (AlbumArtCache.getInstance().titles.containsKey(path)) {
                    text += AlbumArtCache.getInstance().titles.get(path) + "\n";
                }
                if (AlbumArtCache.getInstance().artists.containsKey(path)) {
                    text += AlbumArtCache.getInstance().artists.get(path);
                }
                if (AlbumArtCache.getInstance().albums.containsKey(path)) {
                    if (!text.equals("")) {
                        text += " - ";
                    }
                    text += AlbumArtCache.getInstance().albums.get(path);
                }
                if (text.equals("")) {
                    File file = new File(itemList.get(i).getPath());
                    text = file.getName() + "\n ";
                }
            } else {
                text = itemList.get(i).getTitle();
            }
            cb.setText(text);
            checkBoxes.add(cb);
            innerLayout.addView(checkBoxes.get(checkBoxes.size()-1));
        }
        ScrollView scrollView = new ScrollView(new ContextThemeWrapper(activity, R.style.CustomDialogNew));
        scrollView.setFillViewport(true);
        scrollView.addView(innerLayout);

        LinearLayout buttonLayout = new LinearLayout(new ContextThemeWrapper(activity, R.style.CustomDialogNew));
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);

        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        layoutParams.weight = 1;

        final Button btnSelectAll = new Button(new ContextThemeWrapper(activity, R.style.CustomDialogNew));
        final Button btnSelectNone = new Button(new ContextThemeWrapper(activity, R.style.CustomDialogNew));

        btnSelectAll.setBackgroundResource(R.drawable.item_background_holo_dark);
        btnSelectNone.setBackgroundResource(R.drawable.item_background_holo_dark);

        btnSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (CheckBox cb : checkBoxes) {
                    cb.setChecked(true);
                    cb.postInvalidate();
                }
            }
        });
        btnSelectNone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (CheckBox cb : checkBoxes) {
                    cb.setChecked(false);
                    cb.postInvalidate();
                }
            }
        });



        btnSelectAll.setLayoutParams(layoutParams);
        btnSelectNone.setLayoutParams(layoutParams);

        btnSelectAll.setText(R.string.selectAll);
        btnSelectNone.setText(R.string.selectNone);

        btnSelectAll.setTypeface(MainActivity.getInstance().typeface);
        btnSelectNone.setTypeface(MainActivity.getInstance().typeface);

        View hEdge = new View(activity);
        hEdge.setBackgroundColor(Color.DKGRAY);
        hEdge.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,1));

        View vEdge = new View(activity);
        vEdge.setBackgroundColor(Color.DKGRAY);
        vEdge.setLayoutParams(new LinearLayout.LayoutParams(1,LinearLayout.LayoutParams.MATCH_PARENT));

        buttonLayout.addView(btnSelectAll);
        buttonLayout.addView(vEdge);
        buttonLayout.addView(btnSelectNone);

        layout.addView(buttonLayout);
        layout.addView(hEdge);
        layout.addView(scrollView);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                new AddCloudItemsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.setView(layout);
        AlertDialog dialog = builder.create();
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
        dialog.show();
    }

    /**
     * Second stage, called after a playlist button or the new-name dialog has set
     * selectedPlaylist, and it dispatches on type. Types without a case here, such as ADD_SONG,
     * REMOVE_SONG, REMOVE_PLAYLIST and ADD_CLOUD_ITEM, do nothing.
     */
    public final void showAddDialog() {
        switch (type) {
            case ADD_FOLDER:
            {
                showFolderDialog();
                break;
            }
            case ADD_QUEUE:
            {
                // The playlist list is normally dismissed by the button already, and dismiss on a
                // dismissed dialog has no effect.
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Reset on each call. Only entries that get a checkbox are added, which keeps
                // queueItems aligned with checkBoxes by index for AddQueueItemsTask.
                queueItems = new ArrayList<MediaItem>();
                // Without a chosen playlist nothing is shown, even though the previous dialog has
                // already been dismissed.
                if (selectedPlaylist != null) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.CustomDialogNew));
                    final int dividerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, activity.resources.getDisplayMetrics());
                    final int layoutMagin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, activity.resources.getDisplayMetrics());
                    final LinearLayout layout = new LinearLayout(new ContextThemeWrapper(activity, R.style.CustomDialogNew));
                    layout.setOrientation(LinearLayout.VERTICAL);
                    final LinearLayout innerLayout = new LinearLayout(new ContextThemeWrapper(activity, R.style.CustomDialogNew));
                    innerLayout.setOrientation(LinearLayout.VERTICAL);
                    checkBoxes = new ArrayList<CheckBox>();
                    // Reads the player's static current playlist at this moment. The task later
                    // uses the entries copied into queueItems, not the player list.
                    for (int i = 0;i<PlayerServiceNewN.playlist.size();i++) {
                        if (PlayerServiceNewN.playlist.get(i).getItemType() == SourceItemAdapter.ItemType.DEVICE_ITEM.ordinal()) {
                            // Device entries are skipped when the file no longer exists or when
                            // its audioType code is above 2.
                            if (!(new File(PlayerServiceNewN.playlist.get(i).getPath()).exists())) {
                                continue;
                            }
                            if (FileUtils.audioType(new File(PlayerServiceNewN.playlist.get(i).getPath())) > 2) continue;
                            if (i != 0) {
                                View v = new View(activity);
                                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dividerHeight);
                                p.setMargins(layoutMagin, 0, layoutMagin, 0);
                                v.setLayoutParams(p);
                                v.setBackgroundColor(Color.DKGRAY);
                                innerLayout.addView(v);
                            }
                            CheckBox cb = new CheckBox(new ContextThemeWrapper(activity, R.style.CustomDialogNew));
                            cb.setTypeface(activity.typeface);
                            cb.setTextSize(TypedValue.COMPLEX_UNIT_SP, MainActivity.theme.songTextSize);
                            cb.setChecked(true);
                            cb.setMinLines(2);
                            String text = "";
                            // The label is title and subtitle joined by a space when the title is
                            // not empty. Otherwise it is the file name, or the raw path if the
                            // file is gone, with a newline plus a space for a second line.
                            if (!PlayerServiceNewN.playlist.get(i).getTitle().equals("")) {
                                text += PlayerServiceNewN.playlist.get(i).getTitle() + " " + PlayerServiceNewN.playlist.get(i).getSubtitle();
                            } else {
                                File f = new File(PlayerServiceNewN.playlist.get(i).getPath());
                                if (f.exists()) {
                                    text = f.getName() + "\n ";
                                } else {
                                    text = PlayerServiceNewN.playlist.get(i).getPath()+ "\n ";
                                }
                            }
                            cb.setText(text);
                            checkBoxes.add(cb);
                            innerLayout.addView(checkBoxes.get(checkBoxes.size() - 1));
                            queueItems.add(PlayerServiceNewN.playlist.get(i));
                        } else {
                            if (i != 0) {
                                View v = new View(activity);
                                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dividerHeight);
                                p.setMargins(layoutMagin, 0, layoutMagin, 0);
                                v.setLayoutParams(p);
                                v.setBackgroundColor(Color.DKGRAY);
                                innerLayout.addView(v);
                            }
                            CheckBox cb = new CheckBox(new ContextThemeWrapper(activity, R.style.CustomDialogNew));
                            cb.setTypeface(activity.typeface);
                            cb.setTextSize(TypedValue.COMPLEX_UNIT_SP, MainActivity.theme.songTextSize);
                            cb.setChecked(true);
                            cb.setMinLines(2);
                            String text = PlayerServiceNewN.playlist.get(i).getTitle();
                            cb.setText(text);
                            checkBoxes.add(cb);
                            innerLayout.addView(checkBoxes.get(checkBoxes.size() - 1));
                            queueItems.add(PlayerServiceNewN.playlist.get(i));
                        }
                    }
                    ScrollView scrollView = new ScrollView(new ContextThemeWrapper(activity, R.style.CustomDialogNew));
                    scrollView.setFillViewport(true);
                    scrollView.addView(innerLayout);

                    LinearLayout buttonLayout = new LinearLayout(new ContextThemeWrapper(activity, R.style.CustomDialogNew));
                    buttonLayout.setOrientation(LinearLayout.HORIZONTAL);

                    final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);

                    layoutParams.weight = 1;

                    final Button btnSelectAll = new Button(new ContextThemeWrapper(activity, R.style.CustomDialogNew));
                    final Button btnSelectNone = new Button(new ContextThemeWrapper(activity, R.style.CustomDialogNew));

                    btnSelectAll.setBackgroundResource(R.drawable.item_background_holo_dark);
                    btnSelectNone.setBackgroundResource(R.drawable.item_background_holo_dark);

                    btnSelectAll.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            for (CheckBox cb : checkBoxes) {
                                cb.setChecked(true);
                                cb.postInvalidate();
                            }
                        }
                    });
                    btnSelectNone.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            for (CheckBox cb : checkBoxes) {
                                cb.setChecked(false);
                                cb.postInvalidate();
                            }
                        }
                    });



                    btnSelectAll.setLayoutParams(layoutParams);
                    btnSelectNone.setLayoutParams(layoutParams);

                    btnSelectAll.setText(R.string.selectAll);
                    btnSelectNone.setText(R.string.selectNone);

                    btnSelectAll.setTypeface(MainActivity.getInstance().typeface);
                    btnSelectNone.setTypeface(MainActivity.getInstance().typeface);

                    View hEdge = new View(activity);
                    hEdge.setBackgroundColor(Color.DKGRAY);
                    hEdge.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,1));

                    View vEdge = new View(activity);
                    vEdge.setBackgroundColor(Color.DKGRAY);
                    vEdge.setLayoutParams(new LinearLayout.LayoutParams(1,LinearLayout.LayoutParams.MATCH_PARENT));

                    buttonLayout.addView(btnSelectAll);
                    buttonLayout.addView(vEdge);
                    buttonLayout.addView(btnSelectNone);

                    layout.addView(buttonLayout);
                    layout.addView(hEdge);
                    layout.addView(scrollView);

                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            new AddQueueItemsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    });
                    builder.setNegativeButton(R.string.cancel, null);
                    builder.setView(layout);
                    // Assigned to the field so a later call can dismiss it. It is not cancelable,
                    // so back and outside taps do nothing and only its buttons close it.
                    dialog = builder.create();
                    this.dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
                    this.dialog.setCancelable(false);
                    this.dialog.show();
                }
                break;
            }
            case ADD_PLAYLIST:
            {
                showPlaylistCheckDialog();
                break;
            }
            case ADD_CLOUD_FOLDER:
            {
                showCloudFolderDialog();
                break;
            }
        }
    }

    ArrayList<String> playlistNames;
    /**
     * First stage for the four list types. It builds a scrolling column: a new-playlist button, a
     * RECENT group for the last-used playlist, and an ALL group with every playlist. Each playlist
     * button sets selectedPlaylist, stores it as lastplaylist and calls showAddDialog. The
     * new-playlist path asks for a name first.
     */
    private void showPlaylistListDialog() {
        // Local sizes from the activity's display metrics. smallTextSize is 12 dp and serves as
        // header top padding. The local padding of 6 dp shadows the 12 dp field, which is reached
        // as PlaylistDialog.this.padding.
        final int smallTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, MainActivity.getInstance().getResources().getDisplayMetrics());
        final int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, MainActivity.getInstance().getResources().getDisplayMetrics());
        final int paddingLeft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, MainActivity.getInstance().getResources().getDisplayMetrics());
        final LinearLayout layout = new LinearLayout(new ContextThemeWrapper(activity, R.style.CustomDialogNew));
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView textViewAll = new TextView(new ContextThemeWrapper(activity, R.style.CustomDialogNew));
        textViewAll.setTypeface(MainActivity.getInstance().typeface);
        textViewAll.setText(MainActivity.getInstance().getResources().getString(R.string.all) + ": ");
        textViewAll.setPadding(PlaylistDialog.this.padding, PlaylistDialog.this.padding, PlaylistDialog.this.padding, PlaylistDialog.this.padding);

        // Filled by the ALL loop below. Button ids are section indices into this list, and the
        // list is complete before the dialog is shown, so every click finds its entry.
        playlistNames = new ArrayList<>();
        ArrayList<String> entryValues = new ArrayList<>();

        MainActivity.getInstance().dbHelper.open();
        ArrayList<Section> sections = MainActivity.getInstance().dbHelper.loadPlaylists();
        MainActivity.getInstance().dbHelper.close();

        if (sections == null) {
            sections = new ArrayList<>();
        }
        newPlaylistName = generateNewPlaylistName(sections);
        final ArrayList<Button> buttons = new ArrayList<>();

        // Name written by earlier choices. Any section with this label also gets a button in the
        // RECENT group.
        String recentPlaylist = PreferenceManager.getDefaultSharedPreferences(activity).getString("lastplaylist", "");
        Button buttonNew = new Button(new ContextThemeWrapper(activity, R.style.CustomDialogNew));

        buttonNew.setBackgroundResource(R.drawable.item_background_holo_dark);
        buttonNew.setText(MainActivity.getInstance().getResources().getString(R.string.newPlaylist));
        buttonNew.setPadding(PlaylistDialog.this.padding, PlaylistDialog.this.padding, PlaylistDialog.this.padding, PlaylistDialog.this.padding);
        buttonNew.setTypeface(MainActivity.getInstance().typeface);
        buttonNew.setTextColor(Color.BLACK);
        // Unlike the list buttons, this path does not write lastplaylist. The typed name goes to
        // showAddDialog, and the task that follows passes it to insertPlaylistTitle.
        buttonNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                AlertDialog.Builder dialogNew = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.CustomDialogNew));
                final LinearLayout layout = new LinearLayout(new ContextThemeWrapper(activity, R.style.CustomDialogNew));
                layout.setOrientation(LinearLayout.VERTICAL);
                TextView tv = new TextView(new ContextThemeWrapper(activity, R.style.CustomDialogNew));
                tv.setTypeface(MainActivity.getInstance().typeface);
                tv.setText(R.string.nameNewPlaylist);
                tv.setPadding(PlaylistDialog.this.padding, PlaylistDialog.this.padding, PlaylistDialog.this.padding, PlaylistDialog.this.padding);
                final EditText et = new EditText(new ContextThemeWrapper(activity, R.style.CustomDialogNew));
                et.setText(newPlaylistName);
                et.setTypeface(MainActivity.getInstance().typeface);
                et.setPadding(PlaylistDialog.this.padding, PlaylistDialog.this.padding, PlaylistDialog.this.padding, PlaylistDialog.this.padding);
                layout.addView(tv);
                layout.addView(et);
                dialogNew.setView(layout);
                dialogNew.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Text is taken as typed and handed on unchanged to the second stage.
                        selectedPlaylist = et.getEditableText().toString();
                        showAddDialog();
                    }
                }).setNegativeButton(R.string.cancel, null);
                dialogNew.create().show();
            }
        });
        buttonNew.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        View seperator = new View(activity);
        seperator.setBackgroundColor(Color.DKGRAY);
        seperator.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));

        layout.addView(buttonNew);
        layout.addView(seperator);

        // Every section whose label equals the stored name gets its own RECENT header and button,
        // so duplicate labels repeat the group.
        for (int i = 0; i < sections.size(); i++) {

            if (sections.get(i).label.equals(recentPlaylist)) {
                TextView text = new TextView(new ContextThemeWrapper(activity, R.style.CustomDialogNew));
                text.setTypeface(MainActivity.getInstance().customTypeface, Typeface.BOLD);
                text.setText(MainActivity.getInstance().resources.getString(R.string.recentPlaylist).toUpperCase(Locale.getDefault()) + ":");
                text.setPadding(paddingLeft, smallTextSize, 0, padding);
                text.setTextColor(Color.DKGRAY);

                Button button = new Button(new ContextThemeWrapper(activity, R.style.CustomDialogNew));
                button.setTypeface(MainActivity.getInstance().typeface);
                button.setBackgroundResource(R.drawable.item_background_holo_light);
                button.setText(sections.get(i).label);
                // The id equals the section index, the same as the matching ALL button's id, so
                // both buttons look up the same entry in playlistNames.
                button.setId(i);
                button.setTextColor(Color.BLACK);
                button.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        int id = v.getId();
                        selectedPlaylist = playlistNames.get(id);
                        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("lastplaylist", selectedPlaylist).commit();
                        showAddDialog();
                    }
                });
                View v = new View(activity);
                v.setBackgroundColor(Color.DKGRAY);
                v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
                seperator = new View(activity);
                seperator.setBackgroundColor(Color.DKGRAY);
                seperator.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,1));
                buttons.add(button);
                layout.addView(text);
                layout.addView(v);
                layout.addView(button);
                layout.addView(seperator);
            }
        }

        // Builds playlistNames and one button per section in the order loadPlaylists returned. The
        // ALL header and its divider are added once, before the first button, and not at all when
        // there are no sections.
        for (int i = 0; i < sections.size(); i++) {
            playlistNames.add(sections.get(i).label);
            Button button = new Button(new ContextThemeWrapper(activity, R.style.CustomDialogNew));
            button.setBackgroundResource(R.drawable.item_background_holo_light);
            button.setTypeface(MainActivity.getInstance().typeface);
            button.setText(sections.get(i).label);
            button.setId(i);
            button.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            button.setTextColor(Color.BLACK);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    int id = v.getId();
                    selectedPlaylist = playlistNames.get(id);
                    PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("lastplaylist", selectedPlaylist).commit();
                    showAddDialog();
                }
            });
            buttons.add(button);
            if (i == 0) {
                TextView text = new TextView(new ContextThemeWrapper(activity, R.style.CustomDialogNew));
                text.setTypeface(MainActivity.getInstance().customTypeface, Typeface.BOLD);
                text.setText(MainActivity.getInstance().resources.getString(R.string.all).toUpperCase(Locale.getDefault()) + ":");
                text.setPadding(paddingLeft, smallTextSize, 0, padding);
                text.setTextColor(Color.DKGRAY);

                View v = new View(activity);
                v.setBackgroundColor(Color.DKGRAY);
                v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
                layout.addView(text);
                layout.addView(v);
            }
            seperator = new View(activity);
            seperator.setBackgroundColor(Color.DKGRAY);
            seperator.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,1));
            layout.addView(button);
            layout.addView(seperator);
        }

        // This builder shadows the dialog field. The listeners above use the field, which is
        // assigned right after create.
        AlertDialog.Builder dialog = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.CustomDialogNew));
        dialog.setNegativeButton(R.string.cancel, null);
        ScrollView scrollView = new ScrollView(new ContextThemeWrapper(activity, R.style.CustomDialogNew));
        scrollView.setFillViewport(true);
        // The whole column, including the new-playlist button, sits inside the ScrollView, so a
        // long list scrolls it all.
        scrollView.addView(layout);
        dialog.setView(scrollView);
        dialog.setNegativeButton(R.string.cancel, null);
        this.dialog = dialog.create();
        this.dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
        this.dialog.show();
    }

    /**
     * Writes the checked folder files to selectedPlaylist. A non-cancelable progress dialog is
     * shown on the UI thread before the work and dismissed in onPostExecute after it.
     */
    final class AddFilesTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;
        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(activity.getResources().getString(R.string.pleaseWait));
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // insertPlaylistTitle runs before any item is added, so the title is created even when
            // nothing is checked. The loop pairs checkbox i with candidateItems entry i.
            activity.dbHelper.open();
            DatabaseManager.insertPlaylistTitle(selectedPlaylist);
            for (int i = 0;i<checkBoxes.size();i++) {
                if (checkBoxes.get(i).isChecked()) {
                    activity.dbHelper.addToPlaylist(selectedPlaylist, candidateItems.get(i));
                    // lastplaylist is committed once per checked item, and not at all when nothing
                    // is checked.
                    PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("lastplaylist", selectedPlaylist).commit();
                }
            }
            activity.dbHelper.close();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Same steps as AddFilesTask, but it takes item i from itemList, the list passed to the third
     * constructor.
     */
    final class AddCloudItemsTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;
        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(activity.getResources().getString(R.string.pleaseWait));
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            activity.dbHelper.open();
            DatabaseManager.insertPlaylistTitle(selectedPlaylist);
            for (int i = 0;i<checkBoxes.size();i++) {
                if (checkBoxes.get(i).isChecked()) {
                    // Index i must stay within itemList, which holds because showCloudFolderDialog
                    // made exactly one checkbox per itemList entry.
                    activity.dbHelper.addToPlaylist(selectedPlaylist, itemList.get(i));
                    PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("lastplaylist", selectedPlaylist).commit();
                }
            }
            activity.dbHelper.close();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Copies the checked entries of another playlist into selectedPlaylist. It then hands a
     * Section holding the copied items to playbackController on the UI thread.
     */
    final class AddNewPlaylistTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;
        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(activity.getResources().getString(R.string.pleaseWait));
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            activity.dbHelper.open();
            DatabaseManager.insertPlaylistTitle(selectedPlaylist);
            long id = -1;
            ArrayList<MediaItem> list = new ArrayList<>();
            for (int i = 0;i<checkBoxes.size();i++) {
                if (checkBoxes.get(i).isChecked()) {
                    list.add(candidateItems.get(i));
                    // id keeps the value returned by the last addToPlaylist call. With nothing
                    // checked it stays -1, and no section is added.
                    id = activity.dbHelper.addToPlaylist(selectedPlaylist, candidateItems.get(i));
                    PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("lastplaylist", selectedPlaylist).commit();
                }
            }
            activity.dbHelper.close();
            // The section key is the text form of id, so 42 gives the key 42. The label is the
            // playlist name, and children is the list of copied items.
            final Section section = new Section(String.valueOf(id), selectedPlaylist);
            section.children = list;
            if (!list.isEmpty()) {
                // playbackController is changed through runOnUiThread because doInBackground runs
                // on a pool thread. A copy with nothing checked adds no section.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.playbackController.addItem(section);
                    }
                });
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Same steps as AddFilesTask, but it takes item i from queueItems, which holds only the queue
     * entries that were listed.
     */
    final class AddQueueItemsTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;
        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(activity.getResources().getString(R.string.pleaseWait));
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            activity.dbHelper.open();
            DatabaseManager.insertPlaylistTitle(selectedPlaylist);
            for (int i = 0;i<checkBoxes.size();i++) {
                if (checkBoxes.get(i).isChecked()) {
                    activity.dbHelper.addToPlaylist(selectedPlaylist, queueItems.get(i));
                    PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("lastplaylist", selectedPlaylist).commit();
                }
            }
            activity.dbHelper.close();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the UI thread after the writes finish, so the progress dialog closes only
            // when every checked entry has been added.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            super.onPostExecute(aVoid);
        }
    }

}
