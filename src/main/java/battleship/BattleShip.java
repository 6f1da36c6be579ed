package battleship;

import java.awt.Point;
import java.util.Arrays;
import java.util.Random;

/**
 * One game of Battleship on a square board. The ships are placed at random when the game is
 * made, and the game counts every shot until all of them are sunk. Cells are given as Point(x, y)
 * with x and y from 0 to boardSize - 1.
 */
public class BattleShip {

    public final int boardSize;

    private final int[] shipSizes;
    private final int[][] shipAt;   // index of the ship on each cell, or -1 for open water
    private final boolean[][] shot;
    private final int[] cellsLeft;  // cells of each ship not shot yet
    private int shotsTaken = 0;
    private int shipsSunk = 0;

    /**
     * Places every ship at random, wholly on the board and overlapping no other ship.
     *
     * @param boardSize Width and height of the board.
     * @param shipSizes Length of each ship.
     */
    public BattleShip(int boardSize, int[] shipSizes) {
        this.boardSize = boardSize;
        this.shipSizes = shipSizes.clone();
        shipAt = new int[boardSize][boardSize];
        shot = new boolean[boardSize][boardSize];
        cellsLeft = shipSizes.clone();
        for (int[] column : shipAt) {
            Arrays.fill(column, -1);
        }
        Random random = new Random();
        for (int ship = 0; ship < shipSizes.length; ship++) {
            placeShip(ship, random);
        }
    }

    /**
     * Tries random positions until the ship fits on cells that no other ship holds.
     */
    private void placeShip(int ship, Random random) {
        int length = shipSizes[ship];
        while (true) {
            ShipOrientation orientation = random.nextBoolean() ? ShipOrientation.Horizontal : ShipOrientation.Vertical;
            int dx = orientation == ShipOrientation.Horizontal ? 1 : 0;
            int dy = 1 - dx;
            // Starts are drawn so the far end stays on the board, e.g. length 5 on 10 gives 0 to 5.
            int x = random.nextInt(boardSize - dx * (length - 1));
            int y = random.nextInt(boardSize - dy * (length - 1));
            boolean free = true;
            for (int l = 0; l < length && free; l++) {
                free = shipAt[x + l * dx][y + l * dy] == -1;
            }
            if (free) {
                for (int l = 0; l < length; l++) {
                    shipAt[x + l * dx][y + l * dy] = ship;
                }
                return;
            }
        }
    }

    public static String version() {
        return "BattleShip game 1.0";
    }

    /**
     * Fires one shot. Every call counts as a shot, but a cell already shot sinks nothing again.
     *
     * @param p Cell to shoot at.
     * @return True when a ship lies on that cell.
     */
    public boolean shoot(Point p) {
        shotsTaken++;
        int ship = shipAt[p.x][p.y];
        if (ship == -1) {
            return false;
        }
        if (!shot[p.x][p.y]) {
            shot[p.x][p.y] = true;
            cellsLeft[ship]--;
            if (cellsLeft[ship] == 0) {
                shipsSunk++;
            }
        }
        return true;
    }

    public int numberOfShipsSunk() {
        return shipsSunk;
    }

    public boolean allSunk() {
        return shipsSunk == shipSizes.length;
    }

    public int totalShotsTaken() {
        return shotsTaken;
    }

    public int[] shipSizes() {
        return shipSizes.clone();
    }
}
