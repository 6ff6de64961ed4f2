/*
 * gameCallback is the GameContext passed in, and context is its GameRenderer, read once in the
 * constructor. SpriteBatch and Texture look up the GL through that renderer each time they need
 * it.
 */
package jp.cysara.engine.core;

import jp.cysara.engine.android.GameRenderer;

/**
 * One screen of the game. The host calls update and present once per frame on the GL thread,
 * pause and dispose when it leaves the screen, and resume when the screen (again) has a surface.
 */
public abstract class Screen {
    protected final GameContext gameCallback;
    protected final GameRenderer context;

    public Screen(GameContext game) {
        this.gameCallback = game;
        this.context = game.getRenderer();
    }

    public abstract void update(float deltaTime);

    public abstract void present(float deltaTime);

    public abstract void pause();

    public abstract void resume();

    public abstract void dispose();
}
