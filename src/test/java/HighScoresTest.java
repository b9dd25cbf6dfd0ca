import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class HighScoresTest
{
    @Before
    public void start()
    {
        Phone.start();
    }

    //Scores are kept in order, a tie above the earlier one, the lowest drops out; names over 10 characters are cut when read back
    @Test
    public void orderAndRecordRoundTrip()
    {
        HighScores scores = HighScores.loadHighScores();
        assertEquals(0, scores.getScore(0));
        assertEquals("-", scores.getName(9));
        // The empty table holds ten zeros, and 0 does not beat them.
        assertFalse(scores.setHighScore(0, "none"));
        int[] values = {30, 50, 40, 40, 10, 20, 60, 70, 80, 90};
        for (int i = 0; i < values.length; i++) assertTrue(scores.setHighScore(values[i], "P" + i));
        // 10 only ties the lowest entry, so a score must be strictly higher to enter.
        assertFalse(scores.isHighScore(10));
        assertTrue(scores.setHighScore(11, "Abcdefghijkl"));

        HighScores stored = HighScores.loadHighScores();
        int[] order = {90, 80, 70, 60, 50, 40, 40, 30, 20, 11};
        for (int i = 0; i < order.length; i++) assertEquals(order[i], stored.getScore(i));
        // The two 40s are tied, and P3, entered later, ranks above P2.
        assertEquals("P3", stored.getName(5));
        assertEquals("P2", stored.getName(6));
        // The 12-character name reads back cut to its first 10 characters.
        assertEquals("Abcdefghij", stored.getName(9));
    }
}
