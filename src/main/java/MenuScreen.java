/*
 * Drives the game's menu canvas: it builds the localized commands and forms, routes each command
 * to a screen, and paints either the splash or the game-over text. Strings come from the language
 * file when it loads, and otherwise from the built-in English table. A finished game enters
 * through showGameOver. OK then leads to name entry when the score beats the lowest high score,
 * and OK on the name form stores the entry and lists the scores. Settings and high scores persist
 * through SingleItemDB records, and cleanUp writes the settings back.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

/**
 * The canvas serves as the splash screen in menu mode and as the game-over screen, and it listens
 * to the commands of every form it builds.
 */
public class MenuScreen extends Canvas implements CommandListener
{
	//Language
    //Menu items

	public String[] str = {"Play", "OK", "Continue", "High Scores", "Your name", "Instructions", "Settings", "Quit", "Difficulty", "Beginner", "Intermediate", "Expert",
                               "Paused", "You got a high score", "Game Over", "Containers full of dough appear at the top of the screen and pour it into the receptacles below. ",
                               "Your job is to open the receptacles to let the dough pour to the second receptacle and further into the tank at the bottom. ",
                               "Make sure the receptacles won't overflow! ", "Move with the left (4) and right (6) buttons and operate the receptacles with the fire (5) button when you are near them. ",
                               "Hop on an elevator to move between the platforms. ", "Be careful not to miss the elevator. ", "If you fall you will injure yourself! ", "One point is scored for every portion of dough that is successfully poured into a receptacle or tank at the bottom. ",
                               "A miss occurs when a receptacle overflows or when the player falls down the elevator shaft. ", "After 3 misses the game ends. ", "",
                               "The number of remaining misses is displayed at the top right of the game screen. ", "You can pause the game by pressing the 0 button. ",
                               "Pressing a soft key will return you to the menu. ", "If you choose to return to the menu, you can resume the game by selecting Continue. ", "Select the game difficulty from the Settings menu. ",
                               "The game is faster on higher difficulty levels and it also gets faster as you play.", "BACK",  "ABOUT",  "Sounds",  "On",  "Off", "Buy this game", "Lights", "Vibra" };
    /**
     * Selects what paint draws. The field starts at 0, which matches neither constant, so the
     * splash is drawn until showMenu or showGameOver sets it.
     */
    public static final byte MODE_MENU = 1;
    public static final byte MODE_GAMEOVER = 2;

   
    //Score for the last completed game
    private int lastScore = 0;

   
   
   
    //High scores
    private HighScores highScores;
   

   
   
    //Image for the title screen
    private Image splashImage;
   
   
   
    //Game screen
    private GameScreen gameScreen;
   
   
    //COMMANDS
    private Command exitCommand;
    /**
     * Commands are created in init with labels taken from str, so they follow the loaded language.
     */
    private Command backCommand;
    private Command okCommand;
    private Command playCommand;
    private Command continueCommand;
    private Command instructionsCommand;
    private Command highScoresCommand;
   
    private Command settingsCommand;

    //Form
    private Form instructionsForm;
    private Form settingsForm;

    private Command aboutCommand;
    private Form aboutForm;
    
  
    /**
     * The selected indices of these groups are what loadSettings and saveSettings persist, in this
     * order.
     */
    public ChoiceGroup difficulty;
    public ChoiceGroup sound;
    public ChoiceGroup lights;
    public ChoiceGroup vibra;
      
    //Form for displaying high scores
    private Form highScoresForm;
   
    //Form for entering user name
    private Form nameForm;
    private TextField nameField;
    private boolean savingName = false; //Flag for preventing two events calling name saving feature
   
    //Menu mode
    private byte mode;
   
    ///////////////////////////////////////////////////////////////////////////
    // METHODS
    ///////////////////////////////////////////////////////////////////////////
   
    //Construct the menu screen
    public MenuScreen()
    {
        //Set this class as a command listener
        setCommandListener(this);
       
        // Failures during setup are only printed, and fields assigned after the failing step stay
        // null.
        try
        {
        init();
        }
        catch (Exception e)
        {
        e.printStackTrace();
        }
    }
    private void init()throws Exception
    {
    	
    	LanguageLoader languageLoader = new LanguageLoader();
    	// The count must match the 40 entries of str, because indices up to 39 are read below; a
    	// null result keeps the English table.
    	String[] loadedLanguage = languageLoader.ReadLangFile(40);
    	if(loadedLanguage!=null)
    	{
    		str = loadedLanguage;
    	}
    	 //Create a new game screen
        gameScreen = new GameScreen(this);
       
        //Get the splash image
        splashImage = GameMidlet.getImage("splash");
       
        //Create the commands
        exitCommand = new Command(str[7], Command.STOP, 10);
        backCommand = new Command(str[32], Command.BACK, 1);
        okCommand = new Command(str[1], Command.OK, 1);
        // Lower priority numbers mean more important commands in MIDP, so Continue (1) ranks
        // before Play (2), Settings, High Scores, Instructions, About (7) and Quit (10).
        playCommand = new Command(str[0], Command.SCREEN, 2);
        continueCommand = new Command(str[2], Command.SCREEN, 1);
        instructionsCommand = new Command(str[5], Command.SCREEN, 5);
        highScoresCommand = new Command(str[3], Command.SCREEN, 4);
       
        settingsCommand = new Command(str[6], Command.SCREEN, 3);
        aboutCommand = new Command(str[33], Command.SCREEN, 7);
        
       
        aboutForm = new Form(str[33]);
        aboutForm.append("Version:\n 1.13.14\nCopyright:\n Example Games Co");
        aboutForm.addCommand(backCommand);
        // Each form registers this screen as its listener, so Back and OK reach commandAction with
        // that form as the displayable.
        aboutForm.setCommandListener(this);
        
        //Create form for high scores
        highScoresForm = new Form(str[3]);
       
        //Add commands to the form
        highScoresForm.addCommand(backCommand);
        highScoresForm.setCommandListener(this);
       
        //Create form for name entry
        nameForm = new Form(str[13]);
        // Accepts up to 12 characters, but names longer than 10 are cut to 10 when high scores are
        // loaded again from storage.
        nameField = new TextField(str[4], "", 12, TextField.ANY);
        nameForm.append(nameField);
        // The form carries only OK and no Back, so the only way to leave it is by saving the
        // entry.
        nameForm.addCommand(okCommand);
        nameForm.setCommandListener(this);
       
        //Create form for instructions
        instructionsForm = new Form(str[5]);
   
        // Instruction sentences are joined in groups so that each append makes one paragraph item;
        // str[25] is empty in the built-in table and adds only spaces.
        instructionsForm.append(str[15]+ " " + str[16]);
       instructionsForm.append(str[17] + " " + str[18]);
        instructionsForm.append(str[19] + " " + str[20]+ " " + str[21]+ " " + str[22]);
        instructionsForm.append(str[23] + " " + str[24] + " " + str[25]);
        instructionsForm.append(str[26] + " " + str[27] + " " + str[28]);
        instructionsForm.append(str[29] + " " + str[30] + " " + str[31]);
       
        instructionsForm.addCommand(backCommand);
        instructionsForm.setCommandListener(this);
       
        //Create form for settings
        settingsForm = new Form(str[6]);
        // EXCLUSIVE makes each group a radio list with exactly one selected index, which is the
        // value saveSettings stores.
        difficulty = new ChoiceGroup(str[8], Choice.EXCLUSIVE);
        difficulty.append(str[9], null);
        difficulty.append(str[10], null);
        difficulty.append(str[11], null);
        // Defaults are Intermediate, and On for sound, lights and vibra; loadSettings later
        // overrides them from the saved record.
        difficulty.setSelectedIndex(1, true);
        settingsForm.append(difficulty);
        sound = new ChoiceGroup(str[34], Choice.EXCLUSIVE);
        sound.append(str[35], null);
        sound.append(str[36], null);
        sound.setSelectedIndex(0, true);
        lights = new ChoiceGroup(str[38], Choice.EXCLUSIVE);
        lights.append(str[35], null);
        lights.append(str[36], null);
        lights.setSelectedIndex(0, true);        
        vibra= new ChoiceGroup(str[39], Choice.EXCLUSIVE);
        vibra.append(str[35], null);
        vibra.append(str[36], null);
        vibra.setSelectedIndex(0, true);

        //Add commands to the form
        
        settingsForm.addCommand(backCommand);
        settingsForm.setCommandListener(this);
       
        //Load high scores
       
        highScores = HighScores.loadHighScores();
       
        // Must run after the choice groups exist, because it sets their selected indices.
        loadSettings();
       
    }
    //Handle command actions
    public void commandAction(Command command, Displayable displayable)
    {
        // Only exitCommand has type STOP, so this check identifies Quit without comparing objects.
        if (command.getCommandType() == Command.STOP) GameMidlet.quitApp();  // Handle Quit from menu
        else if (command == playCommand) newGame();
        else if (command == continueCommand) continueGame();
        else if (command == instructionsCommand) showInstructions();
        else if (command == highScoresCommand) showHighScores();
        else if (command == aboutCommand) showAbout();
        else if (command == settingsCommand) showSettings();
       else if (command == backCommand && (displayable == highScoresForm || displayable == instructionsForm || displayable == settingsForm || displayable == aboutForm)) showMenu();
        // OK is handled outside the chain above. On the name form it saves the entry; on the
        // game-over canvas it chooses between name entry and the menu.
        if (command == okCommand)
        {
            if (displayable == nameForm && !savingName)
            {
                // The flag stops a second OK that arrives before saving finishes from inserting
                // the same score twice.
                savingName = true;
                // setHighScore inserts the score in rank order, shifts lower entries down,
                // overwrites the tenth and writes the table to storage.
                highScores.setHighScore(lastScore, nameField.getString());
                showHighScores();
                savingName = false;
            }
            else if (displayable == this && mode == MODE_GAMEOVER)
            {
                // Only a score strictly greater than the tenth entry qualifies. With the default
                // zero scores, a final score of 0 goes straight back to the menu.
                if (highScores.isHighScore(lastScore))
                {
                    // Resets the guard so that a fresh name entry can be saved.
                    savingName = false;
                    GameMidlet.instance.setDisplayable(nameForm);
                }
                else showMenu();
            }
        }
    }
   
    //Show menu.
    public void showMenu()
    {
        //Show all needed commands
        removeCommand(okCommand);
        // Removes the game-over OK and adds the menu commands; in MIDP, adding a command that is
        // already present has no effect.
        removeCommand(backCommand);
        addCommand(exitCommand);
        addCommand(playCommand);
        addCommand(instructionsCommand);
        addCommand(highScoresCommand);
        addCommand(settingsCommand);
        addCommand(aboutCommand);
        
        //Offer Continue only while a quick save exists
        if (SingleItemDB.load("QuickSave") != null) addCommand(continueCommand);
        else removeCommand(continueCommand);

       

        //Set mode and show the splash
        mode = MODE_MENU;
        // Setting the mode before showing the canvas makes the next paint draw the splash.
        GameMidlet.instance.setDisplayable(this);

    }
    
    public void showAbout()
    {

    	// The About, Settings and Instructions forms carry Back, which returns through
    	// commandAction to showMenu.
    	GameMidlet.instance.setDisplayable(aboutForm);

    }
    
    public void showSettings()
    {

    	GameMidlet.instance.setDisplayable(settingsForm);

    }   
   
    /**
     * Strips every menu command so that OK is the only way off the game-over screen, then records
     * the score for the OK handler.
     */
    public void showGameOver(int score)
    {
        //Remove commands
        removeCommand(backCommand);
        removeCommand(exitCommand);
        removeCommand(playCommand);
        removeCommand(instructionsCommand);
        removeCommand(highScoresCommand);
        removeCommand(settingsCommand);
        removeCommand(aboutCommand);       
        removeCommand(continueCommand);
       
        mode = MODE_GAMEOVER;
 
        addCommand(okCommand);

       
       
        // Stored before the screen appears, because commandAction reads it when OK is pressed.
        lastScore = score;
        //Show the game over screen
        GameMidlet.instance.setDisplayable(this);
    }
   
    //Show instructions
    public void showInstructions()
    {
        GameMidlet.instance.setDisplayable(instructionsForm);
    }
   
    //Show high scores
    public void showHighScores()
    {
        //Remove current contents of the form
        for (int i = highScoresForm.size(); i > 0; i--) highScoresForm.delete(0);
       
        //Reload high scores if they are not loaded yet
        if (highScores == null) highScores = HighScores.loadHighScores();
       
        //Append 10 high scores
        String scoresStr = "";
        // Builds one text item of ten lines; a default table shows lines such as "1. 0 -".
        for (int i = 0; i < HighScores.NUM_SCORES; i++)
        {
            scoresStr += "" + (i + 1) + ". " + highScores.getScore(i) + " " + highScores.getName(i) + "\n";
        }
        // The old items are deleted before this append, so repeated visits show only the current
        // table.
        highScoresForm.append(scoresStr);
       
        //Show the high scores form
        GameMidlet.instance.setDisplayable(highScoresForm);
    }
   
    //Start a new game
    public void newGame()
    {
        //Delete the quick save that might exist
        SingleItemDB.delete("QuickSave");
       
        //Set game screen to be active
        GameMidlet.instance.setDisplayable(gameScreen);
       
        //Start a new game
        gameScreen.newGame();
    }
   
    //Continue the quick saved game
    public void continueGame()
    {
        //Set game screen to be active
        GameMidlet.instance.setDisplayable(gameScreen);
       
        //Load the quick save, paused
        gameScreen.quickLoad();
    }
   
    ///////////////////////////////////////////////////////////////////////////
    // CANVAS METHODS
    ///////////////////////////////////////////////////////////////////////////
   
    //Paint the menu
    public void update(Graphics g)
    {
        // Delegates to paint, so both draw the same mode.
        paint (g);
    }
    protected void paint(Graphics g)
    {
        //Draw the current mode
        switch (mode)
        {
            case MODE_GAMEOVER:
                drawGameOver(g);
                break;
            default:
                drawSplash(g);
                break;
        }
    }
   
    //Draw splash
    private void drawSplash(Graphics g)
    {
        //Get dimensions
        int width = getWidth();
        int height = getHeight();
       
       
        //Draw background image centered
       g.setColor(119,119,119);
       // Fills the canvas grey first so that areas outside the image are covered.
       g.fillRect(0,0,width, height);
       // The HCENTER|VCENTER anchor puts the image's centre at the screen centre.
       g.drawImage(splashImage, (width / 2), (height / 2), Graphics.HCENTER | Graphics.VCENTER);
    }
   
    //Draw game over screen
    private void drawGameOver(Graphics g)
    {
        //Get dimensions
        int width = getWidth();
        int height = getHeight();
       
        //Draw background
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, width, height);
       
        g.setColor(250, 200, 150);
        // str[14] is the game-over text. BASELINE places its baseline at mid-height, and HCENTER
        // centres it horizontally.
        g.drawString(str[14], width/2, height/2, Graphics.HCENTER | Graphics.BASELINE);
    }
   
    ///////////////////////////////////////////////////////////////////////////
    // CLEAN UP METHOD
    ///////////////////////////////////////////////////////////////////////////
   
    //Clean up resources
    public void cleanUp()
    {
        //Clean up game screen
        gameScreen.cleanUp();
       
        //Save settings
		saveSettings();
    }
    
    /**
     * Reads four ints in the order saveSettings writes them (difficulty, sound, lights, vibra), 16
     * bytes in all.
     */
    private void loadSettings() {
        byte[] data = SingleItemDB.load("Settings");

        // A missing or empty record leaves the defaults set in init.
        if (data == null || data.length == 0) return;

        ByteArrayInputStream bStream = new ByteArrayInputStream(data);
        DataInputStream dStream = new DataInputStream(bStream);

        try {
            // Each value is applied as soon as it is read. A short record or an out-of-range index
            // stops the reading there: groups already read keep their loaded values, and later
            // groups keep their defaults.
            difficulty.setSelectedIndex(dStream.readInt(), true);
            sound.setSelectedIndex(dStream.readInt(), true);
            lights.setSelectedIndex(dStream.readInt(), true);
            vibra.setSelectedIndex(dStream.readInt(), true);
            dStream.close();
        }
        catch (Exception e) {}
    }

    /**
     * Called from cleanUp; replaces the single Settings record with the four selected indices.
     */
    private void saveSettings() {
        ByteArrayOutputStream bStream = new ByteArrayOutputStream();
        DataOutputStream dStream = new DataOutputStream(bStream);

        try {
            dStream.writeInt(difficulty.getSelectedIndex());
            dStream.writeInt(sound.getSelectedIndex());
            dStream.writeInt(lights.getSelectedIndex());
            dStream.writeInt(vibra.getSelectedIndex());
            dStream.close();
        }
        catch (Exception e) {}
        SingleItemDB.save("Settings", bStream.toByteArray());
    }
}
