package torvivo;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/** Shared set-up for the tests: a clean save folder, games, pieces, ticks and dialog answers. */
class Kit {

    static final int BLUE = 0, RED = 2, GREEN = 5;

    /** Loads images and sounds once, as Torvivo does, and makes an empty save folder. */
    static void fresh() {
        if (ImageCache.getInstance() == null) {
            ImageCache.init();
            SoundManager.initialize();
        }
        new SaveStorage(null).init();
        File[] files = new File(Game.getSaveDirectory()).listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            files[i].delete();
        }
    }

    /** A game started as Torvivo starts one with no save file: empty board, spawning. */
    static Game newGame() {
        Game game = new Game();
        game.initialize();
        game.resetGame();
        game.startNewGame();
        return game;
    }

    /** The game's score board, which Game keeps to itself. */
    static ScoreBoard score(Game game) throws ReflectiveOperationException {
        Field field = Game.class.getDeclaredField("score");
        field.setAccessible(true);
        return (ScoreBoard) field.get(game);
    }

    static Ladybird2 put(Game game, int color, int x, int y) {
        Ladybird2 piece = new Ladybird2(color);
        piece.setCell(new Point(x, y));
        game.getBoard().pieces.add(piece);
        return piece;
    }

    /** The centre of a cell in panel pixels, as GamePanel passes a click. */
    static Point pixel(int x, int y) {
        return new Point(Board.BOARD_LEFT + 30 * x + 15, Board.BOARD_TOP + 30 * y + 15);
    }

    /** Paints and updates, as the game loop and GamePanel do, while the game stays in state. */
    static BufferedImage tickWhile(Game game, int state) {
        BufferedImage image = new BufferedImage(320, 320, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        for (int i = 0; i < 500 && game.getState() == state; i++) {
            game.draw(g);
            game.update();
        }
        game.draw(g);
        return image;
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Ends every frame's game loop and closes it. */
    static void closeFrames() {
        for (Frame frame : Frame.getFrames()) {
            if (frame instanceof MainFrame) {
                ((MainFrame) frame).running = false;
            }
            frame.dispose();
        }
    }

    /**
     * Waits for the next dialog, types text into its field when given, presses the button and
     * gives back the dialog's message.
     */
    static CompletableFuture<String> answer(String button, String text) {
        return CompletableFuture.supplyAsync(() -> {
            for (int i = 0; i < 300; i++) {
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog && w.isShowing()) {
                        JOptionPane pane = all(w, JOptionPane.class).get(0);
                        try {
                            // A modal dialog shown off the event thread and closed before its
                            // wait begins never returns, so the answer comes a moment later.
                            Thread.sleep(300);
                            SwingUtilities.invokeAndWait(() -> {
                                for (JTextField field : all(pane, JTextField.class)) {
                                    field.setText(text);
                                }
                                for (AbstractButton b : all(pane, AbstractButton.class)) {
                                    if (b.getText().equals(button)) {
                                        b.doClick();
                                    }
                                }
                            });
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                        return String.valueOf(pane.getMessage());
                    }
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
            throw new AssertionError("no dialog showed");
        });
    }

    /** Chooses a menu item on the event thread, as a player does, and answers its dialog. */
    static void choose(JMenuItem item, String button) throws Exception {
        CompletableFuture<String> shown = answer(button, null);
        SwingUtilities.invokeLater(item::doClick);
        shown.get();
        SwingUtilities.invokeAndWait(() -> {
        });
    }

    static <T> List<T> all(Container c, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                found.addAll(all((Container) child, type));
            }
        }
        return found;
    }
}
