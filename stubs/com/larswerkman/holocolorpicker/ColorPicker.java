// Stand-in for HoloColorPicker's ColorPicker (obfuscated members): a hue ring around a disc of the
// current colour a_4. A touch on the ring picks the hue at the touch angle, hands it to the SV bar
// b_3 and tells the listener; the SV bar then shades that hue through pick().
package com.larswerkman.holocolorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ColorPicker extends View {

    public interface a {
        void a(int color);
    }

    public int a_4 = Color.RED;
    public SVBar b_3;
    private a listener;
    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centre = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        ring.setStyle(Paint.Style.STROKE);
    }

    public void setColor(int color) {
        a_4 = color;
        if (b_3 != null) {
            b_3.setColor(color);
        }
        invalidate();
    }

    public void setOnColorChangedListener(a listener) {
        this.listener = listener;
    }

    /** Takes a colour chosen on the SV bar. */
    void pick(int color) {
        a_4 = color;
        invalidate();
        if (listener != null) {
            listener.a(color);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wanted = (int) (200 * getResources().getDisplayMetrics().density);
        int size = Math.min(resolveSize(wanted, widthMeasureSpec), resolveSize(wanted, heightMeasureSpec));
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        ring.setStrokeWidth(Math.min(w, h) / 8f);
        ring.setShader(new SweepGradient(w / 2f, h / 2f, new int[]{Color.RED, Color.YELLOW, Color.GREEN,
                Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED}, null));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius - ring.getStrokeWidth() / 2f, ring);
        centre.setColor(a_4);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius / 2f, centre);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_DOWN && event.getAction() != MotionEvent.ACTION_MOVE) {
            return true;
        }
        float dx = event.getX() - getWidth() / 2f;
        float dy = event.getY() - getHeight() / 2f;
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        if (event.getAction() == MotionEvent.ACTION_DOWN && Math.hypot(dx, dy) < radius - ring.getStrokeWidth()) {
            return false;
        }
        // Screen y points down, so the angle runs clockwise from 3 o'clock as the sweep gradient does.
        float hue = (float) Math.toDegrees(Math.atan2(dy, dx));
        if (hue < 0) {
            hue += 360;
        }
        int color = Color.HSVToColor(new float[]{hue, 1f, 1f});
        if (b_3 != null) {
            b_3.setColor(color);
        }
        pick(color);
        return true;
    }
}
