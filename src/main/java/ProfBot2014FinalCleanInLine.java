import battleship.BattleShip;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Stack;

/**
 * Shoots the highest-count Empty cell. While chasing, it keeps only stack points sharing x or y
 * with the first hit, and fixes a direction once a later hit lines up.
 */
public final class ProfBot2014FinalCleanInLine {

    private enum ShipDirection {
        Unknown, Vertical, Horizontal
    }

    // ------------------------------------------------------------------------------
    // Instance Variables
    // ------------------------------------------------------------------------------
    private final int GAMESIZE;
    private final Cell[][] map;
    /**
     * Created once and cleared after each sinking. It holds the hits of the current chase, oldest
     * first.
     */
    private final ArrayList<Point> currentHits;
    private final Stack<Point> sinkStack;
    private final BattleShip battleShip;
    private final ArrayList<Integer> shipsStillFloating;
    private int maximumHits;
    /**
     * Unknown until a later hit shares x or y with the first hit. Reset to Unknown when a new
     * chase begins.
     */
    private ShipDirection sinkDirection;

    public ProfBot2014FinalCleanInLine(BattleShip battle) {
        battleShip = battle;
        GAMESIZE = battleShip.boardSize;
        map = new Cell[GAMESIZE][GAMESIZE];
        sinkStack = new Stack<>();
        currentHits = new ArrayList<>();
        for (int x = 0; x < GAMESIZE; x++) {
            for (int y = 0; y < GAMESIZE; y++) {
                map[x][y] = new Cell();
            }
        }
        shipsStillFloating = new ArrayList<>();
        setShipsFloating();
        sinkDirection = ShipDirection.Unknown;
    }

    // ------------------------------------------------------------------------------
    // Initialize ships still floating
    // ------------------------------------------------------------------------------
    private void setShipsFloating() {
        for (int size : battleShip.shipSizes()) {
            shipsStillFloating.add(size);
            // Sum of all ship sizes, e.g. 17 for sizes 2, 3, 3, 4 and 5.
            maximumHits += size;
        }
    }

    /**
     * Add the last remaining ship to the SHIPSTILLFLOATING Array
     */
    private void setLastShipFloating() {
        int hits = countCells(CellState.Hit) + countCells(CellState.Sunk);
        // Replaces the list with a single length: total ship cells minus cells already Hit or
        // Sunk, e.g. 17 - 13 = 4.
        shipsStillFloating.clear();
        hits = Math.min(19, hits);
        shipsStillFloating.add(maximumHits - hits);
    }

    // ------------------------------------------------------------------------------
    // Help Functions
    // ------------------------------------------------------------------------------
    /**
     * Count number of cells in map with specified CellState value.
     *
     * @param state Value to count
     * @return Count of cells with matching state value.
     */
    private int countCells(CellState state) {
        int count = 0;
        for (int x = 0; x < GAMESIZE; x++) {
            for (int y = 0; y < GAMESIZE; y++) {
                if (map[x][y].getCellState() == state) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Show map status.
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
     * Check if (x,y) is within bounds of game board.
     *
     * @param p Coordinate to test
     * @return True when x and y are within the boundary of the game board.
     */
    public final boolean inBounds(Point p) {
        return p.x >= 0 && p.x < GAMESIZE && p.y >= 0 && p.y < GAMESIZE;
    }

    /**
     * Obtain list of points that surround a coordinate on the board.
     *
     * @param x
     * @param y
     * @return List of Points surrounding (x,y).
     */
    public final ArrayList<Point> touchingPoints(int x, int y) {
        // Only in-bound Empty neighbours are returned, in right, down, left, up order. Callers
        // that take the first point rely on that order.
        ArrayList<Point> surround = new ArrayList<>();
        Point[] PointCandidate = new Point[4];
        PointCandidate[0] = new Point(x + 1, y);    // Right
        PointCandidate[1] = new Point(x, y + 1);    // Down
        PointCandidate[2] = new Point(x - 1, y);    // Left
        PointCandidate[3] = new Point(x, y - 1);    // Up
        for (Point check : PointCandidate) {
            if (inBounds(check) && map[check.x][check.y].getCellState() == CellState.Empty) {
                surround.add(check);
            }
        }
        return surround;
    }

    /**
     * Return the empty point on the grid with the highest possibility of
     * being a hit.
     *
     * @return Highest probability coordinate to hit a point.
     */
    protected Point nextInSequence() {
        Point nextShot = null;
        // Starting at -1 lets an Empty cell with count 0 be chosen. The strict > keeps the first
        // cell in scan order on ties.
        int highestCount = -1;
        int hits = countCells(CellState.Hit) + countCells(CellState.Sunk);

        // When only one more hit is needed, this scan is skipped and nextShot stays null.
        if (hits < maximumHits - 1) {
            for (int x = 0; x < GAMESIZE; x++) {
                for (int y = 0; y < GAMESIZE; y++) {
                    if (map[x][y].getCellState() == CellState.Empty
                            && map[x][y].getPlaceCount() > highestCount) {
                        nextShot = new Point(x, y);
                        highestCount = map[x][y].getPlaceCount();
                    }
                }
            }
        }

        // If we have a count of zero then
        // lets see if we can find a hit cell that is
        // touching any unknown cells.
        // Last Handles last ship case.
        if (hits == maximumHits - 1 || highestCount == 0) {
            // Hit cells are tried before Sunk cells. If neither has an Empty neighbour, nextShot
            // is returned, which is null when the scan was skipped.
            for (int x = 0; x < GAMESIZE; x++) {
                for (int y = 0; y < GAMESIZE; y++) {
                    if (map[x][y].getCellState() == CellState.Hit) {
                        ArrayList<Point> tp = touchingPoints(x, y);
                        if (tp.size() > 0) {
                            return tp.get(0);
                        }
                    }
                }
            }
            for (int x = 0; x < GAMESIZE; x++) {
                for (int y = 0; y < GAMESIZE; y++) {
                    if (map[x][y].getCellState() == CellState.Sunk) {
                        ArrayList<Point> tp = touchingPoints(x, y);
                        if (tp.size() > 0) {
                            return tp.get(0);
                        }
                    }
                }
            }
        }
        return nextShot;
    }

    /**
     * Pop empty cells from the Sink Stack that line up with the current hits
     * and the known sink direction. Otherwise restart the Sink Stack from a hit
     * in the grid, or return null when none is left.
     *
     * @return Shot adjacent to a hit within the grid.
     */
    protected Point nextHitAttempt() {
        while (sinkStack.size() > 0) {
            Point best = sinkStack.pop();
            // A point on the first hit's x is rejected once the direction is Vertical, and one on
            // its y once it is Horizontal. Rejected and non-Empty points are discarded.
            if (map[best.x][best.y].getCellState() == CellState.Empty) {
                if (currentHits.isEmpty()) {
                    return best;
                } else if (best.x == currentHits.get(0).x
                        && sinkDirection != ShipDirection.Vertical) {
                    return best;
                } else if (best.y == currentHits.get(0).y
                        && sinkDirection != ShipDirection.Horizontal) {
                    return best;
                }
            }
        }

        // Since we had nothing on the stack, lets look for a hit
        // in the map
        for (int x = 0; x < GAMESIZE; x++) {
            // Restart from the first Hit cell with an Empty neighbour. This path returns the top
            // point without the direction filter, and that cell becomes the first hit of the chase.
            for (int y = 0; y < GAMESIZE; y++) {
                if (map[x][y].getCellState() == CellState.Hit) {
                    Point origin = new Point(x, y);
                    initializeSinkStack(origin);
                    if (sinkStack.size() > 0) {
                        currentHits.clear();
                        currentHits.add(origin);
                        sinkDirection = ShipDirection.Unknown;
                        return sinkStack.pop();
                    }
                }
            }
        }
        return null;
    }

    // ------------------------------------------------------------------------------
    // Shoot at single cell in board
    // ------------------------------------------------------------------------------
    public void MakeShot() {
        // Counts are refreshed first, because initializeSinkStack and nextInSequence both read
        // them.
        updatePlacementCount();
        // Read before the shot, so a rise afterwards shows that this shot sank a ship.
        int numberSunkBeforeShot = battleShip.numberOfShipsSunk();
        Point shot = nextHitAttempt();
        if (shot == null) {
            shot = nextInSequence(); // Basic probabilities
        }
        
        if (map[shot.x][shot.y].getCellState() != CellState.Empty) {
            // Only logged. The shot is still fired.
            System.out.print("DUP @ " + shot + " " + map[shot.x][shot.y]);
        }

        // Shoot at the hole and record results.
        if (battleShip.shoot(shot)) {
            // shotHit runs before the sunk check, so the sinking shot is already Hit and in
            // currentHits for detectSunkLength.
            shotHit(shot);
        } else {
            shotMiss(shot);
        }
        map[shot.x][shot.y].setShotNumber(battleShip.totalShotsTaken());

        // When there is a change in the number of ships sunk
        // it is necessary to do board cleanup
        int numberSunkAfterShot = battleShip.numberOfShipsSunk();
        if (numberSunkAfterShot > numberSunkBeforeShot) {
            int shipSunkLength = detectSunkLength();
            boolean foundShip = false;
            for (int i = 0; i < shipsStillFloating.size() && !foundShip; i++) {
                if (shipSunkLength == shipsStillFloating.get(i) && shipSunkLength > 1) {
                    // i is an int, so this calls List.remove(int index), removing only the first
                    // matching length.
                    shipsStillFloating.remove(i);
                    foundShip = true;
                }
            }
            // With no matching length, only the shot cell becomes Sunk and the other hit cells
            // stay Hit for nextHitAttempt to revisit.
            if (foundShip) {
                markAsSunk(shipSunkLength);
            }

            // Set last shot as last cell in ship and update map
            map[shot.x][shot.y].setCellState(CellState.Sunk);
            // Both are cleared together, so an empty hit list always means no chase is pending.
            sinkStack.clear();
            currentHits.clear();

            // With five ships this fires when the fourth sinks, leaving one length to score.
            if (numberSunkAfterShot == battleShip.shipSizes().length-1) {
                setLastShipFloating();
            }
        }
    }

    /**
     * Determine ship length from minimum position hit on a single line.
     *
     * @return Length of the ship sunk
     */
    private int detectSunkLength() {
        // With a single hit, secondLast is last and the same-x branch runs.
        Point last = currentHits.get(currentHits.size() - 1);
        Point secondLast = currentHits.get(Math.max(currentHits.size() - 2, 0));
        int count = 0;
        if (last.x == secondLast.x) {
            // Starts at the lowest y among hits on this x and counts consecutive Hit cells upward.
            // E.g. hits at y 6, 4, 5 start at 4 and count 4, 5, 6 for 3. A Sunk cell ends the run.
            int startY = last.y;
            for (Point p : currentHits) {
                if (p.x == last.x && p.y < startY) {
                    startY = p.y;
                }
            }
            for (int y = startY;
                    y < GAMESIZE && map[last.x][y].getCellState() == CellState.Hit;
                    y++) {
                count++;
            }
        } else {    
            // Same as above along x, starting at the lowest x among hits on this y.
            int startX = last.x;
            for (Point p : currentHits) {
                if (p.y == last.y && p.x < startX) {
                    startX = p.x;
                }
            }
            for (int x = startX;
                    x < GAMESIZE && map[x][last.y].getCellState() == CellState.Hit;
                    x++) {
                count++;
            }
        }
        return count;
    }

    /**
     * We received a message from the game indicating the last shot was the end
     * of a ship sinking. Our job is to change all cells that make up the ship
     * that already have hits to a sink. The hits are retrieved from the hit
     * list created as shots are taken.
     */
    public void markAsSunk(int shipLength) {
        Point last = currentHits.get(currentHits.size() - 1);
        Point secondLast = currentHits.get(Math.max(currentHits.size() - 2, 0));
        if (last.x == secondLast.x) {
            int startY = last.y;
            for (Point p : currentHits) {
                if (p.x == last.x && p.y < startY) {
                    startY = p.y;
                }
            }

            // No bounds check is needed: detectSunkLength counted shipLength in-bound Hit cells
            // from this same start.
            int endy = startY + shipLength;
            for (int y = startY; y < endy; y++) {
                map[last.x][y].setCellState(CellState.Sunk);
            }
        } else {    // Horizontal Ship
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
     * Use the "sinkStack" to find a hit ship on the grid. When a hit point is
     * found, the sink stack is swapped out. The new "sinkStack" will then
     * contain points of interest where the program should shoot. These points
     * are all adjacent to the point contained on the the hit list.
     *
     * @param p
     */
    private void initializeSinkStack(Point p) {
        sinkStack.clear();
        ArrayList<Point> potentialShots = touchingPoints(p.x, p.y);
        // Points are sorted by ascending count so the highest count
        // points end up on top of the stack.
        Collections.sort(potentialShots, (Point p1, Point p2) -> map[p1.x][p1.y].getPlaceCount() - map[p2.x][p2.y].getPlaceCount());
        // The sort is stable, so among equal counts the later one in right, down, left, up order
        // ends on top.
        for (Point pshot : potentialShots) {
            sinkStack.push(pshot);
        }
    }

    /**
     * Used to write the "Hit" state for the cell in the grid and to update the
     * Sink Stack with additional points to explore. The Hit List is updated
     * with the Hit point.
     *
     * @param shot Point on the grid that represents a hit.
     */
    public void shotHit(Point shot) {
        map[shot.x][shot.y].setCellState(CellState.Hit);

        // An empty hit list marks the start of a new chase, so any earlier direction is cleared.
        if (currentHits.isEmpty()) {
            sinkDirection = ShipDirection.Unknown;
        }

        // Unaligned hit was found.  Reset the Sink Stack to new position.
        if (sinkStack.empty()) {
            // With no pending targets the hit is appended, not restarted, so currentHits.get(0)
            // stays the first hit of the chase.
            currentHits.add(shot);
            initializeSinkStack(shot);
        } else // Add hits that align with hits stored in Hit List.
        {
            ArrayList<Point> shotOptions = touchingPoints(shot.x, shot.y);
            currentHits.add(shot);
            // Matching on x sets Horizontal and matching on y sets Vertical, and nextHitAttempt
            // filters against these. A hit sharing neither adds no targets.
            if (shot.x == currentHits.get(0).x) 
            {
                sinkDirection = ShipDirection.Horizontal;
                for (Point p : shotOptions) {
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
     * Used to set the "Miss" state for the cell in the grid.
     *
     * @param shot Point on the grid that represents a miss.
     */
    public void shotMiss(Point shot) {
        map[shot.x][shot.y].setCellState(CellState.Miss);
    }

    /**
     * Helper function that tell us if a ship can be placed through cell.
     *
     * @param cell Cell to check
     * @return True if a ship could based upon current CellState, false
     * otherwise.
     */
    private boolean canPlaceShip(Cell cell) {
        // Hit cells still admit a placement because an unsunk ship may lie across them. Miss and
        // Sunk cells do not.
        return cell.getCellState() == CellState.Empty
                || cell.getCellState() == CellState.Hit;
    }

    /**
     * This routine calculates the number of possible placements if a ship can
     * be located now or anywhere else on the game board. This number is
     * updated. We only check the ships that could still be on the board. This
     * is a big optimization when only one battleship is still on the board.
     */
    private void updatePlacementCount() {
        // Each count is the number of floating-ship placements covering the cell, in both
        // directions. On an empty 10x10 board a corner cell gets 10 for five ships.
        for (int x = 0; x < GAMESIZE; x++) {
            for (int y = 0; y < GAMESIZE; y++) {
                map[x][y].resetCount();
            }
        }

        // Duplicate lengths are scored separately. Starts run to GAMESIZE - length, e.g. length 5
        // on 10 gives six starts per line.
        for (int length : shipsStillFloating) {
            for (int x = 0; x < GAMESIZE; x++) {
                for (int y = 0; y < GAMESIZE - length + 1; y++) {
                    boolean canPlace = true;
                    for (int l = 0; l < length; l++) {
                        if (!canPlaceShip(map[x][y + l])) {
                            canPlace = false;
                            break;
                        }
                    }
                    if (canPlace) {
                        for (int l = 0; l < length; l++) {
                            map[x][y + l].incrementPlaceCount();
                        }
                    }
                }
            }
        }

        for (int length : shipsStillFloating) {
            for (int y = 0; y < GAMESIZE; y++) {
                for (int x = 0; x < GAMESIZE - length + 1; x++) {
                    boolean canPlace = true;
                    for (int l = 0; l < length; l++) {
                        if (!canPlaceShip(map[x + l][y])) {
                            canPlace = false;
                            break;
                        }
                    }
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
