/*
 * Runs one game of a five-in-a-row board game, where the state number picks what update(),
 * handleClick() and draw() do, and each update() call advances one tick. Clicks select a piece
 * and, when PathFinder finds a route, start a slide. When the slide ends, clearMatches() looks for
 * lines of five or more, then either starts the clearing animation or lets new pieces spawn from
 * the preview. Board holds the pieces, ScoreBoard the running score and HighScores the table,
 * while saveGame() and loadGame() write and read the fields plus the board in one fixed order.
 * initialize() must run before any method that touches board or pathFinder.
 */
package torvivo;

import java.awt.Graphics;
import java.awt.Point;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

public class Game {

    /**
     * update() moves to STATE_ENTER_NAME only when the score is strictly greater than this, so a
     * score of 50 stays and 51 moves on.
     */
    public static final int SCORE_THRESHOLD = 50;
    public static final boolean ENABLED_BY_DEFAULT = true;

    public static final int STATE_IDLE = 0;
    public static final int STATE_SELECTED = 1;
    public static final int STATE_SPAWNING = 2;
    public static final int STATE_MOVING = 3;
    public static final int STATE_ANIMATING = 4;
    public static final int STATE_HISCORES = 5;
    public static final int STATE_ABOUT = 6;
    public static final int STATE_CLEARING = 7;
    public static final int STATE_ENTER_NAME = 8;
    public static final int STATE_SLIDING = 3;
    public static final int STATE_RESULT = 5;
    static final String SAVE_FILE_NAME = "save.game";

    // The state is used in the update() method and stored on disk
    private int state = STATE_SPAWNING;
    /**
     * Holds the state to return to while an overlay screen is shown. stateSaved tells whether it
     * is valid, and both are written to the save file.
     */
    private int savedState;
    private boolean stateSaved = false;
    private Board board;
    private PathFinder pathFinder;
    private ScoreBoard score = new ScoreBoard();
    private HighScores hiScores = new HighScores();
    /**
     * SaveStorage receives this Game in its constructor. Its init() runs in initialize() and its
     * clear() in clearSave().
     */
    private SaveStorage storage = new SaveStorage(this);

    // This is used for counting animation frames
    private int counter = 0;

    /**
     * Set while saveGame() or loadGame() runs and cleared in their finally blocks; handleClick()
     * also clears it when an overlay closes.
     */
    private boolean saving;
    private boolean soundEnabled = ENABLED_BY_DEFAULT;
    /**
     * Silences the effects routed through playSound() and the steps clip. It is separate from
     * soundEnabled, which this class only stores, saves and reports.
     */
    private boolean muted;
    private boolean boardVisible = true;
    // Delay between game updates
    private int delay = 100;

    public Game() {
    }

    /**
     * Order matters: storage and high scores are readied first, then the Board is built with this
     * Game, and the PathFinder needs that Board, so it comes last.
     */
    public void initialize() {
        storage.init();
        hiScores.loadOrReset();
        board = new Board(this);
        pathFinder = new PathFinder(board);
    }

    /**
     * Restores the settings and the frame counter to their defaults. State, score and board are
     * left to startNewGame(), which Torvivo calls right after.
     */
    public void resetGame() {
        counter = 0;
        soundEnabled = ENABLED_BY_DEFAULT;
        muted = false;
        boardVisible = true;
        delay = 100;
    }

    /**
     * Builds the path under the user's home folder and creates the folder if needed. mkdir() just
     * returns false when the folder already exists, so repeated calls are harmless, and its result
     * is not checked.
     */
    public static String getSaveDirectory() {
        String saveDirectory = System.getProperty("user.home") + File.separator + ".torvivo";
        File dir = new File(saveDirectory);
        dir.mkdir();
        return saveDirectory;
    }

    /**
     * Writes the fields in a fixed order that loadGame() reads back one for one, then the board,
     * then saves the high scores separately. A new field must go at the same place in both
     * methods, or the reader falls out of step with the writer.
     */
    public void saveGame() throws IOException {
        FileOutputStream fileout = null;
        try {
            // Flag that a file operation is in progress
            saving = true;
            // FileOutputStream truncates the file, so each save replaces the previous one.
            File file = new File(getSaveDirectory() + File.separator + SAVE_FILE_NAME);
            fileout = new FileOutputStream(file);
            DataOutputStream out = new DataOutputStream(fileout);
            out.writeInt(state);
            out.writeInt(savedState);
            out.writeBoolean(stateSaved);
            out.writeInt(counter);
            out.writeInt(score.getScore());
            out.writeBoolean(soundEnabled);
            out.writeBoolean(muted);
            out.writeBoolean(boardVisible);
            board.save(out);
            out.flush();
            // The high scores are saved inside the same try, so a failure there still clears
            // saving and closes this file.
            hiScores.save();
        }
        finally {
            // Cleared and closed on every path, exceptions included.
            saving = false;
            if (fileout != null) {
                fileout.close();
            }
        }
    }

    /**
     * Reads the same fields in the same order as saveGame(), then lets the board read its part. A
     * missing file raises FileNotFoundException before anything is read, which Torvivo takes as
     * the cue for a new game. A failure partway through leaves the fields read so far already
     * overwritten.
     */
    public void loadGame() throws IOException {
        FileInputStream filein = null;
        try {
            saving = true;
            File file = new File(getSaveDirectory() + File.separator + SAVE_FILE_NAME);
            if (!file.isFile()) {
                throw new FileNotFoundException();
            }
            filein = new FileInputStream(file);
            DataInputStream in = new DataInputStream(filein);

            state = in.readInt();
            savedState = in.readInt();
            stateSaved = in.readBoolean();
            counter = in.readInt();
            score.setScore(in.readInt());
            soundEnabled = in.readBoolean();
            muted = in.readBoolean();
            boardVisible = in.readBoolean();
            board.load(in);
        }
        finally {
            saving = false;
            if (filein != null) {
                filein.close();
            }
        }
    }

    /**
     * Shares the lock on this Game with update(), handleClick() and draw(), so a reader sees state
     * only between whole updates.
     */
    public synchronized int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Remembers the current state so an overlay can return to it through restoreState(); a second
     * call overwrites the first.
     */
    public void saveState() {
        savedState = state;
        stateSaved = true;
    }

    /**
     * Unless a load or an earlier saveState() set it, savedState is 0, which is STATE_IDLE.
     */
    public void restoreState() {
        state = savedState;
        stateSaved = false;
    }

    public boolean isStateSaved() {
        return stateSaved;
    }

    public void setSaving(boolean value) {
        saving = value;
    }

    public void setBoardVisible(boolean value) {
        boardVisible = value;
    }

    public void setMuted(boolean value) {
        muted = value;
    }

    public void setSoundEnabled(boolean value) {
        soundEnabled = value;
    }

    public void setDelay(int value) {
        delay = value;
    }

    /**
     * Advances the game by one tick, choosing the work by state. States not tested here, such as
     * STATE_IDLE or the overlay states, do nothing, and each branch either continues an animation
     * or moves the state on.
     */
    public synchronized void update() {
        if (state == STATE_SPAWNING) {
            // Places one preview piece per tick with a longer delay of 400, playing appear_1,
            // appear_2 and so on as the counter rises.
            if (counter < GameConstants.PREVIEW_COUNT) {
                delay = 400;
                playSound("appear_" + (counter + 1));
                // Place next piece
                board.placeFromPreview(counter);
                counter++;
            }
            // Checked right after the increment, so the tick that places the last piece also ends
            // spawning. With a PREVIEW_COUNT of 3, three ticks place pieces 0, 1 and 2, and the
            // third tick resets the counter.
            if (counter >= GameConstants.PREVIEW_COUNT) {
                // Reset the delay back to normal
                delay = 100;
                counter = 0;
                // A fresh preview is prepared before matches are checked. clearMatches() may
                // itself switch to STATE_ANIMATING, and the state is then left as it set it.
                board.initPreview();
                // After 3 new pieces placed, check if any pieces cleared
                if (!clearMatches()) {
                    // No torvivo were cleared and no empty cells
                    if (board.emptyCellCount() == 0) {
                        // A full board with no line cleared ends play: the pieces are updated, and
                        // STATE_CLEARING lets them leave before STATE_IDLE.
                        board.updatePieces();
                        setState(STATE_CLEARING);
                    }
                    else {
                        state = STATE_SELECTED;
                    }
                }
            }
        }
        else if (state == STATE_ANIMATING) {
            // clearMatches() resets counter to 0 before entering this state, so the clear sound
            // plays on the first tick; setting counter to 1 keeps it from repeating.
            if (counter == 0) {
                playSound("clear");
            }
            counter = 1;
            // Process clearing all torvivo that have been captured
            if (!board.hasMovingPiece()) {
                // The arrived pieces are removed only after every caught piece has stopped, and
                // then play returns to selection.
                board.removeArrived();
                state = STATE_SELECTED;
            }
        }
        else if (state == STATE_SELECTED) {
            // Checked on every tick in selection, so the switch to name entry comes on the first
            // tick after a clear pushes the score past the threshold.
            if (score.getScore() > SCORE_THRESHOLD) {
                state = STATE_ENTER_NAME;
            }
        }
        else if (state == STATE_CLEARING) {
            // Animate torvivo complete all their moves and hop off the board
            board.removeOffscreen();
            if (!board.hasMovingPiece()) {
                state = STATE_IDLE;
            }
        }
        else if (state == STATE_SLIDING) {
            // Animate torvivo move until the end of the path is reached
            if (!board.hasMovingPiece()) {
                // deselect() resets and deselects the moved piece before clearMatches() reads the
                // board.
                board.deselect();
                // Ends the steps loop, which a player who muted during the walk stops at once.
                if (!muted) {
                    SoundManager.getInstance().playOnce("steps");
                }
                else {
                    SoundManager.getInstance().stop("steps");
                }
                // After the move, check if any pieces cleared
                if(!clearMatches()) {
                    // No line formed, so new pieces spawn. A found line has already set
                    // STATE_ANIMATING inside clearMatches().
                    state = STATE_SPAWNING;
                }
                return;
            }
        }
    }

    public Board getBoard() {
        return board;
    }

    public synchronized boolean isSaving() {
        return saving;
    }

    public boolean isBoardVisible() {
        return boardVisible;
    }

    public boolean isMuted() {
        return muted;
    }

    public boolean isSoundEnabled() {
        return soundEnabled;
    }

    public int getDelay() {
        return delay;
    }

    public HighScores getHiScores() {
        return hiScores;
    }

    /**
     * Holds the Game's lock, so a click never lands between the steps of an update(). While an
     * overlay screen is shown, any click anywhere just closes it.
     */
    public synchronized void handleClick(Point mouse) {
        // Click to close the scores or about screen
        if (state == STATE_HISCORES || state == STATE_ABOUT) {
            // Returns to the state that was saved before the overlay opened.
            restoreState();
            saving = false;
            return;
        }
        // Check if the mouse is within view of the board
        if (board.isOnBoard(mouse)) {
            // Convert from pixel position to cell on board
            Point cell = Board.pixelToCell(mouse);
            // If there is a ladybird there select it
            if (state != STATE_SLIDING && board.isOccupied(cell)) {
                // Clicking any piece selects it in every state other than the two overlays and a
                // move, whose piece stays selected until it arrives.
                board.selectAt(cell);
            }
            else if (state == STATE_SELECTED) {
                // If a piece was selected earlier find a route
                Point selected = board.getSelectedPoint();
                // Without a selected piece, or when PathFinder finds no route, the click is
                // ignored.
                if (selected != null) {
                    if (pathFinder.findPath(selected, cell)) {
                        // The order is fixed: counter is reset, the state becomes STATE_SLIDING,
                        // the piece receives its trail and is set moving, and the looping steps
                        // sound starts. The end of the slide in update() later ends or stops that
                        // loop.
                        counter = 0;
                        state = STATE_SLIDING;
                        board.getSelectedPiece().updateTrail(pathFinder.getPath());
                        board.getSelectedPiece().setMoving(true);
                        if (!muted) {
                            SoundManager.getInstance().loop("steps");
                        }
                    }
                }
            }
        }
    }

    /**
     * Paints back to front: board image, score digits, pieces, then any overlay image on top, with
     * the high-score table drawn over its own image.
     */
    public synchronized void draw(Graphics g) {
        // Draw the game board
        g.drawImage(ImageCache.getInstance().getImage("board"), 0, 0, null);
        // Draw score board
        score.draw(g);
        // Draw all torvivo on the board
        board.draw(g);
        if (state == STATE_HISCORES) {
            g.drawImage(ImageCache.getInstance().getImage("hiscores"), 0, 0, null);
            hiScores.draw(g);
        }
        else if (state == STATE_ABOUT) {
            g.drawImage(ImageCache.getInstance().getImage("about"), 0, 0, null);
        }
    }

    /** Check if there are five or more torvivo of same color in a line and clear them */
    private boolean clearMatches() {
        // Every occupied cell starts four scans (right, down, down-right and up-right), each
        // counting same-colored neighbors until an empty cell, a different color or the edge.
        // Scanning only forward still finds each line, because the scan starts from the line's
        // leftmost cell, or its topmost for a column. A run of six from x=0 to 5 is found at x=0
        // with count 6 and again at x=1 with count 5.
        boolean matchFound = false;
        int matchCount;
        // The contains() checks keep each piece once. The run of six yields six pieces, and a row
        // and a column of five sharing a corner yield 9, not 10.
        Vector caught = new Vector();
        for (int x = 0; x < Board.GRID_COLUMNS; x++) {
            for (int y = 0; y < Board.GRID_ROWS; y++) {
                Point point = new Point(x, y);
                if (board.isOccupied(point)) {
                    Ladybird2 piece = board.findPieceAt(point);

                    // Horizontal match
                    matchCount = 1;
                    for (int i = x + 1; i < Board.GRID_COLUMNS; i++) {
                        Point cell = new Point(i, y);
                        if (!board.isOccupied(cell)
                            || !piece.isSameColor(board.findPieceAt(cell))) {
                            break;
                        }
                        matchCount++;
                    }
                    // We have a match!
                    if (matchCount >= 5) {
                        matchFound = true;
                        for (int i = x; i < x + matchCount; i++) {
                            Ladybird2 ladybird = board.findPieceAt(new Point(i, y));
                            if (!caught.contains(ladybird)) {
                                caught.add(ladybird);
                            }
                        }
                    }

                    // Vertical match
                    matchCount = 1;
                    for (int i = y + 1; i < Board.GRID_ROWS; i++) {
                        Point cell = new Point(x, i);
                        if (!board.isOccupied(cell)
                            || !piece.isSameColor(board.findPieceAt(cell))) {
                            break;
                        }
                        matchCount++;
                    }
                    // We have a match!
                    if (matchCount >= 5) {
                        matchFound = true;
                        for (int i = y; i < y + matchCount; i++) {
                            Ladybird2 ladybird = board.findPieceAt(new Point(x, i));
                            if (!caught.contains(ladybird)) {
                                caught.add(ladybird);
                            }
                        }
                    }

                    // Diagonal match (top left to bottom right)
                    matchCount = 1;
                    for (int i = x + 1, j = y + 1; i < Board.GRID_COLUMNS && j < Board.GRID_ROWS; i++, j++) {
                        Point cell = new Point(i, j);
                        if (!board.isOccupied(cell)
                            || !piece.isSameColor(board.findPieceAt(cell))) {
                            break;
                        }
                        matchCount++;
                    }
                    // We have a match!
                    if (matchCount >= 5) {
                        matchFound = true;
                        for (int i = x, j = y; i < x + matchCount && j < y + matchCount; i++, j++) {
                            Ladybird2 ladybird = board.findPieceAt(new Point(i, j));
                            if (!caught.contains(ladybird)) {
                                caught.add(ladybird);
                            }
                        }
                    }

                    // Diagonal match (bottom left to top right)
                    matchCount = 1;
                    for (int i = x + 1, j = y - 1; i < Board.GRID_COLUMNS && j >= 0; i++, j--) {
                        Point cell = new Point(i, j);
                        if (!board.isOccupied(cell)
                            || !piece.isSameColor(board.findPieceAt(cell))) {
                            break;
                        }
                        matchCount++;
                    }
                    // We have a match!
                    if (matchCount >= 5) {
                        matchFound = true;
                        // j counts down from y, so the bound j > y - matchCount stops after
                        // matchCount cells, the same count as i.
                        for (int i = x, j = y; i < x + matchCount && j > y - matchCount; i++, j--) {
                            Ladybird2 ladybird = board.findPieceAt(new Point(i, j));
                            if (!caught.contains(ladybird)) {
                                caught.add(ladybird);
                            }
                        }
                    }
                }
            }
        }
        // Kill torvivo
        if (matchFound) {
            // All caught pieces get the same random heading.
            int heading = Ladybird.randomHeading();
            // Set animation state on all caught torvivo to a fixed heading
            Iterator iterator = caught.iterator();
            while (iterator.hasNext()) {
                Ladybird2 ladybird = (Ladybird2)iterator.next();
                ladybird.setTrailHeading(heading);
            }
            // The bonus uses the deduplicated count; ScoreBoard.addBonus turns 6 pieces into 7
            // points and 9 into 17.
            score.addBonus(caught.size());
            // counter=0 lets update() play the clear sound on the first STATE_ANIMATING tick,
            // while playOnce() ends the steps loop after its current pass.
            counter = 0;
            state = STATE_ANIMATING;
            if (!muted) {
                SoundManager.getInstance().playOnce("steps");
            }
        }
        return matchFound;
    }

    /**
     * Routes effects through one place so that muted silences them all; SoundManager.play()
     * ignores unknown keys.
     */
    private void playSound(String key) {
        if (!muted) {
            SoundManager.getInstance().play(key);
        }
    }

    public boolean isHighScore() {
        return hiScores.qualifies(score.getScore());
    }

    /**
     * The board is reset, and STATE_SPAWNING makes the next update() ticks place the first preview
     * pieces.
     */
    public void startNewGame() {
        // Settings are kept as they are. Torvivo calls resetGame() first to get the defaults.
        counter = 0;
        stateSaved = false;
        score.setScore(0);
        board.reset();
        setState(STATE_SPAWNING);
    }

    /**
     * HighScore cuts the name to 8 characters and stamps it with the current date.
     */
    public void addHighScore(String name) throws IOException {
        hiScores.insertScore(new HighScore(name, score.getScore()));
    }

    public void resetCounter() {
        counter = 0;
    }

    public void clearSave() {
        storage.clear();
    }

}
