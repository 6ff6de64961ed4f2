/*
 * Runs a safe-keypad screen whose touches drive a ScriptPlayer that SceneRenderer draws from.
 * update caps the time step and picks the keypad handler or the dialogue handler by dialog.typing,
 * then advances the dialog. Each handler splits a tap into two parts: a Down inside an area sets a
 * flag on the dialog, and the matching Up acts only if that flag is set and the release lands in
 * the same area. resume builds the texture, frames and renderer, so it must run before present,
 * and dispose frees that texture.
 */
package jp.cysara.billiards;

import java.util.ArrayList;
import java.util.List;

import jp.cysara.engine.core.GameContext;
import jp.cysara.engine.core.TouchEvent;
import jp.cysara.engine.core.Screen;
import jp.cysara.engine.core.graphics.Sprite;
import jp.cysara.engine.core.graphics.SpriteBatch;
import jp.cysara.engine.core.graphics.Texture;
import jp.cysara.engine.core.graphics.ViewportCamera;
import jp.cysara.engine.core.math.Bounds;
import jp.cysara.engine.core.math.OverlapTester;
import jp.cysara.engine.core.math.Vector2;
import jp.cysara.engine.core.util.ScreenScale;
import jp.cysara.owlhead.GameAssets;
import jp.cysara.owlhead.GameConfig;

public class SafeScene extends Screen {

	Texture texture;
	ArrayList frames;

	SceneRenderer ui;

	/**
	 * This camera is used only to map raw touch coordinates into the 30 by 16.875 view.
	 */
	ViewportCamera cursor = new ViewportCamera(context, 30f, 16.875f);
	Vector2 touchPoint = new Vector2();
	SpriteBatch batch = new SpriteBatch(context,
			10000);
	ScriptPlayer dialog;

	Bounds exitArea;
	ArrayList keypadAreas;
	ArrayList passwordDigits;
	Bounds closeArea;
	ArrayList hintAreas;

	public SafeScene(final GameContext context, final String name,
			final long seconds, final ArrayList positions,
			final boolean auto, final float timeLimit) {
		super(context);
		dialog = new ScriptPlayer(this, context, name, seconds, positions,
				false, 0);

		// Exit hit area, a 6 by 2 box at 23.5, 14.5, placed near where the back button is drawn.
		exitArea = new Bounds(23.5f, 14.5f, 6, 2f);

		keypadAreas = new ArrayList();
		// Rows go down from y 10.75 in steps of 2.25, three columns per row, so index k is row * 3
		// + column: k 0 to 8 are the top three rows, and 9, 10 and 11 form the bottom row.
		for (int i = 0; i < 4; i++) {
			for (int i2 = 0; i2 < 3; i2++) {
				keypadAreas
						.add(new Bounds(18.5f + i2 * 2.25f, 10.75f - i * 2.25f,
								2.25f, 2f));
			}
		}
		// The code is checked position by position against these four digits.
		passwordDigits = new ArrayList();
		passwordDigits.add(Integer.valueOf(1));
		passwordDigits.add(Integer.valueOf(1));
		passwordDigits.add(Integer.valueOf(3));
		passwordDigits.add(Integer.valueOf(0));

		closeArea = new Bounds(8, 0, 21, 6.5f);
		hintAreas = new ArrayList();
		for (int i = 0; i < 3; i++) {
			hintAreas.add(new Bounds(2, 14 - i * 3, 26f, 2f));
		}
	}

	@Override
	public void update(final float dt) {
		float deltaTime = dt;

		// Caps the step at 0.1 seconds so one long frame cannot move the dialog forward by a large
		// amount.
		if (deltaTime > .1f)
			deltaTime = .1f;

		if (!dialog.typing) {
			handleTouchesNormal(deltaTime);
		} else {
			handleTouchesSafe(deltaTime);
		}

		dialog.update(deltaTime);
	}

	public void handleTouchesNormal(final float dt) {
		final List touches = gameCallback.getInput().getTouchEvents();
		for (int i = 0, len = touches.size(); i < len; i++) {
			TouchEvent event = (TouchEvent) touches.get(i);
			if (event.type == 0) {// Down

				touchPoint.set(event.x, event.y);
				cursor.mapPoint(touchPoint);

				if (OverlapTester.pointInRectangle(exitArea, touchPoint)) {

					dialog.exitTouched = true;
					// The return ends the whole event loop, so any later events in this batch are
					// not handled this frame.
					return;
				}

				for (int k = 0; k < keypadAreas.size(); k++)
					if (OverlapTester.pointInRectangle((Bounds) keypadAreas
							.get(k), touchPoint)) {
						dialog.keyFlags.set(k,
								Boolean.valueOf(true));
						return;
					}
			}
			if (event.type == 1) {// Up
				touchPoint.set(event.x, event.y);
				cursor.mapPoint(touchPoint);

				// The exit only acts if the press also started on it, because Down set
				// exitTouched.
				if (dialog.exitTouched) {
					if (OverlapTester.pointInRectangle(exitArea, touchPoint)) {
						GameAssets.playSound(0);
						dialog.fadeTarget = 1.0f;
						dialog.fadeOut = true;
					}
				}
				for (int k = 0; k < keypadAreas.size(); k++) {
					if (((Boolean) dialog.keyFlags.get(k)).booleanValue()
							&& OverlapTester.pointInRectangle(
									(Bounds) keypadAreas.get(k),
									touchPoint)) {

						// k 0 to 8 enter digits 1 to 9, k 10 enters 0, k 9 clears the entry and k
						// 11 submits it.
						switch (k) {
						case 9:
							// clear key
							GameAssets.playSound(0);
							dialog.enteredDigits.clear();
							break;
						case 10:
						case 0:
						case 1:
						case 2:
						case 3:
						case 4:
						case 5:
						case 6:
						case 7:
						case 8:
							// digit keys 1-9, key 10 is 0
							GameAssets.playSound(0);
							int x = k + 1;
							if (k >= 10)
								x = 0;
							// At most 10 digits are kept; presses past that still play the sound
							// but add nothing.
							if (dialog.enteredDigits.size() < 10)
								dialog.enteredDigits.add(Integer
										.valueOf(x));
							break;
						case 11:
							// enter key: only a 4-digit code is checked
							if (ScriptPlayer.state == 3)
								break;
							// Any length other than 4 is rejected. An empty entry gets a prompt
							// line, and any other entry is read back with a space after each
							// digit, so 1, 2 becomes "1 2 ".
							if (dialog.enteredDigits.size() >= 5
									|| dialog.enteredDigits
											.size() <= 3) {
								GameAssets.playSound(0);
								String password = "";
								for (int j = 0; j < dialog.enteredDigits
										.size(); j++) {
									password = (new StringBuilder(
											String.valueOf(password)))
											.append(
													dialog.enteredDigits
															.get(j))
											.append(" ")
											.toString();
								}

								if (dialog.enteredDigits.size() == 0)
									dialog
											.showLine(
													ScreenScale
															.characterName(5),
													1,
													"输入密码，点击E键就可以了吗？");
								else
									dialog
											.showLine(
													ScreenScale
															.characterName(5),
													1,
													(new StringBuilder(
															"密码 ")).append(
															password)
															.append(
																	"好像是错的。")
															.toString());
								dialog.enteredDigits.clear();
								break;
							}
							ArrayList result = new ArrayList();
							// This is reached only with exactly four digits. == compares Integer
							// references, and equal digits still match because Integer.valueOf
							// returns cached instances for small values such as 0 to 9, which both
							// lists are filled with.
							for (int j = 0; j < passwordDigits
									.size(); j++) {
								if (passwordDigits.get(j) == dialog.enteredDigits
										.get(j))
									result
											.add(Boolean
													.valueOf(true));
								else
									result
											.add(Boolean
													.valueOf(false));
								continue;
							}

							if (result.contains(Boolean.valueOf(false))) {
								GameAssets.playSound(0);
								String password = "";
								for (int j = 0; j < dialog.enteredDigits
										.size(); j++) {
									password = (new StringBuilder(
											String.valueOf(password)))
											.append(
													dialog.enteredDigits
															.get(j))
											.append(" ")
											.toString();
								}

								dialog.showLine(
										ScreenScale.characterName(5),
										1,
										(new StringBuilder("密码 "))
												.append(password).append(
														"好像是错的。")
												.toString());
								dialog.enteredDigits.clear();
							} else {
								// On a full match the shared static state becomes 2 and the
								// opening event starts.
								GameAssets.playSound(6);
								ScriptPlayer.state = 2;
								dialog.messageType = 1;
								dialog.playEvent("zousyosituSAFEopen_0",
										null, 2);
							}
							break;
						default:
							break;

						}
					}
				}
				// Every Up clears the exit and key flags, whether or not an action fired, so the
				// next tap must start with a fresh press.
				dialog.exitTouched = false;
				for (int j = 0; j < dialog.keyFlags.size(); j++) {
					dialog.keyFlags.set(j, Boolean.valueOf(false));
				}

			}
		}

	}

	public void handleTouchesSafe(final float dt) {
		final List touches = gameCallback.getInput().getTouchEvents();
		for (int i = 0, len = touches.size(); i < len; i++) {
			TouchEvent event = (TouchEvent) touches.get(i);
			if (event.type == 0) {// Down

				touchPoint.set(event.x, event.y);
				cursor.mapPoint(touchPoint);

				// During dialogue, a press in closeArea arms autoSkip, and the text advances only
				// if the release also lands in closeArea.
				if (OverlapTester.pointInRectangle(closeArea, touchPoint)) {
					dialog.autoSkip = true;
					return;
				}
				if (!dialog.selecting)
					continue;
				// Choice rows accept presses only once the current text is fully typed (typedTime
				// at least textSpeed times its length) and at most one line is queued.
				if (dialog.typedTime >= GameConfig.textSpeed
						* dialog.currentText.length())
					if (dialog.textQueue.size() <= 1)
						for (int k = 0; k < dialog.choices.size() / 2; k++)
							if (OverlapTester.pointInRectangle(
									(Bounds) hintAreas.get(k),
									touchPoint)) {
								dialog.choiceFlags
										.set(k, true);
								return;
							}

			}
			if (event.type == 1) {// Up
				touchPoint.set(event.x, event.y);
				cursor.mapPoint(touchPoint);

				if (dialog.autoSkip) {
					if (OverlapTester.pointInRectangle(closeArea, touchPoint)) {
						dialog.advanceText();
					}
				}
				dialog.autoSkip = false;
				if (dialog.selecting)
					if (dialog.typedTime >= GameConfig.textSpeed
							* dialog.currentText.length())
						if (dialog.textQueue.size() <= 1) {
							for (int k = 0; k < dialog.choices.size() / 2; k++)
								if (((Boolean) dialog.choiceFlags
										.get(k)).booleanValue()
										&& OverlapTester.pointInRectangle(
												(Bounds) hintAreas
														.get(k),
												touchPoint)) {
									GameAssets.playSound(0);
									// Choices are stored in pairs, with the label at 2k and the
									// script name at 2k+1; the string "null" means just close the
									// choice and advance.
									final String nextScript = (String) dialog.choices
											.get(k * 2 + 1);

									if (nextScript.equals("null")) {
										dialog.selecting = false;
										dialog
												.advanceText();
									} else {
										dialog.selecting = false;
										dialog
												.advanceText();

										// The event name is the script name, "_" and its
										// flags entry, e.g. "x" with 2 gives "x_2".
										final String scriptName = (new StringBuilder(
												String.valueOf(nextScript)))
												.append("_")
												.append(
														GameConfig.flags
																.get(nextScript))
												.toString();
										dialog.playEvent(scriptName, null,
												5);
									}
								}

							// Clears every choice flag after a release, so a press must start
							// again inside a row.
							for (int k = 0; k < dialog.choices.size() / 2; k++) {
								dialog.choiceFlags.set(k, Boolean
										.valueOf(false));
							}

						}

			}
		}

	}

	@Override
	public void present(final float dt) {
		// ui is created in resume, so resume must run before present.
		ui.draw();
	}

	@Override
	public void dispose() {
		// Frees the texture created in resume.
		texture.dispose();
	}

	@Override
	public void resume() {
		texture = new Texture(
				gameCallback, "img/detail/safe.png", false);

		frames = new ArrayList();
		// Three regions of safe.png: a 960 by 540 frame at the origin, a 576 by 352 frame at (0,
		// 576), and an 80 by 64 frame at (576, 576).
		frames.add(new Sprite(texture, 0.0F, 0.0F, 960F,
				540F));
		frames.add(new Sprite(texture, 0.0F, 576F,
				576F, 352F));
		frames.add(new Sprite(texture, 576F, 576F,
				80F, 64F));

		// The renderer shares this batch and dialog, so the flags and digits set by the touch
		// handlers show up in what it draws.
		ui = new SceneRenderer(context,
				batch, dialog, texture, frames);
	}

	@Override
	public void pause() {

	}
}
