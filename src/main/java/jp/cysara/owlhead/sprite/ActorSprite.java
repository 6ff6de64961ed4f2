/*
 * Builds a world object whose look and collision box are fixed by type in the constructor. Types
 * 1, 8 and 9 fill tiles with a grid and get a 15-by-8 box offset so that position lies half a tile
 * inside its top-left corner. Types 2 to 7 use one sprite, shift position and centre the box on
 * it. applyCommand parses an event command and arms a move toward a target or a swing of
 * swingAmount, and advance carries out either one each frame and keeps bounds on position.
 */
package jp.cysara.owlhead.sprite;

import java.util.ArrayList;

import jp.cysara.engine.core.MovingObject;
import jp.cysara.engine.core.graphics.Sprite;
import jp.cysara.owlhead.GameAssets;

/**
 * ワールド内で描画するスプライトクラス
 * 
 */
public class ActorSprite extends MovingObject {

	//経過時間
	float elapsedTime;
	float startTime;

	// 移動
	boolean moving;
	float targetX;
	float targetY;
	boolean movingRight;
	boolean movingUp;
	boolean movingLeft;
	boolean movingDown;
	// 首振り
	boolean swinging;
	float swingStart;
	float swingStep;
	float swingLimit;
	float dropStep;
	boolean reverse;

	//スプライトタイプ
	public int type;

	//首振り
	public float swingAmount;

	//多次元の描画用
	public ArrayList<ArrayList<Sprite>> tiles;

	//タイルが領域から外れる分の調整用
	float offsetX;
	float offsetY;

	//一枚絵描画用
	public Sprite tile;
	public float tileWidth;
	public float tileHeight;

	/**
	 * コンストラクタ
	 * 
	 * @param x
	 *            X座標
	 * @param y
	 *            Y座標
	 * @param worldWidth
	 *            幅
	 * @param worldHeight
	 *            高さ
	 * @param type
	 *            スプライトタイプ
	 */
	public ActorSprite(float x, float y, float worldWidth, float worldHeight, int type) {
		// 初期化処理
		super(x, y, worldWidth, worldHeight);
		this.kind = -5;

		this.type=type;
		swingAmount = 0;
		// Stays null for types 2 to 7 and for any type not listed; an unlisted type also keeps
		// tile null, the bounds from super and zero offsets.
		tiles = null;
		switch (type) {
		case 1:
			tiles = new ArrayList();
			// The grid is 7 rows by 15 columns: rows 0 to 4 use one tile, row 5 is all null and
			// row 6 has edge tiles at columns 0 and 14; code drawing tiles must skip null entries.
			for (int row = 0; row < 7; row++) {
				ArrayList list = new ArrayList();
				for (int col = 0; col < 15; col++) {
					if (row < 5){
						list.add((Sprite) GameAssets.charaTiles.get(143));
					} else {
						if (row == 5){
							//境目
							list.add(null);
						} else {
							if (col == 0){
								list.add((Sprite) GameAssets.charaTiles.get(135));
							} else if (col == 14){
								list.add((Sprite) GameAssets.charaTiles.get(137));
							} else {
								list.add((Sprite) GameAssets.charaTiles.get(136));
							}
						}
					}
				}
				tiles.add(list);
			}
			bounds.width = 15;
			bounds.height = 8;
			offsetX = -0.5f;
			// offsetY is -8 + 0.5 = -7.5, so for position (10, 20) lowerLeft becomes (9.5, 12.5).
			offsetY = -bounds.height + 0.5f;
			break;
		case 2:
			tile = (Sprite) GameAssets.charaTiles.get(153);
			tileWidth = tile.width;
			tileHeight = tile.height;
			// Position is shifted before 496 computes lowerLeft, so the box follows the shifted
			// position; width 1 and height 3 give offsets -0.5 and -1.5, centring it.
			position.y -= 1;
			bounds.width = 1;
			bounds.height = 3;
			offsetX = -bounds.width / 2;
			offsetY = -bounds.height / 2;
			break;
		case 3:
			tile = (Sprite) GameAssets.charaTiles.get(305);
			tileWidth = tile.width;
			tileHeight = tile.height;
			position.x += 1;
			position.y -= 1.5f;
			bounds.width = 3;
			bounds.height = 4;
			offsetX = -bounds.width / 2;
			offsetY = -bounds.height / 2;
			break;
		case 4:
			tile = (Sprite) GameAssets.charaTiles.get(221);
			tileWidth = tile.width;
			tileHeight = tile.height;
			position.x += 0.5f;
			position.y -= 1;
			bounds.width = 2;
			bounds.height = 3;
			offsetX = -bounds.width / 2;
			offsetY = -bounds.height / 2;
			break;
		case 5:
			tile = (Sprite) GameAssets.charaTiles.get(222);
			tileWidth = tile.width;
			tileHeight = tile.height;
			position.x += 0.5f;
			position.y -= 1;
			bounds.width = 2;
			bounds.height = 3;
			offsetX = -bounds.width / 2;
			offsetY = -bounds.height / 2;
			break;
		case 6:
			tile = (Sprite) GameAssets.charaTiles.get(223);
			tileWidth = tile.width;
			tileHeight = tile.height;
			position.x += 0.5f;
			position.y -= 1;
			bounds.width = 2;
			bounds.height = 3;
			offsetX = -bounds.width / 2;
			offsetY = -bounds.height / 2;
			break;
		case 7:
			tile = (Sprite) GameAssets.charaTiles.get(224);
			tileWidth = tile.width;
			tileHeight = tile.height;
			position.x += 0.5f;
			position.y -= 0.5f;
			bounds.width = 2;
			bounds.height = 2;
			offsetX = -bounds.width / 2;
			offsetY = -bounds.height / 2;
			break;
		case 8:
			tiles = new ArrayList();
			// The bounds stay 15 by 8 whatever the grid size, here 4 rows by 2 columns.
			for (int row = 0; row < 4; row++) {
				ArrayList list = new ArrayList();
				for (int col = 0; col < 2; col++) {
					list.add((Sprite) GameAssets.mapTiles.get(203));
				}
				tiles.add(list);
			}
			bounds.width = 15;
			bounds.height = 8;
			offsetX = -0.5f;
			offsetY = -bounds.height + 0.5f;
			break;
		case 9:
			tiles = new ArrayList();
			for (int row = 0; row < 27; row++) {
				ArrayList list = new ArrayList();
				for (int col = 0; col < 12; col++) {
					list.add((Sprite) GameAssets.mapTiles.get(12));
				}
				tiles.add(list);
			}
			bounds.width = 15;
			bounds.height = 8;
			offsetX = -0.5f;
			offsetY = -bounds.height + 0.5f;
			break;
		}
		//左下が原点になるようにあとずらし
		bounds.lowerLeft.set(position).add(offsetX, offsetY);
	}

	/**
	 * スプライトの更新
	 * 
	 * @param deltaTime
	 *            実行間隔(秒)
	 */
	public void advance(float deltaTime) {
		// Arrival is tested before this call's step is added, so a step that crosses the target is
		// clamped back onto it on the following call.
		if (moving) {
			if (movingRight) if (position.x >= targetX) {
				movingRight = false;
				position.x = targetX;
				velocity.x = 0;
			}
			if (movingLeft) if (position.x <= targetX) {
				movingLeft = false;
				position.x = targetX;
				velocity.x = 0;
			}
			if (movingUp) if (position.y >= targetY) {
				movingUp = false;
				position.y = targetY;
				velocity.y = 0;
			}
			if (movingDown) if (position.y <= targetY) {
				movingDown = false;
				position.y = targetY;
				velocity.y = 0;
			}
			// By the time every flag is clear both velocity components are 0, so the step below
			// adds nothing; with velocity 4 and offset 2 the move ends after about 0.5 seconds.
			if (!movingRight && !movingLeft && !movingUp && !movingDown) moving = false;

			position.add(velocity.x * deltaTime, velocity.y * deltaTime);
		}

		if (swinging) {
			// The wait for swingStart is in seconds, but each step is per call; a step of 2 toward
			// a limit of 30 from 0 takes 15 calls.
			if (elapsedTime >= swingStart) {
				swingAmount += swingStep;
				position.y -= dropStep;
				if (reverse) {
					if (swingAmount <= swingLimit) {
						swingAmount = swingLimit;
						swinging = false;
					}
				} else {
					if (swingAmount >= swingLimit) {
						swingAmount = swingLimit;
						swinging = false;
					}
				}
			}
		}
		// Refreshed every call so the box follows both moves and drops.
		bounds.lowerLeft.set(position).add(offsetX, offsetY);
		elapsedTime += deltaTime;
	}

	/**
	 * イベントコマンドを適用する
	 * 
	 * @param command
	 */
	public void applyCommand(ArrayList command) {
		// Resetting elapsedTime makes swingStart count from this command; it happens even for an
		// unrecognised command.
		elapsedTime = 0;
		startTime = elapsedTime;
		// Index 1 holds the command name and numeric values are strings at 3 to 6; a malformed
		// number throws NumberFormatException.
		String cmd = (String) command.get(1);

		if (cmd.equals("move")) {
			// Velocity is taken as given; only the target is relative to the current position.
			velocity.x = Float.parseFloat((String) command.get(3));
			velocity.y = Float.parseFloat((String) command.get(4));

			float x = position.x;
			targetX = x + Float.parseFloat((String) command.get(5));
			float y = position.y;
			targetY = y + Float.parseFloat((String) command.get(6));

			// A move along one axis only leaves the other axis flag unset; flags of an earlier
			// move are cleared first.
			movingRight = movingLeft = movingUp = movingDown = false;
			// An axis whose target equals the current value sets no flag, and with both axes equal
			// the next advance clears moving at once.
			if (position.x < targetX) movingRight = true;
			if (position.x > targetX) movingLeft = true;
			if (position.y < targetY) movingUp = true;
			if (position.y > targetY) movingDown = true;

			moving = true;
		} else if (cmd.equals("angle")) {

			swingStart = Float.parseFloat((String) command.get(3));
			swingStep = Float.parseFloat((String) command.get(4));
			swingLimit = Float.parseFloat((String) command.get(5));

			// With a negative step the limit is a lower bound, which advance tests through
			// reverse.
			if (swingStep < 0) reverse = true;
			else reverse = false;

			//振り幅の調節
			float step = swingLimit / swingStep; //時間の補正(マイナスに対応)
			if (step < 0) step *= -1;

			// Over that many frames the body drops one third of tileHeight; types built from tiles
			// have tileHeight 0 and do not drop, and neither does a swing to a limit of 0.
			dropStep = step > 0 ? tileHeight / 3 / step : 0;

			// swingAmount is not reset here, so a new swing continues from its current value.
			swinging = true;
		}
	}
}
