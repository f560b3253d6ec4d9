/*
 * Tests the rules directly on Game, Board, Ladybird2, Animation, ScoreBoard and PathFinder,
 * without a window. Each test starts from Kit.newGame after Kit.fresh, puts pieces with Kit.put,
 * and clicks cells through Kit.pixel. It then advances with update, draw or Kit.tickWhile, because
 * a piece's walk advances only when it is drawn. Save tests call saveGame and read the file into a
 * second Game, which needs initialize before loadGame.
 */
package torvivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static torvivo.Kit.BLUE;
import static torvivo.Kit.GREEN;
import static torvivo.Kit.RED;
import static torvivo.Kit.pixel;
import static torvivo.Kit.put;

import java.awt.Image;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/** The rules: spawning, selecting, moving, clearing lines, scoring and the save file. */
public class GameTest {

    private Game game;

    @Before
    public void setUp() {
        Kit.fresh();
        game = Kit.newGame();
    }

    @Test
    public void spawnPlacesThePreviewOneByOneOnEmptyCellsThenDrawsANewPreview() {
        Board board = game.getBoard();
        // The preview array is cloned so the original pieces can still be compared after a new
        // preview is drawn.
        Ladybird2[] shown = board.preview.clone();
        for (int i = 0; i < 3; i++) {
            game.update();
            assertEquals(i + 1, board.pieces.size());
            // Each update places exactly one preview piece, taken in preview order.
            assertSame(shown[i], board.pieces.get(i));
        }
        HashSet cells = new HashSet();
        for (int i = 0; i < 3; i++) {
            cells.add(shown[i].getCell());
            assertNotSame(shown[i], board.preview[i]);
            // The new preview sits at pixels x = 205, 235 and 265 on row 0.
            assertEquals(new Point(205 + 30 * i, 0), board.preview[i].getPixelPosition());
        }
        // Three distinct cells in the set prove that no two pieces landed on the same cell.
        assertEquals(3, cells.size());
        assertEquals(Game.STATE_SELECTED, game.getState());
    }

    @Test
    public void clickSelectsAPieceThatWalksInPlaceAndASecondClickDeselectsIt() {
        game.setState(Game.STATE_SELECTED);
        Ladybird2 piece = put(game, BLUE, 3, 3);
        Image[] frames = new Image[3];
        for (int i = 0; i < 3; i++) {
            frames[i] = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
            // animations[0] is the walking-up animation, which Ladybird2 builds with three frames;
            // distinct images let the test tell which frame is current.
            piece.animations[0].setFrame(i, frames[i]);
        }
        game.handleClick(pixel(3, 3));
        assertSame(piece, game.getBoard().getSelectedPiece());
        Kit.tickWhile(game, -1);
        // One tick while selected advances the frame from its start at index 1 to index 2.
        assertSame(frames[2], piece.animations[0].getCurrentFrame());
        game.handleClick(pixel(3, 3));
        assertNull(game.getBoard().getSelectedPiece());
        // Deselecting resets the animation to the start index, 1, that Ladybird2 gives walking
        // animations.
        assertSame(frames[1], piece.animations[0].getCurrentFrame());
    }

    @Test
    public void theSelectedPieceWalksTheShortestFreeRouteCellByCellThenPiecesSpawn() {
        game.setState(Game.STATE_SELECTED);
        Ladybird2 piece = put(game, BLUE, 0, 0);
        put(game, RED, 1, 0);
        put(game, GREEN, 1, 1);
        put(game, RED, 1, 2);
        put(game, RED, 7, 8);
        // Red and green at (7,8) and (8,7) close off (8,8), so the click there below finds no
        // route and nothing moves.
        put(game, GREEN, 8, 7);
        game.handleClick(pixel(0, 0));
        game.handleClick(pixel(8, 8));
        assertEquals(Game.STATE_SELECTED, game.getState());
        assertEquals(new Point(0, 0), piece.getCell());

        game.handleClick(pixel(2, 0));
        List cells = new ArrayList(Arrays.asList(new Point(0, 0)));
        BufferedImage image = new BufferedImage(320, 320, BufferedImage.TYPE_INT_RGB);
        // The piece moves only as it is drawn, so each round draws and then updates, and a new
        // cell is recorded only when it differs from the last one.
        for (int i = 0; i < 200 && game.getState() == Game.STATE_MOVING; i++) {
            game.draw(image.getGraphics());
            game.update();
            if (!piece.getCell().equals(cells.get(cells.size() - 1))) {
                cells.add(piece.getCell());
            }
        }
        // Column 1 is blocked in rows 0 to 2, so the shortest route goes down to row 3, across,
        // and back up: eight steps.
        assertEquals(Arrays.asList(new Point(0, 0), new Point(0, 1), new Point(0, 2), new Point(0, 3),
                new Point(1, 3), new Point(2, 3), new Point(2, 2), new Point(2, 1), new Point(2, 0)), cells);
        assertEquals(Game.STATE_SPAWNING, game.getState());
        assertNull(game.getBoard().getSelectedPiece());

        game.setState(Game.STATE_SELECTED);
        game.handleClick(pixel(2, 0));
        game.handleClick(pixel(4, 0));
        game.draw(image.getGraphics());
        // Clicks made while the piece is moving must change neither the selection nor the target.
        game.handleClick(pixel(2, 0));
        game.handleClick(pixel(1, 0));
        assertSame(piece, game.getBoard().getSelectedPiece());
        Kit.tickWhile(game, Game.STATE_MOVING);
        assertEquals(new Point(4, 0), piece.getCell());
        assertEquals(Game.STATE_SPAWNING, game.getState());

        PathFinder finder = new PathFinder(game.getBoard());
        assertTrue(finder.findPath(new Point(4, 0), new Point(4, 0)));
        // A path from a cell to itself succeeds and has no steps.
        assertTrue(finder.getPath().isEmpty());
    }

    @Test
    public void movingTheFifthPieceIntoARowSendsTheLineOffTogetherForFivePoints() throws Exception {
        game.setState(Game.STATE_SELECTED);
        for (int x = 0; x < 4; x++) {
            put(game, RED, x, 0);
        }
        put(game, RED, 4, 5);
        Ladybird2 other = put(game, BLUE, 8, 8);
        game.handleClick(pixel(4, 5));
        // Moving the red piece from (4,5) to (4,0) completes a row of five with the four reds at x
        // 0 to 3.
        game.handleClick(pixel(4, 0));
        Kit.tickWhile(game, Game.STATE_MOVING);
        assertEquals(Game.STATE_ANIMATING, game.getState());
        assertEquals(5, Kit.score(game).getScore());
        // The save is made mid-animation, and the loaded copy must finish the same clearing,
        // leaving only the blue piece.
        game.saveGame();
        Game loaded = new Game();
        loaded.initialize();
        loaded.loadGame();
        Kit.tickWhile(loaded, Game.STATE_ANIMATING);
        assertEquals(1, loaded.getBoard().pieces.size());
        Kit.tickWhile(game, Game.STATE_ANIMATING);
        assertEquals(Arrays.asList(other), game.getBoard().pieces);
        assertEquals(Game.STATE_SELECTED, game.getState());
    }

    /** Lets the update after a finished move look for lines, and gives back the score. */
    private int settle() throws Exception {
        // The first piece put on the board is selected, so the update treats it as the piece that
        // just finished its move.
        game.getBoard().selectAt(((Ladybird2) game.getBoard().pieces.get(0)).getCell());
        game.setState(Game.STATE_MOVING);
        game.update();
        return Kit.score(game).getScore();
    }

    @Test
    public void linesInAllFourDirectionsClearAndEachPieceCountsOnce() throws Exception {
        // Each line starts at (2,4); with step (1, -1) it runs up to (6,0), so every direction
        // stays on the board.
        int[][] steps = {{1, 0}, {0, 1}, {1, 1}, {1, -1}};
        for (int[] step : steps) {
            game = Kit.newGame();
            for (int i = 0; i < 5; i++) {
                put(game, GREEN, 2 + step[0] * i, 4 + step[1] * i);
            }
            put(game, BLUE, 0, 0);
            assertEquals(5, settle());
            assertEquals(Game.STATE_ANIMATING, game.getState());
            Kit.tickWhile(game, Game.STATE_ANIMATING);
            assertEquals(1, game.getBoard().pieces.size());
        }

        game = Kit.newGame();
        for (int x = 2; x < 8; x++) {
            put(game, RED, x, 1);
        }
        // Six in a row scores 7, five plus two, matching the bonus table below.
        assertEquals(7, settle());

        game = Kit.newGame();
        for (int i = 0; i < 5; i++) {
            put(game, RED, 4, 2 + i);
            // Skipping i == 2 avoids putting a second piece on (4,4), the cell both lines share.
            if (i != 2) {
                put(game, RED, 2 + i, 4);
            }
        }
        // Two lines of five share one piece, giving nine pieces; 17 is the bonus for nine, not 5 +
        // 5, so the shared piece counts once in a single group.
        assertEquals(17, settle());

        game = Kit.newGame();
        for (int x = 0; x < 6; x++) {
            // Blue at x = 4 breaks the row into four reds and one, so nothing clears and play goes
            // back to spawning.
            put(game, x == 4 ? BLUE : RED, x, 1);
        }
        assertEquals(0, settle());
        assertEquals(Game.STATE_SPAWNING, game.getState());
    }

    @Test
    public void piecesFlyingOffAtGameOverLeaveTheBoardByEveryEdge() {
        for (int heading = 0; heading < 8; heading++) {
            // Eight pieces share one cell, each with a different heading, so each edge and corner
            // direction is tried.
            put(game, BLUE, 4, 4).setTrailHeading(heading);
        }
        game.setState(Game.STATE_CLEARING);
        Kit.tickWhile(game, Game.STATE_CLEARING);
        assertEquals(Game.STATE_IDLE, game.getState());
        assertTrue(game.getBoard().pieces.isEmpty());
    }

    @Test
    public void bonusIsFiveForFiveTwoMoreForSixAndThreeAPieceOverFiveFromSevenToNine() {
        // Indexed by piece count: fewer than five earns nothing, and nine earns 17.
        int[] bonus = {0, 0, 0, 0, 0, 5, 7, 11, 14, 17};
        ScoreBoard score = new ScoreBoard();
        for (int pieces = 4; pieces < 10; pieces++) {
            score.setScore(0);
            score.addBonus(pieces);
            assertEquals(bonus[pieces], score.getScore());
        }
    }

    @Test
    public void aWalkingPieceTurnsBeforeItStepsAndTakesThreeStepsACell() {
        Ladybird2 piece = put(game, BLUE, 0, 0);
        Ladybird walk = new Ladybird(piece);
        walk.setPath(new ArrayList(Arrays.asList(new Point(1, 0))));
        piece.setMoving(true);
        List seen = new ArrayList();
        for (int i = 0; i < 20 && piece.isMoving(); i++) {
            walk.step();
            // Each entry reads heading@pixelX,cellX.
            seen.add(piece.getState() + "@" + piece.getPixelPosition().x + "," + piece.getCell().x);
        }
        // The piece turns through UP_RIGHT to RIGHT before moving, moves 10 pixels a step from x
        // 24 to 54, switches cell on the third step, and then turns back to UP.
        assertEquals(Arrays.asList("1@24,0", "2@24,0", "2@34,0", "2@44,0", "2@54,1", "1@54,1", "0@54,1", "0@54,1"),
                seen);
    }

    @Test
    public void animationPlaysForwardThenBackWithoutRepeatingAnEndFrame() {
        Animation animation = new Animation(4, 0);
        Image[] frames = new Image[4];
        for (int i = 0; i < 4; i++) {
            frames[i] = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
            animation.setFrame(i, frames[i]);
        }
        // From frame 0 the animation goes up to the last frame and back down, so 3 and 0 each
        // appear once at the turn.
        int[] order = {1, 2, 3, 2, 1, 0, 1};
        for (int i = 0; i < order.length; i++) {
            assertSame(frames[order[i]], animation.nextFrame());
        }
        animation.reset();
        // reset returns to index 0, the second constructor argument.
        assertSame(frames[0], animation.getCurrentFrame());
    }

    @Test
    public void aSavedMoveResumesWithItsSelectionAndFinishesOnTheTarget() throws Exception {
        game.setState(Game.STATE_SELECTED);
        put(game, RED, 5, 5);
        Ladybird2 piece = put(game, BLUE, 0, 0);
        game.handleClick(pixel(0, 0));
        game.handleClick(pixel(0, 4));
        BufferedImage image = new BufferedImage(320, 320, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 8; i++) {
            // Eight draws walk the piece part of the way, so it is saved between (0,0) and its
            // target (0,4), currently on (0,1).
            game.draw(image.getGraphics());
        }
        game.saveGame();

        Game loaded = new Game();
        loaded.initialize();
        loaded.loadGame();
        Board board = loaded.getBoard();
        assertEquals(Game.STATE_MOVING, loaded.getState());
        assertEquals(new Point(0, 1), board.getSelectedPoint());
        assertTrue(board.getSelectedPiece().isSelected());
        assertEquals("red", board.findPieceAt(new Point(5, 5)).getColorName());
        Kit.tickWhile(loaded, Game.STATE_MOVING);
        assertEquals(Game.STATE_SPAWNING, loaded.getState());
        assertEquals("blue", board.findPieceAt(new Point(0, 4)).getColorName());
        assertFalse(board.isOccupied(new Point(0, 1)));

        loaded.saveGame();
        game.loadGame();
        // Loading a save made after the move finished leaves no piece selected, even in a game
        // that had one.
        assertNull(game.getBoard().getSelectedPiece());
    }
}
