/*
 * When a(w, p) gets w.CONNECTED, the p is stored as the service's cloud session and an o built
 * from it as the connection; other states and the no-argument a() do nothing.
 */
package de.renrira.audioutils;

import com.b.a.n;
import com.b.a.o;
import com.b.a.p;
import com.b.a.w;

final class OneDriveSignInListener implements n {
    @Override
    public final void a() {
    }

    @Override
    public final void a(final w state, final p session) {
        if (state == w.CONNECTED) {
            assert session != null;
            PlayerServiceNewN.setCloudSession(session);
            PlayerServiceNewN.setCloudConnection(new o(session));
        }
    }
}
