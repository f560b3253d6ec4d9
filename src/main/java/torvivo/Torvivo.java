/*
 * Starts the program: main() applies the system look and feel, and start() shows the main frame
 * and then loads on a background thread. That thread sets up images, sounds and the game in that
 * order. It then loads the saved game or, when there is none or loading fails, resets the settings
 * and starts a new game. Finally it sets the menu check items from the game's flags and shows the
 * game.
 */
package torvivo;

import java.io.FileNotFoundException;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

public class Torvivo {

    MainFrame mainFrame = new MainFrame();

    public Torvivo() {
    }

    public void start() {
        mainFrame.show();

        // Start a thread to load the game
        new Thread(new Runnable() {
            public void run() {
                ImageCache.init();
                SoundManager.initialize();
                mainFrame.game.initialize();
                try {
                    mainFrame.game.loadGame();
                } catch (FileNotFoundException fne) {
                    mainFrame.game.resetGame();
                    mainFrame.game.startNewGame();
                } catch (Exception e) {
                    JOptionPane.showMessageDialog(mainFrame, "Error loading game", "Error", JOptionPane.ERROR_MESSAGE);
                    e.printStackTrace();
                    mainFrame.game.resetGame();
                    mainFrame.game.startNewGame();
                }
                // The music item is shown as muted when sound is disabled, hence the negation.
                mainFrame.muteMusicItem.setSelected(!mainFrame.game.isSoundEnabled());
                mainFrame.muteEffectsItem.setSelected(mainFrame.game.isMuted());
                mainFrame.showNextItem.setSelected(mainFrame.game.isBoardVisible());
                mainFrame.showGame();
                mainFrame.repaint();
            }
        }).start();
    }

    /** Main method */
    public static void main(String[] args) {
        try {
            // On failure the default look and feel stays and only the trace is printed.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch(Exception e) {
            e.printStackTrace();
        }

        Torvivo torvivoApp;
        torvivoApp = new Torvivo();

        // Show the main frame and start loading
        torvivoApp.start();
    }
}
