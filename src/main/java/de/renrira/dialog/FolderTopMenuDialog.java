/*
 * Lays out a popup of folder actions anchored top-right. In onCreate it shows the remove-root
 * button only when menuPath equals an entry of the freshly loaded rootPaths. Each click closes the
 * dialog, then calls into mainActivity to scan, sort, add a shortcut, open a PlaylistDialog in
 * ADD_FOLDER mode, remove a root or hide the folder. Removing and hiding edit shared mainActivity
 * lists, then strip the folder from the visible adapters inside try blocks that swallow errors.
 */
package de.renrira.dialog;

import android.app.AlertDialog;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import de.renrira.beat.MainActivity;
import de.renrira.beat.R;
import de.renrira.utils.PlaylistDialog;

/**
 * Menu for the folder currently open in the file browser. Every action reads
 * mainActivity.menuPath at click time.
 */
public final class FolderTopMenuDialog extends AlertDialog implements View.OnClickListener {
    MainActivity mainActivity;
    String title = "";
    private Button shortcutButton, removeRootPathButton, addToPlaylistButton, sortingButton, playNowButton, addFolderToQueueButton, hideButton;
    protected String selectedPath = null;
    int textPadding;

    /**
     * With RIGHT|TOP gravity, x is measured in from the right edge and y down from the top, both
     * in pixels.
     */
    public FolderTopMenuDialog(MainActivity mainActivity, int y, int x) {
        super(mainActivity, R.style.CustomDialogNew);
        this.mainActivity = mainActivity;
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
        // 12dp converted to pixels for this screen and truncated to int: 24 at density 2.0, 18 at
        // density 1.5.
        textPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                mainActivity.getResources().getDisplayMetrics());
        setContentView(R.layout.more_folder_top);
        shortcutButton = (Button) this.findViewById(R.id.add_shortcut);
        shortcutButton.setTypeface(mainActivity.typeface);
        shortcutButton.setOnClickListener(this);
        addFolderToQueueButton = (Button) this.findViewById(R.id.addFolderToQueue);
        addFolderToQueueButton.setTypeface(mainActivity.typeface);
        addFolderToQueueButton.setOnClickListener(this);
        addFolderToQueueButton.setVisibility(View.VISIBLE);
        sortingButton = (Button) this.findViewById(R.id.sorting_top);
        sortingButton.setTypeface(mainActivity.typeface);
        sortingButton.setOnClickListener(this);
        sortingButton.setVisibility(View.VISIBLE);
        hideButton = (Button) this.findViewById(R.id.hide_this);
        hideButton.setTypeface(mainActivity.typeface);
        hideButton.setOnClickListener(this);
        playNowButton = (Button) this.findViewById(R.id.playNow);
        playNowButton.setTypeface(mainActivity.typeface);
        playNowButton.setOnClickListener(this);
        playNowButton.setVisibility(View.GONE);

        addToPlaylistButton = (Button) this.findViewById(R.id.addToPlaylist);
        addToPlaylistButton.setTypeface(mainActivity.typeface);
        addToPlaylistButton.setOnClickListener(this);
        addToPlaylistButton.setVisibility(View.VISIBLE);
        removeRootPathButton = (Button) this.findViewById(R.id.removeRootPath);
        removeRootPathButton.setTypeface(mainActivity.typeface);
        removeRootPathButton.setOnClickListener(this);
        // Hidden by default, this button is shown only when menuPath matches a stored root
        // path, so only root folders can be removed.
        removeRootPathButton.setVisibility(View.GONE);
        // Reloads rootPaths before comparing, so visibility follows the stored list; matching is
        // exact string equality, so "/a/b/" and "/a/b" differ.
        mainActivity.loadRootPaths();
        for (int x = 0; x < mainActivity.rootPaths.size(); x++) {
            if (mainActivity.menuPath.equals(mainActivity.rootPaths.get(x))) {
                removeRootPathButton.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    public final void onClick(View v) {
        // Dismissed first; every action reads menuPath from mainActivity at this moment.
        dismiss();
        if (v == addFolderToQueueButton) {
            MainActivity.scanFolder(mainActivity.menuPath);
        }
        if (v == playNowButton) {
            MainActivity.scanFolder2((mainActivity.menuPath));
        }
        if (v == sortingButton) {
            mainActivity.showSortDialog();
        }

        if (v == removeRootPathButton) {
            // Entries equal to menuPath are dropped from rootPaths before saveRootPaths stores the
            // list.
            for (int x = 0; x < mainActivity.rootPaths.size(); x++) {
                if (mainActivity.menuPath.equals(mainActivity.rootPaths.get(x))) {
                    mainActivity.rootPaths.remove(x);
                }
            }
            mainActivity.saveRootPaths();
            // Removes the folder from listAdapter by path when a shown file has that absolute
            // path; errors are ignored so selectDrawerItem(-101) still runs afterwards.
            try {
                for (int x = 0; x < mainActivity.listAdapter.getCount(); x++) {
                    if (mainActivity.listAdapter.getFileAt(x).getAbsolutePath().equals(mainActivity.menuPath)) {
                        mainActivity.listAdapter.removeByPath(mainActivity.menuPath);
                    }
                }
            } catch (Throwable t) {
            }
            mainActivity.selectDrawerItem(-101);
        }

        if (v == addToPlaylistButton) {
            new PlaylistDialog(mainActivity, PlaylistDialog.DialogType.ADD_FOLDER,
                    mainActivity.menuPath, null).showDialog();
        }
        if (v == shortcutButton) {
            mainActivity.addFolderToLibrary();
        }
        if (hideButton == v) {
            // The stored hide and the list refresh come first; the loops below then remove entries
            // matching menuPath from listAdapter2, adapterRef and listAdapter.
            mainActivity.addHiddenFolder();
            mainActivity.refreshFolderLists();
            // Each adapter has its own try, so a failure in one, such as a null adapter, does not
            // skip the others; only this block prints its stack trace.
            try {
                for (int x = 0; x < mainActivity.listAdapter2.getCount(); x++) {
                    // Entries are pairs whose second value is the path compared with menuPath.
                    if (mainActivity.listAdapter2.getEntry(x).second.equals(mainActivity.menuPath)) {
                        mainActivity.listAdapter2.removeItem(mainActivity.listAdapter2.getEntry(x));
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
            try {
                for (int x = 0; x < mainActivity.adapterRef.getCount(); x++) {
                    if (mainActivity.adapterRef.getEntry(x).second.equals(mainActivity.menuPath)) {
                        mainActivity.adapterRef.removeItem(mainActivity.adapterRef.getEntry(x));
                    }
                }
            } catch (Throwable t) {
            }
            try {
                for (int x = 0; x < mainActivity.listAdapter.getCount(); x++) {
                    if (mainActivity.listAdapter.getFileAt(x).getAbsolutePath().equals(mainActivity.menuPath)) {
                        mainActivity.listAdapter.removeByPath(mainActivity.menuPath);
                    }
                }
            } catch (Throwable t) {
            }


        }
    }
}
