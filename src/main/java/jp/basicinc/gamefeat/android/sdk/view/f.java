/*
 * WebView with JavaScript on, whose events go through a g that wraps the given h. a(String)
 * remembers and loads a URL, a() reloads the remembered one, and b() loads the bundled error page
 * with flag b set.
 */
package jp.basicinc.gamefeat.android.sdk.view;

import android.content.Context;
import android.webkit.WebView;

/**
 * Web表示用オブジェクトです.<br>
 */
public class f extends WebView {

    private String c = "file:///android_asset/gamefeat_error.html";

    /**
     * 実際にリクエストするURLです.
     */
    public String a = "";

    /**
     * UA指定
     */
    private static String d;

    /**
     * While set, g skips the page-start callback; a() and any intercepted link clear it.
     */
    boolean b = false;

    /**
     * コンストラクタ.
     */
    public f(Context context, final h callbacks) {
        super(context);

        g gfwc = new g(this, callbacks);
        getSettings().setUserAgentString(d);
        setWebViewClient(gfwc);
        getSettings().setJavaScriptEnabled(true);
        setVerticalScrollbarOverlay(true);
    }

    /**
     * 指定されたURLを読み込みします.
     *
     * @param url
     */
    public void a(String url) {
        this.a = url;
        loadUrl(this.a);
    }

    /**
     * 再読み込みします.
     */
    public void a() {
        b = false;
        a(this.a);
    }

    /**
     * エラー画面を表示します.
     */
    public void b() {
        b = true;
        loadUrl(c);
    }
}
