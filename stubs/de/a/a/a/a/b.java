// Stand-in for Crouton (obfuscated to de.a.a.a.a.b): a notice strip of text laid over the top of an
// activity's content for a few seconds. a() takes every shown notice away at once.
package de.a.a.a.a;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public final class b {
    private static final List<b> shown = new ArrayList<b>();
    private final Activity activity;
    private final TextView strip;
    private final Runnable hide = new Runnable() {
        @Override
        public void run() {
            remove();
            shown.remove(b.this);
        }
    };

    private b(Activity activity, CharSequence text, f style) {
        this.activity = activity;
        strip = new TextView(activity);
        strip.setText(text);
        strip.setTextColor(Color.WHITE);
        strip.setBackgroundColor(style.background);
        strip.setGravity(Gravity.CENTER);
        int pad = (int) (8 * activity.getResources().getDisplayMetrics().density);
        strip.setPadding(pad, pad, pad, pad);
    }

    public static b a(Activity activity, CharSequence text, f style) {
        return new b(activity, text, style);
    }

    public static void a() {
        for (b notice : shown) {
            notice.remove();
        }
        shown.clear();
    }

    /**
     * Each call shows its strip at once, so notices pile up at the top; Crouton queues them and
     * shows one at a time, animated in and out.
     */
    public void b() {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        content.addView(strip, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        shown.add(this);
        strip.postDelayed(hide, 3000);
    }

    private void remove() {
        strip.removeCallbacks(hide);
        if (strip.getParent() != null) {
            ((ViewGroup) strip.getParent()).removeView(strip);
        }
    }
}
