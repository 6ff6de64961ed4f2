/*
 * Runs the title menu as a small state machine kept in the static `state`: 1 handles the six menu
 * buttons, 2 the eight-slot load list, 3 a yes/no confirm, and 4 a fade before the stage starts.
 * Each handler reads the shared touch-event list the same way. A touch down over a button only
 * sets its pressed flag, and the action runs on a touch up that lands inside a pressed button;
 * every touch up then clears all flags. present always draws the menu, then layers the slot list,
 * the dialog or the fade on top according to the same `state`. Handlers that hand over to another
 * screen set `state` to 0, which no case matches.
 */
package jp.cysara.owlhead;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import jp.cysara.engine.core.GameContext;
import jp.cysara.engine.core.TouchEvent;
import jp.cysara.engine.core.Screen;
import jp.cysara.engine.core.util.ScreenScale;
import jp.cysara.engine.core.graphics.Sprite;
import jp.cysara.engine.core.graphics.SpriteBatch;
import jp.cysara.engine.core.graphics.Texture;
import jp.cysara.engine.core.graphics.ViewportCamera;
import jp.cysara.engine.core.math.Bounds;
import jp.cysara.engine.core.math.OverlapTester;
import jp.cysara.engine.core.math.Vector2;

public class MenuScene extends Screen {

	/**
	 * Static and shared by every instance: 1 menu, 2 slot list, 3 confirm, 4 fade, 0 after handing
	 * over to another screen; the constructor resets it to 1.
	 */
	public static int state;
	boolean pressedSettings;
	boolean pressedRecommend1,  pressedStore;
	boolean pressedRecommend2;
	boolean pressedYes, pressedNo;
	/**
	 * One-based slot number, j + 1, so options 0..7 map to slots 1..8; the confirm text and the
	 * GameConfig lookups use it.
	 */
	int selectedDataIndex;
	/**
	 * Filled together with dataMeta and dataExtra when Load is released; present reads index j for
	 * j from 0 to 7, so each list needs eight entries before state 2 is drawn.
	 */
	ArrayList dataTitles;
	ArrayList dataMeta;
	ArrayList dataExtra;
	float elapsedTime;
	ArrayList savedEntries;
	String stageName;
	long stageDuration;
	/**
	 * Raised by fadeStep on each update in state 4 and capped at 1; it also sets the overlay
	 * colour in present.
	 */
	float fadeAlpha;
	Texture backgroundTexture;
	Sprite backgroundSprite;
	
	boolean pressedNewGame, pressedLoad;

	/**
	 * The 30 x 16.875 view is 16:9, so full-screen sprites centred at (15, 8.4375) cover it
	 * exactly.
	 */
	final float viewWidth = 30.0f;
	final float viewHeight = 16.875f;
	final String storeUrl = "https://play.google.com/store/apps/details?id=com.example.kusonemi";
	/**
	 * Added once per update call rather than scaled by time, so the fade takes about 100 calls
	 * whatever the frame rate.
	 */
	final float fadeStep = 0.01f;

	ViewportCamera camera;
	SpriteBatch spriteBatch;
	Vector2 touchPoint;
	Bounds newGameButton;
	Bounds loadButton;
	Bounds settingsButton;
	Bounds recommend1Button;
	Bounds storeButton;
	Bounds recommend2Button;
	Bounds yesButton;
	Bounds noButton;
	ArrayList optionRects;
	ArrayList optionChecked;

	public MenuScene(GameContext game) {
		super(game);

		camera = new ViewportCamera(context, viewWidth, viewHeight);
		spriteBatch = new SpriteBatch(context, 1000);
		touchPoint = new Vector2();

		// Buttons form two columns at x 4 and 15, with rows at y 7, 4 and 1; Yes and No reuse
		// those columns on row y 2.
		newGameButton = new Bounds(4, 7, 11, 2);
		loadButton = new Bounds(15, 7, 11, 2);
		settingsButton = new Bounds(4, 4, 11, 2);
		recommend1Button = new Bounds(15, 4, 11, 2);
		storeButton = new Bounds(4, 1, 11, 2);
		recommend2Button = new Bounds(15, 1, 11, 2);
		yesButton = new Bounds(4, 2, 11, 2);
		noButton = new Bounds(15, 2, 11, 2);

		optionRects = new ArrayList();
		// Builds eight 15 x 3 slot rects in two columns of four. For example, i = 0 gives (0, 10)
		// and i = 3 gives (0, 1), while i = 4 gives 10 - 12 + 12 = 10 at x 15.
		for (int i = 0; i < 8; i++) {
			float x = i >= 4 ? 15 : 0;
			float y = 10 - (i * 3);
			y = i >= 4 ? y + 12 : y;
			Bounds b = new Bounds(x, y, 15, 3);
			optionRects.add(b);
		}

	    // Parallel to optionRects; it marks the slot under the current touch down so present can
	    // draw that slot pressed.
	    optionChecked = new ArrayList();
	    for (int i = 0; i < 8; i++) {
	    	optionChecked.add(false);
	    }

		state = 1;
	}

	@Override
	public void update(float deltaTime) {
		// Caps the step at 0.1 so one long stall adds at most 0.1 to elapsedTime.
		if (deltaTime > 0.1f) {
			deltaTime = 0.1f;
		}

		// pause disposes the background texture and resume reloads it. Clearing the queued touches
		// stops input from before the reload acting on the new state.
		if (GameAssets.initialized && GameConfig.dataChanged) {
			pause();
			GameAssets.initialized = false;
			GameConfig.dataChanged = false;
			gameCallback.getInput().getTouchEvents().clear();
			resume();
		}

		switch (state) {
		case 1: handleMenuInput(deltaTime); break;
		case 2: handleDataInput(deltaTime); break;
		case 3: handleConfirmInput(deltaTime); break;
		case 4: handleFade(deltaTime); break;
		}
		elapsedTime += deltaTime;
	}

	private void handleMenuInput(float deltaTime) {

		// A touch down that lands on a button returns at once, so the rest of this batch is not
		// looked at.
		List touchEvents = gameCallback.getInput().getTouchEvents();

		int len = touchEvents.size();
		for (int i = 0; i < len; i++) {
			TouchEvent event = (TouchEvent)touchEvents.get(i);
			// action 0 is a touch down, 1 a touch up
			if (event.type == 0) {
				touchPoint.set(event.x, event.y);
				camera.mapPoint(touchPoint);

				if (OverlapTester.pointInRectangle(newGameButton, touchPoint)) {
					// 具体の処理がUP時なのでフラグを立てるだけにする
					pressedNewGame = true;
					return;
				} else if (OverlapTester.pointInRectangle(loadButton, touchPoint)) {
					pressedLoad = true;
					return;
				} else if (OverlapTester.pointInRectangle(settingsButton, touchPoint)) {
					pressedSettings = true;
					return;
				} else if (OverlapTester.pointInRectangle(recommend1Button, touchPoint)) {
					pressedRecommend1 = true;
					return;
				} else if (OverlapTester.pointInRectangle(storeButton, touchPoint)) {
					pressedStore = true;
					return;
				} else if (OverlapTester.pointInRectangle(recommend2Button, touchPoint)) {
					pressedRecommend2 = true;
					return;
				}
			}
			// A release runs an action only when its button was pressed and the release point is
			// still inside it, so sliding off a button cancels it.
			if (event.type == 1) {
				touchPoint.set(event.x, event.y);
				camera.mapPoint(touchPoint);

				if (pressedNewGame && OverlapTester.pointInRectangle(newGameButton, touchPoint)) {
					GameAssets.playSound(0);
					gameCallback.setScreen(new NameInputScene(gameCallback));
					// `state` 0 stops this scene from dispatching input once the new screen is
					// set.
					state = 0;
				}
				
				if (pressedLoad && OverlapTester.pointInRectangle(loadButton, touchPoint)) {
					GameAssets.playSound(0);
					// The slot summaries are loaded before switching to state 2 because present
					// indexes them as soon as the list is shown.
					dataTitles = ScreenScale.getDataTitles();
					dataMeta = ScreenScale.getDataMeta();
					dataExtra = ScreenScale.getDataExtra();
					state = 2;
				}

				if (pressedSettings && OverlapTester.pointInRectangle(settingsButton, touchPoint)) {
					GameAssets.playSound(0);
					state = 0;
					gameCallback.setScreen(new GameScreen(gameCallback));
				}

				if (pressedRecommend1 && OverlapTester.pointInRectangle(recommend1Button, touchPoint)) {
					GameAssets.playSound(0);
					gameCallback.openLink("GameFeat.class");
				}
				if (pressedStore && OverlapTester.pointInRectangle(storeButton, touchPoint)) {
					GameAssets.playSound(0);
					gameCallback.openLink("https://play.google.com/store/apps/details?id=com.example.owlhead");
				}
				if (pressedRecommend2 && OverlapTester.pointInRectangle(recommend2Button, touchPoint)) {
					GameAssets.playSound(0);
					gameCallback.openLink("Octoba.class");
				}

				pressedNewGame = false;
				pressedLoad = false;
				pressedSettings = false;
				pressedRecommend1 = false;
				pressedStore = false;
				pressedRecommend2 = false;
			}
		}
	}

	private void handleDataInput(float deltaTime) {

		List touchEvents = gameCallback.getInput().getTouchEvents();

		int len = touchEvents.size();
		for (int i = 0; i < len; i++) {
			TouchEvent event = (TouchEvent)touchEvents.get(i);
			if (event.type == 0) {
				touchPoint.set(event.x, event.y);
				camera.mapPoint(touchPoint);

				// Marks only the first slot containing the touch, then stops reading the batch.
				for (int j = 0; j < optionRects.size(); j++) {
					if (OverlapTester.pointInRectangle((Bounds)optionRects.get(j), touchPoint)) {
						optionChecked.set(j, true);
						return;
					}
				}
			}
			
			if (event.type == 1) {
				touchPoint.set(event.x, event.y);
				camera.mapPoint(touchPoint);

				for (int j = 0; j < optionRects.size(); j++) {
					// A slot is chosen only if it was marked on touch down and the release is also
					// inside it.
					if ((Boolean)optionChecked.get(j)) {
						if (OverlapTester.pointInRectangle((Bounds)optionRects.get(j), touchPoint)) {
							GameAssets.playSound(0);
							selectedDataIndex = j + 1;
							// A slot with no stage name (never saved) plays the sound but stays on the
							// list.
							if (!"".equals(GameConfig.getStageName(selectedDataIndex))) {
								state = 3;
							}
						}
					}
				}
				
				// Every release clears all marks, whether or not a slot was chosen.
				for (int j = 0; j < optionRects.size(); j++) {
					optionChecked.set(j, false);
				}
			}
		}
	}

	private void handleConfirmInput(float deltaTime) {

		List touchEvents = gameCallback.getInput().getTouchEvents();

		int len = touchEvents.size();
		for (int i = 0; i < len; i++) {
			TouchEvent event = (TouchEvent)touchEvents.get(i);
			if (event.type == 0) {
				touchPoint.set(event.x, event.y);
				camera.mapPoint(touchPoint);

				if (OverlapTester.pointInRectangle(yesButton, touchPoint)) {
					pressedYes = true;
					return;
				} else if (OverlapTester.pointInRectangle(noButton, touchPoint)) {
					pressedNo = true;
					return;
				}
			}
			if (event.type == 1) {
				touchPoint.set(event.x, event.y);
				camera.mapPoint(touchPoint);

				// Selects the slot in GameConfig and copies its stage name, duration and saved
				// entries into fields that handleFade passes to the stage.
				if (pressedYes && OverlapTester.pointInRectangle(yesButton, touchPoint)) {
					GameAssets.playSound(1);
					GameConfig.selectSlot(selectedDataIndex);
					stageName = GameConfig.getStageName(selectedDataIndex);
					stageDuration = GameConfig.getStageDuration(selectedDataIndex);
					savedEntries = GameConfig.getSavedEntries(selectedDataIndex);
					state = 4;
				}
				if (pressedNo && OverlapTester.pointInRectangle(noButton, touchPoint)) {
					GameAssets.playSound(0);
					// Goes back to the list; selectedDataIndex stays as it was until the next
					// selection.
					state = 2;
				}
				
				pressedYes = false;
				pressedNo = false;
			}
		}
	}

	/**
	 * Ignores deltaTime. Once fadeAlpha reaches 1 after about 100 calls, it clamps the value,
	 * opens OwlheadStage with the copied slot data and sets `state` to 0 so this runs only once.
	 */
	public void handleFade(float deltaTime) {
		fadeAlpha += fadeStep;
		if (fadeAlpha >= 1.0f) {
			fadeAlpha = 1.0f;
			gameCallback.setScreen(new OwlheadStage(gameCallback, stageName, stageDuration, savedEntries, false, 0.0f, 6, false));
			state = 0;
		}
	}

	@Override
	public void present(float deltaTime) {
		GL10 gl = context.getGL();
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		camera.applyProjection();

		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		// This blend expects premultiplied colour, which is why the fade sets all four colour
		// components to fadeAlpha.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

		spriteBatch.begin(backgroundTexture);
		gl.glColor4f(1, 1, 1, 1);
		spriteBatch.drawSprite(15, 8.4375f, 30, 16.875f, backgroundSprite);
		spriteBatch.end();

		spriteBatch.begin(GameAssets.tipsImage);
		gl.glColor4f(1, 1, 1, 1);
		drawButton(4.5f, 8.5f, pressedNewGame);
		drawButton(4.5f, 5.5f, pressedSettings);
		drawButton(4.5f, 2.5f, pressedStore);
		drawButton(15.5f, 8.5f, pressedLoad);
		drawButton(15.5f, 5.5f, pressedRecommend1);
		drawButton(15.5f, 2.5f, pressedRecommend2);
		spriteBatch.end();

		spriteBatch.begin(GameAssets.fontImage);
		gl.glColor4f(1, 1, 1, 1);
		// The value from measureText is used as the x position, based on 9.5 for the left column
		// and 20.5 for the right, which equals drawButton's x + 5 where the button fill is
		// centred.
		GameAssets.bitmapFont.drawText(spriteBatch, "新游戏", GameAssets.bitmapFont.measureText(spriteBatch, "新游戏", 1.2f, 9.5f), 8, 1.2f);
		GameAssets.bitmapFont.drawText(spriteBatch, "设定", GameAssets.bitmapFont.measureText(spriteBatch, "设定", 1.2f, 9.5f), 5, 1.2f);
		GameAssets.bitmapFont.drawText(spriteBatch, "进行评价", GameAssets.bitmapFont.measureText(spriteBatch, "进行评价", 1.2f, 9.5f), 2, 1.2f);
		GameAssets.bitmapFont.drawText(spriteBatch, "读取", GameAssets.bitmapFont.measureText(spriteBatch, "读取", 1.2f, 20.5f), 8, 1.2f);
		GameAssets.bitmapFont.drawText(spriteBatch, "推荐游戏1", GameAssets.bitmapFont.measureText(spriteBatch, "推荐游戏1", 1.2f, 20.5f), 5, 1.2f);
		GameAssets.bitmapFont.drawText(spriteBatch, "推荐游戏2", GameAssets.bitmapFont.measureText(spriteBatch, "推荐游戏2", 1.2f, 20.5f), 2, 1.2f);
		spriteBatch.end();

		// States 2 and 3 both draw the slot list, so the confirm dialog appears over it.
		switch (state) {
		case 2:
		case 3:
			spriteBatch.begin(GameAssets.tipsImage);
			gl.glColor4f(1, 1, 1, 1);
			// uiTiles 10 is drawn across the whole view, under the list.
			spriteBatch.drawSprite(15, 8.4375f, 30, 16.875f, (Sprite)GameAssets.uiTiles.get(10));
			drawButton(0.5f, 15, false);
			for (int j = 0; j < optionRects.size(); j += 1) {
				float x = j >= 4 ? 15.5f : 0.5f;
				// Frame rows go from y 13 down by 3. The right column adds 12, so j = 4 is also
				// drawn at 13.
				float y = 13 - (j * 3);
				y = j >= 4 ? y + 12 : y;
				drawOptionBox(x, y, (Boolean)optionChecked.get(j));
			}
			spriteBatch.end();

			spriteBatch.begin(GameAssets.fontImage);
			gl.glColor4f(1, 1, 1, 1);
			GameAssets.bitmapFont.drawText(spriteBatch, "读取", GameAssets.bitmapFont.measureText(spriteBatch, "读取", 1.2f, 5.5f), 14.5f, 1.2f);
			for (int j = 0; j < optionRects.size(); j += 1) {
				float x = j >= 4 ? 16.5f : 1.5f;
				float y = 12.5f - (j * 3);
				y = j >= 4 ? y + 12 : y;
				GameAssets.bitmapFont.drawText(spriteBatch, "数据" + (j + 1), x, y, 1.0f);
				GameAssets.bitmapFont.drawText(spriteBatch, (String)dataTitles.get(j), x, y - 1, 1.0f);
				// Shifts the text left by 0.35 for each character past 8. A 10-character string
				// starts at x + 9.5 - 0.7 = x + 8.8, and shorter strings start further right.
				GameAssets.bitmapFont.drawText(spriteBatch, (String)dataMeta.get(j), x + 9.5f - (((String)dataMeta.get(j)).length() - 8) * 0.35f, y, 1.0f);
				GameAssets.bitmapFont.drawText(spriteBatch, (String)dataExtra.get(j), x + 6.3f, y - 1, 1.0f);
			}
			spriteBatch.end();
		break;
		}

		switch (state) {
		case 3:
			spriteBatch.begin(GameAssets.tipsImage);
			gl.glColor4f(1, 1, 1, 1);
			// A second full-view layer of the same tile is drawn over the slot list before the
			// dialog.
			spriteBatch.drawSprite(15, 8.4375f, 30, 16.875f, (Sprite)GameAssets.uiTiles.get(10));
			drawFrame(4, 15.5f);
			drawButton(4.5f, 4, pressedYes);
			drawButton(15.5f, 4, pressedNo);
			spriteBatch.end();

			spriteBatch.begin(GameAssets.fontImage);
			gl.glColor4f(1, 1, 1, 1);
			String confirmText = "数据" + selectedDataIndex + "\n数据" + selectedDataIndex + "读取。\n可以吗？";
			GameAssets.bitmapFont.drawText(spriteBatch, confirmText, 5.5f, 14.5f, 1.2f);
			GameAssets.bitmapFont.drawText(spriteBatch, "是", GameAssets.bitmapFont.measureText(spriteBatch, "是", 1.2f, 9.5f), 3.5f, 1.2f);
			GameAssets.bitmapFont.drawText(spriteBatch, "否", GameAssets.bitmapFont.measureText(spriteBatch, "否", 1.2f, 20.5f), 3.5f, 1.2f);
			spriteBatch.end();
		break;
		}

		// In state 4 neither switch above draws anything, so the fade covers the plain menu.
		if (state == 4) {
			spriteBatch.begin(GameAssets.filterImage);
			gl.glColor4f(fadeAlpha, fadeAlpha, fadeAlpha, fadeAlpha);
			spriteBatch.drawSprite(camera.center.x, camera.center.y, 30f, 16.875f, (Sprite)GameAssets.filterSprites.get(0));
			spriteBatch.end();
		}

		gl.glDisable(GL10.GL_BLEND);

	}

	/**
	 * Draws the fill with tile 8, or tile 9 when pressed, at 9.5 x 1.5. Over it go two rows of
	 * eleven one-unit tiles: corners 0 and 2 on top, corners 3 and 5 below, and edge tiles 1 and 4
	 * in the nine cells between.
	 */
	private void drawButton(float x, float y, boolean pressed) {
		if(!pressed) {
			spriteBatch.drawSprite(x + 5, y - 0.5f, 9.5f, 1.5f, (Sprite)GameAssets.uiTiles.get(8));
		} else {
			spriteBatch.drawSprite(x + 5, y - 0.5f, 9.5f, 1.5f, (Sprite)GameAssets.uiTiles.get(9));
		}

		spriteBatch.drawSprite(x, y, 1, 1, (Sprite)GameAssets.uiTiles.get(0));
		for (int i = 0; i < 9; i += 1) {
			spriteBatch.drawSprite(x + 1 + i, y, 1, 1, (Sprite)GameAssets.uiTiles.get(1));
		}
		spriteBatch.drawSprite(x + 10, y, 1, 1, (Sprite)GameAssets.uiTiles.get(2));
		spriteBatch.drawSprite(x, y - 1, 1, 1, (Sprite)GameAssets.uiTiles.get(3));
		for (int i = 0; i < 9; i += 1) {
			spriteBatch.drawSprite(x + 1 + i, y - 1, 1, 1, (Sprite)GameAssets.uiTiles.get(4));
		}
		spriteBatch.drawSprite(x + 10, y - 1, 1, 1, (Sprite)GameAssets.uiTiles.get(5));
	}

	/**
	 * Like drawButton but 15 wide and three rows tall; the middle row has only side tiles 6 and 7,
	 * so the 14 x 2.5 fill shows through.
	 */
	private void drawOptionBox(float x, float y, boolean checked) {
		if(!checked) {
			spriteBatch.drawSprite(x + 7, y - 1, 14, 2.5f, (Sprite)GameAssets.uiTiles.get(8));
		} else {
			spriteBatch.drawSprite(x + 7, y - 1, 14, 2.5f, (Sprite)GameAssets.uiTiles.get(9));
		}

		spriteBatch.drawSprite(x, y, 1, 1, (Sprite)GameAssets.uiTiles.get(0));
		for (int i = 0; i < 13; i += 1) {
			spriteBatch.drawSprite(x + 1 + i, y, 1, 1, (Sprite)GameAssets.uiTiles.get(1));
		}
		spriteBatch.drawSprite(x + 14, y, 1, 1, (Sprite)GameAssets.uiTiles.get(2));
		spriteBatch.drawSprite(x, y - 1, 1, 1, (Sprite)GameAssets.uiTiles.get(6));
		spriteBatch.drawSprite(x + 14, y - 1, 1, 1, (Sprite)GameAssets.uiTiles.get(7));
		spriteBatch.drawSprite(x, y - 2, 1, 1, (Sprite)GameAssets.uiTiles.get(3));
		for (int i = 0; i < 13; i += 1) {
			spriteBatch.drawSprite(x + 1 + i, y - 2, 1, 1, (Sprite)GameAssets.uiTiles.get(4));
		}
		spriteBatch.drawSprite(x + 14, y - 2, 1, 1, (Sprite)GameAssets.uiTiles.get(5));
	}

	/**
	 * Draws a 23 x 11 dialog frame: the fill is centred at x + 11 and y - 5, with side tiles 6 and
	 * 7 repeated down nine rows.
	 */
	private void drawFrame(float x, float y) {
		spriteBatch.drawSprite(x + 11, y - 5, 22, 10.5f, (Sprite)GameAssets.uiTiles.get(8));

		spriteBatch.drawSprite(x, y, 1, 1, (Sprite)GameAssets.uiTiles.get(0));
		for (int i = 0; i < 21; i += 1) {
			spriteBatch.drawSprite(x + 1 + i, y, 1, 1, (Sprite)GameAssets.uiTiles.get(1));
		}
		spriteBatch.drawSprite(x + 22, y, 1, 1, (Sprite)GameAssets.uiTiles.get(2));
		for (int i = 0; i < 9; i += 1) {
			spriteBatch.drawSprite(x, y - 1 - i, 1, 1, (Sprite)GameAssets.uiTiles.get(6));
			spriteBatch.drawSprite(x + 22, y - 1 - i, 1, 1, (Sprite)GameAssets.uiTiles.get(7));
		}
		spriteBatch.drawSprite(x, y - 10, 1, 1, (Sprite)GameAssets.uiTiles.get(3));
		for (int i = 0; i < 21; i += 1) {
			spriteBatch.drawSprite(x + 1 + i, y - 10, 1, 1, (Sprite)GameAssets.uiTiles.get(4));
		}
		spriteBatch.drawSprite(x + 22, y - 10, 1, 1, (Sprite)GameAssets.uiTiles.get(5));
	}

	@Override
	public void dispose() {
	}

	@Override
	public void pause() {
		// Paired with resume. present binds backgroundTexture, so resume must run
		// before the first present.
		backgroundTexture.dispose();
	}

	@Override
	public void resume() {
		// Takes a 960 x 540 pixel region from the origin, the same 16:9 shape as the view.
		backgroundTexture = new Texture(gameCallback, "mainmenu/mainmenu.png", false);
		backgroundSprite = new Sprite(backgroundTexture, 0, 0, 960, 540);
	}

}
