/*
 * Checks BattleShip by shooting every cell of fresh random boards and comparing hits, sinks and
 * shot counts with the known ship sizes. The first test sweeps 50 boards of 10x10; the second uses
 * 3x3 boards, where a ship of 3 must fill one row or column, and shoots each hit twice.
 */
package battleship;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;
import java.util.ArrayList;
import org.junit.jupiter.api.Test;

class BattleShipTest {

    @Test
    void shipsLieOnTheBoardWithoutOverlapAndAllSinkOnlyAtTheEnd() {
        int[] sizes = {2, 3, 3, 4, 5};
        for (int game = 0; game < 50; game++) {
            BattleShip battleShip = new BattleShip(10, sizes);
            int hits = 0;
            for (int x = 0; x < 10; x++) {
                for (int y = 0; y < 10; y++) {
                    if (battleShip.shoot(new Point(x, y))) {
                        hits++;
                    }
                    // allSunk must turn true exactly at the 17th hit, the sum 2+3+3+4+5, and never
                    // earlier.
                    assertEquals(hits == 17, battleShip.allSunk());
                }
            }
            assertEquals(17, hits);
            assertEquals(sizes.length, battleShip.numberOfShipsSunk());
            assertEquals(100, battleShip.totalShotsTaken());
            assertArrayEquals(sizes, battleShip.shipSizes());
        }
    }

    @Test
    void shipSinksOnItsLastCellAndRepeatedShotsSinkNothing() {
        boolean horizontal = false, vertical = false;
        for (int game = 0; game < 40; game++) {
            // A ship of 3 on a 3x3 board fills one whole row or column.
            BattleShip battleShip = new BattleShip(3, new int[] {3});
            ArrayList<Point> hits = new ArrayList<>();
            for (int x = 0; x < 3; x++) {
                for (int y = 0; y < 3; y++) {
                    Point p = new Point(x, y);
                    if (battleShip.shoot(p)) {
                        hits.add(p);
                        int shots = battleShip.totalShotsTaken();
                        // A repeated shot on a hit cell still counts and reports a hit, but the
                        // sink count must not change.
                        assertTrue(battleShip.shoot(p));
                        assertEquals(shots + 1, battleShip.totalShotsTaken());
                        assertEquals(hits.size() == 3 ? 1 : 0, battleShip.numberOfShipsSunk());
                        assertEquals(hits.size() == 3, battleShip.allSunk());
                    }
                }
            }
            assertEquals(3, hits.size());
            // Cells are scanned x first, so a horizontal ship's first and third hits share y and a
            // vertical ship's share x.
            horizontal |= hits.get(0).y == hits.get(2).y;
            vertical |= hits.get(0).x == hits.get(2).x;
        }
        assertTrue(horizontal && vertical);
    }
}
