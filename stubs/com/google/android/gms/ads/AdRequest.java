// Stand-in for the Google Mobile Ads (AdMob) SDK's AdRequest and its Builder: an ad request with
// nothing in it.
package com.google.android.gms.ads;

public final class AdRequest {

    AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
