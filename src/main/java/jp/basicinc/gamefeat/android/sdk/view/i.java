/*
 * Layout that shows an image in d and text in e, filled through the a.b instance in field a. a
 * with six strings stores the strings and asks a to load by media id with a j callback, which
 * later puts a rounded bitmap into h and d. a() clears the strings, the image and the text.
 */
package jp.basicinc.gamefeat.android.sdk.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class i extends LinearLayout {

    ImageView d;
    TextView e;
    jp.basicinc.gamefeat.android.sdk.a.b a;

    private String c;
    private String b;
    private String f;
    private String g;
    private Boolean i;

    Bitmap h;

    public void a() {
        this.c = null;
        this.b = null;
        this.f = null;
        this.g = null;

        // The image is detached from d before h is recycled, because a view must not draw a
        // recycled bitmap.
        if (h != null) {
            d.setImageDrawable(null);
            h.recycle();
        }
        e.setText("");
    }

    public void a(String adMediaId, String imageUrl, String linkUrl, String linkText, String titleText, String descText) {

        this.c = imageUrl;
        this.b = linkUrl;
        this.f = titleText;
        this.g = descText;

        a.a(new j(this, linkText), adMediaId);
    }

    protected i() {
        super(null);
    }

    /**
     * Draws source into a new width x height bitmap with rounded corners.
     */
    public static Bitmap a(Bitmap source, int width, int height, float r, float t) {
        //原bitmap的绘制区域
        Rect src = new Rect(0, 0, source.getWidth(), source.getHeight());
        //所需圆角区域的大小
        RectF rect = new RectF(0, 0, width, height);
        //所需的输出的bitmap，大小也不一定要为原bitmap的大小，
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        //画布，关联输出的bitmap
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        //抗锯齿
        paint.setAntiAlias(true);
        //设置该项会使位图得到过滤或消除锯齿
        paint.setFilterBitmap(true);
        //画一个透明的区域，因为画布区域就那么大，所以整个画布是透明的
        canvas.drawARGB(0, 0, 0, 0);

        paint.setColor(Color.WHITE);
        // r is the x radius and t the y radius; only the alpha of the white shape matters to the
        // SRC_IN step below.
        canvas.drawRoundRect(rect, r, t, paint);
        //只保留圆角区域内的源bitmap
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The whole source is stretched to width by height without keeping its aspect ratio, so a
        // 100x50 source fills a 60x60 result.
        canvas.drawBitmap(source, src, rect, paint);

        return result;
    }

    public void setFromPopup(Boolean fromPopup) {
        this.i = fromPopup;
    }
}
