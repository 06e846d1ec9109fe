/*
 * Shows a popup menu in the top-right corner for the Google Drive folder whose id the activity
 * holds in driveFolderPath, and acts on the button that is clicked. Saving a shortcut and hiding
 * write to the GOOGLEDRIVE and HIDDENFOLDERSDRIVE tables between dbHelper.open() and close().
 * Queueing and adding to a playlist start an AsyncTask that lists the folder's children off the
 * main thread and passes them to the activity in onPostExecute. Hiding also rebuilds the Drive
 * adapter's list in place, so the folder disappears without a new fetch. Every button reads its
 * inputs from fields of the shared MainActivity, so driveFolderPath and driveFileTitle must be set
 * before the dialog is shown.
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

import com.google.api.services.drive.model.File;

import de.renrira.adapter.DriveFileAdapter;
import de.renrira.beat.DatabaseManager;
import de.renrira.beat.MainActivity;
import de.renrira.beat.R;
import de.renrira.model.DriveItem;
import de.renrira.model.MediaItem;
import de.renrira.utils.DriveUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class DriveFolderMenuDialog extends AlertDialog implements
		View.OnClickListener
{
	/**
	 * Source of the typeface, database helper, folder id, excluded ids and Drive adapter that
	 * every button uses; it is set once in the constructor.
	 */
	MainActivity activity;
	private Button hideButton;
	private Button addToQueueButton;
	private Button addToPlaylistButton;

	/**
	 * With right gravity, rightMargin is an offset from the right edge and topMargin an offset
	 * from the top. The title feature is requested here because it must be requested before any
	 * content is set.
	 */
	public DriveFolderMenuDialog(final MainActivity a, final int topMargin, final int rightMargin) {
		super(a, R.style.CustomDialogNew);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		activity = a;
		params.gravity = (Gravity.TOP | Gravity.RIGHT);
		params.y = topMargin;
		params.x = rightMargin;
		getWindow().setAttributes(params);
	}

	private Button shortcutButton;

	@Override
	protected final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must contain add_shortcut, addFolderToQueue, addToPlaylist and hide_this, or
		// the lookups below return null and the setTypeface calls throw.
		setContentView(R.layout.more_folder_item);
		shortcutButton = (Button) findViewById(R.id.add_shortcut);
		shortcutButton.setTypeface(activity.typeface);
		shortcutButton.setOnClickListener(this);

		addToQueueButton = (Button) findViewById(R.id.addFolderToQueue);
		addToQueueButton.setTypeface(activity.typeface);
		addToQueueButton.setOnClickListener(this);
		addToQueueButton.setVisibility(View.VISIBLE);

		addToPlaylistButton = (Button) findViewById(R.id.addToPlaylist);
		addToPlaylistButton.setTypeface(activity.typeface);
		addToPlaylistButton.setOnClickListener(this);
		addToPlaylistButton.setVisibility(View.VISIBLE);

		hideButton = (Button) findViewById(R.id.hide_this);
		hideButton.setTypeface(activity.typeface);
		hideButton.setOnClickListener(this);

	}

	@Override
	public final void onClick(final View src) {
		// The menu closes before any branch runs, so it is gone even if a branch throws. Branches
		// are chosen by comparing the clicked view by identity.
		dismiss();
		if (src == shortcutButton) {
			MainActivity a = activity;
			// The shortcut row binds the title to the first placeholder and the folder id to the
			// second. buildDrawerItems runs after the helper is closed, so the drawer is rebuilt
			// once the new row is written.
			a.dbHelper.open();
			DatabaseManager.createGoogleDriveTable();
			SQLiteStatement statement = DatabaseManager.database
					.compileStatement("INSERT INTO GOOGLEDRIVE (title,driveid) VALUES (?,?)");
			statement.bindString(1, a.driveFileTitle);
			statement.bindString(2, a.driveFolderPath);
			statement.execute();
			a.dbHelper.close();
			a.buildDrawerItems();
		}

		if (src == addToQueueButton) {
			// The folder id is the task's only argument. THREAD_POOL_EXECUTOR lets the listing run
			// alongside other AsyncTasks instead of queueing behind them on the serial executor.
			new DriveFolderQueueTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, activity.driveFolderPath);
		}
		if (src == addToPlaylistButton) {
			new DriveFolderPlaylistTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, activity.driveFolderPath);
		}
		if (hideButton == src) {
			MainActivity a = activity;
			a.dbHelper.open();
			DatabaseManager.createHiddenDriveTable();
			// Deleting before inserting leaves exactly one row for this path, even if the folder
			// was hidden before.
			SQLiteStatement deleteStatement = DatabaseManager.database
					.compileStatement("DELETE FROM HIDDENFOLDERSDRIVE where path = ?");
			deleteStatement.bindString(1, a.driveFolderPath);
			deleteStatement.execute();
			SQLiteStatement insertStatement = DatabaseManager.database
					.compileStatement("INSERT INTO HIDDENFOLDERSDRIVE (path) VALUES (?)");
			insertStatement.bindString(1, a.driveFolderPath);
			insertStatement.execute();
			a.dbHelper.close();
			// listed stays true only when the id is not yet in folderPaths, so the in-memory list
			// of excluded ids gains no duplicate.
			boolean listed = true;
			for (String s : a.folderPaths) {
				if (s.equals(a.driveFolderPath)) {
					listed = false;
				}
			}
			if (listed) {
				a.folderPaths.add(a.driveFolderPath);
			}

			try {
				DriveFileAdapter adapter = a.driveAdapter;
				String path = a.driveFolderPath;
				// Removes the entry whose id equals the hidden folder's id. Null padding entries
				// are skipped by the null check.
				for (int i = 0; i < adapter.files.size(); i++) {
					File folder = adapter.files.get(i);
					if (folder != null) {
						if (folder.getId().equals(path)) {
							adapter.files.remove(i);
						}
					}
				}
				List<File> folders = adapter.files;
				if (folders.size() > 0) {
					// Strips the null padding left by the previous layout. The i-- re-checks the
					// index that the next element has shifted into.
					for (int i = 0; i < folders.size(); i++) {
						if (folders.get(i) == null) {
							folders.remove(i);
							i--;
						}
					}
					ArrayList<File> foldersList = new ArrayList<>();
					ArrayList<File> songsList = new ArrayList<>();
					ArrayList<File> sharedFoldersList = new ArrayList<>();
					ArrayList<File> sharedSongsList = new ArrayList<>();
					// Puts each file into one of four groups. Shared items are those with a
					// non-null sharedWithMeDate. Folders whose id is in folderPaths are left out,
					// and non-folders are kept only when DriveUtils.audioType returns 2 or less.
					for (File folder : folders) {
						if (folder.getSharedWithMeDate() != null) {
							if (DriveUtils.isFolder(folder)) {
								boolean add = true;
								for (int i = 0; i < adapter.activity.folderPaths.size(); i++) {
									if (folder.getId().equals(
											adapter.activity.folderPaths.get(i)))
										add = false;
								}
								if (add)
									sharedFoldersList.add(folder);
							}
							else {
								int songType = DriveUtils.audioType(folder);
								if (songType <= 2) {
									sharedSongsList.add(folder);
								}
							}
						}
						else {
							if (DriveUtils.isFolder(folder)) {
								boolean add = true;
								for (int i = 0; i < adapter.activity.folderPaths.size(); i++) {
									if (folder.getId().equals(
											adapter.activity.folderPaths.get(i)))
										add = false;
								}
								if (add)
									foldersList.add(folder);

							}
							else {
								int songType = DriveUtils.audioType(folder);
								if (songType <= 2) {
									songsList.add(folder);
								}
							}

						}
					}

					// Each group is sorted by title. The groups are then appended in this order:
					// shared folders, own folders, shared songs, own songs.
					Collections.sort(sharedFoldersList,
							new DriveUtils.DriveFileTitleComparator());
					Collections.sort(foldersList, new DriveUtils.DriveFileTitleComparator());
					Collections.sort(sharedSongsList,
							new DriveUtils.DriveFileTitleComparator());
					Collections.sort(songsList, new DriveUtils.DriveFileTitleComparator());
					if (adapter.files == null)
						adapter.files = new ArrayList<File>();
					adapter.files.clear();
					// each group is padded with null to an even count
					for (File sharedFolder : sharedFoldersList) {
						adapter.files.add(sharedFolder);
					}
					// Example: 3 shared folders give size 3, so a null brings it to 4 and the
					// first own folder lands on an even index. With 2 shared folders nothing is
					// added.
					if (!DriveFileAdapter.isEven(adapter.files.size()))
						adapter.files.add(null);
					for (File folder : foldersList) {
						adapter.files.add(folder);
					}
					if (!DriveFileAdapter.isEven(adapter.files.size()))
						adapter.files.add(null);
					for (File sharedSong : sharedSongsList) {
						adapter.files.add(sharedSong);
					}
					if (!DriveFileAdapter.isEven(adapter.files.size()))
						adapter.files.add(null);
					for (File song : songsList) {
						adapter.files.add(song);
					}
					if (!DriveFileAdapter.isEven(adapter.files.size()))
						adapter.files.add(null);
					// Redraws the list from the rebuilt files. Any exception in the rebuild is
					// caught and ignored, and the database change above still stands.
					adapter.notifyDataSetChanged();

				}
			} catch (Throwable ex) {

			}

		}

	}

	/**
	 * Lists the folder's children on a worker thread. Back on the main thread, it wraps every
	 * non-null, non-folder child in a DriveItem and hands the batch to activity.addCloudFolder. A
	 * progress dialog covers the wait, and cancelling that dialog cancels the task.
	 */
	final class DriveFolderPlaylistTask extends
			AsyncTask<String, Void, ArrayList<File>>
	{
		ProgressDialog progressDialog;
		/**
		 * Holds this task so that the anonymous cancel listener can reach it.
		 */
		DriveFolderPlaylistTask task;

		@Override
		protected final ArrayList<File> doInBackground(String... whichDrive) {
			String selectedDrive = whichDrive[0];
			ArrayList<File> list = null;

			try {
				// Any failure while listing is printed and leaves the result null, which
				// onPostExecute treats as nothing to add.
				list = DriveUtils.listChildren(selectedDrive);
			} catch (Throwable e) {
				e.printStackTrace();
			}
			return list;
		}

		@Override
		protected final void onPostExecute(ArrayList<File> results) {
			if (results != null)
			{

				final MainActivity a = activity;
				// Each DriveItem gets the child's title and id, plus the parent folder id as it
				// stands in the activity when the result arrives.
				final String path = a.driveFolderPath;
				ArrayList<MediaItem> items = new ArrayList<MediaItem>();
				for (File f : results) {
					if (f != null && !DriveUtils.isFolder(f)) {
						DriveItem item = new DriveItem(f.getTitle(), "", f.getId(), MainActivity.getInstance(), path);
						items.add(item);
					}
				}
				a.addCloudFolder(items);
			}
			// The progress dialog is dismissed whether or not any results came back.
			if (progressDialog != null)
				progressDialog.dismiss();
			super.onPostExecute(results);
		}

		@Override
		protected final void onPreExecute() {
			task = this;
			progressDialog = new ProgressDialog(activity);
			progressDialog.setMessage(activity.getResources().getString(
					R.string.pleaseWait));
			progressDialog.setOnCancelListener(new OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					// cancel(true) interrupts the worker thread. AsyncTask then calls onCancelled
					// instead of onPostExecute, so no items are added.
					task.cancel(true);
				}
			});
			progressDialog.show();
			super.onPreExecute();
		}

	}

	/**
	 * Uses the same listing and progress flow as the playlist task. It passes the raw child list,
	 * the folder id and false to activity.addDriveFiles, with no filtering here.
	 */
	final class DriveFolderQueueTask extends
			AsyncTask<String, Void, ArrayList<File>>
	{
		ProgressDialog progressDialog;
		DriveFolderQueueTask task;

		@Override
		protected final ArrayList<File> doInBackground(String... whichDrive) {
			String selectedDrive = whichDrive[0];
			ArrayList<File> list = null;

			try {
				list = DriveUtils.listChildren(selectedDrive);
			} catch (Throwable e) {
				e.printStackTrace();
			}
			return list;
		}

		@Override
		protected final void onPostExecute(ArrayList<File> results) {
			if (results != null)
			{
				activity.addDriveFiles(results, activity.driveFolderPath, false);
			}
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			super.onPostExecute(results);
		}

		@Override
		protected final void onPreExecute() {
			task = this;
			progressDialog = new ProgressDialog(activity);
			progressDialog.setMessage(activity.getResources().getString(
					R.string.pleaseWait));
			progressDialog.setOnCancelListener(new OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					task.cancel(true);
				}
			});
			progressDialog.show();
			super.onPreExecute();
		}

	}

}
