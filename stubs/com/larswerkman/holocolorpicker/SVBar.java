// Stand-in for HoloColorPicker's SVBar: a bar running from white through its colour to black. A
// touch picks the shade at the touch point (less saturation towards white, less value towards
// black) and hands it to the linked ColorPicker.
package com.larswerkman.holocolorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SVBar extends View {
    private ColorPicker picker;
    int color = Color.RED;
    /** Marker position along the bar, 0 white, 0.5 the colour itself, 1 black. */
    float position = 0.5f;
    private final Paint paint = new Paint();

    public SVBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColorPicker(ColorPicker picker) {
        this.picker = picker;
    }

    public void setColor(int color) {
        this.color = color;
        position = 0.5f;
        invalidate();
    }

    /** Called with each colour the user picks on the bar. */
    void picked(int shade) {
        if (picker != null) {
            picker.pick(shade);
        }
    }

    int shadeAt(float p) {
        int from = p < 0.5f ? Color.WHITE : color;
        int to = p < 0.5f ? color : Color.BLACK;
        float t = p < 0.5f ? p * 2 : (p - 0.5f) * 2;
        return Color.rgb(mix(Color.red(from), Color.red(to), t), mix(Color.green(from), Color.green(to), t),
                mix(Color.blue(from), Color.blue(to), t));
    }

    private static int mix(int from, int to, float t) {
        return Math.round(from + (to - from) * t);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (240 * density), widthMeasureSpec),
                resolveSize((int) (32 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setShader(new LinearGradient(0, 0, getWidth(), 0, new int[]{Color.WHITE, color, Color.BLACK}, null,
                Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        paint.setShader(null);
        paint.setColor(position < 0.5f ? Color.BLACK : Color.WHITE);
        float x = position * getWidth();
        canvas.drawRect(x - 2, 0, x + 2, getHeight(), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            position = Math.max(0f, Math.min(1f, event.getX() / Math.max(1, getWidth())));
            invalidate();
            picked(shadeAt(position));
        }
        return true;
    }
}
