import battleship.BattleShip;

public class Assignment6 {

    static final int NUMBEROFGAMES = 10000;
    static final int BOARDSIZE = 10;
    static final int [] SHIPSIZES = new int[] {2,3,3,4,5}; 

    public static void profBotSurroundProbSolution() {
        int totalShots = 0;
        long info_start = System.nanoTime();
        // Each game gets a fresh board and bot, so nothing carries over between games. The bot
        // keeps shooting until BattleShip reports every ship sunk.
        for (int game = 0; game < NUMBEROFGAMES; game++) {
            BattleShip battleShip = new BattleShip(BOARDSIZE, SHIPSIZES);
            ProfBotSurroundProb profBot = new ProfBotSurroundProb(battleShip);
            while (battleShip.allSunk() == false) {
                profBot.MakeShot();
            }
            int gameShots = battleShip.totalShotsTaken();
            totalShots += gameShots;
        }
        // Dividing nanoseconds by 1,000,000 gives whole milliseconds for all games together.
        long timeRequired = (System.nanoTime() - info_start) / 1000000;
        System.out.printf("ProfBotSurroundProb     - The Average = %.2f time = %8d ms\n", 
                        ((double) totalShots) / NUMBEROFGAMES, timeRequired);
    }

    public static void main(String[] args) {

        System.out.println(BattleShip.version());
        profBotSurroundProbSolution();
  
    }

}
