// Stand-in for Universal Image Loader's ImageSize (obfuscated com.c.a.b.a.g): the size to decode to.
package com.c.a.b.a;

public class g {
    public final int width;
    public final int height;

    public g(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
