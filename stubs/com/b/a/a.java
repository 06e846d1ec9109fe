// Stand-in for the Live SDK's auth client (obfuscated; named a here): signing in can't be had here,
// so login (a(Activity, scopes, listener)) signs in at once and keeps a made-up refresh_token in
// the SharedPreferences "com.microsoft.live", and initialize (a(scopes, listener)) reports CONNECTED
// while that token is there. Clearing the token signs out.
package com.b.a;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class a {
    private final SharedPreferences prefs;

    public a(Context context, String clientId) {
        prefs = context.getSharedPreferences("com.microsoft.live", Context.MODE_PRIVATE);
    }

    public void a(Iterable<String> scopes, n listener) {
        if (prefs.getString("refresh_token", "").length() > 0) {
            listener.a(w.CONNECTED, new p());
        } else {
            listener.a(w.NOT_CONNECTED, null);
        }
    }

    public void a(Activity activity, Iterable<String> scopes, n listener) {
        prefs.edit().putString("refresh_token", UUID.randomUUID().toString()).commit();
        listener.a(w.CONNECTED, new p());
    }
}
