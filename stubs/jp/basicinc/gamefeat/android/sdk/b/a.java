// Stand-in for the GameFeat SDK's ad type (sdk.b.a), which the offer-wall activity takes from its
// intent. b() is the site id a type brings with it; DEFAULT brings none.
package jp.basicinc.gamefeat.android.sdk.b;

public enum a {
    DEFAULT;

    public String b() {
        return null;
    }
}
