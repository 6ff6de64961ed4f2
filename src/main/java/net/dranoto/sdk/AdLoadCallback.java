package net.dranoto.sdk;

class AdLoadCallback implements ResultCallback {
    final AdManager owner;

    AdLoadCallback(AdManager owner) {
        this.owner = owner;
    }

    @Override
    public void onStatusChanged(AdState adState) {
        // Clearing the in-flight mark lets the poll see an empty set.
        owner.activeAds.remove(AdType.AD);

        // Activity-built managers report through the poll. Others notify "context_" listeners at
        // once.
        if (owner.fromActivity) {
            owner.schedulePoll(100L);
        } else {
            owner.notifyListeners("context_", adState);
        }
    }
}
