/*
 * Handles the events g forwards from a GameFeatAppActivity's web view by acting on that activity's
 * fields. Page start and finish show and dismiss c, and a back URL finishes the activity. Links
 * accepted by a.a.a(url) open a GameFeatAppChildActivity with the URL in its url extra.
 */
package jp.basicinc.gamefeat.android.sdk.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.WebView;

import jp.basicinc.gamefeat.android.sdk.a.a;

class b implements h {

    final GameFeatAppActivity a;

    b(final GameFeatAppActivity activity) {
        this.a = activity;
    }

    @Override
    public void a() {
        // A non-empty a.b.a leads to a.b.a() with no argument; otherwise a.a.c() supplies one.
        if (a.b.a.length() > 0) {
            a.b.a();
        } else {
            a.b.a(this.a.a.c());
        }
    }

    @Override
    public void b() {
        a.finish();
    }

    @Override
    public void a(WebView view, String url, Bitmap favicon) {
        if (!a.c.isShowing()) {
            a.c.show();
        }
    }

    @Override
    public void a(WebView view, String url) {
        if (a.c.isShowing()) {
            a.c.dismiss();
        }
    }

    @Override
    public void a(WebView view, int errorCode, String description, String failingUrl) {
        //no op
    }

    @Override
    public void b(WebView view, String url) {
        if (a.a.a(url)) {
            Intent intent = new Intent(a, GameFeatAppChildActivity.class);
            intent.putExtra("url", url);
            a.startActivity(intent);
        } else {
            a type = this.a.a.c(url);
            a.a.a(a, type);
        }
    }

    @Override
    public void a(String applicationurl) {
        a type = a.a.d(applicationurl);
        a.a.a(a, type, applicationurl);
    }

    @Override
    public void b(String url) {
        String applicationurl = a.a.b(url);
        // An empty result skips the call, and the type comes from url, not from the converted
        // string.
        if (applicationurl.length() > 0) {
            a type = this.a.a.d(url);
            a.a.a(a, type, applicationurl);
        }
    }
}
