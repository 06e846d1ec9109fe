/*
 * On the shutdown broadcast it finishes the running activity and stops the player service; each
 * step has its own catch, so a missing activity or service instance does not block the other.
 */
package de.renrira.audioutils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.renrira.beat.MainActivity;

public class ShutDownReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            MainActivity.getInstance().finish();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            PlayerServiceNewN.instance.stopSelf();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
