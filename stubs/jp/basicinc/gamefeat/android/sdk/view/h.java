// Stand-in for the GameFeat SDK's page-callback interface (view.h) that b and e implement and g
// calls.
package jp.basicinc.gamefeat.android.sdk.view;

import android.graphics.Bitmap;
import android.webkit.WebView;

interface h {
    /** An "update" link: reload. */
    void a();

    /** A "back" link: close. */
    void b();

    void a(WebView view, String url, Bitmap favicon);

    void a(WebView view, String url);

    void a(WebView view, int errorCode, String description, String failingUrl);

    /** Any other link. */
    void b(WebView view, String url);

    /** A "market" link. */
    void a(String applicationurl);

    /** A "gfbrowser" link. */
    void b(String url);
}
