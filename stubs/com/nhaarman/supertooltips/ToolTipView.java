// Stand-in for SuperToolTips' ToolTipView (partly obfuscated members): the bubble, a rounded
// TextView in the tool tip's colour. A tap tells the listener; d() takes the bubble off the screen.
package com.nhaarman.supertooltips;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ToolTipView extends TextView implements View.OnClickListener {
    private com.nhaarman.supertooltips.c.c_2 listener;

    public ToolTipView(Context context, ToolTip toolTip) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        setText(toolTip.text);
        GradientDrawable bubble = new GradientDrawable();
        bubble.setColor(toolTip.c);
        bubble.setCornerRadius(6 * density);
        setBackground(bubble);
        // Dark text on light bubbles, white on dark ones.
        int light = Color.red(toolTip.c) * 299 + Color.green(toolTip.c) * 587 + Color.blue(toolTip.c) * 114;
        setTextColor(light > 128000 ? Color.BLACK : Color.WHITE);
        int pad = (int) (10 * density);
        setPadding(pad, pad, pad, pad);
        if (toolTip.g) {
            setElevation(6 * density);
        }
        setOnClickListener(this);
    }

    public void setOnToolTipViewClickedListener(com.nhaarman.supertooltips.c.c_2 listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.a();
        }
    }

    public void d() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
