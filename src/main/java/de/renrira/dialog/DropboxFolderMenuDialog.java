/*
 * Gives one Dropbox folder, identified by mainActivity.dropboxFolderPath, the same four-action
 * popup that the Box folder menu shows. Shortcut and hide write to the DROPBOX and
 * HIDDENFOLDERSDROPBOX tables on the UI thread. Hide then records the path in
 * mainActivity.boxPaths, removes the matching entry from mainActivity.dropboxAdapter and restarts
 * the Dropbox loader. The two list actions run DropboxUtils.listFolder2 on a pool thread. Back on
 * the UI thread they pass either DropboxItem entries named by the last path segment to
 * addCloudFolder, or the raw DbxFileInfo list to addDropboxFiles.
 */
package de.renrira.dialog;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.dropbox.sync.android.DbxFileInfo;

import de.renrira.adapter.DropboxFileAdapter;
import de.renrira.beat.DatabaseManager;
import de.renrira.beat.MainActivity;
import de.renrira.beat.R;
import de.renrira.model.DropboxItem;
import de.renrira.model.MediaItem;
import de.renrira.utils.DropboxUtils;

import java.util.ArrayList;
import java.util.List;

public final class DropboxFolderMenuDialog extends AlertDialog implements View.OnClickListener {
    MainActivity mainActivity;

    private Button shortcutButton;
    private Button folderButton;
    private Button addToPlaylistButton;
    private Button hideButton;

    /**
     * With RIGHT|TOP gravity, x counts pixels in from the right edge and y pixels down from the
     * top.
     */
    public DropboxFolderMenuDialog(MainActivity mainActivity, int y, int x) {
        super(mainActivity, R.style.CustomDialogNew);
        this.mainActivity = mainActivity;
        // Has to precede setContentView in onCreate, or Android refuses the no-title request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams wmlp = getWindow().getAttributes();
        wmlp.gravity = Gravity.RIGHT | Gravity.TOP;
        wmlp.y = y;   //y position
        wmlp.x = x;   //x position
        getWindow().setAttributes(wmlp);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the same more_folder_item layout as the Box folder menu, so all four ids must
        // resolve there or the setTypeface calls fail on null.
        setContentView(R.layout.more_folder_item);
        shortcutButton = (Button) this.findViewById(R.id.add_shortcut);
        shortcutButton.setTypeface(mainActivity.typeface);
        shortcutButton.setOnClickListener(this);
        folderButton = (Button) this.findViewById(R.id.addFolderToQueue);
        folderButton.setTypeface(mainActivity.typeface);
        folderButton.setOnClickListener(this);
        folderButton.setVisibility(View.VISIBLE);
        addToPlaylistButton = (Button) this.findViewById(R.id.addToPlaylist);
        addToPlaylistButton.setTypeface(mainActivity.typeface);
        addToPlaylistButton.setOnClickListener(this);
        addToPlaylistButton.setVisibility(View.VISIBLE);
        hideButton = (Button) this.findViewById(R.id.hide_this);
        hideButton.setTypeface(mainActivity.typeface);
        hideButton.setOnClickListener(this);
    }


    @Override
    public final void onClick(View v) {
        // Closing first is harmless because every branch takes its data from mainActivity fields.
        dismiss();
        if (v == shortcutButton) {

            // Stores dropboxTitle and the folder path in DROPBOX after createDropboxTable, with
            // the helper open only for the statement. A repeated tap adds another row; nothing
            // checks for an existing path.
            mainActivity.dbHelper.open();
            String title = mainActivity.dropboxTitle;
            String path = mainActivity.dropboxFolderPath;
            DatabaseManager.createDropboxTable();
            SQLiteStatement statement = DatabaseManager.database.compileStatement("INSERT INTO DROPBOX (title,path) VALUES (?,?)");
            statement.bindString(1, title);
            statement.bindString(2, path);
            statement.execute();
            mainActivity.dbHelper.close();
            mainActivity.buildDrawerItems();
        }
        if (v == addToPlaylistButton) {
            // The path is wrapped in a one-element String array; loadItems uses index 0, and the
            // pool executor keeps this task from waiting behind serial AsyncTasks.
            new DropboxFolderLoadTask().executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR, new String[]{mainActivity.dropboxFolderPath});
        }
        if (v == folderButton) {
            new DropboxFolderQueueTask().executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR, new String[]{mainActivity.dropboxFolderPath});
        }

        if (hideButton == v) {
            mainActivity.dbHelper.open();
            String path = mainActivity.dropboxFolderPath;
            DatabaseManager.createHiddenDropboxTable();
            // Removing any existing row before inserting keeps one HIDDENFOLDERSDROPBOX row per
            // path.
            SQLiteStatement deleteStatement = DatabaseManager.database.compileStatement("DELETE FROM HIDDENFOLDERSDROPBOX where path = ?");
            deleteStatement.bindString(1, path);
            deleteStatement.execute();
            SQLiteStatement insertStatement = DatabaseManager.database.compileStatement("INSERT INTO HIDDENFOLDERSDROPBOX (path) VALUES (?)");
            insertStatement.bindString(1, path);
            insertStatement.execute();
            mainActivity.dbHelper.close();
            // mainActivity.boxPaths gets the path only if no equal string is present yet, so
            // repeated hides leave one entry.
            boolean add = true;
            for (String s : mainActivity.boxPaths) {
                if (s.equals(mainActivity.dropboxFolderPath)) {
                    add = false;
                }
            }
            if (add) {
                mainActivity.boxPaths.add(mainActivity.dropboxFolderPath);
            }
            // Strips the adapter entry whose path equals the folder path and passes the list back
            // to setFiles; any Throwable, including a null adapter, is ignored so the loader
            // restart below still happens.
            try {
                DropboxFileAdapter adapter = mainActivity.dropboxAdapter;
                String folderPath = mainActivity.dropboxFolderPath;
                for (int i = 0; i < adapter.fileItems.size(); i++) {
                    if (adapter.fileItems.get(i) != null && adapter.fileItems.get(i).path.equals(folderPath)) {
                        adapter.fileItems.remove(i);
                    }
                }
                adapter.setFiles(adapter.fileItems);
            } catch (Throwable t) {
            }
            mainActivity.dropboxLoader.getLoaderManager().restartLoader(mainActivity.loaderId, null, mainActivity.dropboxLoader);
        }

    }

    /**
     * asynctask
     */

    final class DropboxFolderLoadTask extends AsyncTask {

        ProgressDialog _progressDialog;
        /**
         * Reference used by the cancel listener's anonymous class; set at the start of
         * onPreExecute.
         */
        DropboxFolderLoadTask self;

        @Override
        protected final void onPreExecute() {
            self = this;
            _progressDialog = new ProgressDialog(mainActivity);
            _progressDialog.setMessage(mainActivity.getResources().getString(R.string.pleaseWait));
            // Cancelling the progress dialog cancels the task with interruption, so AsyncTask
            // calls onCancelled rather than onPostExecute and no items are added.
            _progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    self.cancel(true);
                }

            });
            _progressDialog.show();
            super.onPreExecute();
        }

        /**
         * Runs off the UI thread; any Throwable from listFolder2 is printed and turned into null,
         * which onPostExecute skips.
         */
        private List<DbxFileInfo> loadItems(String... fileIds) {
            String fileId = fileIds[0];
            List<DbxFileInfo> items;
            try {
                items = DropboxUtils.listFolder2(fileId, mainActivity);
            } catch (Throwable t) {
                t.printStackTrace();
                items = null;
            }
            return items;
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            // The array passed in onClick is really a String[], so this cast of the raw Object[]
            // parameter holds.
            return loadItems((String[]) params);
        }

        @Override
        protected final void onPostExecute(Object result) {
            List<DbxFileInfo> dropboxItems = (List<DbxFileInfo>) result;
            if (dropboxItems != null) {
                MainActivity activity = mainActivity;
                // Taken from mainActivity when the task finishes, so every item's parent is
                // whatever folder path is current at that moment.
                String folderPath = mainActivity.dropboxFolderPath;
                ArrayList<MediaItem> mediaItems = new ArrayList<>();
                for (DbxFileInfo info : dropboxItems) {
                    if (info != null) {
                        // file name is the part after the last slash
                        String name = info.path.toString();
                        // For "/Music/a.mp3" the last slash is at 6, and 7 < 12, so the name
                        // becomes "a.mp3"; for "/Music/" (7 is not below 7) or a path without a
                        // slash, the whole path stays as the name.
                        int lastIndexOf = name.lastIndexOf("/");
                        if (lastIndexOf >= 0 && lastIndexOf + 1 < name.length()) {
                            lastIndexOf++;
                            name = name.substring(lastIndexOf, name.length());
                        }
                        // Only entries whose audioType is at most 2 become DropboxItems; a value
                        // of 3 leaves the entry out.
                        if (DropboxUtils.audioType(info) <= 2) {
                            mediaItems.add(new DropboxItem(name, "", info.path.toString(), MainActivity.getInstance(), folderPath));
                        }
                    }
                }
                activity.addCloudFolder(mediaItems);
            }
            if (_progressDialog != null) {
                _progressDialog.dismiss();
            }

            super.onPostExecute(result);
        }
    }



    final class DropboxFolderQueueTask extends AsyncTask {

        ProgressDialog _progressDialog;
        DropboxFolderQueueTask self;

        @Override
        protected final void onPreExecute() {
            self = this;
            _progressDialog = new ProgressDialog(mainActivity);
            _progressDialog.setMessage(mainActivity.getResources().getString(R.string.pleaseWait));
            _progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    self.cancel(true);
                }

            });
            _progressDialog.show();
            super.onPreExecute();
        }

        private List<DbxFileInfo> loadItems(String... fileIds) {
            String fileId = fileIds[0];
            List<DbxFileInfo> items;
            try {
                items = DropboxUtils.listFolder2(fileId, mainActivity);
            } catch (Throwable t) {
                t.printStackTrace();
                items = null;
            }
            return items;
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            return loadItems((String[]) params);
        }

        @Override
        protected final void onPostExecute(Object result) {
            // A null list means listing failed: addDropboxFiles is not called, but the progress
            // dialog still closes.
            List<DbxFileInfo> dropboxItems = (List<DbxFileInfo>) result;
            if (dropboxItems != null) {
                mainActivity.addDropboxFiles(dropboxItems, mainActivity.dropboxFolderPath, false);
            }
            if (_progressDialog != null) {
                _progressDialog.dismiss();
            }
            super.onPostExecute(result);
        }
    }
}
