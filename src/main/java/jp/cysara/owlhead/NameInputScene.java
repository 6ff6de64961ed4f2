/*
 * Runs the name-entry screen as a small state machine driven by the static stage field. The
 * constructor shows the activity's name input and sets stage 1, where update watches taps on the
 * OK box. A completed tap sets stage 2, and update then raises fade each call until it reaches 1
 * and switches to OwlheadStage. Stage 3 hides the input and opens MenuScene. present redraws the
 * whole screen every frame in four texture batches and adds the full-screen filter only during
 * stage 2, while elapsed feeds the timed message text.
 */
package jp.cysara.owlhead;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import jp.cysara.engine.core.math.Bounds;
import jp.cysara.engine.core.math.OverlapTester;
import jp.cysara.engine.core.math.Vector2;
import jp.cysara.engine.core.util.MapLoader;
import jp.cysara.engine.android.GameActivity;
import jp.cysara.engine.core.Screen;
import jp.cysara.engine.core.GameContext;
import jp.cysara.engine.core.TouchEvent;
import jp.cysara.engine.core.graphics.FrameAnimation;
import jp.cysara.engine.core.graphics.Sprite;
import jp.cysara.engine.core.graphics.SpriteBatch;
import jp.cysara.engine.core.graphics.ViewportCamera;

/**
 * 主人公の名前入力画面
 * 
 */
public class NameInputScene extends Screen {

	// フェードのステージ
	public static int stage = 0;
	// 待ち時間用の経過時間
	float elapsed = 0;
	// ワールド座標
	final float worldWidth = 30;
	/**
	 * 30 by 16.875 is a 16:9 world, so camera and touch mapping share these units.
	 */
	final float worldHeight = 16.875f;
	// フェードインの速度
	final float fadeStep = 0.01f;
	// フェードのアルファ値
	float fade;
	ViewportCamera camera;
	// 同じテクスチャを使う描画をまとめるためのクラス
	SpriteBatch renderer;
	// ヒットチェック用の点
	Vector2 probe;
	// タッチチェック用の長方形
	Bounds hitBox;
	// 選択領域でタッチが始まったか
	boolean touching;
	/**
	 * This field initializer runs after super(context) returns, so gameCallback must already be a
	 * GameActivity by then or the cast throws ClassCastException; the constructor relies on it at
	 * once.
	 */
	GameActivity activity = (GameActivity) gameCallback;

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 */
	public NameInputScene(GameContext context) {
		super(context);
		// The name input stays shown until hideNameInput is called in stage 3.
		activity.showNameInput();
		camera = new ViewportCamera(this.context, worldWidth, worldHeight);
		renderer = new SpriteBatch(this.context, 1000);
		probe = new Vector2();
		// 初期状態のフェードは透明
		fade = 0;

		// タッチ領域の定義
		hitBox = new Bounds(15 + 7.5f, 11.875f, 6, 3);

		// stage is static, so each new instance resets the shared value to 1 and the touch stage
		// starts on the first update.
		stage = 1;
	}

	/**
	 * 画面の更新
	 * 
	 * @param deltaTime
	 *            経過時間(秒)
	 */
	@Override
	public void update(float deltaTime) {

		// アプリケーションが停止していたあとなどについて1回に
		// 長いフレームがくることがあるので間引く
		if (deltaTime > 0.1f) deltaTime = 0.1f;

		// Stage 0 matches no case, so once a switch has been requested, update only advances
		// elapsed.
		switch (stage) {
		case 1:
			handleTouches(deltaTime);
			break;
		case 2:
			fadeIn(deltaTime);
			break;
		case 3:
			activity.hideNameInput();
			activity.setScreen(new MenuScene(activity));
			// Setting 0 right after setScreen keeps this instance from running case 3 again if
			// update is called once more.
			stage = 0;
			break;
		}

		// 経過時間を加算
		elapsed += deltaTime;
	}

	/**
	 * タッチの処理
	 * 
	 * @param deltaTime
	 *            デルタタイム(秒)
	 */
	private void handleTouches(float deltaTime) {

		// タッチイベントのリストを取得
		List events = activity.getInput().getTouchEvents();

		// タッチイベントの数だけ処理
		int len = events.size();
		// The list is raw, hence the cast of each element; every event of the frame is handled in
		// order, so a down and an up can both arrive in one call.
		for (int i = 0; i < len; i++) {
			TouchEvent event = (TouchEvent) events.get(i);

			// タッチの開始を判定
			if (event.type == 0) {
				// タッチした座標をカメラの座標にマッピング
				probe.set(event.x, event.y);
				camera.mapPoint(probe);
				// 選択領域をタッチしたかチェック
				if (OverlapTester.pointInRectangle(hitBox, probe)) {
					// Only a down inside hitBox arms touching; a down outside leaves it as it was.
					touching = true;
					// 次のイベントへ
					continue;
				}
			}

			// タッチの終了を検出
			if (event.type == 1) {
				// タッチした座標をカメラの座標にマッピング
				probe.set(event.x, event.y);
				camera.mapPoint(probe);
				// 終了した位置が選択領域にある場合は次のステージへ
				if (touching && OverlapTester.pointInRectangle(hitBox, probe)) {
					// The fade starts on the next update; any later events in this loop can still
					// call acceptName again if they form a second tap.
					stage = 2;
					activity.acceptName();
					// スタートの音を鳴らす
					GameAssets.playSound(1);
				}
				// Every release disarms touching, inside the box or not, so it also ends the
				// highlight drawn at 194.
				touching = false;
			}
		}

	}

	/**
	 * フェードインの処理
	 * @param deltaTime デルタタイム
	 */
	private void fadeIn(float deltaTime) {

		// フェードの濃度を上げる
		fade += fadeStep;
		
		// fade grows by a fixed 0.01 per update regardless of deltaTime, so the fade lasts about
		// 100 updates however long each frame takes.
		if (fade >= 1.0f) {
			// フェードが終わったので定数を1に固定
			fade = 1;
			// フェード終了で次の画面に遷移
			GameConfig.init(activity);
			ArrayList map = MapLoader.loadPositions(activity, "soto", 0);
			activity.setScreen(new OwlheadStage(activity, "soto", 0L, map, false, 0.0f, 6, false));
			// Cleared so the next update after the screen switch does not load the map again.
			stage = 0;
		}
	}

	/**
	 * 画面を描く
	 * @param deltaTime デルタタイム
	 */
	@Override
	public void present(float deltaTime) {
		GL10 gl = context.getGL();


		// 画面クリア
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

		// プロジェクション行列の適用
		camera.applyProjection();

		// 画像描画を有効化
		gl.glEnable(GL10.GL_TEXTURE_2D);

		// 半透明を有効化
		gl.glEnable(GL10.GL_BLEND);
		// With source factor ONE, sprite colours must be premultiplied by alpha; the filter's
		// glColor4f(fade, fade, fade, fade) at 245 scales colour and alpha together to fit this.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

		// メッセージ表示テクスチャから複数の描画をまとめる
		renderer.begin(GameAssets.tipsImage);
		gl.glColor4f(1, 1, 1, 1);

		// The box spans x 23 to 28 and rows 13.875 and 12.875, the same area hitBox tests;
		// touching switches its background tile to the highlighted one.
		drawNameBox(15 + 8, worldHeight - 3, touching);
		// キャラ
		FrameAnimation anim = (FrameAnimation) GameAssets.charaGraphics.get(17);
		// frameAt is always called with time 0, so the character shows the same frame every draw.
		Sprite frame = anim.frameAt(0.0f, 1);
		renderer.drawSprite(6, worldHeight - 3.75f, frame.width, frame.height, frame);

		//メッセージ枠の背景
		renderer.drawSprite(15, 3.5f, 26.5f, 5.8f, (Sprite) GameAssets.uiTiles.get(8));
		
		//メッセージ枠
		renderer.drawSprite(1.5f, 6.0f, 1, 1, (Sprite) GameAssets.uiTiles.get(0));
		// 26 edge tiles from x 2.5 to 27.5 fill the gap between the corners at 1.5 and 28.5, so
		// the frame spans x 1.5 to 28.5 and y 1 to 6.
		for (int i = 0; i < 26; i++)
			renderer.drawSprite(2.5f + i, 6.0f, 1, 1, (Sprite) GameAssets.uiTiles.get(1));
		renderer.drawSprite(15 + 13.5f, 6.0f, 1, 1, (Sprite) GameAssets.uiTiles.get(2));
		for (int i = 0; i < 4; i++) renderer.drawSprite(1.5f, 5 - i, 1, 1, (Sprite) GameAssets.uiTiles.get(6));
		for (int i = 0; i < 4; i++) renderer.drawSprite(15 + 13.5f, 5 - i, 1, 1, (Sprite) GameAssets.uiTiles.get(7));
		renderer.drawSprite(1.5f, 1, 1, 1, (Sprite) GameAssets.uiTiles.get(3));
		for (int i = 0; i < 26; i++)
			renderer.drawSprite(2.5f + i, 1, 1, 1, (Sprite) GameAssets.uiTiles.get(4));
		renderer.drawSprite(15 + 13.5f, 1, 1, 1, (Sprite) GameAssets.uiTiles.get(5));

		//名前のテキストボックス
		renderer.drawSprite(4.5f, 1.125f, 6, 1.5f, (Sprite) GameAssets.uiTiles.get(8));
		renderer.drawSprite(1.5f, 1.5f, 1, 1, (Sprite) GameAssets.uiTiles.get(0));
		for (int i = 0; i < 5; i++)
			renderer.drawSprite(2.5f + i, 1.5f, 1, 1, (Sprite) GameAssets.uiTiles.get(1));
		renderer.drawSprite(7.5f, 1.5f, 1, 1, (Sprite) GameAssets.uiTiles.get(2));
		renderer.drawSprite(1.5f, 0.75f, 1, 1, (Sprite) GameAssets.uiTiles.get(3));
		for (int i = 0; i < 5; i++)
			renderer.drawSprite(2.5f + i, 0.75f, 1, 1, (Sprite) GameAssets.uiTiles.get(4));
		renderer.drawSprite(7.5f, 0.75f, 1, 1, (Sprite) GameAssets.uiTiles.get(5));
		// Each end flushes the batch, which must be done before begin switches to another texture.
		renderer.end();

		// 文字を描画
		renderer.begin(GameAssets.fontImage);
		gl.glColor4f(1, 1, 1, 1);
		float textSize = 1.2f;
		// measureText's result is used as the x passed to drawText; 25.5 is the OK box's centre,
		// 23 + 2.5.
		GameAssets.bitmapFont.drawText(renderer, "OK", GameAssets.bitmapFont.measureText(renderer, "OK", textSize, 25.5f), 13.375f, textSize);
		// elapsed is passed in, so how this text is drawn depends on the time since the screen was
		// built.
		GameAssets.bitmapFont.drawTyping(renderer, "请输入主人公的名字。", 8.5f, 5.375f, textSize, elapsed);
		GameAssets.bitmapFont.drawText(renderer, GameActivity.defaultText, GameAssets.bitmapFont.measureText(renderer, GameActivity.defaultText, textSize, 4.5f), 1.125f, textSize);
		renderer.end();

		//画像を配置
		renderer.begin(GameAssets.graphicsImage);
		gl.glColor4f(1, 1, 1, 1);
		renderer.drawSprite(4.5f, 6, 6.25f, 7.8125f, (Sprite) GameAssets.graphicSprites.get(22));
		renderer.end();

		//画面フィルタ
		if (stage == 2) {
			renderer.begin(GameAssets.filterImage);
			gl.glColor4f(fade, fade, fade, fade);
			renderer.drawSprite(camera.center.x, camera.center.y, worldWidth, worldHeight, (Sprite) GameAssets.filterSprites.get(0));
			renderer.end();
		}

		// 各種機能を無効化
		gl.glDisable(GL10.GL_BLEND);
	}
	
	/**
	 * OKボタンの枠を描く
	 * @param x
	 * @param y
	 * @param selected 選択中の表示にするか
	 */
	private void drawNameBox(float x, float y, boolean selected){
		// Draws the background centred at x + 2.5, then a 6-by-2 tile frame from x to x + 5 on
		// rows y and y - 1.
		if (!selected) renderer.drawSprite(x + 2.5f, y - 0.5f, 4.5f, 1.5f, (Sprite) GameAssets.uiTiles.get(8));
		else renderer.drawSprite(x + 2.5f, y - 0.5f, 4.5f, 1.5f, (Sprite) GameAssets.uiTiles.get(9));
		//テキストボックス
		renderer.drawSprite(x, y, 1, 1, (Sprite) GameAssets.uiTiles.get(0));
		for (int i = 0; i < 4; i++) renderer.drawSprite(x + 1 + i, y, 1, 1, (Sprite) GameAssets.uiTiles.get(1));
		renderer.drawSprite(x + 5, y, 1, 1, (Sprite) GameAssets.uiTiles.get(2));
		renderer.drawSprite(x, y - 1, 1, 1, (Sprite) GameAssets.uiTiles.get(3));
		for (int i = 0; i < 4; i++) renderer.drawSprite(x + 1 + i, y - 1, 1, 1, (Sprite) GameAssets.uiTiles.get(4));
		renderer.drawSprite(x + 5, y - 1, 1, 1, (Sprite) GameAssets.uiTiles.get(5));
	}

	/**
	 * ゲーム画面が破棄されたときに呼ばれる
	 */
	@Override
	public void dispose() {

	}

	/**
	 * ゲーム画面が停止されたときに呼ばれる
	 */
	@Override
	public void pause() {

	}

	/**
	 * ゲーム画面が再開されたときに呼ばれる
	 */
	@Override
	public void resume() {

	}
}
