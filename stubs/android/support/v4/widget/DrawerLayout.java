// Stand-in for the Android Support Library's DrawerLayout (support-v4 r7 has no widget package):
// a FrameLayout whose children with layout_gravity start/left or end/right are drawer panes. They
// start hidden and are shown over the content by openDrawer and hidden by closeDrawer, without
// animation. FrameLayout measures and places them: the content fills, a pane sits at its edge.
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        if (edgeOf(child) != 0) {
            child.setVisibility(View.GONE);
        }
    }

    public void openDrawer(int gravity) {
        View drawer = findDrawer(gravity);
        if (drawer != null) {
            drawer.setVisibility(View.VISIBLE);
            drawer.bringToFront();
        }
    }

    public void closeDrawer(View drawerView) {
        drawerView.setVisibility(View.GONE);
    }

    public boolean isDrawerOpen(int gravity) {
        View drawer = findDrawer(gravity);
        return drawer != null && drawer.getVisibility() == View.VISIBLE;
    }

    private View findDrawer(int gravity) {
        int edge = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        for (int i = 0; i < getChildCount(); i++) {
            if (edgeOf(getChildAt(i)) == edge) {
                return getChildAt(i);
            }
        }
        return null;
    }

    /** Gravity.LEFT or Gravity.RIGHT for a drawer pane, 0 for the content. */
    private int edgeOf(View child) {
        int gravity = ((FrameLayout.LayoutParams) child.getLayoutParams()).gravity;
        if (gravity == -1) {
            return 0;
        }
        int edge = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        return edge == Gravity.LEFT || edge == Gravity.RIGHT ? edge : 0;
    }
}
