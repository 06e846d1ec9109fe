// Stand-in for Universal Image Loader's SimpleImageLoadingListener (obfuscated com.c.a.b.f.c): told
// when a load ends, with the bitmap (null on failure).
package com.c.a.b.f;

import android.graphics.Bitmap;
import android.view.View;

public class c {
    public void a(String uri, View view, Bitmap loaded) {
    }
}
