import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import battleship.BattleShip;
import java.awt.Point;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashSet;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;

class BotsTest {

    /** Plays one game on the program's board and returns its shots. */
    static int play(Function<BattleShip, Runnable> newBot) {
        BattleShip battleShip = new BattleShip(10, new int[] {2, 3, 3, 4, 5});
        Runnable bot = newBot.apply(battleShip);
        while (!battleShip.allSunk() && battleShip.totalShotsTaken() < 100) {
            bot.run();
        }
        assertTrue(battleShip.allSunk());
        return battleShip.totalShotsTaken();
    }

    @Test
    void simpleBot() {
        play(b -> new SimpleBot(b)::takeShot);
    }

    @Test
    void profBotStep2() {
        play(b -> new ProfBotStep2(b)::MakeShot);
    }

    @Test
    void profBotStep3() {
        play(b -> new ProfBotStep3(b)::MakeShot);
    }

    @Test
    void profBotStep4() {
        play(b -> new ProfBotStep4(b)::MakeShot);
    }

    @Test
    void profBotSurround() {
        play(b -> new ProfBotSurround(b)::MakeShot);
    }

    @Test
    void profBotSurroundProb() {
        play(b -> new ProfBotSurroundProb(b)::MakeShot);
    }

    @Test
    void profBot2014FinalClean() {
        play(b -> new ProfBot2014FinalClean(b)::MakeShot);
    }

    @Test
    void profBot2014FinalCleanInLine() {
        play(b -> new ProfBot2014FinalCleanInLine(b)::MakeShot);
    }

    @Test
    void profBot2014FinalCleanInLineRoryKeepsItsCountsFresh() {
        // With counts built only once it averaged about 70 shots; refreshed, about 46.
        int totalShots = 0;
        for (int game = 0; game < 300; game++) {
            totalShots += play(b -> new ProfBot2014FinalCleanInLineRory(b)::MakeShot);
        }
        assertTrue(totalShots / 300.0 < 60, "average " + totalShots / 300.0);
    }

    @Test
    void profBot2014FinalNoEndGame() {
        play(b -> new ProfBot2014FinalNoEndGame(b)::MakeShot);
    }

    @Test
    void assignment6PrintsTheAverageOfItsGames() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            Assignment6.profBotSurroundProbSolution();
        } finally {
            System.setOut(out);
        }
        Matcher line = Pattern.compile("ProfBotSurroundProb     - The Average = (\\d+\\.\\d\\d) time = +\\d+ ms\n")
                .matcher(printed.toString());
        assertTrue(line.matches(), printed.toString());
        double average = Double.parseDouble(line.group(1));
        assertTrue(average > 17 && average < 60, line.group(1));
    }

    @Test
    void step2BestPointFollowsTheLongestOpenRun() {
        ProfBotStep2 bot = new ProfBotStep2(new BattleShip(10, new int[] {2}));
        Point p = new Point(2, 5);
        // Open cells from (2,5): 7 toward +x, 2 toward -x, 4 toward +y, 5 toward -y.
        assertEquals(new Point(3, 5), bot.bestPoint(p, ProfBotStep2.Direction.BOTH));
        assertEquals(new Point(2, 4), bot.bestPoint(p, ProfBotStep2.Direction.VERTICAL));
        assertEquals(new Point(6, 5), bot.bestPoint(new Point(7, 5), ProfBotStep2.Direction.HORIZONTAL));
        bot.shotMiss(new Point(3, 5));
        assertEquals(new Point(2, 4), bot.bestPoint(p, ProfBotStep2.Direction.BOTH));
        bot.shotMiss(new Point(1, 5));
        bot.shotMiss(new Point(2, 4));
        bot.shotMiss(new Point(2, 6));
        assertEquals(new Point(-1, -1), bot.bestPoint(p, ProfBotStep2.Direction.BOTH));
    }

    @Test
    void stepBotsFollowTheAxisOfTheirFirstTwoHits() {
        BattleShip battleShip = new BattleShip(10, new int[] {2});
        ProfBotStep2 step2 = new ProfBotStep2(battleShip);
        ProfBotStep3 step3 = new ProfBotStep3(battleShip);
        ProfBotStep4 step4 = new ProfBotStep4(battleShip);
        for (Point hit : new Point[] {new Point(2, 5), new Point(3, 5)}) {
            step2.shotHit(hit);
            step3.shotHit(hit);
            step4.shotHit(hit);
        }
        // The hits lie along x, so the next shot goes on along x past the newer one.
        assertEquals(new Point(4, 5), step2.nextHitAttempt());
        assertEquals(new Point(4, 5), step3.nextHitAttempt());
        assertEquals(new Point(4, 5), step4.nextHitAttempt());
    }

    /** Hits at (6,1) and (5,1) with every other cell around (6,1) and the line's far end missed. */
    static void followUpFromTheHitStartedAgainFrom(Consumer<Point> hit, Consumer<Point> miss, Supplier<Point> next) {
        hit.accept(new Point(6, 1));
        hit.accept(new Point(5, 1));
        for (Point p : new Point[] {new Point(4, 1), new Point(7, 1), new Point(6, 2), new Point(6, 0)}) {
            miss.accept(p);
        }
        // Nothing pending is left, so the bot starts again from (5,1), the first hit on the map,
        // and tries (5,2) before (5,0).
        assertEquals(new Point(5, 2), next.get());
        hit.accept(new Point(5, 2));
        // The new hit's line goes on past it.
        assertEquals(new Point(5, 3), next.get());
    }

    @Test
    void cleanAndRoryFollowUpTheLineFromTheHitTheyStartAgainFrom() {
        BattleShip battleShip = new BattleShip(10, new int[] {3, 3});
        ProfBot2014FinalClean clean = new ProfBot2014FinalClean(battleShip);
        followUpFromTheHitStartedAgainFrom(clean::shotHit, clean::shotMiss, clean::nextHitAttempt);
        ProfBot2014FinalCleanInLineRory rory = new ProfBot2014FinalCleanInLineRory(battleShip);
        followUpFromTheHitStartedAgainFrom(rory::shotHit, rory::shotMiss, rory::nextHitAttempt);
    }

    @Test
    void inLineNeedsAllEightShotsOnOneThreeByThreeLayoutAtMost() {
        // Two ships of 3 on a 3x3 board fill two rows or two columns: six layouts, each played
        // the same way in every game. Following up from the hit it starts again from, the bot
        // needs all eight shots on one of them only.
        HashSet<Integer> layoutsTakingEight = new HashSet<>();
        for (int game = 0; game < 200; game++) {
            BattleShip battleShip = new BattleShip(3, new int[] {3, 3});
            ProfBot2014FinalCleanInLine bot = new ProfBot2014FinalCleanInLine(battleShip);
            while (!battleShip.allSunk()) {
                bot.MakeShot();
            }
            int shots = battleShip.totalShotsTaken();
            int layout = 0;
            for (int cell = 0; cell < 9; cell++) {
                layout = 2 * layout + (battleShip.shoot(new Point(cell / 3, cell % 3)) ? 1 : 0);
            }
            if (shots == 8) {
                layoutsTakingEight.add(layout);
            }
        }
        assertTrue(layoutsTakingEight.size() <= 1, layoutsTakingEight.toString());
    }

    @Test
    void surroundPatternCrossesEveryThreeCellsAndBlockedCellsAreSkipped() {
        ProfBotSurround bot = new ProfBotSurround(new BattleShip(10, new int[] {3}));
        HashSet<Point> pattern = new HashSet<>(bot.stratQueue);
        for (int a = 0; a < 10; a++) {
            for (int b = 0; b + 2 < 10; b++) {
                int across = 0, down = 0;
                for (int l = 0; l < 3; l++) {
                    across += pattern.contains(new Point(b + l, a)) ? 1 : 0;
                    down += pattern.contains(new Point(a, b + l)) ? 1 : 0;
                }
                assertEquals(1, across);
                assertEquals(1, down);
            }
        }
        // The corner is cut off by two misses, so it is blocked and the scan passes over it.
        bot.shotMiss(new Point(0, 1));
        bot.shotMiss(new Point(1, 0));
        bot.updateMap(new Point(1, 0));
        assertTrue(bot.blocked.contains(new Point(0, 0)));
        assertFalse(bot.blocked.contains(new Point(2, 0)));
        bot.stratQueue.clear();
        assertEquals(new Point(2, 0), bot.nextInSequence());
    }

    @Test
    void noEndGameRemovesTheSunkShipAndMarksItsCells() {
        for (int game = 0; game < 20; game++) {
            // A ship of 3 on a 3x3 board fills one whole row or column.
            BattleShip battleShip = new BattleShip(3, new int[] {3});
            ProfBot2014FinalNoEndGame bot = new ProfBot2014FinalNoEndGame(battleShip);
            while (!battleShip.allSunk()) {
                bot.MakeShot();
            }
            assertTrue(bot.shipsStillFloating.isEmpty());
            int sunk = 0;
            for (int x = 0; x < 3; x++) {
                for (int y = 0; y < 3; y++) {
                    sunk += bot.map[x][y].getCellState() == CellState.Sunk ? 1 : 0;
                }
            }
            assertEquals(3, sunk);
        }
    }
}
