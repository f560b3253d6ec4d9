/*
 * Hosts the game in a 320 by 320 Swing panel: painting is handed entirely to Game.draw, and each
 * mouse press sends its panel-relative point to Game.handleClick, while the other mouse events are
 * ignored.
 */
package torvivo;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JPanel;

public class GamePanel extends JPanel implements MouseListener {

    
    private Game game = null;
 
    public GamePanel(Game g) {
        try {
            game = g;
            addMouseListener(this);
            setPreferredSize(new Dimension(320, 320));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

  
    /**
     * No superclass painting runs, so whatever Game.draw renders is all the panel shows.
     */
    public void paint(Graphics g) {
        game.draw(g);
    }

    // MouseListener methods
    public void mouseClicked(MouseEvent e
    ) {
    }

    public void mousePressed(MouseEvent e
    ) {
        // Acts on press rather than click, so a press followed by a small drag still counts.
        game.handleClick(e.getPoint());
    }

    public void mouseReleased(MouseEvent e
    ) {
    }

    public void mouseEntered(MouseEvent e
    ) {
    }

    public void mouseExited(MouseEvent e
    ) {
    }
}
