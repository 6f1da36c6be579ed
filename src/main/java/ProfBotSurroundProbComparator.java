/*
 * Orders points by ascending probCount of the given bot, the same ordering the sort in shotHit
 * uses.
 */
import java.awt.Point;
import java.util.Comparator;

class ProfBotSurroundProbComparator implements Comparator<Point> {
        final ProfBotSurroundProb bot;

        ProfBotSurroundProbComparator(ProfBotSurroundProb bot) {
            this.bot = bot;
        }

        @Override
        public int compare(Point p1, Point p2) {
            return bot.probCount[p1.x][p1.y] - bot.probCount[p2.x][p2.y];
        }
 }
