package torvivo;

/** Directions are numbered clockwise, so a
* clockwise rotation is represented
* by adding to the current state.
  */

public class Direction {

    /**
     * Values 0 to 7 match Ladybird's HEADING_ constants in the same clockwise order.
     */
    public static final int NORTH = 0;
    public static final int NORTH_EAST = 1;
    public static final int EAST = 2;
    public static final int SOUTH_EAST = 3;
    public static final int SOUTH = 4;
    public static final int SOUTH_WEST = 5;
    public static final int WEST = 6;
    public static final int NORTH_WEST = 7;
}
