import battleship.BattleShip;

import java.awt.Point;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Queue;
import java.util.Stack;

/**
 * Bot that walks a fixed diagonal pattern and, after a hit, attacks the touching
 * cells that are within bounds, not blocked and still empty.
 */
public class ProfBotSurround {

    /**
     * Step of the diagonal pattern: every third cell in a row, shifted one column per row.
     */
    final protected int STEPX = 3;

    protected int gameSize;
    protected CellState map[][];
    protected int probCount[][];

    protected Stack<Point> hitStack;
    protected Queue<Point> stratQueue;
    protected HashSet<Point> blocked;

    protected BattleShip battleShip;

    public ProfBotSurround(BattleShip b) {
        battleShip = b;
        gameSize = b.boardSize;
        map = new CellState[gameSize][gameSize];
        probCount = new int[gameSize][gameSize];
        hitStack = new Stack<>();
        stratQueue = new ArrayDeque<Point>();
        blocked = new HashSet<>();
        for (int y = 0; y < gameSize; y++) {
            // Shifting the start by row gives starts 1, 2, 0, 1, ... for rows 0, 1, 2, 3. Row 0
            // then gets x = 1, 4, 7. Any three cells in a row or a column therefore hold one
            // pattern cell, so every ship of length three or more crosses it.
            int startX = (y + 1) % STEPX;
            for (int x = startX; x < gameSize; x = x + STEPX) {
                stratQueue.add(new Point(x, y));
            }
        }
        clearMap();
    }

    private void clearMap() {
        for (int x = 0; x < gameSize; x++) {
            for (int y = 0; y < gameSize; y++) {
                map[x][y] = CellState.Empty;
            }
        }
    }

    public boolean inBounds(Point p) {
        return (p.x >= 0 && p.x < gameSize && p.y >= 0 && p.y < gameSize);
    }

    public ArrayList<Point> touchingPoints(Point p) {
        ArrayList<Point> surround = new ArrayList<>();
        // The four orthogonal neighbours
        Point[] PointCandidate = new Point[4];
        PointCandidate[0] = new Point(p.x + 1, p.y);
        PointCandidate[1] = new Point(p.x, p.y + 1);
        PointCandidate[2] = new Point(p.x - 1, p.y);
        PointCandidate[3] = new Point(p.x, p.y - 1);
        for (Point check : PointCandidate) {
            if (inBounds(check) // in range of the gameSize
                    && !blocked.contains(check) // is not blocked
                    && map[check.x][check.y] == CellState.Empty) { // is empty
                surround.add(check);
            }
        }
        return surround;
    }

    /**
     * touchingPoints returns only empty cells, so this is true exactly when p has no in-bounds,
     * unblocked, empty neighbour.
     */
    public boolean canBlock(Point p) {
        // A cell can be blocked when none of its touching candidates is anything but a miss.
        ArrayList<Point> PointCandidates = touchingPoints(p);
        for (Point check : PointCandidates) {
            if (map[check.x][check.y] != CellState.Miss) {
                return false;
            }
        }
        return true;
    }

    /**
     * Must run after the shot cell is marked, so that cell no longer counts as an empty neighbour.
     */
    public void updateMap(Point p) {
        // Touching cells that can be ruled out are added to the blocked HashSet.
        ArrayList<Point> touching = touchingPoints(p);
        for (Point check : touching) {
            // Blocked cells are left out of touchingPoints and the fallback scan, but not out of
            // the pattern deque or the hit stack.
            if (canBlock(check)) {
                blocked.add(check);
            }
        }
    }

    protected Point nextInSequence() {
        // Following the deque
        while (stratQueue.size() > 0) {
            // Points are consumed, so each pattern cell is offered once. Cells already shot are
            // dropped.
            Point rnext = stratQueue.remove();
            if (map[rnext.x][rnext.y] == CellState.Empty) {
                return rnext;
            }
        }
        // Fall back to the first empty cell that is not blocked
        Point bestcoordempty = new Point(0, 0);
        boolean foundEmpty = false;
        // Row-by-row scan that stops at the first empty, unblocked cell.
        for (int y = 0; y < gameSize && !foundEmpty; y++) {
            for (int x = 0; x < gameSize && !foundEmpty; x++) {
                if (map[x][y] == CellState.Empty && !blocked.contains(new Point(x, y))) {
                    bestcoordempty = new Point(x, y);
                    foundEmpty = true;
                }
            }
        }
        return bestcoordempty;
    }

    protected Point nextHitAttempt() {
        // pop the stack and check if it is empty
        while (hitStack.size() > 0) {
            // LIFO order tries the neighbours of the latest hit first. A cell pushed twice, or
            // already shot, is discarded here.
            Point next = hitStack.pop();
            if (map[next.x][next.y] == CellState.Empty) {
                return next;
            }
        }
        return null;
    }

    public void MakeShot() {
        Point shot = nextHitAttempt();
        if (shot == null) {
            shot = nextInSequence();
        }
        // A repeat shot is only reported; it is still fired.
        if (map[shot.x][shot.y] != CellState.Empty) {
            System.out.print("DUP ");
        }
        if (battleShip.shoot(shot)) {
            shotHit(shot);
        } else {
            shotMiss(shot);
        }
        updateMap(shot);
    }

    public void shotHit(Point shot) {
        // mark the hit and queue the adjacent cells
        map[shot.x][shot.y] = CellState.Hit;
        // Only empty, unblocked neighbours are queued.
        for (Point p : touchingPoints(shot)) {
            hitStack.push(p);
        }
    }

    public void shotMiss(Point shot) {
        // mark the miss on the board
        map[shot.x][shot.y] = CellState.Miss;
    }
}
