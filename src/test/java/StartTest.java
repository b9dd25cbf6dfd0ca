/*
 * Checks start-up: the splash is shown first and stays about three seconds, then gives way to the
 * menu, which offers its commands but no Continue; a key pressed on the painted splash goes
 * straight to the menu.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;

import org.junit.Before;
import org.junit.Test;

public class StartTest
{
    @Before
    public void start()
    {
        Phone.start();
    }

    //Splash first, then the menu with its commands after the splash's 3 seconds
    @Test
    public void splashGivesWayToMenuAfterThreeSeconds() throws Exception
    {
        assertTrue(Phone.waitFor(Phone.midlet.splashS, 1000));
        // After about 2 seconds the splash must still be current, and the menu must follow within
        // 3 more.
        Thread.sleep(2000);
        assertSame("menu before 3 seconds", Phone.midlet.splashS, Phone.current());
        assertTrue(Phone.waitFor(Phone.midlet.menuScreen, 3000));
        Vector commands = Phone.commands(Phone.midlet.menuScreen);
        String labels = "";
        // The trailing comma makes each indexOf below match only where a label ends.
        for (int i = 0; i < commands.size(); i++) labels += ((Command) commands.elementAt(i)).getLabel() + ",";
        for (String label : new String[] {"Play", "Settings", "High Scores", "Instructions", "ABOUT", "Quit"})
            assertTrue(labels, labels.indexOf(label + ",") >= 0);
        // No game has been left yet, so Continue is not offered.
        assertTrue(labels, labels.indexOf("Continue") < 0);
    }

    @Test
    public void keyOnSplashShowsMenu() throws Exception
    {
        // Waiting for the splash timer makes sure the key reaches a painted splash.
        Phone.waitForSplash();
        Phone.key(Phone.midlet.splashS, Canvas.KEY_NUM5);
        assertTrue(Phone.waitFor(Phone.midlet.menuScreen, 1000));
    }
}
