/*
 * Single-action popup that clears the recent list. It reuses the folder menu layout, relabels that
 * layout's root-path button as the clear-recent action, and hides the shortcuts button. A click
 * dismisses the popup. For the clear button it then drops the RECENT table between an open and a
 * close of the activity's database helper.
 */
package de.renrira.drawer;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import de.renrira.beat.DatabaseManager;
import de.renrira.beat.MainActivity;
import de.renrira.beat.R;

public final class ClearRecentDialog extends AlertDialog implements OnClickListener {

    private Button hideShortcutsButton;
    private Button clearRecentButton;
    MainActivity activity;

    /**
     * The constructor pins the popup top-left at the caller's y and converts 290 dp to pixels for
     * x, before any content exists.
     */
    public ClearRecentDialog(final Context context, int y, MainActivity mainActivity) {
        super(context, R.style.CustomDialogNew);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams wmlp = getWindow().getAttributes();
        wmlp.gravity = Gravity.TOP | Gravity.LEFT;
        wmlp.y = y; //y position
        wmlp.x = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                290, mainActivity.getResources().getDisplayMetrics());
        getWindow().setAttributes(wmlp);
        activity = mainActivity;
    }

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_folder);

        /* household chores (layout/theming) */
        clearRecentButton = (Button) findViewById(R.id.set_root_path);
        clearRecentButton.setTypeface(activity.typeface);
        clearRecentButton.setOnClickListener(this);
        // The text is set here because the reused layout's button carries a different label.
        clearRecentButton.setText(MainActivity.getInstance().resources.getString(R.string.clearRecent));
        hideShortcutsButton = (Button) findViewById(R.id.hide_shortcuts);
        // GONE rather than INVISIBLE, so the unused button takes no space in the reused layout.
        hideShortcutsButton.setVisibility(View.GONE);
    }

    @Override
    public final void onClick(View v) {
        dismiss();

        if (v == clearRecentButton) {
            activity.dbHelper.open();
            // IF EXISTS lets a repeated clear succeed when the table is already gone.
            DatabaseManager.database.execSQL("DROP TABLE IF EXISTS RECENT");
            activity.dbHelper.close();
        }
    }

}
