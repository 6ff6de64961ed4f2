/*
 * SoundPoolImpl.loadBgm hands out a MusicPlayer as this type.
 */
package jp.cysara.engine.core;

/**
 * A background track the engine can start, pause and rewind (see MusicPlayer).
 */
public interface BgmTrack {

    public void start();

    public void setVolume(float volume);

    public void setLooping(boolean looping);

    public void pause();

    public boolean isActive();

    public void rewind();

}
