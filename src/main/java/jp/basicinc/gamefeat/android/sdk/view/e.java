/*
 * Mirrors b for a GameFeatAppChildActivity. The same g events show and dismiss that activity's
 * field d, and a back URL finishes it. Links accepted by a.a.a(url) stack another
 * GameFeatAppChildActivity on top.
 */
package jp.basicinc.gamefeat.android.sdk.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.WebView;

import jp.basicinc.gamefeat.android.sdk.a.a;

class e implements h {

    final GameFeatAppChildActivity a;

    e(final GameFeatAppChildActivity activity) {
        this.a = activity;
    }

    @Override
    public void a() {
        // Unlike b, an update URL always calls b_3.a() with no argument.
        a.b_3.a();
    }

    @Override
    public void b() {
        a.finish();
    }

    @Override
    public void a(WebView view, String url, Bitmap favicon) {
        if (!a.d.isShowing()) {
            a.d.show();
        }
    }

    @Override
    public void a(WebView view, String url) {
        if (a.d.isShowing()) {
            a.d.dismiss();
        }
    }

    @Override
    public void a(WebView view, int errorCode, String description, String failingUrl) {
        //NOOP
    }

    @Override
    public void b(WebView view, String url) {
        // Links not accepted here get a type from a.a.c(url) and go to a.a.a together with this
        // activity.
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
        // Only a non-empty result leads to a call, and the type is taken from url itself.
        if (applicationurl.length() > 0) {
            a type = this.a.a.d(url);
            a.a.a(a, type, applicationurl);
        }
    }
}
