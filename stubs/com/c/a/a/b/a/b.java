// Stand-in for Universal Image Loader's LruMemoryCache (obfuscated com.c.a.a.b.a.b): keeps bitmaps up
// to a total byte size, dropping the least recently used first.
package com.c.a.a.b.a;

import android.graphics.Bitmap;
import android.util.LruCache;

import java.util.Collection;

public class b extends LruCache<String, Bitmap> implements com.c.a.a.b.MemoryCache<String, Bitmap> {
    public b(int maxBytes) {
        super(maxBytes);
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        return value.getRowBytes() * value.getHeight();
    }

    @Override
    public Collection<String> keys() {
        return snapshot().keySet();
    }
}
