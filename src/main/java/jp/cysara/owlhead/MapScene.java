/*
 * Runs one map of the game. The constructor turns the MapLoader layers and the mapData rows into
 * walkers, tile sprites, effect actors, wall bodies, touch and walk-event bodies, a path-finding
 * Graph and a SpatialHashGrid that holds all the bodies. Each update(delta) advances the tween,
 * refreshes the dynamic bodies and updates every walker in updateHotspots, then runs the handler
 * for the current stateId. In updateHotspots collisions push the kind 5 walker back, and touched,
 * examined or spoken-to event cells start scripts through runEventList. Scripts are lists of rows
 * whose cell 0 names a command; runCommand dispatches each row, and the commands edit layers,
 * flags, items, dialog, sound and chase state, or hand the screen to another scene. stateId,
 * textActive and catBirdMode are static, so every instance shares them, and the constructor sets
 * all three.
 */
package jp.cysara.owlhead;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import jp.cysara.billiards.BilliardsScene;
import jp.cysara.billiards.SafeScene;
import jp.cysara.engine.core.GameContext;
import jp.cysara.engine.core.GameObject;
import jp.cysara.engine.core.math.Bounds;
import jp.cysara.engine.core.math.OverlapTester;
import jp.cysara.engine.core.math.Vector2;
import jp.cysara.engine.core.graphics.FrameAnimation;
import jp.cysara.engine.core.graphics.SpatialHashGrid;
import jp.cysara.engine.core.graphics.Sprite;
import jp.cysara.engine.core.util.DepthComparator;
import jp.cysara.engine.core.util.MapLoader;
import jp.cysara.engine.core.util.ScreenScale;
import jp.cysara.pathfinding.Graph;
import jp.cysara.pathfinding.Node;
import jp.cysara.pathfinding.PathFinder;
import jp.cysara.owlhead.sprite.ActorSprite;
import jp.cysara.owlhead.sprite.CenteredSprite;
import jp.cysara.owlhead.sprite.IndexedSprite;
import jp.cysara.owlhead.sprite.PositionTween;
import jp.cysara.owlhead.sprite.TextSprite;
import jp.cysara.sprite.Walker;

/**
 * World y grows upward: the cell in layer row r, column c is centred at (c + 0.5, mapHeight - r -
 * 0.5). Every conversion between layer rows and positions below uses this mapHeight-minus flip.
 */
public class MapScene {

    public static final Vector2 origin = new Vector2(0.0F, 0.0F);
    /**
     * Static and shared across scenes. The constructor copies catBirdInitial into it, CHASE sets
     * it to true or false, and state 11 clears it when catBirdTimer runs out.
     */
    public static boolean catBirdMode;
    /**
     * Set to -1 by resetState and by clearEvent, together with ballPressed.
     */
    public int ballPointer;
    public float cancelSize;
    public float cancelX;
    public float hoverX;
    public float cancelY;
    public float itemScroll;
    public ArrayList<SaveData> ownedItems;
    public boolean option1Pressed, option2Pressed, option3Pressed, option4Pressed, titlePressedStart, titlePressedOptions, sliderPressed, yesPressed, noPressed, leftPressed, rightPressed;
    boolean menuOpen;
    boolean walkLocked;
    boolean fadeInActive;
    boolean fadeOutActive;
    boolean flashActive;
    boolean shakeActive;
    boolean soundPlaying;
    /**
     * Static scene state read by update: 0 freezes the scene, 1 is set on entry, 9 runs a timed
     * script, 10 runs auto events, 11 is a timed chase, 12 follows a catch or SETDEAD and 13 is
     * the end roll. The STATE command can set any value.
     */
    public static int stateId;
    float hoverTimer;
    boolean hoverDirection;
    /**
     * Receives vibrate calls from VIBRATION, from catches and from the state 11 timeout.
     */
    OwlheadStage gameCallback;
    public boolean ballPressed;
    /**
     * Source for every MapLoader and ScreenScale load, and the target of setScreen in changeMap
     * and detailScreen.
     */
    GameContext stageLoader;

    //  Map data
    public String stageName;
    /**
     * Counts whole seconds: update adds one each time frameTime reaches 1. The value is passed on
     * to the next scene and formatted by showEndRoll.
     */
    public long playTime;
    public int cancelPointer;
    public boolean cancelPressed;
    /**
     * Rebuilt on every updateHotspots call from the walkers, the nearby tile sprites and all
     * effect actors, then sorted with zComparator.
     */
    ArrayList<GameObject> drawList;
    /**
     * soundNames, soundVolumes, soundTimers and soundFades are parallel lists: index i of each
     * describes the same MONOLOGUE entry, so they are only added to or cleared together.
     */
    public ArrayList soundNames;
    public ArrayList soundVolumes;
    public ArrayList soundTimers;
    public ArrayList soundFades;
    /**
     * The current dialog row: speaker, face, text, a chain flag and, when chaining, the index of
     * the next message.
     */
    public ArrayList messageArgs;
    /**
     * Pages still to show; page 0 is always the one copied into dialogLine.
     */
    public ArrayList messagePages;
    public boolean soundActive;
    public float soundFadeRate;
    public boolean soundFading;
    /**
     * mapWidth is the column count of the first row of tile layer 0 and mapHeight its row count;
     * both are in tiles.
     */
    public float mapWidth;
    public float mapHeight;

    //  Collision and event maps
    public ArrayList<ArrayList<ArrayList<Integer>>> tileLayers;
    public ArrayList<ArrayList<Integer>> upperLayer;
    /**
     * Rows of column codes. Only 0 and 10 count as free in the path Graph; 1 to 5, 10 and 11 each
     * add a wall body, and 10 gets a full-tile one.
     */
    public ArrayList wallMap;

    int messageType;

    /**
     * Rows of column strings in which "" means no event. Each non-empty cell becomes a kind -3
     * TextSprite that only the kind 5 walker can examine or speak to.
     */
    public ArrayList eventMap;
    /**
     * Like eventMap, but each non-empty cell becomes a kind -2 TextSprite that fires when any
     * walker's body overlaps it.
     */
    public ArrayList mapTipMap;
    /**
     * Maps a key of the form name_flagValue to its script. Row 0 of each script is a header
     * holding the delay and duration as strings.
     */
    public HashMap scriptMap;
    /**
     * Flag names of this map's auto events; the constructor queues only those whose flag is
     * currently 0.
     */
    public ArrayList monologueKeys;
    /**
     * Message rows read by MESSAGE and SELECT through startMessage.
     */
    public ArrayList monologueTexts;
    /**
     * Names that MONOLOGUE copies into soundNames by index.
     */
    public ArrayList itemNames;

    //  Input and player movement state
    public boolean moveUp;
    public boolean moveDown;
    public boolean moveLeft;
    public boolean moveRight;
    public int padPointer;

    /**
     * Tween position kept near the kind 5 walker in states 1 and 9, moved by CAMERAMOVE and fixed
     * by showEndRoll.
     */
    public PositionTween player;
    /**
     * While fadeInRunning is set, each update lowers density by fadeStep down to fadeTarget; while
     * fadeOutRunning is set it raises density up to fadeTarget. Neither step is scaled by delta.
     */
    public boolean fadeInRunning;
    public boolean fadeOutRunning;
    public float fadeStep;
    /**
     * Taken from cell 2 of mapData row 0, changed by fade effects and set to 1 on a catch.
     */
    public int playerFrame;
    public float ballSize;
    public float ballX;
    public float ballY;
    public float fadeTarget;
    public float padSize;
    public float padX;
    public float padY;


    /**
     * Taken from cell 3 of mapData row 0, changed by fades and by the density EFFECT. State 12
     * waits for it to reach 1.
     */
    public float density;
    /**
     * Reused key list for runEventList; it is cleared before each new use.
     */
    ArrayList pendingEvents;
    DepthComparator zComparator;
    ArrayList<Bounds> spriteList;
    /**
     * Every Walker on the map, the kind 5 walker included. setChara and removeCharacter change it.
     */
    ArrayList characterList;
    /**
     * Found by name in the constructor and reassigned each frame to the kind 5 walker in
     * updateHotspots.
     */
    Walker mainCharacter;
    /**
     * IndexedSprite tiles, inserted into the grid as static objects.
     */
    public ArrayList spriteActors;
    /**
     * ActorSprite effects, inserted as dynamic objects and reinserted on every frame.
     */
    public ArrayList<ActorSprite> effectActors;
    ArrayList<Boolean> keyStates;
    PathFinder pathFinder;
    int gridWidth;
    int gridHeight;
    int gridSize;
    /**
     * Built from wallMap row by row, one cell per character: "#" blocked and " " free. It is
     * rebuilt by setCollision.
     */
    Graph pathGrid;
    ArrayList pathCache;
    ArrayList<Boolean> pathList;
    boolean dirty;
    ArrayList<Boolean> pendingList;
    int pendingIndex;

    //  Monologue and dialog
    public static boolean textActive;
    public ArrayList<String> dataTitles;
    public ArrayList<String> dataMeta;
    public ArrayList<String> dataExtra;
    /**
     * scriptElapsed, eventDelay, eventDuration and returnState drive state 9: rows run once
     * scriptElapsed reaches eventDelay, and stateId returns to returnState once it reaches
     * eventDuration.
     */
    public float scriptElapsed;
    public int returnState;
    float eventDelay;
    float eventDuration;
    public boolean dialogVisible;
    /**
     * Derived as face + characterId * 5 - 4; see startMessage.
     */
    public int dialogX;
    /**
     * Total seconds since scene start. DELAYSOUND deadlines are measured on it, and setMapTip sets
     * it to 0 when it places an animated tile.
     */
    public float sceneTime;
    public String dialogSpeaker;
    public String dialogLine;
    public float dialogTimer;
    boolean wasTouched;
    boolean wasReleased;
    boolean okPressed;
    boolean retryPressed;
    /**
     * Part of a second not yet counted into playTime.
     */
    public float frameTime;
    /**
     * Walker passed to the last script started by runEventList; CHANGECOS changes its variant.
     */
    public Walker currentEvent;
    /**
     * Seconds since state 10 began, measured only while no text is open.
     */
    public float eventTimer;
    /**
     * Rows of the script in progress; scriptIndex is the first row updateWaiting has not run yet.
     */
    public ArrayList currentScript;
    public int scriptIndex;
    /**
     * delayActive, delayTarget and delayTime hold one pending DELAYSOUND; a new DELAYSOUND
     * replaces it.
     */
    boolean delayActive;
    int delayTarget;
    float delayTime;
    /**
     * Counts seconds without text until catBirdDelay while a chase is pending; CHASE resets it.
     */
    float bgmTimer;
    /**
     * True while the chase runs: the kind 6 walker gets paths and the kind 5 walker can be caught.
     */
    boolean catBirdActive;
    /**
     * Set by SELECT; while it is set, finishDialog never closes the last page.
     */
    boolean choiceActive;
    ArrayList choiceOptions;
    boolean goOutPressed;
    /**
     * Read only in the catch test: in state 11 a catch needs this to be true.
     */
    boolean owlNearby;
    /**
     * In state 11, once catBirdTimer reaches catBirdLimit, the kind 6 walker is removed and the
     * chase ends.
     */
    float catBirdTimer;
    float catBirdLimit;
    /**
     * Formatted play time shown by the end roll.
     */
    String endText;
    boolean exitPressed;
    boolean endPressed;

    //  Cat bird event
    boolean catBirdInitial;
    /**
     * Seconds of bgmTimer to wait before the pending chase begins; changeMap sets it from the
     * distance between the two walkers.
     */
    float catBirdDelay;
    /**
     * Sound played as the pending chase begins: 6 by default, 21 or 11 for the map pairs listed in
     * changeMap.
     */
    int catBirdNext;
    /**
     * A SETCHARA-shaped row (null, name, x, map y, direction, frame 1) built in the constructor so
     * that update can place the chasing walker at the entry position.
     */
    public ArrayList catBirdMessage;
    /**
     * Tile of the type 5 mapData entry, already flipped to world y; changeMap uses it when no bird
     * walker is found.
     */
    public Node catBirdSpawn;
    /**
     * wallBodies are kind -1 CenteredSprites, eventBodies kind -3 TextSprites and mapTipBodies
     * kind -2 TextSprites. The kind value is how updateHotspots sorts grid hits.
     */
    public ArrayList wallBodies;
    public ArrayList eventBodies;
    public ArrayList mapTipBodies;

    /**
     * Spatial hash over the whole map with cell size 10, replaced wholesale by rebuildPhysics.
     */
    SpatialHashGrid physicsWorld;
    /**
     * Each entry is one auto-event script: a list of steps, each holding a header row whose cell 1
     * is the start time, followed by command rows. timedIndices holds, per script, the step
     * updateTimed scans from.
     */
    public ArrayList timedEvents;
    public ArrayList timedIndices;

    /**
     * mapData row 0 is the view tween's x, y, frame and density; each later row is a walker's
     * type, x, y, direction and frame, all as Float. The y values are map rows and are flipped
     * with mapHeight. isIndoor carries the previous scene's running state through changeMap.
     */
    public MapScene(OwlheadStage gameCallback, GameContext stageLoader, String stageName, long playTime, ArrayList mapData, boolean catBirdInitial, float catBirdDelay, int catBirdNext, boolean isIndoor) {
        pendingEvents = new ArrayList();
        zComparator = new DepthComparator();
        this.gameCallback = gameCallback;
        this.stageLoader = stageLoader;
        this.stageName = stageName;
        this.playTime = playTime;
        // stateId is static, so a new scene must overwrite the value left by the previous one.
        stateId = 1;
        // A message still open when CHANGEMAP left the old scene must not leave this one in text.
        textActive = false;

        drawList = new ArrayList();
        soundNames = new ArrayList();
        soundVolumes = new ArrayList();
        soundTimers = new ArrayList();
        soundFades = new ArrayList();
        messageArgs = new ArrayList();
        messagePages = new ArrayList();

        // Every later size, including mapWidth and mapHeight, comes from these layers, so they
        // must have at least one layer with one row.
        tileLayers = MapLoader.loadLayers(stageLoader, stageName);
        upperLayer = MapLoader.loadUpperTips(stageLoader, stageName);
        // The "terasu" map reads its collision and touch layers through ScreenScale's generic
        // layer loaders; every other map uses the MapLoader ones.
        if (stageName.equals("terasu")) {
            wallMap = ScreenScale.loadIntLayer(stageLoader, stageName, "collision");
            eventMap = ScreenScale.loadStringLayer(stageLoader, stageName, "event_touch");
        } else {
            wallMap = MapLoader.loadCollision(stageLoader, stageName);
            eventMap = MapLoader.loadTouchEvents(stageLoader, stageName);
        }
        mapTipMap = MapLoader.loadWalkEvents(stageLoader, stageName);
        scriptMap = MapLoader.loadEventContents(stageLoader, stageName);

        monologueKeys = MapLoader.loadAutoEvents(stageLoader, stageName);
        monologueTexts = MapLoader.loadMessages(stageLoader, stageName);

        itemNames = MapLoader.loadMonologues(stageLoader, stageName);

        // For example, a layer 0 of 30 rows by 40 columns gives mapWidth 40 and mapHeight 30, so
        // row 0 lies at the top, y 29 to 30.
        mapWidth = (float) ((ArrayList) ((ArrayList) tileLayers.get(0)).get(0)).size();
        mapHeight = (float) ((ArrayList) tileLayers.get(0)).size();

        float playerTileX = ((Float) ((ArrayList) mapData.get(0)).get(0)).floatValue();
        float playerTileY = ((Float) ((ArrayList) mapData.get(0)).get(1)).floatValue();
        float playerFrameCol = ((Float) ((ArrayList) mapData.get(0)).get(2)).floatValue();
        density = ((Float) ((ArrayList) mapData.get(0)).get(3)).floatValue();

        playerFrame = (int) playerFrameCol;
        // Row 0 only positions the tween; the walkers come from rows 1 and later.
        player = new PositionTween(playerTileX, mapHeight - playerTileY);
        characterList = new ArrayList();

        for (int i = 1; i < mapData.size(); i++) {
            float type = ((Float) ((ArrayList) mapData.get(i)).get(0)).floatValue();
            float worldX = ((Float) ((ArrayList) mapData.get(i)).get(1)).floatValue();
            float worldY = ((Float) ((ArrayList) mapData.get(i)).get(2)).floatValue();
            float direction = ((Float) ((ArrayList) mapData.get(i)).get(3)).floatValue();
            float frame = ((Float) ((ArrayList) mapData.get(i)).get(4)).floatValue();

            // Walker size comes from standingFrame of its type, so kind 6 is sized from its own
            // graphics.
            Sprite standing = standingFrame((int) type);
            characterList.add(new Walker(worldX, mapHeight - worldY, standing.width, standing.height, (int) type, (int) direction, (int) frame));

            // The Node keeps the type 5 position truncated to whole tiles, with y already flipped.
            if (type == 5.0F) {
                catBirdSpawn = new Node((int) ((Float) ((ArrayList) mapData.get(i)).get(1)).floatValue(),
                        (int) (mapHeight - ((Float) ((ArrayList) mapData.get(i)).get(2)).floatValue()));
            }
        }

        // Throws below if no walker carries this name, because setRunning and the catBirdMessage
        // rows read it.
        mainCharacter = ScreenScale.findCharacter("\u5fd7\u8d35", characterList);
        if (isIndoor) {
            mainCharacter.setRunning();
        }

        spriteActors = new ArrayList();
        effectActors = new ArrayList();

        // For example, code 1023 in row 5, column 2 gives an IndexedSprite of index 23 at (2 +
        // offsetX, mapHeight - 5 - offsetY), and code 2005 an ActorSprite of type 5 centred at
        // (2.5, mapHeight - 5.5).
        for (int i = 0; i < tileLayers.size(); i++) {
            for (int j = 0; j < ((ArrayList) tileLayers.get(i)).size(); j++) {
                for (int k = 0; k < ((ArrayList) ((ArrayList) tileLayers.get(i)).get(j)).size(); k++) {
                    int tile = ((Integer) ((ArrayList) ((ArrayList) tileLayers.get(i)).get(j)).get(k)).intValue();
                    if (tile > 2000) {
                        effectActors.add(new ActorSprite((float) k + 0.5F, mapHeight - (float) j - 0.5F, 0.0F, 0.0F, tile - 2000));
                    } else if (tile > 1000 && tile < 2000) {
                        int tileIndex = tile - 1000;

                        // charaTiles holds either a Sprite or a FrameAnimation. The failed cast
                        // picks the animation, whose frame at time 0 in mode 1 gives the size.
                        try {
                            Sprite sprite = (Sprite) GameAssets.charaTiles.get(tileIndex);
                            spriteActors.add(new IndexedSprite((float) k + sprite.offsetX, mapHeight - (float) j - sprite.offsetY, sprite.width, sprite.height, tileIndex, -4));
                        } catch (ClassCastException e) {
                            Sprite sprite = ((FrameAnimation) GameAssets.charaTiles.get(tileIndex)).frameAt(0.0F, 1);
                            spriteActors.add(new IndexedSprite((float) k + sprite.offsetX, mapHeight - (float) j - sprite.offsetY, sprite.width, sprite.height, tileIndex, -4));
                        }
                    }
                }
            }
        }

        // Three entries, all false.
        keyStates = new ArrayList();
        for (int i = 0; i < 3; i++) {
            keyStates.add(Boolean.valueOf(false));
        }

        pathFinder = new PathFinder();
        // Sizes come from row 0 of wallMap, and wallData is filled row-major, so every row must be
        // gridWidth long to fill the array exactly.
        gridWidth = ((ArrayList) wallMap.get(0)).size();
        gridHeight = wallMap.size();
        gridSize = gridWidth * gridHeight;
        String[] wallData = new String[gridSize];
        int statictile = 0;

        for (int i = 0; i < wallMap.size(); i++) {
            for (int j = 0; j < ((ArrayList) wallMap.get(i)).size(); j++) {
                // Code 10 is free here yet still gets a full wall body below, so paths may cross
                // cells that the push-back code blocks.
                if (((Integer) ((ArrayList) wallMap.get(i)).get(j)).intValue() != 0 && ((Integer) ((ArrayList) wallMap.get(i)).get(j)).intValue() != 10) {
                    wallData[statictile] = "#";
                } else {
                    wallData[statictile] = " ";
                }
                statictile++;
            }
        }

        pathGrid = new Graph(wallData, gridWidth);
        this.catBirdInitial = catBirdInitial;
        catBirdMode = this.catBirdInitial;

        // The chasing walker returns at the kind 5 walker's entry point. y is flipped back to a
        // map row because setChara flips it again: with mapHeight 30 and position.y 12 the row
        // holds "18.0" and setChara rebuilds y 12.
        if (catBirdInitial) {
            this.catBirdDelay = catBirdDelay;
            this.catBirdNext = catBirdNext;
            catBirdMessage = new ArrayList();
            catBirdMessage.add(null);
            catBirdMessage.add("\u732b\u5934\u9e70\u4e4b\u5934");
            catBirdMessage.add(Float.toString(mainCharacter.position.x));
            catBirdMessage.add(Float.toString((mapHeight - mainCharacter.position.y)));
            catBirdMessage.add(Integer.toString(mainCharacter.direction));
            catBirdMessage.add(Integer.toString(1));
        }

        // Wall shapes by code: 1 and 10 fill the tile, 2 is its right half, 3 its left half, 4 its
        // upper half (higher world y) and 5 and 11 its lower half. Other codes add no body.
        wallBodies = new ArrayList();
        for (int i = 0; i < wallMap.size(); i++) {
            for (int j = 0; j < ((ArrayList) wallMap.get(i)).size(); j++) {
                switch (((Integer) ((ArrayList) wallMap.get(i)).get(j)).intValue()) {
                    case 1:
                    case 10:
                        wallBodies.add(new CenteredSprite((float) j + 0.5F, mapHeight - (float) i - 0.5F, 1.0F, 1.0F, -1));
                        break;
                    case 2:
                        wallBodies.add(new CenteredSprite((float) j + 0.75F, mapHeight - (float) i - 0.5F, 0.5F, 1.0F, -1));
                        break;
                    case 3:
                        wallBodies.add(new CenteredSprite((float) j + 0.25F, mapHeight - (float) i - 0.5F, 0.5F, 1.0F, -1));
                        break;
                    case 4:
                        wallBodies.add(new CenteredSprite((float) j + 0.5F, mapHeight - (float) i - 0.25F, 1.0F, 0.5F, -1));
                        break;
                    case 5:
                    case 11:
                        wallBodies.add(new CenteredSprite((float) j + 0.5F, mapHeight - (float) i - 0.75F, 1.0F, 0.5F, -1));
                }
            }
        }

        eventBodies = new ArrayList();
        for (int i = 0; i < eventMap.size(); i++) {
            for (int j = 0; j < ((ArrayList) eventMap.get(i)).size(); j++) {
                // Empty strings mark cells without an event; every other string, "null" included,
                // gets a body.
                if (!((String) ((ArrayList) eventMap.get(i)).get(j)).equals("")) {
                    eventBodies.add(new TextSprite((float) j + 0.5F, mapHeight - (float) i - 0.5F, 1.0F, 1.0F, (String) ((ArrayList) eventMap.get(i)).get(j), -3));
                }
            }
        }

        mapTipBodies = new ArrayList();
        for (int i = 0; i < mapTipMap.size(); i++) {
            for (int j = 0; j < ((ArrayList) mapTipMap.get(i)).size(); j++) {
                if (!((String) ((ArrayList) mapTipMap.get(i)).get(j)).equals("")) {
                    mapTipBodies.add(new TextSprite((float) j + 0.5F, mapHeight - (float) i - 0.5F, 1.0F, 1.0F, (String) ((ArrayList) mapTipMap.get(i)).get(j), -2));
                }
            }
        }

        // The insertion order matches rebuildPhysics, which repeats these loops after collision or
        // touch edits.
        physicsWorld = new SpatialHashGrid(mapWidth, mapHeight, 10.0F);

        for (int i = 0; i < spriteActors.size(); i++) {
            physicsWorld.insertStaticObject((GameObject) spriteActors.get(i));
        }
        for (int i = 0; i < effectActors.size(); i++) {
            physicsWorld.insertDynamicObject((GameObject) effectActors.get(i));
        }
        for (int i = 0; i < mapTipBodies.size(); i++) {
            physicsWorld.insertStaticObject((GameObject) mapTipBodies.get(i));
        }
        for (int i = 0; i < eventBodies.size(); i++) {
            physicsWorld.insertStaticObject((GameObject) eventBodies.get(i));
        }
        for (int i = 0; i < wallBodies.size(); i++) {
            physicsWorld.insertStaticObject((GameObject) wallBodies.get(i));
        }

        // Each key must exist in GameConfig.flags, since its value is unboxed; an auto event is
        // queued only while its flag is 0.
        timedEvents = new ArrayList();
        for (int i = 0; i < monologueKeys.size(); i++) {
            String flagName = (String) monologueKeys.get(i);
            if (((Integer) GameConfig.flags.get(flagName)).intValue() == 0) {
                timedEvents.add(ScreenScale.loadAutoEvent(stageLoader, stageName, flagName));
            }
        }

        timedIndices = new ArrayList();
        for (int i = 0; i < timedEvents.size(); i++) {
            timedIndices.add(Integer.valueOf(0));
        }

        // With no queued auto event the scene stays in state 1.
        if (timedEvents.size() > 0) {
            startTimedEvents();
        }
    }

    /**
     * Starts the walker's startDown move, up the screen, unless hitTop is set, then clears the
     * character's collision state.
     */
    public void walkUp() {
        if (!mainCharacter.hitTop) {
            mainCharacter.startDown();
            mainCharacter.clearCollisions();
        }
    }

    /**
     * Mirrors walkUp: a downward move calls startUp and is refused while hitBottom, set by the
     * push-back in updateHotspots, remains true.
     */
    public void walkDown() {
        if (!mainCharacter.hitBottom) {
            mainCharacter.startUp();
            mainCharacter.clearCollisions();
        }
    }

    public void walkLeft() {
        if (!mainCharacter.hitLeft) {
            mainCharacter.startLeft();
            mainCharacter.clearCollisions();
        }
    }

    public void walkRight() {
        if (!mainCharacter.hitRight) {
            mainCharacter.startRight();
            mainCharacter.clearCollisions();
        }
    }

    public void stopWalking() {
        mainCharacter.stopMoving();
    }

    public void setRunning() {
        mainCharacter.setRunning();
    }

    public void setWalking() {
        mainCharacter.setWalking();
    }

    /**
     * Sets the attack flag that the next updateHotspots uses to test the examine range against
     * event cells.
     */
    public void examine() {
        mainCharacter.startAttack();
    }

    /**
     * Category 1 makes the main walker speak the entry's event name, which the speech check later
     * matches against [ITEM] keys. Category 2 looks up itemEventContents under name_flagValue,
     * e.g. "key_1", and runs it at once when the header gives 0 delay and 0 duration, otherwise
     * hands it to state 9. A missing script shows the fixed fallback message instead.
     */
    public void handleEvent(SaveData dataEntry) {
        switch (dataEntry.category) {
            case 1:
                mainCharacter.startSpeech(dataEntry.eventName);
                break;
            case 2:
                String key = (new StringBuilder(String.valueOf(dataEntry.eventName))).append("_").append(GameConfig.flags.get(dataEntry.eventName)).toString();
                if (GameConfig.itemEventContents.get(key) != null) {
                    currentScript = (ArrayList) GameConfig.itemEventContents.get(key);
                    // This keeps stateId even if it is already 9, unlike runEventList, which keeps
                    // the earlier returnState in that case.
                    returnState = stateId;
                    eventDelay = Float.parseFloat((String) ((ArrayList) currentScript.get(0)).get(1));
                    eventDuration = Float.parseFloat((String) ((ArrayList) currentScript.get(0)).get(2));
                    scriptElapsed = 0.0F;
                    scriptIndex = 0;

                    if (eventDelay == 0.0F && eventDuration == 0.0F) {
                        // Its own reference: a nested SETEVENT or IFEVENT must not swap the rows.
                        ArrayList script = currentScript;
                        for (int i = 0; i < script.size(); i++) {
                            runCommand((String) ((ArrayList) script.get(i)).get(0), (ArrayList) script.get(i));
                        }
                    } else {
                        stateId = 9;
                    }
                } else {
                    startDialogText(ScreenScale.characterName(mainCharacter.kind), 1, "\u5e76\u6ca1\u6709\u53d1\u751f\u4ec0\u4e48\u7279\u522b\u7684\u4e8b\u3002");
                }
                break;
        }
    }

    /**
     * Skipped in state 9 so that a running timed script keeps its input cleared state;
     * updateWaiting calls this only after stateId has already returned.
     */
    public void resetState() {
        if (stateId != 9) {
            ballPointer = -1;
            ballPressed = false;
            stopWalking();
            padPointer = -1;
            moveUp = false;
            moveDown = false;
            moveLeft = false;
            moveRight = false;
            cancelPointer = -1;
            cancelPressed = false;
        }
    }

    /**
     * Acts only while a direction is held. The ball is released only when no hit flag is set, so
     * after a push-back ballPointer and ballPressed keep their values.
     */
    public void clearEvent() {
        if (moveUp || moveDown || moveRight || moveLeft) {
            if (!mainCharacter.hitTop && !mainCharacter.hitBottom && !mainCharacter.hitLeft && !mainCharacter.hitRight) {
                ballPointer = -1;
                ballPressed = false;
            }
            stopWalking();
            padPointer = -1;
            moveUp = false;
            moveDown = false;
            moveLeft = false;
            moveRight = false;
        }
    }

    /**
     * Per-frame order: world updates, then the state handler, the delayed chase start, dialog
     * timing, fades, sounds, the delayed sound and finally the clocks. State 0 returns before any
     * of it, so even playTime stops.
     */
    public void update(float delta) {
        if (stateId == 0) {
            return;
        }

        // State 12 freezes the world while the fade raises density; the first frame at 1 with the
        // chase still marked active plays bgm 2 once and clears the chase.
        if (stateId == 12) {
            if (density >= 1.0F && catBirdActive) {
                catBirdActive = false;
                GameAssets.playBgm(2, false);
            }
        } else {
            player.advance(delta);
            updateEffects(delta);
            // Effect actors stand still while text is shown; walkers and event checks still run.
            if (!textActive) {
                updateActors(delta);
            }
            updateHotspots(delta);

            switch (stateId) {
                case 9:
                    updateWaiting(delta);
                    break;
                case 10:
                    updateTimed(delta);
                    break;
                case 11:
                    // In state 11 the chase ends on a timer. The check runs before the add, so
                    // catBirdLimit 5 with delta 0.5 ends it on the eleventh frame.
                    if ((catBirdActive || catBirdInitial) && catBirdTimer >= catBirdLimit) {
                        GameAssets.playSound(9);
                        gameCallback.vibrate(-1);
                        removeCharacter(6);
                        catBirdInitial = false;
                        catBirdActive = false;
                        catBirdMode = false;
                    }
                    catBirdTimer += delta;
            }
        }

        // Counts only frames without text. The first frame bgmTimer reaches catBirdDelay places
        // the chasing walker from catBirdMessage and plays catBirdNext, then sound 12.
        if (catBirdInitial && !textActive) {
            bgmTimer += delta;
            if (bgmTimer >= catBirdDelay) {
                catBirdActive = true;
                catBirdInitial = false;

                setChara(catBirdMessage);
                GameAssets.playSound(catBirdNext);
                GameAssets.playSound(12);
            }
        }

        if (textActive) {
            dialogTimer += delta;
        }

        // fadeInRunning lowers density and fadeOutRunning raises it, each stepping by fadeStep
        // once per frame.
        if (fadeInRunning) {
            fadeOutStep(delta);
        }

        if (fadeOutRunning) {
            fadeInStep(delta);
        }

        if (soundActive) {
            updateSounds(delta);
        }

        if (soundFading) {
            updateBgmTimers(delta);
        }

        // Fires on the first frame sceneTime reaches the deadline, before this frame's delta is
        // added.
        if (delayActive && sceneTime >= delayTime) {
            GameAssets.playSound(delayTarget);
            delayActive = false;
        }

        sceneTime += delta;
        frameTime += delta;

        // frameTime is reset to 0 and not reduced by 1, so the overshoot is dropped: with delta
        // 0.3 the fourth frame reaches 1.2, adds one second and discards 0.2.
        if (frameTime >= 1.0F) {
            playTime++;
            frameTime = 0;
        }
    }

    private void updateActors(float delta) {
        for (int i = 0; i < effectActors.size(); i++) {
            ((ActorSprite) effectActors.get(i)).advance(delta);
        }
    }

    /**
     * Replaces the grid and reinserts every body list in constructor order; setCollision and
     * setTouchEvent call this after they rebuild their bodies.
     */
    private void rebuildPhysics() {
        physicsWorld = null;
        physicsWorld = new SpatialHashGrid(mapWidth, mapHeight, 10.0F);

        for (int i = 0; i < spriteActors.size(); i++) {
            physicsWorld.insertStaticObject((GameObject) spriteActors.get(i));
        }

        for (int i = 0; i < effectActors.size(); i++) {
            physicsWorld.insertDynamicObject((GameObject) effectActors.get(i));
        }

        for (int i = 0; i < mapTipBodies.size(); i++) {
            physicsWorld.insertStaticObject((GameObject) mapTipBodies.get(i));
        }

        for (int i = 0; i < eventBodies.size(); i++) {
            physicsWorld.insertStaticObject((GameObject) eventBodies.get(i));
        }

        for (int i = 0; i < wallBodies.size(); i++) {
            physicsWorld.insertStaticObject((GameObject) wallBodies.get(i));
        }
    }

    /**
     * Removing and reinserting each effect actor makes the grid index it by its current position.
     */
    private void updateEffects(float delta) {
        for (int i = 0; i < effectActors.size(); i++) {
            physicsWorld.removeObject((GameObject) effectActors.get(i));
        }

        for (int i = 0; i < effectActors.size(); i++) {
            physicsWorld.insertDynamicObject((GameObject) effectActors.get(i));
        }
    }

    /**
     * For each walker: update it, sort its grid hits by kind, handle the view tween, push-back and
     * catch for the kind 5 walker, run touch, examine and speech events outside state 9, request a
     * path for a chasing kind 6 walker, then add it and nearby scenery to drawList.
     */
    private void updateHotspots(float delta) {
        drawList.clear();

        for (int i = 0; i < characterList.size(); i++) {
            Walker ch = (Walker) characterList.get(i);

            // A kind 6 walker pauses during text only while the chase runs; otherwise it updates
            // every frame.
            if (ch.kind == 6) {
                if (catBirdActive) {
                    if (!textActive) {
                        ch.update(delta);
                    }
                } else {
                    ch.update(delta);
                }
            } else {
                ch.update(delta);
            }

            List hits = physicsWorld.getPotentialColliders(ch);

            ArrayList touchEvents = new ArrayList();
            ArrayList actionTargets = new ArrayList();
            ArrayList pickupItems = new ArrayList();

            // Kind -3 event cells and kind -1 walls matter only for the kind 5 walker; kind -2
            // walk events apply to every walker.
            for (int j = 0; j < hits.size(); j++) {
                switch (((GameObject) hits.get(j)).kind) {
                    case -3:
                        if (ch.kind == 5) {
                            actionTargets.add((TextSprite) hits.get(j));
                        }
                        break;

                    case -2:
                        touchEvents.add((TextSprite) hits.get(j));
                        break;

                    case -1:
                        if (ch.kind == 5) {
                            pickupItems.add((CenteredSprite) hits.get(j));
                        }
                        break;
                }
            }

            ArrayList hits2 = new ArrayList();

            if (ch.kind == 5) {
                mainCharacter = ch;

                // The tween stays within 3.75 horizontally and never above the walker, and at most
                // 4.21875 below it. With the walker at x 10 and the tween at 14.5, dx is 4.5, so
                // the tween moves to 13.75.
                if (stateId == 1 || stateId == 9) {
                    float dx = player.position.x - ch.position.x;

                    if (dx > 3.75F) {
                        player.position.x = ch.position.x + 3.75F;
                    } else if (dx < -3.75F) {
                        player.position.x = ch.position.x - 3.75F;
                    }

                    float dy = player.position.y - ch.position.y;

                    if (dy >= 0.0F) {
                        player.position.y = ch.position.y;
                    } else if (dy < -4.21875F) {
                        player.position.y = ch.position.y - 4.21875F;
                    }
                }

                hits2.clear();

                // Push-back runs only between steps. It tests the wider bubble, takes the nearest
                // overlapping wall, moves the walker to just outside it by 0.12 on the side it
                // faces, and sets the matching hit flag, which blocks walking that way.
                if (!ch.stepping) {
                    for (int j = 0; j < pickupItems.size(); j++) {
                        if (OverlapTester.overlapRectangles(ch.bubble, ((CenteredSprite) pickupItems.get(j)).bounds) == true) {
                            hits2.add(((GameObject) pickupItems.get(j)));
                        }
                    }

                    if (hits2.size() > 0) {
                        CenteredSprite pickup = (CenteredSprite) ScreenScale.findNearest(ch, hits2);

                        switch (ch.direction) {
                            case 1:
                            case 5:
                                if (pickup.position.y > ch.bodyBounds.lowerLeft.y + 0.3F) {
                                    ch.position.y = pickup.position.y - pickup.halfHeight
                                            + (ch.frame.offsetY - ch.bodyBounds.height) - 0.12F;
                                    mainCharacter.hitTop = true;
                                }
                                break;

                            case 2:
                            case 6:
                                if (pickup.position.y < ch.bodyBounds.lowerLeft.y + 0.3F) {
                                    ch.position.y = pickup.position.y + pickup.halfHeight + ch.frame.offsetY + 0.12F;
                                    mainCharacter.hitBottom = true;
                                }
                                break;

                            case 3:
                            case 7:
                                // For example, facing left (3) into a wall centred at x 4 with
                                // halfWidth 0.5 puts the walker at x 4 + 0.5 + 0.6 + 0.12 = 5.22.
                                if (pickup.position.x < ch.bodyBounds.lowerLeft.x + 0.6F) {
                                    ch.position.x = pickup.position.x + pickup.halfWidth + 0.6F + 0.12F;
                                    mainCharacter.hitLeft = true;
                                }
                                break;

                            case 4:
                            case 8:
                                if (pickup.position.x > ch.bodyBounds.lowerLeft.x + 0.6F) {
                                    ch.position.x = pickup.position.x - pickup.halfWidth - 0.6F - 0.12F;
                                    mainCharacter.hitRight = true;
                                }
                                break;
                        }

                        // Stops the held movement so the walker does not press on into the wall
                        // next frame.
                        clearEvent();
                    }
                }

                // Catching only happens during a chase, never in state 10, and in state 11 only
                // once owlNearby is set. Density then rises by 0.004 per frame, so going from 0 to
                // 1 takes 250 frames. State 12 plays bgm 2 once it reaches 1.
                if (catBirdActive && stateId != 10 && (stateId != 11 || owlNearby)) {
                    Walker bird = ScreenScale.findCharacter("\u732b\u5934\u9e70\u4e4b\u5934", characterList);

                    if (bird != null && OverlapTester.overlapRectangles(ch.bodyBounds, bird.bodyBounds)) {
                        // Same settings as SETDEAD 0, plus vibration, silence and sound 12;
                        // density rises 0.004 per frame from its current value.
                        fadeOutRunning = true;
                        fadeStep = 0.004F;
                        fadeTarget = 1.0F;
                        playerFrame = 1;

                        gameCallback.vibrate(2);
                        GameAssets.stopAllBgm();
                        GameAssets.playSound(12);
                        stateId = 12;
                    }
                }
            }

            // In state 9 the timed script alone controls events: nothing here fires.
            if (stateId != 9) {
                hits2.clear();

                for (int j = 0; j < touchEvents.size(); j++) {
                    if (OverlapTester.overlapRectangles(ch.bodyBounds, ((TextSprite) touchEvents.get(j)).bounds) == true) {
                        hits2.add(((GameObject) touchEvents.get(j)));
                    }
                }

                if (hits2.size() > 0) {
                    TextSprite touch = (TextSprite) ScreenScale.findNearest(ch, hits2);

                    // In state 10 only walk events whose text contains CHANGECOS fire. The key
                    // joins the text and its flag, e.g. "door_2", and becomes "door_null" if the
                    // flag is missing.
                    if (stateId != 10 || stateId == 10 && touch.text.indexOf("CHANGECOS") != -1) {
                        String key = (new StringBuilder(String.valueOf(touch.text))).append("_").append(GameConfig.flags.get(touch.text)).toString();
                        pendingEvents.clear();
                        pendingEvents.add(key);

                        // Other walkers fire only CHANGECOS cells, and the stepping walker becomes
                        // currentEvent, so CHANGECOS changes that walker's costume.
                        if (ch.kind == 5 || touch.text.indexOf("CHANGECOS") != -1) {
                            runEventList(pendingEvents, ch, 1);
                        }
                    }
                }

                hits2.clear();

                // The attack flag is consumed this frame even when nothing is in range.
                if (ch.attacking) {
                    for (int j = 0; j < actionTargets.size(); j++) {
                        if (OverlapTester.overlapRectangles(ch.effect, ((TextSprite) actionTargets.get(j)).bounds) == true) {
                            hits2.add(((GameObject) actionTargets.get(j)));
                        }
                    }

                    ch.stopAttack();

                    if (hits2.size() > 0) {
                        TextSprite action = (TextSprite) ScreenScale.findNearest(mainCharacter, hits2);

                        // The cell value "null" means nothing to examine. Only the part before
                        // "||" is used, and text containing [ITEM] is left to the speech check.
                        if (!action.text.equals("null")) {
                            String textKey = action.text;

                            if (textKey.indexOf("||") != -1) {
                                textKey = textKey.substring(0, action.text.indexOf("||"));
                            }

                            if (textKey.indexOf("[ITEM]") == -1) {
                                String key = (new StringBuilder(String.valueOf(textKey))).append("_").append(GameConfig.flags.get(textKey)).toString();
                                pendingEvents.clear();
                                pendingEvents.add(key);
                                runEventList(pendingEvents, mainCharacter, 2);
                            }
                        }
                    }
                }

                hits2.clear();

                // The speech is consumed this frame. Only text containing "||" is split. Each
                // segment that contains [ITEM] becomes a candidate key, for example "[ITEM]key_0",
                // and runEventList mode 3 accepts only the one equal to the character's message.
                if (ch.speaking) {
                    for (int j = 0; j < actionTargets.size(); j++) {
                        if (OverlapTester.overlapRectangles(ch.effect, ((TextSprite) actionTargets.get(j)).bounds) == true) {
                            hits2.add(((GameObject) actionTargets.get(j)));
                        }
                    }

                    ch.stopSpeech();

                    if (hits2.size() > 0) {
                        TextSprite speech = (TextSprite) ScreenScale.findNearest(mainCharacter, hits2);

                        if (!speech.text.equals("null")) {
                            String text = speech.text;
                            pendingEvents.clear();

                            if (text.indexOf("||") != -1) {
                                int offset = 0;

                                while (offset < text.length()) {
                                    int splitEnd = text.indexOf("||", offset);

                                    if (splitEnd == -1) {
                                        splitEnd = text.length();
                                    }

                                    String segment = text.substring(offset, splitEnd);
                                    offset = splitEnd + 2;

                                    if (segment.indexOf("[ITEM]") != -1) {
                                        String key = (new StringBuilder(String.valueOf(segment)))
                                                .append("_").append(GameConfig.flags.get(segment)).toString();
                                        pendingEvents.add(key);
                                    }
                                }
                            }

                            // Text without "||" leaves pendingEvents empty and so shows the
                            // fallback message.
                            if (pendingEvents.size() > 0) {
                                runEventList(pendingEvents, mainCharacter, 3);
                            } else {
                                startDialogText(ScreenScale.characterName(mainCharacter.kind),
                                        1, "\u5e76\u6ca1\u6709\u53d1\u751f\u4ec0\u4e48\u7279\u522b\u7684\u4e8b\u3002");
                            }
                        }
                    } else {
                        startDialogText(ScreenScale.characterName(mainCharacter.kind),
                                1, "\u5e76\u6ca1\u6709\u53d1\u751f\u4ec0\u4e48\u7279\u522b\u7684\u4e8b\u3002");
                    }
                }
            }

            // The owl looks for a path from the nearest free tile to the player's nearest free tile
            if (ch.kind == 6 && catBirdActive && !ch.followingPath && !pathFinder.running) {
                // A path is requested only while the chase runs, the walker has no current path
                // and the path finder is idle. The start tile is moved off a blocked cell by
                // trying the row above, then below, then right, then left, and the first free cell
                // wins. Codes 0 and 10 count as free. Cells are wallMap rows (mapHeight - y) and
                // columns, truncated as Walker reads them.
                int staticdx = (int) ch.position.x;
                int staticdy = (int) (mapHeight - ch.position.y);

                try {
                    if (((Integer) ((ArrayList) wallMap.get(staticdy)).get(staticdx)).intValue() == 0
                            || ((Integer) ((ArrayList) wallMap.get(staticdy)).get(staticdx)).intValue() == 10) {

                    } else if (((Integer) ((ArrayList) wallMap.get(staticdy - 1)).get(staticdx)).intValue() == 0
                            || ((Integer) ((ArrayList) wallMap.get(staticdy - 1)).get(staticdx)).intValue() == 10) {
                        --staticdy;
                    } else if (((Integer) ((ArrayList) wallMap.get(staticdy + 1)).get(staticdx)).intValue() == 0
                            || ((Integer) ((ArrayList) wallMap.get(staticdy + 1)).get(staticdx)).intValue() == 10) {
                        ++staticdy;
                    } else if (((Integer) ((ArrayList) wallMap.get(staticdy)).get(staticdx + 1)).intValue() == 0
                            || ((Integer) ((ArrayList) wallMap.get(staticdy)).get(staticdx + 1)).intValue() == 10) {
                        ++staticdx;
                    } else if (((Integer) ((ArrayList) wallMap.get(staticdy)).get(staticdx - 1)).intValue() == 0
                            || ((Integer) ((ArrayList) wallMap.get(staticdy)).get(staticdx - 1)).intValue() == 10) {
                        --staticdx;
                    }
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }

                // The target tile is searched in the same order as the start tile (row above,
                // below, right, left), and the first free neighbour is used. If the tile is free,
                // or none of its neighbours is, it stays. An out-of-range neighbour ends the
                // search with the tile unchanged.
                int mx = (int) mainCharacter.position.x;
                int my = (int) (mapHeight - mainCharacter.position.y);
                int mdx = mx;
                int mdy = my;

                try {
                    if (((Integer) ((ArrayList) wallMap.get(my)).get(mx)).intValue() != 0
                            && ((Integer) ((ArrayList) wallMap.get(my)).get(mx)).intValue() != 10) {
                        if (((Integer) ((ArrayList) wallMap.get(my - 1)).get(mx)).intValue() != 0
                                && ((Integer) ((ArrayList) wallMap.get(my - 1)).get(mx)).intValue() != 10) {
                            if (((Integer) ((ArrayList) wallMap.get(my + 1)).get(mx)).intValue() != 0
                                    && ((Integer) ((ArrayList) wallMap.get(my + 1)).get(mx)).intValue() != 10) {
                                if (((Integer) ((ArrayList) wallMap.get(my)).get(mx + 1)).intValue() != 0
                                        && ((Integer) ((ArrayList) wallMap.get(my)).get(mx + 1)).intValue() != 10) {
                                    if (((Integer) ((ArrayList) wallMap.get(my)).get(mx - 1)).intValue() == 0
                                            || ((Integer) ((ArrayList) wallMap.get(my)).get(mx - 1)).intValue() == 10) {
                                        --mx;
                                        mdx = mx;
                                    }
                                } else {
                                    ++mx;
                                    mdx = mx;
                                }
                            } else {
                                ++my;
                                mdy = my;
                            }
                        } else {
                            --my;
                            mdy = my;
                        }
                    }
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }

                // Nodes are (column, row) in wallMap terms; navigateTo gets mapHeight to turn rows
                // back into world y.
                Node target = new Node(mdx, mdy);
                Node chaser = new Node(staticdx, staticdy);

                ArrayList path = pathFinder.findPath(pathGrid, chaser, target);
                ch.navigateTo(mapHeight, path, chaser, target);
            }

            drawList.add(ch);

            // A tile is drawn when its bottom lies below the walker's bottom by less than 16.875.
            // A walker bottom at 20 takes tiles with bottoms from just above 3.125 up to just
            // below 20; contains() stops a tile being added twice.
            for (int j = 0; j < spriteActors.size(); j++) {
                IndexedSprite tile = (IndexedSprite) spriteActors.get(j);

                if (ch.bodyBounds.lowerLeft.y > tile.bounds.lowerLeft.y
                        && ch.bodyBounds.lowerLeft.y - 16.875F < tile.bounds.lowerLeft.y
                        && !drawList.contains(tile)) {
                    drawList.add(tile);
                }
            }

            for (int j = 0; j < effectActors.size(); j++) {
                ActorSprite effect = (ActorSprite) effectActors.get(j);

                if (!drawList.contains(effect)) {
                    drawList.add(effect);
                }
            }
        }

        // With every walker, tile and effect collected, one sort sets the draw order for the
        // frame.
        Collections.sort(drawList, zComparator);
    }

    private void updateWaiting(float delta) {
        if (scriptElapsed >= eventDelay) {
            // The rows run once: scriptIndex passes them before they run. The loop keeps its own
            // reference, so a nested SETEVENT or IFEVENT that starts a timed script takes over.
            ArrayList script = currentScript;
            int first = scriptIndex;
            scriptIndex = script.size();
            for (int i = first; i < script.size(); i++) {
                runCommand((String) ((ArrayList) script.get(i)).get(0), (ArrayList) script.get(i));
            }
        }

        // The duration is checked on the same frame as the delay: with delay 0.5 and duration 2
        // the rows run once scriptElapsed reaches 0.5 and the state returns once it reaches 2.
        if (scriptElapsed >= eventDuration) {
            stateId = returnState;
            resetState();
        }

        scriptElapsed += delta;
    }

    /**
     * Each script runs its steps in list order from its saved index; a step runs on the first
     * frame eventTimer reaches its header time, and each step run adds one to that script's index.
     * With steps at 0 and 1.5, the first runs on entry and the second once 1.5 seconds without
     * text have passed. This method never changes stateId itself.
     */
    private void updateTimed(float delta) {
        if (!textActive) {
            for (int i = 0; i < timedEvents.size(); i++) {
                for (int j = ((Integer) timedIndices.get(i)).intValue(); j < ((ArrayList) timedEvents.get(i)).size(); j++) {
                    float duration = Float.parseFloat((String) ((ArrayList) ((ArrayList) ((ArrayList) timedEvents.get(i)).get(j)).get(0)).get(1));

                    if (eventTimer >= duration) {
                        for (int k = 1; k < ((ArrayList) ((ArrayList) timedEvents.get(i)).get(j)).size(); k++) {
                            runCommand(
                                    (String) ((ArrayList) ((ArrayList) ((ArrayList) timedEvents.get(i)).get(j)).get(k)).get(0),
                                    (ArrayList) ((ArrayList) ((ArrayList) timedEvents.get(i)).get(j)).get(k));
                        }

                        timedIndices.set(i, Integer.valueOf(((Integer) timedIndices.get(i)).intValue() + 1));
                    }
                }
            }

            eventTimer += delta;
        }
    }

    // Start all auto-events at timer=0 on map entry
    private void startTimedEvents() {
        // Keeps the auto events the constructor queued and starts them all at time 0.
        mainCharacter.stopMoving();
        stateId = 10;
        eventTimer = 0.0F;
    }

    /**
     * Unlike startTimedEvents, this replaces every queued auto event with the single named one and
     * restarts the clock.
     */
    private void startAutoEvent(String eventId) {
        mainCharacter.stopMoving();
        stateId = 10;
        eventTimer = 0.0F;

        timedIndices.clear();
        timedIndices.add(Integer.valueOf(0));

        timedEvents.clear();
        timedEvents.add(ScreenScale.loadAutoEvent(stageLoader, stageName, eventId));
    }

    //  Run a list of named scripts from the map event system
    public void runEventList(ArrayList keys, Walker character, int mode) {
        // Called again by SETEVENT, IFEVENT and MOVESTATUNE from inside a running script.
        ArrayList runningScript = currentScript;
        boolean started = false;
        boolean rejected = false;

        // Keys are tried in order, and the first one with a script starts it and ends the loop, so
        // one call runs at most one script.
        for (int i = 0; i < keys.size(); i++) {
            String key = (String) keys.get(i);
            boolean validScript = true;

            // In mode 3 a key must equal the character's message and have a script. Otherwise it
            // counts as rejected.
            if (mode == 3) {
                if (!key.equals(character.message)) {
                    validScript = false;
                    rejected = true;
                } else {
                    currentScript = (ArrayList) scriptMap.get(key);
                    if (currentScript == null) {
                        validScript = false;
                        rejected = true;
                    }
                }
            }

            // If we are still interested in this event, set up the script context and execute it
            if (validScript && scriptMap.get(key) != null) {
                switch (mode) {
                    case 1:
                        currentScript = (ArrayList) scriptMap.get(key);
                        break;

                    case 2:
                        currentScript = (ArrayList) scriptMap.get(key);
                        break;

                    case 5:
                        currentScript = (ArrayList) scriptMap.get(key);
                        break;
                }

                // Row 0 of a script is a header whose cells 1 and 2 hold the delay and duration.
                // returnState lets updateWaiting restore the caller's state afterwards.
                // Only a timed script sets them: an immediate one leaves them, and currentScript, to
                // the script it was started from.
                currentEvent = character;
                ArrayList script = currentScript;
                float delay = Float.parseFloat((String) ((ArrayList) script.get(0)).get(1));
                float duration = Float.parseFloat((String) ((ArrayList) script.get(0)).get(2));

                if (delay == 0.0F && duration == 0.0F) {
                    // No delay or duration: execute the script immediately
                    if (mode != 1) {
                        stopWalking();
                    }
                    for (int j = 0; j < script.size(); j++) {
                        runCommand((String) ((ArrayList) script.get(j)).get(0), (ArrayList) script.get(j));
                    }
                    // Unless a nested timed script took over, the running one gets its rows back.
                    if (currentScript == script) {
                        currentScript = runningScript;
                    }
                } else {
                    // Timed script: wait for the delay before executing. Started from inside a
                    // timed script, it returns to that script's state, not to 9 for ever.
                    returnState = stateId == 9 ? returnState : stateId;
                    eventDelay = delay;
                    eventDuration = duration;
                    scriptElapsed = 0.0F;
                    scriptIndex = 0;
                    stateId = 9;
                }

                started = true;
                break;
            }
        }

        // The fallback message appears only when mode 3 rejected keys and nothing started; a
        // missing script in modes 1 and 2 does nothing at all.
        if (!started && rejected) {
            startDialogText(ScreenScale.characterName(mainCharacter.kind),
                    1, "\u5e76\u6ca1\u6709\u53d1\u751f\u4ec0\u4e48\u7279\u522b\u7684\u4e8b\u3002");
        }
    }

    // Execute a single script command
    private void runCommand(String cmd, ArrayList args) {
        // Cell 0 of args is the command name and its arguments start at index 1, all as strings.
        // Unknown names are ignored. CAMERAMOVE reads target x, target y and two more values
        // passed straight to player.startMove.
        if (cmd.equals("SETFLAG")) {
            setFlag(args);
        } else if (cmd.equals("EFFECT")) {
            setEffect(args);
        } else if (cmd.equals("MONOLOGUE")) {
            showMonologue(args);
        } else if (cmd.equals("DELMONOLOGUE")) {
            deleteMonologue(args);
        } else if (cmd.equals("PLAYBGM")) {
            playBgm(args);
        } else if (cmd.equals("STOPBGM")) {
            stopBgm(args);
        } else if (cmd.equals("CAMERAMOVE")) {
            float tx = Float.parseFloat((String) args.get(1));
            float ty = Float.parseFloat((String) args.get(2));
            float st = Float.parseFloat((String) args.get(3));
            float interp = Float.parseFloat((String) args.get(4));
            player.startMove(tx, ty, st, interp);
        } else if (cmd.equals("MESSAGE")) {
            messageType = 1;
            startMessage(Integer.parseInt((String) args.get(1)));
        } else if (cmd.equals("ITEMMESSAGE")) {
            messageType = 2;
            startMessage(Integer.parseInt((String) args.get(1)));
        } else if (cmd.equals("ACTION")) {
            runAction(args);
        } else if (cmd.equals("CHANGECOS")) {
            int costume = (int) Float.parseFloat((String) args.get(1));
            boolean revert = Boolean.parseBoolean((String) args.get(2));
            currentEvent.setVariant(costume, revert);
        } else if (cmd.equals("PLAYSOUND")) {
            playSound(args);
        } else if (cmd.equals("DELAYSOUND")) {
            delaySound(args);
        } else if (cmd.equals("VIBRATION")) {
            gameCallback.vibrate(Integer.parseInt((String) args.get(1)));
        } else if (cmd.equals("VIBTIME")) {
            gameCallback.vibrateFor(Integer.parseInt((String) args.get(1)));
        } else if (cmd.equals("SETMAPTIP")) {
            setMapTip(args);
        } else if (cmd.equals("SETCOLLISION")) {
            setCollision(args);
        } else if (cmd.equals("SETTOUCHEVENT")) {
            setTouchEvent(args);
        } else if (cmd.equals("SETCHARA")) {
            setChara(args);
        } else if (cmd.equals("DELCHARA")) {
            removeCharacter(ScreenScale.characterId((String) args.get(1)));
        } else if (cmd.equals("CHANGEMAP")) {
            changeMap(args);
        } else if (cmd.equals("STATE")) {
            stateId = Integer.parseInt((String) args.get(1));
        } else if (cmd.equals("AUTOEVENT")) {
            startAutoEvent((String) args.get(1));
        } else if (cmd.equals("ADDITEM")) {
            addItem(args);
        } else if (cmd.equals("REMOVEITEM")) {
            removeItem(args);
        } else if (cmd.equals("REWRITEITEMFLAG")) {
            rewriteItemFlag(args);
        } else if (cmd.equals("OBJACTION")) {
            objectAction(args);
        } else if (cmd.equals("CHASE")) {
            chaseCommand(args);
        } else if (cmd.equals("SELECT")) {
            selectCommand(args);
        } else if (cmd.equals("SETEVENT")) {
            setEventCommand(args);
        } else if (cmd.equals("IFEVENT")) {
            ifEventCommand(args);
        } else if (cmd.equals("DETAILSCREEN")) {
            detailScreen(args);
        } else if (cmd.equals("SETDEAD")) {
            setDead(args);
        } else if (cmd.equals("MOVESTATUNE")) {
            moveStatUnE(args);
        } else if (cmd.equals("ENDROLL")) {
            showEndRoll();
        }
    }

    /**
     * Cell 2 containing "++" or "--" anywhere adds or subtracts one; any other text is parsed as
     * the new value, e.g. "3". The flag must already exist, because its old value is unboxed
     * first.
     */
    private void setFlag(ArrayList args) {
        String flag = (String) args.get(1);
        int value = ((Integer) GameConfig.flags.get(flag)).intValue();

        if (((String) args.get(2)).indexOf("++") != -1) {
            value++;
        } else if (((String) args.get(2)).indexOf("--") != -1) {
            value--;
        } else {
            value = Integer.parseInt((String) args.get(2));
        }

        GameConfig.flags.put(flag, Integer.valueOf(value));
    }

    /**
     * fadein and fadeout also set playerFrame, the per-frame step and the target; density sets the
     * value at once with no fade.
     */
    private void setEffect(ArrayList args) {
        String effect = (String) args.get(1);

        if (effect.equals("fadein") || effect.equals("fadeout")) {
            playerFrame = Integer.parseInt((String) args.get(2));
            fadeStep = Float.parseFloat((String) args.get(3));
            fadeTarget = Float.parseFloat((String) args.get(4));

            if (effect.equals("fadein")) {
                fadeInRunning = true;
            } else {
                fadeOutRunning = true;
            }
        } else if (effect.equals("density")) {
            density = Float.parseFloat((String) args.get(2));
        }
    }

    /**
     * Runs while fadeInRunning is set and lowers density. From 1 with step 0.25 and target 0 it
     * takes four frames (0.75, 0.5, 0.25, 0); the last one clamps to the target and clears the
     * flag.
     */
    private void fadeOutStep(float delta) {
        density -= fadeStep;

        if (density <= fadeTarget) {
            density = fadeTarget;
            fadeInRunning = false;
        }
    }

    /**
     * Runs while fadeOutRunning is set and raises density to fadeTarget the same way, clamping on
     * the frame it reaches or passes it.
     */
    private void fadeInStep(float delta) {
        density += fadeStep;

        if (density >= fadeTarget) {
            density = fadeTarget;
            fadeOutRunning = false;
        }
    }

    private void playBgm(ArrayList args) {
        GameAssets.playBgm(Integer.parseInt((String) args.get(1)), Boolean.parseBoolean((String) args.get(2)));
    }

    private void stopBgm(ArrayList args) {
        GameAssets.stopBgm(Integer.parseInt((String) args.get(1)));
    }

    /**
     * Cell 1 indexes itemNames, cell 2 is the volume and cell 3 the per-frame rise; the timer
     * starts at 0.
     */
    private void showMonologue(ArrayList args) {
        int index = Integer.parseInt((String) args.get(1));
        soundNames.add((String) itemNames.get(index));
        soundVolumes.add(Float.valueOf(Float.parseFloat((String) args.get(2))));
        soundFades.add(Float.valueOf(Float.parseFloat((String) args.get(3))));
        soundTimers.add(Float.valueOf(0.0F));
        soundActive = true;
    }

    /**
     * Each timer below 1 gains its own rise per frame and may end above 1: with rise 0.3 it goes
     * 0.3, 0.6, 0.9, 1.2 and stops.
     */
    private void updateSounds(float delta) {
        for (int i = 0; i < soundNames.size(); i++) {
            float t = ((Float) soundTimers.get(i)).floatValue();
            float fad = ((Float) soundFades.get(i)).floatValue();

            if (t < 1.0F) {
                soundTimers.set(i, Float.valueOf(fad + t));
            }
        }
    }

    /**
     * Stops the rise and starts a shared fall at the given rate on every entry.
     */
    private void deleteMonologue(ArrayList args) {
        soundFadeRate = Float.parseFloat((String) args.get(1));
        soundActive = false;
        soundFading = true;
    }

    /**
     * The test reads the timer from before the step, so clearing happens one frame after it
     * reaches 0: 1.2 at rate 0.5 goes 0.7, 0.2, -0.3, and the next frame clears all four lists at
     * once and ends the fade.
     */
    private void updateBgmTimers(float delta) {
        for (int i = 0; i < soundNames.size(); i++) {
            float t = ((Float) soundTimers.get(i)).floatValue();

            if (t > 0.0F) {
                soundTimers.set(i, Float.valueOf(t - soundFadeRate));
            }

            if (t <= 0.0F) {
                soundNames.clear();
                soundVolumes.clear();
                soundFades.clear();
                soundTimers.clear();
                soundFading = false;
                break;
            }
        }
    }

    //  Message handling
    private void startMessage(int idx) {
        messageArgs = new ArrayList();
        switch (messageType) {
            case 1:
                messageArgs = (ArrayList) monologueTexts.get(idx);
                break;

            case 2:
                messageArgs = (ArrayList) GameConfig.itemMessages.get(idx);
                break;
        }

        // messageType is kept, so a chained ITEMMESSAGE continues in the item table. MESSAGE and
        // SELECT set it back to 1 themselves.
        dialogTimer = 0.0f;
        // For example, characterId 2 and face 3 give dialogX 3 + 10 - 4 = 9.
        int offset = (ScreenScale.characterId((String) messageArgs.get(0)) * 5) - 4;
        dialogX = Integer.parseInt((String) messageArgs.get(1)) + offset;
        dialogSpeaker = (String) messageArgs.get(0);

        // This speaker name is shown as GameConfig.playerName.
        if (dialogSpeaker.equals("\u5fd7\u8d35")) {
            dialogSpeaker = GameConfig.playerName;
        }

        String text = (String) messageArgs.get(2);
        messagePages.clear();
        messagePages = ScreenScale.splitPages(text);
        dialogLine = (String) messagePages.get(0);
        // Opening text pauses timed events and the chase start until finishDialog closes it.
        textActive = true;
    }

    /**
     * Builds a one-off row whose chain flag is false, so finishDialog closes it after its last
     * page.
     */
    public void startDialogText(String speaker, int face, String text) {
        messageArgs = new ArrayList();
        messageArgs.add(speaker);
        messageArgs.add(Integer.toString(face));
        messageArgs.add(text);
        messageArgs.add(Boolean.toString(false));
        dialogTimer = 0.0f;
        int offset = (ScreenScale.characterId((String) messageArgs.get(0)) * 5) - 4;
        dialogX = Integer.parseInt((String) messageArgs.get(1)) + offset;
        dialogSpeaker = (String) messageArgs.get(0);

        if (dialogSpeaker.equals("\u5fd7\u8d35")) {
            dialogSpeaker = GameConfig.playerName;
        }

        String pageText = (String) messageArgs.get(2);
        messagePages.clear();
        messagePages = ScreenScale.splitPages(pageText);
        dialogLine = (String) messagePages.get(0);
        textActive = true;
    }

    /**
     * Acts only once the line is fully typed: with textSpeed 0.05 and a 20-character line that
     * takes 1 second of dialogTimer. It then shows the next page, chains to the message in cell 4
     * from the same table, or closes the dialog unless a choice is pending.
     */
    public void finishDialog() {
        if (dialogTimer >= GameConfig.textSpeed * (float) dialogLine.length()) {

            if (messagePages.size() >= 2) {
                dialogTimer = 0.0f;
                messagePages.remove(0);
                dialogLine = (String) messagePages.get(0);
            } else if (messagePages.size() > 0 && Boolean.parseBoolean((String) messageArgs.get(3))) {
                dialogTimer = 0.0f;
                startMessage(Integer.parseInt((String) messageArgs.get(4)));
            } else if (!choiceActive) {
                // Outside a timed script, closing the dialog also stops the main walker.
                if (stateId != 9) {
                    stopWalking();
                }

                dialogTimer = 0.0f;
                messagePages.clear();
                textActive = false;
            }
        }
    }

    //  ACTION script command
    private void runAction(ArrayList args) {
        // A missing character, or any NullPointerException thrown inside applyCommand, ends the
        // command with no effect.
        Walker target = ScreenScale.findCharacter((String) args.get(1), characterList);

        try {
            target.applyCommand(args);
        } catch (NullPointerException ex) {
        }
    }

    private void playSound(ArrayList args) {
        GameAssets.playSound(Integer.parseInt((String) args.get(1)));
    }

    /**
     * For example, sceneTime 12 with a delay of 1.5 plays the sound on the first frame sceneTime
     * reaches 13.5.
     */
    private void delaySound(ArrayList args) {
        delayTarget = Integer.parseInt((String) args.get(1));
        delayTime = Float.parseFloat((String) args.get(2)) + sceneTime;
        delayActive = true;
    }

    //  SETMAPTIP: overwrite map tips and update the objects placed by them
    private void setMapTip(ArrayList args) {
        // Each argument has the form layer~x~y=tile, e.g. "0~4~7=1023", which puts code 1023 at
        // column 4, row 7 of layer 0 and adds an IndexedSprite of index 23.
        for (int i = 1; i < args.size(); i++) {
            // Format: layer~x~y=newTileID
            int tl = ((String) args.get(i)).indexOf("~");
            int layer = Integer.parseInt(((String) args.get(i)).substring(0, tl));
            int tl2 = ((String) args.get(i)).indexOf("~", tl + 1);
            int x = Integer.parseInt(((String) args.get(i)).substring(tl + 1, tl2));
            int tl3 = ((String) args.get(i)).indexOf("=", tl2 + 1);
            int y = Integer.parseInt(((String) args.get(i)).substring(tl2 + 1, tl3));
            int newTile = Integer.parseInt(((String) args.get(i)).substring(tl3 + 1));

            int oldTile = ((Integer) ((ArrayList) ((ArrayList) tileLayers.get(layer)).get(y)).get(x)).intValue();

            // Overwrite the tile in local maptips
            ((ArrayList) ((ArrayList) tileLayers.get(layer)).get(y)).set(x, Integer.valueOf(newTile));

            // Objects are removed only when the new code is 0: effects by type, wherever they are,
            // and tiles by matching index and position. Writing a non-zero code over an object
            // adds the new one beside it.
            if (newTile == 0) {
                if (oldTile > 2000) {
                    ActorSprite actor = new ActorSprite((float) x + 0.5F, mapHeight - (float) y - 0.5F,
                            0.0F, 0.0F, oldTile - 2000);
                    for (int j = 0; j < effectActors.size(); j++) {
                        if (actor.type == ((ActorSprite) effectActors.get(j)).type) {
                            effectActors.remove(j--);
                        }
                    }
                } else if (oldTile > 1000 && oldTile < 2000) {
                    int typ = oldTile - 1000;
                    IndexedSprite t;

                    try {
                        Sprite sprite = (Sprite) GameAssets.charaTiles.get(typ);
                        t = new IndexedSprite((float) x + sprite.offsetX, mapHeight - (float) y - sprite.offsetY,
                                sprite.width, sprite.height, typ, -4);
                    } catch (ClassCastException ex) {
                        Sprite sprite = ((FrameAnimation) GameAssets.charaTiles.get(typ)).frameAt(0.0F, 1);
                        t = new IndexedSprite((float) x + sprite.offsetX, mapHeight - (float) y - sprite.offsetY,
                                sprite.width, sprite.height, typ, -4);
                    }
                    for (int j = 0; j < spriteActors.size(); j++) {
                        if (t.index == ((IndexedSprite) spriteActors.get(j)).index
                                && t.position.x == ((IndexedSprite) spriteActors.get(j)).position.x
                                && t.position.y == ((IndexedSprite) spriteActors.get(j)).position.y) {
                            spriteActors.remove(j--);
                        }
                    }
                }
            }

            if (newTile > 2000) {
                effectActors.add(new ActorSprite((float) x + 0.5F, mapHeight - (float) y - 0.5F,
                        0.0F, 0.0F, newTile - 2000));
            } else if (newTile > 1000 && newTile < 2000) {
                int typ = newTile - 1000;
                Sprite si;

                try {
                    si = (Sprite) GameAssets.charaTiles.get(typ);
                } catch (ClassCastException ex) {
                    // Animated tiles 78, 293 and 308 are sized from mode 0 and every other one
                    // from mode 1; sceneTime restarts at 0 on this path.
                    int mode;
                    sceneTime = 0.0F;

                    switch (typ) {
                        case 78:
                        case 293:
                        case 308:
                            mode = 0;
                            break;

                        default:
                            mode = 1;
                            break;
                    }
                    si = ((FrameAnimation) GameAssets.charaTiles.get(typ)).frameAt(0.0F, mode);
                }

                spriteActors.add(new IndexedSprite((float) x + si.offsetX, mapHeight - (float) y - si.offsetY,
                        si.width, si.height, typ, -4));
            }
        }
    }

    /**
     * Each argument has the form col~row=code, e.g. "3~22=1". wallMap is edited first, then the
     * wall bodies, the path Graph and the grid are all rebuilt from it.
     */
    private void setCollision(ArrayList args) {
        for (int i = 1; i < args.size(); i++) {
            int tl = ((String) args.get(i)).indexOf("~", 0);
            int col = Integer.parseInt(((String) args.get(i)).substring(0, tl));
            tl++;
            int tl2 = ((String) args.get(i)).indexOf("=", tl);
            int row = Integer.parseInt(((String) args.get(i)).substring(tl, tl2));
            int newTile = Integer.parseInt(((String) args.get(i)).substring(tl2 + 1));

            ((ArrayList) wallMap.get(row)).set(col, Integer.valueOf(newTile));
        }

        wallBodies = new ArrayList();

        for (int i = 0; i < wallMap.size(); i++) {
            for (int j = 0; j < ((ArrayList) wallMap.get(i)).size(); j++) {
                switch (((Integer) ((ArrayList) wallMap.get(i)).get(j)).intValue()) {
                    case 1:
                    case 10:
                        wallBodies.add(new CenteredSprite((float) j + 0.5F, mapHeight - (float) i - 0.5F,
                                1.0F, 1.0F, -1));
                        break;

                    case 2:
                        wallBodies.add(new CenteredSprite((float) j + 0.75F, mapHeight - (float) i - 0.5F,
                                0.5F, 1.0F, -1));
                        break;

                    case 3:
                        wallBodies.add(new CenteredSprite((float) j + 0.25F, mapHeight - (float) i - 0.5F,
                                0.5F, 1.0F, -1));
                        break;

                    case 4:
                        wallBodies.add(new CenteredSprite((float) j + 0.5F, mapHeight - (float) i - 0.25F,
                                1.0F, 0.5F, -1));
                        break;

                    case 5:
                    case 11:
                        wallBodies.add(new CenteredSprite((float) j + 0.5F, mapHeight - (float) i - 0.75F,
                                1.0F, 0.5F, -1));
                        break;
                }
            }
        }

        gridWidth = ((ArrayList) wallMap.get(0)).size();
        gridHeight = wallMap.size();
        gridSize = gridWidth * gridHeight;

        String[] wallData = new String[gridSize];
        int statictile = 0;

        for (int i = 0; i < wallMap.size(); i++) {
            for (int j = 0; j < ((ArrayList) wallMap.get(i)).size(); j++) {
                if (((Integer) ((ArrayList) wallMap.get(i)).get(j)).intValue() != 0
                        && ((Integer) ((ArrayList) wallMap.get(i)).get(j)).intValue() != 10) {
                    wallData[statictile] = "#";
                } else {
                    wallData[statictile] = " ";
                }

                ++statictile;
            }
        }

        pathGrid = new Graph(wallData, gridWidth);
        rebuildPhysics();
    }

    /**
     * Each argument has the form col~row=text, and the text "null" clears the cell to "". All
     * event bodies are rebuilt from eventMap before the grid is rebuilt.
     */
    private void setTouchEvent(ArrayList args) {
        for (int i = 1; i < args.size(); i++) {
            int tl = ((String) args.get(i)).indexOf("~", 0);
            int col = Integer.parseInt(((String) args.get(i)).substring(0, tl));
            tl++;
            int tl2 = ((String) args.get(i)).indexOf("=", tl);
            int row = Integer.parseInt(((String) args.get(i)).substring(tl, tl2));

            String newValue;

            if (((String) args.get(i)).substring(tl2 + 1).equals("null")) {
                newValue = "";
            } else {
                newValue = ((String) args.get(i)).substring(tl2 + 1);
            }

            ((ArrayList) eventMap.get(row)).set(col, newValue);
        }

        eventBodies = new ArrayList();

        for (int i = 0; i < eventMap.size(); i++) {
            for (int j = 0; j < ((ArrayList) eventMap.get(i)).size(); j++) {
                if (!((String) ((ArrayList) eventMap.get(i)).get(j)).equals("")) {
                    eventBodies.add(new TextSprite((float) j + 0.5F, mapHeight - (float) i - 0.5F,
                            1.0F, 1.0F, (String) ((ArrayList) eventMap.get(i)).get(j), -3));
                }
            }
        }

        rebuildPhysics();
    }

    /**
     * The frame a character of the kind is sized from: kind 6 (the owl) from its own graphics,
     * index 81, as Walker draws it; all other kinds from the index 1 frame.
     */
    static Sprite standingFrame(int kind) {
        return ((FrameAnimation) GameAssets.charaGraphics.get(kind == 6 ? 81 : 1)).frameAt(0.0F, 1);
    }

    /**
     * args hold name, x, map y, direction and frame. The first walker of the same kind is
     * replaced, so repeating SETCHARA moves it rather than adding a second one; a kind 6 walker
     * always runs.
     */
    private void setChara(ArrayList args) {
        int typ = ScreenScale.characterId((String) args.get(1));

        for (int i = 0; i < characterList.size(); i++) {
            if (((Walker) characterList.get(i)).kind == typ) {
                characterList.remove(i);
                break;
            }
        }

        float ix = Float.parseFloat((String) args.get(2));
        float iy = Float.parseFloat((String) args.get(3));
        Sprite standing = standingFrame(typ);
        float wd = standing.width;
        float hi = standing.height;

        int direction = Integer.parseInt((String) args.get(4));
        int frame = Integer.parseInt((String) args.get(5));
        Walker ch = new Walker(ix, mapHeight - iy, wd, hi, typ, direction, frame);
        characterList.add(ch);

        if (ch.kind == 6) {
            ch.running = true;
        }
    }

    /**
     * Only the first walker of the kind is removed.
     */
    private void removeCharacter(int type) {
        for (int i = 0; i < characterList.size(); i++) {
            if (((Walker) characterList.get(i)).kind == type) {
                characterList.remove(i);
                break;
            }
        }
    }

    //  CHANGEMAP: transitions to a new map scene
    private void changeMap(ArrayList args) {
        // Cell 1 names the next map and cell 2 selects its entry positions, which become the next
        // scene's mapData.
        String ns = (String) args.get(1);
        int ind = Integer.parseInt((String) args.get(2));
        ArrayList md = MapLoader.loadPositions(stageLoader, ns, ind);

        // A chase still pending from this scene's entry counts as active when the walker leaves.
        if (!catBirdActive) {
            catBirdActive = catBirdInitial;
        }

        if (catBirdActive) {
            Walker main = ScreenScale.findCharacter("\u5fd7\u8d35", characterList);
            Walker bird = ScreenScale.findCharacter("\u732b\u5934\u9e70\u4e4b\u5934", characterList);
            int mx = (int) main.position.x;
            int my = (int) main.position.y;
            int bx;
            int by;

            if (bird != null) {
                bx = (int) bird.position.x;
                by = (int) bird.position.y;
            } else {
                bx = catBirdSpawn.x;
                by = catBirdSpawn.y;
            }

            // The next scene waits this many seconds of bgmTimer before the chaser reappears. Tile
            // coordinates are truncated and in world y for both walkers and for catBirdSpawn.
            catBirdDelay = ScreenScale.distance(mx - bx, my - by);
            catBirdNext = 6;

            // Some map pairs use a different sound
            if (stageName.equals("kyoumeikan1f") && ns.equals("kyoumeikan2f")
                    || stageName.equals("kyoumeikan2f") && ns.equals("kyoumeikan1f")
                    || stageName.equals("pool") && ns.equals("tika")
                    || stageName.equals("tika") && ns.equals("pool")) {
                catBirdNext = 21;
            } else if (stageName.equals("kyoumeikan1f") && ns.equals("nakaniwa1")
                    || stageName.equals("nakaniwa1") && ns.equals("kyoumeikan1f")
                    || stageName.equals("kyoumeikan1f") && ns.equals("nakaniwa2")
                    || stageName.equals("nakaniwa2") && ns.equals("kyoumeikan1f")) {
                catBirdNext = 11;
            }
        }

        // mainCharacter.running becomes the next scene's isIndoor argument, so running carries
        // over through setRunning.
        stageLoader.setScreen(new OwlheadStage(stageLoader, ns, playTime, md, catBirdActive, catBirdDelay, catBirdNext, mainCharacter.running));
    }

    /**
     * The item name must be in GameConfig.itemIndex, since its index is unboxed. Only the owned
     * flag changes; removeItem clears it and rewriteItemFlag replaces the event name.
     */
    private void addItem(ArrayList args) {
        int index = ((Integer) GameConfig.itemIndex.get(args.get(1))).intValue();
        SaveData obj = (SaveData) GameConfig.items.get(index);
        obj.owned = true;
        GameConfig.items.set(index, obj);
    }

    private void removeItem(ArrayList args) {
        int index = ((Integer) GameConfig.itemIndex.get(args.get(1))).intValue();
        SaveData obj = (SaveData) GameConfig.items.get(index);
        obj.owned = false;
        GameConfig.items.set(index, obj);
    }

    private void rewriteItemFlag(ArrayList args) {
        int index = ((Integer) GameConfig.itemIndex.get(args.get(1))).intValue();
        SaveData obj = (SaveData) GameConfig.items.get(index);
        obj.eventName = (String) args.get(2);
        GameConfig.items.set(index, obj);
    }

    //  OBJACTION: pass a command to a map object
    private void objectAction(ArrayList args) {
        // Cell 2 is the effect type; only the first effect actor of that type gets the command.
        int typ = Integer.parseInt((String) args.get(2));

        for (int i = 0; i < effectActors.size(); i++) {
            if (((ActorSprite) effectActors.get(i)).type == typ) {
                ((ActorSprite) effectActors.get(i)).applyCommand(args);
                break;
            }
        }
    }

    // CHASE: start or stop the owl chase
    private void chaseCommand(ArrayList args) {
        // Starting the chase requires a walker with the chaser name, since running is set on it
        // directly; both branches reset bgmTimer.
        if (Boolean.parseBoolean((String) args.get(1))) {
            bgmTimer = 0.0F;
            catBirdActive = true;
            ScreenScale.findCharacter("\u732b\u5934\u9e70\u4e4b\u5934", characterList).running = true;
            catBirdMode = true;
        } else {
            bgmTimer = 0.0F;
            catBirdActive = false;
            catBirdMode = false;
        }
    }

    /**
     * Cell 1 is the message index and cells 2 onward are the options. choiceActive stays set here,
     * so finishDialog keeps the last page open.
     */
    private void selectCommand(ArrayList args) {
        choiceActive = true;
        choiceOptions = new ArrayList();

        for (int i = 2; i < args.size(); i++) {
            choiceOptions.add((String) args.get(i));
        }

        int index = Integer.parseInt((String) args.get(1));
        messageType = 1;
        startMessage(index);
    }

    /**
     * Runs the named event under its current flag value in mode 2 for the main walker; the nested
     * run may replace currentScript or move to state 9.
     */
    private void setEventCommand(ArrayList args) {
        String ev = (String) args.get(1);
        String key = (new StringBuilder(String.valueOf(ev))).append("_").append(GameConfig.flags.get(ev)).toString();
        pendingEvents.clear();
        pendingEvents.add(key);
        runEventList(pendingEvents, mainCharacter, 2);
    }

    /**
     * Runs the event in cell 3 only when flag cell 1 equals the number in cell 2, e.g. "door",
     * "1", "open" runs "open_" plus that flag's value.
     */
    private void ifEventCommand(ArrayList args) {
        String flg = (String) args.get(1);
        int val = Integer.parseInt((String) args.get(2));
        String ev = (String) args.get(3);

        if (((Integer) GameConfig.flags.get(flg)).intValue() == val) {
            String key = (new StringBuilder(String.valueOf(ev))).append("_").append(GameConfig.flags.get(ev)).toString();
            pendingEvents.clear();
            pendingEvents.add(key);
            runEventList(pendingEvents, mainCharacter, 2);
        }
    }

    /**
     * Blocked while a chase is pending or running; the argument values "safe" and "pooltable"
     * switch screens and any other value is ignored.
     */
    private void detailScreen(ArrayList args) {
        if (!catBirdInitial && !catBirdActive) {
            if (((String) args.get(1)).equals("safe")) {
                stageLoader.setScreen(new SafeScene(stageLoader, stageName, playTime, null, false, 0.0F));
            } else if (((String) args.get(1)).equals("pooltable")) {
                stageLoader.setScreen(new BilliardsScene(stageLoader, stageName, playTime, null, false, 0.0F));
            }
        }
    }

    /**
     * Only value 0 acts: the same fade and state 12 as a catch, without vibration or sound.
     */
    private void setDead(ArrayList args) {
        switch (Integer.parseInt((String) args.get(1))) {
            case 0:
                fadeOutRunning = true;
                fadeStep = 0.004F;
                fadeTarget = 1.0F;
                playerFrame = 1;
                stateId = 12;
        }
    }

    //  MOVESTATUNE: pushes a statue one tile in the player's facing direction
    private void moveStatUnE(ArrayList args) {
        // If several effect actors share the type, the last one in the list is moved.
        int typ = Integer.parseInt((String) args.get(1));
        ActorSprite statue = null;

        for (int i = 0; i < effectActors.size(); i++) {
            statue = ((ActorSprite) effectActors.get(i)).type == typ
                    ? (ActorSprite) effectActors.get(i) : statue;
        }

        // The statue covers two columns: at x 4.5 it takes columns 3 and 4 (ox and nx) in row
        // mapHeight minus its truncated y.
        int ox = (int) statue.position.x - 1;
        int nx = ox + 1;
        int oy = (int) mapHeight - (int) statue.position.y;
        int newOx;
        int newNx;
        int ny;

        try {
            switch (mainCharacter.direction) {
                case 1:
                case 5:
                    // Moving up or down needs both cells of the target row to be exactly 0; moving
                    // sideways checks only the single new cell. Any blocked or out-of-range cell
                    // ends the push with nothing changed.
                    if (((Integer) ((ArrayList) wallMap.get(oy - 1)).get(ox)).intValue() == 0
                            && ((Integer) ((ArrayList) wallMap.get(oy - 1)).get(nx)).intValue() == 0) {
                        ny = oy - 1;
                        newNx = nx;
                        newOx = ox;
                    } else {
                        return;
                    }

                    break;

                case 2:
                case 6:
                    if (((Integer) ((ArrayList) wallMap.get(oy + 1)).get(ox)).intValue() == 0
                            && ((Integer) ((ArrayList) wallMap.get(oy + 1)).get(nx)).intValue() == 0) {
                        ny = oy + 1;
                        newNx = nx;
                        newOx = ox;
                    } else {
                        return;
                    }

                    break;

                case 3:
                case 7:
                    if (((Integer) ((ArrayList) wallMap.get(oy)).get(ox - 1)).intValue() == 0) {
                        newOx = ox - 1;
                        newNx = nx - 1;
                        ny = oy;
                    } else {
                        return;
                    }

                    break;

                case 4:
                case 8:
                    if (((Integer) ((ArrayList) wallMap.get(oy)).get(nx + 1)).intValue() == 0) {
                        newOx = ox + 1;
                        newNx = nx + 1;
                        ny = oy;
                    } else {
                        return;
                    }

                    break;

                // Any other facing leaves the statue in place, and the rows below rewrite the same
                // cells.
                default:
                    ny = oy;
                    newNx = nx;
                    newOx = ox;
                    break;
            }
        } catch (IndexOutOfBoundsException ex) {
            return;
        }

        switch (mainCharacter.direction) {
            case 1:
            case 5:
                statue.position.y += 1.0F;
                break;

            case 2:
            case 6:
                statue.position.y -= 1.0F;
                break;

            case 3:
            case 7:
                statue.position.x -= 1.0F;
                break;

            case 4:
            case 8:
                statue.position.x += 1.0F;
                break;
        }

        // The old cells are cleared before the new ones are set, so when a sideways push makes
        // them overlap, the shared cell ends blocked.
        ArrayList mv = new ArrayList();
        mv.add("SETCOLLISION");
        mv.add((new StringBuilder(String.valueOf(ox))).append("~").append(oy).append("=0").toString());
        mv.add((new StringBuilder(String.valueOf(nx))).append("~").append(oy).append("=0").toString());
        mv.add((new StringBuilder(String.valueOf(newOx))).append("~").append(ny).append("=1").toString());
        mv.add((new StringBuilder(String.valueOf(newNx))).append("~").append(ny).append("=1").toString());
        setCollision(mv);

        String obname = "";

        switch (typ) {
            case 4:
                obname = "terasuMOVEMAIDEN";
                break;

            case 5:
                obname = "terasuMOVEWARRIOR";
                break;

            case 6:
                obname = "terasuMOVEFALLEN";
                break;

            case 7:
                obname = "terasuMOVEDRAGON";
                break;
        }

        // The touch cells follow the statue in the same clear-then-set order. A type without a
        // name writes "", which leaves the new cells empty.
        ArrayList touch = new ArrayList();
        touch.add("SETTOUCHEVENT");
        touch.add((new StringBuilder(String.valueOf(ox))).append("~").append(oy).append("=null").toString());
        touch.add((new StringBuilder(String.valueOf(nx))).append("~").append(oy).append("=null").toString());
        touch.add((new StringBuilder(String.valueOf(newOx))).append("~").append(ny).append("=").append(obname).toString());
        touch.add((new StringBuilder(String.valueOf(newNx))).append("~").append(ny).append("=").append(obname).toString());
        setTouchEvent(touch);
        mainCharacter.clearCollisions();
        GameAssets.playSound(34);

        // Events triggered by where the statue was and where it ended up
        ArrayList sq = new ArrayList();

        // Switch cells: a type 4 statue on columns 3 and 4 or a type 5 statue on columns 5 and 6,
        // both in row 22, turns the switch off when it leaves and on when it arrives.
        if (ox == 3 && nx == 4 && oy == 22 && typ == 4) {
            sq.add("terasuSWITCHOFF_0");
        }

        if (ox == 5 && nx == 6 && oy == 22 && typ == 5) {
            sq.add("terasuSWITCHOFF_0");
        }

        if (newOx == 3 && newNx == 4 && ny == 22 && typ == 4) {
            sq.add("terasuSWITCHON_0");
        }

        if (newOx == 5 && newNx == 6 && ny == 22 && typ == 5) {
            sq.add("terasuSWITCHON_0");
        }

        // A statue that reaches columns 15 and 16 in row 23 or 24 queues its fall script, and its
        // cells are cleared from both collision and touch.
        if (newOx == 15 && newNx == 16 && ny == 23 || newOx == 15 && newNx == 16 && ny == 24) {
            String st = "";

            switch (typ) {
                case 4:
                    st = "terasuFALLMAIDEN_0";
                    break;

                case 5:
                    st = "terasuFALLWARRIOR_0";
                    break;

                case 6:
                    st = "terasuFALLFALLEN_0";
                    break;

                case 7:
                    st = "terasuFALLDRAGON_0";
                    break;
            }

            sq.add(st);
            ArrayList map = new ArrayList();
            map.add("SETCOLLISION");
            map.add((new StringBuilder(String.valueOf(newOx))).append("~").append(ny).append("=0").toString());
            map.add((new StringBuilder(String.valueOf(newNx))).append("~").append(ny).append("=0").toString());
            setCollision(map);
            ArrayList clear = new ArrayList();
            clear.add("SETTOUCHEVENT");
            clear.add((new StringBuilder(String.valueOf(newOx))).append("~").append(ny).append("=null").toString());
            clear.add((new StringBuilder(String.valueOf(newNx))).append("~").append(ny).append("=null").toString());
            setTouchEvent(clear);
        }

        // runEventList starts only the first key with a script, so a SWITCHOFF queued ahead of a
        // SWITCHON is the one that runs.
        if (sq.size() > 0) {
            runEventList(sq, mainCharacter, 2);
        }
    }

    /**
     * The end roll places the tween at a fixed point and keeps the play time as text.
     */
    private void showEndRoll() {
        stateId = 13;
        player.position.x = 15.0F;
        player.position.y = 8.4375F;
        endText = ScreenScale.formatTime(playTime);
    }

}
