/*
 * Each piece is moved by setting its position, and update re-centres its bounds on that position.
 * pocketIndex names the one pocket zone index that accepts the piece.
 */
package jp.cysara.billiards;

import jp.cysara.engine.core.GameObject;

public class Hole extends GameObject {

	boolean hasBall;
	int pocketIndex;
	float width, height, doubleWidth, doubleHeight,halfWidth,halfHeight;
	public Hole(float x, float y, float w, float h,int pocketIndex) {
		super(x, y, w, h);
		this.pocketIndex=pocketIndex;
		this.width=w;
		this.height=h;
		this.doubleWidth=width*2;
		this.doubleHeight=height*2;
		this.halfWidth=width/2;
		this.halfHeight=height/2;
	}
	public void update(float delta){
		// 当たり判定の矩形を中心位置に合わせる
		bounds.lowerLeft.set(position).sub(halfWidth, halfHeight);
	}
}
