/*
 * Drives the main window end to end through its menu items, dialogs, game loop, exit and restart,
 * and checks the game's state after each step. Kit.fresh runs before each test and Kit.closeFrames
 * after it. The frame helper builds a window whose game is set to STATE_SELECTED without running
 * its loop, so tests advance it with update, handleClick and Kit.tickWhile. The start helper
 * instead launches the whole application and waits for it. Dialogs are answered ahead of time
 * through Kit.answer and Kit.choose, and several tests read pixels from the image Kit.tickWhile
 * returns to check what is drawn.
 */
package torvivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static torvivo.Kit.BLUE;
import static torvivo.Kit.RED;
import static torvivo.Kit.pixel;
import static torvivo.Kit.put;

import java.awt.Point;
import java.io.File;
import java.io.FileOutputStream;
import java.security.Permission;
import java.util.Hashtable;
import java.util.concurrent.CompletableFuture;

import javax.sound.sampled.Clip;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The jobs as the window joins them: start, menus, dialogs, the game loop, exit and resume. */
public class FrameTest {

    /**
     * Compared with a rendered pixel masked to its low 24 bits, so it holds no alpha byte; once
     * the preview is turned off, the preview spot at (219, 14) must show exactly this color.
     */
    private static final int BOARD_COLOR = 0xc4d6a0;

    @Before
    public void setUp() {
        Kit.fresh();
    }

    @After
    public void tearDown() {
        Kit.closeFrames();
    }

    /** A window whose game was started fresh, waiting for the player, with its loop not yet run. */
    private MainFrame frame() {
        MainFrame frame = new MainFrame();
        frame.game.initialize();
        frame.game.resetGame();
        frame.game.startNewGame();
        // No update has run yet, so setting STATE_SELECTED here means no piece spawns and the
        // board holds only what a test puts on it; viewHighScores relies on this when it expects
        // exactly one piece.
        frame.game.setState(Game.STATE_SELECTED);
        return frame;
    }

    private Torvivo start() throws Exception {
        Torvivo app = new Torvivo();
        app.start();
        // Waiting for STATE_SELECTED means the start's first spawn has finished, which is why
        // callers can count three pieces.
        Kit.waitFor(() -> app.mainFrame.gamePanel.isShowing() && app.mainFrame.game.getState() == Game.STATE_SELECTED);
        return app;
    }

    @Test
    public void startShowsTheBoardScoreAndMenusAndBeginsAFreshGame() throws Exception {
        MainFrame frame = start().mainFrame;
        assertTrue(frame.logoIcon.getIconWidth() > 0);
        assertFalse(frame.logoPanel.isVisible());
        assertTrue(frame.menuBar.isShowing());
        assertEquals(3, frame.game.getBoard().pieces.size());
        assertTrue(frame.game.isSoundEnabled() && !frame.muteMusicItem.isSelected());
        // 320 is also the size of the images GameTest renders whole frames into.
        assertEquals(320, ImageCache.getInstance().getImage("board").getWidth(null));
    }

    @Test
    public void aFullBoardSendsEveryPieceOffThenANewGameOpensOnTheTable() throws Exception {
        MainFrame frame = frame();
        Game game = frame.game;
        // In the spawning state the loop's first update places the three preview pieces, which is
        // enough to fill the three cells the loop below leaves empty.
        game.setState(Game.STATE_SPAWNING);
        for (int x = 0; x < 9; x++) {
            for (int y = 0; y < 9; y++) {
                // This skips only (0,0), (4,4) and (8,8), so 78 pieces are placed. The color (x +
                // 3y) mod 7 changes by 1 to the right, 3 downward, 4 on one diagonal and 5 on the
                // other, and none of these is 0 mod 7, so no two neighbours share a color and no
                // line can clear.
                if (x != y || x % 4 != 0) {
                    put(game, (x + 3 * y) % 7, x, y);
                }
            }
        }
        Ladybird2 piece = game.getBoard().findPieceAt(new Point(5, 5));
        frame.setVisible(true);
        frame.showGame();
        // A full board ends the game: every piece flies off and the game then shows the high
        // scores.
        Kit.waitFor(() -> game.getState() == Game.STATE_HISCORES);
        assertTrue(piece.isFlying());
        assertTrue(game.getBoard().pieces.isEmpty());
        // After a finished game a click starts a new one in the spawning state, whereas in
        // viewHighScores a click returns to the game in progress.
        game.handleClick(pixel(4, 4));
        assertEquals(Game.STATE_SPAWNING, game.getState());
    }

    @Test
    public void aHighScoreAsksForANameKeepsEightLettersAndTheNewGameOpensOnTheTable() throws Exception {
        MainFrame frame = frame();
        Kit.score(frame.game).setScore(30);
        // The future yields the dialog's text, so the test can check the prompt; Cancel must leave
        // no high-score file in the save folder.
        CompletableFuture<String> asked = Kit.answer("Cancel", "Nobody");
        frame.resetGame();
        assertTrue(asked.get().contains("high score"));
        assertFalse(new File(Game.getSaveDirectory(), HighScores.FILE_NAME).exists());

        Kit.score(frame.game).setScore(30);
        // "Bartholomew" has eleven letters and the table keeps the first eight, "Bartholo".
        asked = Kit.answer("OK", "Bartholomew");
        frame.resetGame();
        asked.get();
        HighScores table = new HighScores();
        table.load();
        assertEquals("Bartholo", table.entries[0].getName());
        assertEquals(30, table.entries[0].getScore());
        // After the name is stored the high scores are shown and the score is back to zero.
        assertEquals(Game.STATE_HISCORES, frame.game.getState());
        assertEquals(0, Kit.score(frame.game).getScore());
    }

    @Test
    public void viewHighScoresShowsTheTableAndAClickGoesBackToPlay() throws Exception {
        MainFrame frame = frame();
        put(frame.game, BLUE, 2, 2);
        frame.viewScoresItem.doClick();
        assertEquals(Game.STATE_HISCORES, frame.game.getState());
        // The pixel is masked to RGB, dropping alpha, and must match the high-score screen's
        // background.
        assertEquals(0x28283c, Kit.tickWhile(frame.game, -1).getRGB(5, 310) & 0xffffff);
        frame.game.handleClick(pixel(4, 4));
        assertEquals(Game.STATE_SELECTED, frame.game.getState());
        // Viewing the scores leaves the board as it was, so the single piece put there is still on
        // it.
        assertEquals(1, frame.game.getBoard().pieces.size());
    }

    @Test
    public void clearHighScoresEmptiesTheTableOnlyAfterYesAndPlayGoesOn() throws Exception {
        MainFrame frame = frame();
        Game game = frame.game;
        put(game, BLUE, 2, 2);
        game.getHiScores().insertScore(new HighScore("Ann", 12));
        // Kit.choose gets the menu item and the answer to give; after "No" the entry and the state
        // are unchanged.
        Kit.choose(frame.clearScoresItem, "No");
        assertEquals("Ann", game.getHiScores().entries[0].getName());
        assertEquals(Game.STATE_SELECTED, game.getState());

        Kit.choose(frame.clearScoresItem, "Yes");
        assertTrue(game.getHiScores().entries[0].isAnonymous());
        assertEquals(Game.STATE_HISCORES, game.getState());
        game.handleClick(pixel(4, 4));
        assertEquals(Game.STATE_SELECTED, game.getState());
        assertEquals(1, game.getBoard().pieces.size());
    }

    @Test
    public void newGameAfterYesEndsThisGameAndNoLeavesIt() throws Exception {
        MainFrame frame = frame();
        Game game = frame.game;
        put(game, BLUE, 2, 2);
        put(game, RED, 3, 3);
        // The blue piece is selected first so the test can check that "Yes" also clears the
        // selection.
        game.handleClick(pixel(2, 2));
        Kit.choose(frame.newGameItem, "No");
        assertEquals(2, game.getBoard().pieces.size());
        assertEquals(Game.STATE_SELECTED, game.getState());

        Kit.choose(frame.newGameItem, "Yes");
        assertTrue(game.getBoard().pieces.isEmpty());
        assertNull(game.getBoard().getSelectedPiece());
        assertEquals(Game.STATE_HISCORES, game.getState());
        game.handleClick(pixel(4, 4));
        assertEquals(Game.STATE_SPAWNING, game.getState());
    }

    @Test
    public void aboutShowsTheAboutScreenUntilAClick() throws Exception {
        MainFrame frame = frame();
        frame.aboutItem.doClick();
        assertEquals(Game.STATE_ABOUT, frame.game.getState());
        // Same pixel as in viewHighScores, but here it must match the about screen's background.
        assertEquals(0xaabedc, Kit.tickWhile(frame.game, -1).getRGB(5, 310) & 0xffffff);
        frame.game.handleClick(pixel(4, 4));
        assertEquals(Game.STATE_SELECTED, frame.game.getState());
    }

    @Test
    public void optionsHideThePreviewAndSilenceEffects() throws Exception {
        MainFrame frame = frame();
        Game game = frame.game;
        // While the preview is shown, this spot holds a preview piece rather than the board color.
        assertTrue((Kit.tickWhile(game, -1).getRGB(219, 14) & 0xffffff) != BOARD_COLOR);
        frame.showNextItem.doClick();
        assertEquals(BOARD_COLOR, Kit.tickWhile(game, -1).getRGB(219, 14) & 0xffffff);

        SoundManager.initialize();
        // SoundManager keeps its clips in a private Hashtable keyed by sound name, read here by
        // reflection so the test can ask each Clip whether it is playing.
        java.lang.reflect.Field field = SoundManager.class.getDeclaredField("clips");
        field.setAccessible(true);
        Hashtable clips = (Hashtable) field.get(SoundManager.getInstance());
        game.setState(Game.STATE_SPAWNING);
        game.update();
        // A spawning update with effects on plays "appear_1".
        Kit.waitFor(() -> ((Clip) clips.get("appear_1")).isRunning());
        frame.muteEffectsItem.doClick();
        game.update();
        // The pause gives the second spawn sound time to start if it were going to, so its silence
        // means effects are muted.
        Thread.sleep(300);
        assertFalse(((Clip) clips.get("appear_2")).isRunning());
        game.setState(Game.STATE_SELECTED);
        put(game, BLUE, 0, 0);
        game.handleClick(pixel(0, 0));
        game.handleClick(pixel(0, 1));
        Kit.tickWhile(game, Game.STATE_MOVING);
        Thread.sleep(300);
        // A move with effects muted must not play the footsteps clip either.
        assertFalse(((Clip) clips.get("steps")).isRunning());
    }

    @Test
    public void exitSavesGameAndSettingsAndTheNextStartResumesThem() throws Exception {
        MainFrame frame = start().mainFrame;
        Kit.score(frame.game).setScore(12);
        frame.muteEffectsItem.doClick();
        frame.showNextItem.doClick();
        frame.muteMusicItem.doClick();
        // The second piece's cell and color are recorded so the resumed game can be checked for
        // the same piece at the same place.
        Point cell = ((Ladybird2) frame.game.getBoard().pieces.get(1)).getCell();
        String color = ((Ladybird2) frame.game.getBoard().pieces.get(1)).getColorName();
        // checkPermission is empty, so everything else is allowed, but checkExit throws; the exit
        // item's System.exit therefore ends in a SecurityException and the JVM keeps running.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission p) {
            }

            public void checkExit(int status) {
                throw new SecurityException("exit");
            }
        });
        try {
            frame.exitItem.doClick();
            // Reaching this line means the exit item never tried to exit.
            fail();
        } catch (SecurityException e) {
        } finally {
            // Removed in finally, so later tests can exit normally again.
            System.setSecurityManager(null);
        }
        Kit.closeFrames();

        MainFrame next = start().mainFrame;
        assertEquals(12, Kit.score(next.game).getScore());
        assertEquals(3, next.game.getBoard().pieces.size());
        assertEquals(color, next.game.getBoard().findPieceAt(cell).getColorName());
        // Each setting changed before exit must come back both as the menu check mark and as the
        // game's flag.
        assertTrue(next.muteEffectsItem.isSelected() && next.game.isMuted());
        assertFalse(next.showNextItem.isSelected() || next.game.isBoardVisible());
        assertTrue(next.muteMusicItem.isSelected() && !next.game.isSoundEnabled());
    }

    @Test
    public void anUnreadableSaveShowsAnErrorAndStartsAFreshGame() throws Exception {
        // Writing plain text where the save file is expected makes the next start fail to load it.
        try (FileOutputStream out = new FileOutputStream(new File(Game.getSaveDirectory(), "save.game"))) {
            out.write("garbage text!".getBytes());
        }
        CompletableFuture<String> shown = Kit.answer("OK", null);
        MainFrame frame = start().mainFrame;
        assertEquals("Error loading game", shown.get());
        assertEquals(3, frame.game.getBoard().pieces.size());
        // The fresh game must still play: after viewing the scores, a click returns to the
        // selected state.
        frame.viewScoresItem.doClick();
        frame.game.handleClick(pixel(4, 4));
        assertEquals(Game.STATE_SELECTED, frame.game.getState());
    }

    @Test
    public void aScoreAboveFiftyEndsTheGameWithTheDemoNoticeThenTheHighScoreCheck() throws Exception {
        MainFrame frame = frame();
        Game game = frame.game;
        put(game, BLUE, 2, 2);
        Kit.score(game).setScore(50);
        game.update();
        // A score of exactly 50 does not end the game; only 51 does.
        assertEquals(Game.STATE_SELECTED, game.getState());

        Kit.score(game).setScore(51);
        CompletableFuture<String> notice = Kit.answer("OK", null);
        frame.setVisible(true);
        frame.showGame();
        assertTrue(notice.get().contains("demo version"));
        // The high-score prompt comes only after the demo notice has been closed.
        assertTrue(Kit.answer("Cancel", null).get().contains("high score"));
        Kit.waitFor(() -> game.getState() == Game.STATE_HISCORES);
        assertTrue(game.getBoard().pieces.isEmpty());
    }
}
