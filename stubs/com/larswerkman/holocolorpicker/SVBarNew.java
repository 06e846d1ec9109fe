// Stand-in for SVBarNew, a bar kept beside HoloColorPicker's classes: an SVBar of its own colour
// (setColorNew) that reports the picked shade to its listener instead of to a ColorPicker.
package com.larswerkman.holocolorpicker;

import android.content.Context;
import android.util.AttributeSet;

public class SVBarNew extends SVBar {

    public interface a {
        void a(int color);
    }

    private a listener;

    public SVBarNew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnColorChangedListener(a listener) {
        this.listener = listener;
    }

    public void setColorNew(int color) {
        setColor(color);
    }

    @Override
    void picked(int shade) {
        if (listener != null) {
            listener.a(shade);
        }
    }
}
