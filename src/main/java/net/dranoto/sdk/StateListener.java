package net.dranoto.sdk;

abstract interface StateListener {
	abstract void onStateChanged(AdState state);
}
