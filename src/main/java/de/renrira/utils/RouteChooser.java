/*
 * Lets the user send a stream to a remote playback device picked from a dialog. Only the STREAM
 * target acts: it lists the router's non-default routes that support the REMOTE_PLAYBACK control
 * category, registers routeCallback so routes added while the dialog is open are appended, and
 * shows the list. Choosing an entry selects that route and sends it a PLAY request for the stored
 * stream URI; dismissing the dialog unregisters the callback.
 */
package de.renrira.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public final class RouteChooser {
    Context context;
    public MediaRouter router;
    public static RouteChooser instance;
    Uri streamUri;
    ArrayAdapter<RouteItem> deviceAdapter;
    ListView deviceList;


    public enum PlaybackTarget {
        FILE,
        STREAM;
    }


    public RouteChooser(Context context) {
        this.context = context;
        instance = this;
    }

    /**
     * Wraps a route so the ArrayAdapter, which displays toString(), lists it by its route name.
     */
    final class RouteItem {
        MediaRouter.RouteInfo route;

        public RouteItem(MediaRouter.RouteInfo route) {
            this.route = route;
        }

        @Override
        public final String toString() {
            return route.getName();
        }
    }

    /**
     * Registered only between the start of the STREAM case, after deviceAdapter is created, and
     * the dialog's dismissal. It checks only isDefault, not the control category.
     */
    public MediaRouter.Callback routeCallback = new MediaRouter.Callback() {
        @Override
        public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo route) {
            super.onRouteAdded(router, route);
            if (!route.isDefault()) {
                deviceAdapter.add(new RouteItem(route));
            }
        }

    };


    public final void showRouteChooser(PlaybackTarget target, Uri param) {
        switch (target) {
            case FILE:
                // FILE is accepted but does nothing, so no dialog appears.
                break;
            case STREAM:
                streamUri = param;
                deviceAdapter = new ArrayAdapter<>(context, android.R.layout.select_dialog_item, android.R.id.text1);

                router = MediaRouter.getInstance(context);
                // Example: with the default route and two remote devices that support remote
                // playback, the list starts with those two device names.
                for (MediaRouter.RouteInfo route : router.getRoutes()) {
                    if (!route.isDefault() && route.supportsControlCategory("android.media.intent.category.REMOTE_PLAYBACK")) {
                        deviceAdapter.add(new RouteItem(route));
                    }
                }

                MediaRouteSelector selector = new MediaRouteSelector.Builder()
                        .addControlCategory("android.media.intent.category.REMOTE_PLAYBACK")
                        .build();
                router.addCallback(selector, routeCallback, 1);

                deviceList = new ListView(context);
                deviceList.setAdapter(deviceAdapter);

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Select device");
                builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(final DialogInterface dialog, final int which) {
                        dialog.dismiss();
                    }
                });
                builder.setAdapter(deviceAdapter, new DialogInterface.OnClickListener() {

                    public final void onClick(DialogInterface dialog, int which) {
                        // which is the tapped position in deviceAdapter, so the same index gives
                        // back the RouteItem and its route. The request's outcome is not used: its
                        // callback overrides nothing.
                        MediaRouter.RouteInfo route = deviceAdapter.getItem(which).route;
                        route.select();
                        route.sendControlRequest(new Intent("android.media.intent.action.PLAY", streamUri)
                                        .addCategory("android.media.intent.category.REMOTE_PLAYBACK"),
                                new MediaRouter.ControlRequestCallback() {
                                });
                    }
                });
                // show() returns the dialog, and the dismiss listener is attached to it; removing
                // routeCallback here stops further additions to the adapter once the list is gone.
                builder.show().setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public final void onDismiss(DialogInterface dialog) {
                        router.removeCallback(routeCallback);
                    }
                });

                break;
        }
    }
}
