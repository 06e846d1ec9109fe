// Stand-in for the Live SDK's download result (obfuscated; named r here): the stream b of a file's
// contents.
package com.b.a;

import java.io.InputStream;

public class r {
    public final InputStream b;

    r(InputStream stream) {
        b = stream;
    }
}
