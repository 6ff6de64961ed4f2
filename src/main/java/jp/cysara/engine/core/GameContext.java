/*
 * Screen's constructor reads getRenderer, and Texture reads both getRenderer and
 * getResourceProvider, so both must exist before any screen or texture is built.
 */
package jp.cysara.engine.core;

import jp.cysara.engine.android.GameRenderer;

/**
 * The game's handle on its host: switches screens, reads touch input, reaches assets and files,
 * and opens links.
 */
public interface GameContext {

    public void setScreen(Screen screen);

    public void openLink(String url);

    public InputSource getInput();

    public ResourceProvider getResourceProvider();

    public Screen getStartScreen();

    public GameRenderer getRenderer();

}
