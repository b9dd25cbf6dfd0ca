import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.Test;

public class GameOverTest
{
    private MenuScreen menu;

    @Before
    public void start() throws Exception
    {
        menu = Phone.startToMenu();
    }

    //Lose the last life with the given score by falling down the shaft
    private void lastMiss(int score) throws Exception
    {
        GameScreen game = Phone.play();
        // With one life left, the next miss ends the game.
        Phone.set(game, "lives", new Integer(1));
        Phone.set(game, "score", new Integer(score));
        // Two presses of 6 go from position 1 to 3 and then into the shaft.
        Phone.key(game, Canvas.KEY_NUM6);
        Phone.key(game, Canvas.KEY_NUM6);
        // The fall plays out frame by frame, for at most 2000 frames, and stops once the game
        // screen is no longer current.
        for (int i = 0; i < 2000 && Phone.current() == game; i++) Phone.paint(game);
        assertTrue(Phone.waitFor(menu, 1000));
        assertEquals(MenuScreen.MODE_GAMEOVER, ((Byte) Phone.get(menu, "mode")).byteValue());
    }

    //A high score asks for a name, which is saved and listed
    @Test
    public void highScoreIsNamedSavedAndListed() throws Exception
    {
        lastMiss(5);
        Phone.command("okCommand", menu);
        Form nameForm = (Form) Phone.get(menu, "nameForm");
        assertTrue(Phone.waitFor(nameForm, 1000));
        ((TextField) Phone.get(menu, "nameField")).setString("Ann");
        Phone.command("okCommand", nameForm);
        Form list = (Form) Phone.get(menu, "highScoresForm");
        assertTrue(Phone.waitFor(list, 1000));
        // Each line reads "rank. score name", and empty slots show score 0 and "-".
        assertTrue(((StringItem) list.get(0)).getText().startsWith("1. 5 Ann\n2. 0 -\n"));
        HighScores stored = HighScores.loadHighScores();
        assertEquals(5, stored.getScore(0));
        assertEquals("Ann", stored.getName(0));
    }

    //No high score: back to the menu, and the ended game is not offered nor saved at Quit
    @Test
    public void endedGameIsNotOffered() throws Exception
    {
        // A score of 0 never enters the table, because empty slots already hold 0 and a score must
        // beat them.
        lastMiss(0);
        Phone.command("okCommand", menu);
        assertEquals(MenuScreen.MODE_MENU, ((Byte) Phone.get(menu, "mode")).byteValue());
        assertFalse(Phone.commands(menu).contains(Phone.get(menu, "continueCommand")));
        Phone.command("exitCommand", menu);
        // The ended game leaves no QuickSave behind.
        assertNull(SingleItemDB.load("QuickSave"));
    }
}
