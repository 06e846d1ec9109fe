// Stand-in for ColorArt (obfuscated org.b.a.a.a): takes a bitmap's colours. The background is the
// average of the most common colour (4 bits a channel) among its opaque pixels; the primary text is
// black on a light background and white on a dark one.
package org.b.a.a;

import android.graphics.Bitmap;
import android.graphics.Color;

public class a {
    /** Background colour. */
    public int a = Color.BLACK;
    /** Primary text colour. */
    public int b = Color.WHITE;

    public a(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // About 10000 samples, whatever the size.
        int step = Math.max(1, (int) Math.sqrt((double) width * height / 10000));
        int[] counts = new int[4096];
        long[] sums = new long[4096 * 3];
        int best = -1;
        for (int y = 0; y < height; y += step) {
            for (int x = 0; x < width; x += step) {
                int pixel = bitmap.getPixel(x, y);
                if (Color.alpha(pixel) < 128) {
                    continue;
                }
                int red = Color.red(pixel);
                int green = Color.green(pixel);
                int blue = Color.blue(pixel);
                int bucket = (red >> 4) << 8 | (green >> 4) << 4 | blue >> 4;
                counts[bucket]++;
                sums[bucket * 3] += red;
                sums[bucket * 3 + 1] += green;
                sums[bucket * 3 + 2] += blue;
                if (best < 0 || counts[bucket] > counts[best]) {
                    best = bucket;
                }
            }
        }
        if (best < 0) {
            return;
        }
        int n = counts[best];
        int red = (int) (sums[best * 3] / n);
        int green = (int) (sums[best * 3 + 1] / n);
        int blue = (int) (sums[best * 3 + 2] / n);
        a = Color.rgb(red, green, blue);
        b = 0.299 * red + 0.587 * green + 0.114 * blue > 128 ? Color.BLACK : Color.WHITE;
    }
}
