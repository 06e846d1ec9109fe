/*
 * Shows a dialog for the cache size limit in megabytes, stored under the preference key
 * "CACHELIMITNEW". A switch turns the limit on or off, and a text field holds the number. Toggling
 * the switch writes the preference at once. Pressing OK parses the field and stores it, then
 * starts AlbumArtCache cleanup and refreshes the open drawer. Nonzero values below 100 are then
 * raised to 100.
 */
package de.renrira.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import de.renrira.beat.AlbumArtCache;
import de.renrira.beat.MainActivity;
import de.renrira.beat.R;

public final class CacheLimitDialog {
    Context context;

    public CacheLimitDialog(Context context) {
        this.context=context;
    }

    public final void showCacheLimitDialog() {
        final String cacheLimitForAllClouds=context.getResources().getString(R.string.cacheLimitForAllClouds);
        final String unlimited=context.getResources().getString(R.string.unlimited);
        LayoutInflater inflater = LayoutInflater.from(context);
        View promptsView = inflater.inflate(R.layout.cache_dialog, null);

        // Views come from the cache_dialog layout: the switch is the title row, tv is the message
        // label, and ed is the number field.
        final Switch sw = promptsView.findViewById(R.id.tvTitle);
        final TextView tv = promptsView.findViewById(R.id.tvMessage);
        final EditText ed = promptsView.findViewById(R.id.edLimit);

        sw.setTypeface(MainActivity.getInstance().typeface);
        tv.setTypeface(MainActivity.getInstance().typeface);
        ed.setTypeface(MainActivity.getInstance().typeface);

        sw.setText(cacheLimitForAllClouds);
        tv.setText(unlimited);
        ed.setText(""+Settings.getCacheLimitMb());
        sw.setTextColor(Color.BLACK);
        tv.setTextColor(Color.BLACK);
        ed.setTextColor(Color.BLACK);


        // A stored limit of 0 is shown as the switch-off state, with the label and field hidden.
        if(Settings.getCacheLimitMb() == 0)
        {
            tv.setVisibility(View.GONE);
            ed.setVisibility(View.GONE);
            sw.setChecked(false);
        }
        else
        {
            sw.setChecked(true);
        }

        // Each toggle writes 200 (on) or 0 (off) to the preference immediately, before OK is
        // pressed, and Cancel does not revert that write. The field text is set to the same value,
        // so pressing OK afterwards stores it again.
        sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked)
                {
                    Settings.getPreferences().edit().putInt("CACHELIMITNEW", 200).commit();
                    tv.setVisibility(View.VISIBLE);
                    ed.setVisibility(View.VISIBLE);
                    ed.setText("200");
                }
                else
                {
                    Settings.getPreferences().edit().putInt("CACHELIMITNEW", 0).commit();
                    tv.setVisibility(View.GONE);
                    ed.setVisibility(View.GONE);
                    ed.setText("0");
                }
            }
        });



        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(
                context, R.style.CustomDialogNew));


        alertDialogBuilder.setView(promptsView);

        alertDialogBuilder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try
                        {
                            // An empty or non-numeric field makes parseInt throw. The catch below
                            // then shows the error toast, and nothing from the field is stored.
                            int x= Integer.parseInt(ed.getEditableText().toString());
                            Settings.getPreferences().edit().putInt("CACHELIMITNEW", x).commit();
                            AlbumArtCache.getInstance();
                            // Cleanup is started after x is stored and before the raise to 100
                            // below.
                            AlbumArtCache.startCacheCleanup();
                            // The drawer is only refreshed when the MainActivity instance and its
                            // drawer exist and the drawer is open at the start edge.
                            if(MainActivity.getInstance() != null && MainActivity.getInstance().drawerLayout != null && MainActivity.getInstance().drawerLayout.isDrawerOpen(Gravity.START))
                                MainActivity.getInstance().updateDrawer();
                            // values below the minimum are raised to 100
                            if(x != 0 && x < 100) {
                                // Example: entering 50 first stores 50, then overwrites it with
                                // 100 and shows the minimum toast. Negative input such as -5 also
                                // meets the condition, while 0 is kept as entered.
                                Settings.getPreferences().edit().putInt("CACHELIMITNEW", 100).commit();
                                Toast.makeText(context, R.string.minimumCache, Toast.LENGTH_LONG).show();
                            }
                        }
                        catch (Throwable t)
                        {
                            // Catching Throwable means any failure in the steps above, including
                            // cleanup or the drawer refresh, shows the same generic error toast.
                            Toast.makeText(context, R.string.error, Toast.LENGTH_LONG).show();;
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null);

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }
}
