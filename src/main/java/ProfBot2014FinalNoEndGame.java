import battleship.BattleShip;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Stack;

/**
 * Plays the same hunt-and-follow game without end-game inference, recomputing placement counts
 * before every shot.
 */
public class ProfBot2014FinalNoEndGame {
	public final boolean MARKSUNK = true;
	public final int MINSHIPKEEP = 1;
	/**
	 * Once totalShotsTaken reaches this, size tracking stops and shipsStillFloating goes back to
	 * the full list for the rest of the game.
	 */
	public final int ABORTSHIPDETECT = 100;
	protected boolean shipSizeDetect = true;
	protected final int GAMESIZE;

	protected Cell[][] map;
	/**
	 * This is created at a ship's first hit in shotHit and stays null until then.
	 */
	protected ArrayList<Point> currentHits;
	protected Stack<Point> sinkStack;
	protected BattleShip battleShip;
	protected ArrayList<Integer> shipsStillFloating;

	public ProfBot2014FinalNoEndGame(final BattleShip b) {
		battleShip = b;
		GAMESIZE = battleShip.boardSize;
		map = new Cell[GAMESIZE][GAMESIZE];
		sinkStack = new Stack<Point>();
		// create empty map:
		for (int x = 0; x < GAMESIZE; x++)
			for (int y = 0; y < GAMESIZE; y++)
				map[x][y] = new Cell();
		resetShipsFloating();
		updatePlacementCount();
	}

	private void resetShipsFloating() {
		shipsStillFloating = new ArrayList<Integer>();
		for (int length : battleShip.shipSizes()) {
			shipsStillFloating.add(length);
		}
	}

	public void printMap() {
		// if the map created by ProfBot2014 looks like it should, then
		// ProfBot2014 knows what is happening.
		// should only be called for debugging and grading
		System.out.println("Map");
		for (int x = 0; x < GAMESIZE; x++) {
			for (int y = 0; y < GAMESIZE; y++) {
				System.out.print(map[x][y]);
			}
			System.out.println();
		}
	}

	public final boolean inBounds(final Point p) {
		return (p.x >= 0 && p.x < GAMESIZE && p.y >= 0 && p.y < GAMESIZE);
	}

	/**
	 * touchingPoints - a Point is in the touchingPoints, if it
	 * shares a side with (x,y) and has not been shot yet.
	 * 
	 * @param x
	 *            - coordinate
	 * @param y
	 *            - coordinate
	 * @return - a list of points (0 to 4 items) that are CellState.Empty
	 *         and touch x,y
	 */
	public final ArrayList<Point> touchingPoints(final int x, final int y) {
		ArrayList<Point> surround = new ArrayList<Point>();
		Point[] PointCandidate = new Point[4];
		PointCandidate[0] = new Point(x + 1, y);
		PointCandidate[1] = new Point(x, y + 1);
		PointCandidate[2] = new Point(x - 1, y);
		PointCandidate[3] = new Point(x, y - 1);
		for (final Point check : PointCandidate) {
			if (inBounds(check) && map[check.x][check.y].getCellState() == CellState.Empty)
				surround.add(check);
		}
		return surround;
	}

	protected Point nextInSequence() {
		Point nextShot = null;
		int highestCount = -1;
		for (int x = 0; x < GAMESIZE; x++) {
			for (int y = 0; y < GAMESIZE; y++) {
				if ((map[x][y].getCellState() == CellState.Empty) && (map[x][y].getPlaceCount() > highestCount)) {
					nextShot = new Point(x, y);
					highestCount = map[x][y].getPlaceCount();
				}
			}
		}
		// A zero means no floating ship fits any empty cell, so a neighbour of any Hit or Sunk
		// cell is shot instead.
		if (highestCount == 0) {
			// ok, correct for situations were we think we know where all the
			// ships are
			// let's go back and sink some ships, we know where it is.
			for (int x = 0; x < GAMESIZE; x++) {
				for (int y = 0; y < GAMESIZE; y++) {
					if (map[x][y].getCellState() == CellState.Hit || map[x][y].getCellState() == CellState.Sunk) {
						// now we have found a place to eat:
						ArrayList<Point> tp = touchingPoints(x, y);
						if (tp.size() > 0)
							return tp.get(0);
					}
				}
			}
		}
		return nextShot;
	}

	/**
	 * Picks the next shot around the current hits, first from the sinkStack,
	 * then around any hit on the map
	 * 
	 * @return the next point to shoot, or null if there is nothing to follow up
	 */
	protected Point nextHitAttempt() {
		// there is something in the sinkStack that we know we should shoot from
		while (sinkStack.size() > 0) {
			Point best = sinkStack.pop();
			if (map[best.x][best.y].getCellState() == CellState.Empty) {
				return best; // sinkStack may have duplicates, skip cells already shot
			}
		}
		// the stack is used up, search the whole map for a hit to follow up
		for (int x = 0; x < GAMESIZE; x++)
			for (int y = 0; y < GAMESIZE; y++) {
				if (map[x][y].getCellState() == CellState.Hit) {
					// now we have found a hit to eat:
					ArrayList<Point> potentialShots = touchingPoints(x, y);
					if (potentialShots.size() > 0)
						return potentialShots.get(0);
				}
			}
		// we have run out of options
		return null;
	}

	public void MakeShot() {
		// Counts are rebuilt before choosing, so Miss and Sunk marks from the previous shot take
		// effect.
		updatePlacementCount();
		// The count is read before shooting, so a rise afterwards means this shot sank a ship.
		int numberSunk = battleShip.numberOfShipsSunk(); // if a ship has
															// newly sunk, mark
															// those places
		Point shot = nextHitAttempt();
		if (shot == null) {
			shot = nextInSequence();
		}
		if (map[shot.x][shot.y].getCellState() != CellState.Empty) {
			System.out.print("DUP @ " + shot + " " + map[shot.x][shot.y]);
		}
		if (battleShip.shoot(shot)) {
			shotHit(shot);
		} else {
			shotMiss(shot);
		}
		map[shot.x][shot.y].setShotNumber(battleShip.totalShotsTaken());
		// MARKSUNK is always true here, so only the shot count decides.
		if (MARKSUNK && battleShip.totalShotsTaken() >= ABORTSHIPDETECT) {
			// turn off the use of shipSizes, don't know what to do
			shipSizeDetect = false;
			resetShipsFloating();
		}
		if (battleShip.numberOfShipsSunk() > numberSunk) { // we sunk a ship
			if (shipSizeDetect) {
				int shipSunkLength = detectSunkLength();
				boolean foundShip = false;
				for (int i = 0; i < shipsStillFloating.size() && !foundShip; i++) {
					// Lengths of MINSHIPKEEP or less are never removed from the list.
					if (shipSunkLength == shipsStillFloating.get(i) && shipSunkLength > MINSHIPKEEP) {
						shipsStillFloating.remove(i);
						foundShip = true;
					}
				}
				// Only a matched length is marked; otherwise only the shot cell becomes Sunk.
				if (foundShip || shipSunkLength <= MINSHIPKEEP) {
					// fix map so sunk ships dominate
					if (MARKSUNK && foundShip)
						markAsSunk(shipSunkLength);
				}
			}
			// marks map location and prevents sinkStack from hunting there
			// again
			map[shot.x][shot.y].setCellState(CellState.Sunk);
			sinkStack.clear();
			currentHits.clear();
			// end sink code
		}
	}

	int detectSunkLength() {
		// count the hits in a line, starting at the last hit and heading
		// toward the first
		Point last = currentHits.get(currentHits.size() - 1);
		// The walk runs from the last hit toward the first. With first y=2 and last y=5 the step
		// is -1, counting Hit cells 5,4,3,2 and going on past 2 while cells are Hit.
		Point first = currentHits.get(0);
		int count = 0;
		if (last.x == first.x) {
			// same x
			int increment = (last.y - first.y) > 0 ? -1 : 1;
			for (int y = last.y; y >= 0 && y < GAMESIZE && map[last.x][y].getCellState() == CellState.Hit; y += increment)
				count++;
		} else {
			// same y
			int increment = (last.x - first.x) > 0 ? -1 : 1;
			for (int x = last.x; x >= 0 && x < GAMESIZE && map[x][last.y].getCellState() == CellState.Hit; x += increment)
				count++;
		}
		return count;
	}

	public void markAsSunk(final int shipLength) {
		Point last = currentHits.get(currentHits.size() - 1);
		Point first = currentHits.get(0);
		if (last.x == first.x) {
			// same x
			int increment = (last.y - first.y) > 0 ? -1 : 1;
			// shipLength must not exceed the run detectSunkLength counted, because this walk does
			// no bounds check.
			int y = last.y;
			for (int i = 0; i < shipLength; i++, y += increment)
				map[last.x][y].setCellState(CellState.Sunk);
		} else {
			// same y
			int increment = (last.x - first.x) > 0 ? -1 : 1;
			int x = last.x;
			for (int i = 0; i < shipLength; i++, x += increment)
				map[x][last.y].setCellState(CellState.Sunk);
		}
	}

	/**
	 * initializeSinkStack - when we get our first hit on a given ship, we push
	 * the empty points that touch it on the stack, so we can look for the rest
	 * of the ship there. The order is based on which point has more
	 * possible placements.
	 * 
	 * @param p
	 *            - the point to start building our stack around
	 */
	private void initializeSinkStack(final Point p) {
		sinkStack.clear();
		ArrayList<Point> potentialShots = touchingPoints(p.x, p.y);
		Collections.sort(potentialShots, new Comparator<Point>() {
			// The parameters are swapped, so the sort is descending by placement count.
			public int compare(final Point p2, final Point p1) {
				return map[p1.x][p1.y].getPlaceCount() - map[p2.x][p2.y].getPlaceCount();
			}
		});
		// Pushing from last to first leaves the highest count on top.
		for (int i = potentialShots.size() - 1; i >= 0; i--) {
			sinkStack.push(potentialShots.get(i));
		}
	}

	public void shotHit(final Point shot) {
		map[shot.x][shot.y].setCellState(CellState.Hit);
		// An empty stack starts a new currentHits, dropping hits from any earlier unsunk ship.
		if (sinkStack.empty()) { // this is the first hit in this ship
			currentHits = new ArrayList<Point>();
			currentHits.add(shot);
			// let's get places that touch it.
			initializeSinkStack(shot);
		} else {
			ArrayList<Point> shotOptions = touchingPoints(shot.x, shot.y);
			currentHits.add(shot);
			// No direction is recorded here, so the same neighbour may be pushed more than once.
			if (shot.x == currentHits.get(0).x) {
				// in a row, keep only the options with the same x
				for (Point p : shotOptions) {
					if (p.x == shot.x) {
						sinkStack.push(p);
					}
				}
			} else if (shot.y == currentHits.get(0).y) {
				// in a column, keep only the options with the same y
				for (Point p : shotOptions) {
					if (p.y == shot.y) {
						sinkStack.push(p);
					}
				}
			}
		}
	}

	public void shotMiss(final Point shot) {
		map[shot.x][shot.y].setCellState(CellState.Miss);
	}

	/**
	 * Hit cells stay placeable because an unsunk ship may lie over them.
	 */
	private final boolean canPlaceShip(final Cell cell) {
		return (cell.getCellState() == CellState.Empty || cell.getCellState() == CellState.Hit);
	}

	private void updatePlacementCount() {
		// counts, for each cell, in how many ways the floating ships can cover it
		for (int x = 0; x < GAMESIZE; x++) {
			for (int y = 0; y < GAMESIZE; y++) {
				map[x][y].resetCount();
			}
		}
		for (int length : shipsStillFloating) {
			// try to find all positions the this ship can fit in a row
			for (int x = 0; x < GAMESIZE; x++) {
				for (int y = 0; y < GAMESIZE - length + 1; y++) {
					boolean canPlace = true;
					for (int l = 0; l < length && canPlace; l++)
						canPlace = canPlaceShip(map[x][y + l]);
					if (canPlace) {
						for (int l = 0; l < length; l++) {
							map[x][y + l].incrementPlaceCount();
						}
					}
				}
			}
		}
		for (int length : shipsStillFloating) {
			// try to find all positions the this ship can fit in a col
			for (int y = 0; y < GAMESIZE; y++) {
				for (int x = 0; x < GAMESIZE - length + 1; x++) {
					boolean canPlace = true;
					for (int l = 0; l < length && canPlace; l++)
						canPlace = canPlaceShip(map[x + l][y]);
					if (canPlace) {
						for (int l = 0; l < length; l++) {
							map[x + l][y].incrementPlaceCount();
						}
					}
				}
			}
		}
	}
}
