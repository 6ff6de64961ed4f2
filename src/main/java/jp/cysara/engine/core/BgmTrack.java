package jp.cysara.engine.core;

/**
 * Something the engine can start, stop, retime, hide and release.
 */
public interface BgmTrack {

    public void start();

    public void setSpeed(float speed);

    public void setVisible(boolean isVisible) ;

    public void stop();

    public boolean isActive();

    public void release();

}
