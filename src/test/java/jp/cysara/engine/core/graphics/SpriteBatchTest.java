/*
 * Checks what SpriteBatch sends through a RecordingGL. A batch holds at most two sprites, each as
 * four corners of x, y, u, v floats. Each batch is drawn with one glDrawElements call of indexed
 * triangles, per begin/end pair and only when sprites were added. A texture disposed on one GL is
 * uploaded again to a new GL when it is next bound.
 */
package jp.cysara.engine.core.graphics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpriteBatchTest {
    final GlFixture fixture = new GlFixture();
    final GlFixture.RecordingGL gl = fixture.gl;
    final Texture texture = new Texture(fixture, "img/controller.png", false);
    final Sprite sprite = new Sprite(texture, 256, 0, 240, 240);
    /**
     * The batch is built for two sprites, which sets the limit tested below.
     */
    final SpriteBatch batch = new SpriteBatch(fixture.getRenderer(), 2);

    @Test
    public void quadsReachTheGlAsIndexedTrianglesOfTheBoundTexture() {
        batch.begin(texture);
        batch.drawSprite(5, 3, 2, 4, sprite);
        batch.drawSprite(10, 10, 2, 4, 90, sprite);
        batch.end();

        assertEquals(1, gl.drawnTextures.size());
        assertTrue(gl.textures.contains(gl.drawnTextures.get(0)));
        assertEquals(GL10.GL_TRIANGLES, gl.drawMode);
        assertEquals(GL10.GL_UNSIGNED_SHORT, gl.drawType);
        // Each quad takes six indices, 0 1 2 and 2 3 0, with the second quad's offset by 4.
        assertArrayEquals(new short[] {0, 1, 2, 2, 3, 0, 4, 5, 6, 6, 7, 4}, gl.indices);
        // x, y, u, v per corner: x and y from offset 0, u and v from offset 2, 16 bytes apart
        assertEquals(2, gl.vertexSize);
        // A stride of 16 bytes is four floats per corner, and texture coordinates start 2 floats
        // in.
        assertEquals(16, gl.vertexStride);
        assertEquals(2, gl.texCoordSize);
        assertEquals(16, gl.texCoordStride);
        assertEquals(2, gl.texCoordStart);
        // The sprite covers pixels 256 to 496 across and 0 to 240 down, scaled by the texture's
        // size.
        float u1 = 256 / (float) texture.width, u2 = 496 / (float) texture.width;
        float v1 = 0, v2 = 240 / (float) texture.height;
        assertArrayEquals(new float[] {
                // lower-left, lower-right, upper-right, upper-left; the image's top row is v1
                4, 1, u1, v2, 6, 1, u2, v2, 6, 5, u2, v1, 4, 5, u1, v1,
                // turned 90 degrees anticlockwise about (10, 10)
                12, 9, u1, v2, 12, 11, u2, v2, 8, 11, u2, v1, 8, 9, u1, v1}, gl.vertices, 1e-5f);
    }

    @Test
    public void eachBatchDrawsOnlyItsOwnSpritesUpToTheLimit() {
        batch.begin(texture);
        batch.drawSprite(5, 3, 2, 4, sprite);
        batch.end();
        batch.begin(texture);
        batch.end();
        // An empty begin/end pair adds no draw.
        assertEquals(1, gl.drawnTextures.size());

        batch.begin(texture);
        for (int i = 0; i < 3; i++) batch.drawSprite(i, i, 1, 1, sprite);
        batch.end();
        assertEquals(2, gl.drawnTextures.size());
        assertEquals(12, gl.indices.length);
        // Only two of the three sprites reach the GL: 12 indices and 2 × 4 × 4 = 32 floats.
        assertEquals(32, gl.vertices.length);
    }

    @Test
    public void aTextureOnANewGlIsUploadedThereBeforeItIsDrawn() {
        GlFixture.RecordingGL next = new GlFixture.RecordingGL();
        texture.dispose();
        // Dispose removes the texture from the old GL before the renderer is switched.
        assertTrue(gl.textures.isEmpty());
        fixture.getRenderer().setGL(next);

        batch.begin(texture);
        batch.drawSprite(5, 3, 2, 4, sprite);
        batch.end();
        assertEquals(1, next.drawnTextures.size());
        assertTrue(next.textures.contains(next.drawnTextures.get(0)));
    }
}
