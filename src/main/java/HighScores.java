import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Holds a fixed table of NUM_SCORES entries, kept in descending score order with index 0 as the
 * best. The whole table is stored as one record named "HighScores".
 */
public class HighScores
{
    public static final int NUM_SCORES = 10;
    public static MenuScreen menuScreen = null;
    private int[] scores = new int[NUM_SCORES];
    private String[] names = new String[NUM_SCORES];
   
    //Create a new high scores object with given score and name arrays.
    private HighScores(int[] scores, String[] names)
    {
        for (int i = 0; i < NUM_SCORES; i++)
        {
            // A null or short array pads the remaining slots with score 0 and name "-". A longer
            // array is cut to NUM_SCORES entries.
            if (scores == null || names == null || i >= scores.length || i >= names.length)
            {
                this.scores[i] = 0;
                this.names[i] = "-";
            }
            else
            {
                this.scores[i] = scores[i];
                this.names[i] = names[i];
            }
        }
    }
   
    //Parse a byte array into a high scores array.
    private static HighScores parseHighScores(byte[] data)
    {
        try
        {
            // Create streams for reading the byte array
            ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
            DataInputStream stream = new DataInputStream(byteStream);
           
            //Create arrays for the scores and names
            int[] scores = new int[NUM_SCORES];
            String[] names = new String[NUM_SCORES];
           
           
            // Read the scores and names from the stream
            StringBuffer tmp = new StringBuffer();
           
            //Read scores
            for (int i = 0; i < NUM_SCORES; i++) scores[i] = stream.readInt();
           
            //Read names
            int ch;
            // The stored layout is NUM_SCORES ints (40 bytes), then each name as 2-byte chars
            // ending in ';'. For example, "Ann" takes 8 bytes: three chars plus the ';'.
            for (int i = 0; i < NUM_SCORES; i++)
            {
                tmp.delete(0, tmp.length());
                while ((ch = stream.readChar()) != ';') tmp.append((char) ch);
                names[i] = tmp.toString();
                // Names are cut to 10 chars on load, whatever length was saved.
                if (names[i].length() > 10) names[i] = names[i].substring(0, 10);
            }
           
            //Close streams
            stream.close();
            byteStream.close();
           
            return new HighScores(scores, names);
        }
        catch (Exception e)
        {
            // Any failure gives null, and loadHighScores then falls back to defaults. This
            // includes null data from a missing store and an EOFException from truncated data.
            return null;
        }
    }
   
    //Write the contents of this high scores array to a byte array.
    private byte[] toBytes()
    {
        try
        {
            // Create an output stream for writing data
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            DataOutputStream stream = new DataOutputStream(byteStream);
           
            //Write scores
            for (int i = 0; i < NUM_SCORES; i++) stream.writeInt(scores[i]);
           
            //Write names
            for (int i = 0; i < NUM_SCORES; i++) stream.writeChars(names[i] + ';');
           
            // Extract the byte array from the stream
            stream.close();
            byte[] tmp = byteStream.toByteArray();
            byteStream.close();
           
            return tmp;
        }
        catch (IOException e)
        {
            return null;
        }
    }
   
    //Get score at given index
    public int getScore(int index)
    {
        if (index < 0 || index >= NUM_SCORES) return -1;
        else return scores[index];
    }
   
    //Get name at given index
    public String getName(int index)
    {
        if (index < 0 || index >= NUM_SCORES) return "";
        else return names[index];
    }
   
    //Check if given score is a high score.
    public boolean isHighScore(int score)
    {
        System.out.println("New score:" + score);
        System.out.println("Previous score:" + scores[NUM_SCORES - 1]);
        // A score must be strictly greater than the last place to qualify, so a tie with the
        // lowest entry is rejected. With the default all-zero table, any positive score qualifies.
        return score > scores[NUM_SCORES - 1];
    }
   
    //Set high score. Returns true when setting high score succeeded or false when given score was no high score.
    public boolean setHighScore(int score, String name)
    {
        // Passing this check guarantees the score beats the last slot, so the insert position
        // below always falls within the table.
        if (!isHighScore(score)) return false;
       
        int i, j;
       
        //Find the position
        for (i = NUM_SCORES - 1; i > 0; i--)
        {
            if (scores[i - 1] > score) break;
        }
       
        //Insert into position
        for (j = NUM_SCORES - 1; j > i; j--)
        {
            scores[j] = scores[j - 1];
            names[j] = names[j - 1];
        }
       
        scores[i] = score;
        names[i] = name;
       
        //Save high scores to a persistent storage
        if (saveHighScores(this))
        {
        }
       
        return true;
    }
   
    ///////////////////////////////////////////////////////////////////////////
    // STATIC HELPER METHODS
    ///////////////////////////////////////////////////////////////////////////
   
    //Reset high scores to default state.
    public static void resetHighScores()
    {
        // Deleting the store makes the next loadHighScores return the default table.
        SingleItemDB.delete("HighScores");
    }
   
    //Load high scores. Returns default high scores if no high scores in persistent storage.
    public static HighScores loadHighScores()
    {
        HighScores tmp = HighScores.parseHighScores(SingleItemDB.load("HighScores"));
        if (tmp == null) tmp = new HighScores(null, null);
        return tmp;
    }
   
    //Save high scores to a persistent storage. Returns true when save succeeded or false when it failed.
    public static boolean saveHighScores(HighScores scores)
    {
        byte[] tmp = scores.toBytes();
        if (tmp == null) return false;
       
        // Replaces any earlier record, because save clears the store first.
        return SingleItemDB.save("HighScores", tmp);
    }
}
