/**
 * Holds what a bot knows about one square: its shot state, a tally of ship placements through it
 * that is reset and rebuilt before each shot, and the shot number when it was fired on.
 */
public final class Cell {

    CellState state = CellState.Empty;
    int placeCount = 0;     // Count of number of ways ship could be placed.
    int shotNumber = 0;     // Shot number when shot taken

    public final int getPlaceCount() {
        return placeCount;
    }

    public final void decrementPlaceCount(int dec) {
        placeCount -= dec;
    }

    public final void incrementPlaceCount() {
        placeCount++;
    }

    public final void resetCount() {
        placeCount = 0;
    }

    public final CellState getCellState() {
        return state;
    }

    public final void setCellState(CellState newState) {
        state = newState;
    }

    public final void setShotNumber(int number) {
        shotNumber = number;
    }

    @Override
    public final String toString() 
    {
        // Fired-on cells show the state symbol, tally and shot number, for example "[x, 0,12]".
        if (state != CellState.Empty) {
           return String.format("[%s,%2d,%2d]", state, placeCount, shotNumber);
        }
        return String.format("[  %2d   ]", placeCount);
    }

}
