/*
 * Gives each SoundPool asset load its own id, so the host can tell effects apart.
 */
package jp.cysara.owlhead;

import android.media.SoundPool;

import java.io.FileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * Robolectric's SoundPool answers 0 for every sample loaded from an asset descriptor, so the host
 * could not tell which effect played. Here each load gets its own id, as on a device.
 */
@Implements(SoundPool.class)
public class SoundPoolShadow extends ShadowSoundPool {
    /**
     * A count of loads for this pool, which doubles as the last id given out.
     */
    int loaded;

    @Implementation
    protected int _load(FileDescriptor fd, long offset, long length, int priority) {
        // Pre-incrementing makes the first id 1, so no load ever answers the 0 the stock shadow
        // returns.
        return ++loaded;
    }
}
