/*
 * Timer task that moves each tick from the timer thread onto AdManager.handler. attempts counts
 * the nonempty polls for PollRunnable.
 */
package net.dranoto.sdk;

import java.util.TimerTask;

final class PollTask extends TimerTask {
    final AdManager owner;
    int attempts;

    PollTask(AdManager owner) {
        this.owner = owner;
        this.attempts = 0;
    }

    @Override
    public void run() {
        AdManager.handler.post(new PollRunnable(this));
    }
}
