// Stand-in for Universal Image Loader's FileNameGenerator (obfuscated com.c.a.a.a.b.a): the disk-cache
// file name for an image URI.
package com.c.a.a.a.b;

public interface a {
    String generate(String uri);
}
