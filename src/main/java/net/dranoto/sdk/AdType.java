/*
 * Kinds of in-flight work tracked in AdManager.activeAds; AD marks a pending ad load.
 */
package net.dranoto.sdk;

public enum AdType {
    AD
}
