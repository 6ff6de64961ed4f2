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
        host.show(() -> new OwlheadStage(host.activity, "terasu", 0L,
                MapLoader.loadPositions(host.activity, "terasu", 0), false, 0.0f, 6, false));
    }

    @After
    public void stop() {
        host.stop();
    }

    ActorSprite statue(int type) {
        for (ActorSprite a : host.map().effectActors) if (a.type == type) return a;
        return null;
    }

    int wall(int col, int row) {
        return (Integer) ((ArrayList) host.map().wallMap.get(row)).get(col);
    }

    /** Stands the hero at (x, y), walks it a short way with a pad direction, then presses A. */
    void push(float x, float y, float padX, float padY) throws Exception {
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
        assertEquals(y + 1, statue(4).position.y, 0.001f);
        assertEquals(1, wall(3, 22));
        assertEquals(0, wall(3, 23));
        assertEquals(1, GameConfig.flags.get("terasuSWITCH"));
        assertEquals(0, wall(9, 2)); // the gate opened
        assertEquals("远处传来门打开的声音。", host.map().dialogLine);
    }
}
