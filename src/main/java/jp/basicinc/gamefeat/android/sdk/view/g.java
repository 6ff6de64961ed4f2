/*
 * Turns WebView events into calls on h and intercepts every link. It shares flag b with its f,
 * which is set while the error page loads so that no page-start callback fires for that page.
 */
package jp.basicinc.gamefeat.android.sdk.view;

import android.graphics.Bitmap;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * イベントの処理をするクライアントクラスです.<br>
 */
class g extends WebViewClient {

    private final h c;

    final f a;

    /**
     * コンストラクタ.
     */
    g(final f webView, final h callbacks) {
        super();
        this.a = webView;
        this.c = callbacks;
    }

    /**
     * ページの読み込み完了時に呼ばれる.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        this.c.a(view, url);
    }

    /**
     * ページの読み込み開始時に呼ばれる.
     */
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (!this.a.b) {
            this.c.a(view, url, favicon);
        }
    }

    /**
     * URLの書き換えが発生時に呼ばれる.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        a.b = false;
        if (url.indexOf("update") >= 0) {
            this.c.a();
        } else if (url.indexOf("back") >= 0) {
            this.c.b();
        } else if (url.indexOf("market") >= 0) {
            this.c.a(url);
        } else if (url.indexOf("gfbrowser") >= 0) {
            this.c.b(url);
        } else {
            this.c.b(view, url);
        }

        return true;
    }

    /**
     * エラー発生時に呼ばれます.
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // The error page load starts first, so flag b is already set when its page-start event
        // arrives.
        this.a.b();
        this.c.a(view, errorCode, description, failingUrl);
    }

    /**
     * Key event時に呼ばれます.
     */
    @Override
    public void onUnhandledKeyEvent(WebView view, KeyEvent event) {

    }

    private Message b;

    /**
     * POST再送確認時に呼ばれます.
     */
    @Override
    public void onFormResubmission(final WebView view, final Message dontResend, final Message resend) {
        // dontResend is kept only when resend is null; from then on each prompt sends that held
        // message and ignores the new pair.
        if (b != null) {
            b.sendToTarget();
            return;
        }

        b = dontResend;
        if (resend != null) {
            resend.sendToTarget();
            b = null;
        }
    }
}
