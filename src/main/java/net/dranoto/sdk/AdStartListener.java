/*
 * Callback that receives true when SDK startup succeeded and false when it failed.
 */
package net.dranoto.sdk;

public interface AdStartListener {
    public void onDranoToStarted(boolean result);
}
