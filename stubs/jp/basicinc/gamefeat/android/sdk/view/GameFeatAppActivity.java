// Stand-in for the GameFeat SDK's offer-wall activity: its WebView f loads the wall page that the
// controller names, and f's client g routes the wall's links through b.
package jp.basicinc.gamefeat.android.sdk.view;

import android.app.ProgressDialog;
import android.os.Bundle;

public class GameFeatAppActivity extends c {
    jp.basicinc.gamefeat.android.sdk.a.b a;
    f b;
    ProgressDialog c;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        a = a(this);
        c = new ProgressDialog(this);
        b = new f(this, new b(this));
        setContentView(b);
        b.a(a.c());
    }
}
