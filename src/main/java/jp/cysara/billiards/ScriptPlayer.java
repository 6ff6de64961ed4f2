/*
 * Runs the event scripts of one scene and holds the dialog, fade and timing state that
 * SceneRenderer draws. playEvent picks a command list from scripts by key and reads its start and
 * end times from the first row: a list with both at zero runs at once, and otherwise state 4 makes
 * update run it once eventClock reaches the start and restore the previous state at the end.
 * runCommand maps each row's first token to a handler that changes flags, items, music, camera,
 * fades, dialog or state. showMessage and showLine load a line into speaker, portrait and text
 * pages, and advanceText pages through them once typed. state and typing are static, so all
 * instances share them and the renderer reads them.
 */
package jp.cysara.billiards;

import java.util.ArrayList;
import java.util.HashMap;

import jp.cysara.engine.core.GameContext;
import jp.cysara.engine.core.util.MapLoader;
import jp.cysara.engine.core.util.ScreenScale;
import jp.cysara.engine.core.math.Vector2;
import jp.cysara.owlhead.GameAssets;
import jp.cysara.owlhead.GameConfig;
import jp.cysara.owlhead.OwlheadStage;
import jp.cysara.owlhead.SaveData;
import jp.cysara.owlhead.sprite.PositionTween;
import jp.cysara.sprite.Walker;

public class ScriptPlayer {
	static public final Vector2 ORIGIN=new Vector2(0,0);
	SafeScene game;
	public String scriptName;
	public PositionTween camera;
	public float totalTime;
	public float tick;
	int messageType;
	public HashMap scripts;
	public ArrayList lineData;
	ArrayList enteredDigits;
	public ArrayList textQueue;
	public ArrayList lineTable;
	/**
	 * state is reset to 1 by every constructor; 2 and 3 pick renderer overlays, 4 marks a timed
	 * event and 5 an automatic cue list.
	 */
	public static int state;
	public int previousState;
	public boolean fadeIn;
	public boolean fadeOut;
	public float fadeStep;
	public float fadeTarget;
	public float alpha;
	boolean selecting;
	ArrayList choices;
	ArrayList choiceFlags;
	ArrayList keyFlags;
	boolean exitTouched;
	public String speaker;
	public String currentText;
	public int bgIndex;
	public float typedTime;
	/**
	 * While typing is true, update grows typedTime and the renderer shows the dialog window.
	 */
	public static boolean typing;
	public int portraitIndex;
	public float viewWidth;
	public float viewHeight;
	float startTime;
	float endTime;
	public float eventClock;
	public boolean autoSkip;
	public ArrayList eventList;
	public int eventIndex;
	public ArrayList timedCues;
	public int timedIndex;
	public float timedClock;
	public long seconds;
	GameContext sceneManager;
	

	public ScriptPlayer(SafeScene game,GameContext sceneManager,
			String scriptName,long seconds,
			ArrayList opening,boolean autoSkip,float ms) {
		this.game=game;
		this.sceneManager=sceneManager;
		this.scriptName = scriptName;
		this.seconds=seconds;
		state = 1;
		typing = false;
		scripts=MapLoader.loadEventContents(sceneManager,scriptName);
		lineData=new ArrayList();
		textQueue=new ArrayList();
		lineTable=MapLoader.loadMessages(sceneManager,scriptName);
		viewWidth=30;
		viewHeight=16.875f;
		// The scene opens fully covered: fadeIn lowers alpha by fadeStep 0.02 on each update, not
		// scaled by delta, so it reaches target 0 after 50 updates.
		alpha=1;
		bgIndex=0;
		// The camera starts at half the view size, so the renderer's layout origin begins at world
		// (0,0).
		camera=new PositionTween(15,8.4375f);
		fadeStep=0.02f;
		fadeTarget=0;
		fadeIn=true;
		choiceFlags=new ArrayList();
		// There is one highlight flag per choice box, which the renderer reads by index.
		for(int i=0;i<3;i++) choiceFlags.add(false);
		keyFlags=new ArrayList();
		for(int i=0;i<12;i++) keyFlags.add(false);
		enteredDigits=new ArrayList();

	}
	public void update(float delta) {
		if(typing) {
			typedTime+=delta;
		}
 		switch(state) {
 			// timed event in progress
 			case 4: {
 				
 				
				// Once the start time passes, all remaining rows, header included, go through
				// runCommand in one update; eventIndex then jumps to the end so no row runs twice.
				if(eventClock>=startTime) {
					for(int i=eventIndex;i<eventList.size();i++) {
						runCommand(
								(String)((ArrayList)eventList.get(i)).get(0),
								((ArrayList)eventList.get(i)));
					}
					eventIndex=eventList.size();
				}
				// This is checked before the clock advances: with startTime 0.5 and endTime 2, the
				// commands fire on the first update at or past 0.5 and the earlier state returns
				// at 2.
				if(eventClock>=endTime) {
					state=previousState;
				}
				eventClock+=delta;
              
 			}
 			break;
 		
 		// automatic event, advances while no text is shown
 		case 5: {
 			// The cue clock stands still while text is shown, so automatic cues wait for the
 			// dialog to close.
 			if(!typing) {
 				
				for(int i=timedIndex;i<timedCues.size();i++) {
					// Each cue's first row holds its time at index 1 and its later rows are
					// commands. timedIndex counts fired cues and each scan starts from it, so
					// several due cues can fire in one update.
					float timing=Float.parseFloat((String)((ArrayList)((ArrayList)
							timedCues.get(i)).get(0)).get(1));
					if(timedClock>=timing) {
						for(int j=1;j<((ArrayList)timedCues.get(i)).size();j++) {
							runCommand((String)
									((ArrayList)((ArrayList)
										timedCues.get(i)).get(j)).get(0),
										(ArrayList)((ArrayList)
												timedCues.get(i)).get(j));
						}
						timedIndex++;
					}
				}
				
				timedClock+=delta;
 			}
        }
        break;
        }
		// fadeIn lowers alpha toward fadeTarget; fadeOut raises it and, on reaching the target,
		// leaves the scene.
		if(fadeIn) {
			fadeOutStep(delta);
		}
		if(fadeOut) {
	     	fadeInStep(delta);
	    }
		totalTime+=delta;
		tick+=delta;
		// tick restarts at 0 and drops the excess, so with deltas of 0.4 a second is counted on
		// the third update, at 1.2.
		if(tick>=1) {
			seconds++;
			tick=0;
		}
	}
	private void loadTimedCues(String key) {
		// State 5, a fresh clock and index start the cue list from its first cue.
		state=5;
		timedClock=0;
		timedIndex=0;
		timedCues=ScreenScale.loadAutoEvent(sceneManager,scriptName,key);
	}
	public void playEvent(String key,Walker parent,int type) {
		// Type 3 runs only when the key matches the walker's message and has a script; otherwise
		// it shows a fixed line from character 5 with portrait 1. parent is read only here, so
		// other types may pass null, as advanceText does.
		if(type==3) {
			if(!key.equals(parent.message)) {
				showLine(ScreenScale.characterName(5),1,"并没有发生什么特别的事");
				return;
			}else{
				eventList=(ArrayList)scripts.get(key);
				if(eventList==null) {
					showLine(ScreenScale.characterName(5),1,"并没有发生什么特别的事");
					return;
				}
			}
		}
		// Missing keys are ignored. Types 1, 2 and 5 take the list here, type 3 took it above, and
		// any other type keeps the previous eventList.
		if(scripts.get(key)==null) {
			return;
		}
		switch(type) {
		case 1:
			eventList=(ArrayList)scripts.get(key);
		break;
		case 2:
			eventList=(ArrayList)scripts.get(key);
		break;
		case 5:
			eventList=(ArrayList)scripts.get(key);
		break;
		}
		// The state is saved before a possible switch to state 4 so update can return to it at
		// endTime.
		previousState=state;
		
		startTime=Float.parseFloat((String)((ArrayList)eventList.get(0)).get(1));
		endTime=Float.parseFloat((String)((ArrayList)eventList.get(0)).get(2));
		
		eventClock=0;
		eventIndex=0;
		// With both times zero, all rows, header included, run at once and state is left as it
		// was.
		if(startTime==0&&endTime==0) { 
			for(int i=0;i<eventList.size();i++) {
				runCommand((String)((ArrayList)eventList.get(i)).get(0),
						(ArrayList)eventList.get(i));
			}
		}else{
			state=4;
		}		
	 }
	/**
	 * The whole row is passed on, so handlers read their arguments from index 1; unknown tokens do
	 * nothing.
	 */
	private void runCommand(String token,ArrayList parts) {
		if(token.equals("SETFLAG")) {
			setFlag(parts);
		}else if(token.equals("EFFECT")) {
			applyEffect(parts);
		}else if(token.equals("PLAYBGM")) {
			playBgm(parts);
		}else if(token.equals("STOPBGM")) {
			stopBgm(parts);
		}else if(token.equals("CAMERAMOVE")) {
			float x1=Float.parseFloat((String)parts.get(1));
			float y1=Float.parseFloat((String)parts.get(2));
			float x2=Float.parseFloat((String)parts.get(3));
			float y2=Float.parseFloat((String)parts.get(4));
			camera.startMove(x1, y1, x2, y2);
		}else if(token.equals("MESSAGE")) {
			messageType=1;
			// messageType picks the table showMessage reads: 1 for the scene's lines, 2 for item
			// messages.
			showMessage(Integer.parseInt((String)parts.get(1)));
		}else if(token.equals("ITEMMESSAGE")) {
			messageType=2;
			showMessage(Integer.parseInt((String)parts.get(1)));
		}else if(token.equals("PLAYSOUND")) {
			playSound(parts);
		}else if(token.equals("STATE")) {
			state=Integer.parseInt((String)parts.get(1));
		}else if(token.equals("AUTOEVENT")) {
			loadTimedCues((String)parts.get(1));
		}else if(token.equals("ADDITEM")) {
			addItem(parts);
		}else if(token.equals("REMOVEITEM")) {
			removeItem(parts);
		}else if(token.equals("REWRITEITEMFLAG")){
			rewriteItemFlag(parts);
		}else if(token.equals("SELECT")){
			beginSelect(parts);
		}
	}
	private void setFlag(ArrayList alist) {
		String key=(String)alist.get(1);
		// The flag must already exist, since unboxing a missing entry throws NullPointerException.
		// A value containing ++ or -- steps the current value, so 2 with ++ becomes 3; any other
		// value is parsed as the new one.
		int current=(Integer)GameConfig.flags.get(key);
		int operand;
		if( ((String)alist.get(2)).indexOf("++")!=-1) {
			operand=current+1;
		}else if( ((String)alist.get(2)).indexOf("--")!=-1){
			operand=current-1;
		}else{
			operand=Integer.parseInt((String)alist.get(2));
		}
		GameConfig.flags.put(key,operand);
	}
	
	
	private void applyEffect(ArrayList lines) {
		String type=(String)lines.get(1);
		// Fade rows hold the type, the filter sprite index, the step per update and the target
		// alpha; density sets alpha at once.
		if(type.equals("fadein")||type.equals("fadeout")) {
			bgIndex=Integer.parseInt((String)lines.get(2));
			fadeStep=Float.parseFloat((String)lines.get(3));
			fadeTarget=Float.parseFloat((String)lines.get(4));
			if(type.equals("fadein")) {
				fadeIn=true;
			}else{
				fadeOut=true;
			}
		}else if(type.equals("density")) {
			alpha=Float.parseFloat((String)lines.get(2));
		}
	}
	private void fadeOutStep(float ms) {
		alpha=alpha-fadeStep;
		if(alpha<=fadeTarget) {
			alpha=fadeTarget;
			fadeIn=false;
		}
	}
private void fadeInStep(float ms) {
		
		alpha=alpha+fadeStep;
		if(alpha>=fadeTarget) {
			alpha=fadeTarget;
			fadeOut=false;
			// Once a rising fade reaches its target, the scene ends.
			switchToNextScene();
		}
	}
private void playBgm(ArrayList elements) {
	int index=Integer.parseInt((String)elements.get(1));
	boolean loop=Boolean.parseBoolean((String)elements.get(2));
	GameAssets.playBgm(index,loop);
}
private void stopBgm(ArrayList elements) {
	int index=Integer.parseInt((String)elements.get(1));
	GameAssets.stopBgm(index);
}

public void showMessage(int index) {
	
	// A line row holds the speaker, portrait offset, text, a continue flag and, when chained, the
	// next line index.
	switch(messageType) {
	case 1:
	lineData=(ArrayList)lineTable.get(index);
	break;
	case 2:
		lineData=(ArrayList)GameConfig.itemMessages.get(index);
	break;
	}
	typedTime=0;
	// five portraits per character
	int nameLine=ScreenScale.characterId((String)lineData.get(0))*5-4;
	portraitIndex=nameLine+Integer.parseInt((String)lineData.get(1));
	speaker=(String)lineData.get(0);
	// This speaker name is replaced by the player's chosen name.
	if(speaker.equals("志贵")) {
		speaker=GameConfig.playerName;
	}
	String text=(String)lineData.get(2);
	textQueue.clear();
	// The text is split into pages; the first is shown and the rest wait in textQueue.
	textQueue=ScreenScale.splitPages(text);
	currentText=(String)textQueue.get(0);
	typing=true;
}  

public void showLine(String name,int photoPos,String msg) {
	lineData=new ArrayList();
	lineData.add(name);
	lineData.add(Integer.toString(photoPos));
	lineData.add(msg);
	// The continue flag is false, so advanceText never chains from a line shown this way.
	lineData.add(Boolean.toString(false));
	
	typedTime=0;
	int nameLine=ScreenScale.characterId((String)lineData.get(0))*5-4;
	portraitIndex=nameLine+Integer.parseInt((String)lineData.get(1));
	speaker=(String)lineData.get(0);
	if(speaker.equals("志贵")) {
		speaker=GameConfig.playerName;
	}
	String text=(String)lineData.get(2);
	textQueue.clear();
	textQueue=ScreenScale.splitPages(text);
	currentText=(String)textQueue.get(0);
	typing=true;
}
public void advanceText() {
	// Input is ignored until the page is fully typed; with textSpeed 0.05, a 20-character page
	// needs typedTime 1.0.
	if(this.typedTime>=(GameConfig.textSpeed*this.currentText.length())) {
		if(textQueue.size()>=2) {
			typedTime=0;
			textQueue.remove(0);
			currentText=(String)textQueue.get(0);
		}else if(textQueue.size()>0&&
				Boolean.parseBoolean((String)lineData.get(3))){
			// On the last page, a true continue flag chains to the line at index 4 in the table
			// messageType selects.
			typedTime=0;
			showMessage(Integer.parseInt((String)lineData.get(4)));
		}else{
			// While a choice is pending, the window stays open under the choice boxes.
			if(!selecting) {
			    typedTime=0;
				textQueue.clear();
				typing=false;
			}
			// In state 2, closing the last page plays sound 10, moves to state 3 and plays the
			// event named after the zousyosituSAFEopen flag value.
			if(state==2) {
			    GameAssets.playSound(10);
			    state=3;
			    playEvent("zousyosituSAFEopen_"+GameConfig.flags.get("zousyosituSAFEopen"),null,2);
			}
		}
	}
}
private void playSound(ArrayList row) {
	GameAssets.playSound(Integer.parseInt((String)row.get(1)));
}
public void switchToNextScene() {
	// The next stage gets the elapsed seconds so the count carries on.
	ArrayList nextScene=MapLoader.loadPositions(sceneManager, scriptName, 2);
	sceneManager.setScreen(new OwlheadStage(sceneManager,scriptName,seconds,nextScene,false,0,6,false));
}

private void addItem(ArrayList parts){
	// The item is found by name through itemIndex, and its SaveData entry is changed and stored
	// back at the same index.
	int index=(Integer)GameConfig.itemIndex.get(parts.get(1));
	SaveData data=(SaveData)GameConfig.items.get(index);
	data.owned=true;
	GameConfig.items.set(index, data);
}
private void removeItem(ArrayList parts){
	int index=(Integer)GameConfig.itemIndex.get(parts.get(1));
	SaveData data=(SaveData)GameConfig.items.get(index);
	data.owned=false;
	GameConfig.items.set(index, data);
}
private void rewriteItemFlag(ArrayList parts) {
	int index=(Integer)GameConfig.itemIndex.get(parts.get(1));
	SaveData data=(SaveData)GameConfig.items.get(index);
	data.eventName=(String)parts.get(2);
	GameConfig.items.set(index, data);
}
private void beginSelect(ArrayList parts) {
	selecting=true;
	choices=new ArrayList();
	// Choice text starts at index 2, after the token and the message index; the renderer draws one
	// box per two entries, labelled with the even ones.
	for(int i=2;i<parts.size();i++) {
		choices.add((String)parts.get(i));
	}
	int index=Integer.parseInt((String)parts.get(1));
	
	messageType=1;
	// The prompt is shown as an ordinary scene line.
	showMessage(index);
}
}
