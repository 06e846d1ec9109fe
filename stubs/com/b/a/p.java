// Stand-in for the Live SDK's session (obfuscated to com.b.a.p): handed out by the auth client a
// once signed in, and given to the client o. Signing in can't be had here, so it holds no token.
package com.b.a;

public class p {
    p() {
    }
}
