/*
 * Builds the game window, which shows a logo panel until showGame swaps in the GamePanel, reveals
 * the menus and starts the gameLoop thread. The loop and the menu handlers share Game's saving
 * flag: whoever opens a dialog or resets the game sets it first so the loop stops advancing, and
 * resetGame clears it when done. Menu actions move the game into the high scores or about views,
 * toggle preview and sound options, or start a new game. Closing the window, directly or through
 * Exit, stops the loop, saves the game and ends the process.
 */
package torvivo;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.IOException;

import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 *  main frame of the game : builds user interface and handles user actions
 */
public class MainFrame extends JFrame {

    Game game;
    GamePanel gamePanel;
    ImageIcon logoIcon = null;
    JLabel logoLabel;
    JPanel logoPanel = new JPanel();
    JMenuBar menuBar = new JMenuBar();
    JMenu fileMenu = new JMenu();
    JMenuItem newGameItem = new JMenuItem();
    JMenuItem viewScoresItem = new JMenuItem();
    JMenuItem clearScoresItem = new JMenuItem();
    JMenuItem exitItem = new JMenuItem();
    JMenu optionsMenu = new JMenu();
    JMenu helpMenu = new JMenu();
    JMenuItem aboutItem = new JMenuItem();
    JCheckBoxMenuItem muteMusicItem = new JCheckBoxMenuItem();
    JCheckBoxMenuItem muteEffectsItem = new JCheckBoxMenuItem();
    JCheckBoxMenuItem showNextItem = new JCheckBoxMenuItem();
    /**
     * Cleared when the window closes; the loop thread checks it at the top of every pass.
     */
    boolean running = true;
    /**
     * Acts only while the frame is showing and the game is not saving. The idle and name-entry
     * states both go through resetGame, the latter after the demo notice; any other state advances
     * the game, repaints and sleeps for game.getDelay() milliseconds.
     */
    Thread gameLoop = new Thread() {
       @Override
        public void run() {
            while (running) {
                if (isShowing() && !game.isSaving()) {
                    if (game.getState() == Game.STATE_IDLE) {
                        // Setting saving first keeps later passes from acting until resetGame
                        // clears it.
                        game.setSaving(true);
                        resetGame();
                    } else if (game.getState() == Game.STATE_ENTER_NAME) {
                        game.setSaving(true);
                        JOptionPane.showMessageDialog(MainFrame.this,
                                "You are playing the demo version of the game. In this version game stops then your score is higher than 50.\n\nIf you like the game but it on the official game's web site at\n\nhttp://www.game-site.example/", "Demo Version", JOptionPane.INFORMATION_MESSAGE);
                        resetGame();
                    } else {
                        game.update();
                        repaint();
                        try { // sleep delay milliseconds
                            sleep(game.getDelay());
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    };

    public MainFrame() {
        // Enabling window events lets processWindowEvent receive the closing event without a
        // registered listener.
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        try {            
            game = new Game();
            gamePanel = new GamePanel(game);
            setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getResource("/images/icon.png")));
            buildUi();
            // pack runs before centering so getWidth and getHeight give the real size; a
            // 1920-pixel-wide screen and a 340-pixel-wide frame give x = 790.
            pack();
            
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            setLocation((int) (screenSize.getWidth() - getWidth()) / 2,
                    (int) (screenSize.getHeight() - getHeight()) / 2);
        } catch (Exception e) {
            // Construction failures are only printed; the frame is still created.
            e.printStackTrace();
        }
    }

    @Override
    protected void processWindowEvent(WindowEvent e) {
        // Default handling runs first. On closing, the loop is stopped, the old save is cleared
        // and the current game saved, then the process exits even if saving threw.
        super.processWindowEvent(e);
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            try {
                running = false;
                game.clearSave();
                game.saveGame();
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(MainFrame.this,
                        "Error saving game", "Error", JOptionPane.ERROR_MESSAGE);
            }
            System.exit(0);
        }
    }

    private void buildUi() throws Exception {
        setResizable(false);
        setTitle("Torvivo Demo");
        getContentPane().setLayout(new BorderLayout());
        try { // load logo image from resources
            logoIcon = new ImageIcon(getClass().getResource("/images/logo.png"));
            logoLabel = new JLabel(logoIcon);
        } catch (Exception e) {
            e.printStackTrace();
        }
        logoPanel.setLayout(new BorderLayout());
        logoPanel.setPreferredSize(new Dimension(320, 320));
        logoPanel.add(logoLabel, BorderLayout.CENTER);
        getContentPane().add(logoPanel, BorderLayout.CENTER);
        setJMenuBar(menuBar);
        menuBar.setVisible(false); // hide until the game loaded
        fileMenu.setText("File");
        newGameItem.setText("New game...");
        newGameItem.addActionListener(new ActionListener() {
           @Override
            public void actionPerformed(ActionEvent e) {
                if (JOptionPane.showConfirmDialog(MainFrame.this,
                        "If you start a new game, your current game will be lost.\n\nDo you really want to start a new game?", "Start new game", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
                    // Holding the Game's monitor makes the reset wait for, and exclude, any other
                    // code synchronized on that same object.
                    synchronized (game) {
                        resetGame();
                    }
                }
            }
        });
        viewScoresItem.setText("View High Scores...");
        viewScoresItem.addActionListener(new ActionListener() {
           @Override
            public void actionPerformed(ActionEvent e) {
                // State is saved only when none is saved yet, then the scores view is shown.
                if (!game.isStateSaved()) {
                    game.saveState();
                }
                game.setState(Game.STATE_HISCORES);
                gamePanel.repaint();
            }
        });
        clearScoresItem.setText("Clear High Scores...");
        clearScoresItem.addActionListener(new ActionListener() {
           @Override
            public void actionPerformed(ActionEvent e) {
                // The saving flag pauses the loop while the dialog is open, and it is cleared
                // whether or not the user confirms.
                game.setSaving(true);
                if (JOptionPane.showConfirmDialog(MainFrame.this,
                        "Do you really want to clear your high scores table?", "Start new game", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
                    // This clears the table in memory only; nothing in this handler writes the
                    // hiscores file.
                    game.getHiScores().resetEntries();
                    if (!game.isStateSaved()) {
                        game.saveState();
                    }
                    game.setState(Game.STATE_HISCORES);
                }
                game.setSaving(false);
            }
        });
        exitItem.setText("Exit");
        exitItem.addActionListener(new ActionListener() {
           @Override
            public void actionPerformed(ActionEvent e) {
                // Sent as a closing event so that Exit goes through processWindowEvent's
                // save-and-exit path.
                dispatchEvent(new WindowEvent(MainFrame.this, WindowEvent.WINDOW_CLOSING));
            }
        });
        optionsMenu.setText("Options");
        muteMusicItem.setText("Mute Music");
        muteEffectsItem.setText("Mute Effects");
        showNextItem.setText("Show next torvivo");
        helpMenu.setText("Help");
        aboutItem.setText("About...");
        aboutItem.addActionListener(new ActionListener() {
           @Override
            public void actionPerformed(ActionEvent e) {
                if (!game.isStateSaved()) {
                    game.saveState();
                }
                // The current state is saved first, as for the scores view.
                game.setState(Game.STATE_ABOUT);
                gamePanel.repaint();
            }
        });
        menuBar.add(fileMenu);
        menuBar.add(optionsMenu);
        menuBar.add(helpMenu);
        fileMenu.add(newGameItem);
        fileMenu.addSeparator();
        fileMenu.add(viewScoresItem);
        fileMenu.add(clearScoresItem);
        fileMenu.addSeparator();
        fileMenu.add(exitItem);
        optionsMenu.add(muteMusicItem);
        optionsMenu.add(muteEffectsItem);
        optionsMenu.add(showNextItem);
        helpMenu.add(aboutItem);
        // Starts checked; each toggle passes the checkbox state to setBoardVisible.
        showNextItem.setSelected(true);
        showNextItem.addActionListener(new ActionListener() {
           @Override
            public void actionPerformed(ActionEvent e) {
                game.setBoardVisible(showNextItem.isSelected());
            }
        });
        muteMusicItem.addActionListener(new ActionListener() {
           @Override
            public void actionPerformed(ActionEvent e) {
                // The checkbox means mute, so its state is inverted for setSoundEnabled, while the
                // effects item below passes its state straight to setMuted.
                game.setSoundEnabled(!muteMusicItem.isSelected());
            }
        });
        muteEffectsItem.addActionListener(new ActionListener() {
           @Override
            public void actionPerformed(ActionEvent e) {
                game.setMuted(muteEffectsItem.isSelected());
            }
        });
    }

    /**
     * replaces loading screen with the game screen and starts the 
     * thread that runs the game loop
     */
    public void showGame() {
        // Must run only once, since starting gameLoop a second time throws
        // IllegalThreadStateException. pack runs again so the frame fits the game panel.
        logoPanel.setVisible(false);
        getContentPane().add(gamePanel, BorderLayout.CENTER);
        menuBar.setVisible(true);
        pack();
        gameLoop.start();
    }
    // record a high score if any, then reset game state and clear board
    final void resetGame() {
        // The saving flag keeps the loop thread idle through the dialogs and the reset, and it is
        // cleared only at the end.
        game.setSaving(true);
        if (game.isHighScore()) {
            String name = JOptionPane.showInputDialog(MainFrame.this,
                    "You have a high score!\n\nEnter your name:",
                    "High score!", JOptionPane.PLAIN_MESSAGE);
            // A cancelled dialog returns null and records nothing; a failed write is reported, but
            // the reset still proceeds.
            if (name != null) {
                try {
                    game.addHighScore(name);
                } catch (IOException ex) {
                    JOptionPane.showMessageDialog(MainFrame.this,
                            "Error updating high scores", "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        }
        game.startNewGame();
        game.saveState();
        // A new game opens on the scores view.
        game.setState(Game.STATE_HISCORES);
        game.setSaving(false);
    }

   
}
