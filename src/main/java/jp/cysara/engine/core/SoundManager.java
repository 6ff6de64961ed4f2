/*
 * SoundPoolImpl implements both loaders and throws RuntimeException when an asset cannot be
 * opened.
 */
package jp.cysara.engine.core;

/**
 * Loads background music and short sound effects from the assets.
 */
public interface SoundManager {

    public BgmTrack loadBgm(String assetPath);

    public SoundEffect loadSoundEffect(String assetPath);

}
