package jp.cysara.owlhead.sprite;

import jp.cysara.engine.core.GameObject;

/**
 * 半分の大きさを保持するスプライト
 * 
 */
public class CenteredSprite extends GameObject {

	/**
	 * 幅の半分
	 */
	public float halfWidth;
	/**
	 * 高さの半分
	 */
	public float halfHeight;
	
	/**
	 * コンストラクター
	 * @param x X座標
	 * @param y Y座標
	 * @param width 幅
	 * @param height 高さ
	 * @param z
	 */
	public CenteredSprite(float x, float y, float width, float height, int z) {
		super(x, y, width, height);
		this.kind = z;
		// Halves are taken once from bounds; changing bounds later leaves them stale.
		halfWidth = bounds.width / 2;
		halfHeight = bounds.height / 2;
	}
	
}
