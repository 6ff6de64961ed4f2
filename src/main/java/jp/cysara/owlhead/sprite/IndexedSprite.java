package jp.cysara.owlhead.sprite;

import jp.cysara.engine.core.GameObject;

/**
 * テクスチャの配列から取得するためのスプライト
 * 
 */
public class IndexedSprite extends GameObject {

	/**
	 * 表示するテクスチャのインデックス
	 */
	public int index;
	
	/**
	 * コンストラクター
	 * @param x X座標
	 * @param y Y座標
	 * @param width 幅
	 * @param height 高さ
	 * @param index テクスチャのインデックス
	 * @param z
	 */
	public IndexedSprite(float x, float y, float width, float height, int index, int z) {
		super(x, y, width, height);
		// index is not range-checked here and must be valid for the texture array that draws it.
		this.index = index;
		this.kind = z;
	}
	
}
