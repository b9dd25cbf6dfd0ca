/*
 * Shows a splash image on a black screen and hands over to the menu either three seconds after the
 * first paint or on the first key press, whichever comes first. Both paths switch the display to
 * the midlet's menu screen and call its showMenu.
 */
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class splashscreen extends Canvas {
    public Image splashScreen = GameMidlet.getImage("splash2");
    private Timer timer;

    public splashscreen(){
        // Falls back to the "splash" image when getImage returns null for "splash2".
        if (splashScreen == null){
            splashScreen = GameMidlet.getImage("splash");
        }
    }

    public void keyPressed(int keyCode)
    {
        try{
            // The timer is null if no paint has happened yet; the resulting exception is
            // swallowed, so the key still opens the menu.
            timer.cancel();
        }
        catch (Exception e){

        }

        try{
            if(GameMidlet.instance.menuScreen!=null){
               GameMidlet.instance.setDisplayable(GameMidlet.instance.menuScreen);
                GameMidlet.instance.menuScreen.showMenu();
            }
        }
        catch (Exception e){
               System.err.println("keypressed");
               e.printStackTrace();
                      
        }
    }

    protected void paint(Graphics g) {
        // The null check starts the three-second countdown only once, on the first paint.
        if(timer==null) {
        timer = new Timer();
        timer.schedule(new MenuTask(), 3 * 1000);
        }
        drawSplash(g);
    }

    private void drawSplash(Graphics g){
    try{
        int width = getWidth();
        int height = getHeight();
        g.setColor(0,0,0);
        g.fillRect(0,0,width, height);
        g.drawImage(splashScreen, (width / 2), (height / 2), Graphics.HCENTER | Graphics.VCENTER);
    }
    catch (Exception e){
       System.err.println("Paint");
       e.printStackTrace();
    } 
  }
    private class MenuTask extends TimerTask {
    public MenuTask() { }
    /**
     * Runs on the Timer's own background thread, not on the UI thread.
     */
    public void run() {
        try{
            //Switch to the menu once the splash time is over
            if(GameMidlet.instance.menuScreen!=null){
               GameMidlet.instance.setDisplayable(GameMidlet.instance.menuScreen);
                GameMidlet.instance.menuScreen.showMenu();
            }
        }
        catch (Exception e){
        }
    }
}
}
