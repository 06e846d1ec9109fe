/*
 * Shows a dialog for picking the placeholder background image: a spinner over the built-in
 * placeholders, plus buttons for the system gallery, reset and cancel. Choosing a spinner entry
 * copies that raw resource into the art cache as ph<index>.jpg and saves its path and index. It
 * then reloads the default folder art and applies the current background. Reset stores index -1
 * and path "NONE". Cancel writes back savedImageIndex and savedImagePath from ThemeDialogs and
 * reloads the same way. The gallery button starts an image pick whose result goes to the activity.
 */
package de.renrira.utils;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import de.renrira.beat.AlbumArtCache;
import de.renrira.beat.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class GalleryDialogClick implements View.OnClickListener {

    final ThemeDialogs dialogs;

    public GalleryDialogClick(ThemeDialogs dialogs){
        this.dialogs = dialogs;
    }

    @Override
    public final void onClick(View v) {
        if(dialogs.dialog != null) {
            dialogs.dialog.dismiss();
        }
        AlertDialog.Builder alert = new AlertDialog.Builder(new ContextThemeWrapper(dialogs.activity, R.style.CustomDialogNew));
        TextView blurText = new TextView(new ContextThemeWrapper(dialogs.activity, R.style.CustomDialogNew));
        blurText.setText(dialogs.resources.getString(R.string.galleryTextNew1));
        blurText.setTypeface(dialogs.typeface);
        // Padding here is 20 raw pixels, not scaled from sp as in the other dialogs.
        blurText.setPadding(20, 20, 20, 20);
        TextView highText = new TextView(new ContextThemeWrapper(dialogs.activity, R.style.CustomDialogNew));
        highText.setText(dialogs.resources.getString(R.string.galleryTextNew2));
        highText.setTypeface(dialogs.typeface);
        highText.setPadding(20, 20, 20, 20);
        final Spinner spinner = new Spinner(dialogs.activity);
        // ThemeAdapter is an inner class, so it is created through the ThemeDialogs instance and
        // uses its typeface.
        ThemeDialogs.ThemeAdapter spinnerArrayAdapter = dialogs.new ThemeAdapter(dialogs.activity);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            private boolean initialSelection = true;

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                // The spinner reports its initial position once on layout; that is not a user choice.
                if (initialSelection) {
                    initialSelection = false;
                    return;
                }
                // pos indexes placeholderImages and placeholderNames, and an entry equal to the
                // stored image index is not copied again. For pos 3, the file is ph3.jpg, made
                // from placeholderImages[3].
                if (Settings.getImageIndex() != pos) {
                    try {
                        File customImageFile = new File(AlbumArtCache.getInstance().cacheRoot + "/ph" + pos + ".jpg");
                        InputStream in = dialogs.resources.openRawResource(ThemeDialogs.placeholderImages[pos]);
                        // The streams are closed in finally blocks. On an IOException the trace is
                        // printed and the preferences stay unchanged.
                        try {
                            OutputStream out = new FileOutputStream(customImageFile);
                            try {
                                byte[] buf = new byte[1024];
                                int len;
                                while ((len = in.read(buf)) > 0) {
                                    out.write(buf, 0, len);
                                }
                            } finally {
                                out.close();
                            }
                        } finally {
                            in.close();
                        }
                        // The path and index are saved only after the file is fully written; then
                        // the art is reloaded and applied.
                        PreferenceManager.getDefaultSharedPreferences(dialogs.activity).edit().putString("customimgaepath", AlbumArtCache.getInstance().cacheRoot + "/ph" + pos + ".jpg").commit();
                        PreferenceManager.getDefaultSharedPreferences(dialogs.activity).edit().putInt("jasonimage", pos).commit();
                        AlbumArtCache.getInstance().loadDefaultFolderArt();
                        dialogs.activity.applyCoverArt(AlbumArtCache.getInstance().getCurrentBackground());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Marks the shared ThemeDialogs as changed for every user selection, even when
                // nothing was copied.
                dialogs.changed = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        // The listener is set before the adapter, so it is already in place for the first
        // selection event, which the flag above skips. No setSelection call is made, so the
        // spinner starts at position 0.
        spinner.setAdapter(spinnerArrayAdapter);
        LinearLayout ll = new LinearLayout(new ContextThemeWrapper(dialogs.activity, R.style.CustomDialogNew));
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.addView(blurText);
        ll.addView(spinner);
        ll.addView(highText);
        alert.setView(ll);
        alert.setPositiveButton(dialogs.resources.getString(R.string.gallery), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int id) {
                Intent intent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // The picked image comes back to the activity's result callback under request code
                // 496.
                dialogs.activity.startActivityForResult(intent, 496);
            }
        });
        alert.setNeutralButton(dialogs.resources.getString(R.string.reset), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int id) {
                // Reset stores index -1 and path "NONE", then reloads the default art.
                PreferenceManager.getDefaultSharedPreferences(dialogs.activity).edit().putInt("jasonimage", -1).commit();
                PreferenceManager.getDefaultSharedPreferences(dialogs.activity).edit().putString("customimgaepath", "NONE").commit();
                AlbumArtCache.getInstance().loadDefaultFolderArt();
                dialogs.activity.applyCoverArt(AlbumArtCache.getInstance().getCurrentBackground());

            }
        });
        alert.setNegativeButton(dialogs.resources.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int which) {
                // Cancel writes the values held in savedImageIndex and savedImagePath, replacing
                // anything the spinner saved while the dialog was open.
                PreferenceManager.getDefaultSharedPreferences(dialogs.activity).edit().putInt("jasonimage", dialogs.savedImageIndex).commit();
                PreferenceManager.getDefaultSharedPreferences(dialogs.activity).edit().putString("customimgaepath", dialogs.savedImagePath).commit();
                AlbumArtCache.getInstance().loadDefaultFolderArt();
                dialogs.activity.applyCoverArt(AlbumArtCache.getInstance().getCurrentBackground());
            }
        });

        final AlertDialog dialog = alert.create();
        // The dialog's buttons exist only once it is shown, so their typeface is set in onShow.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog1) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(dialogs.typeface);
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTypeface(dialogs.typeface);
                dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTypeface(dialogs.typeface);
            }
        });
        dialog.show();
    }
}
