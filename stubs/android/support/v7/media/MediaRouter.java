// Stand-in for the Android Support Library v7 mediarouter's MediaRouter (served only as an AAR):
// a thin front on the platform's android.media.MediaRouter. It reports the system's remote-playback
// routes (none under Robolectric) and selects them there. The platform router has no channel for
// control requests, so sendControlRequest answers the callback with an error.
package android.support.v7.media;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MediaRouter {
    final android.media.MediaRouter platform;
    final Map<Callback, android.media.MediaRouter.Callback> platformCallbacks = new HashMap<Callback, android.media.MediaRouter.Callback>();

    private MediaRouter(Context context) {
        platform = (android.media.MediaRouter) context.getSystemService(Context.MEDIA_ROUTER_SERVICE);
    }

    /** A new front each time; the platform router behind it is the system's one. */
    public static MediaRouter getInstance(Context context) {
        return new MediaRouter(context.getApplicationContext());
    }

    public List<RouteInfo> getRoutes() {
        List<RouteInfo> routes = new ArrayList<RouteInfo>();
        for (int i = 0; i < platform.getRouteCount(); i++) {
            android.media.MediaRouter.RouteInfo route = platform.getRouteAt(i);
            if (route.getPlaybackType() == android.media.MediaRouter.RouteInfo.PLAYBACK_TYPE_REMOTE) {
                routes.add(new RouteInfo(route));
            }
        }
        return routes;
    }

    public void addCallback(final MediaRouteSelector selector, final Callback callback, int flags) {
        int types = android.media.MediaRouter.ROUTE_TYPE_LIVE_AUDIO | android.media.MediaRouter.ROUTE_TYPE_LIVE_VIDEO
                | android.media.MediaRouter.ROUTE_TYPE_REMOTE_DISPLAY | android.media.MediaRouter.ROUTE_TYPE_USER;
        // Flag 1 asks for an active scan here as on the platform.
        android.media.MediaRouter.Callback platformCallback = new android.media.MediaRouter.SimpleCallback() {
            @Override
            public void onRouteAdded(android.media.MediaRouter router, android.media.MediaRouter.RouteInfo route) {
                if (selector.matches(route)) {
                    callback.onRouteAdded(MediaRouter.this, new RouteInfo(route));
                }
            }
        };
        platformCallbacks.put(callback, platformCallback);
        platform.addCallback(types, platformCallback, flags);
    }

    public void removeCallback(Callback callback) {
        android.media.MediaRouter.Callback platformCallback = platformCallbacks.remove(callback);
        if (platformCallback != null) {
            platform.removeCallback(platformCallback);
        }
    }

    public final class RouteInfo {
        final android.media.MediaRouter.RouteInfo route;

        RouteInfo(android.media.MediaRouter.RouteInfo route) {
            this.route = route;
        }

        public String getName() {
            CharSequence name = route.getName();
            return name == null ? null : name.toString();
        }

        public boolean isDefault() {
            return route == platform.getDefaultRoute();
        }

        public boolean supportsControlCategory(String category) {
            return new MediaRouteSelector(Collections.singletonList(category)).matches(route);
        }

        public void select() {
            platform.selectRoute(route.getSupportedTypes(), route);
        }

        public void sendControlRequest(Intent intent, ControlRequestCallback callback) {
            if (callback != null) {
                callback.onError("The platform route " + getName() + " takes no control request " + intent.getAction(), null);
            }
        }
    }

    public static abstract class Callback {
        public void onRouteAdded(MediaRouter router, RouteInfo route) {
        }
    }

    public static abstract class ControlRequestCallback {
        public void onError(String error, Bundle data) {
        }
    }
}
