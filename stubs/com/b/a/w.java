// Stand-in for the Live SDK's session status enum (obfuscated to com.b.a.w): signed in or not.
package com.b.a;

public enum w {
    CONNECTED,
    NOT_CONNECTED
}
