/*
 * Keeps the running score, adds line-clear bonuses and paints the score with one image per digit.
 */
package torvivo;

import java.awt.Graphics;
import java.awt.Image;

public class ScoreBoard {

    private static final int SCORE_X = 63;
    private static final int SCORE_Y = 6;

    private int score ;


    public ScoreBoard() {
        setScore(0);
    }

    public int getScore() {
        return score;
    }

    public synchronized void setScore(int score) {
        this.score = score;
    }

    /**
     * Fewer than 5 pieces add nothing. 5 or 6 pieces add 5 plus 2 per piece over 5, so 6 gives 7.
     * 7 to 9 pieces add 5 plus 3 per piece over 5, so 8 gives 14. 10 or more match neither test
     * and add nothing.
     */
    public void addBonus(int pieceCount) {
        if (pieceCount < 5) { return; }

        if (pieceCount < 7) {
            score += 5 + (2 * (pieceCount - 5));
        }
        else if (pieceCount < 10) {
            score += 5 + (3 * (pieceCount - 5));
        }
    }

    public void draw(Graphics g) {
        String scoreString = String.valueOf(score);
        Image digit;
        int tot_width = 0;

        // Each digit character is its own image key, drawn left to right from SCORE_X and
        // advancing by that image's width; a score of 120 draws the images 1, 2 and 0.
        for (int i = 0; i < scoreString.length(); i++) {
            digit = ImageCache.getInstance().getImage(String.valueOf(scoreString.charAt(i)));
            g.drawImage(digit, SCORE_X + tot_width, SCORE_Y, null);
            tot_width += digit.getWidth(null);
        }
    }
}
