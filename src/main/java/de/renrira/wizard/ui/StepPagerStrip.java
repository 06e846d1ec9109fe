/*
 * Draws a strip of equal bars, one per page, and maps taps back to a page index. setPageCount and
 * setCurrentPage store their value and invalidate, so onDraw repaints with it. onTouchEvent splits
 * the width the same way onDraw does, so a tap selects the bar under it.
 */
package de.renrira.wizard.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * One bar per page side by side, the current page in blue and the others in grey. A tap on a bar
 * tells the listener that page.
 */
public class StepPagerStrip extends View {
    private int pageCount;
    private int currentPage;
    private OnPageSelectedListener listener;
    private final Paint pagePaint = new Paint();
    private final Paint currentPagePaint = new Paint();
    /**
     * Pixels per dp, used for the 6dp height and the 2dp gap.
     */
    private final float density;

    public interface OnPageSelectedListener {
        void onPageSelected(int position);
    }

    public StepPagerStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        pagePaint.setColor(0xFF888888);
        currentPagePaint.setColor(0xFF33B5E5);
    }

    public void setOnPageSelectedListener(OnPageSelectedListener listener) {
        this.listener = listener;
    }

    public void setPageCount(int count) {
        pageCount = count;
        invalidate();
    }

    public void setCurrentPage(int page) {
        currentPage = page;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The bars are 6dp high plus padding unless the layout gives a height.
        int height = (int) (6 * density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (pageCount <= 0) {
            return;
        }
        // Splits the width inside the padding evenly; 300 px over 3 pages gives 100 px bars.
        float barWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) pageCount;
        // Half the gap comes off each side of every bar, so neighbours sit one full gap apart.
        float gap = 2 * density;
        for (int i = 0; i < pageCount; i++) {
            float left = getPaddingLeft() + i * barWidth;
            canvas.drawRect(left + gap / 2, getPaddingTop(), left + barWidth - gap / 2, getHeight() - getPaddingBottom(),
                    i == currentPage ? currentPagePaint : pagePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the release of a touch selects a page; with no listener or no pages, the touch is
        // still consumed.
        if (event.getAction() == MotionEvent.ACTION_UP && listener != null && pageCount > 0) {
            float barWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) pageCount;
            int page = (int) ((event.getX() - getPaddingLeft()) / barWidth);
            // Clamped so that touches in the padding select the first or last page: with no
            // padding, x = 310 on 100 px bars gives 3, which is clamped to 2.
            listener.onPageSelected(Math.max(0, Math.min(pageCount - 1, page)));
        }
        // Returning true claims the gesture from ACTION_DOWN on, so the later ACTION_UP reaches
        // this view.
        return true;
    }
}
