/*
 * Keeps a ten-row high score table, stores it in a file named hiscores under the game's save
 * directory, and draws it. The array has one extra slot: insertScore writes the new entry there,
 * sorts all eleven by HighScore's natural ordering and saves, so the entry that sorts last is kept
 * in the file but never shown. qualifies compares only against the tenth row.
 */
package torvivo;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;

public class HighScores {

    public final static int MAX_SCORES = 10;
    public final static String FILE_NAME = "hiscores";
    /**
     * MAX_SCORES + 1 slots; the last is the insertion slot, and load and save both cover every
     * slot.
     */
    HighScore[] entries = new HighScore[MAX_SCORES + 1];

    
    public HighScores() {
        for (int i = 0; i < entries.length; i++) {
            entries[i] = new HighScore();
        }
    }

    public void loadOrReset() {
        // Any IOException, including the FileNotFoundException load throws when the file is
        // absent, resets every entry; a read that fails midway also lands here, so partly loaded
        // rows are cleared.
        try {
            load();
        } catch (IOException e) {
            resetEntries();
        }
    }

    public boolean qualifies(int score) {
        // Ties do not qualify: the score must be strictly greater than the last shown entry.
        return (score > entries[MAX_SCORES - 1].getScore());
    }

    public void resetEntries() {
        for (int i = 0; i < entries.length; i++) {
            entries[i].reset();
        }
    }

    public void insertScore(HighScore highScore) throws IOException {
        entries[MAX_SCORES] = highScore;
        Arrays.sort(entries);
        save();
    }

    public void load() throws IOException {
        File file = new File(Game.getSaveDirectory() + File.separator + FILE_NAME);
        if (!file.isFile()) {
            throw new FileNotFoundException();
        }
        FileInputStream fis = new FileInputStream(file);
        DataInputStream dis = new DataInputStream(fis);
        try {
            // Entries are filled in place, in the same order save writes them.
            for (int i = 0; i < entries.length; i++) {
                entries[i].read(dis);
            }
        } finally {
            dis.close();
        }
    }

    public void save() throws IOException {
        File file = new File(Game.getSaveDirectory() + File.separator + FILE_NAME);
        FileOutputStream fos = new FileOutputStream(file);
        DataOutputStream dos = new DataOutputStream(fos);
        try {
            for (int i = 0; i < entries.length; i++) {
                entries[i].write(dos);
            }
        } finally {
            dos.close();
        }
    }

    public void draw(Graphics g) {
        int top = 74;
        int yPos = top;
        int stdStep = 20;
        g.setColor(new Color(210, 210, 210));
        g.setFont(new Font("default", Font.BOLD, 12));
        SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy", new Locale("en", "EN"));
        for (int i = 0; i < MAX_SCORES; i++) {
            // Rows sit 20 pixels apart from y 74, so the third row is at 114. Scores are
            // right-aligned to x 290 by subtracting their rendered width.
            yPos = top + i * stdStep;
            g.drawString(String.valueOf(i + 1), 32, yPos);
            // Anonymous entries show only their rank.
            if (!entries[i].isAnonymous()) {
                g.drawString(entries[i].getName(), 60, yPos);

                g.drawString(dateFormatter.format(entries[i].getDate()), 165, yPos);
                String scoreStr = String.valueOf(entries[i].getScore());
                int scoreWidth = g.getFontMetrics().stringWidth(scoreStr);
                g.drawString(scoreStr, 290 - scoreWidth, yPos);
            }
        }
    }
}
