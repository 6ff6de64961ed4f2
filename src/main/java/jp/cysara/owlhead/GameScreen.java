/*
 * Runs a settings screen over a tile-map backdrop. Two sliders set sound volume and text speed,
 * and three on-screen pad controls can be resized with a two-finger pinch or, after a press held
 * for more than one second, dragged to a new place. update calls handleTouches only while state is
 * 1; it turns down, drag and up events into changes to the slider values and to the handle centers
 * and sizes. present then draws the map, panels, text and controls from that same state. Releasing
 * the volume slider writes soundVolume at once. The left button saves a default set and reloads
 * the handles through resetHandles, and the right button saves the current values and layout and
 * opens MenuScene.
 */
package jp.cysara.owlhead;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import jp.cysara.engine.android.GameActivity;
import jp.cysara.engine.core.GameContext;
import jp.cysara.engine.core.TouchEvent;
import jp.cysara.engine.core.Screen;
import jp.cysara.engine.core.util.MapLoader;
import jp.cysara.engine.core.graphics.FrameAnimation;
import jp.cysara.engine.core.graphics.Sprite;
import jp.cysara.engine.core.graphics.SpriteBatch;
import jp.cysara.engine.core.graphics.ViewportCamera;
import jp.cysara.engine.core.math.Bounds;
import jp.cysara.engine.core.math.OverlapTester;
import jp.cysara.engine.core.math.Vector2;

public class GameScreen extends Screen {
	
	/**
	 * Drives update: 1 processes input, and 2 opens MenuScene once and then drops to 0. Any other
	 * value leaves update only advancing elapsedTime. Being static, it is shared by every
	 * GameScreen instance; the constructor sets it to 1.
	 */
	public static int state;
	/**
	 * Size of the visible board in world units; touch points are mapped into this space, so every
	 * bound and slider position below uses it.
	 */
	final float boardWidth = 30, boardHeight = 16.875f;
	/**
	 * Slider positions are board x coordinates within [minSlide, maxSlide]. A position p stands
	 * for the setting (p - 5) / 20, so 5 is 0.0, 15 is 0.5 and 25 is 1.0.
	 */
	final int minSlide = 5, maxSlide = 25;
	ViewportCamera camera;
	SpriteBatch spriteBatch;
	Vector2 touchPoint;
	/**
	 * Seconds since the screen was created, summed from clamped frame times; present uses it to
	 * pick animation frames.
	 */
	float elapsedTime;
	/**
	 * Layers of rows of Integer tile ids, as cast in present; a tile id of 0 draws nothing.
	 */
	ArrayList levelData;
	float levelRows;
	
	/**
	 * The three handle rectangles use lower-left corners, while the handle fields below hold
	 * centers. The rectangles are only brought in line with those fields when a finger lifts or
	 * resetHandles runs.
	 */
	Bounds startHandle, endHandle, tailHandle, sliderA, sliderB; 
	/**
	 * Finger gap recorded when a second finger joins a held handle; resizing adds the change from
	 * this gap to the base size.
	 */
	float startDistance, endDistance, tailDistance;
	/**
	 * Each handle keeps a center, a current size and a base size; the base size is committed only
	 * when the pinch finger lifts.
	 */
	float startHandleX, startHandleY, startHandleSize, startBaseSize;
	float endHandleX, endHandleY, endHandleSize, endBaseSize;
	float tailHandleX, tailHandleY, tailHandleSize, tailBaseSize;
	/**
	 * Latest board positions of each handle's first finger; the next line holds those of its
	 * pinching second finger.
	 */
	float startTouchX, startTouchY, endTouchX, endTouchY, tailTouchX, tailTouchY;
	float startSecondTouchX, startSecondTouchY, endSecondTouchX, endSecondTouchY, tailSecondTouchX, tailSecondTouchY;
	/**
	 * Pointer ids owning each handle, with -1 meaning no finger.
	 */
	int startPointerId, endPointerId, tailPointerId;
	int startSecondPointerId, endSecondPointerId, tailSecondPointerId;
	/**
	 * Seconds a handle has been held by one finger alone; above one second the handle locks.
	 */
	float startHoldTime, endHoldTime, tailHoldTime;
	boolean startDragging, endDragging, tailDragging;
	/**
	 * Locked handles follow their first finger instead of resizing, and they unlock when that
	 * finger lifts.
	 */
	boolean startLocked, endLocked, tailLocked;

	/**
	 * A slider drags while its pointer is down, and its value is the knob's x on the board.
	 */
	boolean sliderADragging, sliderBDragging;
	float sliderAValue, sliderBValue;
	int sliderAPointerId, sliderBPointerId;
	Bounds leftButton, rightButton;
	/**
	 * Set by a down event on a button and cleared on every up event, whichever finger lifts.
	 */
	boolean leftPressed, rightPressed;
	
	/**
	 * Sets up a camera over the 30 × 16.875 board and a sprite batch sized 10000, then loads the
	 * map layers. It also places the two buttons and loads sliders and handles from GameConfig.
	 */
	public GameScreen(GameContext game) {
		super(game);
		camera = new ViewportCamera(context, boardWidth, boardHeight);
		spriteBatch = new SpriteBatch(context, 10000);
		touchPoint = new Vector2();
		levelData = MapLoader.loadLayers(game, "soto");
		// This is the row count of layer 0; rows are drawn at levelRows - y, so row 0 ends up
		// at the top.
		levelRows = ((ArrayList)levelData.get(0)).size();
		
		// Both buttons span y 14.375 to 16.875; x runs 16.5–23 and 23–29.5, matching the toggles
		// drawn at x 16.75 and 23.25.
		leftButton = new Bounds(16.5f, 16.0f-1.625f, 6.5f, 2.5f);
		rightButton =  new Bounds(23.0f, 16.0f-1.625f, 6.5f, 2.5f);
		// This must run before the first update, since it gives every pointer id its -1 start
		// value; the default 0 would look like a held pointer.
		resetHandles();
		state = 1;
	}

	/**
	 * Rebuilds slider and handle state from GameConfig. Each slider value inverts the (p - 5) / 20
	 * mapping: (maxSlide - minSlide) / 2 is integer division giving 10, so a soundVolume of 0.5
	 * gives 2 × 0.5 × 10 + 5 = 15. padLayout holds nine Float values: size, x and y for the start,
	 * end and tail handles, in the same order the right button writes back.
	 */
	private void resetHandles()  {
		sliderA = new Bounds(5.0f, 11.25f-0.375f, 20.0f, 3.0f);
		sliderAValue = 2 * GameConfig.soundVolume * ((maxSlide - minSlide) / 2) + minSlide;
		sliderAPointerId = -1;
		sliderB = new Bounds(5.0f, 8.25f-0.375f, 20.0f, 3.0f);
		sliderBValue = 2 * GameConfig.textSpeed * ((maxSlide - minSlide) / 2) + minSlide;
		sliderBPointerId = -1;
		startHandleSize = (Float)GameConfig.padLayout.get(0);
		startHandleX = (Float)GameConfig.padLayout.get(1);
		startHandleY = (Float)GameConfig.padLayout.get(2);
	    startHandle = new Bounds(startHandleX - (startHandleSize/2), 
	    	startHandleY - (startHandleSize/2), startHandleSize, startHandleSize);
	    // Base size starts equal to the loaded size, so the first pinch grows or shrinks from it.
	    startPointerId = -1;startSecondPointerId = -1;startBaseSize = startHandleSize;
			
		endHandleSize = (Float)GameConfig.padLayout.get(3);
		endHandleX = (Float)GameConfig.padLayout.get(4);
		endHandleY = (Float)GameConfig.padLayout.get(5);
		endHandle = new Bounds(endHandleX - (endHandleSize/2), 
			endHandleY - (endHandleSize/2), endHandleSize, endHandleSize);
		endPointerId = -1;endSecondPointerId = -1;endBaseSize = endHandleSize;
		
		tailHandleSize = (Float)GameConfig.padLayout.get(6);
		tailHandleX = (Float)GameConfig.padLayout.get(7);
		tailHandleY = (Float)GameConfig.padLayout.get(8);
		tailHandle = new Bounds(tailHandleX - (tailHandleSize/2), 
			tailHandleY - (tailHandleSize/2), tailHandleSize, tailHandleSize);
		tailPointerId = -1;tailSecondPointerId = -1;tailBaseSize = tailHandleSize;

	}
	
	/**
	 * The frame step is capped at 0.1 s so a long stall cannot push hold timers or animations far
	 * ahead in one frame. With state 2 the screen swaps to MenuScene and sets 0 so the swap is not
	 * repeated.
	 */
	@Override
	public void update(float deltaTime) {
		if(deltaTime > 0.1f) deltaTime = 0.1f;
		switch (state) {
			case 1:
				// ボタン処理を行う
				handleTouches(deltaTime);
				break;
			case 2:
				gameCallback.setScreen(new MenuScene(gameCallback));
				state = 0;
				break; 
		}
		// elapsedTime advances in every state, so animations keep running after input handling
		// stops.
		elapsedTime += deltaTime;
	}
	
	/**
	 * Processes this frame's touch events in order. Down events claim a button, a slider, a handle
	 * or a handle's second finger. Drag events move slider knobs and locked handles and record
	 * finger positions. Up events fire buttons, commit values and release fingers. After the loop,
	 * unless a down event was claimed this frame, it advances long-press timers and applies pinch
	 * resizing.
	 */
	private void handleTouches(float deltaTime) {
		List<TouchEvent> touchEvents = gameCallback.getInput().getTouchEvents();
		int len = touchEvents.size();
		boolean pressed = false;
		for(int i = 0; i < len; i++) {
			TouchEvent touchEventA = touchEvents.get(i);
			// 0: touch down
			if(touchEventA.type == 0) {
				// Every event's position is mapped to board units before hit tests, so all
				// rectangles here are in board coordinates.
				touchPoint.set(touchEventA.x, touchEventA.y);
				camera.mapPoint(touchPoint);
				// Buttons and sliders are ignored while any handle is held. Each continue moves on
				// to the next event in this batch; pressed skips the hold and resize steps below for
				// this frame.
				if (!endDragging && !tailDragging && !startDragging) {
					if (OverlapTester.pointInRectangle(leftButton, touchPoint)) {
						leftPressed = true;
						pressed = true;
						continue;
					} else if (OverlapTester.pointInRectangle(rightButton, touchPoint)) {
						rightPressed = true;
						pressed = true;
						continue;
					} 
					// The knob jumps straight to the touched x; clamping to 5–25 happens only on
					// drag events.
					if (OverlapTester.pointInRectangle(sliderA, touchPoint)) {//四角ボタン
						sliderADragging = true;
						sliderAPointerId = touchEventA.pointer;
						sliderAValue = touchPoint.x;
						pressed = true;
						continue;
					}
					if (OverlapTester.pointInRectangle(sliderB, touchPoint)) {//四角ボタン
						sliderBDragging = true;
						sliderBPointerId = touchEventA.pointer;
						sliderBValue = touchPoint.x;
						pressed = true;
						continue;
					}
				}	
				// Handle checks run in the order start, end, tail, and each continue stops at the
				// first match. While start is held and unlocked, any new finger not on the start
				// handle, even one landing on end or tail, becomes start's pinch finger. End takes
				// the same priority over tail.
				if (!startDragging && OverlapTester.pointInRectangle(startHandle, touchPoint)) {//選択中
	    			startDragging = true;
	    			startPointerId = touchEventA.pointer;
	    			startTouchX = touchPoint.x;
	    			startTouchY = touchPoint.y;
	    			pressed = true;
	    			continue;
	    		} else if (!startLocked && startDragging) {
	    			startSecondPointerId = touchEventA.pointer;
	    			startSecondTouchX = touchPoint.x;
	    			startSecondTouchY = touchPoint.y;
	    			startDistance = approxDistance(
	    				startTouchX-startSecondTouchX, startTouchY-startSecondTouchY);
	    			pressed = true;
	    			continue;
	    		} else if (!endDragging && OverlapTester.pointInRectangle(endHandle, touchPoint)) {
	    			endDragging = true;
	    			endPointerId = touchEventA.pointer;
	    			endTouchX = touchPoint.x;
	    			endTouchY = touchPoint.y;
	    			pressed = true;
	    			continue;
	    		} else if (!endLocked && endDragging) {
	    			endSecondPointerId = touchEventA.pointer;
	    			endSecondTouchX = touchPoint.x;
	    			endSecondTouchY = touchPoint.y;
	    			endDistance = approxDistance(
	    				endTouchX-endSecondTouchX, endTouchY-endSecondTouchY);
	    			pressed = true;
	    			continue;
	    		} else if (!tailDragging && OverlapTester.pointInRectangle(tailHandle, touchPoint)) {
	    			tailDragging = true;
	    			tailPointerId = touchEventA.pointer;
	    			tailTouchX = touchPoint.x;
	    			tailTouchY = touchPoint.y;
	    			pressed = true;
	    			continue;
	    		} else if (!tailLocked && tailDragging) {
	    			tailSecondPointerId = touchEventA.pointer;
	    			tailSecondTouchX = touchPoint.x;
	    			tailSecondTouchY = touchPoint.y;
	    			tailDistance = approxDistance(
	    				tailTouchX-tailSecondTouchX, tailTouchY-tailSecondTouchY);
	    			pressed = true;
	    			continue;
	    		} 
			}
			// 2: touch dragged
			if (touchEventA.type == 2) {
				touchPoint.set(touchEventA.x, touchEventA.y);
				camera.mapPoint(touchPoint);
				
				// Drags clamp to the 5–25 track, so dragged values map into 0.0–1.0.
				if (touchEventA.pointer == sliderAPointerId && sliderADragging) {
					sliderAValue = touchPoint.x;
					if (sliderAValue > maxSlide) sliderAValue = maxSlide;
					if (sliderAValue < minSlide) sliderAValue = minSlide;
				}
				if (touchEventA.pointer == sliderBPointerId && sliderBDragging) {
					sliderBValue = touchPoint.x;
					if (sliderBValue > maxSlide) sliderBValue = maxSlide;
					if (sliderBValue < minSlide) sliderBValue = minSlide;
				}
				
				// A locked handle's center follows its first finger directly; its hit rectangle is
				// moved only when that finger lifts.
				if (startLocked && touchEventA.pointer == startPointerId) {
					startHandleX = touchPoint.x;
					startHandleY = touchPoint.y;
				}
				// Finger positions are tracked whether or not the handle is locked; only unlocked
				// handles use them for resizing after the loop.
				if (startPointerId != -1) {
					if (touchEventA.pointer == startPointerId) {
	    				startTouchX = touchPoint.x;
	    				startTouchY = touchPoint.y;
					}
	    			if (touchEventA.pointer == startSecondPointerId) {	   
	    				startSecondTouchX = touchPoint.x;
	    				startSecondTouchY = touchPoint.y;
	    			}		
				}
				if (endLocked && touchEventA.pointer == endPointerId) {
					endHandleX = touchPoint.x;
					endHandleY = touchPoint.y;
				}
				if (endPointerId != -1) {
	    			if (touchEventA.pointer == endPointerId) {
	    				endTouchX = touchPoint.x;
	    				endTouchY = touchPoint.y;
					}
	    			if (touchEventA.pointer == endSecondPointerId) {	
	    				endSecondTouchX = touchPoint.x;
	    				endSecondTouchY = touchPoint.y;
	    			}		
				}
				if (tailLocked && touchEventA.pointer == tailPointerId) {
					tailHandleX = touchPoint.x;
					tailHandleY = touchPoint.y;
				}
				if (tailPointerId != -1) {
	    			if (touchEventA.pointer == tailPointerId) {
	    				tailTouchX = touchPoint.x;
	    				tailTouchY = touchPoint.y;
					}
	    			if (touchEventA.pointer == tailSecondPointerId) {	 
	    				tailSecondTouchX = touchPoint.x;
	    				tailSecondTouchY = touchPoint.y;
	    			}		
				}
			}

			// 1: touch up
			if (touchEventA.type == 1) {
				touchPoint.set(touchEventA.x, touchEventA.y);
				camera.mapPoint(touchPoint);
				// A button fires only if the lifting finger is inside the button that was pressed;
				// lifting anywhere else cancels it, since both flags are cleared below.
				if (leftPressed) {
					if (OverlapTester.pointInRectangle(leftButton, touchPoint)) {
						GameAssets.playSound(0);
						// Reset moves the knobs to 15 and 6, the positions for a volume of 0.5 and
						// a text speed of 0.05. It writes those values and a default layout
						// string, saves, and reloads the handles from GameConfig.
						sliderAValue = 15;
						sliderBValue = 6;
						GameConfig.set(0.5f,0.05f,
							"8,5,5,4.5f,21,3,4.5f,26,3,");
						GameConfig.save();
				    	resetHandles();
					}
				}
				if (rightPressed) {
					if (OverlapTester.pointInRectangle(rightButton, touchPoint)) {
						GameAssets.playSound(0);
						// Slider positions are converted with (p - 5) / 20 and rounded half-up to
						// two decimals through the float's decimal string, so 20 becomes 0.75. The
						// layout is written as size, x and y for start, end and tail, each
						// followed by a comma.
						GameConfig.set(
						new BigDecimal(String.valueOf(
							(sliderAValue-minSlide)/2/((maxSlide-minSlide)/2))).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue(),
						new BigDecimal(String.valueOf(
							(sliderBValue-minSlide)/2/((maxSlide-minSlide)/2))).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue(),
						startHandleSize+","+startHandleX+","+startHandleY+","+endHandleSize+","+endHandleX+","+endHandleY+","+tailHandleSize+","+tailHandleX+","+tailHandleY+",");
						GameConfig.save();
					    gameCallback.setScreen(new MenuScene(gameCallback));
					    // Setting state to 0 stops update from handling further input on this
					    // screen.
					    state = 0;
					} 
				}
				// Volume is committed as soon as its slider is released, then a sound plays at the
				// new setting.
				if (touchEventA.pointer == sliderAPointerId) {
					sliderAPointerId = -1;
					sliderADragging = false;
					GameConfig.soundVolume = new BigDecimal(String.valueOf(
						(sliderAValue-minSlide)/2/((maxSlide-minSlide)/2))).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
					GameAssets.playSound(0);
				}
				// Releasing the text speed slider only ends the drag; its value reaches GameConfig
				// through the right button.
				if (touchEventA.pointer == sliderBPointerId) {
					sliderBPointerId = -1;
					sliderBDragging = false;
				}
				leftPressed = false;
				rightPressed = false;
				// When the first finger lifts, the hit rectangle is recentered from the handle's
				// current center and size. The lock and hold timer are cleared so the next press
				// starts a fresh long-press.
				if(startDragging && touchEventA.pointer == startPointerId){	//選択終了
					startHandle.lowerLeft.set(startHandleX-startHandleSize/2, startHandleY-startHandleSize/2);
			   		startPointerId = -1;
			   		startDragging = false;
			   		startLocked = false;
			   		startHoldTime = 0;		
				}
	    		// When the pinch finger lifts, the hit rectangle takes the new size and that size
	    		// becomes the base for the next pinch; the hold timer restarts from zero.
	    		if (touchEventA.pointer == startSecondPointerId) {
	    			startSecondPointerId = -1;
			   		startHandle.width = startHandleSize;
			   		startHandle.height = startHandleSize;
					startBaseSize = startHandleSize;
			  		startHoldTime = 0;
			  	}
				
				if(endDragging && touchEventA.pointer == endPointerId){	//選択終了
					endHandle.lowerLeft.set(endHandleX-endHandleSize/2, endHandleY-endHandleSize/2);
			   		endPointerId = -1;
			   		endDragging = false;
			   		endLocked = false;
			   		endHoldTime = 0;		   		
				}
	    		if (touchEventA.pointer == endSecondPointerId) {
	    			endSecondPointerId = -1;
			   		endHandle.width = endHandleSize;
			   		endHandle.height = endHandleSize;
					endBaseSize = endHandleSize;
					endHoldTime = 0;
			    }
				
				if(tailDragging && touchEventA.pointer == tailPointerId){	//選択終了
					tailHandle.lowerLeft.set(tailHandleX-tailHandleSize/2, tailHandleY-tailHandleSize/2);
			   		tailPointerId = -1;
			   		tailDragging = false;
			   		tailLocked = false;
			   		tailHoldTime = 0;		
				}
	    		if (touchEventA.pointer == tailSecondPointerId) {
	    			tailSecondPointerId = -1;
			   		tailHandle.width = tailHandleSize;
			   		tailHandle.height = tailHandleSize;
					tailBaseSize = tailHandleSize;
					tailHoldTime = 0;
			    }
			}
		}

		// Any down event claimed this frame skips the timers and resizing, so a freshly started
		// pinch adds no change in the frame it begins.
		if (pressed) return;
		// A one-finger hold counts up; past one second the handle locks for moving and the device
		// vibrates. Moving the finger does not reset the timer, so holding still is not required.
		if (startDragging && !startLocked && startSecondPointerId == -1) {
			startHoldTime += deltaTime;
			if (startHoldTime > 1) {
				startLocked = true;
				((GameActivity) gameCallback).vibrate(1);
			}
		}
		if (endDragging && !endLocked && endSecondPointerId == -1) {
			endHoldTime += deltaTime;
			if (endHoldTime > 1) {
				endLocked = true;
				((GameActivity) gameCallback).vibrate(1);
			}
		}
		if (tailDragging && !tailLocked && tailSecondPointerId == -1) {
			tailHoldTime += deltaTime;
			if (tailHoldTime > 1) {
				tailLocked = true;
				((GameActivity) gameCallback).vibrate(1);
			}
		}

		// Pinch resize sets size = current gap - starting gap + base size, floored at 0.5. For
		// example, base 4.5 with fingers first 2.0 apart then 3.5 apart gives 6.0, and pinching to
		// 0.5 apart gives 3.0.
		if (!startLocked && startPointerId != -1 && startSecondPointerId != -1) {
			float newDistance = approxDistance(
				startTouchX-startSecondTouchX, startTouchY-startSecondTouchY);
			startHandleSize = newDistance - startDistance + startBaseSize;
			if (startHandleSize < 0.5f) startHandleSize = 0.5f;
		}
		if (!endLocked && endPointerId != -1 && endSecondPointerId != -1) {
			float newDistance = approxDistance(
				endTouchX-endSecondTouchX, endTouchY-endSecondTouchY);
			endHandleSize = newDistance - endDistance + endBaseSize;
			if (endHandleSize < 0.5f) endHandleSize = 0.5f;
		}
		if (!tailLocked && tailPointerId != -1 && tailSecondPointerId != -1) {
			float newDistance = approxDistance(
				tailTouchX-tailSecondTouchX, tailTouchY-tailSecondTouchY);
			tailHandleSize = newDistance - tailDistance + tailBaseSize;
			if (tailHandleSize < 0.5f) tailHandleSize = 0.5f;
		}
	}
	
	// Integer approximation of the length of (x, y), with two-decimal precision
	private float approxDistance(float x, float y) {
		// Works in hundredths: each component is scaled by 100, truncated toward zero to an int,
		// then made positive. Board-sized inputs such as 30 become 3000, far from int overflow in
		// the sums below.
		int xi = (int)(x * 100.0f);
		int yi = (int)(y * 100.0f);
		if (xi < 0) xi = -xi;
		if (yi < 0) yi = -yi;
		int min, max;
		if (xi < yi) {
			min = xi;
			max = yi;
		} else {
			min = yi;
			max = xi;
		}
		// The estimate is (1007·max + 441·min) / 1024, less 40·max / 1024 when max < 16·min. For
		// example, (3, 4) gives 300 and 400, so 402800 + 132300 - 16000 = 519100.
		int approx = max * 1007 + min * 441;
		if (max < (min << 4)) {
			approx -= (max * 40);
		}
		// Adding 512 before the shift by 10 rounds to the nearest hundredth: (519100 + 512) >> 10
		// = 507, returned as 5.07. A zero vector gives 512 >> 10 = 0, so 0.0.
		return ((approx + 512) >> 10) / 100.0f;
	}
	
	/**
	 * Draws in three sprite batches, one per texture: map tiles and panels from tipsImage, text
	 * from fontImage, then slider parts and handles from controllerImage. Blending with GL_ONE and
	 * GL_ONE_MINUS_SRC_ALPHA is the premultiplied-alpha setup.
	 */
	@Override
	public void present(float deltaTime) {
		Sprite sprite;
		GL10 gl = context.getGL();
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		camera.applyProjection();
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		
		spriteBatch.begin(GameAssets.tipsImage);
		for(int layer = 0; layer < levelData.size(); layer++){
			for(int y = 0; y < ((ArrayList)levelData.get(layer)).size(); y++){
				// Rows are skipped when their drawn y, levelRows - y, lies more than 14 units from
				// the camera center; columns more than 16 units away in x are skipped.
				if(levelRows - y < camera.center.y - 14 || levelRows - y > camera.center.y + 14) continue; 
				for(int x = 0; x < ((ArrayList)((ArrayList)levelData.get(layer)).get(y)).size(); x++){
					if(x < camera.center.x - 16 || x > camera.center.x + 16) continue;
					int type = (Integer)((ArrayList)((ArrayList)levelData.get(layer)).get(y)).get(x);
					if(type != 0){
						// Ids above 1000 index charaTiles after subtracting 1000, and ids 13, 28
						// and 32 there are animations picked by elapsedTime. Other nonzero ids
						// index mapTiles directly.
						if(type > 1000){
							type = type - 1000;
							switch(type){
								case 13:
								case 28:
								case 32:
									sprite = ((FrameAnimation)GameAssets.charaTiles.get(type)).frameAt(elapsedTime, 1);
									// Each tile is placed at its column x and flipped row
									// levelRows - y, shifted by the sprite's own offsets.
									spriteBatch.drawSprite(x + sprite.offsetX, levelRows - y - sprite.offsetY, sprite.width, sprite.height, sprite);
									break;
								default:
									sprite = (Sprite)GameAssets.charaTiles.get(type);
									spriteBatch.drawSprite(x + sprite.offsetX, levelRows - y - sprite.offsetY, sprite.width, sprite.height, sprite);
									break;
							}
						} else {
							sprite = (Sprite)GameAssets.mapTiles.get(type);
							spriteBatch.drawSprite(x + sprite.offsetX, levelRows - y - sprite.offsetY, sprite.width, sprite.height, sprite);
						}
					}
				}
			}
		}
		
		// mapTiles entry 0 covers the whole board after the map, at (15, 8.4375) with size 30 ×
		// 16.875, so drawSprite positions here are centers.
		spriteBatch.drawSprite(15.f, 16.f-7.5625f, boardWidth, boardHeight, (Sprite)GameAssets.mapTiles.get(0));
		
		// The large frame is never shown pressed; the two small frames light up while leftButton
		// or rightButton is held.
		drawLargeToggle(0.75f, 16.0f, false);
		drawSmallToggle(16.75f, 16.0f, leftPressed);
		drawSmallToggle(23.25f, 16.0f, rightPressed);
		
		
		// Panel strips sit behind the volume row (y 12.5) and the text speed row (y 9.5), and a
		// wider one at y 5.5 sits behind the two help lines.
		spriteBatch.drawSprite(2.5f, 16.0f-3.5f, 3.0f, 1.5f, (Sprite)GameAssets.uiTiles.get(8));
	    spriteBatch.drawSprite(15.0f, 16.0f-3.5f, 20.0f, 1.75f, (Sprite)GameAssets.uiTiles.get(8));
	    spriteBatch.drawSprite(27.5f, 16.0f-3.5f, 3.0f, 1.5f, (Sprite)GameAssets.uiTiles.get(8));
	    
	    spriteBatch.drawSprite(2.5f, 16.0f-6.5f, 3.0f, 1.5f, (Sprite)GameAssets.uiTiles.get(8));
	    spriteBatch.drawSprite(15.0f, 16.0f-6.5f, 20.0f, 1.75f, (Sprite)GameAssets.uiTiles.get(8));
	    spriteBatch.drawSprite(27.5f, 16.0f-6.5f, 3.0f, 1.5f, (Sprite)GameAssets.uiTiles.get(8));
	    
	    spriteBatch.drawSprite(15.f, 16.f-10.5f, 20.5f, 3.5f, (Sprite)GameAssets.uiTiles.get(8));
	    
	    spriteBatch.end();
	    spriteBatch.begin(GameAssets.fontImage);
	    
	    GameAssets.bitmapFont.drawText(spriteBatch,"设定",
	    	GameAssets.bitmapFont.measureText(spriteBatch,"设定",1.2f,5.5f), 16.0f-0.5f, 1.2f);
	    GameAssets.bitmapFont.drawText(spriteBatch,"重置",
	    	GameAssets.bitmapFont.measureText(spriteBatch,"重置",1.2f,19.75f), 16.0f-0.5f, 1.2f);
	    GameAssets.bitmapFont.drawText(spriteBatch,"返回",
	    	GameAssets.bitmapFont.measureText(spriteBatch,"返回",1.2f,26.25f), 16.0f-0.5f, 1.2f);
	    
	    GameAssets.bitmapFont.drawText(spriteBatch, "音量",
	    	GameAssets.bitmapFont.measureText(spriteBatch, "音量", 1.2f,2.5f), 16.0f-3.5f, 1.2f);
	    // Shown values use the same (p - 5) / 20 half-up rounding as saving; Float.toString drops
	    // trailing zeros, so a knob at 15 shows 0.5.
	    String volumeText = Float.toString(new BigDecimal(String.valueOf(
	    	(sliderAValue-minSlide)/2/((maxSlide-minSlide)/2))).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue());
	    GameAssets.bitmapFont.drawText(spriteBatch, volumeText,
	    	GameAssets.bitmapFont.measureText(spriteBatch, volumeText, 1.2f, 27.5f), 16.0f-3.5f, 1.2f);
		
	    GameAssets.bitmapFont.drawText(spriteBatch, "文字速度",
	    	GameAssets.bitmapFont.measureText(spriteBatch, "文字速度", 1.2f,2.5f), 16.0f-6.5f, 1.2f);
	    String speedText = Float.toString(new BigDecimal(String.valueOf(
	    	(sliderBValue-minSlide)/2/((maxSlide-minSlide)/2))).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue());
	    GameAssets.bitmapFont.drawText(spriteBatch, speedText,
	    	GameAssets.bitmapFont.measureText(spriteBatch, speedText, 1.2f, 27.5f), 16.0f-6.5f, 1.2f);

		GameAssets.bitmapFont.drawText(spriteBatch, "双指合闭・分开调整大小。",
			GameAssets.bitmapFont.measureText(spriteBatch, "双指合闭・分开调整大小。", 1.2f, 15.0f), 16.0f-9.75f, 1.2f);
		GameAssets.bitmapFont.drawText(spriteBatch, "长按后，拖动调整位置。",
			GameAssets.bitmapFont.measureText(spriteBatch, "长按后，拖动调整位置。", 1.2f, 15.0f), 16.0f-11.25f, 1.2f);
	    
	    spriteBatch.end();
	    spriteBatch.begin(GameAssets.controllerImage);
	 // sliderA描画
    	for (int i = 0; i < (maxSlide-minSlide)/2; ++i) {
			spriteBatch.drawSprite(minSlide+1+(i*2), 16.0f-3.5f, 2.0f, 2.0f, GameAssets.padThumb);
		}
		spriteBatch.drawSprite(maxSlide+0.0625f, 16.0f-3.5f, 0.125f, 2.0f, GameAssets.padTrack);
		spriteBatch.drawSprite(sliderAValue-0.25f, 16.0f-3.5f, 3.0f, 2.0f, GameAssets.padLabel);
		
	 // sliderB描画
    	for (int i = 0; i < (maxSlide-minSlide)/2; ++i) {
			spriteBatch.drawSprite(minSlide+1+(i*2), 16.0f-6.5f, 2.0f, 2.0f, GameAssets.padThumb);
		}
		spriteBatch.drawSprite(maxSlide+0.0625f, 16.0f-6.5f, 0.125f, 2.0f, GameAssets.padTrack);
		spriteBatch.drawSprite(sliderBValue-0.25f, 16.0f-6.5f, 3.0f, 2.0f, GameAssets.padLabel);
	    
		// The start handle always uses one sprite; end and tail switch to another sprite while
		// locked, showing that they will follow the finger.
		spriteBatch.drawSprite(startHandleX, startHandleY,
				startHandleSize, startHandleSize, GameAssets.padBase);
		if (!endLocked) {
			spriteBatch.drawSprite(endHandleX, endHandleY,
					endHandleSize, endHandleSize, GameAssets.padButtonB);
		} else {
			spriteBatch.drawSprite(endHandleX, endHandleY,
					endHandleSize, endHandleSize, GameAssets.padButtonD);
		}
		if (!tailLocked) {
			spriteBatch.drawSprite(tailHandleX, tailHandleY,
					tailHandleSize, tailHandleSize, GameAssets.padButtonA);
		} else {
			spriteBatch.drawSprite(tailHandleX, tailHandleY,
					tailHandleSize, tailHandleSize, GameAssets.padButtonC);
		}
    
	    spriteBatch.end();
	}
	
	@Override
	public void pause() {
		
	}
	
	@Override
	public void resume() {}
	
	@Override
	public void dispose() {}
	
	/**
	 * Draws a 7 × 2 frame of 1-unit tiles whose first tile is centered at (x, y). uiTiles 0–2 form
	 * the top row and 3–5 the bottom, with the middle tile repeated five times. A 5.5 × 1.5 strip
	 * centered at x + 3 uses uiTiles 9 when pressed and 8 otherwise.
	 */
	private void drawSmallToggle(float x, float y, boolean pressed) {
	    if (!pressed) {
	    	spriteBatch.drawSprite(x+3.0f, y-0.5f, 5.5f, 1.5f, (Sprite)GameAssets.uiTiles.get(8));
	    } else {
	    	spriteBatch.drawSprite(x+3.0f, y-0.5f, 5.5f, 1.5f, (Sprite)GameAssets.uiTiles.get(9));
	    }
		spriteBatch.drawSprite(x, y, 1.0f, 1.0f, (Sprite)GameAssets.uiTiles.get(0));
		for (int i = 0; i < 5; ++i) {
	    	spriteBatch.drawSprite(x+1.0f+i, y, 1.0f, 1.0f, (Sprite)GameAssets.uiTiles.get(1));
		}
	    spriteBatch.drawSprite(x+6.0f, y, 1.0f, 1.0f, (Sprite)GameAssets.uiTiles.get(2));
	    spriteBatch.drawSprite(x, y-1.0f, 1.0f, 1.0f, (Sprite)GameAssets.uiTiles.get(3));
	    for (int i = 0; i < 5; ++i) {
	    	spriteBatch.drawSprite(x+1.0f+i, y-1.0f, 1.0f, 1.0f, (Sprite)GameAssets.uiTiles.get(4));
		}
	    spriteBatch.drawSprite(x+6.0f, y-1.0f, 1.0f, 1.0f, (Sprite)GameAssets.uiTiles.get(5));
	}

	/**
	 * Same layout as drawSmallToggle but 11 tiles wide, with nine middle tiles and a 9.5-wide
	 * strip centered at x + 5.
	 */
	private void drawLargeToggle(float x, float y, boolean pressed) {
	    if (!pressed) {
	    	spriteBatch.drawSprite(x+5.0f, y-0.5f, 9.5f, 1.5f, (Sprite)GameAssets.uiTiles.get(8));
	    } else {
	    	spriteBatch.drawSprite(x+5.0f, y-0.5f, 9.5f, 1.5f, (Sprite)GameAssets.uiTiles.get(9));
	    }
		spriteBatch.drawSprite(x, y, 1.0f, 1.0f, (Sprite)GameAssets.uiTiles.get(0));
		for (int i = 0; i < 9; ++i) {
	    	spriteBatch.drawSprite(x+1.0f+i, y, 1.0f, 1.0f, (Sprite)GameAssets.uiTiles.get(1));
		}
	    spriteBatch.drawSprite(x+10.0f, y, 1.0f, 1.0f, (Sprite)GameAssets.uiTiles.get(2));
	    spriteBatch.drawSprite(x, y-1.0f, 1.0f, 1.0f, (Sprite)GameAssets.uiTiles.get(3));
	    for (int i = 0; i < 9; ++i) {
	    	spriteBatch.drawSprite(x+1.0f+i, y-1.0f, 1.0f, 1.0f, (Sprite)GameAssets.uiTiles.get(4));
		}
	    spriteBatch.drawSprite(x+10.0f, y-1.0f, 1.0f, 1.0f, (Sprite)GameAssets.uiTiles.get(5));
	}
}
