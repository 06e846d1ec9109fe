// Stand-in for the Live SDK's operation exception (obfuscated to com.b.a.u): a call failed.
package com.b.a;

public class u extends Exception {
    public u(String message) {
        super(message);
    }
}
