/*
 * The steps of an ad load, held in AdController's shared static state.
 */
package net.dranoto.sdk;

enum AdState {

	INIT, SUCCESS, FAILURE, LOADING;
}
