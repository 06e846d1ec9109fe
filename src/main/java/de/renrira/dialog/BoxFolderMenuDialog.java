/*
 * Shows an untitled popup anchored top-right with four actions for one Box folder, whose value in
 * mainActivity.boxFolderPath is both stored as a path and compared with item ids. Shortcut and
 * hide write to the BOX and HIDDENFOLDERSBOX tables on the UI thread. Hide also updates
 * mainActivity.hiddenBoxPaths, drops the folder from mainActivity.boxAdapter and restarts the Box
 * loader. The other two actions list the folder through BoxItemHelper on a pool thread. Back on
 * the UI thread they pass the result to mainActivity, as BoxItem2 entries for addCloudFolder or as
 * raw objects for addBoxFiles.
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

import com.box.boxjavalibv2.dao.BoxTypedObject;

import de.renrira.adapter.BoxFileAdapter;
import de.renrira.beat.DatabaseManager;
import de.renrira.beat.MainActivity;
import de.renrira.beat.R;
import de.renrira.model.BoxItem2;
import de.renrira.model.MediaItem;
import de.renrira.utils.BoxItemHelper;

import java.util.ArrayList;
import java.util.List;

public final class BoxFolderMenuDialog extends AlertDialog implements View.OnClickListener {
    MainActivity mainActivity;

    private Button shortcutButton;
    private Button folderButton;
    private Button addToPlaylistButton;
    private Button hideButton;

    /**
     * Because gravity is RIGHT|TOP, x and y are pixel offsets from the top-right corner, so a
     * larger x moves the popup further left.
     */
    public BoxFolderMenuDialog(MainActivity mainActivity, int y, int x) {
        super(mainActivity, R.style.CustomDialogNew);
        this.mainActivity = mainActivity;
        // Must come before setContentView in onCreate; Android rejects a feature request once
        // content has been added.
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
        // All four buttons are looked up in more_folder_item, which the Dropbox folder menu also
        // uses; a missing id gives null and the setTypeface call after it throws.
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
        // The popup closes before any work; every branch reads its inputs from mainActivity rather
        // than from this dialog, so dismissal does not affect them.
        dismiss();
        if (v == shortcutButton) {

            // The helper is opened and the BOX table prepared before the insert, and closed before
            // buildDrawerItems. Each tap inserts a new row with dialogMessage as title; no
            // existing path is looked up.
            mainActivity.dbHelper.open();
            String title = mainActivity.dialogMessage;
            String path = mainActivity.boxFolderPath;
            DatabaseManager.createBoxTable();
            SQLiteStatement statement = DatabaseManager.database.compileStatement("INSERT INTO BOX (title,path) VALUES (?,?)");
            statement.bindString(1, title);
            statement.bindString(2, path);
            statement.execute();
            mainActivity.dbHelper.close();
            mainActivity.buildDrawerItems();
        }
        if (v == addToPlaylistButton) {
            // The id travels as a one-element String array that loadItems reads at index 0;
            // THREAD_POOL_EXECUTOR runs the task alongside other AsyncTasks rather than queued
            // behind them.
            new BoxFolderLoadTask().executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR, new String[]{mainActivity.boxFolderPath});
        }
        if (v == folderButton) {
            new BoxFolderQueueTask().executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR, new String[]{mainActivity.boxFolderPath});
        }
        if (hideButton == v) {
            // Deleting before inserting leaves exactly one HIDDENFOLDERSBOX row for this path,
            // however often hide is tapped.
            mainActivity.dbHelper.open();
            String path = mainActivity.boxFolderPath;
            DatabaseManager.createHiddenBoxTable();
            SQLiteStatement deleteStatement = DatabaseManager.database.compileStatement("DELETE FROM HIDDENFOLDERSBOX where path = ?");
            deleteStatement.bindString(1, path);
            deleteStatement.execute();
            SQLiteStatement insertStatement = DatabaseManager.database.compileStatement("INSERT INTO HIDDENFOLDERSBOX (path) VALUES (?)");
            insertStatement.bindString(1, path);
            insertStatement.execute();
            mainActivity.dbHelper.close();
            // The path joins the in-memory hiddenBoxPaths only when no equal string is already
            // there, in step with the single stored row.
            boolean add = true;
            for (String s : mainActivity.hiddenBoxPaths) {
                if (s.equals(mainActivity.boxFolderPath)) {
                    add = false;
                }
            }
            if (add) {
                mainActivity.hiddenBoxPaths.add(mainActivity.boxFolderPath);
            }
            // Removes the adapter entry whose id equals the folder value and hands the list back
            // through setItems; any Throwable, such as a null adapter, is ignored so the loader
            // restart still runs.
            try {
                BoxFileAdapter adapter = mainActivity.boxAdapter;
                String folderPath = mainActivity.boxFolderPath;
                for (int i = 0; i < adapter.items.size(); i++) {
                    if (adapter.items.get(i) != null && adapter.items.get(i).getId().equals(folderPath)) {
                        adapter.items.remove(i);
                    }
                }
                adapter.setItems(adapter.items);
            } catch (Throwable t) {
            }
            mainActivity.boxLoader.getLoaderManager().restartLoader(mainActivity.loaderId, null, mainActivity.boxLoader);
        }

    }

    /**
     * asynctask
     */

    final class BoxFolderLoadTask extends AsyncTask {

        ProgressDialog _progressDialog;
        /**
         * Lets the anonymous cancel listener reach this task; assigned in onPreExecute before the
         * listener is installed.
         */
        BoxFolderLoadTask self;

        @Override
        protected final void onPreExecute() {
            self = this;
            // onPreExecute runs on the UI thread before doInBackground. Cancelling this dialog
            // calls cancel(true), and AsyncTask then calls onCancelled instead of onPostExecute,
            // so nothing is added.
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


            super.onPreExecute();
        }

        /**
         * Runs on the worker thread; any Throwable from listFolderItems is printed and replaced by
         * null, which onPostExecute treats as nothing to add.
         */
        private List<com.box.boxjavalibv2.dao.BoxTypedObject> loadItems(String... id2) {

            String id = id2[0];
            List<com.box.boxjavalibv2.dao.BoxTypedObject> items;
            try {
                items = BoxItemHelper.listFolderItems(id, mainActivity);
            } catch (Throwable t) {
                t.printStackTrace();
                items = null;
            }
            return items;
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            // The raw AsyncTask receives the String[] built in onClick as its varargs array, so
            // the cast to String[] succeeds at runtime.
            return loadItems((String[]) params);
        }

        @Override
        protected final void onPostExecute(Object result) {
            List<BoxTypedObject> boxItems = (List<BoxTypedObject>) result;
            if (boxItems != null) {
                MainActivity activity = mainActivity;
                // Read at completion from mainActivity, not from the id the task started with, so
                // a change made meanwhile is what each item gets.
                String folderPath = mainActivity.boxFolderPath;
                ArrayList<MediaItem> mediaItems = new ArrayList<>();
                for (BoxTypedObject object : boxItems) {
                    if (object != null) {
                        String name = BoxItemHelper.getItemName(object);
                        // Nulls are skipped first; only objects with a getAudioFormatRank of at
                        // most 2 become BoxItem2 entries, so one ranked 3 is left out.
                        if (BoxItemHelper.getAudioFormatRank(object) <= 2) {
                            mediaItems.add(new BoxItem2(name, "", BoxItemHelper.getItemId(object), MainActivity.getInstance(), folderPath));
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
    };


    /**
     * Loads the same listing as BoxFolderLoadTask, but passes the raw Box objects to addBoxFiles
     * instead of building BoxItem2 entries.
     */
    final class BoxFolderQueueTask extends AsyncTask {

        ProgressDialog _progressDialog;
        BoxFolderQueueTask self;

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


            super.onPreExecute();
        }

        private List<com.box.boxjavalibv2.dao.BoxTypedObject> loadItems(String... id2) {

            String id = id2[0];
            List<com.box.boxjavalibv2.dao.BoxTypedObject> items;
            try {
                items = BoxItemHelper.listFolderItems(id, mainActivity);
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
            // As in the load task, a null list means the listing failed: nothing reaches
            // addBoxFiles, but the progress dialog is still dismissed.
            List<BoxTypedObject> boxItems = (List<BoxTypedObject>) result;
            if (boxItems != null) {
                mainActivity.addBoxFiles(boxItems, mainActivity.boxFolderPath, false);
            }
            if (_progressDialog != null) {
                _progressDialog.dismiss();
            }

            super.onPostExecute(result);
        }
    };

}
