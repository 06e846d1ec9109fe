/*
 * Click handler that closes the menu dialog, if there is one, and opens the background colour
 * picker from ThemeDialogs.
 */
package de.renrira.utils;

import android.view.View;

public final class ColorPickerClick implements View.OnClickListener {

    final ThemeDialogs dialogs;

    public ColorPickerClick(ThemeDialogs dialogs){
        this.dialogs = dialogs;
    }

    @Override
    public final void onClick(View v) {
        if(dialogs.dialog != null) {
            dialogs.dialog.dismiss();
        }
        dialogs.showColorPicker();
    }
}
