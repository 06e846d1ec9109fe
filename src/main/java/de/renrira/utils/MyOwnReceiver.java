package de.renrira.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.renrira.audioutils.PlayerServiceNewN;

/**
 * Receives the home screen widget's buttons and hands their "request" (back, pause, next) to
 * PlayerServiceNewN as its "req" command.
 */
public class MyOwnReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent i = new Intent(context, PlayerServiceNewN.class);
        i.putExtra("req", intent.getStringExtra("request"));
        context.startService(i);
    }
}
