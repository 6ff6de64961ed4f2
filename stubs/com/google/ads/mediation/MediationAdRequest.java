// Stand-in for the legacy AdMob mediation API's MediationAdRequest, which is handed to a custom
// event.
package com.google.ads.mediation;

/**
 * Empty here, while the library's request carries targeting data such as keywords and location.
 */
public final class MediationAdRequest {
}
