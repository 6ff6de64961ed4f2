/*
 * Draws one frame of the map scene with OpenGL ES 1.x through a shared SpriteBatch, reading all
 * game data from the MapScene passed in and from static GameAssets and GameConfig. draw() first
 * recentres the camera on the player. It then paints the tile layers, effect actors, the draw
 * list, the upper tile layer and a density-tinted full-screen filter. After that come overlays
 * picked by MapScene.stateId and by the text, choice and sound flags. Each group opens the batch
 * with one texture image and must end it before another image is begun. screenX and screenY turn
 * positions in a 30 by 16.875 screen space, with its origin at the lower left, into world
 * coordinates, and drawBox builds framed panels out of uiTiles.
 */
package jp.cysara.owlhead;

import javax.microedition.khronos.opengles.GL10;

import jp.cysara.engine.android.GameRenderer;
import jp.cysara.engine.core.GameObject;
import jp.cysara.engine.core.graphics.FrameAnimation;
import jp.cysara.engine.core.graphics.Sprite;
import jp.cysara.engine.core.graphics.SpriteBatch;
import jp.cysara.engine.core.graphics.ViewportCamera;
import jp.cysara.owlhead.sprite.ActorSprite;
import jp.cysara.owlhead.sprite.IndexedSprite;
import jp.cysara.sprite.Walker;

public class MapRenderer {

	/**
	 * Refreshed from glHost at the start of every draw, so it is null until the first frame.
	 */
	GL10 gl;
	GameRenderer glHost;
	// Camera
	ViewportCamera camera;
	// Sprite Batcher
	SpriteBatch batch;
	// Map State
	MapScene state;

	/**
	 * The camera shows 30 by 16.875 world units, a 16:9 area, and every screenX/screenY offset
	 * below assumes those sizes.
	 */
	public MapRenderer(GameRenderer gl, SpriteBatch batcher, MapScene _state) {
		glHost = gl;
		state = _state;
		camera = new ViewportCamera(gl, 30.0f, 16.875f);
		batch = batcher;
		// Initialize
		camera.center.x = state.player.position.x;
		camera.center.y = state.player.position.y;
	}

	public void draw() {

		// Must run before culling, because the row and column tests below compare tile positions
		// against camera.center.
		camera.center.x = state.player.position.x;
		camera.center.y = state.player.position.y;

		gl = glHost.getGL();

		// Only the colour buffer is cleared and no depth buffer is used, so the order of the draw
		// calls alone decides what covers what.
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		gl.glEnable(GL10.GL_TEXTURE_2D);

		camera.applyProjection();

		gl.glEnable(GL10.GL_BLEND);
		// Source colour is added unscaled while the destination is scaled by one minus source
		// alpha, so a glColor4f that sets all four channels to the same value fades a sprite
		// evenly.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

		// Draw Map Layer
		batch.begin(GameAssets.tipsImage);
		// White leaves sprite colours unchanged; later groups set it again because the filter pass
		// changes it.
		gl.glColor4f(1, 1, 1, 1);

		// tileLayers is indexed [layer][row][column]. Row j is drawn at y = mapHeight - j, so
		// row 0 is the top of the map.
		for (int i = 0; i < state.tileLayers.size(); i++) {
			for (int j = 0; j < state.tileLayers.get(i).size(); j++) {
				// Rows within 14 units of the camera centre are kept, a margin over the half
				// height of 8.4375. Example: with mapHeight 50 and centre y 20, rows j = 16 to 44
				// pass (50 - j from 34 down to 6).
				if (state.mapHeight - j >= camera.center.y - 14
						&& state.mapHeight - j <= camera.center.y + 14) {
					for (int k = 0; k < state.tileLayers.get(i).get(j).size(); k++) {
						// Columns within 18 units of the centre pass, 3 more than the half width
						// of 15, so tiles with offsets near the edges are not cut off early.
						if (k >= camera.center.x - 18
								&& k <= camera.center.x + 18) {
							Sprite sprite = null;
							int mapIndex = state.tileLayers.get(i).get(j)
									.get(k);
							// Cell value 0 means empty. Values 1001 to 1999 select charaTiles at
							// value minus 1000, values 1 to 999 select mapTiles, and 1000 or 2000
							// and above match neither branch and draw nothing.
							if (mapIndex != 0) {
								if (mapIndex > 1000 && mapIndex < 2000) {
									mapIndex -= 1000;
									// charaTiles entries listed here are cast to FrameAnimation
									// and sampled at sceneTime, the first group with 1 and the
									// second with 0 as the second frameAt argument. Every other
									// index is cast straight to Sprite. Example: cell 1078 becomes
									// index 78 and gets frameAt(sceneTime, 0).
									switch (mapIndex) {
									case 13:
									case 28:
									case 32:
									case 140:
									case 142:
									case 301:
									case 314:
										sprite = ((FrameAnimation) GameAssets.charaTiles
												.get(mapIndex)).frameAt(
												state.sceneTime, 1);
										break;
									case 78:
									case 293:
									case 308:
										sprite = ((FrameAnimation) GameAssets.charaTiles
												.get(mapIndex)).frameAt(
												state.sceneTime, 0);
										break;
									default:
										sprite = (Sprite) GameAssets.charaTiles
												.get(mapIndex);
										break;
									}
									// Column k maps to x and row j to y = mapHeight - j. offsetY
									// is subtracted because world y grows upward while row numbers
									// grow downward.
									batch.drawSprite(k + sprite.offsetX, state.mapHeight
											- j - sprite.offsetY,
											sprite.width, sprite.height, sprite);
								} else if (mapIndex < 1000) {
									// mapTiles is read without a cast, unlike the mixed charaTiles
									// list.
									sprite = GameAssets.mapTiles.get(mapIndex);
									batch.drawSprite(k + sprite.offsetX, state.mapHeight
											- j - sprite.offsetY,
											sprite.width, sprite.height, sprite);
								}
							}
						}
					}
				}
			}
		}

		// Effect Layer
		for (int i = 0; i < state.effectActors.size(); i++) {
			// Effect actors are drawn after every tile layer and before the draw list, so
			// draw-list objects cover them.
			ActorSprite sprite = state.effectActors.get(i);
			// A multi-tile actor's tiles are indexed [row][column], and row j sits j units below
			// position. Without tiles, the single tile is drawn at tileWidth by tileHeight.
			if (sprite.tiles != null) {
				for (int j = 0; j < sprite.tiles.size(); j++) {
					for (int k = 0; k < sprite.tiles.get(j).size(); k++) {
						Sprite drawTile = sprite.tiles.get(j).get(k);
						// Null cells are skipped, and cells outside the map bounds are dropped
						// rather than culled to the camera. Example: an actor at x 0.2 loses
						// column 0 (0.2 is not above 0.5) but draws column 1 at 1.2.
						if (drawTile != null
								&& state.mapWidth - 0.5f > sprite.position.x + k
								&& 0.5f < sprite.position.x + k
								&& state.mapHeight > sprite.position.y - j
								&& 0 < sprite.position.y - j) {
							batch.drawSprite(sprite.position.x + k,
									sprite.position.y - j, drawTile.width,
									drawTile.height, sprite.swingAmount,
									drawTile);
						}
					}
				}
			} else {
				batch.drawSprite(sprite.position.x, sprite.position.y,
						sprite.tileWidth, sprite.tileHeight, sprite.swingAmount,
						sprite.tile);
			}
		}

		// Draw Lists
		for (int i = 0; i < state.drawList.size(); i++) {

			// kind -5 is treated as ActorSprite and -4 as IndexedSprite; any other kind is cast to
			// Walker, so a draw-list object of another class with a different kind fails that
			// cast.
			GameObject obj = state.drawList.get(i);
			Sprite drawTile = null;

			switch (obj.kind) {
			case -5: { // ActorSprite
				ActorSprite sprite = (ActorSprite) obj;
				// Actors of type 8 and 2 are never drawn here.
				switch (sprite.type) {
				case 8:
				case 2:
					break;
				default:
					// Uses the same bounds test and row/column layout as the effect layer above.
					if (sprite.tiles != null) {
						for (int j = 0; j < sprite.tiles.size(); j++) {
							for (int k = 0; k < sprite.tiles.get(j).size(); k++) {
								drawTile = sprite.tiles.get(j).get(k);
								if (drawTile != null
										&& state.mapWidth - 0.5f > sprite.position.x
												+ k
										&& 0.5f < sprite.position.x + k
										&& state.mapHeight > sprite.position.y
												- j
										&& 0 < sprite.position.y - j) {
									batch.drawSprite(sprite.position.x + k,
											sprite.position.y - j,
											drawTile.width, drawTile.height,
											sprite.swingAmount, drawTile);
								}
							}
						}
					} else {
						batch.drawSprite(sprite.position.x, sprite.position.y,
								sprite.tileWidth, sprite.tileHeight,
								sprite.swingAmount, sprite.tile);
					}
					break;
				}
				break;
			}
			case -4: { // IndexedSprite
				IndexedSprite sprite = (IndexedSprite) obj;
				// The first group of indices is not drawn from the draw list at all. The remaining
				// groups pick frames exactly as the tile layers do for the same charaTiles index.
				switch (sprite.index) {
				case 12:
				case 13:
				case 14:
				case 19:
				case 27:
				case 28:
				case 31:
				case 32:
				case 140:
				case 142:
				case 165:
				case 255:
				case 310:
				case 311:
				case 312:
				case 313:
				case 318:
					break;
				case 78:
				case 293:
				case 308:
					drawTile = ((FrameAnimation) GameAssets.charaTiles.get(sprite.index))
							.frameAt(state.sceneTime, 0);
					batch.drawSprite(sprite.position.x, sprite.position.y,
							drawTile.width, drawTile.height, drawTile);
					break;
				case 301:
				case 314:
					drawTile = ((FrameAnimation) GameAssets.charaTiles.get(sprite.index))
							.frameAt(state.sceneTime, 1);
					batch.drawSprite(sprite.position.x, sprite.position.y,
							drawTile.width, drawTile.height, drawTile);
					break;
				default:
					drawTile = (Sprite) GameAssets.charaTiles.get(sprite.index);
					batch.drawSprite(sprite.position.x, sprite.position.y,
							drawTile.width, drawTile.height, drawTile);
					break;
				}
				break;
			}
			default: {
				// The Walker's current frame is drawn with its angle, which goes in the same
				// argument slot as an actor's swingAmount.
				Walker sprite = (Walker) obj;
				batch.drawSprite(sprite.position.x, sprite.position.y,
						sprite.frame.width, sprite.frame.height,
						sprite.angle, sprite.frame);
				switch (sprite.kind) {
				case 0:
					break;
				case 1:
					break;
				case 2:
					break;
				case 3:
					break;
				case 4:
					break;
				case 5:
					break;
				}
				break;
			}
			}
		}

		// Draw Upper Layer
		for (int i = 0; i < state.upperLayer.size(); i++) {
			if (state.mapHeight - i >= camera.center.y - 14
					&& state.mapHeight - i <= camera.center.y + 14) {
				for (int j = 0; j < state.upperLayer.get(i).size(); j++) {
					if (j >= camera.center.x - 18
							&& j <= camera.center.x + 18) {
						Sprite drawTile = null;
						int mapIndex = state.upperLayer.get(i).get(j);
						if (mapIndex != 0) {
							if (mapIndex > 1000 && mapIndex < 2000) {
								mapIndex -= 1000;
								switch (mapIndex) {
								case 13:
								case 28:
								case 32:
								case 140:
								case 142:
								case 301:
								case 314:
									drawTile = ((FrameAnimation) GameAssets.charaTiles
											.get(mapIndex)).frameAt(
											state.sceneTime, 1);
									break;
								case 78:
								case 293:
								case 308:
									drawTile = ((FrameAnimation) GameAssets.charaTiles
											.get(mapIndex)).frameAt(
											state.sceneTime, 0);
									break;
								default:
									drawTile = (Sprite) GameAssets.charaTiles
											.get(mapIndex);
									break;
								}
								batch.drawSprite(j + drawTile.offsetX,
										state.mapHeight - i - drawTile.offsetY,
										drawTile.width, drawTile.height,
										drawTile);
							} else if (mapIndex < 1000) {
								drawTile = GameAssets.mapTiles.get(mapIndex);
								batch.drawSprite(j + drawTile.offsetX,
										state.mapHeight - i - drawTile.offsetY,
										drawTile.width, drawTile.height,
										drawTile);
							}
						}
					}
				}
			}
		}

		// The map batch must end here because the filter uses a different texture image.
		batch.end();
		batch.begin(GameAssets.filterImage);
		// density scales every channel. With the blend set above, 0 leaves the screen unchanged
		// and 1 draws the filter at full strength. playerFrame picks which filter sprite is used.
		gl.glColor4f(state.density, state.density, state.density,
				state.density);
		// Covers the whole view: centred on the camera at the full 30 by 16.875 size.
		batch.drawSprite(camera.center.x, camera.center.y, 30,
				16.875f, GameAssets.filterSprites.get(state.playerFrame));
		batch.end();

		 // The pad is drawn only while no text is showing and stateId is 1.
		 if (!MapScene.textActive) {
		 switch (MapScene.stateId) {
		 case 1: // Map Scene
		
		 // Draw Pad
		 batch.begin(GameAssets.controllerImage);
		 gl.glColor4f(1, 1, 1, 1);
		
		 // Pad and button positions are offsets from the camera centre, not screenX/screenY
		 // positions, so padX 0 puts the pad at the horizontal middle of the screen.
		 batch.drawSprite(camera.center.x + state.padX, camera.center.y
		 + state.padY, state.padSize,
		 state.padSize, GameAssets.padBase);
		
		 // The B button is swapped for D, and the A button for C, while each is pressed.
		 if (!state.ballPressed) {
		 batch.drawSprite(camera.center.x + state.ballX,
		 camera.center.y + state.ballY, state.ballSize, state.ballSize,
		 GameAssets.padButtonB);
		 } else {
		 batch.drawSprite(camera.center.x + state.ballX,
		 camera.center.y + state.ballY, state.ballSize, state.ballSize,
		 GameAssets.padButtonD);
		 }
		
		 if (!state.cancelPressed) {
		 batch.drawSprite(camera.center.x + state.cancelX, camera.center.y
		 + state.cancelY, state.cancelSize, state.cancelSize,
		 GameAssets.padButtonA);
		 } else {
		 batch.drawSprite(camera.center.x + state.cancelX, camera.center.y
		 + state.cancelY, state.cancelSize, state.cancelSize,
		 GameAssets.padButtonC);
		 }
		
		 batch.end();
		
		 default:
		 break;
		 }
		 }
		 // The text box frame runs from x 1.5 to 28.5 and y 1 to 6 in screen space. It uses the
		 // same corner, edge and side uiTiles as drawBox, laid out by hand around a uiTiles 8
		 // background.
		 if (MapScene.textActive) {
		
		 // Draw Text Box
		 batch.begin(GameAssets.tipsImage);
		 gl.glColor4f(1, 1, 1, 1);
		
		 batch.drawSprite(camera.center.x, screenY(3.5f), 26.5f, 5.8f,
		 GameAssets.uiTiles.get(8));
		
		 batch.drawSprite(screenX(1.5f), screenY(6), 1, 1,
		 GameAssets.uiTiles.get(0));
		 for (int i = 0; i < 26; i++) {
		 batch.drawSprite(screenX(2.5f) + i, screenY(6), 1, 1,
		 GameAssets.uiTiles.get(1));
		 }
		 batch.drawSprite(screenX(28.5f), screenY(6), 1, 1,
		 GameAssets.uiTiles.get(2));
		
		 // Left, Right
		 for (int i = 0; i < 4; i++) {
		 batch.drawSprite(screenX(1.5f), screenY(5) - i, 1, 1,
		 GameAssets.uiTiles.get(6));
		 }
		 for (int i = 0; i < 4; i++) {
		 batch.drawSprite(screenX(28.5f), screenY(5) - i, 1, 1,
		 GameAssets.uiTiles.get(7));
		 }
		
		 batch.drawSprite(screenX(1.5f), screenY(1), 1, 1,
		 GameAssets.uiTiles.get(3));
		 for (int i = 0; i < 26; i++) {
		 batch.drawSprite(screenX(2.5f) + i, screenY(1), 1, 1,
		 GameAssets.uiTiles.get(4));
		 }
		 batch.drawSprite(screenX(28.5f), screenY(1), 1, 1,
		 GameAssets.uiTiles.get(5));
		
		 // Speaker
		 batch.drawSprite(screenX(4.5f), screenY(1.125f), 6f, 1.5f,
		 GameAssets.uiTiles.get(8));
		
		 batch.drawSprite(screenX(1.5f), screenY(1.5f), 1, 1,
		 GameAssets.uiTiles.get(0));
		 for (int i = 0; i < 5; i++) {
		 batch.drawSprite(screenX(2.5f) + i, screenY(1.5f), 1, 1,
		 GameAssets.uiTiles.get(1));
		 }
		 batch.drawSprite(screenX(7.5f), screenY(1.5f), 1, 1,
		 GameAssets.uiTiles.get(2));
		
		 batch.drawSprite(screenX(1.5f), screenY(0.75f), 1, 1,
		 GameAssets.uiTiles.get(3));
		 for (int i = 0; i < 5; i++) {
		 batch.drawSprite(screenX(2.5f) + i, screenY(0.75f), 1, 1,
		 GameAssets.uiTiles.get(4));
		 }
		 batch.drawSprite(screenX(7.5f), screenY(0.75f), 1, 1,
		 GameAssets.uiTiles.get(5));
		
		 batch.end();
		
		 // Draw Text
		 batch.begin(GameAssets.fontImage);
		 gl.glColor4f(1, 1, 1, 1);
		
		 // dialogTimer is passed through to drawTyping along with the line.
		 GameAssets.bitmapFont.drawTyping(batch, state.dialogLine,
		 screenX(8.4f), screenY(5.375f), 1.2f, state.dialogTimer);
		 // The value returned by measureText is used as the draw x. Here the x passed in is
		 // already in world space, so the result is not wrapped in screenX.
		 GameAssets.bitmapFont.drawText(batch, state.dialogSpeaker, GameAssets.bitmapFont
		 .measureText(batch, state.dialogSpeaker, 1.2f, screenX(4.5f)),
		 screenY(1.1375f), 1.2f);
		
		 batch.end();
		
		 // Draw Graphic
		 batch.begin(GameAssets.graphicsImage);
		 gl.glColor4f(1, 1, 1, 1);
		 // dialogX is used as the index into graphicSprites for the portrait.
		 batch.drawSprite(screenX(4.5f), screenY(6), 6.25f, 7.8125f,
		 GameAssets.graphicSprites.get(state.dialogX));
		 batch.end();
		
		 // Draw Pad
		 batch.begin(GameAssets.controllerImage);
		 gl.glColor4f(1, 1, 1, 1);
		
		 // The stick icon cycles with sceneTime, like the animated tiles.
		 Sprite liveFrame = (Sprite)
		 GameAssets.padStickAnimation.frameAt(state.sceneTime, 0);
		
		 batch.drawSprite(screenX(17.5f), screenY(1.25f), 1.0125f, 0.45f,
		 liveFrame);
		
		 batch.end();
		 }
		
		 // Choices appear only once the line has fully typed out, meaning the timer has reached
		 // textSpeed times its length, and at most one queued entry remains. For a 20-character
		 // line the timer must reach 20 × textSpeed.
		 if (state.choiceActive && state.dialogTimer >= GameConfig.textSpeed
		
		 * state.dialogLine.length() && state.messagePages.size() <= 1) {
		
		 // messageArgs[3] is parsed as a boolean string. When it is "true", choices are not
		 // drawn here.
		 if (!Boolean.parseBoolean((String) state.messageArgs.get(3))) {
		
		 // Draw Choices
		 batch.begin(GameAssets.tipsImage);
		 // The choice boxes must be drawn before the font batch, so the text lands on top of them.
		 gl.glColor4f(1, 1, 1, 1);
		
		 // choiceOptions holds pairs, and only the even entry of each pair, the text, is read
		 // here. The count is size / 2, so a trailing odd entry is ignored. Example: for i = 1 the
		 // box spans y 12.5 to 11.5 and the text sits at 12. keyStates needs at least that many
		 // entries.
		 for (int i = 0; i < state.choiceOptions.size() / 2; i++) {
		
		 drawBox(2, 15.5f - i * 3, 28, 14.5f - i * 3,
		 state.keyStates.get(i));
		
		 }
		
		 batch.end();
		 batch.begin(GameAssets.fontImage);
		 gl.glColor4f(1, 1, 1, 1);
		
		 for (int i = 0; i < state.choiceOptions.size() / 2; i++) {
		
		 GameAssets.bitmapFont.drawText(batch, (String)
		 state.choiceOptions.get(i * 2), screenX(3), screenY(15 - i * 3), 1.2f);
		
		 }
		
		 batch.end();
		
		 }
		
		 }
		
		 // soundNames, soundTimers and soundVolumes are read as parallel lists. The timer value
		 // sets the tint alpha, and the soundVolumes value is used as the screen y of the name.
		 if (state.soundActive || state.soundFading) {
		
		 // Draw Sound List
		 for (int i = 0; i < state.soundNames.size(); i++) {
		
		 batch.begin(GameAssets.fontImage);
		
		 float currentAlpha = (Float) state.soundTimers.get(i);
		
		 gl.glColor4f(currentAlpha, currentAlpha, currentAlpha, currentAlpha);
		
		 String cropSound = (String) state.soundNames.get(i);
		 float timeSound = (Float) state.soundVolumes.get(i);
		
		 // The x passed in is camera.center.x, a world coordinate, so the result is used directly.
		 GameAssets.bitmapFont.drawTextPlain(batch, cropSound, GameAssets.bitmapFont
		 .measureText(batch, cropSound, 1.2f, camera.center.x),
		 screenY(timeSound), 1.2f);
		
		 batch.end();
		
		 }
		
		 }
		
		 // Every state listed here first draws the dark backdrop (uiTiles 10), an outer box and
		 // four option boxes. States 3, 4, 6, 7 and 8 then draw their own panels over this base,
		 // later in the frame.
		 switch (MapScene.stateId) {
		 case 2:
		 case 3:
		 case 4:
		 case 6:
		 case 7:
		 case 8:
		 batch.begin(GameAssets.tipsImage);
		 gl.glColor4f(1, 1, 1, 1);
		
		 batch.drawSprite(camera.center.x, camera.center.y, 30,
		 16.875f, GameAssets.uiTiles.get(10));
		 drawBox(1, 15.9375f, 29, 0.9375f,
		 false);
		 drawBox(16, 14.5f, 28, 13.5f, state.option1Pressed);
		 drawBox(16, 11, 28, 10, state.option2Pressed);
		 drawBox(16, 7.5f, 28, 6.5f, state.option3Pressed);
		 drawBox(16, 4, 28, 3, state.option4Pressed);
		 batch.end();
		
		 batch.begin(GameAssets.fontImage);
		 gl.glColor4f(1, 1, 1, 1);
		 // Labels are centred on x 22, the middle of the option boxes (16 to 28), and placed at
		 // each box's vertical middle, for example 14 between 14.5 and 13.5. Here measureText gets
		 // a screen x and its result goes through screenX.
		 GameAssets.bitmapFont.drawText(batch, "游戏结束", screenX(GameAssets.bitmapFont
		 .measureText(batch, "游戏结束", 1.2f, 22)), screenY(14), 1.2f);
		 GameAssets.bitmapFont.drawText(batch, "记录", screenX(GameAssets.bitmapFont
		 .measureText(batch, "记录", 1.2f, 22)),
		 screenY(10.5f), 1.2f);
		 GameAssets.bitmapFont.drawText(batch, "道具", screenX(GameAssets.bitmapFont
		 .measureText(batch, "道具", 1.2f, 22)), screenY(7), 1.2f);
		 GameAssets.bitmapFont.drawText(batch, "返回", screenX(GameAssets.bitmapFont
		 .measureText(batch, "返回", 1.2f, 22)),
		 screenY(3.5f), 1.2f);
		 batch.end();
		
		 break;
		 default:
		 break;
		 }
		
		 // The confirm dialog's two answers are centred on 9.5 and 20.5, the middles of the boxes
		 // that span 4.5 to 14.5 and 15.5 to 25.5.
		 if (MapScene.stateId == 3) {
		
		 // Draw Menu
		 batch.begin(GameAssets.tipsImage);
		 gl.glColor4f(1, 1, 1, 1);
		
		 batch.drawSprite(camera.center.x, camera.center.y, 30,
		 16.875f, GameAssets.uiTiles.get(10));
		 drawBox(4, 15.5f, 26, 5.5f,
		 false);
		 drawBox(4.5f, 4, 14.5f, 3,
		 state.titlePressedStart);
		 drawBox(15.5f, 4, 25.5f, 3,
		 state.titlePressedOptions);
		 batch.end();
		
		 batch.begin(GameAssets.fontImage);
		 gl.glColor4f(1, 1, 1, 1);
		 GameAssets.bitmapFont.drawText(batch, "返回标题画面。\n\n没有记录的话，是不会留下数据的。\n可以吗？",
		 screenX(5.5f), screenY(14.5f), 1.2f);
		 GameAssets.bitmapFont.drawText(batch, "是", screenX(GameAssets.bitmapFont
		 .measureText(batch, "是", 1.2f, 9.5f)), screenY(3.5f), 1.2f);
		 GameAssets.bitmapFont.drawText(batch, "否", screenX(GameAssets.bitmapFont
		 .measureText(batch, "否", 1.2f, 20.5f)), screenY(3.5f), 1.2f);
		 batch.end();
		 }
		
		 if (MapScene.stateId == 4) {
		
		 // Draw Menu
		 batch.begin(GameAssets.tipsImage);
		 gl.glColor4f(1, 1, 1, 1);
		
		 batch.drawSprite(camera.center.x, camera.center.y, 30,
		 16.875f, GameAssets.uiTiles.get(11));
		
		 drawBox(0.5f, 13, 29.5f, 4,
		 false);
		
		 // pathList and spriteList are read as parallel lists. Each true entry gets a uiTiles 9
		 // highlight centred on its sprite's rectangle, at lowerLeft plus half the size, in screen
		 // units.
		 for (int i = 0; i < state.pathList.size(); i++) {
		
		 if (state.pathList.get(i)) {
		 batch.drawSprite(screenX(state.spriteList.get(i).lowerLeft.x
		 + state.spriteList.get(i).width / 2), screenY(
		 state.spriteList.get(i).lowerLeft.y
		 + state.spriteList.get(i).height / 2),
		 state.spriteList.get(i).width, state.spriteList.get(i).height,
		 GameAssets.uiTiles.get(9));
		 }
		
		 }
		
		 batch.end();
		
		 if (state.ownedItems.size() > 0) {
		 batch.begin(GameAssets.fontImage);
		 gl.glColor4f(1, 1, 1, 1);
		
		 float offRows = 0;
		
		 // Entries fill two columns: even i at x 2 and odd i at x 16. A new row starts at every
		 // even i after 0, so i = 0, 1, 2 land at (2, row 0), (16, row 0) and (2, row 1). Rows are
		 // 2.5 apart and shifted by itemScroll.
		 for (int i = 0; i < state.ownedItems.size(); i++) {
		
		 if (i % 2 == 0 && i > 0) {
		 offRows++;
		 }
		
		 float offX = 16;
		
		 if (i % 2 == 0) {
		 offX = 2;
		 }
		
		 // A larger itemScroll moves the whole list upward. Example: i = 3 lands at x 16, y =
		 // screenY(12) - 2.5 + itemScroll.
		 GameAssets.bitmapFont.drawText(batch, "・" + (state.ownedItems.get(i))
		 .title,
		 screenX(offX),
		 screenY(12) - 2.5f * offRows + state.itemScroll, 1.4f);
		 }
		
		 batch.end();
		 }
		
		 // These strips are drawn after the list text so they hide entries scrolled out of the
		 // window. They cover x 0 to 0.5, x 29.5 to 30, y 13.375 to 16.875 and y 0 to 3.5, which
		 // leaves open the window framed below at y 13 and 4.
		 batch.begin(GameAssets.tipsImage);
		 gl.glColor4f(1, 1, 1, 1);
		 batch.drawSprite(screenX(0.25f), camera.center.y, 0.5f,
		 16.875f, GameAssets.uiTiles.get(11));
		 batch.drawSprite(camera.center.x, screenY(15.125f), 30, 3.5f,
		 GameAssets.uiTiles.get(11));
		 batch.drawSprite(camera.center.x, screenY(1.75f), 30, 3.5f,
		 GameAssets.uiTiles.get(11));
		 batch.drawSprite(screenX(29.75f), camera.center.y, 0.5f,
		 16.875f, GameAssets.uiTiles.get(11));
		
		 batch.drawSprite(screenX(0.5f), screenY(13), 1, 1,
		 GameAssets.uiTiles.get(0));
		 for (int i = 0; i < 28; i++) {
		 batch.drawSprite(screenX(1.5f) + i, screenY(13), 1, 1,
		 GameAssets.uiTiles.get(1));
		 }
		 batch.drawSprite(screenX(29.5f), screenY(13), 1, 1,
		 GameAssets.uiTiles.get(2));
		
		 batch.drawSprite(screenX(0.5f), screenY(4), 1, 1,
		 GameAssets.uiTiles.get(3));
		 for (int i = 0; i < 28; i++) {
		 batch.drawSprite(screenX(1.5f) + i, screenY(4), 1, 1,
		 GameAssets.uiTiles.get(4));
		 }
		 batch.drawSprite(screenX(29.5f), screenY(4), 1, 1,
		 GameAssets.uiTiles.get(5));
		
		 drawBox(0.5f, 15, 10.5f, 14,
		 false);
		 drawBox(19.5f, 3, 29.5f, 2,
		 state.sliderPressed);
		 batch.end();
		
		 batch.begin(GameAssets.fontImage);
		 gl.glColor4f(1, 1, 1, 1);
		 // Titles are centred on 5.5 and 24.5, the middles of the boxes spanning 0.5 to 10.5 and
		 // 19.5 to 29.5.
		 GameAssets.bitmapFont.drawText(batch, "道具", screenX(GameAssets.bitmapFont
		 .measureText(batch, "道具", 1.2f, 5.5f)), screenY(14.5f), 1.2f);
		 GameAssets.bitmapFont.drawText(batch, "返回", screenX(GameAssets.bitmapFont
		 .measureText(batch, "返回", 1.2f, 24.5f)), screenY(2.5f), 1.2f);
		 batch.end();
		 }
		
		 if (MapScene.stateId == 5) {
		
		 // Draw Menu
		 batch.begin(GameAssets.tipsImage);
		 gl.glColor4f(1, 1, 1, 1);
		
		 batch.drawSprite(camera.center.x, camera.center.y, 30,
		 16.875f, GameAssets.uiTiles.get(11));
		
		 drawBox(1, 15.9375f, 29, 0.9375f,
		 false);
		 drawBox(2, 14.5f, 16, 12.5f, false);
		 drawBox(2, 11, 16, 2, false);
		
		 // yesPressed and noPressed highlight the two action boxes, whose labels are centred on
		 // 22.5, the middle of 17 to 28.
		 drawBox(17, 6, 28, 5,
		 state.yesPressed);
		 drawBox(17, 3, 28, 2,
		 state.noPressed);
		
		 batch.end();
		
		 batch.begin(GameAssets.fontImage);
		 gl.glColor4f(1, 1, 1, 1);
		 // pendingIndex must be a valid ownedItems index whenever stateId is 5.
		 GameAssets.bitmapFont.drawText(batch, state.ownedItems.get(state.pendingIndex).title,
		 GameAssets.bitmapFont.measureText(batch, state.ownedItems.get(
		 state.pendingIndex).title, 1.4f, screenX(9)), screenY(13.5f),
		 1.4f);
		
		 // The item label goes through drawTextGrid, unlike the title, which is centred with
		 // measureText.
		 GameAssets.bitmapFont.drawTextGrid(batch, state.ownedItems.get(
		 state.pendingIndex).label, screenX(3.5f), screenY(10), 1.2f);
		
		 GameAssets.bitmapFont.drawText(batch, "使用", GameAssets.bitmapFont.measureText(
		 batch, "使用", 1.2f, screenX(22.5f)), screenY(5.5f), 1.2f);
		 GameAssets.bitmapFont.drawText(batch, "返回", GameAssets.bitmapFont.measureText(
		 batch, "返回", 1.2f, screenX(22.5f)), screenY(2.5f), 1.2f);
		
		 batch.end();
		
		 }
		
		 // States 6 to 8 need pendingList, dataTitles, dataMeta and dataExtra to each hold at
		 // least 8 entries.
		 switch (MapScene.stateId) {
		 case 6:
		 case 7:
		 case 8:
		 // Draw Menu
		 batch.begin(GameAssets.tipsImage);
		 gl.glColor4f(1, 1, 1, 1);
		
		 batch.drawSprite(camera.center.x, camera.center.y, 30,
		 16.875f, GameAssets.uiTiles.get(10));
		
		 drawBox(0.5f, 15, 10.5f, 14,
		 false);
		 // Slot boxes run in two columns of four, 3 units apart. Each slot's pendingList entry
		 // controls its highlight.
		 drawBox(0.5f, 13, 14.5f, 11,
		 state.pendingList.get(0));
		 drawBox(0.5f, 10, 14.5f, 8, state.pendingList
		 .get(1));
		 drawBox(0.5f, 7, 14.5f, 5, state.pendingList
		 .get(2));
		 drawBox(0.5f, 4, 14.5f, 2, state.pendingList
		 .get(3));
		
		 drawBox(15.5f, 13, 29.5f, 11,
		 state.pendingList.get(4));
		 drawBox(15.5f, 10, 29.5f, 8, state.pendingList
		 .get(5));
		 drawBox(15.5f, 7, 29.5f, 5, state.pendingList
		 .get(6));
		 drawBox(15.5f, 4, 29.5f, 2, state.pendingList
		 .get(7));
		
		 batch.end();
		
		 batch.begin(GameAssets.fontImage);
		 gl.glColor4f(1, 1, 1, 1);
		 GameAssets.bitmapFont.drawText(batch, "记录数据", screenX(GameAssets.bitmapFont
		 .measureText(batch, "记录数据", 1.2f, 5.5f)),
		 screenY(14.5f), 1.2f);
		
		 // Slot i sits in the left column at 1.5 for i < 4, otherwise at 16.5, with its top text
		 // line at 12.5 - 3i. The +12 brings the right column back up, so i = 4 lands at 12.5 like
		 // i = 0, and i = 7 at 3.5.
		 for (int i = 0; i < 8; i++) {
		 float offLeft = 1.5f;
		 if (i >= 4) {
		 offLeft = 16.5f;
		 }
		 float offBottom = 12.5f - i * 3;
		 if (i >= 4) {
		 offBottom += 12f;
		 }
		 GameAssets.bitmapFont.drawText(batch,
		 "数据" + (i + 1),
		 screenX(offLeft), screenY(offBottom), 1f);
		 GameAssets.bitmapFont.drawText(batch, state.dataTitles
		 .get(i),
		 screenX(offLeft), screenY(offBottom - 1f), 1f);
		 // The meta text is shifted left 0.35 per character beyond 8. Example: a 10-character
		 // string starts at offLeft + 8.8, and an 8-character one at offLeft + 9.5.
		 GameAssets.bitmapFont.drawText(batch, state.dataMeta.get(i),
		 screenX(offLeft + 9.5f - (state.dataMeta.get(i)
		 .length() - 8) * 0.35f),
		 screenY(offBottom), 1f);
		 GameAssets.bitmapFont.drawText(batch, state.dataExtra
		 .get(i),
		 screenX(offLeft + 6.3f), screenY(offBottom - 1f), 1f);
		 }
		 batch.end();
		 break;
		 }
		
		 // States 7 and 8 lay this confirm panel over the slot list drawn just above.
		 switch (MapScene.stateId) {
		 case 7:
		 case 8:
		 // Draw Confirm
		 batch.begin(GameAssets.tipsImage);
		 gl.glColor4f(1, 1, 1, 1);
		
		 batch.drawSprite(camera.center.x, camera.center.y, 30,
		 16.875f, GameAssets.uiTiles.get(10));
		 drawBox(4, 15.5f, 26, 5.5f,
		 false);
		 drawBox(4.5f, 4, 14.5f, 3,
		 state.leftPressed);
		 drawBox(16, 4, 25, 3,
		 state.rightPressed);
		 batch.end();
		
		 batch.begin(GameAssets.fontImage);
		 gl.glColor4f(1, 1, 1, 1);
		 GameAssets.bitmapFont.drawText(batch, "数据" + state.pendingIndex + "\n数据存在的话会进行覆盖。\n可以吗？",
		 screenX(5.5f), screenY(14.5f), 1.2f);
		 GameAssets.bitmapFont.drawText(batch, "是", GameAssets.bitmapFont.measureText(
		 batch, "是", 1.2f, screenX(9.5f)), screenY(3.5f), 1.2f);
		 GameAssets.bitmapFont.drawText(batch, "否", GameAssets.bitmapFont.measureText(
		 batch, "否", 1.2f, screenX(20.5f)), screenY(3.5f), 1.2f);
		
		 batch.end();
		 break;
		 }
		
		 // State 8 adds a final message box over the confirm panel.
		 if (MapScene.stateId == 8) {
		 // Message Box
		 batch.begin(GameAssets.tipsImage);
		 gl.glColor4f(1, 1, 1, 1);
		 batch.drawSprite(camera.center.x, camera.center.y, 30,
		 16.875f, GameAssets.uiTiles.get(10));
		 drawBox(6.5f, 13.5f, 23.5f, 5.5f,
		 false);
		 drawBox(10.5f, 4, 19.5f, 3,
		 state.okPressed);
		 batch.end();
		
		 batch.begin(GameAssets.fontImage);
		 gl.glColor4f(1, 1, 1, 1);
		 GameAssets.bitmapFont.drawText(batch, "记录完毕。", GameAssets.bitmapFont
		 .measureText(batch, "记录完毕。", 1.2f, screenX(15)), screenY(10), 1.2f);
		 GameAssets.bitmapFont.drawText(batch, "OK", GameAssets.bitmapFont.measureText(
		 batch, "OK", 1.2f, screenX(15)), screenY(3.5f), 1.2f);
		 batch.end();
		
		 }
		
		 // The exit button appears only once density has reached 1, that is, once the filter is
		 // fully drawn.
		 if (MapScene.stateId == 11 && state.density >= 1) {
		 // Exit Menu
		 batch.begin(GameAssets.tipsImage);
		 gl.glColor4f(1, 1, 1, 1);
		 drawBox(9, 3, 21, 2,
		 state.goOutPressed);
		 batch.end();
		
		 batch.begin(GameAssets.fontImage);
		 gl.glColor4f(1, 1, 1, 1);
		 GameAssets.bitmapFont.drawText(batch, "出去", GameAssets.bitmapFont.measureText(
		 batch, "出去", 1.2f, screenX(15)), screenY(2.5f), 1.2f);
		 batch.end();
		
		 }
		
		 // The game over image fades in with density, and the retry button waits until density
		 // reaches 1.
		 if (MapScene.stateId == 12) {
		 // Game Over Box
		 batch.begin(GameAssets.gameOverImage);
		 gl.glColor4f(state.density, state.density, state.density,
		 state.density);
		 batch.drawSprite(camera.center.x, camera.center.y, 30,
		 16.875f, GameAssets.gameOverSprite);
		 batch.end();
		
		 if (state.density >= 1) {
		 batch.begin(GameAssets.tipsImage);
		 gl.glColor4f(1, 1, 1, 1);
		 drawBox(9, 3, 21, 2, state.retryPressed);
		 batch.end();
		 batch.begin(GameAssets.fontImage);
		 gl.glColor4f(1, 1, 1, 1);
		 GameAssets.bitmapFont.drawText(batch, "游戏结束", GameAssets.bitmapFont
		 .measureText(batch, "游戏结束", 1.2f, screenX(15)), screenY(2.5f), 1.2f);
		 batch.end();
		 }
		 }
		
		 // The credit texts are placed at fixed world positions, (3, -3) and (3, -108), rather
		 // than through screenX/screenY, so they scroll as the camera follows the player's
		 // position downward.
		 if (MapScene.stateId == 13) {
		 batch.begin(GameAssets.fontImage);
		 gl.glColor4f(1, 1, 1, 1);
		
		 GameAssets.bitmapFont.drawTextNoWrap(batch, "制作：Example Studio\n\n\n使用素材\n\nフォントA\nhttp://font-a.example\n\n素材B\nhttp://material-b.example/\nhttp://material-b-mirror.example/\n\n素材C\nhttp://material-c.example/\n\n素材D\nhttp://material-d.example/\n\n素材E\nhttp://material-e.example/index.html\n\nフォントF\nhttp://font-f.example/\n\nフォントG\nhttp://font-g.example/font/\n\n効果音H\nhttp://sound-h.example/\n\n素材I\nhttp://material-i.example/\n\n効果音J\nhttp://sound-j.example/\n\n効果音K\nhttp://sound-k.example/\n\n音楽L\nhttp://music-l.example/\n\n音楽M\nhttp://music-m.example/\n\n\n\n\n\n\n\n\n\n\n\nTHE END",
		 3.0f, -3.0f, 1.2f);
		 GameAssets.bitmapFont.drawTextNoWrap(batch, state.endText, 3.0f,
		 -99.0f - 9.0f * 1, 1.2f);
		 batch.end();
		
		 // The end buttons show once the camera centre is below -100, near the second text block.
		 if (camera.center.y < -100) {
		 batch.begin(GameAssets.tipsImage);
		 gl.glColor4f(1, 1, 1, 1);
		 drawBox(20, 5, 28, 4, state.endPressed);
		 drawBox(20, 2, 28, 1, state.exitPressed);
		 batch.end();
		
		 batch.begin(GameAssets.fontImage);
		 gl.glColor4f(1, 1, 1, 1);
		
		 String msgEnd = "";
		 // The flag is unboxed from Integer, so a missing flag throws a NullPointerException, and
		 // any value other than 1 to 3 leaves the label empty.
		 switch((Integer)GameConfig.flags.get("ENDING")){
		 case 1:
		 msgEnd = "BAD END 1";
		 break;
		 case 2:
		 msgEnd = "BAD END 2";
		 break;
		 case 3:
		 msgEnd = "HAPPY END";
		 break;
		 }
		 GameAssets.bitmapFont.drawText(batch, msgEnd, screenX(GameAssets.bitmapFont
		 .measureText(batch, msgEnd, 1.2f, 24)), screenY(4.5f), 1.2f);
		 GameAssets.bitmapFont.drawText(batch, "返回标题画面", screenX(GameAssets.bitmapFont
		 .measureText(batch, "返回标题画面", 1.2f, 24)), screenY(1.5f), 1.2f);
		
		 batch.end();
		 }
		 }

		// Blending is switched off for whatever draws next, while GL_TEXTURE_2D stays enabled.
		gl.glDisable(GL10.GL_BLEND);
	}

	/**
	 * Takes left, top, right and bottom in screen space. It fills the box with uiTiles 8, or 9
	 * when selected, then frames it with 1-unit tiles: corners 0, 2, 3 and 5, edges 1 and 4, and
	 * sides 6 and 7. drawSprite positions are centres, as the full-screen draws at camera.center
	 * show, so the frame tiles straddle the box edges.
	 */
	private void drawBox(float l, float t, float r, float b, boolean selected) {

		float xL = screenX(l);
		float xR = screenX(r);
		float yT = screenY(t);
		float yB = screenY(b);

		float w = xR - xL;
		float h = yT - yB;

		// The fill is 0.5 narrower and 0.5 taller than the box, so it stays inside the side tiles
		// while reaching under the top and bottom rows.
		if (!selected) {
			batch.drawSprite(xL + w / 2, yT - h / 2, w - 0.5f,
					h + 0.5f, (Sprite) GameAssets.uiTiles.get(8));
		} else {
			batch.drawSprite(xL + w / 2, yT - h / 2, w - 0.5f,
					h + 0.5f, (Sprite) GameAssets.uiTiles.get(9));
		}

		batch.drawSprite(xL, yT, 1, 1, (Sprite) GameAssets.uiTiles.get(0));
		// Draws round(w) - 1 edge tiles between the corners. Example: drawBox(16, 14.5, 28, 13.5)
		// has w 12, so 11 top tiles at xL + 1 to xL + 11; h is 1, so no side tiles are drawn.
		for (int i = 0; i < Math.round(w) - 1; i++) {
			batch.drawSprite(xL + 1 + i, yT, 1, 1,
					(Sprite) GameAssets.uiTiles.get(1));
		}
		batch.drawSprite(xR, yT, 1, 1, (Sprite) GameAssets.uiTiles.get(2));

		for (int i = 0; i < Math.round(h) - 1; i++) {
			batch.drawSprite(xL, yT - i - 1, 1, 1, (Sprite) GameAssets.uiTiles
					.get(6));
			batch.drawSprite(xR, yT - i - 1, 1, 1, (Sprite) GameAssets.uiTiles
					.get(7));
		}

		batch.drawSprite(xL, yB, 1, 1, (Sprite) GameAssets.uiTiles.get(3));
		for (int i = 0; i < Math.round(w) - 1; i++) {
			batch.drawSprite(xL + 1 + i, yB, 1, 1,
					(Sprite) GameAssets.uiTiles.get(4));
		}
		batch.drawSprite(xR, yB, 1, 1, (Sprite) GameAssets.uiTiles.get(5));
	}
	
	/**
	 * Maps screen x 0 to the left edge of the view and 30 to the right edge, since 15 is half the
	 * width.
	 */
	private float screenX(float x) {
		return camera.center.x + x - 15.0f;
	}

	/**
	 * Maps screen y 0 to the bottom of the view and 16.875 to the top, since 8.4375 is half the
	 * height.
	 */
	private float screenY(float y) {
		return camera.center.y + y - 8.4375f;
	}
	
}
