/*
 * volume runs from 0 to 1, because SoundPoolEffect passes it straight to SoundPool.play.
 */
package jp.cysara.engine.core;

/**
 * A short sound held in memory.
 */
public interface SoundEffect {

    public void play(float volume);

}
