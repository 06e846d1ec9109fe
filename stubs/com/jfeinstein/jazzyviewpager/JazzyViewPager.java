// Stand-in for JazzyViewPager (library not served): a support ViewPager that turns, scales or fades
// the two pages beside the swipe according to the chosen TransitionEffect.
package com.jfeinstein.jazzyviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class JazzyViewPager extends ViewPager {

    public enum TransitionEffect {
        Standard, Tablet, CubeIn, CubeOut, FlipVertical, FlipHorizontal, Stack, ZoomIn, ZoomOut, RotateUp, RotateDown, Accordion
    }

    private TransitionEffect effect = TransitionEffect.Standard;

    /**
     * Only attrs go on to ViewPager; the library's constructor also reads its own XML attributes
     * (style, fade, outline), which are ignored here, so the effect stays Standard until
     * setTransitionEffect is called.
     */
    public JazzyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTransitionEffect(TransitionEffect effect) {
        this.effect = effect;
    }

    /** Applies the effect to the page leaving (offset 0..1) and the page coming in. */
    @Override
    protected void onPageScrolled(int position, float offset, int offsetPixels) {
        int scrollX = getScrollX();
        for (int i = 0; i < getChildCount(); i++) {
            View page = getChildAt(i);
            // -1 for the page fully to the left, 0 in place, 1 fully to the right.
            float place = getWidth() == 0 ? 0 : (page.getLeft() - scrollX) / (float) getWidth();
            transform(page, Math.max(-1f, Math.min(1f, place)));
        }
        super.onPageScrolled(position, offset, offsetPixels);
    }

    private void transform(View page, float place) {
        float width = page.getWidth();
        float height = page.getHeight();
        float amount = Math.abs(place);
        page.setPivotX(width / 2);
        page.setPivotY(height / 2);
        page.setRotation(0);
        page.setRotationX(0);
        page.setRotationY(0);
        page.setScaleX(1);
        page.setScaleY(1);
        page.setTranslationX(0);
        page.setAlpha(1);
        switch (effect) {
            case Tablet:
                page.setRotationY(-30 * place);
                break;
            case CubeIn:
                page.setPivotX(place > 0 ? 0 : width);
                page.setRotationY(-90 * place);
                break;
            case CubeOut:
                page.setPivotX(place > 0 ? 0 : width);
                page.setRotationY(90 * place);
                break;
            case FlipVertical:
                page.setRotationX(180 * place);
                page.setAlpha(amount < 0.5f ? 1 : 0);
                break;
            case FlipHorizontal:
                page.setRotationY(-180 * place);
                page.setAlpha(amount < 0.5f ? 1 : 0);
                break;
            case Stack:
                if (place > 0) {
                    page.setTranslationX(-width * place);
                    page.setScaleX(1 - 0.5f * place);
                    page.setScaleY(1 - 0.5f * place);
                }
                break;
            case ZoomIn:
                page.setScaleX(1 - 0.5f * amount);
                page.setScaleY(1 - 0.5f * amount);
                break;
            case ZoomOut:
                page.setScaleX(1 + 0.5f * amount);
                page.setScaleY(1 + 0.5f * amount);
                page.setAlpha(1 - amount);
                break;
            case RotateUp:
                page.setPivotY(0);
                page.setRotation(-15 * place);
                break;
            case RotateDown:
                page.setPivotY(height);
                page.setRotation(15 * place);
                break;
            case Accordion:
                page.setPivotX(place > 0 ? width : 0);
                page.setScaleX(1 - amount);
                break;
            default:
                break;
        }
    }
}
