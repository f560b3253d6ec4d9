/*
 * Holds shared integer constants for preview layout, cell geometry, level count and event codes;
 * Board reads PREVIEW_COUNT, PREVIEW_START_X, CELL_SIZE and CELL_SPACING.
 */
package torvivo;

public class GameConstants {

    public static final int PREVIEW_COUNT = 3;
    public static final int MODE_NORMAL = 1;
    public static final int MODE_DEMO = 1;
    public static final int EVENT_GAME_OVER = 7;
    public static final int LEVEL_COUNT = 3;
    public static final int PREVIEW_START_X = 205;
    public static final int EVENT_NONE = 0;
    public static final int CELL_SIZE = 30;
    public static final int CELL_SPACING = 30;
}
