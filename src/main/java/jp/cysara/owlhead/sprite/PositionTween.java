/*
 * Moves a zero-sized object toward a target at a fixed velocity. startMove sets the velocity, a
 * target relative to the current position, one direction flag per axis and state 1. advance then
 * steps each axis still moving and snaps it when reached, returning state to 0 once no flag is
 * left.
 */
package jp.cysara.owlhead.sprite;

import jp.cysara.engine.core.MovingObject;

/**
 * 坐标缓动
 * 
 */
public class PositionTween extends MovingObject {

	// 経過時間
	float elapsed;
	// 二次元移動
	float targetX;
	float targetY;
	float startTime;
	boolean movingRight = false;
	boolean movingUp = false;
	boolean movingLeft = false;
	boolean movingDown = false;
	/**
	 * 1 while a move is under way, 0 when idle.
	 */
	int state = 0;
	
	/**
	 * コンストラクタ
	 * 
	 * @param x
	 *            X座標
	 * @param y
	 *            Y座標
	 */
	public PositionTween(float x, float y) {
		// Actorの初期化処理
		super(x, y, 0, 0);
	}

	/**
	 * スプライトの更新
	 * 
	 * @param deltaTime
	 *            実行間隔(秒)
	 */
	public void advance(float deltaTime) {

		// elapsed advances only while moving.
		if (state == 1) {
			if (movingRight) {
				if (position.x >= targetX) {
					movingRight = false;
					position.x = targetX;
				} else {
					// The step is added only before arrival, so the axis stops on the call after
					// it reaches or passes targetX; velocity.x must point toward the target, or
					// that never happens.
					position.add(velocity.x * deltaTime, 0);
				}
			}
			if (movingLeft) {
				if (position.x <= targetX) {
					movingLeft = false;
					position.x = targetX;
				} else {
					position.add(velocity.x * deltaTime, 0);
				}
			}
			if (movingUp) {
				if (position.y >= targetY) {
					movingUp = false;
					position.y = targetY;
				} else {
					position.add(0, velocity.y * deltaTime);
				}
			}
			if (movingDown) {
				if (position.y <= targetY) {
					movingDown = false;
					position.y = targetY;
				} else {
					position.add(0, velocity.y * deltaTime);
				}
			}
			if (!movingRight && !movingLeft && !movingUp && !movingDown) {
				state = 0;
			}
			elapsed += deltaTime;
		}
	}

	/**
	 * 移動开始
	 */
	public void startMove(float speedX, float speedY, float addX, float addY) {

		startTime = elapsed;
		velocity.x = speedX;
		velocity.y = speedY;
		// 目标坐标
		targetX = position.x + addX;
		targetY = position.y + addY;

		// Flags are only set here, never cleared, and an axis whose offset is 0 sets none.
		if (position.x < targetX) movingRight = true;
		if (position.x > targetX) movingLeft = true;
		if (position.y < targetY) movingUp = true;
		if (position.y > targetY) movingDown = true;
		state = 1;

	}

}
