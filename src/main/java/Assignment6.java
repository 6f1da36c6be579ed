/*
 * Measures how well each shooting bot does by playing NUMBEROFGAMES games per bot and printing the
 * average number of shots needed to sink every ship, plus the total wall time. Each game uses a
 * fresh BattleShip board of BOARDSIZE with SHIPSIZES and a freshly built bot, so no map state
 * carries over between games. The board counts the shots, not the bot.
 */
import battleship.BattleShip;

import java.util.function.Function;

public class Assignment6 {

    static final int NUMBEROFGAMES = 10000;
    static final int BOARDSIZE = 10;
    static final int [] SHIPSIZES = new int[] {2,3,3,4,5}; 

    public static void profBotSurroundProbSolution() {
        // The receiver is built each time the lambda runs, so every game gets a new bot.
        solution("ProfBotSurroundProb", b -> new ProfBotSurroundProb(b)::MakeShot);
    }

    // Plays NUMBEROFGAMES games, each with a fresh bot from newBot, whose Runnable takes one shot.
    public static void solution(String name, Function<BattleShip, Runnable> newBot) {
        int totalShots = 0;
        long info_start = System.nanoTime();
        for (int game = 0; game < NUMBEROFGAMES; game++) {
            BattleShip battleShip = new BattleShip(BOARDSIZE, SHIPSIZES);
            // A new bot per game is needed because bots keep their own map of earlier shots.
            Runnable profBot = newBot.apply(battleShip);
            while (battleShip.allSunk() == false) {
                profBot.run();
            }
            totalShots += battleShip.totalShotsTaken();
        }
        // Nanoseconds divided by 1,000,000 give milliseconds, for example 2,500,000,000 ns becomes
        // 2500 ms.
        long timeRequired = (System.nanoTime() - info_start) / 1000000;
        // The name is left-justified in 23 columns, and the average has two decimals, for example
        // 520000 shots over 10000 games prints 52.00.
        System.out.printf("%-23s - The Average = %.2f time = %8d ms\n", name,
                        ((double) totalShots) / NUMBEROFGAMES, timeRequired);
    }

    public static void main(String[] args) {

        System.out.println(BattleShip.version());
        solution("SimpleBot", b -> new SimpleBot(b)::takeShot);
        solution("ProfBotStep2", b -> new ProfBotStep2(b)::MakeShot);
        solution("ProfBotStep3", b -> new ProfBotStep3(b)::MakeShot);
        solution("ProfBotStep4", b -> new ProfBotStep4(b)::MakeShot);
        solution("ProfBotSurround", b -> new ProfBotSurround(b)::MakeShot);
        profBotSurroundProbSolution();
        solution("ProfBot2014FinalClean", b -> new ProfBot2014FinalClean(b)::MakeShot);
        solution("ProfBot2014FinalCleanInLine", b -> new ProfBot2014FinalCleanInLine(b)::MakeShot);
        solution("ProfBot2014FinalCleanInLineRory", b -> new ProfBot2014FinalCleanInLineRory(b)::MakeShot);
        solution("ProfBot2014FinalNoEndGame", b -> new ProfBot2014FinalNoEndGame(b)::MakeShot);
  
    }

}
