/*
 * Receives the AdState that an operation finished with.
 */
package net.dranoto.sdk;

interface ResultCallback 
{
	void onResult(AdState state);
}
