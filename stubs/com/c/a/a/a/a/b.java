// Stand-in for Universal Image Loader's total-size-limited disk cache (obfuscated com.c.a.a.a.a.b).
package com.c.a.a.a.a;

import java.io.File;

public class b extends com.c.a.a.a.a_2 {
    private final int maxBytes;

    public b(File dir, com.c.a.a.a.b.a names, int maxBytes) {
        super(dir, names);
        this.maxBytes = maxBytes;
    }

    @Override
    protected void trim() {
        trim(Long.MAX_VALUE, maxBytes);
    }
}
