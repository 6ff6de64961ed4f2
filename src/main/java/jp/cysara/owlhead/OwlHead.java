/*
 * Starts the game on MenuScene. The first GL surface creation loads the config and then the
 * assets; any later surface creation calls GameAssets.disposeAll instead. On pause, the background
 * music is paused only when GameConfig.savedProgress is positive.
 */
package jp.cysara.owlhead;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.cysara.engine.core.Screen;
import jp.cysara.engine.android.GameActivity;

public class OwlHead extends GameActivity {
	boolean firstSurface = true;

	@Override
	public Screen getStartScreen() {
        return new MenuScene(this);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        super.onSurfaceCreated(gl, config);
        if (firstSurface) {
            GameConfig.init(this);
            GameAssets.loadAssets(this);
            firstSurface = false;
        } else {
        	GameAssets.disposeAll();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (GameConfig.savedProgress > 0) {
        	GameAssets.pauseAllBgm();
        }
    }
    
}
