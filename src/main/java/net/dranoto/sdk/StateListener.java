/*
 * Callback that AdIdManager.notifyState calls once per registration, passing the new state.
 */
package net.dranoto.sdk;

interface StateListener {
	void onStateChanged(AdState state);
}
