/*
 * Builds real MotionEvents with chosen pointer ids and coordinates and dispatches them to a View
 * that the InputManager listens on. The events then come back from getTouchEvents. As the asserts
 * show, each pointer change gives one TouchEvent, with type 0 for down, 1 for up and 2 for move,
 * keyed by pointer id rather than index. Events returned by one call go back to a pool on the next
 * call.
 */
package jp.cysara.engine.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import jp.cysara.engine.core.TouchEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InputManagerTest {
    final View view = new View(RuntimeEnvironment.getApplication());
    /**
     * The asserted x and y equal the raw pixels dispatched, which is what the two trailing 1s give
     * here.
     */
    final InputManager input = new InputManager(RuntimeEnvironment.getApplication(), view, 1, 1);

    @Test
    public void eachPointerKeepsItsIdAndPosition() {
        touch(MotionEvent.ACTION_DOWN, 0, new int[] {0}, 100, 200);
        // Only the pointer at index 1 (id 3) goes down, so this adds one event.
        touch(MotionEvent.ACTION_POINTER_DOWN, 1, new int[] {0, 3}, 100, 200, 300, 400);
        // A move reports every pointer still down, giving two events.
        touch(MotionEvent.ACTION_MOVE, 0, new int[] {0, 3}, 110, 210, 310, 410);
        touch(MotionEvent.ACTION_POINTER_UP, 0, new int[] {0, 3}, 110, 210, 310, 410);
        touch(MotionEvent.ACTION_UP, 0, new int[] {3}, 320, 420);

        List<?> events = input.getTouchEvents();
        // The count is 1 + 1 + 2 + 1 + 1 = 6, one for each pointer change.
        assertEquals(6, events.size());
        assertEvent(0, 0, 100, 200, events.get(0));
        assertEvent(0, 3, 300, 400, events.get(1));
        assertEvent(2, 0, 110, 210, events.get(2));
        assertEvent(2, 3, 310, 410, events.get(3));
        assertEvent(1, 0, 110, 210, events.get(4));
        assertEvent(1, 3, 320, 420, events.get(5));
    }

    @Test
    public void aCancelLiftsEveryPointerStillDown() {
        touch(MotionEvent.ACTION_DOWN, 0, new int[] {0}, 100, 200);
        touch(MotionEvent.ACTION_POINTER_DOWN, 1, new int[] {0, 3}, 100, 200, 300, 400);
        // Drains the two down events so only the cancel's events are counted.
        input.getTouchEvents();
        // A cancel lifts each pointer still down, as type 1 at the cancel's coordinates.
        touch(MotionEvent.ACTION_CANCEL, 0, new int[] {0, 3}, 110, 210, 310, 410);

        List<?> events = input.getTouchEvents();
        assertEquals(2, events.size());
        assertEvent(1, 0, 110, 210, events.get(0));
        assertEvent(1, 3, 310, 410, events.get(1));
    }

    @Test
    public void eventsComeOnceAndGoBackToThePoolOnTheNextCall() {
        touch(MotionEvent.ACTION_DOWN, 0, new int[] {0}, 100, 200);
        touch(MotionEvent.ACTION_UP, 0, new int[] {0}, 100, 200);
        // Copied so that later calls cannot change what first holds.
        List<Object> first = new ArrayList<>(input.getTouchEvents());
        assertEquals(2, first.size());
        assertEquals(0, input.getTouchEvents().size());

        touch(MotionEvent.ACTION_DOWN, 0, new int[] {0}, 50, 60);
        List<?> next = input.getTouchEvents();
        assertEquals(1, next.size());
        // The new event is one of the objects handed out before, reused from the pool.
        assertTrue(first.contains(next.get(0)));
        assertEvent(0, 0, 50, 60, next.get(0));
    }

    /**
     * xy holds x, y pairs in pointer order and needs 2 * ids.length values.
     */
    void touch(int action, int index, int[] ids, int... xy) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[ids.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[ids.length];
        for (int i = 0; i < ids.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = ids[i];
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // The pointer index goes in the bits above ACTION_POINTER_INDEX_SHIFT. Example:
        // ACTION_POINTER_DOWN (5) with index 1 and shift 8 gives 0x105. The trailing arguments are
        // meta state, button state, x and y precision, device, edge flags, source and flags.
        MotionEvent event = MotionEvent.obtain(now, now, action | index << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
                ids.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        // Recycling right after dispatch means the InputManager must take what it needs during the
        // dispatch call.
        event.recycle();
    }

    static void assertEvent(int type, int pointer, int x, int y, Object event) {
        TouchEvent e = (TouchEvent) event;
        assertEquals(type, e.type);
        assertEquals(pointer, e.pointer);
        assertEquals(x, e.x);
        assertEquals(y, e.y);
    }
}
