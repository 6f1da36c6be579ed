package battleship;

/**
 * An enumeration for ship orientation. Since ships are linear, they can be
 * either horizontal or vertical.
 *
 */
public enum ShipOrientation {
   //ShipOrientation can either be vertical or horizontal

   Vertical, Horizontal
}
