// Stand-in for the Live SDK's auth listener (obfuscated to com.b.a.n): a() reports a failure,
// a(status, session) the outcome of initialize or login (session null unless CONNECTED).
package com.b.a;

public interface n {
    void a();

    void a(w status, p session);
}
