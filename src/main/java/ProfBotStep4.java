import battleship.BattleShip;

import java.awt.Point;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Random;

public class ProfBotStep4 {

	//these are the different game phases the Bot can be in.
	public enum GameStrategyMode {
		HUNT, SINK
	}

	//these are the orientations that the Bot can be in or might consider shooting toward
	public enum Direction {
		HORIZONTAL, VERTICAL, BOTH
	}

	protected int gameSize;
	/**
	 * The map is indexed [x][y]. Every cell is Empty after clearMap, and only shotHit and shotMiss
	 * change a cell after that.
	 */
	protected CellState[][] map;

	//you can use this to decide how frequently you want to hunt with.
	protected int STEPX = 4;

	//the bot will change which hunt mode it is in as it progresses through game phases.
	protected GameStrategyMode mode;

	//the bot needs to keep around some state, including where to resume hunts and what strategy it is in for hunting.
	protected Point lastHuntShot = new Point(-1, 0);
	protected Direction hitDirection = Direction.BOTH;
	/**
	 * Every hit so far, in the order it was made. Nothing here clears it, so hits on ships already
	 * sunk stay in it.
	 */
	protected ArrayList<Point> hitArrayList;
	/**
	 * The hunt cells in the order they will be tried. nextInSequence takes them off the front.
	 */
	protected ArrayList<Point> stratArrayList;

	//this keeps track of all the coordinates that we have already determined to be blocked
	protected HashSet<Point> blocked;

	protected BattleShip battleShip;
	protected Random rand;

	/* ProfBot's constructor */
	public ProfBotStep4(BattleShip game) {
		battleShip = game;
		gameSize = game.boardSize;
		map = new CellState[gameSize][gameSize];
		hitArrayList = new ArrayList();
		stratArrayList = new ArrayList();
		rand = new Random();
		blocked = new HashSet();
		mode = GameStrategyMode.HUNT;

		//inefficient hunting based on sampling
		for (int y = 0; y < gameSize; y++) {
			// Each row starts one column further along, which gives diagonal stripes where x ≡ y+1
			// (mod 4). On an 8-wide board row 0 takes x=1,5, row 1 takes 2,6, row 2 takes 3,7, and
			// row 3 takes 0,4. Any 4 cells in a row or column include one of these, so ships of
			// length 4 or more are always crossed, but shorter ones can slip between them.
			for (int x = (y + 1) % STEPX; x < gameSize; x += STEPX) {
				stratArrayList.add(new Point(x, y));
			}
		}

		// This runs last. Nothing above reads the map, whose cells are null until here.
		clearMap();
	}

	//empty out the internal map
	private void clearMap() {
		for (int x = 0; x < gameSize; x++) {
			for (int y = 0; y < gameSize; y++) {
				map[x][y] = CellState.Empty;
			}
		}
	}

	/* This is a helper function you can use in some of the strategies
	 * it returns the number of open cells that lie
	 * along direction [incx, incy] from within the point p.
	 */
	int countOpen(Point p, int incx, int incy) {
		int count = 0;
		// Counting starts at the neighbour of p and stops at the edge or at the first cell already
		// shot. For p=(2,5) on an empty 10-wide board with step (1,0), the count is 7 (x=3..9).
		int x = p.x + incx, y = p.y + incy;
		while (inBounds(new Point(x, y)) && map[x][y] == CellState.Empty) {
			x += incx;
			y += incy;
			count++;
		}
		return count;
	}

	//Is the coordinates specified by p in the bounds of the map?
	public boolean inBounds(Point p) {
		return p.x >= 0 && p.x < gameSize && p.y >= 0 && p.y < gameSize;
	}
	/*Which spaces around p are available (empty space) to shoot at given
	 * the given direction for shooting. For example, if passed p = [3,3] as the center
	 * and direction BOTH, you would return coordinates [4,3], [3,4], [2,3], and [3,2]
	 * if those coordinates on the map are not shot yet (CellState.Empty).
	 */
	public ArrayList<Point> PointOptions(Point p, Direction direction) {
		ArrayList<Point> surround = new ArrayList();
		ArrayList<Point> PointCandidate = new ArrayList();


		// Candidates are added in the order +x, +y, -x, -y. Cells off the board or already shot
		// are dropped, so the result may be empty.
		if (direction == Direction.HORIZONTAL || direction == Direction.BOTH)
			PointCandidate.add(new Point(p.x + 1, p.y));
		if (direction == Direction.VERTICAL || direction == Direction.BOTH)
			PointCandidate.add(new Point(p.x, p.y + 1));
		if (direction == Direction.HORIZONTAL || direction == Direction.BOTH)
			PointCandidate.add(new Point(p.x - 1, p.y));
		if (direction == Direction.VERTICAL || direction == Direction.BOTH)
			PointCandidate.add(new Point(p.x, p.y - 1));

		for (Point check : PointCandidate) {
			if (inBounds(check) && map[check.x][check.y] == CellState.Empty)
				surround.add(check);
		}
		return surround;
	}

	/*Which of the spaces should we prefer to shoot first in given the direction we are considering.
	 * These are similar to the spaces you considered above, but now you must decide which one is best based on space
	 * available just along the indicated axis or axes.
	 */
	public Point bestPoint(Point p, Direction direction) {

		Point bestPoint = new Point(-1, -1);
		int bestCount = 0;
		int count = 0;

		// The test is a strict >, so on a tie the earlier side wins, in the order +x, -x, +y, -y.
		// If every count is 0 the result stays (-1,-1), which is the sentinel nextHitAttempt
		// checks for.
		if ((direction == Direction.HORIZONTAL || direction == Direction.BOTH) &&
				(count = countOpen(p, 1, 0)) > bestCount) {
			bestPoint = new Point(p.x + 1, p.y);
			bestCount = count;
		}

		if ((direction == Direction.HORIZONTAL || direction == Direction.BOTH) &&
				(count = countOpen(p, -1, 0)) > bestCount) {
			bestPoint = new Point(p.x - 1, p.y);
			bestCount = count;
		}
		if ((direction == Direction.VERTICAL || direction == Direction.BOTH) &&
				(count = countOpen(p, 0, 1)) > bestCount) {
			bestPoint = new Point(p.x, p.y + 1);
			bestCount = count;
		}

		if ((direction == Direction.VERTICAL || direction == Direction.BOTH) &&
				(count = countOpen(p, 0, -1)) > bestCount) {
			bestPoint = new Point(p.x, p.y - 1);
		}

		return bestPoint;
	}

	/*what spaces touch p. This is similar to what your implemented above,
	 * but you now have no indication of which direction we are considering
	 */
	public ArrayList<Point> touchingPoints(Point p) {
		ArrayList<Point> surround = new ArrayList();

		// Neighbours off the board are dropped, so a corner cell has 2 and an edge cell has 3.
		Point[] PointCandidate = {new Point(p.x + 1, p.y), new Point(p.x, p.y + 1), new Point(p.x - 1, p.y), new Point(p.x, p.y - 1)};
		for (Point check : PointCandidate) {
			if (inBounds(check)) surround.add(check);
		}
		return surround;
	}

	/*decide if a coordinate is blocked, i.e. every touching cell is a miss*/
	public boolean canBlock(Point p) {
		// Only neighbours on the board are checked, so an edge cell counts as blocked as soon as
		// its fewer neighbours are all Miss.
		ArrayList<Point> PointCandidates = touchingPoints(p);
		for (Point check : PointCandidates) {
			if (map[check.x][check.y] != CellState.Miss) return false;
		}
		return true;
	}

	/*what side of p1 is p2 on ? */
	public Direction adjacent(Point p1, Point p2) {
		// If the points are equal or diagonal, neither test below matches and BOTH stays.
		Direction d = Direction.BOTH;
		//if p1 x does not match p2 x but y positions are same
		if (p1.x != p2.x && p1.y == p2.y) {
			d = Direction.HORIZONTAL;
		}
		//if p1 y does not match p2 y but x positons are same
		if (p1.y != p2.y && p1.x == p2.x) {
			d = Direction.VERTICAL;
		}
		return d;
	}

	/*update the blocked set we are keeping given a shot at coordinates p*/
	public void updateMap(Point p) {
		// A shot at p can only change the blocked status of p's neighbours. blocked only grows,
		// and Point's value equality makes adding a cell twice do nothing.
		ArrayList<Point> touching = touchingPoints(p);
		for (Point check : touching) {
			if (canBlock(check)) {
				blocked.add(check);
			}
		}
	}

	/* what is the next coordinate in the sequence
	 * here you do not yet try to make any best guesses about which of the Empty spaces to attack
	 * Look at the constant STEPX to see how many spaces you are jumping.
	 * */
	protected Point nextInSequence(Point last) {
		//iterate as we will to find a new open cell
		while (stratArrayList.size() > 0) {
			Point rnext = stratArrayList.get(0);
			// Each cell is removed whether or not it is Empty, so cells already shot while sinking
			// are dropped for good.
			stratArrayList.remove(0);
			if (map[rnext.x][rnext.y] == CellState.Empty) {
				return rnext;
			}
		}
		Point bestcoordempty = new Point(0,0);
		boolean foundEmpty = false;

		// Once the list is used up, the board is scanned row by row for the first Empty cell that
		// is not blocked. If there is none, (0,0) is returned.
		for (int y = 0; y < gameSize && !foundEmpty; y++) {
			for (int x = 0; x < gameSize && !foundEmpty; x++) {
				if (map[x][y] == CellState.Empty && !blocked.contains(new Point(x,y))) {
					bestcoordempty = new Point(x,y);
					foundEmpty = true;
				}
			}
		}
		return bestcoordempty;
	}

	/* This is the strategy to attack when we got some hits and now want to find the rest of the ship
	 * given that we know where at least one of the hits landed and perhaps where two of them landed on
	 * the same ship. */
	protected Point nextHitAttempt() {

		/* Our only hit */
		if (hitArrayList.size() == 1) {
			// All four sides are considered. With no hits at all, control falls through to
			// (-1,-1).
			Point bestP = bestPoint(hitArrayList.get(0), Direction.BOTH);
			if (bestP.x > -1 && bestP.y > -1) {
				return bestP;
			}
		} else if (hitArrayList.size() >= 2) {
			int i;
			int dirCount = 0;

			if (hitDirection == Direction.BOTH) {
				hitDirection = adjacent(hitArrayList.get(0), hitArrayList.get(1));
				dirCount = 0;
			}
			// Hits are tried newest first along hitDirection, then the axis flips once, so there
			// are at most two passes.
			do {
				i = hitArrayList.size()-1;
				do {
					Point bestP = bestPoint(hitArrayList.get(i), hitDirection);

					// On return, hitDirection keeps the axis that produced the shot, so the next
					// call starts on that axis.
					if (bestP.x != -1 || bestP.y != -1) {
						return bestP;
					}
				} while (--i >= 0);

				hitDirection = hitDirection == Direction.VERTICAL ? Direction.HORIZONTAL : Direction.VERTICAL;
			} while (++dirCount < 2);
		}

		// (-1,-1) tells MakeShot there is nothing left to probe, and MakeShot goes back to HUNT.
		return new Point(-1, -1);
	}
	/* These are two brief functions that can be helpful to update your state
	 * depending on whether a particular shot hit or missed.*/
	public void shotHit(Point shot) {
		map[shot.x][shot.y] = CellState.Hit;
		hitArrayList.add(shot);
		// Every hit puts the bot back into SINK. Only MakeShot sets it back to HUNT.
		mode = GameStrategyMode.SINK;
	}
	public void shotMiss(Point shot) {
		map[shot.x][shot.y] = CellState.Miss;
	}

	/* choose your next hunt coordinates based on your current mode. */
	public void MakeShot() {

		Point shot;
		if (mode == GameStrategyMode.HUNT) {
			shot = nextInSequence(lastHuntShot);
			lastHuntShot = shot;
		} else {
			shot = nextHitAttempt();
			if (shot.x == -1 && shot.y == -1) {
				mode = GameStrategyMode.HUNT;
				shot = nextInSequence(lastHuntShot);
				lastHuntShot = shot;
			}
		}
		// The result is stored before updateMap so that canBlock sees the new Miss.
		if (battleShip.shoot(shot)) shotHit(shot);
		else shotMiss(shot);

		updateMap(shot);
	}

}
