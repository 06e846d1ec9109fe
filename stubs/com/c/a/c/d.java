// Stand-in for Universal Image Loader's StorageUtils (obfuscated com.c.a.c.d): the folder for the
// loader's disk cache, the "images" folder in the app's cache dir.
package com.c.a.c;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class d {
    public static File a(Context context) {
        return a(context, true);
    }

    /** The external cache dir when preferred and mounted, else the internal one. */
    public static File a(Context context, boolean preferExternal) {
        File dir = null;
        if (preferExternal && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = context.getExternalCacheDir();
        }
        if (dir == null) {
            dir = context.getCacheDir();
        }
        File images = new File(dir, "images");
        images.mkdirs();
        return images;
    }
}
