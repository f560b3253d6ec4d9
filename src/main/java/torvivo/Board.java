/*
 * Keeps a 9-by-9 grid of Ladybird2 pieces and a row of preview pieces, converts between pixel and
 * cell coordinates, and tracks at most one selected piece. Within this code, grid pieces come from
 * placeFromPreview and load: placeFromPreview drops a preview piece on a random empty cell or,
 * when none is left, gives every piece a random trail heading and switches the game to clearing.
 * Occupancy is found by scanning the piece list, and the empty-cell count assumes each piece holds
 * its own cell. save and load use the same sequence: piece count, pieces, previews, then
 * selection.
 */
package torvivo;

import java.awt.Graphics;
import java.awt.Point;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

public class Board {

    public static final int BOARD_TOP = 34;
    public static final int BOARD_LEFT = 24;
    public static final int CELL_WIDTH = GameConstants.CELL_SIZE;
    public static final int CELL_HEIGHT = GameConstants.CELL_SIZE;
    public static final int GRID_COLUMNS = 9;
    public static final int GRID_ROWS = 9;
    private Game game = null;
    /**
     * Pieces placed on the grid; a piece's cell is its only link to the grid, so every occupancy
     * test scans this list.
     */
    Vector pieces = new Vector();
    Ladybird2[] preview = new Ladybird2[GameConstants.PREVIEW_COUNT];
    private Ladybird2 selected = null;

    public Board(Game g) {
        game = g;
        initPreview();
    }

    // save board state using data output stream
    public void save(DataOutputStream out) throws IOException {
        out.writeInt(pieces.size());
        for (Enumeration e = pieces.elements(); e.hasMoreElements();) {
            Ladybird2 p = (Ladybird2) e.nextElement();
            p.save(out);
        }
        for (int i = 0; i < GameConstants.PREVIEW_COUNT; i++) {
            preview[i].save(out);
        }
        // The flag is true when nothing is selected; load inverts it and reads the cell only when
        // it is false.
        out.writeBoolean(selected == null);
        if (selected != null) {
            PointIo.writePoint(out, selected.getCell());
        }
    }

    
    /**
     * Must read exactly what save wrote, in the same order. The selection is looked up by cell
     * among the newly loaded pieces, so it stays null if no loaded piece has that cell.
     */
    public void load(DataInputStream in) throws IOException {
        pieces.clear();
        selected = null;
        int pieceCount = in.readInt();
        for (int i = 0; i < pieceCount; i++) {
            Ladybird2 piece = new Ladybird2(in);
            pieces.add(piece);
        }
        for (int i = 0; i < GameConstants.PREVIEW_COUNT; i++) {
            preview[i] = new Ladybird2(in);
        }
        if (!in.readBoolean()) {
            selected = findPieceAt(PointIo.readPoint(in));
        }
    }

    // Initializes the preview pieces
public synchronized void initPreview()
{
	for (int i = 0; i < GameConstants.PREVIEW_COUNT; i++)
	{
	    Ladybird2 p = new Ladybird2();
	    // Previews sit in one row at y 0 with x = 205 + 30 * i, giving 205, 235 and 265 for the
	    // three slots.
	    p.setPixelPosition(new Point(GameConstants.PREVIEW_START_X +
		GameConstants.CELL_SPACING * i, 0));
	    preview[i] = p;
	    p.setState(Ladybird.HEADING_DOWN);
	}
}

    // Tests if given pixel position is within the board area
    public boolean isOnBoard(Point p) {
        // The area spans x 24 to 293 and y 34 to 303, nine 30-pixel cells each way.
        return p.x >= BOARD_LEFT && p.x < BOARD_LEFT + CELL_WIDTH * GRID_COLUMNS
                && p.y >= BOARD_TOP && p.y < BOARD_TOP + CELL_HEIGHT * GRID_ROWS;
    }

    // Tests if point specified in board grid points is valid
    public boolean isInGrid(Point p) {
        return p.x >= 0 && p.x < GRID_COLUMNS && p.y >= 0 && p.y < GRID_ROWS;
    }

    // Place specified preview piece on board  
    public void placeFromPreview(int index) {
        // index must be 0..PREVIEW_COUNT-1. The preview object itself goes onto the board, and
        // preview[index] still refers to it afterwards; this method does not refill the slot.
        Ladybird2 p = preview[index];
        p.setState(Ladybird.HEADING_UP);
        // find a suitable place on board for the piece
        Point position = randomEmptyCell();
        // No empty cell: the piece is not added, although its state was already changed above,
        // every board piece gets a random trail heading, and the game enters clearing.
        if (position == null) {
            updatePieces();
            game.setState(Game.STATE_CLEARING);
            return;
        }
        p.setCell(position);
        pieces.add(p);
    }

    // Convert cell coordinates to a pixel position
    public static Point cellToPixel(Point p) {
        // Example: cell (2, 3) becomes pixel (24 + 60, 34 + 90) = (84, 124).
        return new Point(BOARD_LEFT + p.x * CELL_WIDTH, BOARD_TOP + p.y * CELL_HEIGHT);
    }

    // Convert pixel position to cell position 
    public static Point pixelToCell(Point p) {
        // Integer division truncates toward zero, so pixels up to 29 left of or above the board
        // still map to column or row 0; check isOnBoard first. Example: pixel (84, 124) gives cell
        // (2, 3).
        return new Point((p.x - BOARD_LEFT) / CELL_WIDTH, (p.y - BOARD_TOP) / CELL_HEIGHT);
    }

    
     // Find a random empty cell position on the board
    public Point randomEmptyCell() {
        // nth is a uniform pick in 0..count-1; the row-major scan counts empty cells starting from
        // -1 and returns the cell where the count reaches nth. With 78 empty cells and a random
        // value of 0.5, nth is 39, the fortieth empty cell. With no empty cell, nth is 0, the
        // count stays -1 and null is returned.
        int nth = (int) (Math.random() * emptyCellCount());
        int empties = -1;
        for (int y = 0; y < GRID_ROWS; y++) {
            for (int x = 0; x < GRID_COLUMNS; x++) {
                if (!isOccupied(new Point(x, y))) {
                    empties++;
                }
                if (empties == nth) {
                    return new Point(x, y);
                }
            }
        }
        return null;
    }

    // Find count of empty cell in board
    public int emptyCellCount() {
        // Correct only while every piece occupies a distinct cell.
        return GRID_COLUMNS * GRID_ROWS - pieces.size();
    }

    // Finds a piece that occupies  cell specified.
    public Ladybird2 findPieceAt(Point p) {
        for (Enumeration e = pieces.elements(); e.hasMoreElements();) {
            Ladybird2 piece = (Ladybird2) e.nextElement();
            if (piece.getCell().equals(p)) {
                return piece;
            }
        }
        return null;
    }

    // Determines if the indicated cell contains a piece
    public boolean isOccupied(Point p) {
        return findPieceAt(p) != null;
    }

    // Draws entire board to a graphics context
    public synchronized void draw(Graphics g) {
        // Moving pieces are drawn last so they show above the board pieces and the preview.
        ArrayList moving = new ArrayList();
        for (Enumeration e = pieces.elements(); e.hasMoreElements();) {
            Ladybird2 p = (Ladybird2) e.nextElement();
            if (!p.isMoving()) {
                p.draw(g);
            } else {
                moving.add(p);
            }
        }
        // draw preview area if necessary
        if (game.isBoardVisible()) {
            for (int i = 0; i < GameConstants.PREVIEW_COUNT; i++) {
                preview[i].draw(g);
            }
        }
        for (Iterator iter = moving.iterator(); iter.hasNext();) {
            Ladybird2 p = (Ladybird2) iter.next();
            p.draw(g);
        }
    }

    // Attempts to select a piece at specified point
    public synchronized boolean selectAt(Point p) {
        Ladybird2 piece = findPieceAt(p);
        if (piece == null) {
            return false;
        }
        if (selected == piece) {
            deselect();
            return true;
        }
        // The new piece is marked before deselect clears the old one, and selected is assigned
        // after deselect, otherwise deselect would unmark the new piece. Returns true whenever a
        // piece sits at the cell, including the toggle-off case.
        piece.setSelected(true); // select new
        deselect(); // deselect old, if any
        selected = piece;
        return true;
    }

    public Point getSelectedPoint() {
        if (selected != null) {
            return selected.getCell();
        }
        return null;
    }

    public Ladybird2 getSelectedPiece() {
        if (selected != null) {
            return selected;
        }
        return null;
    }

    public void deselect() {
        if (selected != null) {
            selected.setSelected(false);
            // The piece leaving selection also has its animation restarted.
            selected.restartAnimation();
        }
        selected = null;
    }       
    public boolean hasMovingPiece() {
        for (Enumeration e = pieces.elements(); e.hasMoreElements();) {
            Ladybird2 p = (Ladybird2) e.nextElement();
            if (p.isMoving()) {
                return true;
            }
        }
        return false;
    }

   
    public void removeArrived() {
        // Pieces reporting isFlying are collected first and removed in a second pass, so the
        // Vector is not changed while it is being enumerated.
        ArrayList arrived = new ArrayList();
        for (Enumeration e = pieces.elements(); e.hasMoreElements();) {
            Ladybird2 p = (Ladybird2) e.nextElement();
            if (p.isFlying()) {
                arrived.add(p);
            }
        }
       for (Iterator iter = arrived.iterator(); iter.hasNext();) {
            Ladybird2 p = (Ladybird2) iter.next();           
            pieces.remove(p);    
        }
    }

    
    public void removeOffscreen() {
        ArrayList offscreen = new  ArrayList();
        for (Enumeration e = pieces.elements(); e.hasMoreElements();) {
            Ladybird2 p = (Ladybird2) e.nextElement();
            Point pos = p.getPixelPosition();
            // A piece counts as offscreen once it is more than one cell past the top or left edge,
            // or beyond 350 pixels on either axis.
            if ((pos.x < -CELL_WIDTH) || (pos.y < -CELL_HEIGHT)
                    || (pos.x > 350) || (pos.y > 350)) {
                offscreen.add(p);
            }
        }
        for (Iterator iter = offscreen.iterator(); iter.hasNext();) {
            Ladybird2 p = (Ladybird2) iter.next();            
          pieces.remove(p);      }
    }

    
    public void updatePieces() {
        for (Enumeration e = pieces.elements(); e.hasMoreElements();) {
            Ladybird2 p = (Ladybird2) e.nextElement();
            // placeFromPreview calls this when the grid has no empty cell left.
            p.setTrailHeading(Ladybird.randomHeading());
        }
    }

  
    public void reset() {
        pieces.clear();
        selected = null;
        // The preview pieces are replaced with new objects rather than reused.
        initPreview();
    }
}
