// Stand-in for JazzyViewPager's OutlineContainer (library not served): a frame that wraps one page.
package com.jfeinstein.jazzyviewpager;

import android.content.Context;
import android.widget.FrameLayout;

public class OutlineContainer extends FrameLayout {
    public OutlineContainer(Context context) {
        super(context);
    }
}
