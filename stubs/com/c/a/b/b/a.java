// Stand-in for Universal Image Loader's BaseImageDecoder (obfuscated com.c.a.b.b.a): decodes an image
// file, subsampled by a power of two to no less than the asked size.
package com.c.a.b.b;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;

public class a {
    private final boolean log;

    public a(boolean log) {
        this.log = log;
    }

    public Bitmap decode(File file, com.c.a.b.a.g size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (size.width > 0 && size.height > 0 && options.outWidth / (sample * 2) >= size.width
                && options.outHeight / (sample * 2) >= size.height) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        if (log) {
            Log.d("ImageDecoder", file + " decoded with sample size " + sample);
        }
        return bitmap;
    }
}
