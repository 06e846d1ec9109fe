// Stand-in for Android-ViewPagerIndicator's TitlePageIndicator (served only as apklib): a strip that
// draws the pager's page titles, the current one centred in the selected colour, and follows swipes.
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class TitlePageIndicator extends View implements ViewPager.OnPageChangeListener {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int textColor = 0xFFAAAAAA;
    private int selectedColor = 0xFFFFFFFF;
    private int currentPage;
    private float pageOffset;

    public TitlePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(15 * getResources().getDisplayMetrics().density);
    }

    /**
     * A pager without an adapter is accepted here and then draws no titles, unlike the library,
     * which throws IllegalStateException. The listener of a pager set earlier is not removed
     * either.
     */
    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        viewPager.setOnPageChangeListener(this);
        currentPage = pager.getCurrentItem();
        requestLayout();
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        invalidate();
    }

    public void setTextColor(int color) {
        textColor = color;
        invalidate();
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
        invalidate();
    }

    public void setTextSize(float size) {
        paint.setTextSize(size);
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        int height = (int) (metrics.bottom - metrics.top) + getPaddingTop() + getPaddingBottom() + 20;
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    /**
     * Only the titles are drawn; the library also paints a footer line and indicator beneath them
     * and can keep edge titles clipped inside the padding.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        float width = getWidth();
        float baseline = getHeight() / 2f - (paint.descent() + paint.ascent()) / 2f;
        // The current title sits in the middle, its neighbours at the edges, all shifted by the swipe.
        for (int i = 0; i < adapter.getCount(); i++) {
            float centre = width / 2f + (i - currentPage - pageOffset) * width / 2f;
            if (centre < -width / 2f || centre > width * 1.5f) {
                continue;
            }
            CharSequence title = adapter.getPageTitle(i);
            paint.setColor(i == Math.round(currentPage + pageOffset) ? selectedColor : textColor);
            canvas.drawText(title == null ? "" : title.toString(), centre, baseline, paint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        currentPage = position;
        pageOffset = positionOffset;
        invalidate();
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        pageOffset = 0;
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
