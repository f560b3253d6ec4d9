/*
 * Moves one Ladybird2 piece a step per call to step(), in one of two modes. In path mode the piece
 * first turns one 45-degree notch per call until it faces the next cell, then moves 10 pixels per
 * call and commits the cell after 3 such moves. In free mode, entered through setHeading(), it
 * turns to a fixed heading and then flies 15 pixels per call until it leaves a box around the
 * screen, which stops it. The piece's state number is its facing, in the clockwise numbering of
 * the HEADING constants, and save() and load() carry the path progress.
 */
package torvivo;

import java.awt.Point;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class Ladybird {

    public static final int STEP_LENGTH = 15;

    public static final int MODE_FREE = 0;
    public static final int MODE_PATH = 1;
    public static final int HEADING_UP = 0;
    public static final int HEADING_UP_RIGHT = 1;
    public static final int HEADING_RIGHT = 2;
    public static final int HEADING_DOWN_RIGHT = 3;
    public static final int HEADING_DOWN = 4;
    public static final int HEADING_DOWN_LEFT = 5;
    public static final int HEADING_LEFT = 6;
    public static final int HEADING_UP_LEFT = 7;

    private Ladybird2 piece;
    private ArrayList path = new ArrayList();
    /**
     * Index of the next path point to reach; it equals path.size() once the walk is done.
     */
    private int pathIndex;
    /**
     * Moves made toward the current path point, from 0 to 2; the third move commits the cell.
     */
    private int stepCount = 0;
    private int mode = MODE_PATH;
    private int heading;

    public Ladybird(Ladybird2 piece) {
        this.piece = piece;
    }

    /**
     * Fields are written when a path exists, in the order load() reads them. The path starts
     * empty, so a piece that never walked still saves its mode. The heading is never written.
     */
    public void save(DataOutputStream out) throws IOException {
        out.writeBoolean(path != null);
        if (path != null) {
            out.writeInt(path.size());
            for (int i = 0; i < path.size(); i++) {
                PointIo.writePoint(out, (Point)path.get(i));
            }
            out.writeInt(mode);
            out.writeInt(pathIndex);
            out.writeInt(stepCount);
        }
    }

    /**
     * When the leading flag is false nothing more is read, and the current path and counters stay
     * as they are.
     */
    public void load(DataInputStream in) throws IOException {
        if (in.readBoolean()) {
            int pathSize = in.readInt();
            path = new ArrayList();
            for (int i = 0; i < pathSize; i++) {
                path.add(PointIo.readPoint(in));
            }
            mode = in.readInt();
            pathIndex = in.readInt();
            stepCount = in.readInt();
        }
    }

    /** Move the object through one step in the current direction */
    public void step() {
        if (mode == MODE_FREE) {
            wander();
            return;
        }
        int direction = HEADING_UP;
        // Once every path point is used, direction stays HEADING_UP. The piece then turns up
        // before the check below stops it.
        if (pathIndex <= path.size() - 1) {
            direction = directionTo((Point)path.get(pathIndex));
        }
        // A call spent turning does not move the piece, so each 45-degree notch costs one step().
        if (piece.getState() != direction) {
            turnToward(direction);
            return;
        }
        // No more moves
        if (pathIndex == path.size()) {
            piece.setMoving(false);
            return;
        }

        // Update the pixel position of the object
        Point position = piece.getPixelPosition();
        switch (direction) {
            case HEADING_UP:
                piece.setPixelPosition(new Point(position.x, position.y - 10));
                break;
            case HEADING_RIGHT:
                piece.setPixelPosition(new Point(position.x + 10, position.y));
                break;
            case HEADING_DOWN:
                piece.setPixelPosition(new Point(position.x, position.y + 10));
                break;
            case HEADING_LEFT:
                piece.setPixelPosition(new Point(position.x - 10, position.y));
                break;
        }
        // Three 10-pixel moves reach the next cell. For a path of two cells the piece makes six
        // moves, committing a cell on every third, and stops on a later call once pathIndex equals
        // the size.
        stepCount++;
        if (stepCount >= 3) {
            piece.setCell((Point)path.get(pathIndex));
            stepCount = 0;
            pathIndex++;
        }
    }

    /** Fly in the current heading until off the screen */
    private void wander() {
        // The turn finishes before any flying, one notch per call.
        if (piece.getState() != heading) {
            turnToward(heading);
            return;
        }
        piece.startFlying();
        Point position = piece.getPixelPosition();
        // Diagonal headings move 15 pixels on both axes at once.
        switch (heading) {
            case HEADING_UP:
                position.y -= STEP_LENGTH;
                break;
            case HEADING_UP_RIGHT:
                position.y -= STEP_LENGTH;
                position.x += STEP_LENGTH;
                break;
            case HEADING_RIGHT:
                position.x += STEP_LENGTH;
                break;
            case HEADING_DOWN_RIGHT:
                position.y += STEP_LENGTH;
                position.x += STEP_LENGTH;
                break;
            case HEADING_DOWN:
                position.y += STEP_LENGTH;
                break;
            case HEADING_DOWN_LEFT:
                position.y += STEP_LENGTH;
                position.x -= STEP_LENGTH;
                break;
            case HEADING_LEFT:
                position.x -= STEP_LENGTH;
                break;
            case HEADING_UP_LEFT:
                position.y -= STEP_LENGTH;
                position.x -= STEP_LENGTH;
                break;
        }
        // Past -40 or 360 on either axis the piece counts as gone and stops moving.
        if ((position.y < -40)
                || (position.x < -40)
                || (position.y > 360)
                || (position.x > 360)) {
            piece.setMoving(false);
        }
    }

    /**
     * Compares the piece's cell with p. Same row gives right or left, and same column below gives
     * down. Anything else, including a cell above, the same cell or a diagonal, gives HEADING_UP.
     */
    private int directionTo(Point p) {
        Point cell = piece.getCell();
        int direction = HEADING_UP;
        if (cell.y == p.y && cell.x < p.x) {
            direction = HEADING_RIGHT;
        }
        else if (cell.y == p.y && cell.x > p.x) {
            direction = HEADING_LEFT;
        }
        else if (cell.x == p.x && cell.y < p.y) {
            direction = HEADING_DOWN;
        }
        return direction;
    }

    /** Turn 45 degrees clockwise, or anti-clockwise, depending on
    * which is shortest
    */
    private void turnToward(int direction) {
        // A diff beyond 4 either way means the short way crosses the seam between 7 and 0. From 1
        // toward 6 the diff is -5, so the state goes 0, 7, 6: three notches instead of five
        // clockwise. From 7 toward 0 the diff is 7, so the state rises to 8 and wraps to 0. A diff
        // of exactly 4 turns anti-clockwise, and one of -4 turns clockwise.
        int state = piece.getState();
        int diff = state - direction;
        if (diff > 4) state++;
        else if (diff < -4) state--;
        else if (diff < 0) state++;
        else state--;
        // Manage wraparound
        if (state < 0) state = HEADING_UP_LEFT;
        else if (state > HEADING_UP_LEFT) state = HEADING_UP;

        piece.setState(state);
    }

    /**
     * Starts the new path from its first point and leaves the piece stopped; the caller sets it
     * moving.
     */
    public void setPath(ArrayList path) {
        this.path = path;
        pathIndex = 0;
        stepCount = 0;
        piece.setMoving(false);
    }

    /**
     * Switches to free mode and sets the piece moving; in this class only load() can set mode back
     * to MODE_PATH.
     */
    public void setHeading(int newHeading) {
        mode = MODE_FREE;
        heading = newHeading;
        piece.setMoving(true);
    }

    /**
     * Math.random() is below 1, so the product is below 8 and the cast yields 0 to 7, each equally
     * likely.
     */
    public static int randomHeading() {
        return (int)(Math.random() * 8.0D);
    }
}
