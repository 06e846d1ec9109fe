/*
 * Shows the overflow menu for a cloud folder and carries out its four actions on the folder whose
 * id is held in the activity's localFolderPath. Making a shortcut stores the folder's title and id
 * in the SKYDRIVE table. Hiding stores its path in HIDDENFOLDERSSKYDRIVE, records it in the
 * activity's hidden lists and rebuilds the current adapter without it. Adding to a playlist or to
 * the queue runs a background task that lists the folder's songs through SkyDriveUtils.listSongs
 * while a cancellable progress dialog is shown, then hands the result to the activity on the UI
 * thread. Every action reads the shared MainActivity fields at click time, not at construction.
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

import de.renrira.adapter.SkyDriveFileAdapter;
import de.renrira.beat.DatabaseManager;
import de.renrira.beat.MainActivity;
import de.renrira.beat.R;
import de.renrira.model.MediaItem;
import de.renrira.model.SkydriveItem;
import de.renrira.onedrive.FileItem;
import de.renrira.onedrive.Item;
import de.renrira.utils.SkyDriveUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SkyDriveFolderMenuDialog extends AlertDialog implements
		android.view.View.OnClickListener {
	MainActivity activity;
	private Button addToPlaylistButton;
	private Button addFolderToQueueButton;
	private Button hideButton;
	private Button addShortcutButton;


	public SkyDriveFolderMenuDialog(final MainActivity mainActivity,
			int verticalPosition, int horizontalOffset) {
		super(mainActivity, R.style.CustomDialogNew);
		// This request has to come before setContentView in onCreate, which is why it sits in the
		// constructor.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowManager.LayoutParams wmlp = getWindow().getAttributes();
		activity = mainActivity;
		wmlp.gravity = Gravity.TOP | Gravity.RIGHT;

		wmlp.y = verticalPosition; // y position
		wmlp.x = horizontalOffset;
		getWindow().setAttributes(wmlp);

	}

	@Override
	protected final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_folder_item);
		// The shortcut and hide buttons keep the visibility set by the layout, while the other two
		// are forced visible.
		addShortcutButton = findViewById(R.id.add_shortcut);
        addShortcutButton.setTypeface(activity.typeface);
        addShortcutButton.setOnClickListener(this);

        addFolderToQueueButton = findViewById(R.id.addFolderToQueue);
        addFolderToQueueButton.setTypeface(activity.typeface);
        addFolderToQueueButton.setOnClickListener(this);
		addFolderToQueueButton.setVisibility(View.VISIBLE);


		addToPlaylistButton = findViewById(R.id.addToPlaylist);
		addToPlaylistButton.setTypeface(activity.typeface);
		addToPlaylistButton.setOnClickListener(this);
		addToPlaylistButton.setVisibility(View.VISIBLE);

		hideButton = findViewById(R.id.hide_this);
		hideButton.setTypeface(activity.typeface);
		hideButton.setOnClickListener(this);


    }

	@Override
	public final void onClick(final View view) {
		// The menu closes before any action runs, so the progress dialogs of the tasks appear on
		// their own.
		dismiss();
        if (view == addShortcutButton) {
            // store the folder as a shortcut
            activity.databaseManager.open();
            String title = activity.filterText;
            String driveId = activity.localFolderPath;
            DatabaseManager.createSkydriveTable();
            // The title and id are passed as bound parameters, so quotes in a folder name cannot
            // change the SQL text.
            SQLiteStatement statement = DatabaseManager.database.compileStatement("INSERT INTO SKYDRIVE (title,driveid) VALUES (?,?)");
            statement.bindString(1, title);
            statement.bindString(2, driveId);
            statement.execute();
            activity.databaseManager.close();
            // The shortcut list is reloaded only after the insert has run and the database is
            // closed again.
            activity.reloadShortcuts();
        }
        // The folder id is passed as the task parameter, so the listing uses the folder chosen at
        // this click. The thread pool executor lets the task run alongside other AsyncTasks
        // instead of queuing behind them on the serial executor.
        if (view == addToPlaylistButton)
			new LoadFolderToPlaylistTask().executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR,
					activity.localFolderPath);
		if (view == addFolderToQueueButton)
			new LoadFolderToQueueTask().executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR,
					activity.localFolderPath);
		if (hideButton == view) {
			// store the folder as hidden, replacing an older entry
			activity.databaseManager.open();
			String path = activity.localFolderPath;
			DatabaseManager.createHiddenSkydriveTable();
			// Any existing row for the path is deleted before the insert, so hiding the same
			// folder twice still leaves a single row.
			SQLiteStatement deleteStatement = DatabaseManager.database.compileStatement("DELETE FROM HIDDENFOLDERSSKYDRIVE where path = ?");
			deleteStatement.bindString(1, path);
			deleteStatement.execute();
			SQLiteStatement insertStatement = DatabaseManager.database.compileStatement("INSERT INTO HIDDENFOLDERSSKYDRIVE (path) VALUES (?)");
			insertStatement.bindString(1, path);
			insertStatement.execute();
			activity.databaseManager.close();
			// hiddenFolderPaths gets the path on every hide, while hiddenSkydriveFolders gets it
			// only when no entry already equals it. The loop below checks every entry without
			// stopping early.
			activity.hiddenFolderPaths.add(activity.localFolderPath);
			boolean notHiddenYet = true;
			for (String hiddenFolder : activity.hiddenSkydriveFolders) {
				notHiddenYet = hiddenFolder.equals(activity.localFolderPath) ? false : notHiddenYet;
			}
			if (notHiddenYet) {
				activity.hiddenSkydriveFolders.add(activity.localFolderPath);
			}
			// Any failure while rebuilding the list is swallowed, so the hidden state stays stored
			// even if the visible list is left as it was.
			try {
				// remove the folder from the list and rebuild it: visible folders first, then files
				SkyDriveFileAdapter adapter = activity.currentAdapter;
				String folderId = activity.localFolderPath;
				// This removes entries whose id equals the hidden folder's id, and the null check
				// steps over the padding entries.
				for (int i = 0; i < adapter.items.size(); i++) {
					if (adapter.items.get(i) != null && adapter.items.get(i).getId().equals(folderId)) {
						adapter.items.remove(i);
					}
				}
				List<Item> items = adapter.items;
				if (items.size() > 0) {
					// Stepping i back after each removal makes the next pass recheck the element
					// that moved into slot i, so runs of nulls are fully removed: [A, null, null,
					// B] becomes [A, B].
					for (int i = 0; i < items.size(); i++) {
						if (items.get(i) == null) {
							items.remove(i);
							i--;
						}
					}
					ArrayList<Item> folders = new ArrayList<>();
					ArrayList<Item> files = new ArrayList<>();
					// A folder is kept only if its id is not in the hidden list, which now
					// includes the folder just hidden. Any other item is kept only when
					// getMediaType returns 2 or less.
					for (Item item : items) {
						if (SkyDriveUtils.isFolder(item)) {
							boolean visible = true;
							for (int j = 0; j < adapter.activity.hiddenSkydriveFolders.size(); j++) {
								if (item.getId().equals(adapter.activity.hiddenSkydriveFolders.get(j))) {
									visible = false;
								}
							}
							if (visible) {
								folders.add(item);
							}
							continue;
						}
						if (SkyDriveUtils.getMediaType(item) <= 2) {
							files.add(item);
						}
					}
					Collections.sort(folders, new SkyDriveUtils.ItemComparator());
					Collections.sort(files, new SkyDriveUtils.ItemComparator());
					if (adapter.items == null) {
						adapter.items = new ArrayList<>();
					}
					adapter.items.clear();
					for (Item item : folders) {
						adapter.items.add(item);
					}
					// Padding with null keeps the folder block at an even length, so the files
					// start at an even index: with 3 visible folders, a null is added to make 4
					// and the files begin at index 4. The final pad does the same for the whole
					// list.
					if (!SkyDriveFileAdapter.isEven(adapter.items.size())) {
						adapter.items.add(null);
					}
					for (Item item : files) {
						adapter.items.add(item);
					}
					if (!SkyDriveFileAdapter.isEven(adapter.items.size())) {
						adapter.items.add(null);
					}
					adapter.notifyDataSetChanged();
				}
			} catch (Throwable ignored) {
			}
		}
	}

	/**
	 * Lists a folder's songs in the background and passes the file entries to
	 * activity.addCloudFolder as playlist items.
	 */
	final class LoadFolderToPlaylistTask extends
			AsyncTask<String, Object, ArrayList<Item>> {
		/**
		 * This holds the task so the progress dialog's cancel listener can reach it, and it is set
		 * in onPreExecute.
		 */
		LoadFolderToPlaylistTask task;

		@Override
		protected final ArrayList<Item> doInBackground(
				final String... param) {
			ArrayList<Item> items = loadFolderSongs(param);
			return items;
		}

		@Override
		protected final void onPostExecute(ArrayList<Item> items) {

			if (items != null) {
				// Unlike the listing, the folder id here is read from the activity again when the
				// task finishes. It is stored in each SkydriveItem along with the item's name and
				// id.
				String folderId = activity.localFolderPath;
				ArrayList<MediaItem> mediaItems = new ArrayList<>();
				for (Item item : items) {
					// Only FileItem entries become playlist items, so folders and nulls in the
					// listing are skipped.
					if (item != null && item instanceof FileItem) {
						mediaItems.add(new SkydriveItem(item.getName(), "",
								item.getId(), MainActivity.getInstance(), folderId));
					}
				}
				activity.addCloudFolder(mediaItems);
			}

			// When the task is cancelled, onPostExecute does not run, and the dialog has already
			// been closed by the cancel itself.
			if (progressDialog != null)
				progressDialog.dismiss();
			super.onPostExecute(items);
		}

		ProgressDialog progressDialog;

		@Override
		protected final void onPreExecute() {
			task = this;
			progressDialog = new ProgressDialog(activity);
			progressDialog.setMessage(activity.getResources().getString(R.string.pleaseWait));
			progressDialog.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// cancel(true) interrupts the background thread, and a cancelled task runs
					// onCancelled instead of onPostExecute, so nothing is added.
					task.cancel(true);
				}
			});
			progressDialog.show();

			super.onPreExecute();
		}

		/**
		 * Only the first parameter is used, and a failed listing returns null, which onPostExecute
		 * treats as nothing to add.
		 */
		private ArrayList<Item> loadFolderSongs(final String... param) {
			ArrayList<Item> items = null;
			try {
				items = SkyDriveUtils.listSongs(param[0], activity);
			} catch (Throwable e) {
				e.printStackTrace();
			}

			return items;
		}
	}

	/**
	 * Follows the same flow as the playlist task, but the listed items go unfiltered to
	 * AddItemsToQueue with the folder id read at completion and false.
	 */
	final class LoadFolderToQueueTask extends
			AsyncTask<String, Object, ArrayList<Item>> {

		LoadFolderToQueueTask task;
		@Override
		protected final ArrayList<Item> doInBackground(
				final String... param) {
			ArrayList<Item> items = loadFolderSongs(param);
			return items;
		}

		@Override
		protected final void onPostExecute(ArrayList<Item> items) {

			if (items != null) {
				activity.AddItemsToQueue(items, activity.localFolderPath, false);
			}

			if (progressDialog != null)
				progressDialog.dismiss();

			super.onPostExecute(items);
		}
		ProgressDialog progressDialog;
		@Override
		protected final void onPreExecute() {
			task = this;
			progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(activity.getResources().getString(R.string.pleaseWait));
			progressDialog.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					task.cancel(true);
				}
			});
			progressDialog.show();

			super.onPreExecute();
		}

		private ArrayList<Item> loadFolderSongs(final String... param) {
			ArrayList<Item> items = null;
			try {
				items = SkyDriveUtils.listSongs(param[0], activity);
			} catch (Throwable e) {
				e.printStackTrace();
			}

			return items;
		}
	}
}
