/*
 * load generates a texture id, decodes the asset with BitmapFactory, uploads it with
 * GLUtils.texImage2D, sets both filters, reads the width and height, and records in loadedGL the
 * GL it used. bind and dispose compare loadedGL with the renderer's current GL. A different value
 * means either dispose ran or GameRenderer.setGL brought another GL, and in both cases the stored
 * id no longer applies. width and height are pixel sizes that Sprite divides by.
 */
package jp.cysara.engine.core.graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

import jp.cysara.engine.android.GameRenderer;
import jp.cysara.engine.core.GameContext;
import jp.cysara.engine.core.ResourceProvider;

/**
 * An asset image uploaded to GL. Must be created and bound on the GL thread. The id belongs to the
 * GL the texture was uploaded to; after dispose or on a new GL surface, bind uploads the image again,
 * so the Texture object and the Sprites cut from it stay usable.
 */
public class Texture {
    final GameRenderer renderer;
    final ResourceProvider resources;
    final String assetPath;
    final boolean nearestFilter;
    GL10 loadedGL;
    int textureId;
    public int width;
    public int height;

    /**
     * @param nearestFilter true samples the nearest texel (pixel art), false filters linearly
     */
    public Texture(GameContext game, String assetPath, boolean nearestFilter) {
        this.renderer = game.getRenderer();
        this.resources = game.getResourceProvider();
        this.assetPath = assetPath;
        this.nearestFilter = nearestFilter;
        load();
    }

    private void load() {
        GL10 gl = renderer.getGL();
        // glGenTextures writes the ids into an array, hence the single slot.
        int[] textureIds = new int[1];
        gl.glGenTextures(1, textureIds, 0);
        textureId = textureIds[0];

        InputStream in = null;
        try {
            in = resources.open(assetPath);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // decodeStream returns null for data it cannot read; raising an IOException lets the
            // catch below report it with the path.
            if (bitmap == null) {
                throw new IOException("not an image");
            }
            gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
            GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
            // No mipmaps are made, so both filters are non-mipmap ones; NEAREST keeps pixel edges
            // sharp when the image is scaled.
            int filter = nearestFilter ? GL10.GL_NEAREST : GL10.GL_LINEAR;
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, filter);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, filter);
            gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
            width = bitmap.getWidth();
            height = bitmap.getHeight();
            // GL now holds its own copy, so the bitmap's pixels are freed; width and height were
            // read just before.
            bitmap.recycle();
        } catch (IOException e) {
            throw new RuntimeException("Couldn't load texture '" + assetPath + "'", e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        // Set last, so a load that throws leaves loadedGL as it was and the next bind tries again.
        loadedGL = gl;
    }

    /**
     * Binds the texture, uploading it again first when it was disposed or the GL has changed.
     */
    public void bind() {
        GL10 gl = renderer.getGL();
        if (loadedGL != gl) {
            load();
        }
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
    }

    /**
     * Deletes the GL texture. An id of a GL that is gone is not deleted, since the new GL may
     * already have handed the same number to another texture.
     */
    public void dispose() {
        GL10 gl = renderer.getGL();
        if (loadedGL == gl) {
            gl.glDeleteTextures(1, new int[] { textureId }, 0);
        }
        // null makes the next bind upload the image again.
        loadedGL = null;
    }
}
