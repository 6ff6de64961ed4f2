/*
 * Interprets a scene's scripted events and dialogue and holds the holes the billiards screen
 * moves. Events and message records are loaded by scene name. startEvent either runs an event's
 * commands at once or defers them to update through state 4, and AUTOEVENT runs a timed list
 * through state 5. runCommand dispatches each command by name to flags, sounds, camera moves,
 * fades, items, choices or messages. The screen reads textVisible, typeTimer, messageLines and
 * selecting to route its touches. A finished fade out replaces the screen.
 */
package jp.cysara.billiards;

import java.util.ArrayList;
import java.util.HashMap;

import jp.cysara.engine.core.GameContext;
import jp.cysara.engine.core.math.Vector2;
import jp.cysara.engine.core.util.MapLoader;
import jp.cysara.engine.core.util.ScreenScale;
import jp.cysara.owlhead.GameAssets;
import jp.cysara.owlhead.GameConfig;
import jp.cysara.owlhead.OwlheadStage;
import jp.cysara.owlhead.SaveData;
import jp.cysara.owlhead.sprite.PositionTween;
import jp.cysara.sprite.Walker;

public class ScriptRunner {
	// スクリプトを読み取り、実行する
	BilliardsScene scene;

	public static final Vector2 ORIGIN =new Vector2(0,0);

	
	// シーンから情報を取得し、個別にマップからスクリプトを取得する。
	// シーン状態管理用の変数
	public ArrayList messageTable;
	public HashMap eventMap;
	/**
	 * selecting stays true from a SELECT command until a row is picked. choiceFlags holds one
	 * pressed flag per row.
	 */
	boolean selecting; ArrayList choiceFlags;
	public ArrayList currentEvents;
	public int eventIndex;
	public float sceneTime;
	public int previousState;
	float startTime, endTime;
	/**
	 * state and textVisible are static, so they outlive this instance. The constructor resets
	 * both.
	 */
	public static int state;
	public static boolean textVisible;
	public String sceneName;
	public long elapsedSeconds;
	public float  frameTimer,totalTime;
	GameContext gameContext;
	public ArrayList currentMessage;
	public String speaker,currentLine;
	public float typeTimer;
	public int portraitIndex;

	public ArrayList messageLines;
	 public float tableWidth, tableHeight, density;
	public int filterIndex;
	 public PositionTween camera;

	public float fadeStep;
	public boolean fadingOut, fadingIn;
	public float fadeTarget;
	public int effectIndex;
	public ArrayList effectTimeline;
	int messageMode;
	public float effectTime;
	/**
	 * These come from a SELECT command in order. The key for row i sits at index 2i+1.
	 */
	ArrayList choices;

	public boolean waiting;
	ArrayList holes;
	boolean exitTouched; int pocketedCount;
	
	
	public ScriptRunner(BilliardsScene sc,GameContext g, String s,
			long sec, ArrayList mt,boolean b,float vi){
	
		scene=sc;
		gameContext = g;
		
		sceneName = s;
		elapsedSeconds = sec;
		// The resting state is 1. States 4 and 5 are set while an event or a timeline is running.
		ScriptRunner.state = 1;
		textVisible = false;
		this.eventMap = MapLoader.loadEventContents(g, sceneName);
		currentMessage = new ArrayList();
		messageLines = new ArrayList();

		this.messageTable = MapLoader.loadMessages(g, s);
		tableWidth = 30f;
		tableHeight = 16.875f;
		density = 1;
		filterIndex = 0;
		// The camera starts centred on the table at (15, 8.4375).
		camera = new PositionTween(tableWidth / 2, tableHeight / 2);
		fadeStep = 0.02f;
		fadeTarget = 0;
		// Each scene opens with a fade from density 1 down to fadeTarget 0, at 0.02 per update,
		// which takes 50 updates.
		fadingIn = true;
		this.choiceFlags = new ArrayList();
// There are three flags, one per choiceZones row in the screen.
for(int i=0;i<3;i++){
	choiceFlags.add(false);
}
holes=new ArrayList();
// The last argument is the pocket zone index each hole belongs in. Five holes match the five
// pockets the screen counts before unlocking.
holes.add(new Hole(17f,3.5f,1.5f,1.5f,1));
holes.add(new Hole(8f,7.5f,1.5f,1.5f,3));
holes.add(new Hole(10.5f,5.5f,1.5f,1.5f,6));
holes.add(new Hole(6.5f,4.5f,1.5f,1.5f,8));
holes.add(new Hole(14f,6f,1.5f,1.5f,11));


	}
	
	
	
	public void update(float delta){
		// Re-centring the bounds here is what lets the screen's hit tests follow drags.
		for(int i=0;i<holes.size();i++){
			((Hole)holes.get(i)).update(delta);
		}
		// advanceText compares typeTimer with textSpeed times the line length.
		if (textVisible) {
			typeTimer = typeTimer + delta; }// reset by showMessage
	
		switch (ScriptRunner.state) {

		case 4:
			runTimedEvents(delta);
			break;
		case 5:
			runTimeline(delta);
			break;

		
		}
		// 全画面エフェクト
	
if (fadingIn) {
	decreaseDensity(delta);
}
if (fadingOut) {
	increaseDensity(delta);
}

totalTime=totalTime+delta;
frameTimer = frameTimer + delta;
// Counts whole seconds and drops the remainder. For example, 0.95 + 0.1 gives one tick and
// restarts at 0 rather than 0.05.
if (frameTimer >= 1) {
	elapsedSeconds++;
	frameTimer = 0;
}



	}
	
	
	
	/**
	 * Once sceneTime reaches startTime, every command from eventIndex to the end fires in one
	 * update, including header row 0. eventIndex then jumps to the end so nothing repeats. When
	 * endTime is reached, the saved state returns. sceneTime grows after the checks, so a start
	 * time of 0 fires on the first update.
	 */
	private void runTimedEvents(float delta) {

		if (sceneTime >= startTime) {

			for (int i2 = eventIndex; i2 < currentEvents.size(); i2++) {

				runCommand((String) ((ArrayList) currentEvents.get(i2))
						.get(0), (ArrayList) currentEvents.get(i2));

			}
			eventIndex = currentEvents.size();
		}
		if (sceneTime >= endTime) {
			// スクリプト実行後に、状態を配置時に戻す。
			ScriptRunner.state = previousState;

		}
		sceneTime += delta;
	}

	/**
	 * An entry fires when the time in element 1 of its first row is reached, and its rows from 1
	 * onward are commands. The clock only advances while no text is shown, so dialogue pauses the
	 * timeline. With entries at 0 and 2, the first runs at once and effectIndex moves to 1, and
	 * the second waits for effectTime 2.
	 */
	private void runTimeline(float delta) {
		
		if (!textVisible) {
			for (int i2 = effectIndex; i2 < effectTimeline.size(); i2++) {

				float f = Float.parseFloat((String) ((ArrayList) ((ArrayList) effectTimeline
						.get(i2)).get(0)).get(1));
				if (effectTime >= f) {
					for (int i3 = 1; i3 < ((ArrayList) effectTimeline
							.get(i2)).size(); i3++) {

						runCommand(
								(String) ((ArrayList) ((ArrayList) effectTimeline
										.get(i2)).get(i3)).get(0),
								(ArrayList) ((ArrayList) effectTimeline.get(i2))
										.get(i3));

					}
					effectIndex++;
				}

			}

			effectTime = effectTime + delta;

		}
	}
	private void loadTimeline(String s) {
		ScriptRunner.state = 5;

		this.effectTime = 0;
		this.effectIndex = 0;
		this.effectTimeline = ScreenScale.loadAutoEvent(gameContext, sceneName, s);

	}
	/**
	 * Mode 3 dereferences the Walker and proceeds only when the event name equals its message;
	 * otherwise a fixed line is shown. The other modes are called with null. An event missing from
	 * eventMap does nothing. Row 0 gives start and end times. If both are 0, every command runs
	 * now; otherwise state 4 lets runTimedEvents play the event and later restore previousState.
	 */
	public void startEvent(String event_, Walker h,
			int thismode) {

		if (thismode == 3) {
			if (event_.equals(h.message)) {

				this.currentEvents = (ArrayList) eventMap.get(event_);

				if (currentEvents == null) {
					// ダミーメッセージ
					showLine("\u5fd7\u8d35", 1, "\u5e76\u6ca1\u6709\u53d1\u751f\u4ec0\u4e48\u7279\u522b\u7684\u4e8b");

					return;

				}
				
			} else {
				// ダミーメッセージ
				showLine("\u5fd7\u8d35", 1, "\u5e76\u6ca1\u6709\u53d1\u751f\u4ec0\u4e48\u7279\u522b\u7684\u4e8b");

				return;
			}

		}

		if (eventMap.get(event_) != null) {
			switch (thismode) {

			case 1:
				this.currentEvents = (ArrayList) eventMap.get(event_);

				break;
			case 2:
				this.currentEvents = (ArrayList) eventMap.get(event_);

				break;
			case 5:
				this.currentEvents = (ArrayList) eventMap.get(event_);

				break;
			
			}

			
			previousState = state;
			startTime = Float
					.parseFloat((String) ((ArrayList) currentEvents.get(0))
							.get(1));
			endTime = Float.parseFloat((String) ((ArrayList) currentEvents
					.get(0)).get(2));
			sceneTime = 0;
			eventIndex = 0;
			if (startTime == 0 && endTime == 0) {
				for (int i2 = 0; i2 < currentEvents.size(); i2++) {

					runCommand((String) ((ArrayList) currentEvents.get(i2))
							.get(0), (ArrayList) currentEvents.get(i2));

				}
			} else {
				state = 4;
			}

		}
	}

	/**
	 * Element 0 is the command name and arguments start at element 1. An unknown name does
	 * nothing.
	 */
	private void runCommand(String s, ArrayList arg) {



		if (s.equals("SETFLAG")) {
			setFlag(arg);
			return;

		}

		if (s.equals("EFFECT")) {
			applyEffect(arg);

			return;
		}

		if (s.equals("PLAYBGM")) {
			playBgm(arg);
			return;
		}
		if (s.equals("STOPBGM")) {
			stopBgm(arg);
			return;
		}

		if (s.equals("CAMERAMOVE")) {
			float duration = Float.parseFloat((String) arg.get(1));
			float targetX = Float.parseFloat((String) arg.get(2));
			float targetY = Float.parseFloat((String) arg.get(3));
			float delay = Float.parseFloat((String) arg.get(4));
			camera.startMove(duration, targetX, targetY, delay);
			return;
		}
		if (s.equals("MESSAGE")) {
			messageMode = 1;
			showMessage(Integer.parseInt((String) arg.get(1)));
			return;
		}
		if (s.equals("ITEMMESSAGE")) {

			messageMode = 2;
			showMessage(Integer.parseInt((String) arg.get(1)));
			return;
		}
		if (s.equals("PLAYSOUND")) {
			playSound(arg);
			return;
		}

		if (s.equals("STATE")) {
			state = Integer.parseInt((String) arg.get(1));
			return;
		}

		if (s.equals("AUTOEVENT")) {
			loadTimeline((String) arg.get(1));
			return;
		}
		if (s.equals("ADDITEM")) {
			addItem(arg);
			return;
		}
		if (s.equals("REMOVEITEM")) {
			removeItem(arg);
			return;
		}
		if (s.equals("REWRITEITEMFLAG")) {
			rewriteItemFlag(arg);
			return;
		}
		if (s.equals("SELECT")) {
			beginSelect(arg);
			return;
		}
		// The context is cast to the Android activity class, so any other context type throws
		// ClassCastException here.
		if (s.equals("VIBRATION")) {

			((jp.cysara.engine.android.GameActivity) gameContext).vibrate(Integer.parseInt((String)
					arg.get(1)));
			return;
		}

	}

	/**
	 * A value containing '++' or '--' steps the flag by one, and any other text is parsed as the
	 * new value. Flag 3 with '++' becomes 4, and with '7' it becomes 7. The flag must already
	 * exist, because its Integer is unboxed.
	 */
	private void setFlag(ArrayList arg) {
		String flagName = (String) arg.get(1);
		int currentValue = ((Integer) GameConfig.flags.get(flagName)).intValue();

		int newValue;

		if (((String) arg.get(2)).indexOf("++") != -1) {
			newValue = currentValue + 1;

		} else if (((String) arg.get(2)).indexOf("--") != -1) {
			newValue = currentValue - 1;
		} else {
			newValue = Integer.parseInt((String) arg.get(2));

		}

		GameConfig.flags.put(flagName, newValue);

		return;
	}

	private void applyEffect(ArrayList arg) {
		// fadein fadeout for scene transition
		String effectType = (String) arg.get(1);
		if (effectType.equals("fadein") | effectType.equals("fadeout")) {
			// Fade arguments are filter sprite index, step per update and target density.
			filterIndex = Integer.parseInt((String) arg.get(2));
			fadeStep = Float.parseFloat((String) arg.get(3));

			fadeTarget = Float.parseFloat((String) arg.get(4));
			if (effectType.equals("fadein")) {
				fadingIn = true;
			} else {
				fadingOut = true;
			}

		} else if (effectType.equals("density")) {
			density = Float.parseFloat((String) arg.get(2));
		}

	}

	/**
	 * Density moves by fadeStep per call, not scaled by delta, and is clamped at fadeTarget when
	 * the fade ends.
	 */
	private void decreaseDensity(float delta) {
		this.density = this.density - fadeStep;
		if (this.density <= fadeTarget) {
			this.density = fadeTarget;
			this.fadingIn = false;
		}
	}

	/**
	 * Reaching the target always opens the next scene, so every fade out ends this screen. Going
	 * from 0 to 1 at 0.02 per update takes 50 updates.
	 */
	private void increaseDensity(float delta) {
		this.density = this.density + fadeStep;
		if (this.density >= fadeTarget) {
			this.density = fadeTarget;
			this.fadingOut = false;
			openNextScene();

		}
	}

	private void playBgm(ArrayList arg) {

		GameAssets.playBgm(Integer
				.parseInt((String) arg.get(1)),
				Boolean.parseBoolean((String) arg.get(2)));

	}

	private void stopBgm(ArrayList arg) {

		GameAssets.stopBgm(Integer
				.parseInt((String) arg.get(1)));

	}

	// メッセージはそのときの字句を読み取って管理。
	public void showMessage(int messageId) {
		// A record lists the speaker, portrait row, text, continue flag and next message id, read
		// in that order here and in advanceText. Modes other than 1 and 2 keep the previous
		// record.
		switch (messageMode) {

		case 1:

			currentMessage = (ArrayList) messageTable.get(messageId);
			break;
		case 2:

			currentMessage = (ArrayList) GameConfig.itemMessages
					.get(messageId);
			break;
	
		}

		this.typeTimer = 0;
		// portraitIndex adds characterId(speaker)*5 - 4: with an id of 2 and a row offset of 1, it
		// becomes 7.
		int shift = (ScreenScale
				.characterId((String) currentMessage.get(0)) * 5) - 4;
		this.portraitIndex = Integer.parseInt((String) currentMessage
				.get(1))
				+ shift;
		this.speaker = (String) currentMessage.get(0);
		// That fixed speaker string is shown as the player's name.
		if (this.speaker.equals("\u5fd7\u8d35")) {
			this.speaker = GameConfig.playerName;

		}

		String message = (String) currentMessage.get(2);
		this.messageLines.clear();
		// The text is split into pages. The first becomes currentLine and the rest wait for
		// advanceText.
		this.messageLines = ScreenScale.splitPages(message);
		this.currentLine = (String) messageLines.get(0);
		textVisible = true;

	}

	/**
	 * Builds a one-off record with the continue flag set to false, so advanceText never chains
	 * another message from it.
	 */
	public void showLine(String speaker2, int offset, String lineString) {

		currentMessage = new ArrayList();
		currentMessage.add(speaker2);
		currentMessage.add(Integer.toString(offset));
		currentMessage.add(lineString);
		currentMessage.add(Boolean.toString(false));

		this.typeTimer = 0;
		int shift = (ScreenScale
				.characterId((String) currentMessage.get(0)) * 5) - 4;
		this.portraitIndex = Integer.parseInt((String) currentMessage
				.get(1))
				+ shift;
		this.speaker = (String) currentMessage.get(0);
		if (this.speaker.equals("\u5fd7\u8d35")) {
			this.speaker = GameConfig.playerName;

		}

		String message = (String) currentMessage.get(2);
		messageLines.clear();
		messageLines = ScreenScale
				.splitPages(message);
		currentLine = (String) messageLines
				.get(0);
		textVisible = true;

	}

	public void advanceText() {

		// Nothing advances until the current line is fully typed; with textSpeed at 0.05, 20
		// characters need 1.0 s.
		if (typeTimer >= (GameConfig.textSpeed * currentLine
                .length()) ) {
			// If more pages are left, the shown page is dropped and typing starts on the next one.
			if (messageLines.size() >= 2) {
				typeTimer = 0;
				messageLines.remove(0);
				this.currentLine = (String) messageLines.get(0);
			} else {
				// 次のテキストが連続するか
				if (messageLines.size() > 0
						&& Boolean.parseBoolean((String) currentMessage
                        .get(3))) {
					typeTimer = 0;
					showMessage(Integer
							.parseInt((String) currentMessage.get(4)));

				} else {
					// While a choice is pending, the last page stays up so its rows can still be
					// tapped.
					if(!selecting){
					typeTimer = 0;
					messageLines.clear();
					textVisible = false;}
					// In state 2, closing the text moves to state 3 and starts the event keyed by
					// the empty string in mode 2.
					if (state == 2) {

						GameAssets.playSound(10);
						state = 3;
						this.startEvent("", null, 2);
					}

				}
			}

		}

	}

	private void playSound(ArrayList arg) {

		GameAssets.playSound(Integer
				.parseInt((String) arg.get(1)));

	}

	public void openNextScene() {

		// Loads position set 3 for this scene and sets a new OwlheadStage as the screen, carrying
		// elapsedSeconds over.
		ArrayList positions = MapLoader.loadPositions(gameContext,sceneName,3);
		gameContext.setScreen(new OwlheadStage(gameContext, sceneName, elapsedSeconds, positions, false, 0, 6, false));

	}

	private void addItem(ArrayList arg) {
		// The item name in element 1 maps to a slot index. A name missing from itemIndex throws on
		// unboxing.
		int slotNumber= (Integer) GameConfig.itemIndex.get(arg.get(1));
		
		SaveData data=(SaveData) GameConfig.items.get(slotNumber);
		data.owned=true;
		GameConfig.items.set(slotNumber, data);

	}

	private void removeItem(ArrayList arg) {
		int slotNumber= (Integer) GameConfig.itemIndex.get(arg.get(1));
		
		SaveData data=(SaveData) GameConfig.items.get(slotNumber);
		data.owned=false;
		GameConfig.items.set(slotNumber, data);
	}

	private void rewriteItemFlag(ArrayList arg) {
		int slotNumber= (Integer) GameConfig.itemIndex.get(arg.get(1));
		
		SaveData data=(SaveData) GameConfig.items.get(slotNumber);
		data.eventName=(String) arg.get(2);
		GameConfig.items.set(slotNumber, data);
	}

	/**
	 * Element 1 is the message id, and the remaining elements fill choices in order. Arguments 12,
	 * yes, null, no, door show message 12 with two rows. Picking yes only closes the text; picking
	 * no starts door_ followed by that flag's value.
	 */
	private void beginSelect(ArrayList arg) {
		selecting=true;
		choices=new ArrayList();
		for(int i=2;i<arg.size();i++){
			choices.add((String)arg.get(i));
		}

		int i = Integer.parseInt((String) arg.get(1));
		messageMode=1;
		showMessage(i);

	}

	public void startUnlockRoom() {

		// Mode 2 with no Walker, so this runs only if the scene's event map holds this name.
		this.startEvent("yuugisituUNLOCKPANICROOM_0", null, 2);

	}
}
