/*
 * Between begin and end, drawSprite works out the four corners of each quad, and addQuad writes
 * them with their texture coordinates into verticesBuffer. end copies the written part into a
 * direct FloatBuffer and issues one glDrawElements over the index pattern built once in the
 * constructor. begin also binds the texture, so the calls belong on the GL thread, and one batch
 * draws one texture.
 */
package jp.cysara.engine.core.graphics;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

import jp.cysara.engine.android.GameRenderer;

/**
 * Collects sprites of one texture between begin and end and draws them as indexed triangles
 * through GL10 client arrays. Each vertex is x, y, u, v; callers set the colour, texturing and
 * blending themselves. Sprites past maxSprites in one batch are dropped.
 */
public class SpriteBatch {
    static final int VERTEX_SIZE = 4;

    final GameRenderer renderer;
    final int maxSprites;
    final float[] verticesBuffer;
    final FloatBuffer vertices;
    final ShortBuffer indices;
    int bufferIndex;
    int numSprites;

    public SpriteBatch(GameRenderer renderer, int maxSprites) {
        this.renderer = renderer;
        this.maxSprites = maxSprites;
        this.verticesBuffer = new float[maxSprites * 4 * VERTEX_SIZE];

        // The buffer is direct and native-ordered, as GL10's pointer calls need. At 16 floats of 4
        // bytes per sprite, 100 sprites take 6400 bytes.
        ByteBuffer buffer = ByteBuffer.allocateDirect(verticesBuffer.length * 4);
        buffer.order(ByteOrder.nativeOrder());
        vertices = buffer.asFloatBuffer();

        // Six short indices per sprite at 2 bytes each, so 100 sprites take 1200 bytes.
        buffer = ByteBuffer.allocateDirect(maxSprites * 6 * 2);
        buffer.order(ByteOrder.nativeOrder());
        indices = buffer.asShortBuffer();
        short j = 0;
        // Sprite i owns vertices 4i to 4i+3. For i = 1, j = 4 gives triangles 4, 5, 6 and 6, 7, 4:
        // lower-left, lower-right, upper-right, then upper-right, upper-left, lower-left. Because
        // j is a short, the pattern holds for maxSprites up to 8192.
        for (int i = 0; i < maxSprites; i++, j += 4) {
            indices.put(j);
            indices.put((short) (j + 1));
            indices.put((short) (j + 2));
            indices.put((short) (j + 2));
            indices.put((short) (j + 3));
            indices.put(j);
        }
        indices.flip();
    }

    public void begin(Texture texture) {
        texture.bind();
        // Nothing is cleared here; end reads only the first bufferIndex floats, so older data is
        // ignored.
        numSprites = 0;
        bufferIndex = 0;
    }

    public void end() {
        if (numSprites == 0) {
            return;
        }
        GL10 gl = renderer.getGL();
        // Copies only this batch's floats, so data left over from a larger earlier batch is never
        // sent.
        vertices.clear();
        vertices.put(verticesBuffer, 0, bufferIndex);
        vertices.flip();

        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        // GL10 reads from the buffer's current position: position 0 points at the first vertex's
        // x, y and position 2 at its u, v. The 16-byte stride then steps from one vertex to the
        // next.
        vertices.position(0);
        gl.glVertexPointer(2, GL10.GL_FLOAT, VERTEX_SIZE * 4, vertices);
        vertices.position(2);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, VERTEX_SIZE * 4, vertices);
        // Draws numSprites times 6 indices, so three sprites draw 18.
        indices.position(0);
        gl.glDrawElements(GL10.GL_TRIANGLES, numSprites * 6, GL10.GL_UNSIGNED_SHORT, indices);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
    }

    /**
     * Adds a width by height quad centred on (x, y).
     */
    public void drawSprite(float x, float y, float width, float height, Sprite sprite) {
        // drawSprite(5, 5, 2, 1, s) gives corners (4, 4.5), (6, 4.5), (6, 5.5) and (4, 5.5).
        float halfWidth = width / 2;
        float halfHeight = height / 2;
        float x1 = x - halfWidth;
        float y1 = y - halfHeight;
        float x2 = x + halfWidth;
        float y2 = y + halfHeight;
        addQuad(x1, y1, x2, y1, x2, y2, x1, y2, sprite);
    }

    /**
     * Adds a width by height quad centred on (x, y), turned anticlockwise by angle degrees about
     * its centre.
     */
    public void drawSprite(float x, float y, float width, float height, float angle, Sprite sprite) {
        float halfWidth = width / 2;
        float halfHeight = height / 2;
        double rad = Math.toRadians(angle);
        float cos = (float) Math.cos(rad);
        float sin = (float) Math.sin(rad);

        // Each corner offset is rotated as x cos - y sin, x sin + y cos and then moved to the
        // centre. At 90 degrees with width 2 and height 1, the lower-left offset (-1, -0.5)
        // becomes (0.5, -1).
        float x1 = -halfWidth * cos + halfHeight * sin;
        float y1 = -halfWidth * sin - halfHeight * cos;
        float x2 = halfWidth * cos + halfHeight * sin;
        float y2 = halfWidth * sin - halfHeight * cos;
        float x3 = halfWidth * cos - halfHeight * sin;
        float y3 = halfWidth * sin + halfHeight * cos;
        float x4 = -halfWidth * cos - halfHeight * sin;
        float y4 = -halfWidth * sin + halfHeight * cos;
        addQuad(x + x1, y + y1, x + x2, y + y2, x + x3, y + y3, x + x4, y + y4, sprite);
    }

    /**
     * Corners in order lower-left, lower-right, upper-right, upper-left. Texture v grows downward,
     * so the lower corners take v2.
     */
    private void addQuad(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4, Sprite sprite) {
        // A full batch skips the quad without error, and end still draws the first maxSprites
        // quads.
        if (numSprites == maxSprites) {
            return;
        }
        float[] v = verticesBuffer;
        int i = bufferIndex;
        v[i++] = x1;
        v[i++] = y1;
        v[i++] = sprite.u1;
        v[i++] = sprite.v2;

        v[i++] = x2;
        v[i++] = y2;
        v[i++] = sprite.u2;
        v[i++] = sprite.v2;

        v[i++] = x3;
        v[i++] = y3;
        v[i++] = sprite.u2;
        v[i++] = sprite.v1;

        v[i++] = x4;
        v[i++] = y4;
        v[i++] = sprite.u1;
        v[i++] = sprite.v1;
        bufferIndex = i;
        numSprites++;
    }
}
