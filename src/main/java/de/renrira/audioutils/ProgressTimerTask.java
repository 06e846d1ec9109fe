/*
 * On each timer tick it advances the service's amplification step; once fadeStep equals exactly
 * 100, the task cancels and purges its own timer, ending the ticks.
 */
package de.renrira.audioutils;

import java.util.Timer;
import java.util.TimerTask;

final class ProgressTimerTask extends TimerTask {
    private final Timer timer;

    ProgressTimerTask(final Timer timer) {
        this.timer = timer;
    }

    @Override
    public final void run() {
        PlayerServiceNewN.updateAmplification();
        if (PlayerServiceNewN.fadeStep==100) {
            this.timer.cancel();
            this.timer.purge();
        }
    }
}
