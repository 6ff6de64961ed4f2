package jp.cysara.owlhead.sprite;

import jp.cysara.engine.core.GameObject;

/**
 * ゲーム内で文字を出力するためのスプライト
 * 
 */
public class TextSprite extends GameObject {

	/**
	 * 表示する文字列
	 */
	public String text;
	
	/**
	 * コンストラクター
	 * @param x X座標
	 * @param y Y座標
	 * @param width 幅
	 * @param height 高さ
	 * @param text 表示する文字列
	 * @param z
	 */
	public TextSprite(float x, float y, float width, float height, String text, int z) {
		super(x, y, width, height);
		// text is public and may be replaced later; null is not checked here.
		this.text = text;
		this.kind = z;
	}
	
}
