// Stand-in for the GameFeat SDK's controller (sdk.a.b): activation, opening the offer wall, the
// wall's URL and the routing of its links, and tile images. The wall lives under the base URL in
// the system property "gamefeat.base" (the local stand-in server sets it).
package jp.basicinc.gamefeat.android.sdk.a;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.URL;

import jp.basicinc.gamefeat.android.sdk.view.GameFeatAppActivity;

public class b {
    Activity activity;
    String siteId = "";
    jp.basicinc.gamefeat.android.sdk.b.a adsType = jp.basicinc.gamefeat.android.sdk.b.a.DEFAULT;

    static String base() {
        return System.getProperty("gamefeat.base", "https://gamefeat.example/");
    }

    /** Activates the SDK for the game's activity. */
    public void a(Activity activity, boolean popup, boolean icon, boolean debug) {
        b(activity);
        f();
    }

    /** Opens the offer wall. */
    public void a(boolean fromPopup) {
        Intent intent = new Intent(activity, GameFeatAppActivity.class);
        intent.putExtra("siteID", siteId);
        activity.startActivity(intent);
    }

    /** The game's activity went to the background. */
    public void updateActivityPause() {
    }

    public void b(Activity parent) {
        this.activity = parent;
    }

    public void f(String siteId) {
        this.siteId = siteId;
    }

    /** With no site id given, the app's package names the site. */
    public void f() {
        this.siteId = activity.getPackageName();
    }

    public void a(jp.basicinc.gamefeat.android.sdk.b.a type) {
        this.adsType = type;
    }

    /** The wall page. */
    public String c() {
        return base() + "wall?site_id=" + Uri.encode(siteId) + "&ads_type=" + adsType.name();
    }

    /** A link on the wall's own site opens in a child page. */
    public boolean a(String url) {
        return url.startsWith(base());
    }

    public a c(String url) {
        return new a(url, false);
    }

    public a d(String url) {
        return new a(url, true);
    }

    public void a(Activity activity, a link) {
        open(activity, link.a);
    }

    public void a(Activity activity, a link, String url) {
        open(activity, url);
    }

    /** The page behind a "gfbrowser" link: its url parameter, or "" if it has none. */
    public String b(String url) {
        String target = Uri.parse(url).getQueryParameter("url");
        return target == null ? "" : target;
    }

    /** Loads a tile's image for the ad adMediaId and hands it to the listener on the UI thread. */
    public void a(final p listener, final String adMediaId) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    InputStream in = new URL(base() + "icon/" + Uri.encode(adMediaId) + ".png").openStream();
                    bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                } catch (Exception e) {
                }
                final Bitmap loaded = bitmap;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (loaded != null) {
                            listener.a(loaded);
                        } else {
                            listener.b();
                        }
                    }
                });
            }
        }).start();
    }

    /** The tiles' text colour. */
    public int i() {
        return Color.BLACK;
    }

    static void open(Activity activity, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        activity.startActivity(intent);
    }
}
