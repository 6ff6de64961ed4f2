/*
 * Checks that mapPoint turns 1280 x 720 screen pixels into a 30 x 16.875 world with y up. Both
 * axes use 30 / 1280 = 16.875 / 720 = 0.0234375 units per pixel. Example: pixel (320, 180) gives x
 * = 7.5 and y = (720 - 180) × 0.0234375 = 12.65625.
 */
package jp.cysara.engine.core.graphics;

import static org.junit.Assert.assertEquals;

import jp.cysara.engine.core.math.Vector2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewportCameraTest {
    final ViewportCamera camera = new ViewportCamera(new GlFixture().getRenderer(), 30, 16.875f);

    @Test
    public void screenPixelsMapToWorldUnitsWithYUp() {
        assertPoint(0, 0, map(0, 720));
        assertPoint(30, 16.875f, map(1280, 0));
        assertPoint(15, 8.4375f, map(640, 360));
        assertPoint(7.5f, 12.65625f, map(320, 180));
    }

    @Test
    public void aMovedCameraMapsAroundItsCenter() {
        // With the centre at x 40, pixel 0 maps to 40 - 15 = 25.
        camera.center.set(40, 8.4375f);
        assertPoint(40, 8.4375f, map(640, 360));
        assertPoint(25, 0, map(0, 720));
    }

    @Test
    public void aZoomedCameraMapsTheWiderViewItProjects() {
        // Zoom 2 doubles the view to 60 across, so pixel 0 gives 15 - 30 = -15 and pixel 1280
        // gives 45.
        camera.zoom = 2;
        assertPoint(15, 8.4375f, map(640, 360));
        assertPoint(-15, -8.4375f, map(0, 720));
        assertPoint(45, 25.3125f, map(1280, 0));
    }

    Vector2 map(float x, float y) {
        Vector2 point = new Vector2(x, y);
        camera.mapPoint(point);
        return point;
    }

    static void assertPoint(float x, float y, Vector2 point) {
        assertEquals(x, point.x, 1e-4f);
        assertEquals(y, point.y, 1e-4f);
    }
}
