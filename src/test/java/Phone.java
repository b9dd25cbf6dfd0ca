import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

//Test helper: boots GameMidlet in MicroEmulator's headless host (record stores in memory)
//and drives it as the phone does, with every call on the host's event thread.
public class Phone
{
    public static GameMidlet midlet;

    //Start the MIDlet as the phone does
    public static void start()
    {
        // With the system class loader the MIDlet's classes are the test's own, so the
        // GameMidlet.instance read next is the same static field.
        Headless.main(new String[] {"--usesystemclassloader", "GameMidlet"});
        midlet = GameMidlet.instance;
    }

    //Wait until the splash is painted: its timer to the menu is then running
    public static void waitForSplash() throws Exception
    {
        // This polls at most 100 times, 20 ms apart, so for about 2 seconds, and returns without
        // an error if the timer never appears.
        for (int i = 0; i < 100 && get(midlet.splashS, "timer") == null; i++) Thread.sleep(20);
    }

    //Start the MIDlet and press a key on the painted splash to get to the menu
    public static MenuScreen startToMenu() throws Exception
    {
        start();
        waitForSplash();
        key(midlet.splashS, Canvas.KEY_NUM5);
        if (!waitFor(midlet.menuScreen, 2000)) throw new AssertionError("no menu");
        return midlet.menuScreen;
    }

    //Select Play and wait for the game screen
    public static GameScreen play() throws Exception
    {
        command("playCommand", midlet.menuScreen);
        GameScreen game = (GameScreen) get(midlet.menuScreen, "gameScreen");
        if (!waitFor(game, 2000)) throw new AssertionError("no game");
        return game;
    }

    //Paint frames until the field holds the value, at most the given number of frames
    public static boolean paintUntil(Canvas canvas, String name, Object value, int frames) throws Exception
    {
        // frames counts painted frames, not milliseconds, and value must equal the boxed field,
        // for example new Integer(2) for an int.
        for (int i = 0; i < frames && !value.equals(get(canvas, name)); i++) paint(canvas);
        return value.equals(get(canvas, name));
    }

    //Run on the host's event thread and wait until it is done
    public static void run(final Runnable task) throws Exception
    {
        // One-element arrays are used because the anonymous Runnable can only capture final
        // locals, yet must hand back a result.
        final Throwable[] failure = new Throwable[1];
        final boolean[] done = new boolean[1];
        Display.getDisplay(midlet).callSerially(new Runnable()
        {
            public void run()
            {
                // Catching everything guarantees done is set, so the test thread never waits
                // forever on a failed task.
                try { task.run(); }
                catch (Throwable t) { failure[0] = t; }
                synchronized (done) { done[0] = true; done.notifyAll(); }
            }
        });
        // The loop re-checks the flag, which covers a notify sent before the wait and spurious
        // wakeups; the 5 s timeout only triggers a re-check, so there is no overall limit.
        synchronized (done) { while (!done[0]) done.wait(5000); }
        // An Error such as AssertionError is rethrown as it is, so JUnit reports it as an
        // assertion failure.
        if (failure[0] instanceof Error) throw (Error) failure[0];
        if (failure[0] != null) throw new RuntimeException(failure[0]);
    }

    public static Displayable current()
    {
        return Display.getDisplay(midlet).getCurrent();
    }

    //Wait up to the given time for the displayable to become current
    public static boolean waitFor(Displayable d, long millis) throws Exception
    {
        long end = System.currentTimeMillis() + millis;
        while (current() != d && System.currentTimeMillis() < end) Thread.sleep(20);
        return current() == d;
    }

    public static void key(final Canvas canvas, final int keyCode) throws Exception
    {
        // keyPressed is reached by reflection, through invoke's search up the class chain.
        run(new Runnable() { public void run() { invoke(canvas, "keyPressed", new Class[] {int.class}, new Object[] {new Integer(keyCode)}); } });
    }

    //Select a command of a screen by the name of the MenuScreen field that holds it
    public static void command(final String name, final Displayable d) throws Exception
    {
        final MenuScreen menu = midlet.menuScreen;
        // Every command, including those on forms, is looked up by the name of a MenuScreen field,
        // and d is passed as the screen it came from.
        run(new Runnable() { public void run() { menu.commandAction((Command) get(menu, name), d); } });
    }

    //Paint one frame of the canvas onto an image of its size
    public static Image paint(final Canvas canvas) throws Exception
    {
        // The frame is drawn off screen into an image the size of the canvas, so the test can read
        // its pixels.
        final Image image = Image.createImage(canvas.getWidth(), canvas.getHeight());
        run(new Runnable() { public void run() { invoke(canvas, "paint", new Class[] {Graphics.class}, new Object[] {image.getGraphics()}); } });
        return image;
    }

    public static Vector commands(Displayable d)
    {
        return (Vector) invoke(d, "getCommands", new Class[0], new Object[0]);
    }

    public static Object get(Object o, String name)
    {
        try { return field(o, name).get(o); }
        catch (Exception e) { throw new RuntimeException(e); }
    }

    public static int getInt(Object o, String name)
    {
        return ((Integer) get(o, name)).intValue();
    }

    public static void set(Object o, String name, Object value)
    {
        try { field(o, name).set(o, value); }
        catch (Exception e) { throw new RuntimeException(e); }
    }

    private static Field field(Object o, String name) throws Exception
    {
        // Only the object's own class is searched, so a field declared in a superclass is not
        // found.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static Object invoke(Object o, String name, Class[] types, Object[] args)
    {
        try
        {
            // The search walks up the superclasses, because the method may be declared above the
            // object's class.
            for (Class c = o.getClass(); c != null; c = c.getSuperclass())
            {
                try
                {
                    Method m = c.getDeclaredMethod(name, types);
                    m.setAccessible(true);
                    return m.invoke(o, args);
                }
                catch (NoSuchMethodException e) {}
            }
            throw new NoSuchMethodException(name);
        }
        catch (Exception e) { throw new RuntimeException(e); }
    }
}
