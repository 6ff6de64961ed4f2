/*
 * Runs one poll tick on the handler thread. An empty activeAds means the load finished, so polling
 * stops and every listener gets true; otherwise the tick counts an attempt.
 */
package net.dranoto.sdk;

class PollRunnable implements Runnable {
    final PollTask task;

    PollRunnable(PollTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        try {
            if (AdManager.activeAds.isEmpty()) {
                AdManager.activeAds.clear();

                task.owner.cancelPoll();
                task.owner.notifyListeners("all_", AdState.SUCCESS);
            } else {
                // attempts goes 0→1→2→3 on the first three nonempty ticks, and the fourth fails.
                // With a 100 ms delay, that is about 9.1 s after scheduling.
                if (task.attempts >= 3) {
                    AdManager.activeAds.clear();

                    task.owner.cancelPoll();
                    task.owner.notifyListeners("all_", AdState.FAILURE);
                } else {
                    task.attempts += 1;
                }
            }
        } catch (Exception ex) {
            task.owner.notifyListeners("all_", AdState.FAILURE);
        }
    }
}
