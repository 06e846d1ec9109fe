// Stand-in for Crouton's Style (obfuscated to de.a.a.a.a.f): the look of a notice, here its
// background colour; c is the one style the project uses, an informing blue.
package de.a.a.a.a;

import android.graphics.Color;

public final class f {
    public static final f c = new f(Color.parseColor("#0277BD"));

    final int background;

    private f(int background) {
        this.background = background;
    }
}
