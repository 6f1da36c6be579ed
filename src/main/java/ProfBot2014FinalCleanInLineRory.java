import battleship.BattleShip;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Stack;

/**
 * Plays one game against the given BattleShip. It keeps a state for every cell in map, hunts by
 * placement count, and follows up hits through sinkStack.
 */
public final class ProfBot2014FinalCleanInLineRory {
	// constants
	private final int GAMESIZE;

	private final Cell[][] map;
	private final ArrayList<Point> currentHits;
	private final Stack<Point> sinkStack;
	private final BattleShip battleShip;
	private final ArrayList<Integer> shipsStillFloating;
	/**
	 * This is the sum of all ship sizes, which is the number of hit cells that finishes the game;
	 * for example, sizes 5,4,3,3,2 give 17.
	 */
	private int maximumHits;
	/**
	 * This is set on a ship's second hit and put back to Unknown whenever a hit arrives with
	 * currentHits empty, or a follow-up starts again from a hit found on the map.
	 */
	private ShipDirection sinkDirection;

	private static enum ShipDirection {
		Unknown, Vertical, Horizontal
	};

	/** CONSTRUCTOR - create a ProfBot2014 object to play BattleShip
	 * 
	 * @param b
	 *            - the battleship object we are going to shoot at. */
	public ProfBot2014FinalCleanInLineRory(final BattleShip b) {
		battleShip = b;
		GAMESIZE = battleShip.boardSize;
		map = new Cell[GAMESIZE][GAMESIZE];
		sinkStack = new Stack<Point>();
		currentHits = new ArrayList<Point>();
		// create empty map:
		for (int x = 0; x < GAMESIZE; x++)
			for (int y = 0; y < GAMESIZE; y++)
				map[x][y] = new Cell();
		shipsStillFloating = new ArrayList<Integer>();
		setShipsFloating();
		sinkDirection = ShipDirection.Unknown;
		// Placement counts are first built here, after shipsStillFloating is filled; with an empty
		// list every count would stay zero. MakeShot rebuilds them before every shot.
		updatePlacementCount();
	}

	// populate shipsStillFloating
	private void setShipsFloating() {
		for (int size : battleShip.shipSizes()) {
			shipsStillFloating.add(size);
			maximumHits += size;
		}
	}

	// populate shipsStillFloating for finishing game when only one left
	private void setLastShipFloating() {
		// Sunk cells count as hits here, so the remaining length is maximumHits minus every cell
		// already struck; with a total of 17 and 14 such cells, the list becomes [3].
		int hits = countCells(CellState.Hit) + countCells(CellState.Sunk);
		shipsStillFloating.clear();
		// Capping the count at 15 keeps the inferred length at maximumHits - 15 or more.
		hits = Math.min(15, hits);
		shipsStillFloating.add(maximumHits - hits);
	}

	// counts the cells of the map that are in the given state
	private int countCells(final CellState state) {
		int count = 0;
		for (int x = 0; x < GAMESIZE; x++) {
			for (int y = 0; y < GAMESIZE; y++) {
				if (map[x][y].getCellState() == state)
					count++;
			}
		}
		return count;
	}

	/** printMap() - if the map created by ProfBot2014 looks like it should, then ProfBot2014 knows what is happening.
	 * Should only be called for debugging and grading 
	 */
	public void printMap() {
		System.out.println("========================================================");
		System.out.print("Map @ Shot #" + battleShip.totalShotsTaken());
		System.out.print(" Sunk = " + countCells(CellState.Sunk));
		System.out.println(" Hit = " + countCells(CellState.Hit));
		for (int x = 0; x < GAMESIZE; x++) {
			for (int y = 0; y < GAMESIZE; y++) {
				System.out.print(map[x][y]);
			}
			System.out.println();
		}
	}

	/**
	 * inBounds - is this point in the GAMESIZE by GAMESIZE grid
	 * 
	 * @param p
	 *            - the candidate Point
	 * @return - true if 0<= x<GAMESIZE and 0<= y<GAMESIZE
	 */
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
		// Callers that take get(0) favour this order: x+1, y+1, x-1, y-1.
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

	/**
	 * Return the empty point with the highest place count, or, when only one
	 * hit is left or no place count is left, an empty point touching a hit or
	 * sunk cell
	 * 
	 * @return the next point to shoot, or null if none was found
	 */
	protected Point nextInSequence() {
		Point nextShot = null;
		int highestCount = -1;
		int hits = countCells(CellState.Hit) + countCells(CellState.Sunk);
		// With one hit left to win, the placement scan is skipped, so highestCount stays -1 and
		// only the neighbour searches below choose.
		if (hits < maximumHits - 1) {
			// lets use the place count array.
			for (int x = 0; x < GAMESIZE; x++) {
				for (int y = 0; y < GAMESIZE; y++) {
					if ((map[x][y].getCellState() == CellState.Empty) && (map[x][y].getPlaceCount() > highestCount)) {
						nextShot = new Point(x, y);
						highestCount = map[x][y].getPlaceCount();
					}
				}
			}
		}
		// highestCount is 0 when no empty cell has any placement left. If no neighbour is found
		// either, nextShot is returned and may be null.
		if ((hits == maximumHits - 1) || (highestCount == 0)) {

			// prioritize points touching a hit, if we are running low, or out of
			// good placements, let's shoot any point touching a hit.
			for (int x = 0; x < GAMESIZE; x++) {
				for (int y = 0; y < GAMESIZE; y++) {
					if (map[x][y].getCellState() == CellState.Hit) {
						// now we have found a point to eat:
						ArrayList<Point> tp = touchingPoints(x, y);
						if (tp.size() > 0)
							return tp.get(0);
					}
				}
			}
			//ok, lets go back and sink some ships, we know where it is.
			for (int x = 0; x < GAMESIZE; x++) {
				for (int y = 0; y < GAMESIZE; y++) {
					if (map[x][y].getCellState() == CellState.Sunk) {
						// now we have found a point to eat:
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
				if (currentHits.isEmpty()) {
					return best;
				} else {
					// if the best is horz and not vert, return it
					if (best.x == currentHits.get(0).x && sinkDirection != ShipDirection.Vertical) {
						return best;
					} else if (best.y == currentHits.get(0).y && sinkDirection != ShipDirection.Horizontal) {
						return best;
					}
				}
			}
		}
		// the stack is used up, search the whole map for a hit to follow up
		for (int x = 0; x < GAMESIZE; x++)
			for (int y = 0; y < GAMESIZE; y++) {
				if (map[x][y].getCellState() == CellState.Hit) {
					// now we have found a hit to eat:
					Point origin = new Point(x, y);
					initializeSinkStack(origin);
					if (sinkStack.size() > 0) {
						// the follow-up starts a new line from this hit, as after a first hit
						currentHits.clear();
						currentHits.add(origin);
						sinkDirection = ShipDirection.Unknown;
						return sinkStack.pop();
					}
				}
			}
		// we have run out of options
		return null;
	}

	/**
	 * Takes one shot and updates the map and the floating ships
	 */
	public void MakeShot() {
		// Counts are rebuilt first, so misses and the ships still floating reach them.
		updatePlacementCount();
		// first we see what is on the stack?
		int numberSunkBeforeShot = battleShip.numberOfShipsSunk();
		Point shot = nextHitAttempt();
		if (shot == null) {
			shot = nextInSequence();
		}
		// This only reports a repeated cell; the shot is still taken.
		if (map[shot.x][shot.y].getCellState() != CellState.Empty) {
			System.out.print("DUP @ " + shot + " " + map[shot.x][shot.y]);
		}
		if (battleShip.shoot(shot)) {
			shotHit(shot);
		} else {
			shotMiss(shot);
		}
		// The stamp is made after shoot() so it includes this shot.
		map[shot.x][shot.y].setShotNumber(battleShip.totalShotsTaken());
		int numberSunkAfterShot = battleShip.numberOfShipsSunk();
		if (numberSunkAfterShot > numberSunkBeforeShot) {
			// Only the first floating entry equal to the length is removed, so with sizes 3,3 one
			// stays. A length of 1 never matches.
			int shipSunkLength = detectSunkLength();
			boolean foundShip = false;
			for (int i = 0; i < shipsStillFloating.size() && !foundShip; i++) {
				if (shipSunkLength == shipsStillFloating.get(i) && shipSunkLength > 1) {
					shipsStillFloating.remove(i);
					foundShip = true;
				}
			}
			if (foundShip) {
				// When no size matches, the ship's cells stay Hit and only the shot cell below
				// becomes Sunk.
				markAsSunk(shipSunkLength);
			}
			map[shot.x][shot.y].setCellState(CellState.Sunk);
			// With both cleared, the next hit is treated as the first hit of a new ship.
			sinkStack.clear();
			currentHits.clear();
			// infer the last ship
			if (numberSunkAfterShot == battleShip.shipSizes().length - 1) {
				setLastShipFloating();
			}
		}
	}

	/**
	 * detects length of ship by following in a line
	 */
	private int detectSunkLength() {
		// The line is taken from the last two hits. With a single hit both are the same point, so
		// counting runs along y.
		Point last = currentHits.get(currentHits.size() - 1);
		Point secondLast = currentHits.get(Math.max(currentHits.size() - 2, 0));
		int count = 0;
		if (last.x == secondLast.x) {
			// Counting starts at the lowest y among hits on this x; for example, hits at y 5,6,4
			// start at 4 and count Hit cells 4,5,6, giving 3 if y 7 is not Hit.
			int startY = last.y;
			for (Point p : currentHits) {
				if (p.x == last.x && p.y < startY) {
					startY = p.y;
				}
			}
			for (int y = startY; y < GAMESIZE && map[last.x][y].getCellState() == CellState.Hit; y++) {
				count++;
			}
		} else {
			int startX = last.x;
			for (Point p : currentHits) {
				if (p.y == last.y && p.x < startX) {
					startX = p.x;
				}
			}
			for (int x = startX; x < GAMESIZE && map[x][last.y].getCellState() == CellState.Hit; x++) {
				count++;
			}
		}
		return count;
	}

	/**
	 * gets length to mark as sunk, then marks each as sunk
	 * 
	 * @param shipLength
	 *            - the length to mark as sunk
	 */
	public void markAsSunk(final int shipLength) {
		Point last = currentHits.get(currentHits.size() - 1);
		Point secondLast = currentHits.get(Math.max(currentHits.size() - 2, 0));
		if (last.x == secondLast.x) {
			int startY = last.y;
			for (Point p : currentHits) {
				if (p.x == last.x && p.y < startY) {
					startY = p.y;
				}
			}
			// shipLength cells are marked from the lowest hit; a start of 4 with length 3 marks
			// 4,5,6.
			int endy = startY + shipLength;
			for (int y = startY; y < endy; y++) {
				map[last.x][y].setCellState(CellState.Sunk);
			}
		} else {

			int startX = last.x;
			for (Point p : currentHits) {
				if (p.y == last.y && p.x < startX) {
					startX = p.x;
				}
			}
			int endx = startX + shipLength;
			for (int x = startX; x < endx; x++) {
				map[x][last.y].setCellState(CellState.Sunk);
			}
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
		// The parameters are swapped, so the sort is descending by placement count.
		Collections.sort(potentialShots, new Comparator<Point>() {
			public int compare(final Point p2, final Point p1) {
				// List is sorted by placeCount descending
				return map[p1.x][p1.y].getPlaceCount() - map[p2.x][p2.y].getPlaceCount();
			}
		});
		// Pushing from last to first leaves element 0, the highest count, on top.
		for (int i = potentialShots.size() - 1; i >= 0; i--) {
			sinkStack.push(potentialShots.get(i));
		}
	}

	/** shotHit(), handles the aftermath of a hit for our BattleShip()
	 * pre: the shot has already been taken
	 * @param shot the point that was a hit
	 */
	public void shotHit(final Point shot) {
		map[shot.x][shot.y].setCellState(CellState.Hit);
		if (currentHits.isEmpty()) {
			sinkDirection = ShipDirection.Unknown;
		}
		// now lets try to guess what ship it is....
		if (sinkStack.empty()) { // this is the first hit in this ship
			currentHits.add(shot);
			// lets get places that touch it.
			initializeSinkStack(shot);
		} else {
			ArrayList<Point> shotOptions = touchingPoints(shot.x, shot.y);
			currentHits.add(shot);
			// printMap prints x as the row, so the same x as the first hit means a horizontal
			// line.
			if (shot.x == currentHits.get(0).x) {
				sinkDirection = ShipDirection.Horizontal;
				for (Point p : shotOptions) {
					// Only neighbours on the same line are pushed, above whatever entries are left
					// on the stack.
					if (p.x == shot.x) {
						sinkStack.push(p);
					}
				}
			} else if (shot.y == currentHits.get(0).y) {
				sinkDirection = ShipDirection.Vertical;
				for (Point p : shotOptions) {
					if (p.y == shot.y) {
						sinkStack.push(p);
					}
				}
			}
		}
	}

	/**
	 * shotMiss - take cleanup/after action after a shot misses
	 * 
	 * @param shot
	 *            - the point that was a miss
	 */
	public void shotMiss(final Point shot) {
		map[shot.x][shot.y].setCellState(CellState.Miss);
	}

	// a ship may still lie over cells that are empty or hit
	private boolean canPlaceShip(final Cell cell) {
		// Hit cells stay placeable because an unsunk ship may lie over them; Miss and Sunk cells
		// block placement.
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
				// For GAMESIZE 10 and length 3, starts run from 0 to 7, which is 8 placements per
				// row.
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
			// try to find all positions the this ship can fit in a column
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

	private void updatePlacementCount(Point shot) {
		int x = shot.x;
		int y = shot.y;
		for (int length : shipsStillFloating) {
			int dec = length - 1;
			for (int l = 1; l < length; l++, dec--) {
				if (inBounds(new Point(shot.x, shot.y + l))) {
					map[x][y + l].decrementPlaceCount(dec);
				}
				if (inBounds(new Point(shot.x, shot.y - l))) {
					map[x][y - l].decrementPlaceCount(dec);
				}
				if (inBounds(new Point(shot.x, shot.y - 1))) {
					map[x + l][y].decrementPlaceCount(dec);
				}
				if (inBounds(new Point(shot.x, shot.y + l))) {
					map[x - l][y].decrementPlaceCount(dec);
				}
			}
		}
	}	
}
