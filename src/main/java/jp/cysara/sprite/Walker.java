/*
 * Simulates one on-screen character that walks, runs, follows path-finding waypoints, runs
 * scripted commands, attacks and speaks. Each update turns velocity into a facing direction and
 * ends commanded moves and rotations at their targets. It then advances along the path, moves the
 * position, places the collision and bubble boxes, expires the half-second effect and picks the
 * animation frame. The start methods set velocity and a moving direction. applyCommand sets
 * targets and per-axis flags that update later clears, and update reads frame, so frame must be
 * set before the first update.
 */
package jp.cysara.sprite;

import java.util.ArrayList;

import jp.cysara.engine.core.MovingObject;
import jp.cysara.pathfinding.Node;
import jp.cysara.engine.core.math.Bounds;
import jp.cysara.engine.core.graphics.FrameAnimation;
import jp.cysara.engine.core.graphics.Sprite;
import jp.cysara.owlhead.GameAssets;

public class Walker extends MovingObject {

	public boolean running; // whether the walker is running

	// effect flags
	public boolean attacking;
	/**
	 * Shared by attack and speech; reset to zero when either starts and compared against 0.5
	 * seconds in update.
	 */
	float effectTimer;
	public boolean speaking;
	public String message;

	// collision flags
	public boolean hitLeft;
	public boolean hitRight;
	public boolean hitTop;
	public boolean hitBottom;

	// path finding
	float pathTimer;
	/**
	 * Y value that waypoint rows are measured from: node row n lies at position.y = baseY - n, so
	 * node rows grow the opposite way to position.y.
	 */
	float baseY;
	public boolean followingPath;
	/**
	 * While true, update skips waypoint checks; navigateTo sets it when there is no path list to
	 * check against.
	 */
	public boolean turnPending;
	public Node currentCell;
	/**
	 * Raw list of Node waypoints; nextWaypoint casts each element and ends path following once the
	 * index runs past the end.
	 */
	public ArrayList path;
	/**
	 * Index of the waypoint being approached; starts at -1 so the first nextWaypoint call targets
	 * element 0.
	 */
	int pathIndex;

	public float elapsed; // elapsed game time, used for animation and commands
	float prevElapsed; // elapsed game time when the last command was applied
	public Sprite frame; // current animation frame
	int frameIndex; // index of the animation in the character graphics
	public float angle; // character angle
	public boolean moving; // whether a commanded move is in progress
	float targetX; // target position when moving
	float targetY;

	boolean rotating; // whether character is rotating
	float angleStart; // elapsed time at which the rotation starts
	/**
	 * Added to angle on every update once elapsed reaches angleStart, not scaled by the frame
	 * time.
	 */
	float angleStep;
	float angleLimit;
	/**
	 * Subtracted from position.y on each rotation step, sized so the whole rotation shifts the
	 * character by a third of the frame height.
	 */
	float yStep;
	/**
	 * True for a negative step, so completion is tested with <= against angleLimit instead of >=.
	 */
	boolean reverseAngle;

	// next horizontal and vertical movement flags
	boolean movingPosX; // moving to positive X position
	boolean movingPosY; // moving to positive Y position
	boolean movingNegX;
	boolean movingNegY;

	/**
	 * Direction applied when a commanded move ends, replacing the one derived from velocity.
	 */
	int nextDirection; // next direction to set
	/**
	 * While true, update swaps the direction derived from velocity (right shows left, down shows
	 * up and back), which lets a ladder climb keep a fixed facing.
	 */
	public boolean mirrored; // whether the movement direction is mirrored
	public boolean stepping; // set when character stepping via command

	// 1-4: standing down, up, left, right; 5-8: moving down, up, left, right
	public int direction;
	public int variant; // COS number
	public float centerX; // virtual center within object
	public float centerY;
	float bodyWidth; // character collision box
	float bodyHeight;
	float anchorX; // position of character collision box within object
	float anchorY;
	public float speed;
	public Bounds bodyBounds; // collision box
	public Bounds bubble;
	public Bounds effect; // effect used for attack or speech

	// extra offset for waypoint checks on path finding
	float offsetDown;
	float offsetUp;
	float offsetLeft;
	float offsetRight;

	/**
	 * Kind 6 gets a larger collision box, a slightly lower run speed and the waypoint offsets;
	 * every other kind shares one size. The bubble and effect boxes start parked at -10000 until
	 * placed. updateFrame runs last so frame is set before update reads frame.offsetY.
	 */
	public Walker(float x, float y, float w, float h, int type,
			int direction, int variant) {
		super(x, y, w, h);
		this.kind = type;
		this.direction = direction;
		this.variant = variant;
		// Half the bounds size; update subtracts it from position so position sits at the middle
		// of bounds.
		centerX = 1.0f * bounds.width / 2;
		centerY = 1.0f * bounds.height / 2;
		if (type != 6) { // all other characters are same size
			this.bodyWidth = 1.2f;
			this.bodyHeight = 0.6f;
			this.anchorX = 0.6f;
			this.anchorY = 0.3f;
			this.speed = 6.0f;
		} else { // type 6 is bigger
			this.bodyWidth = 1.6f;
			this.bodyHeight = 1.2f;
			this.anchorX = 0.8f;
			this.anchorY = 0.6f;
			this.speed = 5.9f;
			this.offsetDown = 0.5f;
			this.offsetUp = 0.5f;
			this.offsetLeft = 0.5f;
			this.offsetRight = 0.5f;
		}
		this.bodyBounds = new Bounds(x, y, bodyWidth, bodyHeight);
		this.bubble = new Bounds(-10000f, -10000f, 1.2f, 0.4f);
		this.effect = new Bounds(-10000f, -10000f, 1.0f, 1.0f);
		updateFrame();
	}

	// choose correct animation frame from all possible ones, based on type,
	// direction and COS
	private void updateFrame() {
		// The index is kind base + direction offset + variant offset. Example: kind 2 moving right
		// (8) with variant 3 gives 5 + 2 + 40 = 47. Standing codes take a fixed frame, moving
		// codes animate by elapsed.
		switch (kind) {
		case 1:
			frameIndex = 1;
			break;
		case 2:
			frameIndex = 5;
			break;
		case 3:
			frameIndex = 9;
			break;
		case 4:
			frameIndex = 13;
			break;
		case 5:
			frameIndex = 17;
			break;
		case 6:
			frameIndex = 81;
			break;
		default: // other kinds (0: unknown name) show the placeholder entry 0; adding the offsets
			// below to an index not reset here would run past the list
			frame = ((FrameAnimation) GameAssets.charaGraphics.get(0)).frameAt(0.0f, 1);
			return;
		}
		// add direction offset
		switch (direction) {
		// Up (2 and 6) adds nothing, so each kind's four consecutive entries run up, left, right,
		// down.
		case 1:
		case 5:
			frameIndex = frameIndex + 3;
			break;
		case 3:
		case 7:
			frameIndex = frameIndex + 1;
			break;
		case 4:
		case 8:
			frameIndex = frameIndex + 2;
			break;
		}
		// Variant 1 and any unlisted value add nothing; kind 6 adds 4 for variant 3 instead of 40.
		switch (variant) { // add COS offset
		case 2:
			frameIndex = frameIndex + 20;
			break;
		case 3:
			if (kind == 6) {
				frameIndex = frameIndex + 4;
			} else {
				frameIndex = frameIndex + 40;
			}
			break;
		case 4:
			frameIndex += 60;
			break;
		}
		// standing or moving animation
		switch (direction) {
		case 1:
		case 2:
		case 3:
		case 4:
			// A direction outside 1-8 matches neither group and leaves the previous frame in
			// place.
			frame = ((FrameAnimation) GameAssets.charaGraphics.get(frameIndex)).frameAt(0.0f, 1);
			break;
		case 5:
		case 6:
		case 7:
		case 8:
			frame = ((FrameAnimation) GameAssets.charaGraphics.get(frameIndex)).frameAt(elapsed,
					0);
			break;
		}
	}

	// loop clock, check movement and animation completion
	public void update(float elapsedTime) {

		// The vertical test runs second, so diagonal motion shows up or down. Zero velocity keeps
		// the current direction, including a standing code.
		if (velocity.x > 0) {
			if (mirrored == false) {
				direction = 8;
			} else {
				direction = 7;
			}
		} else if (velocity.x < 0) {
			if (mirrored == false) {
				direction = 7;
			} else {
				direction = 8;
			}
		}
		if (velocity.y > 0) {
			if (mirrored == false) {
				direction = 5;
			} else {
				direction = 6;
			}
		} else if (velocity.y < 0) {
			if (mirrored == false) {
				direction = 6;
			} else {
				direction = 5;
			}
		}

		// check movement
		if (moving == true) {
			// Each flag is cleared and the axis snapped to its target on the first frame the
			// position reaches or passes it, removing overshoot. An axis whose target equalled the
			// start never had its flag set.
			if (movingPosX == true && position.x >= targetX) {
				movingPosX = false;
				position.x = targetX;
				velocity.x = 0;
			}
			if (movingNegX == true && position.x <= targetX) {
				movingNegX = false;
				position.x = targetX;
				velocity.x = 0;
			}
			if (movingPosY == true && position.y >= targetY) {
				movingPosY = false;
				position.y = targetY;
				velocity.y = 0;
			}
			if (movingNegY == true && position.y <= targetY) {
				movingNegY = false;
				position.y = targetY;
				velocity.y = 0;
			}
			// when character stops
			if (movingPosX == false && movingNegX == false
					&& movingPosY == false && movingNegY == false) {
				// Once all four flags are clear, the command's final direction replaces the
				// velocity-derived one and mirroring and stepping end.
				direction = nextDirection;
				moving = false;
				mirrored = false;
				stepping = false;
			}
		}

		// check rotation
		if (rotating == true) {
			// angleStart is compared to this walker's own elapsed total. Example: step 10 and
			// limit 90 give 9 steps, each changing position.y by -frame.height / 27.
			if (elapsed >= angleStart) {
				angle = angle + angleStep;
				position.y = position.y - yStep;
				if (reverseAngle == true) {
					if (angle <= angleLimit) {
						angle = angleLimit;
						rotating = false;
					}
				} else {
					if (angle >= angleLimit) {
						angle = angleLimit;
						rotating = false;
					}
				}
			}
		}

		// check if running along path finding
		if (followingPath == true) {
			if (turnPending == false) {
				checkWaypointReached();
			}
			// Following gives up once pathTimer reaches 2 seconds, whether or not the last
			// waypoint was reached; only the flags are cleared, velocity is left as it is.
			pathTimer = pathTimer + elapsedTime;
			if (pathTimer >= 2.0f) {
				followingPath = false;
				turnPending = false;
			}
		}

		// move
		position.add(velocity.x * elapsedTime, velocity.y * elapsedTime);

		// apply change
		bounds.lowerLeft.set(position).sub(centerX, centerY);
		bodyBounds.lowerLeft.set(position).sub(anchorX, frame.offsetY);

		// update bubble position
		switch (direction) {
		// Only moving directions reposition the bubble; standing codes leave it where it was. Its
		// size is set by the start methods.
		case 5:
			bubble.lowerLeft.set(position).sub(anchorX, frame.offsetY - bodyBounds.height + bubble.height);
			break;
		case 6:
			bubble.lowerLeft.set(position).sub(anchorX, frame.offsetY + 0.1f);
			break;
		case 7:
			bubble.lowerLeft.set(position).sub(anchorX, frame.offsetY);
			break;
		case 8:
			bubble.lowerLeft.set(position).add(anchorX - bubble.width, -frame.offsetY);
			break;
		}

		// check speech and attack completion
		if (attacking == true || speaking == true) {
			// If both effects are active, attack stops first and speech stops on the next update
			// since the timer is still past 0.5.
			effectTimer = effectTimer + elapsedTime;
			if (effectTimer >= 0.5f) {
				if (attacking == true) {
					stopAttack();
				} else if (speaking == true) {
					stopSpeech();
				}
			}
		}

		// Advanced after the checks, so the rotation test uses the previous total while
		// updateFrame uses the new one.
		elapsed = elapsed + elapsedTime;
		updateFrame();
	}

	// parse command: move, dir, step, angle, ladder, changecos, stop
	public void applyCommand(ArrayList list) {
		// Element 2 names the command and its string arguments follow. Every command clears the
		// collision flags first; an unknown name changes nothing else.
		prevElapsed = elapsed;
		clearCollisions();
		String command = (String) list.get(2);
		// move
		if (command.equals("move")) {
			// Elements 3-4 are the velocity, 5-6 offsets added to the current position to form the
			// target, and 7 the final direction; a ninth element of any value turns on mirroring.
			// Example: at x 4 with offset -2, targetX is 2 and movingNegX is set.
			float moveStepHorizontal = Float.parseFloat((String) list.get(3));
			float moveStepVertical = Float.parseFloat((String) list.get(4));
			velocity.x = moveStepHorizontal;
			velocity.y = moveStepVertical;
			float destinationXOffset = Float.parseFloat((String) list.get(5));
			targetX = position.x + destinationXOffset;
			float destinationYOffset = Float.parseFloat((String) list.get(6));
			targetY = position.y + destinationYOffset;
			nextDirection = Integer.parseInt((String) list.get(7));
			if (position.x < targetX) {
				movingPosX = true;
			}
			if (position.x > targetX) {
				movingNegX = true;
			}
			if (position.y < targetY) {
				movingPosY = true;
			}
			if (position.y > targetY) {
				movingNegY = true;
			}
			// mirrored movement
			if (list.size() > 8) {
				mirrored = true;
			} else {
				mirrored = false;
			}
			moving = true;
		} else if (command.equals("dir")) { // set direction
			// Parsed as a float then truncated, so "3.0" and "3" both give 3.
			float value = Float.parseFloat((String) list.get(3));
			direction = (int) value;

			// step
		} else if (command.equals("step")) {
			// Works only while facing down or up; any other direction parses the sound id and does
			// nothing else. Element 4 is an absolute y, not an offset, and the target lies one
			// unit past it in the step's direction.
			int id = Integer.parseInt((String) list.get(5));
			switch (direction) {
			case 1:
			case 5:
				GameAssets.playSound(id);
				float moveStepDown = Float.parseFloat((String) list.get(3));
				velocity.y = moveStepDown;
				float destinationYDown = Float.parseFloat((String) list.get(4));
				targetY = destinationYDown + 1;
				nextDirection = 1;
				movingPosY = true;
				moving = true;
				stepping = true;
				break;
			case 2:
			case 6:
				GameAssets.playSound(id);
				float moveStepUp = Float.parseFloat((String) list.get(3));
				velocity.y = moveStepUp * -1;
				float destinationYUp = Float.parseFloat((String) list.get(4));
				targetY = destinationYUp - 1;
				nextDirection = 2;
				movingNegY = true;
				moving = true;
				stepping = true;
				break;
			}

			// angle
		} else if (command.equals("angle")) {
			// Element 3 is the start time, 4 the per-update step and 5 the limit; the step count
			// |limit / step| sizes yStep.
			angleStart = Float.parseFloat((String) list.get(3));
			float step = Float.parseFloat((String) list.get(4));
			angleStep = step;
			angleLimit = Float.parseFloat((String) list.get(5));
			if (step < 0) {
				reverseAngle = true;
			} else {
				reverseAngle = false;
			}
			float calc = angleLimit / step;
			float duration;
			if (calc >= 0) {
				duration = calc;
			} else {
				duration = calc * -1;
			}
			yStep = frame.height / 3.0f / duration;
			rotating = true;

			// ladder
		} else if (command.equals("ladder")) {
			// The target is element 4 plus or minus element 5. Going up sets mirrored and
			// direction 5, so the climb keeps that code while moving up; going down keeps the
			// previous nextDirection.
			int id = Integer.parseInt((String) list.get(6));
			switch (direction) {
			case 1:
			case 5:
				GameAssets.playSound(id);
				float ladderDown1 = Float.parseFloat((String) list.get(3));
				velocity.y = ladderDown1;
				float ladderDown2 = Float.parseFloat((String) list.get(4));
				float ladderDown3 = Float.parseFloat((String) list.get(5));
				targetY = ladderDown2 + ladderDown3;
				movingPosY = true;
				moving = true;
				stepping = true;
				break;
			case 2:
			case 6:
				mirrored = true;
				GameAssets.playSound(id);
				direction = 5;
				float ladderUp1 = Float.parseFloat((String) list.get(3));
				velocity.y = ladderUp1 * -1;
				float ladderUp2 = Float.parseFloat((String) list.get(4));
				float ladderUp3 = Float.parseFloat((String) list.get(5));
				targetY = ladderUp2 - ladderUp3;
				nextDirection = 1;
				movingNegY = true;
				moving = true;
				stepping = true;
				break;
			}

			// changecos
		} else if (command.equals("changecos")) {
			float value = Float.parseFloat((String) list.get(3));
			// Switches variant without sound; updateFrame picks it up on the next update.
			setVariant((int) value, false);

			// stop
		} else if (command.equals("stop")) {
			stopMoving();
		}
	}

	// set variant, possibly play sound
	public void setVariant(int variant, boolean makeSound) {
		// Setting the same variant is a no-op, so the sound plays only on a real change.
		if (this.variant != variant) {
			this.variant = variant;
			if (makeSound == true) {
				GameAssets.playSound(2);
			}
		}
	}

	// clear collision flags
	public void clearCollisions() {
		hitRight = false;
		hitBottom = false;
		hitLeft = false;
		hitTop = false;
	}

	// game loop start methods

	// start down
	public void startDown() {
		// Ignored when already moving down or during a commanded move, so repeated calls keep the
		// current speed. stopMoving first zeroes both axes, so a turn never leaves diagonal
		// motion.
		if (direction != 5 && moving == false) {
			stopMoving();
			direction = 5;
			bubble.width = 1.2f;
			bubble.height = 0.4f;
			if (running == false) {
				velocity.y = 2.0f;
			} else {
				velocity.y = speed;
			}
		}
	}

	// start up
	public void startUp() {
		if (direction != 6 && moving == false) {
			stopMoving();
			direction = 6;
			bubble.width = 1.2f;
			bubble.height = 0.4f;
			if (running == false) {
				velocity.y = -2.0f;
			} else {
				velocity.y = -speed;
			}
		}
	}

	// start left
	public void startLeft() {
		if (direction != 7 && moving == false) {
			stopMoving();
			direction = 7;
			// Horizontal moves use a narrower, taller bubble than vertical ones.
			bubble.width = 0.4f;
			bubble.height = 0.6f;
			if (running == false) {
				velocity.x = -2.0f;
			} else {
				velocity.x = -speed;
			}
		}
	}

	// start right
	public void startRight() {
		if (direction != 8 && moving == false) {
			stopMoving();
			direction = 8;
			bubble.width = 0.4f;
			bubble.height = 0.6f;
			if (running == false) {
				velocity.x = 2.0f;
			} else {
				velocity.x = speed;
			}
		}
	}

	// stop moving
	public void stopMoving() {
		// Does nothing during a commanded move, so the stop command cannot cut one short;
		// otherwise moving codes 5-8 become the matching standing codes 1-4.
		if (moving == false) {
			velocity.x = 0;
			velocity.y = 0;
			switch (direction) {
			case 5:
				direction = 1;
				break;
			case 6:
				direction = 2;
				break;
			case 7:
				direction = 3;
				break;
			case 8:
				direction = 4;
				break;
			}
		}
	}

	// set running
	public void setRunning() {
		// Only retunes the axis of the current moving direction; a standing walker just records
		// the flag for the next start call.
		if (moving == false) {
			running = true;
			switch (direction) {
			case 5:
				velocity.y = speed;
				break;
			case 6:
				velocity.y = -speed;
				break;
			case 7:
				velocity.x = -speed;
				break;
			case 8:
				velocity.x = speed;
				break;
			}
		}
	}

	// set walking
	public void setWalking() {
		if (moving == false) {
			running = false;
			switch (direction) {
			case 5:
				velocity.y = 2.0f;
				break;
			case 6:
				velocity.y = -2.0f;
				break;
			case 7:
				velocity.x = -2.0f;
				break;
			case 8:
				velocity.x = 2.0f;
				break;
			}
		}
	}

	// start attack
	public void startAttack() {
		// The box is offset from position by facing: vertical cases are centred on x, side cases
		// are aligned by frame.offsetY.
		if (attacking == false && moving == false) {
			attacking = true;
			effectTimer = 0.0f;
			switch (direction) {
			case 1:
			case 5:
				effect.height = 1.0f;
				effect.lowerLeft.set(position).sub(effect.width / 2, effect.height);
				break;
			case 2:
			case 6:
				effect.height = 1.0f;
				effect.lowerLeft.set(position).sub(effect.width / 2, effect.height * 1.5f);
				break;
			case 3:
			case 7:
				effect.height = 0.8f;
				effect.lowerLeft.set(position).sub(effect.width, frame.offsetY);
				break;
			case 4:
			case 8:
				effect.height = 0.8f;
				effect.lowerLeft.set(position).add(0, -frame.offsetY);
				break;
			}
		}
	}

	// stop attack
	public void stopAttack() {
		// Parks the box at the same far-off spot the constructor used.
		attacking = false;
		effect.lowerLeft.set(-10000.0f, -10000.0f);
	}

	// start speech
	public void startSpeech(String text) {
		// Ignored while already speaking or during a commanded move.
		if (speaking == false && moving == false) {
			message = text;
			speaking = true;
			effectTimer = 0.0f;
			switch (direction) {
			case 1:
			case 5:
				effect.height = 1.0f;
				effect.lowerLeft.set(position).sub(effect.width / 2, 0);
				break;
			case 2:
			case 6:
				effect.height = 1.0f;
				effect.lowerLeft.set(position).sub(effect.width / 2, effect.height * 2);
				break;
			case 3:
			case 7:
				effect.height = 0.8f;
				effect.lowerLeft.set(position).sub(effect.width / 2 + effect.width, frame.offsetY);
				break;
			case 4:
			case 8:
				effect.height = 0.8f;
				effect.lowerLeft.set(position).add(effect.width / 2, -frame.offsetY);
				break;
			}
		}
	}

	// stop speech
	public void stopSpeech() {
		speaking = false;
		effect.lowerLeft.set(-10000.0f, -10000.0f);
	}

	// start running along waypoints
	public void navigateTo(float baseYPos, ArrayList nodes, Node curNode,
			Node nodeTarget) {
		// With waypoints, the timer restarts and nextWaypoint begins at the first node. Without
		// them, the walker heads along the axis with the larger cell distance, ties going
		// horizontal, and turnPending keeps update from indexing a path.
		if (nodes != null && nodes.size() > 0) {
			baseY = baseYPos;
			path = nodes;
			pathIndex = -1;
			followingPath = true;
			turnPending = false;
			pathTimer = 0.0f;
			nextWaypoint();
		} else { // no path to target: head straight towards it
			// Example: current (5, 2) and target (3, 7) give distX 2 and distY -5; 5 > 2, so the
			// walker starts up.
			int distX = curNode.x - nodeTarget.x;
			int distY = curNode.y - nodeTarget.y;
			boolean moveLeft;
			boolean moveDown;
			if (distX > 0) {
				moveLeft = true;
			} else {
				moveLeft = false;
			}
			if (distY > 0) {
				moveDown = true;
			} else {
				moveDown = false;
			}
			if (distX < 0) {
				distX = distX * -1;
			}
			if (distY < 0) {
				distY = distY * -1;
			}
			if (distX >= distY) {
				if (moveLeft == true) {
					startLeft();
				} else {
					startRight();
				}
			} else {
				if (moveDown == true) {
					startDown();
				} else {
					startUp();
				}
			}
			turnPending = true;
			followingPath = true;
		}
	}

	// go to next waypoint
	public void nextWaypoint() {
		try {
			pathIndex++;
			// Converts position to node coordinates by truncating x and flipping y about baseY.
			currentCell = new Node((int) position.x, (int) (baseY - position.y));
			int diffX = ((Node) path.get(pathIndex)).x - currentCell.x;
			int diffY = ((Node) path.get(pathIndex)).y - currentCell.y;
			int absX = diffX;
			int absY = diffY;
			if (absX < 0) {
				absX = absX * -1;
			}
			if (absY < 0) {
				absY = absY * -1;
			}
			// Ties pick the vertical axis; positive diffY means the node row is higher, so startUp
			// runs. Example: a diff of (3, -1) starts right.
			if (absX > absY) {
				if (diffX > 0) {
					startRight();
				} else {
					startLeft();
				}
			} else {
				if (diffY > 0) {
					startUp();
				} else {
					startDown();
				}
			}
		} catch (IndexOutOfBoundsException e) {
			followingPath = false;
		} catch (NullPointerException e) {
			followingPath = false;
		}
	}

	// check if characters reached current waypoint
	public void checkWaypointReached() {
		// Each test fires when the walker reaches or passes the waypoint's line along its current
		// facing, shifted by the kind's offset; standing codes never advance.
		switch (direction) {
		case 5:
			if (position.y >= baseY - ((Node) path.get(pathIndex)).y + offsetDown) {
				nextWaypoint();
			}
			break;
		case 6:
			if (position.y <= baseY - ((Node) path.get(pathIndex)).y + offsetUp) {
				nextWaypoint();
			}
			break;
		case 7:
			if (position.x <= ((Node) path.get(pathIndex)).x + offsetLeft) {
				nextWaypoint();
			}
			break;
		case 8:
			if (position.x >= ((Node) path.get(pathIndex)).x + offsetRight) {
				nextWaypoint();
			}
			break;
		}
	}
}
