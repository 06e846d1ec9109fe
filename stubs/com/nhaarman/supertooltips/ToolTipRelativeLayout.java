// Stand-in for SuperToolTips' ToolTipRelativeLayout: a RelativeLayout laid over the screen that
// shows a ToolTipView next to a given view — below it where the bubble fits, else above it.
package com.nhaarman.supertooltips;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class ToolTipRelativeLayout extends RelativeLayout {

    public ToolTipRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ToolTipView showToolTipForView(ToolTip toolTip, View view) {
        // The bubble is a plain text view, without the pointer arrow that the library's tool tip
        // draws towards the view.
        ToolTipView bubble = new ToolTipView(getContext(), toolTip);
        bubble.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int width = bubble.getMeasuredWidth();
        int height = bubble.getMeasuredHeight();
        int[] at = new int[2];
        int[] own = new int[2];
        view.getLocationInWindow(at);
        getLocationInWindow(own);
        int x = at[0] - own[0] + view.getWidth() / 2 - width / 2;
        int y = at[1] - own[1] + view.getHeight();
        if (y + height > getHeight()) {
            y = at[1] - own[1] - height;
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params.leftMargin = Math.max(0, Math.min(x, getWidth() - width));
        params.topMargin = Math.max(0, y);
        addView(bubble, params);
        if (toolTip.f == ToolTip.AnimationType.FROM_TOP) {
            bubble.setTranslationY(-params.topMargin - height);
            bubble.animate().translationY(0);
        }
        return bubble;
    }
}
