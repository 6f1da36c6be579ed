/**
 * Defines the four possible cell states.
 */
public enum CellState {

    Empty, Hit, Miss, Sunk;

    /**
     * Converts state to simple one character strings.
     *
     * @return The string representing the cell state.
     */
    @Override
    public String toString() {
        switch (this) {
            case Empty:
                return ".";
            case Hit:
                return "x";
            case Miss:
                return "o";
            case Sunk:
                return "*";
            // All four constants return above. The default only gives every path a return value.
            default:
                return "?";
        }
    }
}
