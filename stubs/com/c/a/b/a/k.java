// Stand-in for the image loader's bitmap listener (obfuscated com.c.a.b.a.k): receives only the loaded
// bitmap (null on failure).
package com.c.a.b.a;

import android.graphics.Bitmap;
import android.view.View;

public class k extends com.c.a.b.f.c {
    public void a(Bitmap loaded) {
    }

    @Override
    public void a(String uri, View view, Bitmap loaded) {
        a(loaded);
    }
}
