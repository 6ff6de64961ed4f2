// Stand-in for the legacy AdMob SDK's com.google.ads.AdSize, which the mediation custom-event API
// hands to a custom event.
package com.google.ads;

/**
 * Empty here, while the library's AdSize carries a width and a height.
 */
public final class AdSize {
}
