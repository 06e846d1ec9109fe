// Stand-in for Universal Image Loader's ImageLoaderConfiguration (obfuscated com.c.a.b.e_2) and its
// Builder (e_2.a, whose fields the caller fills in itself): what the loader d_2 works with.
package com.c.a.b;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.concurrent.Executor;

public class e_2 {
    final Executor taskExecutor;
    final Executor cachedExecutor;
    final com.c.a.a.b.MemoryCache<String, Bitmap> memoryCache;
    final com.c.a.a.a.a_2 diskCache;
    final com.c.a.b.d.a downloader;
    final com.c.a.b.b.a decoder;

    public e_2(a builder, byte unused) {
        // builder.s (display options) sets nothing this loader uses
        taskExecutor = builder.c;
        cachedExecutor = builder.d;
        memoryCache = builder.n;
        diskCache = builder.o;
        downloader = builder.q;
        decoder = builder.r;
    }

    /** Builder: null/zero fields are filled in by the caller before the configuration is built. */
    public static class a {
        public Context b;
        public Executor c;
        public Executor d;
        public boolean e;
        public boolean f;
        public int g = 3;
        public int h = Thread.NORM_PRIORITY - 2;
        public boolean i;
        public com.c.a.b.a.QueueType j_2 = com.c.a.b.a.QueueType.FIFO;
        public int k;
        public int l;
        public int m;
        public com.c.a.a.b.MemoryCache<String, Bitmap> n;
        public com.c.a.a.a.a_2 o;
        public com.c.a.a.a.b.a p;
        public com.c.a.b.d.a q;
        public com.c.a.b.b.a r;
        public c_2 s;
        public boolean t;

        public a(Context context) {
            Context app = context.getApplicationContext();
            b = app != null ? app : context;
        }
    }
}
