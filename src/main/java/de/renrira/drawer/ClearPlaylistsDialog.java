/*
 * Popup menu for playlists with two actions. Import hands off to AlbumArtCache's scan dialog.
 * Clear removes all playlist data from the database by reading each id from the title table,
 * dropping the matching per-playlist table, then dropping the title table and emptying
 * dbHelper.knownTables. Both buttons share onClick, which dismisses the popup before acting.
 */
package de.renrira.drawer;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import de.renrira.beat.AlbumArtCache;
import de.renrira.beat.DatabaseManager;
import de.renrira.beat.MainActivity;
import de.renrira.beat.R;

public final class ClearPlaylistsDialog extends AlertDialog implements OnClickListener {

    MainActivity activity;
    public ClearPlaylistsDialog(final Context context, int y, MainActivity mainActivity) {
        super(context, R.style.CustomDialogNew);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams wmlp = getWindow().getAttributes();
        wmlp.gravity = Gravity.TOP | Gravity.LEFT;
        wmlp.y = y; //y position
        // The popup is pinned to the top-left corner, at the given y and 290 dp in from the left.
        // The dp value is converted to pixels for the screen density.
        wmlp.x = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                290, mainActivity.getResources().getDisplayMetrics());
        getWindow().setAttributes(wmlp);
        activity = mainActivity;
    }
    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_playlist_drawer);

        /* household chores (layout/theming) */
        importButton = (Button) findViewById(R.id.importmthreeu);
        importButton.setTypeface(MainActivity.getInstance().typeface);
        importButton.setText(R.string.importmthreeu);
        importButton.setOnClickListener(this);

        clearAllButton = (Button) findViewById(R.id.clearAllPlaylists);
        clearAllButton.setTypeface(MainActivity.getInstance().typeface);
        clearAllButton.setText(R.string.clearAllPlaylists);
        clearAllButton.setOnClickListener(this);
    }
    Button importButton;
    Button clearAllButton;
    @Override
    public final void onClick(View v) {
        dismiss();
        if (v == importButton) {
            AlbumArtCache.getInstance().showScanDialog(activity);
        }
        if (v == clearAllButton) {
            // The helper is opened around the whole clear and closed afterwards. This close runs
            // even when a SQLiteException was caught and ignored.
            activity.dbHelper.open();
            try {
                String[] columns = {"id", "title"};
                Cursor cursor = DatabaseManager.database.query("PLAYLISTSTITLEHOLDER", columns, null, null, null, null, null);
                cursor.moveToFirst();
                // drop every playlist table, then the table holding the playlist titles
                while (!cursor.isAfterLast()) {
                    // The id is read before the cursor advances. For example, id 7 drops table
                    // 'playlistholder7'. An empty title table skips the loop entirely.
                    long id = cursor.getLong(cursor.getColumnIndex("id"));
                    cursor.moveToNext();
                    DatabaseManager.database.execSQL("DROP TABLE IF EXISTS 'playlistholder" + id + "'");
                }
                // The title table is dropped only after the loop has finished reading every id
                // from it.
                DatabaseManager.database.execSQL("DROP TABLE IF EXISTS PLAYLISTSTITLEHOLDER");
                // The helper's knownTables set is emptied once the tables it may list have been
                // dropped.
                activity.dbHelper.knownTables.clear();
                // A failure while closing the cursor is ignored.
                try {
                    cursor.close();
                } catch (Throwable e) {
                }
            } catch (SQLiteException e) {
            }
            activity.dbHelper.close();
        }
    }

}
