/*
 * Checks that frameAt(time, mode) picks a frame from elapsed time with 0.25 s per frame. In mode 0
 * the three frames loop: 0.75 s is step 3, and 3 mod 3 is 0, giving a; 1.1 s is step 4, giving b.
 * In mode 1 the last frame is held: 0.75 s and 100 s both give c.
 */
package jp.cysara.engine.core.graphics;

import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FrameAnimationTest {
    final GlFixture fixture = new GlFixture();
    final Texture texture = new Texture(fixture, "img/controller.png", false);
    final Sprite a = new Sprite(texture, 0, 0, 16, 16);
    final Sprite b = new Sprite(texture, 16, 0, 16, 16);
    final Sprite c = new Sprite(texture, 32, 0, 16, 16);
    final FrameAnimation animation = new FrameAnimation(0.25f, a, b, c);

    @Test
    public void framesLoopByElapsedTimeOrHoldTheLast() {
        assertSame(a, animation.frameAt(0, 0));
        assertSame(a, animation.frameAt(0.24f, 0));
        assertSame(b, animation.frameAt(0.25f, 0));
        assertSame(c, animation.frameAt(0.6f, 0));
        assertSame(a, animation.frameAt(0.75f, 0));
        assertSame(b, animation.frameAt(1.1f, 0));

        assertSame(b, animation.frameAt(0.3f, 1));
        assertSame(c, animation.frameAt(0.75f, 1));
        assertSame(c, animation.frameAt(100, 1));
    }
}
