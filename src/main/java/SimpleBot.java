import battleship.BattleShip;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Stack;

/**
 * Bot that fires at random cells of a checkerboard pattern and, after a hit,
 * tries the unexplored neighbouring cells.
 *
 */
public class SimpleBot {

	private final CellState map[][];
	private final Stack<Point> hitStack;
	private final BattleShip battleShip;

	public SimpleBot(BattleShip b) {
		battleShip = b;
		map = new CellState[battleShip.boardSize][battleShip.boardSize];
		hitStack = new Stack<>();

		for (int x = 0; x < battleShip.boardSize; x = x + 1) {
			for (int y = 0; y < battleShip.boardSize; y = y + 1) {
				map[x][y] = CellState.Empty;
			}
		}
	}
        
	public boolean inBounds(Point p) {
		return ((p.x >= 0 && p.x < battleShip.boardSize) && (p.y >= 0 && p.y < battleShip.boardSize));

	}
        
        // Pushing in-bounds, unexplored neighbours onto the hit stack
        public void addToHitStack(Point p) {
                ArrayList<Point> PointCandidate = new ArrayList<>();
                // added neighbors points
                PointCandidate.add(new Point(p.x + 1, p.y));
                PointCandidate.add(new Point(p.x, p.y + 1));
                PointCandidate.add(new Point(p.x - 1, p.y));
                PointCandidate.add(new Point(p.x, p.y - 1));
                // forEachOrdered keeps the candidate order, so (x, y - 1) is pushed last and tried
                // first.
                PointCandidate.stream().filter((check) -> (inBounds(check) && map[check.x][check.y] == CellState.Empty))
                        .forEachOrdered((Point check) -> {
                                hitStack.push(check);
                        });
        }

        public Point nextInSequence() {
            int x;
            int y;
            do {
                // Math.random() is in [0, 1), so each coordinate is in 0 to boardSize - 1.
                x = (int) (Math.random() * battleShip.boardSize);
                y = (int) (Math.random() * battleShip.boardSize);
            } while (!((x % 2 == 0 && y % 2 == 1) || (x % 2 == 1 && y % 2 == 0)) || map[x][y] != CellState.Empty); // Make sure it's in the checkerboard and unexplored
            return new Point(x, y);
        }
        

	public void takeShot() {
                Point shot;
                // A cell pushed by two hits may have been shot since; it is dropped, not shot again.
                while (!hitStack.isEmpty() && map[hitStack.peek().x][hitStack.peek().y] != CellState.Empty) {
                        hitStack.pop();
                }
                if (!hitStack.isEmpty()) {
                        shot = hitStack.pop(); // check next in stack
                }
                else {
                        shot = nextInSequence(); // new starting point
                }
                // Use BattleShip shoot(Point) to get a feedback
		if (battleShip.shoot(shot)) {
                        map[shot.x][shot.y] = CellState.Hit;
                        // Called after marking the hit, so the hit cell itself is never queued.
                        addToHitStack(shot);
		} else {
                        map[shot.x][shot.y] = CellState.Miss;
		}
        }
}
