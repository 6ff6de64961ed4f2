/*
 * Sets up an orthographic 2D camera over a baseWidth by baseHeight world, centred on center and
 * scaled by zoom, and maps screen pixels back into that world. The GL viewport and screen size are
 * read once at construction, so a later change in surface size is not seen. applyProjection must
 * run before drawing; it loads the projection and leaves an identity modelview.
 */
package jp.cysara.engine.core.graphics;

import javax.microedition.khronos.opengles.GL10;

import jp.cysara.engine.android.GameRenderer;
import jp.cysara.engine.core.math.Vector2;

public class ViewportCamera {
    final GameRenderer context;
    public final float baseWidth;
    public final float baseHeight;

    public float zoom;
    public final Vector2 center;

    float scaledWidth;
    float scaledHeight;

    boolean fitWidth;
    boolean fitHeight;

    final int sourceWidth = 32;

    GL10 gl;

    float halfWidth,halfHeight;
    float screenWidth,screenHeight;

    public ViewportCamera(GameRenderer context, float baseWidth, float baseHeight) {
        this.context = context;

        this.baseWidth = baseWidth;
        this.baseHeight = baseHeight;

        this.center = new Vector2(baseWidth / 2, baseHeight / 2);
        this.gl = context.getGL();
        this.zoom = 1;

        //criteria
        if (this.context.getWidth() > baseWidth * sourceWidth) {
            this.fitWidth = true;
        } else if (this.context.getWidth() < baseWidth * sourceWidth) {
            this.fitHeight = true;
        }
        gl.glViewport(0, 0, context.getWidth(), context.getHeight());
        // These sizes are fixed here with zoom 1; mapPoint scales them by the current zoom, which
        // applyProjection also reads every time.
        this.halfWidth = zoom * baseWidth / 2;
        this.halfHeight = zoom * baseHeight / 2;
        this.screenWidth = context.getWidth();
        this.screenHeight = context.getHeight();
        this.scaledWidth = zoom * baseWidth;
        this.scaledHeight = zoom * baseHeight;
    }

    public void applyProjection() {

        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // Base 20 x 12 with center (10, 6): zoom 1 spans x 0..20 and y 0..12, zoom 2 spans -10..30
        // and -6..18; near is 1 and far is -1.
        gl.glOrthof(center.x - baseWidth * zoom / 2, center.x + baseWidth * zoom / 2, center.y - baseHeight * zoom / 2, center.y + baseHeight * zoom / 2, 1, -1);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
    }

    // maps a point in screen pixels into camera coordinates
    public void mapPoint(Vector2 point) {
        // On an 800 x 480 screen with the base above and zoom 1, pixel (400, 120) becomes (10, 9);
        // y is flipped because pixel rows count down from the top.
        point.x = (point.x / this.screenWidth * this.scaledWidth * zoom);
        point.y = (1 - point.y / this.screenHeight) * this.scaledHeight * zoom;
        point.add(center).sub(this.halfWidth * zoom,this.halfHeight * zoom);
    }
}
