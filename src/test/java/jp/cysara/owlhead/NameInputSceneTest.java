/*
 * Opens the name box from the title's 新游戏, types a name, and checks that OK starts soto with that
 * name as the opening's speaker. It also checks that Back hides the box and returns to the title.
 * start() drains the sounds left by the 新游戏 tap, so the OK tap's sound is checked alone.
 */
package jp.cysara.owlhead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import java.util.Arrays;

import jp.cysara.engine.android.GameActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 新游戏: the hero's name typed in the name box, then the map soto. */
@RunWith(RobolectricTestRunner.class)
public class NameInputSceneTest {
    GameHost host = new GameHost();

    @Before
    public void start() throws Exception {
        host.start();
        host.frames(1);
        host.tap(9.5f, 8);
        host.sounds();
    }

    @After
    public void stop() {
        host.stop();
    }

    int nameBox() {
        // The box's visibility is read from GameActivity's private inputLayout through reflection.
        return ((View) GameHost.field(GameActivity.class, host.activity, "inputLayout")).getVisibility();
    }

    @Test
    public void theTypedNameIsTheHerosOnSotoInANewGame() throws Exception {
        assertEquals(View.VISIBLE, nameBox());
        host.type("一二三四五六");
        // Six typed characters are cut to the first five.
        assertEquals("五 characters at most", "一二三四五", GameActivity.defaultText);
        // The second name replaces the first; the speaker check below proves it.
        host.type("小明");
        // As if a slot with the opening already seen had been loaded before.
        GameConfig.flags.put("sotoOPENING", 1);

        // OK moves NameInputScene to stage 2, hides the box and plays the start sound.
        host.tap(25.5f, 13.375f);
        assertEquals(2, NameInputScene.stage);
        assertEquals(View.GONE, nameBox());
        assertEquals(Arrays.asList("1@0.5"), host.sounds());
        host.frames(101);
        assertEquals("soto", host.map().stageName);
        // The wait for the opening text is capped at 300 frames, so a missing opening fails the
        // assertion that follows.
        for (int i = 0; i < 300 && !MapScene.textActive; i++) host.frames(1);
        assertTrue("the opening runs from the initial flags", MapScene.textActive);
        assertEquals("小明", host.map().dialogSpeaker);
    }

    @Test
    public void backHidesTheBoxAndReturnsToTheTitle() throws Exception {
        // Back hides the box and brings back the title's main buttons, state 1.
        host.key(KeyEvent.KEYCODE_BACK);
        host.frames(1);
        assertEquals(View.GONE, nameBox());
        assertTrue(host.screen() instanceof MenuScene);
        assertEquals(1, MenuScene.state);
    }
}
