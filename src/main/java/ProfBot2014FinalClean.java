import battleship.BattleShip;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Stack;

/**
 * Shoots the Empty cell covered by the most placements of the ships still floating, and follows up
 * hits through a stack of neighbouring cells. map is indexed [x][y].
 */
public class ProfBot2014FinalClean {

    // ------------------------------------------------------------------------------
    // Instance Variables
    // ------------------------------------------------------------------------------
    private final int GAMESIZE;
    private Cell[][] map;
    /**
     * Stays null until the first hit, when shotHit creates it. It holds the hits of the ship being
     * chased, oldest first.
     */
    private ArrayList<Point> currentHits;
    private Stack<Point> sinkStack;
    private BattleShip battleShip;
    private final ArrayList<Integer> shipsStillFloating;
    /**
     * Sum of all ship sizes, e.g. 17 for sizes 2, 3, 3, 4 and 5.
     */
    private int maximumHits;

    public ProfBot2014FinalClean(BattleShip battle) {
        battleShip = battle;
        GAMESIZE = battleShip.boardSize;
        map = new Cell[GAMESIZE][GAMESIZE];
        sinkStack = new Stack<>();
        for (int x = 0; x < GAMESIZE; x++) {
            for (int y = 0; y < GAMESIZE; y++) {
                map[x][y] = new Cell();
            }
        }
        shipsStillFloating = new ArrayList<>();
        setShipsFloating();
    }

    // ------------------------------------------------------------------------------
    // Initialize ships still floating
    // ------------------------------------------------------------------------------
    private void setShipsFloating() {
        for (int size : battleShip.shipSizes()) {
            shipsStillFloating.add(size);
            maximumHits += size;
        }
    }

    /**
     * Add the last remaining ship to the SHIPSTILLFLOATING Array
     */
    private void setLastShipFloating() {
        int hits = countCells(CellState.Hit) + countCells(CellState.Sunk);
        // Replaces the list with a single length: total ship cells minus cells already Hit or
        // Sunk, e.g. 17 - 13 = 4. Hit cells of the remaining ship also count toward hits.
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
     * Obtain list of points that surround a coordinate on the board. The list is
     * generate from 0 to 4 points depending upon the board boundary and
     * whether the neighbouring cells are still empty.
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
        // highestCount starts at -1 so an Empty cell with count 0 can still be chosen. The strict
        // > keeps the first cell in x-then-y scan order on ties.
        Point nextShot = null;
        int highestCount = -1;
        int hits = countCells(CellState.Hit) + countCells(CellState.Sunk);

        // When only one more hit is needed, the count scan is skipped, so nextShot stays null and
        // the neighbour search below must supply the shot.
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
            // Hit cells are tried before Sunk cells, and the first Empty neighbour found is shot.
            // If none has one, nextShot is returned, which is null when the count scan was
            // skipped.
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
     * If we have hit a ship, pop the cell from the Sink Stack and shoot at it.
     * Otherwise locate a hit point in the grid and use it to initialize the
     * Sink Stack. Will return first available hit that is directly adjacent to
     * the hit point in the grid. If sinkstack is exhausted and no hit points
     * could be found in the grid, a null value will be returned.
     *
     * @return Shot adjacent to a hit within the grid.
     */
    protected Point nextHitAttempt() {
        // Points can be shot by another route after being pushed, so non-Empty points are
        // discarded instead of returned.
        while (sinkStack.size() > 0) {
            Point best = sinkStack.pop();
            if (map[best.x][best.y].getCellState() == CellState.Empty) {
                return best;
            }
        }

        // Since we had nothing on the stack, lets look for a hit
        // in the map
        for (int x = 0; x < GAMESIZE; x++) {
            // Restart from the first Hit cell in scan order that still has an Empty neighbour, which
            // starts a new hit list. Hit cells whose neighbours are all shot are passed over.
            for (int y = 0; y < GAMESIZE; y++) {
                if (map[x][y].getCellState() == CellState.Hit) {
                    initializeSinkStack(new Point(x,y));
                    if (sinkStack.size() > 0) {
                        currentHits = new ArrayList<>();
                        currentHits.add(new Point(x,y));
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
        // Counts are refreshed before a target is chosen, because both initializeSinkStack and
        // nextInSequence read them.
        updatePlacementCount();
        // Read before the shot, so a rise afterwards shows that this shot sank a ship.
        int numberSunkBeforeShot = battleShip.numberOfShipsSunk();
        Point shot = nextHitAttempt();
        if (shot == null) {
            shot = nextInSequence(); // Basic probabilities
        }

        if (map[shot.x][shot.y].getCellState() != CellState.Empty) {
            // Only logged. The shot is still fired and recorded.
            System.out.print("DUP @ " + shot + " " + map[shot.x][shot.y]);
        }

        // Shoot at the hole and record results.
        if (battleShip.shoot(shot)) {
            // shotHit runs before the sunk check, so the sinking shot is already marked Hit and is
            // last in currentHits for detectSunkLength.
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
                // Only the first matching length is removed, so one of the two 3s goes per
                // sinking. A length of 1 never matches.
                if (shipSunkLength == shipsStillFloating.get(i) && shipSunkLength > 1) {
                    // i is an int, so this calls List.remove(int index). An Integer argument would
                    // remove by value instead.
                    shipsStillFloating.remove(i);
                    foundShip = true;
                }
            }
            // With no matching length, only the shot cell turns Sunk below and the other hit cells
            // stay Hit, so nextHitAttempt returns to them later.
            if (foundShip) {
                markAsSunk(shipSunkLength);
            }

            // Set last shot as last cell in ship and update map
            map[shot.x][shot.y].setCellState(CellState.Sunk);
            // The chase is over, so pending targets and the hit list are dropped.
            sinkStack.clear();
            currentHits.clear();

            // With five ships this fires when the fourth sinks. From then on only one length is
            // scored.
            if (numberSunkAfterShot == battleShip.shipSizes().length-1) {
                setLastShipFloating();
            }
        }
    }

    /**
     * Determine the ship length from the last Hit in the Hit List.
     *
     * @return Length of the ship sunk
     */
    int detectSunkLength() {
        // With a single hit, secondLast is last, so the same-x branch runs and counts toward
        // increasing y.
        Point last = currentHits.get(currentHits.size() - 1);
        Point secondLast = currentHits.get(Math.max(currentHits.size() - 2, 0));
        int count = 0;
        if (last.x == secondLast.x) {
            // Steps from the last hit back past the previous one, counting consecutive Hit cells.
            // E.g. hits at y 3, 4, 5 ending at 5 count 5, 4, 3 for 3. The bounds test comes first,
            // so no cell off the board is read. A Sunk cell ends the run.
            int increment = (last.y - secondLast.y) > 0 ? -1 : 1;
            for (int y = last.y;
                    y >= 0 && y < GAMESIZE && map[last.x][y].getCellState() == CellState.Hit;
                    y += increment) {
                count++;
            }
        } else {    // Horizontal Ship
            int increment = (last.x - secondLast.x) > 0 ? -1 : 1;
            for (int x = last.x;
                    x >= 0 && x < GAMESIZE && map[x][last.y].getCellState() == CellState.Hit;
                    x += increment) {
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
    public void markAsSunk(int shipLength) 
    {
        // No bounds check is needed: shipLength comes from detectSunkLength, which counted that
        // many in-bound Hit cells along this same path.
        Point last = currentHits.get(currentHits.size() - 1);
        Point secondLast = currentHits.get(Math.max(currentHits.size() - 2, 0));
        if (last.x == secondLast.x) {
            int increment = (last.y - secondLast.y) > 0 ? -1 : 1;
            int y = last.y;
            for (int i = 0; i < shipLength; i++, y += increment) {
                map[last.x][y].setCellState(CellState.Sunk);
            }
        } else {    // Horizontal Ship
            int increment = (last.x - secondLast.x) > 0 ? -1 : 1;
            int x = last.x;
            for (int i = 0; i < shipLength; i++, x += increment) {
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
        // Note Points are ordered in the opposite manner to cause highest count
        // points to be towards the front.
        Collections.sort(potentialShots, new Comparator<Point>() {
          @Override
          public int compare(Point p2, Point p1)
            {
                return map[p1.x][p1.y].getPlaceCount() - map[p2.x][p2.y].getPlaceCount();
            }
        });
        // Pushing from the back puts the first, highest-count point on top. E.g. counts 7, 5, 2
        // are pushed 2, 5, 7, so 7 pops first. The sort is stable, so ties keep right, down, left,
        // up order.
        for (int i = potentialShots.size()-1 ; i >= 0; i--)
            sinkStack.push(potentialShots.get(i));
    }

    /**
     * Used to write the "Hit" state for the cell in the grid and to update
     * the Sink Stack with additional points to explore. The Hit List is updated with the 
     * Hit point.
     * 
     * @param shot  Point on the grid that represents a hit.
     */
    public void shotHit(Point shot)
    {
        map[shot.x][shot.y].setCellState(CellState.Hit);
        
        // Unaligned hit was found.  Reset the Sink Stack to new position.
        if (sinkStack.empty())
        {
            // An empty stack means no chase is under way, so this hit starts a new hit list.
            currentHits = new ArrayList<>();
            currentHits.add(shot);            
            initializeSinkStack(shot);
        }
        else // Add hits that align with hits stored in Hit List.
        {
            ArrayList<Point> shotOptions = touchingPoints(shot.x, shot.y);
            currentHits.add(shot);
            // Neighbours on the same x or y as the first hit are pushed on top, so the line is
            // extended before older candidates. A hit on neither line is recorded but adds no
            // targets.
            if (shot.x == currentHits.get(0).x) {
                for (Point p : shotOptions)
                    if (p.x == shot.x)
                        sinkStack.push(p);
            } else if (shot.y == currentHits.get(0).y) {
                for (Point p : shotOptions)
                    if (p.y == shot.y)
                        sinkStack.push(p);
            }
        }
    }

    /**
     * Used to set the "Miss" state for the cell in the grid.
     * 
     * @param shot  Point on the grid that represents a miss.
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
    private final boolean canPlaceShip(Cell cell) {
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
        // Each count is the number of placements of floating ships that cover the cell, in both
        // directions. On an empty 10x10 board a corner cell gets one per direction per ship, so 10
        // for five ships.
        for (int x = 0; x < GAMESIZE; x++) {
            for (int y = 0; y < GAMESIZE; y++) {
                map[x][y].resetCount();
            }
        }

        // Duplicate lengths are scored separately, so the two 3s each add their placements. Starts
        // run to GAMESIZE - length, e.g. length 5 on 10 gives starts 0 to 5, six per line.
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
