package jp.basicinc.gamefeat.android.sdk.view;

import android.graphics.Bitmap;

import jp.basicinc.gamefeat.android.sdk.a.p;

/**
 * Callback that i passes to a.a: a bitmap becomes a rounded copy in i's image view together with
 * the stored text, and a() clears i.
 */
class j implements p {

    final i a;
    private final String b;

    j(i owner, String text) {
        this.a = owner;
        this.b = text;
    }

    @Override
    public void a() {
        this.a.a();
    }

    @Override
    public void a(final Bitmap bitmap) {
        int height = this.a.getHeight();
        int width = this.a.getWidth();
        if (this.a.h != null) {
            this.a.d.setImageDrawable(null);
            this.a.h.recycle();
        }
        // i's height sets the new width and its width the new height, so an i 200 tall and 100
        // wide gives 160 by 80 with radii 20 and 10; a zero size would make createBitmap throw.
        a.h = i.a(bitmap, (int) (height * 0.8), (int) (width * 0.8), height / 10, width / 10);
        this.a.d.setImageBitmap(a.h);
        this.a.e.setTextColor(this.a.a.i());
        this.a.e.setText(b);

    }

    @Override
    public void b() {
        //ignore
    }

    @Override
    public void c() {
        //ignore
    }
}
