/*
 * Drives one map stage from touch input. The constructor builds a camera 30 by 16.875 world units
 * in size, a sprite batch, a MapScene that holds the shared game and UI state, a hit rectangle for
 * each control, and a MapRenderer. Each update clamps the frame time, sends the frame's touch
 * events to one handler chosen by state.textActive and state.stateId, and then advances MapScene.
 * Most handlers work press-then-release: a down event inside a rectangle sets a pressed flag in
 * MapScene, and the action fires only if a release lands in the same rectangle while that flag is
 * set. Handlers change screens by writing stateId, so the next frame runs a different handler, and
 * present only asks the renderer to draw.
 */
package jp.cysara.owlhead;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import jp.cysara.engine.android.GameActivity;
import jp.cysara.engine.core.GameContext;
import jp.cysara.engine.core.TouchEvent;
import jp.cysara.engine.core.Screen;
import jp.cysara.engine.core.graphics.SpriteBatch;
import jp.cysara.engine.core.graphics.ViewportCamera;
import jp.cysara.engine.core.math.Bounds;
import jp.cysara.engine.core.math.OverlapTester;
import jp.cysara.engine.core.math.Vector2;
import jp.cysara.engine.core.util.ScreenScale;
import jp.cysara.sprite.Walker;

public class OwlheadStage extends Screen {
	/**
	 * Shown once, as the main character's dialog, the first time updateStartAction returns the
	 * player to the map outside cat-bird mode.
	 */
	final String message = "「哈啊……哈啊……\n什么啊……刚才那……\n像是……猫头鹰？的脸……\n那个怪物到底是……";

	/**
	 * Shared state; the renderer gets this same instance, so every pressed flag and stateId
	 * written here is what the next draw reads.
	 */
	MapScene state;

	ViewportCamera camera;	// 摄像机
	/**
	 * Reused for every event: each handler writes raw coordinates into it and then mapPoint
	 * converts it in place into the world units that all Bounds below use.
	 */
	Vector2 touchPoint;		// 触摸点

	// 游戏内
	SpriteBatch batch;
	/**
	 * Built last in the constructor because it needs both the batch and the fully configured
	 * state.
	 */
	MapRenderer renderer;

	// 游戏主屏幕
	Bounds upButton;
	/**
	 * The four direction rectangles are cells of one pad centred on padX, padY; see the
	 * constructor for the layout arithmetic.
	 */
	Bounds downButton;
	Bounds leftButton;
	Bounds rightButton;
	Bounds ballButton;
	/**
	 * The ball and cancel buttons are centred squares whose side is the configured size.
	 */
	Bounds cancelButton;

	/**
	 * In dialog mode, a press here marks the dialog for dismissal, and a release here closes it.
	 */
	Bounds backButton;
	Bounds option1Button;
	Bounds option2Button;
	Bounds option3Button;
	Bounds option4Button;

	Bounds titleStartButton;
	Bounds titleOptionsButton;

	Bounds sliderButton;
	Bounds sliderTrack;
	Bounds confirmYesButton;		// 是
	Bounds confirmNoButton;		// 否

	/**
	 * Eight save-slot cells in two columns of four, indexed in step with state.pendingList.
	 */
	ArrayList cardRects;

	Bounds leftArrow;
	Bounds rightArrow;
	Bounds centerButton;

	// 分歧
	ArrayList choiceRects;
    Bounds startButton;
    Bounds retryButton;
    // 结尾
    Bounds endButton;
    Bounds exitButton;

    /**
     * Y of the touch that started the current scroll drag, in world units.
     */
    float dragStartY;
    /**
     * Scroll offset at the end of the previous drag; each new drag adds its movement to this.
     */
    float savedOffset;
    /**
     * Movement of the last in-range drag step, applied to the item rectangles on release.
     */
    float dragDelta;
    /**
     * Largest allowed scroll offset, recomputed each time the item list is opened.
     */
    float maxScroll;
	boolean dragging;
	// 构造函数
	public OwlheadStage(GameContext game, String location, long backgroundMusicId,
			ArrayList characters, boolean catBirdMode, float catBirdSpeed, int catBirdMusic, boolean fadeOut) {
		super(game);
		// 30 by 16.875 keeps a 16:9 shape, since 30*9/16 = 16.875; every hit rectangle below is in
		// these units.
		camera = new ViewportCamera(this.context, 30, 16.875f);
		touchPoint = new Vector2();
		// The batch is sized for up to 10000 sprites per draw.
		batch = new SpriteBatch(this.context, 10000);
		// The screen passes itself in so MapScene can call vibrate and vibrateFor.
		state = new MapScene(this, game, location, backgroundMusicId, characters, catBirdMode, catBirdSpeed, catBirdMusic,fadeOut);
		
		// 前、後、左、右
		state.padSize = (float) GameConfig.padLayout.get(0);
		state.padX = (float) GameConfig.padLayout.get(1);
		state.padY = (float) GameConfig.padLayout.get(2);
		// The pad is a 3 by 3 grid of cells of side size/3, and temp1 is half a cell, so the
		// centre cell spans padX±temp1. Example: padSize 6 gives temp1 1 and temp2 2, so upButton
		// is the 2 by 2 cell at (padX-1, padY+1), just above centre, and downButton starts at
		// padY-3.
		float temp1 = state.padSize / 6;
		float temp2 = state.padSize / 3;
		upButton = new Bounds(state.padX - temp1, state.padY + temp1, temp2, temp2);
		downButton = new Bounds(state.padX - temp1, state.padY - temp1 - temp2, temp2, temp2);
		leftButton = new Bounds(state.padX - temp1 - temp2, state.padY - temp1, temp2, temp2);
		rightButton = new Bounds(state.padX + temp1, state.padY - temp1, temp2, temp2);

		// -1 means no pointer owns the control. The press checks in updateControls depend on these
		// three starting at -1.
		state.padPointer = -1;
		state.ballSize = (float) GameConfig.padLayout.get(3);
		state.ballX = (float) GameConfig.padLayout.get(4);
		state.ballY = (float) GameConfig.padLayout.get(5);
		// Converts centre and size into a lower-left corner: ballX 25 with size 4 gives a square
		// from x 23 to 27.
		ballButton = new Bounds(state.ballX - state.ballSize/2, state.ballY  - state.ballSize/2, state.ballSize, state.ballSize);
		
		state.ballPointer = -1;
		state.cancelSize = (float) GameConfig.padLayout.get(6);
		state.cancelX = (float) GameConfig.padLayout.get(7);
		state.cancelY = (float) GameConfig.padLayout.get(8);
		cancelButton = new Bounds(state.cancelX - state.cancelSize/2, state.cancelY  - state.cancelSize/2, state.cancelSize, state.cancelSize);
		
		state.cancelPointer = -1;
		// After the hit rectangles are built, the state positions are shifted by 15 and 15*9/16 =
		// 8.4375, half of the camera's 30 by 16.875. The state fields therefore hold positions
		// measured from the view centre, while the Bounds keep the corner-based values read from
		// padLayout.
		state.padX = (float) GameConfig.padLayout.get(1) - 15f;
		state.padY = (float) GameConfig.padLayout.get(2) - 15f*9/16;
		state.ballX = (float) GameConfig.padLayout.get(4) - 15f;
		state.ballY = (float) GameConfig.padLayout.get(5) - 15f*9/16;
		state.cancelX = (float) GameConfig.padLayout.get(7) - 15f;
		state.cancelY = (float) GameConfig.padLayout.get(8) - 15f*9/16;
		backButton = new Bounds(8, 0, 21, 6.5f);
		
		// The four menu options are stacked 3.5 units apart at y 13.5, 10, 6.5 and 3, all in the
		// same 12-wide column.
		option1Button = new Bounds(8*2, 27/2f, 6*2, 2);
		option2Button = new Bounds(8*2, 10f, 6*2, 2);
		option3Button = new Bounds(8*2, 13/2f, 6*2, 2);
		option4Button = new Bounds(8*2, 6/2f, 6*2, 2);
		
		// 菜单
		titleStartButton = new Bounds(4.5f, 5/2f, 10, 2);
		titleOptionsButton = new Bounds(31/2f, 5/2f, 10, 2);
		
		// 一个选择表、滑块和选项
		sliderButton = new Bounds(39/2f, 3/2f, 10, 2);
		// The scroll area of the item list; drags only count while they stay inside it.
		sliderTrack = new Bounds(1, 4, 28, 9);
		
		// 确定选择分歧
		confirmYesButton = new Bounds(17, 9/2f, 11, 2);
		confirmNoButton = new Bounds(17, 3/2f, 11, 2);
		
		// 矩形尺寸
		cardRects = new ArrayList();
		// Slots 0-3 fill the left column and slots 4-7 the right column at x 15. Within a column,
		// y = 10.5 - 3*(i mod 4), giving 10.5, 7.5, 4.5 and 1.5. Example: i=5 gives x 15 and y
		// 7.5.
		for(int i = 0;i < 8; i++){
			float x = i >= 4 ? 15:0;
			float y = 21/2f - 3 * i;
			if(i >= 4)
				y = 21/2f - 3 * (i-4);
			cardRects.add(new Bounds(x, y, 15, 3));
		}
		
		// 按下状态
		state.pendingList = new ArrayList();
		// One pressed flag per save slot; it must have the same length as cardRects because
		// updateGrid indexes both with the same j.
		for(int i = 0;i < 8; i++){
			state.pendingList.add(false);
		}
		
		// These share their rectangles with the title buttons. They are separate objects because
		// updateSaveConfirm and updateTitleSelect each test their own.
		leftArrow = new Bounds(4.5f, 5/2f, 10, 2);
		rightArrow = new Bounds(31/2f, 5/2f, 10, 2);
		
		centerButton = new Bounds(10, 5/2f, 10, 2);
			
		choiceRects = new ArrayList();
		for(int i = 0;i < 3; i++){
			// The choice rows sit at y 14, 11 and 8.
			choiceRects.add(new Bounds(2, 14 - i*3, 26, 2));
		}

		// startButton and retryButton share a rectangle; only one of their states, 11 or 12, is
		// active at a time.
		startButton = new Bounds(9, 2, 12, 2);  // 开始
		retryButton = new Bounds(9, 2, 12, 2);	// 重试
		
		// 结尾
		endButton = new Bounds(20, 7/2f, 8, 2); // 结尾提示
		exitButton = new Bounds(20, 1/2f, 8, 2);// 离开

		renderer = new MapRenderer(this.context, batch, state);
	}
	// 更新
	@Override
	public void update(float deltaTime) {
		// Caps one step at 0.1 s so a long stall does not move the scene in one large jump.
		if (deltaTime > 0.1f) {
			deltaTime = 0.1f;
		}
		// Open dialog text takes every touch event first, so no stateId handler runs until it
		// closes, though state.update below still runs.
		if(state.textActive)
			updateDialog(deltaTime);
		else{
			// Other stateId values, including 0, read no input here.
			switch(state.stateId){
			case 1:
				updateControls(deltaTime);
				break;
			case 2:
				// The menu state calls resetState on every frame before handling input.
				state.resetState();
				updateMenu(deltaTime);
				break;
			case 3:
				updateTitleSelect(deltaTime);
				break;
			case 4:
				updateItemList(deltaTime);
				break;
			case 5:
				updateConfirm(deltaTime);
				break;
			case 6:
				updateGrid(deltaTime);
				break;
			case 7:
				updateSaveConfirm(deltaTime);
				break;
			case 8:
				updateAfterCard(deltaTime);
				break;
			case 11:
				updateStartAction(deltaTime);
				break;
			case 12:
				updateRetry(deltaTime);
				break;
			case 13:
				updateEnding(deltaTime);
				break;
			}
		}
		// Runs after input so that flags and stateId changes made this frame take effect in the
		// same step.
		state.update(deltaTime);
	}
	// 游戏中的操作（方向键和按钮）
	public void updateControls(float deltaTime) {
		// Event types as used throughout: 0 is a down, 2 is a drag, 1 is an up; pointer identifies
		// the finger.
		List touchEvents = gameCallback.getInput().getTouchEvents();
		int len = touchEvents.size();
		for (int i = 0; i < len; i = i + 1) {
			TouchEvent e = (TouchEvent) touchEvents.get(i);
			// 按下
			if (e.type == 0) {
				touchPoint.set(e.x, e.y);
				this.camera.mapPoint(touchPoint);
				// Each successful direction press sets padPointer, so the later direction checks
				// for the same event fail and at most one direction starts per press.
				if ((state.padPointer == -1) && (OverlapTester.pointInRectangle(upButton, touchPoint))) {
					state.walkUp();
					state.moveUp = true;
					state.padPointer = e.pointer;
				}
				if ((state.padPointer == -1) && (OverlapTester.pointInRectangle(downButton, touchPoint))) {
					state.walkDown();
					state.moveDown = true;
					state.padPointer = e.pointer;
				}
				if ((state.padPointer == -1) && (OverlapTester.pointInRectangle(leftButton, touchPoint))) {
					state.walkLeft();
					state.moveLeft = true;
					state.padPointer = e.pointer;
				}
				if ((state.padPointer == -1) && (OverlapTester.pointInRectangle(rightButton, touchPoint))) {
					state.walkRight();
					state.moveRight = true;
					state.padPointer = e.pointer;
				}
				// Ball and cancel take no ownership check, so a later finger on the button
				// replaces the stored pointer.
				if (OverlapTester.pointInRectangle(ballButton, touchPoint)) {
					state.ballPressed = true;
					state.ballPointer = e.pointer;
				}
				if (OverlapTester.pointInRectangle(cancelButton, touchPoint)) {
					state.cancelPressed = true;
					state.cancelPointer = e.pointer;
				}
			}
			// 拖动
			if (e.type == 2) {
				touchPoint.set(e.x, e.y);
				this.camera.mapPoint(touchPoint);
				if (OverlapTester.pointInRectangle(upButton, touchPoint)) {
					state.walkUp();
					state.moveUp = true;
					state.padPointer = e.pointer;
				}
				if (OverlapTester.pointInRectangle(downButton, touchPoint)) {
					state.walkDown();
					state.moveDown = true;
					state.padPointer = e.pointer;
				}
				if (OverlapTester.pointInRectangle(leftButton, touchPoint)) {
					state.walkLeft();
					state.moveLeft = true;
					state.padPointer = e.pointer;
				}
				if (OverlapTester.pointInRectangle(rightButton, touchPoint)) {
					state.walkRight();
					state.moveRight = true;
					state.padPointer = e.pointer;
				}
			}
			// 抬起
			if (e.type == 1) {
				touchPoint.set(e.x, e.y);
				this.camera.mapPoint(touchPoint);
				// Only the finger that owns the pad can stop walking, and it clears all four move
				// flags at once.
				if (e.pointer == state.padPointer) {
					state.stopWalking();
					state.padPointer = -1;
					state.moveUp = false;
					state.moveDown = false;
					state.moveLeft = false;
					state.moveRight = false;
				}
				if (e.pointer == state.ballPointer) {
					// A ball release calls setWalking while the main character is running, and
					// setRunning otherwise.
					if (state.mainCharacter.running) {
						state.setWalking();
					} else {
						state.setRunning();
					}
					state.ballPointer = -1;
					state.ballPressed = false;
				}
				// A cancel release needs only the matching pointer, not a position inside the
				// button, before it calls examine.
				if (e.pointer == state.cancelPointer) {
					state.examine();
					state.cancelPointer = -1;
					state.cancelPressed = false;
				}
			}
		}
        
	}
	// 对话和选项
    public void updateDialog(float deltaTime) {
        List li = gameCallback.getInput().getTouchEvents();
        int l = li.size();
        for(int i=0;i<l;i++){
            TouchEvent e = (TouchEvent) li.get(i);
            if(e.type==0){
                touchPoint.set(e.x, e.y);
                camera.mapPoint(touchPoint);
                // Returning here drops the rest of this frame's events.
                if(OverlapTester.pointInRectangle(backButton,touchPoint)){
                    state.dialogVisible=true;
                    return;
                }
    			// 选择信息
                if(state.choiceActive){
                    // Choices accept input only after the typing timer covers the whole line and
                    // at most one page remains. Example: textSpeed 0.05 with a 20-character line
                    // needs dialogTimer of at least 1.0.
                    if(state.dialogTimer>=GameConfig.textSpeed*state.dialogLine.length()&&state.messagePages.size()<=1){
	                    // choiceOptions is stored in pairs, and the odd entry j*2+1 is the action
	                    // key for choice j, so size()/2 is the number of choices.
	                    for(int j=0;j<state.choiceOptions.size()/2;j++){
		                    // 选择按钮
		                    if(OverlapTester.pointInRectangle((Bounds)choiceRects.get(j),touchPoint)){
		                        state.keyStates.set(j, true);
		                        return;
		                    }
		                }
	                }
                }
               
            }
            if(e.type==1){
                touchPoint.set(e.x, e.y);
                camera.mapPoint(touchPoint);
                // A release inside backButton closes the dialog only if the down also hit it; any
                // release clears the mark.
                if(state.dialogVisible)
                	if(OverlapTester.pointInRectangle(backButton,touchPoint)){
                		state.finishDialog();
                		state.resetState();
                	}
                state.dialogVisible = false;
    			// 选择信息
                if(state.choiceActive){
                    if(state.dialogTimer>=GameConfig.textSpeed*state.dialogLine.length()&&state.messagePages.size()<=1){
	                    for(int j=0;j<state.choiceOptions.size()/2;j++){
		                    // 选择按钮
		                    if((boolean)state.keyStates.get(j))
			                    if(OverlapTester.pointInRectangle((Bounds) choiceRects.get(j), touchPoint)){
			                        GameAssets.playSound(0);
			                        String temp = (String) state.choiceOptions.get(j*2+1);
			                        // "HIDE" ends the dialog, starts a fade-out towards 1 in steps
			                        // of 0.01, and moves to state 11.
			                        if(temp.equals("HIDE")){
			                            state.choiceActive =false;
			                            state.finishDialog();
			                    		state.resetState();
			                    		state.fadeOutRunning = true;
			                    		state.fadeStep = 0.01f;
			                    		state.fadeTarget = 1;
			                    		state.playerFrame = 0;
			                    		if(ScreenScale.findCharacter("猫头鹰之头", state.characterList) != null) state.owlNearby = true;
			                    		// nextInt(7)+5 gives 5 to 11, then catBirdDelay is added
			                    		// and bgmTimer subtracted. Example: a roll of 3 with delay
			                    		// 10 and bgmTimer 4 gives a limit of 14. The timer is
			                    		// reset to 0 just below.
			                    		if(state.catBirdActive || state.catBirdInitial){
											Random rand = new Random();
											state.catBirdLimit = rand.nextInt(7)+5+state.catBirdDelay-state.bgmTimer;
											GameAssets.stopAllBgm();
											vibrate(3);
			                    		}

			                    		state.catBirdTimer = 0;
			                    		state.stateId = 11;
			                    		li.clear();
			                    		// 列表已清空，不再读取后面的事件
			                    		l = 0;
			                        }else if(temp.equals("null")){
			                            state.choiceActive =false;
			                            state.finishDialog();
			                            state.resetState();
			                        }else{
			                            state.choiceActive =false;
			                            state.finishDialog();
			                            state.resetState();
			                            state.pendingEvents.clear();
			                            state.pendingEvents.add(temp+"_"+GameConfig.flags.get(temp));
			                            state.runEventList(state.pendingEvents, state.mainCharacter, 5);
			                        }
			                    }
		                }
	                    // Every release clears all choice presses, so each choice needs a fresh
	                    // down.
	                    for(int j=0;j<state.choiceOptions.size()/2;j++){
	    	                state.keyStates.set(j, false);
	                    }
                    }
                }
               
            }
        }
    }
    public void updateMenu(float deltaTime) {
		List touchEvents = gameCallback.getInput().getTouchEvents();
		int len = touchEvents.size();
		for (int i = 0; i < len; i = i + 1) {
			TouchEvent e = (TouchEvent) touchEvents.get(i);
			// The first matching option returns at once and drops the remaining events of the
			// frame.
			if (e.type == 0) {
				touchPoint.set(e.x, e.y);
				this.camera.mapPoint(touchPoint);
				if (OverlapTester.pointInRectangle(this.option1Button, touchPoint)) {
					state.option1Pressed = true;
					return;
				}
				if (OverlapTester.pointInRectangle(this.option2Button, touchPoint)) {
					state.option2Pressed = true;
					return;
				}
				if (OverlapTester.pointInRectangle(this.option3Button, touchPoint)) {
					state.option3Pressed = true;
					return;
				}
				if (OverlapTester.pointInRectangle(this.option4Button, touchPoint)) {
					state.option4Pressed = true;
					return;
				}
				
			}
			if (e.type == 1) {
				touchPoint.set(e.x, e.y);
				this.camera.mapPoint(touchPoint);
				// Option 1 leads to the title-select state 3, option 2 to the save grid 6, option
				// 3 to the item list 4, and option 4 back to play in state 1.
				if (state.option1Pressed && OverlapTester.pointInRectangle(this.option1Button, touchPoint)) {
					GameAssets.playSound(0);
					((GameActivity) gameCallback).removeAd();
					state.stateId = 3;
				}
				if (state.option2Pressed && OverlapTester.pointInRectangle(this.option2Button, touchPoint)) {
					GameAssets.playSound(0);
					((GameActivity) gameCallback).removeAd();
					
					// The slot title, meta and extra lists are loaded before the grid state is
					// entered.
					state.dataTitles = ScreenScale.getDataTitles();
					state.dataMeta = ScreenScale.getDataMeta();
					state.dataExtra = ScreenScale.getDataExtra();
					state.stateId = 6;
				}
				// 读入档案
				if (state.option3Pressed && OverlapTester.pointInRectangle(this.option3Button, touchPoint)) {
					GameAssets.playSound(0);
					((GameActivity) gameCallback).removeAd();
					// Resets all drag bookkeeping so the list always opens at scroll 0.
					dragStartY = 0;
					savedOffset = 0;
					dragDelta = 0;
					state.itemScroll = 0;
					// 选择按钮
					state.spriteList = new ArrayList();
					state.ownedItems = new ArrayList();
					state.pathList = new ArrayList();
					// Keeps only owned items, in their GameConfig order, so list position j maps
					// back to ownedItems.get(j).
					for(int j=0; j<GameConfig.items.size(); j++){
						if (((SaveData) GameConfig.items.get(j)).owned){
							state.ownedItems.add(((SaveData) GameConfig.items.get(j)));
						}
					}

					// Items fill two per row and each row is 2.5 tall, so maxScroll is
					// ceil(n/2)*2.5 minus the track height of 9. With 10 items it is 3.5. With 5
					// items it is 7.5 - 9 = -1.5, so no drag passes the range check and the list
					// does not scroll.
					if(state.ownedItems.size()%2 == 0)
						maxScroll = 2.5f * state.ownedItems.size()/2 - sliderTrack.height;
					else
						maxScroll = 2.5f * (state.ownedItems.size()/2+1) - sliderTrack.height;
					// tt is the row number and goes up before each even index after 0. Even items
					// sit at x 1 and odd items at x 15, with y = 11 - 2.5*row. Example: j=3 is row
					// 1, so x 15 and y 8.5.
					float tt = 0;
					for(int j=0; j<state.ownedItems.size();j++){
						if(j%2 == 0 && j > 0) tt +=1;
						float tx = j%2 == 0?1:15;
						state.spriteList.add(new Bounds(tx, 11-2.5f*tt, 14, 2));
						state.pathList.add(false);
					}
					state.stateId = 4;
				}
				if (state.option4Pressed && OverlapTester.pointInRectangle(this.option4Button, touchPoint)) {
					GameAssets.playSound(0);
					((GameActivity) gameCallback).removeAd();
					GameAssets.resumeAllBgm();
					state.stateId = 1;
				}
				// The flags are cleared on every release, hit or miss, so a press that slides off
				// its button does nothing.
				state.option1Pressed = false;
				state.option2Pressed = false;
				state.option3Pressed = false;
				state.option4Pressed = false;
			}
		}
	}
    public void updateTitleSelect(float deltaTime) {
        List li = gameCallback.getInput().getTouchEvents();
        int l = li.size();
        for (int i = 0; i < l; i++) {
            TouchEvent e = (TouchEvent) li.get(i);
            if (e.type == 0) {
            	touchPoint.set(e.x,e.y);
            	camera.mapPoint(touchPoint);
				if (OverlapTester.pointInRectangle(this.titleStartButton, touchPoint)) {
					state.titlePressedStart = true;
					return;
				}
				if (OverlapTester.pointInRectangle(this.titleOptionsButton, touchPoint)) {
					state.titlePressedOptions = true;
					return;
				}
			}
			if (e.type == 1) {
				touchPoint.set(e.x, e.y);
				this.camera.mapPoint(touchPoint);
				// Start stops all music, saves the config, replaces this screen with a new
				// MenuScene and sets stateId 0 so no handler here runs.
				if (state.titlePressedStart && OverlapTester.pointInRectangle(this.titleStartButton, touchPoint)) {
					GameAssets.playSound(0);
					GameAssets.stopAllBgm();
					GameConfig.save();
					gameCallback.setScreen(new MenuScene(gameCallback));
					state.stateId = 0;
				}
				// Options goes back to the menu state 2 and shows the ad that the menu options
				// removed.
				if (state.titlePressedOptions && OverlapTester.pointInRectangle(this.titleOptionsButton, touchPoint)) {
					GameAssets.playSound(0);
					((GameActivity) gameCallback).showAd();
					state.stateId = 2;
				}
				state.titlePressedStart = false;
				state.titlePressedOptions = false;
			}
        }
    }
    // 选择进度
    public void updateItemList(float deltaTime) {
		List touchEvents = gameCallback.getInput().getTouchEvents();
		int len = touchEvents.size();
		for (int i = 0; i < len; i = i + 1) {
			TouchEvent e = (TouchEvent) touchEvents.get(i);
			if (e.type == 0) {
				touchPoint.set(e.x, e.y);
				this.camera.mapPoint(touchPoint);
				// The slider button is checked first, and a press on it returns before any drag or
				// item press is recorded.
				if (OverlapTester.pointInRectangle(this.sliderButton, touchPoint)) {
					state.sliderPressed = true;
					return;
				}
				// A down in the track records the start of a drag and then falls through, so the
				// same touch can also press an item.
				if(!dragging && OverlapTester.pointInRectangle(sliderTrack, touchPoint)){
					dragStartY = touchPoint.y;
					dragging = true;		
				}
				for(int j=0;j<state.spriteList.size();j++){
					if (OverlapTester.pointInRectangle((Bounds) state.spriteList.get(j), touchPoint)) {
						state.pathList.set(j, true);
						return;
					}
				}
				
			}
			if (e.type == 2) {
				touchPoint.set(e.x, e.y);
				this.camera.mapPoint(touchPoint);
				if(dragging && OverlapTester.pointInRectangle(sliderTrack, touchPoint)){
					// The new offset is this drag's movement plus savedOffset. Example:
					// savedOffset 1 with a drag from y 5 to y 7 gives 3, which is applied when
					// maxScroll is 3.5. A move outside 0..maxScroll is ignored and itemScroll
					// keeps its last value.
					float offset = touchPoint.y - dragStartY + savedOffset;
					
					if(offset >= 0 && offset <= maxScroll){
						if(offset<0) offset = 0;
						if(maxScroll<offset) offset = maxScroll;
						state.itemScroll = offset;
						// Measured from this drag's start only, because savedOffset already holds
						// the earlier drags.
						dragDelta = touchPoint.y - dragStartY;
					}		
				}
			}
			if (e.type == 1) {
				touchPoint.set(e.x, e.y);
				this.camera.mapPoint(touchPoint);
				// Leaving the list goes back to the menu state 2 and shows the ad again.
				if (state.sliderPressed && OverlapTester.pointInRectangle(this.sliderButton, touchPoint)) {
					GameAssets.playSound(0);
					((GameActivity) gameCallback).showAd();
					state.stateId = 2;
				}
				for(int j=0;j<state.spriteList.size();j++){
					if ((boolean) state.pathList.get(j) && OverlapTester.pointInRectangle((Bounds) state.spriteList.get(j), touchPoint)) {
						GameAssets.playSound(0);
						// Here pendingIndex is a 0-based index into ownedItems. This works
						// because spriteList was built in the same order. In updateGrid the same
						// field holds a 1-based slot.
						state.pendingIndex = j;
						state.stateId = 5;
					}
				}
				for(int j=0;j<state.pathList.size();j++){
					state.pathList.set(j, false);
				}
				// Moves each item's hit rectangle by the last drag so that touches line up with
				// the scrolled drawing.
				for(int j=0;j<state.spriteList.size();j++){
					((Bounds)state.spriteList.get(j)).lowerLeft.y+= dragDelta;
					dragging = true;
				}
				// 位移已经用过，不能在下一次点击时再加一次
				dragDelta = 0;
				// The next drag continues from the scroll shown now rather than jumping back.
				savedOffset = state.itemScroll;
				state.sliderPressed = false;
				dragging = false;
			}
		}
	}
    // 确认选择
    public void updateConfirm(float deltaTime) {
		List touchEvents = gameCallback.getInput().getTouchEvents();
		int len = touchEvents.size();
		for (int i = 0; i < len; i = i + 1) {
			TouchEvent e = (TouchEvent) touchEvents.get(i);
			if (e.type == 0) {
				touchPoint.set(e.x, e.y);
				this.camera.mapPoint(touchPoint);
				if (OverlapTester.pointInRectangle(this.confirmYesButton, touchPoint)) {
					state.yesPressed = true;
					return;
				}
				if (OverlapTester.pointInRectangle(this.confirmNoButton, touchPoint)) {
					state.noPressed = true;
					return;
				}
			}
			if (e.type == 1) {
				touchPoint.set(e.x, e.y);
				this.camera.mapPoint(touchPoint);
				if (state.yesPressed && OverlapTester.pointInRectangle(this.confirmYesButton, touchPoint)) {
					GameAssets.playSound(0);
					// Using an item leaves the menu, so the BGM the menu paused plays again.
					GameAssets.resumeAllBgm();
					state.stateId = 1;
					// stateId is set to 1 before handleEvent runs with the chosen item.
					state.handleEvent(state.ownedItems.get(state.pendingIndex));
				}
				if (state.noPressed && OverlapTester.pointInRectangle(this.confirmNoButton, touchPoint)) {
					GameAssets.playSound(0);
					// Going back to state 4 keeps spriteList, itemScroll and savedOffset as they
					// were, so the list reappears at the same scroll.
					state.stateId = 4;
				}
				state.yesPressed = false;
				state.noPressed = false;
			}
		}
	}
    public void updateGrid(float deltaTime) {
        List li = gameCallback.getInput().getTouchEvents();
        int l = li.size();
        for (int i = 0; i < l; i++) {
            TouchEvent e = (TouchEvent) li.get(i);
            if (e.type == 0) {
            	touchPoint.set(e.x,e.y);
            	camera.mapPoint(touchPoint);
                // A down on a slot marks it and returns at once, dropping the rest of the frame's
                // events.
                for(int j=0;j<cardRects.size();j++){
                    if(OverlapTester.pointInRectangle((Bounds)cardRects.get(j),touchPoint)){
                        state.pendingList.set(j, true);
                        return;
                    }
                }
            }
            if(e.type==1){
                touchPoint.set(e.x, e.y);
                camera.mapPoint(touchPoint);
                for(int j=0;j<cardRects.size();j++){
                    if((boolean)state.pendingList.get(j))
                        if(OverlapTester.pointInRectangle((Bounds)cardRects.get(j),touchPoint)){
                            // Slots are 1-based here: card 0 is slot 1 and card 7 is slot 8, which
                            // the store calls in updateSaveConfirm receive.
                            state.pendingIndex = j+1;
                            state.stateId = 7;
                        }
                }
                for(int j=0;j<state.pendingList.size();j++)
                    state.pendingList.set(j, false);
            }
			
        }
    }
    public void updateSaveConfirm(float deltaTime) {
        List li = gameCallback.getInput().getTouchEvents();
        int l = li.size();
        for(int i=0;i<l;i++){
            TouchEvent e = (TouchEvent) li.get(i);
            if (e.type == 0) {
            	touchPoint.set(e.x,e.y);
            	camera.mapPoint(touchPoint);
				if (OverlapTester.pointInRectangle(this.leftArrow, touchPoint)) {
					state.leftPressed = true;
					return;
				}
				if (OverlapTester.pointInRectangle(this.rightArrow, touchPoint)) {
					state.rightPressed = true;
					return;
				}
			}
            if (e.type == 1) {
            	touchPoint.set(e.x,e.y);
            	camera.mapPoint(touchPoint);
				// The left arrow confirms the save: play time and player state go into the slot,
				// the slot is written, and then the actor table is stored.
				if (state.leftPressed && OverlapTester.pointInRectangle(this.leftArrow, touchPoint)) {
					GameAssets.playSound(0);
					GameConfig.store(state.pendingIndex, state.playTime);
					GameConfig.store(state.pendingIndex,GameConfig.playerState);
					GameConfig.saveSlot(state.pendingIndex);
					ArrayList ans = new ArrayList();
					ArrayList arr = new ArrayList();
					// The first row describes the player: x, y flipped against mapHeight,
					// playerFrame and density. Example: mapHeight 40 with y 12 stores 28.
					arr.add((float) state.player.position.x);
					arr.add((float) (state.mapHeight - state.player.position.y));
					arr.add((float) state.playerFrame);
					arr.add((float) state.density);
					ans.add(arr);
					
					// One row follows for each character, in characterList order, after the player
					// row.
					for(int j=0;j<state.characterList.size();j++){
						arr = new ArrayList();
						Walker temp = (Walker) state.characterList.get(j);
						// Each character row is id, x, flipped y, direction and costume, all stored
						// as Float.
						arr.add((float) temp.kind);
						arr.add((float) temp.position.x);
						arr.add((float) (state.mapHeight - temp.position.y));
						arr.add((float) temp.direction);
						arr.add((float) temp.variant);
						ans.add(arr);
					}
					
					// Stored under the slot together with the stage name.
					GameConfig.storeActors(state.pendingIndex,state.stageName,ans);
					
					// State 8 shows the result of the save; its OK button leads back to the menu.
					state.stateId = 8;
				}
				if (state.rightPressed && OverlapTester.pointInRectangle(this.rightArrow, touchPoint)) {
					GameAssets.playSound(0);
					// The right arrow cancels and returns to the slot grid without storing
					// anything.
					state.stateId = 6;
				}
				state.leftPressed = false;
				state.rightPressed = false;
			}
        }
    }
    public void updateAfterCard(float deltaTime) {
        List li = gameCallback.getInput().getTouchEvents();
        int l = li.size();
        for (int i = 0; i < l; i++) {
            TouchEvent e = (TouchEvent) li.get(i);
            if (e.type == 0) {
            	touchPoint.set(e.x,e.y);
            	camera.mapPoint(touchPoint);
                if(OverlapTester.pointInRectangle(centerButton,touchPoint)){
                    state.okPressed = true;
                    return;
                }
            }
            if(e.type==1){
                touchPoint.set(e.x, e.y);
                camera.mapPoint(touchPoint);
                // OK returns to the menu state 2 and shows the ad.
                if(state.okPressed&&OverlapTester.pointInRectangle(centerButton,touchPoint)){
                    GameAssets.playSound(0);
        			((GameActivity) gameCallback).showAd();
                    state.stateId = 2;
                }
                state.okPressed = false;
            }
			
        }
    }
    public void updateStartAction(float deltaTime) {
        List li = gameCallback.getInput().getTouchEvents();
        int l = li.size();
        for (int i = 0; i < l; i++) {
            TouchEvent e = (TouchEvent) li.get(i);
            if (e.type == 0) {
            	touchPoint.set(e.x,e.y);
            	camera.mapPoint(touchPoint);
                if(OverlapTester.pointInRectangle(startButton,touchPoint)){
                    state.goOutPressed = true;
                    return;
                }
            }
            if(e.type==1){
                touchPoint.set(e.x, e.y);
                camera.mapPoint(touchPoint);
                // Going out fades in towards 0.5 in steps of 0.01 and returns to play in state 1.
                if(state.goOutPressed&&OverlapTester.pointInRectangle(startButton,touchPoint)){
                    GameAssets.playSound(0);
                    state.fadeInRunning = true;
                    state.fadeStep = 0.01f;
                    state.fadeTarget = 0.5f;
                    state.playerFrame = 0;
                    state.stateId = 1;
					// The first-encounter line shows only outside cat-bird mode and only while
					// FIRSTENCOUNT is 0. Setting the flag to 1 keeps it from showing again.
					if(!state.catBirdActive && !state.catBirdInitial && (int) GameConfig.flags.get("FIRSTENCOUNT") == 0){
						state.startDialogText(ScreenScale.characterName(state.mainCharacter.kind),2, message);
						GameConfig.flags.put("FIRSTENCOUNT",1);
					}
                }
                state.goOutPressed = false;
            }
			
        }
    }
    // 重试
    public void updateRetry(float deltaTime) {
        List li = gameCallback.getInput().getTouchEvents();
        int l = li.size();
        for (int i = 0; i < l; i++) {
            TouchEvent e = (TouchEvent) li.get(i);
            if (e.type == 0) {
            	touchPoint.set(e.x,e.y);
            	camera.mapPoint(touchPoint);
                if(OverlapTester.pointInRectangle(retryButton,touchPoint)){
                    state.retryPressed = true;
                    return;
                }
            }
            if(e.type==1){
                touchPoint.set(e.x, e.y);
                camera.mapPoint(touchPoint);
                // Retry leaves exactly as the title start does: music stopped, config saved, a new
                // MenuScene, and cat-bird mode switched off.
                if(state.retryPressed&&OverlapTester.pointInRectangle(retryButton,touchPoint)){
            		GameAssets.playSound(0);
                	GameAssets.stopAllBgm();
            		GameConfig.save();
            		gameCallback.setScreen(new MenuScene(gameCallback));
            		state.catBirdMode = false;
            		state.stateId = 0;
                }
                state.retryPressed = false;
            }
			
        }
        
    }
    // 终场
    public void updateEnding(float deltaTime) {
        List li = gameCallback.getInput().getTouchEvents();
        int l = li.size();
        for (int i = 0; i < l; i++) {
            TouchEvent e = (TouchEvent) li.get(i);
            if (e.type == 0) {
            	touchPoint.set(e.x,e.y);
            	camera.mapPoint(touchPoint);
            	// The end and exit buttons are separate rectangles, so at most one of their flags
            	// is set per press.
            	if(OverlapTester.pointInRectangle(endButton,touchPoint)){
                    state.endPressed = true;
                    return;
                }
            	// 结束演出
            	if(OverlapTester.pointInRectangle(exitButton,touchPoint)){
            		state.exitPressed = true;
            		return;
                }
            }
            if(e.type==1){
                touchPoint.set(e.x, e.y);
                camera.mapPoint(touchPoint);
                if(state.endPressed&&OverlapTester.pointInRectangle(endButton,touchPoint)){
                	GameAssets.playSound(0);
                	String temp = "";
        			// The ENDING values 1, 2 and 3 map to a label; any other value shares an empty
        			// label.
        			switch ((int)GameConfig.flags.get("ENDING")){
        				case 1: temp = "BAD END 1";
        				break;
        				case 2: temp = "BAD END 2";
        				break;
        				case 3: temp = "HAPPY END";
        				break;
        			}
        			((GameActivity) gameCallback).shareScore(temp,state.endText);
                }
                // 结束演出
            	if(state.exitPressed&&OverlapTester.pointInRectangle(exitButton,touchPoint)){
            		GameAssets.playSound(0);
            		GameAssets.stopAllBgm();
            		GameConfig.save();
            		gameCallback.setScreen(new MenuScene(gameCallback));
            		state.catBirdMode = false;
            		state.stateId = 0;
                }
            	// Both flags are cleared on every release, whether or not an action fired.
            	state.exitPressed = false;
            	state.endPressed = false;
            }
        }  
    }
    /**
     * Drawing reads only the shared state through the renderer; deltaTime is unused here.
     */
    @Override
    public void present(float deltaTime) {
    	// 视觉显示
    	renderer.draw();
    }

	@Override
	public void resume() {
	}

	@Override
	public void dispose() {
	}

	@Override
	public void pause() {
	}

	// 振动 (MapScene calls these on its gameCallback)
	public void vibrate(int pattern) {
		((GameActivity) gameCallback).vibrate(pattern);
	}

	/**
	 * Like vibrate, but takes a duration in milliseconds instead of a pattern number.
	 */
	public void vibrateFor(int msec) {
		((GameActivity) gameCallback).vibrateFor(msec);
	}
}
