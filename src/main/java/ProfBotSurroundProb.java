/*
 * Before every shot, counts for each cell how many vertical and horizontal placements of each ship
 * size avoid all known misses, and keeps these counts in probCount. MakeShot rebuilds the counts,
 * then takes the first still-empty cell on the hit stack, or else the empty cell with the highest
 * count. The first hit while the stack is empty becomes firstHit and pushes its empty neighbours.
 * Later hits push only the neighbours along the row or column they share with firstHit. The stack
 * is cleared whenever the count of sunk ships goes up, so the next hit starts a new search.
 */
import battleship.BattleShip;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Stack;

/**
 * Bot that picks shots from a count of possible ship placements and, after a hit,
 * follows up along the line of the first hit.
 */
public class ProfBotSurroundProb {

    protected int gameSize;
    protected CellState map[][];
    protected int probCount[][];
    protected Point firstHit; //positive hit cell
    protected Stack<Point> hitStack;
    protected BattleShip battleShip;

    public ProfBotSurroundProb(BattleShip b) {
        battleShip = b;
	gameSize = b.boardSize;
	map = new CellState[gameSize][gameSize];
        probCount = new int[gameSize][gameSize];
	hitStack = new Stack<>();
	firstHit = null;
	clearMap();
    }

    private void clearMap() {
	for(int x = 0; x < gameSize; x++) {
 	    for(int y = 0; y < gameSize; y++) {
		map[x][y] = CellState.Empty;
	    }
	}
    }

    private void printMap() {
	System.out.println("Map");
	for(int x = 0; x < gameSize; x++) {
	    for(int y = 0; y < gameSize; y++) {
		System.out.print(map[x][y]);
	    }
	    System.out.println();
	}
    }

    public boolean inBounds(Point p) {
	return( p.x >= 0 && p.x < gameSize && p.y >= 0 && p.y < gameSize);
    }

    public ArrayList<Point> touchingPoints(Point p) {
	ArrayList<Point> surround = new ArrayList<>();
	Point[] PointCandidate = new Point[4];
        PointCandidate[0] = new Point(p.x + 1, p.y);
        PointCandidate[1]= new Point(p.x, p.y + 1);
        PointCandidate[2] = new Point(p.x - 1, p.y);
        PointCandidate[3] = new Point(p.x, p.y -1);
	for(Point check: PointCandidate) {
	    if(inBounds(check) && map[check.x][check.y] == CellState.Empty) {
		surround.add(check);
	    }
	}
	return surround;
    }

    protected Point nextInSequence() {
        
        Point nextShot = new Point(0,0);//find next shot based on probability.
        // Starting below zero lets an empty cell with a count of 0 still be chosen; the strict
        // comparison keeps the first cell found in x-then-y order on ties.
        int highestCount = -1;

        for(int x = 0; x < gameSize; x++) {
            for(int y = 0; y < gameSize; y++) {
		if (map[x][y] == CellState.Empty && probCount[x][y] > highestCount) { 
		    nextShot = new Point(x, y);
                    highestCount = probCount[x][y];
		}
            }
        }

	// If no cell is empty, the default (0,0) is returned.
	return nextShot;
    } 

    protected Point nextHitAttempt() {

	Point next = null;//may be null
        //pop points and check for empty, not hit-cell 
        while(hitStack.size() > 0)  {
            Point candidate = hitStack.pop();
	    // Cells can be pushed by more than one hit and shot in between, so stale entries are
	    // popped and dropped until an empty one turns up.
	    if(map[candidate.x][candidate.y] == CellState.Empty) {
		next = candidate;
		break;
	    }
        }

	return next;
    }

    public void MakeShot() {
        updateProbabilityMap();
	// Taken before the shot so the comparison after it shows whether this shot sank a ship.
	int numberSunk = battleShip.numberOfShipsSunk();
	Point shot = nextHitAttempt();//check first hit
	if(shot == null) {
	    shot = nextInSequence();// if null retrieve next to be tested.
	}
	if(map[shot.x][shot.y] != CellState.Empty) {
	    System.out.print("DUP ");
	}
	if(battleShip.shoot(shot)) {
	    shotHit(shot);
	} else {
	    shotMiss(shot);
	}

        //reset hitstack if ship is sunk
        if(battleShip.numberOfShipsSunk() > numberSunk == true) {
            hitStack.clear();
        }
    }

    public void shotHit(Point shot) {
	map[shot.x][shot.y] = CellState.Hit;
        if(hitStack.empty() == true) {
	    firstHit = shot;
            
            //Add touching cells prioritizing by probability
            ArrayList<Point> potentialShots = touchingPoints(shot);
            // The sort is ascending and a Stack pops the last push first, so the neighbour with
            // the highest count is tried first; counts 2, 5, 3 are pushed as 2, 3, 5 and 5 is
            // popped next.
            Collections.sort(potentialShots, ((p1, p2) -> probCount[p1.x][p1.y] - probCount[p2.x][p2.y]));
            for (Point p : potentialShots) {
                hitStack.push(p);
            }
	} else if(shot.x == firstHit.x) {
            for(Point p: touchingPoints(shot)) {
                if(p.x == shot.x) {
                    hitStack.push(p);
                }
            }
        } else if(shot.y == firstHit.y) {
            for(Point p: touchingPoints(shot)) {
                if(p.y == shot.y) {
                    hitStack.push(p);
                }
            }
        }
    }

    public void shotMiss(Point shot) {
	map[shot.x][shot.y] = CellState.Miss;
    }

    private void updateProbabilityMap() {
        // Counts are zeroed each call so they reflect only the current map.
        for(int x = 0; x < gameSize; x++) {
            for(int y = 0; y < gameSize; y++) {
                probCount[x][y] = 0;
            }
        }

        //update based on everywhere a ship can fit vertically
        for(int length: battleShip.shipSizes()) {
            for(int x = 0; x < gameSize; x++) {
                // The bound keeps the whole ship on the board; with gameSize 10 and length 3, y
                // runs 0 to 7, covering rows up to 9. A length above gameSize gives no placements.
                for(int y = 0; y < gameSize - length + 1; y++) {
                    boolean canPlace = true;
                    for(int l = 0; l < length; l++) {
                        // Only a miss rules a placement out; hits and empty cells both allow it,
                        // so cells lined up with a hit keep high counts.
                        if(map[x][y+l] == CellState.Miss) {
                            canPlace = false;
                            break;
                        }
                    }
                    if(canPlace) {
                        for(int l = 0; l < length; l++) {
                            probCount[x][y+l]++;
                        }
                    }
                }
            }
        }

        //update based on everywhere a ship can fit horizontally
        for(int length: battleShip.shipSizes()) {
            for(int y = 0; y < gameSize; y++) {
                for(int x = 0; x < gameSize - length + 1; x++) {
                    boolean canPlace = true;
                    for(int l = 0; l < length; l++) {
                        if(map[x+l][y] == CellState.Miss) {
                            canPlace = false;
                            break;
                        }
                    }
                    if(canPlace) {
                        for(int l = 0; l < length; l++) {
                            probCount[x+l][y]++;
                        }
                    }
                }
            }
        }
    }
}
