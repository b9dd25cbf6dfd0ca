/*
 * Checks that a game left for the menu with a non-game key is kept: Continue brings back the same
 * game screen paused with its position, score, lives and speed, and Quit ends the MIDlet, cancels
 * the game's timer and leaves a QuickSave record. Each test starts at the menu, and Phone.play
 * shows the game screen held in the menu's gameScreen field.
 */
import static org.junit.Assert.*;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

public class ContinueTest
{
    private MenuScreen menu;

    @Before
    public void start() throws Exception
    {
        menu = Phone.startToMenu();
    }

    //A key that is not a game key leaves for the menu; Continue brings the game back, paused
    @Test
    public void continueResumesTheLeftGame() throws Exception
    {
        GameScreen game = Phone.play();
        // 6 moves the player from position 1 to 3, which is checked after Continue.
        Phone.key(game, Canvas.KEY_NUM6);
        // Setting the fields by reflection gives values that a freshly started game would not
        // have, so the checks below show it is the same game.
        Phone.set(game, "score", new Integer(7));
        Phone.set(game, "lives", new Integer(2));
        Phone.set(game, "speedLevel", new Integer(5));
        // The pound key is not a game key, so the game gives way to the menu.
        Phone.key(game, Canvas.KEY_POUND);
        assertTrue(Phone.waitFor(menu, 1000));
        assertTrue(Phone.commands(menu).contains(Phone.get(menu, "continueCommand")));

        Phone.command("continueCommand", menu);
        assertTrue(Phone.waitFor(game, 1000));
        assertEquals(Boolean.TRUE, Phone.get(game, "paused"));
        assertEquals(3, Phone.getInt(game, "playerPos"));
        assertEquals(7, Phone.getInt(game, "score"));
        assertEquals(2, Phone.getInt(game, "lives"));
        assertEquals(5, Phone.getInt(game, "speedLevel"));
        // 0 toggles pause, so pressing it on the resumed game clears the flag.
        Phone.key(game, Canvas.KEY_NUM0);
        assertEquals(Boolean.FALSE, Phone.get(game, "paused"));
    }

    //Quit stops the game's timer, and a game left for the menu is still offered at the next start
    @Test
    public void quitKeepsTheLeftGame() throws Exception
    {
        GameScreen game = Phone.play();
        Phone.key(game, Canvas.KEY_STAR);
        assertTrue(Phone.waitFor(menu, 1000));
        Phone.command("exitCommand", menu);
        assertNull(GameMidlet.instance);
        // Quit writes the left game to the QuickSave record.
        assertNotNull(SingleItemDB.load("QuickSave"));
        try
        {
            ((Timer) Phone.get(game, "timer")).schedule(new TimerTask() { public void run() {} }, 1000);
            fail("timer still running");
        }
        catch (IllegalStateException e) {}
    }
}
