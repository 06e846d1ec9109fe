// Stand-in for SuperToolTips' tool-tip click listener (obfuscated to c.c_2): a() runs when the
// tool tip is tapped.
package com.nhaarman.supertooltips.c;

public interface c_2 {
    void a();
}
