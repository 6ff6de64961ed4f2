/*
 * Runs the billiards puzzle screen. Touches are mapped into table units through the camera. While
 * no script text is showing, a touch can grab a hole, drag it, or drop it in a pocket zone. While
 * text is showing, touches instead drive paging and the choice rows. The screen writes straight
 * into ScriptRunner fields such as exitTouched, pocketedCount, fadeTarget, waiting and
 * choiceFlags. Each update handles input first and then calls script.update, which re-centres the
 * hole bounds. The texture and renderer are built in resume.
 */
package jp.cysara.billiards;

import java.util.ArrayList;
import java.util.List;

import jp.cysara.engine.core.Screen;
import jp.cysara.engine.core.GameContext;
import jp.cysara.engine.core.TouchEvent;
import jp.cysara.engine.core.graphics.Sprite;
import jp.cysara.engine.core.graphics.SpriteBatch;
import jp.cysara.engine.core.graphics.Texture;
import jp.cysara.engine.core.graphics.ViewportCamera;
import jp.cysara.engine.core.math.Bounds;
import jp.cysara.engine.core.math.OverlapTester;
import jp.cysara.engine.core.math.Vector2;
import jp.cysara.owlhead.GameAssets;
import jp.cysara.owlhead.GameConfig;

public class BilliardsScene extends Screen {
	// ビリヤード台のパズル画面
	Texture background;
	ViewportCamera table;
	Vector2 touchPoint;
	ArrayList sprites;
	SpriteBatch batch;
	PuzzleRenderer renderer;
	ScriptRunner script;
	/**
	 * pocketZones holds twelve zones whose list index is what a Hole's pocketIndex must equal.
	 * choiceZones holds three rows, matching the three choiceFlags entries.
	 */
	ArrayList pocketZones,choiceZones;
	Bounds exitArea,choiceArea;
	public BilliardsScene(GameContext gameContext, String name, long seconds,ArrayList positions,boolean b,float f) {
		super(gameContext);
		// World units are 30 wide by 16.875 high, the same ratio as the 960 by 540 background
		// region drawn in resume.
		table = new ViewportCamera(context, 30f, 16.875f);
		touchPoint = new Vector2();
		batch = new SpriteBatch(context, 10000);

		script = new ScriptRunner(this,gameContext,name,seconds,positions,false,0);
		// This is the area that starts the fade out of this screen. It is tested before the holes,
		// so it wins over a hole lying underneath.
		exitArea = new Bounds(23.5f, 14.5f, 6, 2);
		pocketZones = new ArrayList();
		// Zones are added in order around the table edge, starting at (14.5, 12). Reordering them
		// changes which hole fits which pocket.
		pocketZones.add(new Bounds(14.5f, 12f, 1.5f, 1.5f));
		pocketZones.add(new Bounds(21f, 12f, 1.5f, 1.5f));
		pocketZones.add(new Bounds(27f, 11.5f, 1.5f, 1.5f));
		pocketZones.add(new Bounds(27.5f, 6.5f, 1.5f, 1.5f));
		pocketZones.add(new Bounds(27f, 1.5f, 1.5f, 1.5f));
		pocketZones.add(new Bounds(21f, 1f, 1.5f, 1.5f));
		pocketZones.add(new Bounds(14.5f, 1f, 1.5f, 1.5f));
		pocketZones.add(new Bounds(8f, 1f, 1.5f, 1.5f));
		pocketZones.add(new Bounds(1.5f, 1.5f, 1.5f, 1.5f));
		pocketZones.add(new Bounds(1.5f, 6.5f, 1.5f, 1.5f));
		pocketZones.add(new Bounds(1.5f, 11.5f, 1.5f, 1.5f));
		pocketZones.add(new Bounds(8f, 12f, 1.5f, 1.5f));
		choiceArea = new Bounds(8f, 0, 21f, 6.5f);
		choiceZones = new ArrayList();
		for (int i = 0; i < 3; i++) {
			// The rows start at y 14, 11 and 8 and are each 2 high, so row i matches choice pair i
			// and choiceFlags entry i. None of them overlaps choiceArea, which ends at y 6.5.
			choiceZones.add(new Bounds(2f, 14 - (i * 3), 26f, 2f));
		}
	}

	@Override
	public void update(float d) {
		// Caps the step at 0.1 s, so a 0.5 s stall advances typing and event timers as if only 0.1
		// s had passed.
		if(d>0.1f){
			d=0.1f;
		}

		// textVisible is static in ScriptRunner. While a line is shown, touches go only to
		// dialogue handling, so holes cannot be dragged.
		if (!script.textVisible) {
			handlePlayTouch(d);

		}else{
			handleChoiceTouch( d) ;
		}
		// Runs after input, so hole bounds follow this frame's drag positions before the next
		// frame's hit tests.
		script.update(d);

	}

	/**
	 * Touch types are 0 for press, 2 for drag and 1 for release, and each point is mapped into
	 * table units first. A press that hits the exit or a hole returns at once, dropping any later
	 * events in this frame's list.
	 */
	public void handlePlayTouch(float delta){
		
		List t = gameCallback.getInput().getTouchEvents();
		int len = t.size();
		for (int i = 0; i < len; i++) {
			TouchEvent ev = (TouchEvent) t.get(i);
			if (ev.type == 0) {
				
				touchPoint.set(ev.x, ev.y);
				table.mapPoint(touchPoint);
				if(OverlapTester.pointInRectangle(exitArea, touchPoint)){
					script.exitTouched=true;
					return;
				}
				// Only the first hole in list order under the touch is grabbed.
				for(int e=0;e<script.holes.size();e++){
					if(OverlapTester.pointInRectangle((((Hole)script.holes.get(e)).bounds), touchPoint)){
						((Hole)script.holes.get(e)).hasBall=true;
						return;
					}
				}

			}
			if (ev.type == 2) {
				touchPoint.set(ev.x, ev.y);
				table.mapPoint(touchPoint);
				// Every grabbed hole jumps to the touch point. Its bounds catch up in Hole.update
				// during script.update.
				for(int e=0;e<script.holes.size();e++){
					if(((Hole)script.holes.get(e)).hasBall){
						((Hole)script.holes.get(e)).position.x=touchPoint.x;
						((Hole)script.holes.get(e)).position.y=touchPoint.y;
					}
				}
			}
			if (ev.type == 1) {
				touchPoint.set(ev.x, ev.y);
				table.mapPoint(touchPoint);
				// The exit only fires when both the press and the release land inside exitArea.
				if(script.exitTouched&&OverlapTester.pointInRectangle(exitArea, touchPoint)){
					GameAssets.playSound(0);
					script.pocketedCount=0;
					// fadeTarget 1 with fadingOut makes ScriptRunner raise density each update
					// until it reaches 1, and then it opens the next scene.
					script.fadeTarget=1;script.fadingOut=true;
				}
				script.exitTouched=false;
				// A release drops every hole, then tests each one against the pocket zones.
				for(int e=0;e<script.holes.size();e++){
					Hole h=(Hole) script.holes.get(e);
					
					h.hasBall=false;
					
					for(int i3=0;i3<pocketZones.size();i3++){
						// A hole is counted and removed only when it touches the zone whose index
						// equals its pocketIndex.
						if(h.pocketIndex==i3&&OverlapTester.overlapRectangles((h.bounds), (Bounds) pocketZones.get(i3))){
							GameAssets.playSound(29);
							script.pocketedCount++;
							script.showLine("\u5fd7\u8d35",1, h.pocketIndex+"\u53f7\u7403\u653e\u5165\u53e3\u888b\u3002");
							// e-- makes the outer loop revisit the same index, which now holds the
							// next hole. break leaves the zone loop for the removed hole.
							script.holes.remove(e--);
							// The script starts with five holes, so the unlock event starts when
							// the last one is pocketed. By then showLine has already made the text
							// visible.
							if(script.pocketedCount>=5){
								script.startUnlockRoom();
							}
							break;
						}
					}
				}

			}

		}

	
	
	}
	/**
	 * A press inside choiceArea arms waiting, and a release also inside it advances the text.
	 * While a choice is offered and its last page is fully typed, a press marks a row and a
	 * release on the same row picks it.
	 */
	public void handleChoiceTouch(float delta){
		List t = gameCallback.getInput().getTouchEvents();
		int len = t.size();
		for (int i = 0; i < len; i++) {
			TouchEvent ev = (TouchEvent) t.get(i);
			if (ev.type == 0) {
				
				touchPoint.set(ev.x, ev.y);
				table.mapPoint(touchPoint);
				if(OverlapTester.pointInRectangle(choiceArea, touchPoint)){
					script.waiting=true;
					return;
				}
				if (script.selecting) {
					if (!(script.typeTimer < (GameConfig.textSpeed * script.currentLine
							.length()))) {
						if(script.messageLines.size()<=1){
						// choices holds pairs, and index i2*2+1 is the key read on release. With
						// four entries, two rows are live.
						for (int i2 = 0; i2 < script.choices.size() / 2; i2++) {
							if (OverlapTester.pointInRectangle((Bounds) choiceZones.get(i2),
									touchPoint)) {
								script.choiceFlags.set(i2, true);
								return;
							}
						}
						}
					}
				}

			}
			if (ev.type == 1) {
				touchPoint.set(ev.x, ev.y);
				table.mapPoint(touchPoint);
				if (script.waiting ) {
					
					if(OverlapTester.pointInRectangle(choiceArea, touchPoint)){
						script.advanceText();
					}
					
				}
				script.waiting = false;
				if (script.selecting) {
					if (!(script.typeTimer < (GameConfig.textSpeed * script.currentLine
							.length()))) {
						if(script.messageLines.size()<=1){
						for (int i2 = 0; i2 < script.choices.size() / 2; i2++) {
						
							if (((Boolean) script.choiceFlags.get(i2))){
								if(OverlapTester.pointInRectangle((Bounds) choiceZones.get(i2),
									touchPoint)){
								GameAssets.playSound(0);

								String key=(String) script.choices.get((i2*2)+1);
								// Both branches clear selecting before calling advanceText,
								// because advanceText only hides the text when no choice is
								// pending.
								if(key.equals("null")){
								script.selecting = false;
								script.advanceText();
								}else{
									script.selecting = false;
									script.advanceText();
								// The event name is the key plus the key's current flag value. For
								// example, key door with flag 2 gives door_2, which is started in
								// mode 5.
								String eventName=key+"_"+GameConfig.flags.get(key);
								script.startEvent(eventName, null, 5);}
							}
							}
						}
						// Flags are cleared on every release, so pressing one row and releasing on
						// another picks nothing.
						for (int i2 = 0; i2 < script.choices.size() / 2; i2++) {
						
							script.choiceFlags.set(i2, false);
						
						}
						}
						}
				}

			}

		}
	
	}
	@Override
	public void present(float d) {
		// renderer is built in resume(), so resume() must run before present().
		renderer.render();
	}

	@Override
	public void dispose() {
		// Only the texture is released here. A new one is loaded on the next resume.
		background.dispose();

	}

	@Override
	public void resume() {
		background = new Texture(gameCallback, "img/detail/billiards.png", false);
		sprites = new ArrayList();
		// Sprite 0 is the 960 by 540 background. Sprites 1 to 5 are 48-pixel tiles side by side at
		// y 576, from x 0 to 192.
		sprites.add(new Sprite(background, 0, 0, 960, 540));
		for (int i = 0; i < 5; i++) {

			sprites.add(new Sprite(background, 0 + (i * 48), 576, 48, 48));
		}
		// The renderer is rebuilt on every resume and reuses the batch and ScriptRunner made in
		// the constructor.
		renderer = new PuzzleRenderer(context, batch,script, background, sprites);


	}

	@Override
	public void pause() {

	}

}
