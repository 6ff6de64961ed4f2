package jp.cysara.engine.core;

import java.util.List;

/**
 * Hands the game loop the touch events queued since the previous call.
 */
public interface InputSource {

    /**
     * The events of the previous call go back to their pool, so the list must not be kept past
     * the next call.
     */
    public List<TouchEvent> getTouchEvents();

}
