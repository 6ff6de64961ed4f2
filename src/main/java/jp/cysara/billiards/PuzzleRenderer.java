/*
 * Draws one frame of the puzzle view from a ScriptRunner's state. It draws the background and hole
 * sprites, a back button, an optional dialogue box with typed text, speaker name, portrait and
 * animated stick icon, choice buttons, and a full-screen tinted filter on top. The camera
 * recentres on state.camera.position each frame, and toScreenX/toScreenY turn positions in a 30 by
 * 16.875 view, measured from its bottom-left corner, into world coordinates around that centre.
 * Each group of sprites has its own begin/end pair because begin takes a single texture, and later
 * groups draw over earlier ones.
 */
package jp.cysara.billiards;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import jp.cysara.engine.android.GameRenderer;
import jp.cysara.engine.core.graphics.Sprite;
import jp.cysara.engine.core.graphics.SpriteBatch;
import jp.cysara.engine.core.graphics.Texture;
import jp.cysara.engine.core.graphics.ViewportCamera;
import jp.cysara.owlhead.GameAssets;
import jp.cysara.owlhead.GameConfig;

public class PuzzleRenderer {
	GL10 gl;
	GameRenderer game;
	ScriptRunner state;
	ViewportCamera camera;

	SpriteBatch sprite;
	Texture texture;
	/**
	 * Index 0 is the full-screen background; indexes 1 to 5 are hole sprites chosen by pocketIndex
	 * in render.
	 */
	ArrayList frames;

	public PuzzleRenderer(final GameRenderer game,
			final SpriteBatch spriteBatch, final ScriptRunner state,
			final Texture texture, final ArrayList frames) {
		this.game = game;
		this.state = state;
		// The view is 30 by 16.875 units (16:9), and toScreenX/toScreenY subtract half of each
		// size, 15 and 8.4375.
		this.camera = new ViewportCamera(game, 30f, 16.875f);
		this.sprite = spriteBatch;
		this.texture = texture;
		this.frames = frames;
		// Copies the script camera position so the camera is placed before the first render call.
		this.camera.center.x = this.state.camera.position.x;
		this.camera.center.y = this.state.camera.position.y;
	}

	public void render() {
		// Follows the script camera every frame; this must come before applyProjection and before
		// any toScreenX/toScreenY call, since both read center.
		camera.center.x = state.camera.position.x;
		camera.center.y = state.camera.position.y;
		gl = game.getGL();

		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

		gl.glEnable(GL10.GL_TEXTURE_2D);

		camera.applyProjection();

		gl.glEnable(GL10.GL_BLEND);
		// A source factor of GL_ONE suits colours already multiplied by alpha, which is why the
		// filter below scales all four colour channels by density to fade it.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

		sprite.begin(texture);
		{
			gl.glColor4f(1, 1, 1, 1);

			sprite.drawSprite(camera.center.x, camera.center.y, 30f, 16.875f,
					(Sprite) (frames.get(0)));

			for (int i = 0; i < state.holes.size(); i++) {
				final Hole h = (Hole) state.holes.get(i);

				// Only pocket indexes 1, 3, 6, 8 and 11 map to frames 1 to 5; any other value
				// leaves t null.
				Sprite t = null;
				switch (h.pocketIndex) {
				case 1:
					t = (Sprite) (frames.get(1));
					break;
				case 3:
					t = (Sprite) (frames.get(2));
					break;
				case 6:
					t = (Sprite) (frames.get(3));
					break;
				case 8:
					t = (Sprite) (frames.get(4));
					break;
				case 11:
					t = (Sprite) (frames.get(5));
					break;
				}

				// A hole that holds a ball is drawn at its doubleWidth/doubleHeight size instead
				// of width/height.
				if (!h.hasBall)
					sprite.drawSprite(h.position.x, h.position.y, h.width, h.height, t);
				else
					sprite.drawSprite(h.position.x, h.position.y, h.doubleWidth, h.doubleHeight, t);
			}

		}
		sprite.end();

		sprite.begin(GameAssets.tipsImage);
		{

			gl.glColor4f(1, 1, 1, 1);

			// The back button spans view x 23.5 to 29.5 and y 16 down to 15, and exitTouched picks
			// the pressed fill tile.
			drawButton(23.5f, 16f, 29.5f, 15f, state.exitTouched);

		}
		sprite.end();

		sprite.begin(GameAssets.fontImage);
		{
			gl.glColor4f(1, 1, 1, 1);

			// label centred on the back button
			GameAssets.bitmapFont.drawText(sprite, "返回",
					toScreenX(GameAssets.bitmapFont.measureText(sprite, "返回", 1.2f, 26.5f)),
					toScreenY(15.5f), 1.2f);

		}
		sprite.end();

		// textVisible is static, so it is shared by every ScriptRunner rather than read from
		// state.
		if (ScriptRunner.textVisible) {
			sprite.begin(GameAssets.tipsImage);
			{
				gl.glColor4f(1, 1, 1, 1);

				sprite.drawSprite(camera.center.x, toScreenY(3.5f), 26.5f, 5.8f,
						(Sprite) (GameAssets.uiTiles.get(8)));

				// The box frame is built from 1x1 tiles: corners 0, 2, 3 and 5, top and bottom
				// edges 1 and 4, sides 6 and 7, with 26 edge tiles filling x 2.5 to 27.5 between
				// the corners at 1.5 and 28.5.
				sprite.drawSprite(toScreenX(1.5f), toScreenY(6.0f), 1, 1,
						(Sprite) (GameAssets.uiTiles.get(0)));
				for (int i = 0; i < 26; i++) {
					sprite.drawSprite(toScreenX(2.5f) + i, toScreenY(6.0f), 1, 1,
							(Sprite) (GameAssets.uiTiles.get(1)));
				}
				sprite.drawSprite(toScreenX(28.5f), toScreenY(6.0f), 1, 1,
						(Sprite) (GameAssets.uiTiles.get(2)));

				for (int i = 0; i < 4; i++) {
					sprite.drawSprite(toScreenX(1.5f), toScreenY(5.0f) - i, 1, 1,
							(Sprite) (GameAssets.uiTiles.get(6)));
				}
				for (int i = 0; i < 4; i++) {
					sprite.drawSprite(toScreenX(28.5f), toScreenY(5.0f) - i, 1, 1,
							(Sprite) (GameAssets.uiTiles.get(7)));
				}

				sprite.drawSprite(toScreenX(1.5f), toScreenY(1.0f), 1, 1,
						(Sprite) (GameAssets.uiTiles.get(3)));
				for (int i = 0; i < 26; i++) {
					sprite.drawSprite(toScreenX(2.5f) + i, toScreenY(1.0f), 1, 1,
							(Sprite) (GameAssets.uiTiles.get(4)));
				}
				sprite.drawSprite(toScreenX(28.5f), toScreenY(1f), 1, 1,
						(Sprite) (GameAssets.uiTiles.get(5)));

				// Speaker name plate, framed by the smaller tile rows at y 1.5 and 0.75 that run
				// from x 1.5 to 7.5.
				sprite.drawSprite(toScreenX(4.5f), toScreenY(1.125f), 6, 1.5f,
						(Sprite) (GameAssets.uiTiles.get(8)));

				sprite.drawSprite(toScreenX(1.5f), toScreenY(1.5f), 1, 1,
						(Sprite) (GameAssets.uiTiles.get(0)));
				for (int i = 0; i < 5; i++) {
					sprite.drawSprite(toScreenX(2.5f) + i, toScreenY(1.5f), 1, 1,
							(Sprite) (GameAssets.uiTiles.get(1)));
				}
				sprite.drawSprite(toScreenX(7.5f), toScreenY(1.5f), 1, 1,
						(Sprite) (GameAssets.uiTiles.get(2)));

				sprite.drawSprite(toScreenX(1.5f), toScreenY(0.75f), 1, 1,
						(Sprite) (GameAssets.uiTiles.get(3)));
				for (int i = 0; i < 5; i++) {
					sprite.drawSprite(toScreenX(2.5f) + i, toScreenY(0.75f), 1, 1,
							(Sprite) (GameAssets.uiTiles.get(4)));
				}
				sprite.drawSprite(toScreenX(7.5f), toScreenY(0.75f), 1, 1,
						(Sprite) (GameAssets.uiTiles.get(5)));
			}
			sprite.end();

			sprite.begin(GameAssets.fontImage);
			{
				gl.glColor4f(1, 1, 1, 1);

				GameAssets.bitmapFont.drawTyping(sprite, state.currentLine,
						toScreenX(8.4f), toScreenY(5.375f), 1.2f,
						state.typeTimer);

				// Here the x passed in is already converted by toScreenX and the result is used as
				// is; the back label instead passes a view x and converts the result.
				final float len = GameAssets.bitmapFont.measureText(sprite,
						state.speaker, 1.2f, toScreenX(4.5f));
				GameAssets.bitmapFont.drawText(sprite, state.speaker, len,
						toScreenY(1.1375f), 1.2f);
			}
			sprite.end();

			sprite.begin(GameAssets.graphicsImage);
			{
				gl.glColor4f(1, 1, 1, 1);

				sprite.drawSprite(toScreenX(4.5f), toScreenY(6.0f), 6.25f, 7.8125f,
						(Sprite) (GameAssets.graphicSprites
								.get(state.portraitIndex)));
			}
			sprite.end();

			{
				sprite.begin(GameAssets.controllerImage);
				{
					gl.glColor4f(1, 1, 1, 1);

					final Sprite padFrame = GameAssets.padStickAnimation
							.frameAt(state.totalTime, 0);
					sprite.drawSprite(toScreenX(17.5f), toScreenY(1.25f), 1.0125f, 0.45f,
							padFrame);
				}
				sprite.end();
			}

		}

		// choices are shown once the line is fully typed and no text is queued
		if (state.selecting) {
			// Choices wait until typeTimer reaches textSpeed times the line length, so with
			// textSpeed 0.05 a 20-character line needs typeTimer of at least 1.0.
			if (state.typeTimer >= GameConfig.textSpeed * state.currentLine.length()) {
				if (state.messageLines.size() <= 1) {
					sprite.begin(GameAssets.tipsImage);
					{
						gl.glColor4f(1, 1, 1, 1);

						// choices holds label/target pairs, so size/2 buttons are drawn, each 3
						// units below the last: the first spans y 15.5 to 14.5, the second 12.5 to
						// 11.5.
						for (int i = 0; i < state.choices.size() / 2; i++) {
							drawButton(2.0f, 15.5f - i * 3, 28.0f,
									14.5f - i * 3,
									((Boolean) (state.choiceFlags.get(i)))
											.booleanValue());
						}
					}
					sprite.end();

					sprite.begin(GameAssets.fontImage);
					{
						gl.glColor4f(1, 1, 1, 1);

						// Labels sit at the even indexes; the odd entries are not drawn.
						for (int i = 0; i < state.choices.size() / 2; i++) {
							GameAssets.bitmapFont
									.drawText(sprite, (String) state.choices.get(i * 2),
											toScreenX(3.0f),
											toScreenY(15 - i * 3), 1.2f);
						}
					}
					sprite.end();
				}
			}

		}

		sprite.begin(GameAssets.filterImage);
		{
			gl.glColor4f(state.density, state.density, state.density,
					state.density);
			sprite.drawSprite(camera.center.x, camera.center.y, 30f, 16.875f,
					(Sprite) (GameAssets.filterSprites.get(state.filterIndex)));
		}
		sprite.end();

		// Only blending is turned off; GL_TEXTURE_2D stays enabled after render returns.
		gl.glDisable(GL10.GL_BLEND);
	}

	/**
	 * (x, y) is the top-left and (r, b) the bottom-right corner in view units. The middle is
	 * filled with tile 8, or tile 9 when touched, and then framed with 1x1 border tiles.
	 */
	private void drawButton(final float x, final float y, final float r,
			final float b, final boolean touched) {
		final float left = toScreenX(x);
		final float right = toScreenX(r);
		final float top = toScreenY(y);
		final float bottom = toScreenY(b);
		final float width = right - left;
		// Height is top minus bottom because view y grows upward.
		final float height = top - bottom;
		if (!touched)
			sprite.drawSprite(left + width / 2.0f, top - height / 2.0f, width - .5f,
					height + .5f, (Sprite) (GameAssets.uiTiles.get(8)));
		else
			sprite.drawSprite(left + width / 2.0f, top - height / 2.0f, width - .5f,
					height + .5f, (Sprite) (GameAssets.uiTiles.get(9)));
		sprite.drawSprite(left, top, 1.0f, 1.0f, (Sprite) (GameAssets.uiTiles.get(0)));
		// Math.round(width) - 1 edge tiles fill the gap between corners; for the 6-wide back
		// button that is 5 tiles at left+1 to left+5, meeting the corner at right.
		for (int i = 0; i < Math.round(width) - 1; i++) {
			sprite.drawSprite(left + 1.0f + i, top, 1.0f, 1.0f,
					(Sprite) (GameAssets.uiTiles.get(1)));
		}
		sprite.drawSprite(right, top, 1.0f, 1.0f, (Sprite) (GameAssets.uiTiles.get(2)));

		// A button 1 unit high gets no side tiles, only its four corners.
		for (int i = 0; i < Math.round(height) - 1; i++) {
			sprite.drawSprite(left, top - i - 1.0f, 1.0f, 1.0f,
					(Sprite) (GameAssets.uiTiles.get(6)));
			sprite.drawSprite(right, top - i - 1.0f, 1.0f, 1.0f,
					(Sprite) (GameAssets.uiTiles.get(7)));
		}

		sprite.drawSprite(left, bottom, 1.0f, 1.0f, (Sprite) (GameAssets.uiTiles.get(3)));
		for (int i = 0; i < Math.round(width) - 1; i++) {
			sprite.drawSprite(left + 1.0f + i, bottom, 1.0f, 1.0f,
					(Sprite) (GameAssets.uiTiles.get(4)));
		}
		sprite.drawSprite(right, bottom, 1.0f, 1.0f, (Sprite) (GameAssets.uiTiles.get(5)));

	}

	private float toScreenX(final float x) {
		final float offset = camera.center.x;
		// With the camera centred at x 15, view x 0 maps to world 0 and view x 30 to world 30.
		return offset + x - 15f;
	}

	private float toScreenY(final float y) {
		final float offset = camera.center.y;
		return offset + y - 8.4375f;
	}
}
