package jp.cysara.engine.core;

/**
 * A background track the engine can start, stop and rewind. The names are the ones the callers
 * use: setVisible sets looping and setSpeed sets the volume (see MusicPlayer).
 */
public interface BgmTrack {

    public void start();

    public void setSpeed(float speed);

    public void setVisible(boolean isVisible) ;

    public void stop();

    public boolean isActive();

    public void release();

}
