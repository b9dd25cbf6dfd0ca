/*
 * Runs the MIDlet: the constructor stores the running instance, shows the splash screen and builds
 * the menu screen, and quitApp ends through destroyApp so the menu screen is cleaned up. Static
 * helpers load PNGs from /Images and cut frames from them, returning null rather than throwing.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet {
	
    public static GameMidlet instance;
    public MenuScreen menuScreen;//Object need to have it only once 
    public splashscreen splashS=new splashscreen();
 //This is the constructer for the instance    
    public GameMidlet() {
	instance = this;
	setDisplayable(splashS);
	menuScreen= new MenuScreen();		
		
	}
	
    
  
	public void startApp() {     
		// Reapplies the screen already current, so a resumed app stays where it was.
		setDisplayable(Display.getDisplay(this).getCurrent());
	}
        
           public void setDisplayable(Displayable d) {
	        Display.getDisplay(this).setCurrent(d);	        
	    }
   
	public void pauseApp() {		
	    }

	public void destroyApp(boolean unconditional) {
		menuScreen.cleanUp();	}

	  public static void quitApp() {
		    instance.destroyApp(true);
		    instance.notifyDestroyed();
		    instance = null;
		  }
	
	  
	public static Image getImage(String imageID)
	{
		String imageName = "/Images/" + imageID + ".png";
		Image pImage = null;

		try
		{
			pImage = Image.createImage(imageName);
		}
		catch (Exception e)
		{
			return null;
		}

		return pImage;
	}
	
	public static Image grabSubImage(Image pSource, int x, int y, int sizeX,
			int sizeY)
{

Image pResult = null;

try
{
	// Example: a 16x16 frame at x=16 in a 64-wide image passes since 32 <= 64; drawing the source
	// at -16 puts its columns 16..31 at 0..15 of the new image.
	if (x + sizeX <= pSource.getWidth() && y + sizeY <= pSource.getHeight())
	{


	pResult = Image.createImage(sizeX, sizeY);
	Graphics g = pResult.getGraphics();
	g.drawImage(pSource, -x, -y, Graphics.LEFT | Graphics.TOP);
	}
	else
	{
	return null;
	}
}
catch (Exception e)
{
	return null;
}
	return pResult;
}

	
	public static Image[] grabSubImages(Image pSource, int[][] offSets)
	    {
	    Image[] subImages = null;
	    try
	    {
	     subImages = new Image[offSets.length];
	     for (int i = 0; i < offSets.length; i++)
	     {
	      subImages[i] = grabSubImage(pSource, offSets[i][0], offSets[i][1], offSets[i][2], offSets[i][3]);
	      // Each offSets row is {x, y, width, height}; one failed frame makes the whole result
	      // null.
	      if (subImages[i] == null) return null;
	     }
	    }
	    catch (Exception e)
	    {
	     return null;
	    }
	    return subImages;
	   }
}
