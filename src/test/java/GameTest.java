import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

public class GameTest
{
    private MenuScreen menu;

    @Before
    public void start() throws Exception
    {
        menu = Phone.startToMenu();
    }

    //Move, open a receptacle, fall down the shaft; score and misses left are drawn in the game area
    @Test
    public void playScoresMissesAndShowsBothCounters() throws Exception
    {
        GameScreen game = Phone.play();
        assertEquals(3, Phone.getInt(game, "lives"));
        Phone.key(game, Canvas.KEY_NUM6);
        assertEquals(3, Phone.getInt(game, "playerPos"));
        Phone.key(game, Canvas.KEY_NUM4);
        assertEquals(1, Phone.getInt(game, "playerPos"));

        //Wait for dough in the receptacle at the player, one point short of the next speed
        boolean[][] dough = (boolean[][]) Phone.get(game, "cementGrid");
        // The loop sees updates only if the game keeps filling this same array rather than
        // replacing it; it paints at most 2000 frames.
        for (int i = 0; i < 2000 && !dough[0][3]; i++) Phone.paint(game);
        // Opening brings this to 50, which must raise speedLevel by exactly one.
        Phone.set(game, "score", new Integer(49));
        int speed = Phone.getInt(game, "speedLevel");
        Phone.key(game, Canvas.KEY_NUM5);
        assertEquals(50, Phone.getInt(game, "score"));
        // The dough has moved down one row, from [0][3] to [0][4].
        assertTrue(dough[0][4]);
        assertEquals(speed + 1, Phone.getInt(game, "speedLevel"));

        //Step into the elevator shaft: a miss (an overflow while waiting may have cost one already)
        int lives = Phone.getInt(game, "lives");
        Phone.key(game, Canvas.KEY_NUM6);
        Phone.key(game, Canvas.KEY_NUM6);
        assertTrue(Phone.paintUntil(game, "lives", new Integer(lives - 1), 2000));

        //The misses left at the top right of the 120x96 game area, centred on the screen
        Image frame = Phone.paint(game);
        // The 120x96 area is centred, so on a 240x320 screen left is 60 and top is 112.
        int left = game.getWidth() / 2 - 60, top = game.getHeight() / 2 - 48;
        // The misses sit in the last 20 of the 120 columns, from left + 100 to left + 120, in the
        // top 14 rows.
        assertTrue("misses left not drawn", white(frame, left + 100, top, 20, 14));
        assertTrue("score not drawn", white(frame, left, top, 20, 14));
    }

    //A receptacle that is never opened overflows: a miss, though the player never moved
    @Test
    public void overflowIsAMiss() throws Exception
    {
        GameScreen game = Phone.play();
        // The lives start at 3, and an overflow drops them to 2 within 5000 frames with no key
        // pressed.
        assertTrue(Phone.paintUntil(game, "lives", new Integer(2), 5000));
        assertEquals(1, Phone.getInt(game, "playerPos"));
    }

    //0 pauses: frames move nothing and keys do not move the player; 0 again goes on
    @Test
    public void zeroPausesAndResumes() throws Exception
    {
        GameScreen game = Phone.play();
        Phone.key(game, Canvas.KEY_NUM0);
        int frame = Phone.getInt(game, "frameCounter");
        Image image = Phone.paint(game);
        // 700 ms would let the timer advance frameCounter if the pause did not hold it.
        Thread.sleep(700);
        Phone.key(game, Canvas.KEY_NUM6);
        Phone.paint(game);
        assertEquals(frame, Phone.getInt(game, "frameCounter"));
        assertEquals(1, Phone.getInt(game, "playerPos"));
        assertTrue("Paused not drawn", white(image, game.getWidth() / 2 - 30, game.getHeight() / 2 - 14, 60, 14));

        Phone.key(game, Canvas.KEY_NUM0);
        Phone.paint(game);
        // Any change in the counter shows that frames run again.
        assertTrue(frame != Phone.getInt(game, "frameCounter"));
    }

    private static boolean white(Image image, int x, int y, int width, int height)
    {
        int[] pixels = new int[width * height];
        image.getRGB(pixels, 0, width, x, y, width, height);
        // A single fully white pixel is enough, and alpha is masked off, so the check relies on
        // the background there not being white.
        for (int i = 0; i < pixels.length; i++) if ((pixels[i] & 0xffffff) == 0xffffff) return true;
        return false;
    }
}
