/*
 * Shows a popup menu for a local folder and sends each button to an activity method, or to a list
 * edit, for the path in activity.menuPath. onCreate reloads the root paths and shows the remove
 * button only when menuPath is one of them. Removing a root drops it from rootPaths, saves the
 * list and takes the folder out of the local file list. Hiding records the folder through the
 * activity and refreshes the folder list. It then removes entries with that path from the Dropbox,
 * Box and local adapters, each in its own try block, so a failure in one does not stop the others.
 */
package de.renrira.dialog;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import de.renrira.beat.MainActivity;
import de.renrira.beat.R;
import de.renrira.utils.PlaylistDialog;

import java.io.File;

/**
 * Popup menu for the folder in activity.menuPath. It is anchored to the top-right corner of
 * the screen.
 */
public final class FolderMenuDialog extends AlertDialog implements
		View.OnClickListener {

	MainActivity activity;

	private Button removeRootButton;

	private Button addToPlaylistButton;

	private Button sortingButton;

	private Button hideButton;

	private Button addFolderToQueueButton;

	private Button addShortcutButton;

	/**
	 * y and x are offsets from the top-right corner. The title feature is requested before any
	 * content is set, as the platform requires.
	 */
	public FolderMenuDialog(MainActivity a, int y, int x) {
		super(a, R.style.CustomDialogNew);
		activity = a;
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.gravity = (Gravity.TOP | Gravity.RIGHT);
		params.y = y;
		params.x = x;
		getWindow().setAttributes(params);
	}

	@Override
	protected final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_folder_top);
		addShortcutButton = (Button) findViewById(R.id.add_shortcut);
		addShortcutButton.setTypeface(activity.typeface);
		addShortcutButton.setOnClickListener(this);

		addFolderToQueueButton = (Button) findViewById(R.id.addFolderToQueue);
		addFolderToQueueButton.setTypeface(activity.typeface);
		addFolderToQueueButton.setOnClickListener(this);
		addFolderToQueueButton.setVisibility(View.VISIBLE);

		sortingButton = (Button) findViewById(R.id.sorting_top);
		sortingButton.setTypeface(activity.typeface);
		sortingButton.setOnClickListener(this);
		sortingButton.setVisibility(View.VISIBLE);

		hideButton = (Button) findViewById(R.id.hide_this);
		hideButton.setTypeface(activity.typeface);
		hideButton.setOnClickListener(this);

		addToPlaylistButton = (Button) findViewById(R.id.addToPlaylist);
		addToPlaylistButton.setTypeface(activity.typeface);
		addToPlaylistButton.setOnClickListener(this);
		addToPlaylistButton.setVisibility(View.VISIBLE);

		removeRootButton = (Button) findViewById(R.id.removeRootPath);
		removeRootButton.setTypeface(activity.typeface);
		removeRootButton.setOnClickListener(this);
		removeRootButton.setVisibility(View.GONE);

		// only offer removal when the current folder is one of the root paths
		activity.loadRootPaths();
		for (int i = 0; i < activity.rootPaths.size(); i++) {
			if (activity.menuPath.equals(activity.rootPaths.get(i))) {
				removeRootButton.setVisibility(View.VISIBLE);
			}
		}

	}

	@Override
	public final void onClick(final View src) {
		// The menu closes first, and each later branch compares the clicked view by identity.
		dismiss();
		if (src == addFolderToQueueButton) {
			MainActivity
					.scanFolder(activity.menuPath);
		}
		if (src == sortingButton) {
			activity.showSortDialog();
		}
		if (src == removeRootButton) {
			// Entries equal to menuPath are removed, and saveRootPaths then stores the shortened
			// list.
			for (int i = 0; i < activity.rootPaths.size(); i++) {
				if (activity.menuPath.equals(activity.rootPaths
						.get(i))) {
					activity.rootPaths.remove(i);
				}
			}
			activity.saveRootPaths();
			try {
				// Compares each entry's absolute path to menuPath and calls removeByPath on a
				// match. Exceptions are ignored, and the root list has already been saved by then.
				for (int i = 0; i < activity.listAdapter.getCount(); i++) {
					File file = activity.listAdapter.getFileAt(i);
					if (file.getAbsolutePath().equals(
							activity.menuPath)) {
						activity.listAdapter
								.removeByPath(activity.menuPath);
					}
				}

			} catch (Throwable ex) {

			}
		}
		if (src == addToPlaylistButton) {
			// ADD_FOLDER mode receives the folder path, and the last argument is null.
			new PlaylistDialog(activity, PlaylistDialog.DialogType.ADD_FOLDER, activity.menuPath,
					null).showDialog();
		}
		if (src == addShortcutButton) {
			activity.addFolderToLibrary();
		}

		if (hideButton == src) {

			// Both calls take no arguments, so they work only from activity state such as
			// menuPath.
			activity.addHiddenFolder();

			activity.refreshFolderList();
			try {

				// Dropbox entries match on their path field and Box entries on their id, both
				// compared with menuPath.
				for (int i = 0; i < activity.dropboxAdapter.getCount(); i++) {
					if (activity.dropboxAdapter.getFile(i).path.equals(activity.menuPath)) {
						activity.dropboxAdapter
								.fileItems.remove(activity.dropboxAdapter
										.getFile(i));
					}
				}
			} catch (Throwable e) {

			}
			try {

				for (int i = 0; i < activity.boxAdapter.getCount(); i++) {
					if (activity.boxAdapter.items.get(i).getId().equals(activity.menuPath)) {
						activity.boxAdapter
								.items.remove(activity.boxAdapter
										.items.get(i));
					}
				}
			} catch (Throwable e) {

			}

			try {

				// Uses the same absolute-path match and removeByPath call as the root-removal
				// branch.
				for (int i = 0; i < activity.listAdapter.getCount(); i++) {
					File file = activity.listAdapter.getFileAt(i);
					if (file.getAbsolutePath().equals(
							activity.menuPath)) {
						activity.listAdapter
								.removeByPath(activity.menuPath);
					}
				}

			} catch (Throwable ex) {

			}

		}

	}
}
