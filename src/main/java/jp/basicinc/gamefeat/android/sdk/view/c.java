/*
 * Builds an a.b instance for a parent activity from this activity's launching Intent. The siteID
 * extra goes to f(String), or f() runs when it is absent, and the adsType extra sets the type,
 * with a.DEFAULT when absent.
 */
package jp.basicinc.gamefeat.android.sdk.view;

import android.app.Activity;
import android.content.Intent;

import jp.basicinc.gamefeat.android.sdk.b.a;

public class c extends Activity {

    protected jp.basicinc.gamefeat.android.sdk.a.b a(final Activity parent) {

        jp.basicinc.gamefeat.android.sdk.a.b adLoader = new jp.basicinc.gamefeat.android.sdk.a.b();
        adLoader.b(parent);

        Intent intent = getIntent();
        String siteId = intent.getStringExtra("siteID");
        if (siteId != null) {
            adLoader.f(siteId);
        } else {
            adLoader.f();
        }
        a type = (a) intent.getSerializableExtra("adsType");
        if (type == null) {
            adLoader.a(a.DEFAULT);
        } else {
            adLoader.a(type);
            // A non-null b() on the type is passed to f after the siteID step.
            if (type.b() != null) {
                adLoader.f(type.b());
            }
        }

        return adLoader;
    }
}
