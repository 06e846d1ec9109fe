// Stand-in for Universal Image Loader's unlimited disk cache (obfuscated com.c.a.a.a.a.c).
package com.c.a.a.a.a;

import java.io.File;

public class c extends com.c.a.a.a.a_2 {
    public c(File dir, com.c.a.a.a.b.a names) {
        super(dir, names);
    }
}
