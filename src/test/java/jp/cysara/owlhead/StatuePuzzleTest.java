/*
 * Loads the terasu map directly through host.show, bypassing the title, and tests the statue
 * puzzle by pushing statues with the A button. Each push goes through push(), which places the
 * hero, turns it with a short walk and presses A. The checks then read the statue's position, the
 * cells in wallMap and the game flags. The second test continues past the pit, into the jump, to
 * the game over.
 */
package jp.cysara.owlhead;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import jp.cysara.engine.core.util.MapLoader;
import jp.cysara.owlhead.sprite.ActorSprite;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** MOVESTATUNE on terasu: the A button on a statue's touch cells pushes it the way the hero faces. */
@RunWith(RobolectricTestRunner.class)
public class StatuePuzzleTest {
    GameHost host;

    @Before
    public void start() throws Exception {
        host = new GameHost().start();
        host.frames(1);
        // The stage is built as a fresh game on terasu with the positions from loadPositions, so
        // every test starts with the statues in their initial places.
        host.show(() -> new OwlheadStage(host.activity, "terasu", 0L,
                MapLoader.loadPositions(host.activity, "terasu", 0), false, 0.0f, 6, false));
    }

    @After
    public void stop() {
        host.stop();
    }

    ActorSprite statue(int type) {
        // Returns the first effect actor of the given type, or null when there is none.
        for (ActorSprite a : host.map().effectActors) if (a.type == type) return a;
        return null;
    }

    int wall(int col, int row) {
        // wallMap is a list of rows, each a list of columns, so it is indexed by row and then by
        // column. A 1 is a blocked cell.
        return (Integer) ((ArrayList) host.map().wallMap.get(row)).get(col);
    }

    /** Stands the hero at (x, y), walks it a short way with a pad direction, then presses A. */
    void push(float x, float y, float padX, float padY) throws Exception {
        // The hero is put in place first. The 20-frame walk mainly turns it toward the pad
        // direction, the tap at (26, 3) is A, and two frames let the push play out.
        host.hero().position.set(x, y);
        host.down(padX, padY, 0);
        host.frames(20);
        host.up(padX, padY, 0);
        host.frames(1);
        host.tap(26, 3);
        host.frames(2);
    }

    @Test
    public void theMaidenPushedUpOntoHerSwitchFiresTheSwitchEvent() throws Exception {
        float y = statue(4).position.y;
        push(4.0f, 3.7f, 5, 7.7f); // below her (columns 3-4, row 23), pushing up
        // One cell up is +1 in y. The statue's blocked cells move with it, from row 23 to row 22.
        assertEquals(y + 1, statue(4).position.y, 0.001f);
        assertEquals(1, wall(3, 22));
        assertEquals(0, wall(3, 23));
        // The statue on its switch sets terasuSWITCH and opens the gate cell at (9, 2).
        assertEquals(1, GameConfig.flags.get("terasuSWITCH"));
        assertEquals(0, wall(9, 2)); // the gate opened
        assertEquals("远处传来门打开的声音。", host.map().dialogLine);
    }

    @Test
    public void aStatueAgainstTheWallStaysAndOneInThePitFalls() throws Exception {
        float x = statue(4).position.x;
        push(5.7f, 5.5f, 2.33f, 5); // right of the maiden (row 23), pushing left: columns 2-3
        push(4.7f, 5.5f, 2.33f, 5); // columns 1-2
        push(3.7f, 5.5f, 2.33f, 5); // column 0 is wall
        // Only the first two pushes move her. The third is blocked by the wall at column 0, so x
        // ends 2 below where it started.
        assertEquals(x - 2, statue(4).position.x, 0.001f);
        assertEquals(1, wall(1, 23));
        assertEquals(0, wall(3, 23));

        push(12.3f, 4.5f, 7.67f, 5); // left of the fallen statue (row 24), pushing right: columns 14-15
        push(13.3f, 4.5f, 7.67f, 5); // columns 15-16, the pit
        // The extra frames let the fall finish before the flag and the cleared pit cells are
        // checked.
        host.frames(2);
        assertEquals(1, GameConfig.flags.get("terasuFALL"));
        assertEquals(0, wall(15, 24));
        assertEquals(0, wall(16, 24));

        // The pit's action cell offers the jump; 跳下去 runs SETDEAD 0, the game over.
        host.frames(100);
        // This tap dismisses the text the fall left up.
        host.tap(18, 3);
        host.hero().position.set(15.6f, 5.5f);
        // Direction 4 is the facing that reaches the pit's action cell from (15.6, 5.5). A then
        // offers the jump, and the tap at (15, 15) picks 跳下去.
        host.hero().direction = 4;
        host.frames(1);
        host.tap(26, 3);
        host.frames(120);
        host.tap(15, 15);
        host.frames(2);
        // State 12 is the game over that SETDEAD leads to.
        assertEquals(12, MapScene.stateId);
    }
}
