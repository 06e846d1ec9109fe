// Stand-in for the Android Support Library v7 mediarouter's MediaRouteSelector (served only as an
// AAR): the set of control categories a route must support to be reported to a callback.
package android.support.v7.media;

import java.util.ArrayList;
import java.util.List;

public final class MediaRouteSelector {
    final List<String> categories;

    MediaRouteSelector(List<String> categories) {
        this.categories = categories;
    }

    /** Whether a route of the platform router offers one of the categories. */
    boolean matches(android.media.MediaRouter.RouteInfo route) {
        for (String category : categories) {
            if ((category.equals("android.media.intent.category.REMOTE_PLAYBACK")
                    && route.getPlaybackType() == android.media.MediaRouter.RouteInfo.PLAYBACK_TYPE_REMOTE)
                    || (category.equals("android.media.intent.category.LIVE_AUDIO")
                    && (route.getSupportedTypes() & android.media.MediaRouter.ROUTE_TYPE_LIVE_AUDIO) != 0)
                    || (category.equals("android.media.intent.category.LIVE_VIDEO")
                    && (route.getSupportedTypes() & android.media.MediaRouter.ROUTE_TYPE_LIVE_VIDEO) != 0)) {
                return true;
            }
        }
        return false;
    }

    public static final class Builder {
        private final List<String> categories = new ArrayList<String>();

        public Builder addControlCategory(String category) {
            if (!categories.contains(category)) {
                categories.add(category);
            }
            return this;
        }

        public MediaRouteSelector build() {
            return new MediaRouteSelector(new ArrayList<String>(categories));
        }
    }
}
