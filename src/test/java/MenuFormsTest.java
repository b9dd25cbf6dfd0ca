/*
 * Checks the menu's forms and strings: the difficulty chosen in Settings sets the starting speed
 * and survives Quit, the Instructions and About forms show their text and go back to the menu, and
 * the UI strings are read from the jar, with /iso-8859-1.txt taking precedence over /utf8.txt.
 * Each test starts at the menu shown after the splash.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Scanner;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Before;
import org.microemu.MIDletBridge;
import org.junit.Test;

public class MenuFormsTest
{
    private MenuScreen menu;

    @Before
    public void start() throws Exception
    {
        menu = Phone.startToMenu();
    }

    //The chosen difficulty sets the starting speed; Quit ends the MIDlet and saves it for the next start
    @Test
    public void difficultySetsSpeedAndIsSavedOnQuit() throws Exception
    {
        Phone.command("settingsCommand", menu);
        Form settings = (Form) Phone.get(menu, "settingsForm");
        assertTrue(Phone.waitFor(settings, 1000));
        // The choice is changed through Phone.run so it happens on the host's event thread; index
        // 2 is expected to start the game at speed 4.
        Phone.run(new Runnable() { public void run() { menu.difficulty.setSelectedIndex(2, true); } });
        Phone.command("backCommand", settings);
        assertTrue(Phone.waitFor(menu, 1000));
        assertEquals(4, Phone.getInt(Phone.play(), "speedLevel"));
        // 1 is not a game key, so it leaves the game for the menu.
        Phone.key((Canvas) Phone.current(), Canvas.KEY_NUM1);
        assertTrue(Phone.waitFor(menu, 1000));

        Phone.command("exitCommand", menu);
        assertNull(GameMidlet.instance);
        // After Quit the emulator no longer holds this MIDlet as its current one.
        assertNotSame(Phone.midlet, MIDletBridge.getCurrentMIDlet());
        // A new MenuScreen reads the difficulty saved at Quit, so it comes back as index 2.
        assertEquals(2, new MenuScreen().difficulty.getSelectedIndex());
    }

    //Instructions and About show their forms; Back returns to the menu
    @Test
    public void instructionsAndAboutFormsGoBack() throws Exception
    {
        // Each row gives the menu field of the command, the menu field of the form it shows, and a
        // text the form's first item must contain.
        String[][] forms = {{"instructionsCommand", "instructionsForm", menu.str[15]}, {"aboutCommand", "aboutForm", "1.13.14"}};
        for (int i = 0; i < forms.length; i++)
        {
            Phone.command(forms[i][0], menu);
            Form form = (Form) Phone.get(menu, forms[i][1]);
            assertTrue(Phone.waitFor(form, 1000));
            assertTrue(((StringItem) form.get(0)).getText().indexOf(forms[i][2]) >= 0);
            Phone.command("backCommand", form);
            assertTrue(Phone.waitFor(menu, 1000));
        }
    }

    //The UI strings come from the jar's /utf8.txt (its lines are trimmed, the built-in ones are not)
    @Test
    public void stringsAreReadFromTheJar() throws Exception
    {
        InputStream in = getClass().getResourceAsStream("/utf8.txt");
        // The \A delimiter reads the whole stream as one token, and split with -1 keeps the empty
        // piece after the final newline, so 40 lines give 41 elements.
        String[] lines = new Scanner(in, "UTF-8").useDelimiter("\\A").next().split("\n", -1);
        assertEquals(41, lines.length);
        assertTrue(Arrays.equals(Arrays.copyOf(lines, 40), menu.str));
        assertEquals(lines[0], ((Command) Phone.get(menu, "playCommand")).getLabel());

        //An /iso-8859-1.txt comes first, and is read whole when it is longer than 2000 bytes
        String text = "";
        for (int i = 0; i < 40; i++)
        {
            lines[i] = i >= 15 && i <= 31 ? (lines[i] + " " + lines[i]).trim() : lines[i];
            text += lines[i] + "\n";
        }
        // The file goes into the directory the test classes are loaded from, so it is found as
        // /iso-8859-1.txt.
        File file = new File(new File(getClass().getProtectionDomain().getCodeSource().getLocation().toURI()), "iso-8859-1.txt");
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("ISO-8859-1"));
        out.close();
        try
        {
            assertTrue(text.length() > 2000);
            // A new MenuScreen must read the whole ISO-8859-1 file rather than utf8.txt.
            assertTrue(Arrays.equals(Arrays.copyOf(lines, 40), new MenuScreen().str));
        }
        finally
        {
            // Deleted in finally so later tests read the strings from utf8.txt again.
            file.delete();
        }
    }
}
