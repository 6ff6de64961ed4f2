/*
 * Shares the current GL10 between the host, which sets it, and the screens and textures, which
 * read it each time they draw or bind.
 */
package jp.cysara.engine.android;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.opengles.GL10;

/**
 * Hands screens the GL of the current surface and the size of the GL view, which is the 16:9
 * area that touch coordinates are given in.
 */
public class GameRenderer
{
	GLSurfaceView glView;
	GL10 gl;

	public GameRenderer(GLSurfaceView glView)
	{
		this.glView = glView;
	}

	public GL10 getGL()
	{
		return gl;
	}

	/**
	 * Texture compares this GL with the one it uploaded to, so a new GL here makes every texture
	 * upload again.
	 */
	public void setGL(GL10 gl)
	{
		this.gl = gl;
	}

	public int getWidth()
	{
		return glView.getWidth();
	}

	public int getHeight()
	{
		return glView.getHeight();
	}
}
