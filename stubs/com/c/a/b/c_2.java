// Stand-in for Universal Image Loader's DisplayImageOptions (obfuscated com.c.a.b.c_2): the project
// only builds the default options, which set nothing.
package com.c.a.b;

public class c_2 {
    public static class a {
        public c_2 a() {
            return new c_2();
        }
    }
}
