// Stand-in for the GameFeat SDK's child page activity: its WebView f loads the page in the "url"
// extra, and f's client g routes the page's links through e.
package jp.basicinc.gamefeat.android.sdk.view;

import android.app.ProgressDialog;
import android.os.Bundle;

public class GameFeatAppChildActivity extends c {
    jp.basicinc.gamefeat.android.sdk.a.b a;
    f b_3;
    ProgressDialog d;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        a = a(this);
        d = new ProgressDialog(this);
        b_3 = new f(this, new e(this));
        setContentView(b_3);
        b_3.a(getIntent().getStringExtra("url"));
    }
}
