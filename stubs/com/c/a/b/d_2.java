// Stand-in for Universal Image Loader's ImageLoader (obfuscated com.c.a.b.d_2): loads an image from a
// plain path, a file:// or an http(s):// URI, decoded to about the asked size, through the memory and
// disk caches and on the executors of the configuration given to init, and hands the bitmap (null on
// failure) to the listener on the main thread.
package com.c.a.b;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.InputStream;
import java.util.concurrent.Executor;

public class d_2 {
    private static d_2 instance;
    private volatile e_2 config;

    private d_2() {
    }

    /** getInstance */
    public static synchronized d_2 a() {
        if (instance == null) {
            instance = new d_2();
        }
        return instance;
    }

    /** init: a later call replaces the configuration. */
    public void a(e_2 configuration) {
        config = configuration;
    }

    /** loadImage: memory cache keys are "uri_WxH" (com.c.a.b.a.i$1 relies on this). */
    public void a(final String uri, final com.c.a.b.a.g size, final com.c.a.b.f.c listener) {
        final e_2 cfg = config;
        if (cfg == null || uri == null) {
            Log.w("ImageLoader", "not initialised or no uri: " + uri);
            deliver(listener, uri, null);
            return;
        }
        final String key = uri + "_" + size.width + "x" + size.height;
        Bitmap cached = cfg.memoryCache.get(key);
        if (cached != null && !cached.isRecycled()) {
            deliver(listener, uri, cached);
            return;
        }
        final File local = localFile(uri);
        // Images already on this machine go to the executor for cached images, downloads to the other.
        Executor executor = local != null || cfg.diskCache.get(uri) != null ? cfg.cachedExecutor : cfg.taskExecutor;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    File file = local != null ? local : cfg.diskCache.get(uri);
                    if (file == null) {
                        InputStream in = cfg.downloader.open(uri);
                        try {
                            file = cfg.diskCache.save(uri, in);
                        } finally {
                            in.close();
                        }
                    }
                    bitmap = cfg.decoder.decode(file, size);
                    if (bitmap != null) {
                        cfg.memoryCache.put(key, bitmap);
                    }
                } catch (Exception | OutOfMemoryError e) {
                    Log.w("ImageLoader", "cannot load " + uri + ": " + e);
                }
                deliver(listener, uri, bitmap);
            }
        });
    }

    /** The file a file:// URI or plain path names, or null for other URIs. */
    private static File localFile(String uri) {
        String path;
        if (uri.startsWith("file://")) {
            path = uri.substring("file://".length());
        } else if (uri.startsWith("/")) {
            path = uri;
        } else {
            return null;
        }
        File file = new File(path);
        return file.exists() ? file : new File(Uri.decode(path));
    }

    private static void deliver(final com.c.a.b.f.c listener, final String uri, final Bitmap bitmap) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.a(uri, null, bitmap);
            }
        });
    }
}
