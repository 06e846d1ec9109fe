// Stand-in for Universal Image Loader's memory-cache key comparator (obfuscated com.c.a.b.a.i$1):
// orders the loader's "uri_WxH" keys by their uri alone, so sizes of one image compare equal.
package com.c.a.b.a;

import java.util.Comparator;

public class i$1 implements Comparator<String> {
    @Override
    public int compare(String first, String second) {
        return uriOf(first).compareTo(uriOf(second));
    }

    private static String uriOf(String key) {
        int cut = key.lastIndexOf('_');
        return cut < 0 ? key : key.substring(0, cut);
    }
}
