/*
 * Provides a GameContext for graphics tests. A GLSurfaceView is laid out at 1280 x 720 and a
 * GameRenderer runs on it over a RecordingGL, with assets read from the test application.
 * RecordingGL keeps the arguments of the last vertex, texture-coordinate and draw calls so tests
 * can read back what a batch sent. The other context methods are empty or return null, so this
 * fixture suits only code that needs the renderer and resources.
 */
package jp.cysara.engine.core.graphics;

import android.opengl.GLSurfaceView;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import jp.cysara.engine.android.AssetLoader;
import jp.cysara.engine.android.GameRenderer;
import jp.cysara.engine.core.GameContext;
import jp.cysara.engine.core.InputSource;
import jp.cysara.engine.core.ResourceProvider;
import jp.cysara.engine.core.Screen;
import jp.cysara.host.GL10StandIn;

import org.robolectric.RuntimeEnvironment;

/** A 1280 x 720 GL view with the GL10 stand-in, which here also keeps what the last draw was handed. */
class GlFixture implements GameContext {
    final RecordingGL gl = new RecordingGL();
    final GameRenderer renderer;
    final ResourceProvider resources = new AssetLoader(RuntimeEnvironment.getApplication().getAssets(), RuntimeEnvironment.getApplication());

    GlFixture() {
        GLSurfaceView view = new GLSurfaceView(RuntimeEnvironment.getApplication());
        // The view gets its 1280 x 720 size here; ViewportCameraTest's pixel-to-world figures rest
        // on that size.
        view.layout(0, 0, 1280, 720);
        renderer = new GameRenderer(view);
        renderer.setGL(gl);
    }

    /**
     * Extends GL10StandIn; the textures and drawnTextures lists read by SpriteBatchTest come from
     * that parent.
     */
    static class RecordingGL extends GL10StandIn {
        int vertexSize, vertexStride, texCoordSize, texCoordStride, texCoordStart;
        float[] vertices;
        int drawMode, drawType;
        short[] indices;

        @Override
        public void glVertexPointer(int size, int type, int stride, Buffer pointer) {
            vertexSize = size;
            vertexStride = stride;
            // A duplicate is read so the caller's buffer position is untouched. Reading from 0 to
            // the limit copies the whole interleaved array (x, y, u, v per corner), not just the
            // part from the pointer's position.
            FloatBuffer data = ((FloatBuffer) pointer).duplicate();
            vertices = new float[data.limit()];
            data.position(0);
            data.get(vertices);
        }

        @Override
        public void glTexCoordPointer(int size, int type, int stride, Buffer pointer) {
            texCoordSize = size;
            texCoordStride = stride;
            // Only the start offset is kept; it is 2 when u and v follow x and y in the same
            // buffer.
            texCoordStart = pointer.position();
        }

        @Override
        public void glDrawElements(int mode, int count, int type, Buffer pointer) {
            // The parent is called first so it still records the drawn texture.
            super.glDrawElements(mode, count, type, pointer);
            drawMode = mode;
            drawType = type;
            // Copies count indices from the buffer's current position, again through a duplicate
            // so the caller's position stays put.
            indices = new short[count];
            ((ShortBuffer) pointer).duplicate().get(indices);
        }
    }

    @Override
    public GameRenderer getRenderer() {
        return renderer;
    }

    @Override
    public ResourceProvider getResourceProvider() {
        return resources;
    }

    @Override
    public void setScreen(Screen screen) {
    }

    @Override
    public void openLink(String url) {
    }

    @Override
    public InputSource getInput() {
        return null;
    }

    @Override
    public Screen getStartScreen() {
        return null;
    }
}
