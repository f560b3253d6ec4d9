/*
 * Checks that the high-score table keeps the ten best scores, highest first, decides which scores
 * qualify, and reads back the same names, scores and dates from its file.
 */
package torvivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class HighScoresTest {

    @Before
    public void setUp() {
        Kit.fresh();
    }

    @Test
    public void theTableKeepsTheTenBestHighestFirstAndReadsBackFromItsFile() throws Exception {
        HighScores table = new HighScores();
        table.loadOrReset();
        assertFalse(table.qualifies(0));
        // Eleven scores from 10 to 110 fill ten slots, so 10 drops out and 20 becomes the lowest.
        for (int score = 10; score <= 110; score += 10) {
            table.insertScore(new HighScore("P" + score, score));
        }
        assertFalse(table.qualifies(15));
        assertFalse(table.qualifies(20));
        // A score must beat the lowest entry; a tie with it does not qualify.
        assertTrue(table.qualifies(21));
        table.insertScore(new HighScore("Late", 21));
        for (int i = 0; i < 8; i++) {
            assertEquals(110 - 10 * i, table.entries[i].getScore());
        }
        // "Late" pushes 20 out and takes the last place.
        assertEquals("Late", table.entries[9].getName());

        HighScores read = new HighScores();
        read.loadOrReset();
        for (int i = 0; i < HighScores.MAX_SCORES; i++) {
            assertEquals(table.entries[i].getName(), read.entries[i].getName());
            assertEquals(table.entries[i].getScore(), read.entries[i].getScore());
            assertEquals(table.entries[i].getDate(), read.entries[i].getDate());
        }
        table.resetEntries();
        table.save();
        read.loadOrReset();
        assertTrue(read.entries[0].isAnonymous());
    }
}
