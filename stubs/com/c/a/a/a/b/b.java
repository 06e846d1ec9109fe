// Stand-in for Universal Image Loader's HashCodeFileNameGenerator (obfuscated com.c.a.a.a.b.b): names
// a cached file by the URI's hash code.
package com.c.a.a.a.b;

public class b implements a {
    @Override
    public String generate(String uri) {
        return String.valueOf(uri.hashCode());
    }
}
