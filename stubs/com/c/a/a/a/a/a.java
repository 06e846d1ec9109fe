// Stand-in for Universal Image Loader's file-count-limited disk cache (obfuscated com.c.a.a.a.a.a).
package com.c.a.a.a.a;

import java.io.File;

public class a extends com.c.a.a.a.a_2 {
    private final int maxCount;

    public a(File dir, com.c.a.a.a.b.a names, int maxCount) {
        super(dir, names);
        this.maxCount = maxCount;
    }

    @Override
    protected void trim() {
        trim(maxCount, Long.MAX_VALUE);
    }
}
