package jp.cysara.engine.core.graphics;

import java.io.Serializable;

public class FrameAnimation implements Serializable {
    final float frameDuration;
    final Sprite[] frames;

    public final float width, height;

    /**
     * Needs at least one frame; width and height come from the first frame only.
     */
    public FrameAnimation(float frameDuration, Sprite... frames) {
        this.frameDuration = frameDuration;
        this.frames = frames;
        this.width = frames[0].width;
        this.height = frames[0].height;
    }

    /**
     * mode 1 holds the last frame, any other value loops. Frames 0.1 apart, three frames, time
     * 0.45: index 4, giving 2 or 1. time must not be negative.
     */
    public Sprite frameAt(float time, int mode) {

        int index = (int) (time / frameDuration);
        if (mode==1) {
            index = Math.min(frames.length - 1, index);
        } else {
            index = index % frames.length;
        }
        return frames[index];

    }
}
