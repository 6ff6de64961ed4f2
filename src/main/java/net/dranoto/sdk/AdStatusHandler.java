/*
 * Reacts to AdIdManager state changes. SUCCESS moves on to loading the ad, FAILURE tells every
 * registered listener false, and any other state is ignored.
 */
package net.dranoto.sdk;

class AdStatusHandler implements StateListener {
    final AdManager owner;

    AdStatusHandler(AdManager owner) {
        this.owner = owner;
    }

    @Override
    public void onStateChanged(AdState adState) {
        switch (adState) {
            case SUCCESS:
                owner.startAdLoad();
                break;
            case FAILURE:
                owner.notifyListeners("all_", adState);
                break;
            default:
                break;
        }
    }
}
