package net.dranoto.sdk;

class AdLoadCallback implements ResultCallback {
    final AdManager owner;

    AdLoadCallback(AdManager owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(AdState adState) {
        // Clearing the in-flight mark on success lets the poll see an empty set; after a failure
        // the mark stays and the poll times out with FAILURE.
        if (adState == AdState.SUCCESS) owner.activeAds.remove(AdType.AD);

        // Activity-built managers report through the poll. Others notify "context_" listeners at
        // once.
        if (owner.fromActivity) {
            owner.schedulePoll(100L);
        } else {
            owner.notifyListeners("context_", adState);
        }
    }
}
