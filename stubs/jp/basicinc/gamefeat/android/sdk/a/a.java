// Stand-in for the GameFeat SDK's link type (sdk.a.a): where a tapped offer-wall link leads.
package jp.basicinc.gamefeat.android.sdk.a;

public class a {
    /** The link's URL. */
    public final String a;
    /** True for an app's store link, false for a page to open in the browser. */
    public final boolean b;

    a(String url, boolean app) {
        this.a = url;
        this.b = app;
    }
}
