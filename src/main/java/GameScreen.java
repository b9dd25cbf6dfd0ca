/*
 * Runs a two-sided falling-cement game on an MIDP Canvas. A timer task only calls repaint, and
 * paint both advances the simulation (unless paused) and draws it into a 120x96 back buffer
 * centred on screen, so the timer period from SPEED_TABLE sets the game speed. The state is a set
 * of boolean grids for cement, elevators, containers and hoppers plus the player's route position,
 * shared by the update methods, renderAll and keyPressed. updateAllTypeA steps the player every
 * second frame and each side every sixth frame, three frames apart, while key presses move the
 * player along playerRoutes or release cement from a hopper. reset must run before play because it
 * sets speed, lives and score and clears the grids; quickSave and quickLoad persist only the
 * player, score and speed fields through SingleItemDB.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen extends Canvas {
    private Random random;

    private int playerPos;
    private int playerState;
    private int playerDirection;
    /**
     * Countdown of player steps while dying; it is set to 12 and decremented every second frame in
     * updatePlayer, and its parity makes the fallen sprite blink.
     */
    private int stateTimer;
    private int lives;
    private int score;
    /**
     * Cycles through 0..39; its value modulo 2 and 6 decides which parts step on a given frame.
     */
    private int frameCounter;
    /**
     * Index into SPEED_TABLE; reset can leave it at -1 until levelUp runs, which is why
     * startFrameUpdate clamps it at 0.
     */
    private int speedLevel;
    private boolean running;
    private boolean paused;
    private boolean pending;

    /**
     * Timer periods in milliseconds between repaints, one per speed level, shortest last; levelUp
     * stops at the final entry.
     */
    private static final int[] SPEED_TABLE = new int[]{300, 260, 230, 200, 180, 160, 145, 130, 120, 110, 100};
    /**
     * Score interval that triggers levelUp, e.g. at 50, 100 and 150.
     */
    private static final int LEVEL_STEP = 50;

    private Image backBuffer;
    private Graphics backGraphics;

    private static final int STATE_READY = 1;
    private static final int STATE_MOVING = 2;
    private static final int STATE_DYING = 3;

    private static final int DIR_LEFT = 0;
    private static final int DIR_RIGHT = 1;

    /**
     * Cement cells per side, from cell 0 at the container drop point to cell 8; cells 3 and 7 sit
     * under hoppers and hold their cement until released.
     */
    private boolean[][] cementGrid = new boolean[2][9];
    /**
     * Scratch row, so each cement step moves every cell based only on the old grid.
     */
    private boolean[][] cementNext = new boolean[2][9];
    private boolean[] hopperActive = new boolean[4];
    /**
     * Ticks left before each hopper closes again; operateHopper sets 3.
     */
    private int[] hopperTimer = new int[4];
    /**
     * Elevator slots per shaft, from slot 0 at the top (y 2) to slot 4 at the bottom (y 91); shaft
     * 0 moves toward higher slots, shaft 1 toward lower ones.
     */
    private boolean[][] elevatorGrid = new boolean[2][5];
    /**
     * Container slots per side; a container leaving slot 3 drops cement into cell 0.
     */
    private boolean[][] containerGrid = new boolean[2][4];

    private static final int UPPER_HOPPER_COL = 3;
    private static final int LOWER_HOPPER_COL = 7;

    // Per position: left target, right target, targets when side 1 / side 0 elevators move,
    // draw x, draw y, two sprite indices, hopper index, elevator slot, elevator group.
    private int[][] playerRoutes = new int[][]{
        {0, 0, 0, 0, 0, 0, 0, 0, -1, -1, -1},
        {1, 3, 1, 1, 22, 24, 5, 7, 0, -1, -1},
        {2, 4, 2, 2, 22, 49, 5, 7, 1, -1, -1},
        {1, 7, 3, 3, 33, 24, 0, 1, -1, -1, -1},
        {2, 8, 4, 4, 33, 49, 0, 1, -1, -1, -1},
        {5, 9, 5, 5, 31, 73, 9, 9, -1, -1, -1},
        {6, 10, 6, 7, 49, 6, 10, 10, -1, 1, 0},
        {3, 11, 7, 8, 49, 25, 2, 3, -1, 2, 0},
        {4, 12, 8, 9, 49, 50, 2, 3, -1, 3, 0},
        {5, 13, 9, 9, 49, 73, 9, 9, -1, 4, 0},
        {6, 10, 10, 10, 63, 6, 10, 10, -1, 1, 1},
        {7, 14, 10, 11, 64, 25, 2, 3, -1, 2, 1},
        {8, 15, 11, 12, 64, 50, 2, 3, -1, 3, 1},
        {9, 13, 12, 13, 64, 73, 9, 9, -1, 4, 1},
        {11, 16, 14, 14, 76, 24, 0, 1, -1, -1, -1},
        {12, 17, 15, 15, 76, 49, 0, 1, -1, -1, -1},
        {14, 16, 16, 16, 81, 24, 4, 6, 2, -1, -1},
        {15, 17, 17, 17, 81, 49, 4, 6, 3, -1, -1},
        {18, 18, 18, 18, 50, 78, 8, 8, -1, -1, -1}
    };

    // Per hopper: four (x, y, image) triples for the open/closed sprites, then the cement side and column it releases.
    private int[][] hopperSprites = new int[][]{
        {3, 42, 0, 3, 42, 1, 18, 27, 2, 18, 32, 3, 0, 3},
        {3, 67, 0, 3, 67, 1, 18, 52, 2, 18, 57, 3, 0, 7},
        {108, 42, 0, 108, 42, 1, 96, 27, 4, 96, 32, 5, 1, 3},
        {108, 67, 0, 108, 67, 1, 96, 52, 4, 96, 57, 5, 1, 7}
    };

    private static final int SIDE_LEFT = 0;
    private static final int SIDE_RIGHT = 1;

    /**
     * Per side and cell: draw x, draw y, cementImages index, and for cells 0, 4 and 8 the length
     * of the run of full cells that ends a life in updateCement or makes the cell blink in
     * renderAll.
     */
    private int[][][] cementLayout = new int[][][]{
        {{5, 18, 1, 3}, {2, 26, 0, 0}, {2, 31, 0, 0}, {2, 36, 0, 0}, {5, 43, 1, 3}, {2, 51, 0, 0}, {2, 56, 0, 0}, {2, 61, 0, 0}, {5, 69, 1, 3}},
        {{109, 18, 1, 3}, {107, 26, 0, 0}, {107, 31, 0, 0}, {107, 36, 0, 0}, {110, 43, 1, 3}, {107, 51, 0, 0}, {107, 56, 0, 0}, {107, 61, 0, 0}, {110, 69, 1, 3}}
    };

    /**
     * Per shaft and slot: draw x, draw y and elevatorImages index.
     */
    private int[][][] elevatorPositions = new int[][][]{
        {{45, 2, 0}, {45, 21, 0}, {45, 44, 0}, {45, 69, 0}, {45, 91, 0}},
        {{60, 2, 0}, {60, 21, 0}, {60, 44, 0}, {60, 69, 0}, {60, 91, 0}}
    };

    /**
     * Per side and slot: draw x, draw y and containerImages index; the last slot reuses the
     * previous slot's position with the second image.
     */
    private int[][][] containerPositions = new int[][][]{
        {{25, 9, 0}, {13, 9, 0}, {1, 9, 0}, {1, 9, 1}},
        {{89, 9, 0}, {97, 9, 0}, {105, 9, 0}, {105, 9, 1}}
    };

    private Image baseImage;
    private Image extraImage;
    private Image[] playerImages = new Image[11];
    private Image[] cementImages = new Image[2];
    private Image[] hopperImages = new Image[6];
    private Image[] elevatorImages = new Image[1];
    private Image[] containerImages = new Image[2];

    private MenuScreen menuScreen;
    private Timer timer;
    private FrameUpdateTask frameTask;

    /**
     * Does nothing when no game is running; otherwise it stops repaints, and resume only restarts
     * the timer, leaving paused set until key 0 clears it.
     */
    public void pause() {
        if (!running)
            return;

        paused = true;
        stopFrameUpdate();
    }

    public void resume() {
        if (!running)
            return;

        startFrameUpdate();
    }

    /**
     * Advances one side's cement by one cell, building the new row in cementNext from the old one
     * so no cell moves twice. A cell stays put when it is under a hopper (3 or 7) or the cell
     * ahead is full, and otherwise moves forward. Cell 7 never moves on its own, so cell 8 is
     * filled only by operateHopper and is scored and dropped on the next call.
     */
    public void updateCement(int side) {
        try {
            for (int i = 0; i < cementGrid[side].length; ++i)
                cementNext[side][i] = false;

            // Cement released into the last cell on the previous step scores one point here before
            // it is discarded.
            if (cementGrid[side][8])
                givePoints(1);

            for (int i = 0; i < cementGrid[side].length - 1; ++i) {
                if (cementGrid[side][i]) {
                    if (i == UPPER_HOPPER_COL || i == LOWER_HOPPER_COL || cementGrid[side][i + 1]) {
                        // Only cells 0 and 4 reach this check inside the loop. For example, with
                        // cells 0, 1, 2 and 3 all full, cell 0 is held and finds its 3 following
                        // cells full, so the player starts dying with a 12-step countdown.
                        if (cementLayout[side][i][3] > 0) {
                            boolean hit = true;

                            for (int k = 0; k < cementLayout[side][i][3]; ++k) {
                                if (!cementGrid[side][i + 1 + k]) {
                                    hit = false;
                                    break;
                                }
                            }

                            if (hit) {
                                playerState = STATE_DYING;
                                stateTimer = 12;
                            }
                        }

                        cementNext[side][i] = true;
                    } else {
                        cementNext[side][i + 1] = true;
                    }
                }
            }

            if (cementGrid[side][cementGrid[side].length - 1])
                cementGrid[side][cementGrid[side].length - 1] = false;

            for (int i = 0; i < cementGrid[side].length; ++i)
                cementGrid[side][i] = cementNext[side][i];
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves one side's containers along by one slot; the container leaving the final slot fills
     * cement cell 0 before the shift discards it.
     */
    public void updateContainers(int side) {
        try {
            if (containerGrid[side][containerGrid[side].length - 1])
                cementGrid[side][0] = true;

            for (int i = containerGrid[side].length - 1; i > 0; --i)
                containerGrid[side][i] = containerGrid[side][i - 1];

            // A new container appears with about a 1-in-5 chance, and only when the two slots just
            // ahead are empty, which keeps at least two empty slots between containers.
            if (!containerGrid[side][1] && !containerGrid[side][2] && Math.abs(random.nextInt()) % 5 == 0)
                containerGrid[side][0] = true;
            else
                containerGrid[side][0] = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shifts one shaft's elevators by one slot: shaft 0 toward higher slot indices, shaft 1 toward
     * lower ones. busy records whether any middle slot 1..3 is occupied after the shift.
     */
    public void updateElevators(int side) {
        try {
            boolean busy = false;

            if (side == SIDE_LEFT) {
                for (int i = 4; i > 0; --i) {
                    elevatorGrid[SIDE_LEFT][i] = elevatorGrid[SIDE_LEFT][i - 1];
                    if (i < 4 && elevatorGrid[SIDE_LEFT][i])
                        busy = true;
                }

                // A standing player rides along, with column 3 of playerRoutes giving the new
                // position for shaft 0. For example, position 7 (slot 2) becomes 8 (slot 3), and
                // positions outside the shaft map to themselves; a falling player is left to
                // updatePlayer.
                if (playerState != STATE_MOVING)
                    playerPos = playerRoutes[playerPos][3];

                // A new elevator enters at slot 0 unless slot 1 is taken, which keeps a gap; when
                // busy, it is also skipped about half the time.
                if ((busy && Math.abs(random.nextInt()) % 4 < 2) || elevatorGrid[SIDE_LEFT][1])
                    elevatorGrid[SIDE_LEFT][0] = false;
                else
                    elevatorGrid[SIDE_LEFT][0] = true;
            } else {
                for (int i = 0; i < 4; ++i) {
                    elevatorGrid[SIDE_RIGHT][i] = elevatorGrid[SIDE_RIGHT][i + 1];
                    if (i > 0 && elevatorGrid[SIDE_RIGHT][i])
                        busy = true;
                }

                // Column 2 handles shaft 1: position 11 (slot 2) rises to 10 (slot 1), and
                // position 10 stays at the top.
                if (playerState != STATE_MOVING)
                    playerPos = playerRoutes[playerPos][2];

                if ((busy && Math.abs(random.nextInt()) % 4 < 2) || elevatorGrid[SIDE_RIGHT][3])
                    elevatorGrid[SIDE_RIGHT][4] = false;
                else
                    elevatorGrid[SIDE_RIGHT][4] = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts down the open hoppers on one side (0 and 1 on the left, 2 and 3 on the right) and
     * closes each when its timer reaches zero, so a hopper stays open for three frames.
     */
    public void updateHoppers(int side) {
        try {
            if (side == SIDE_LEFT) {
                if (hopperTimer[0] > 0 && --hopperTimer[0] == 0)
                    hopperActive[0] = false;

                if (hopperTimer[1] > 0 && --hopperTimer[1] == 0)
                    hopperActive[1] = false;
            } else {
                if (hopperTimer[2] > 0 && --hopperTimer[2] == 0)
                    hopperActive[2] = false;

                if (hopperTimer[3] > 0 && --hopperTimer[3] == 0)
                    hopperActive[3] = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Steps the player: a falling player drops one position down its shaft, a dying one counts
     * down, and a standing one starts falling when its shaft slot has no elevator.
     */
    public void updatePlayer() {
        try {
            if (playerState == STATE_MOVING) {
                // Positions 9 and 13 are the bottom slots of the two shafts, and falling past them
                // puts the player at position 18, the fallen spot. Positions 6..8 and 10..12 are
                // ordered so that the next index is the slot below.
                if (playerPos == 9 || playerPos == 13) {
                    playerPos = 18;
                    playerState = STATE_DYING;
                    stateTimer = 12;
                } else {
                    ++playerPos;
                }
            }

            if (playerState == STATE_DYING) {
                // After 12 steps (24 frames) a life is lost. At zero lives the game ends and the
                // menu shows the score; otherwise the board is cleared and the player returns to
                // position 1.
                if (--stateTimer == 0) {
                    if (--lives == 0) {
                        running = false;
                        menuScreen.showGameOver(score);
                    } else
                        resetPositions();

                    return;
                }
            }

            // Column 10 is the shaft and column 9 the slot; -1 means the position is not on an
            // elevator.
            int group = playerRoutes[playerPos][10];
            int slot = playerRoutes[playerPos][9];

            if (group != -1 && !elevatorGrid[group][slot])
                playerState = STATE_MOVING;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called once per repaint. frameCounter wraps from 39 to 0, and because 40 is not a multiple
     * of 6, side updates come 4 frames apart once per cycle (36 then 0 for the left, 39 then 3 for
     * the right) instead of 6.
     */
    public void updateAllTypeA() {
        try {
            ++frameCounter;

            if (frameCounter == 40)
                frameCounter = 0;

            if (frameCounter % 2 == 0)
                updatePlayer();

            // While the player is dying the board freezes, so only the countdown runs.
            if (playerState == STATE_DYING)
                return;

            updateHoppers(SIDE_LEFT);
            updateHoppers(SIDE_RIGHT);

            // Each side's cement, elevators and containers step together, the left on frames 0, 6,
            // 12 and so on and the right three frames later, so the two sides alternate.
            if (frameCounter % 6 == 0) {
                updateCement(SIDE_LEFT);
                updateElevators(SIDE_LEFT);
                updateContainers(SIDE_LEFT);
            }

            if (frameCounter % 6 == 3) {
                updateCement(SIDE_RIGHT);
                updateElevators(SIDE_RIGHT);
                updateContainers(SIDE_RIGHT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws hoppers, cement, elevators, containers, the player and the score and lives text in
     * that order, reading state without changing it.
     */
    public void renderAll(Graphics graphics) {
        int s = 0;
        int i = 0;
        int j = 0;
        int spriteColumn = 0;

        for (i = 0; i < hopperActive.length; ++i) {
            // An open hopper uses the first and fourth (x, y, image) triples of its hopperSprites
            // row, and a closed one uses the second and third.
            if (hopperActive[i]) {
                graphics.drawImage(hopperImages[hopperSprites[i][2]], hopperSprites[i][0], hopperSprites[i][1], Graphics.LEFT | Graphics.TOP);
                graphics.drawImage(hopperImages[hopperSprites[i][11]], hopperSprites[i][9], hopperSprites[i][10], Graphics.LEFT | Graphics.TOP);
            } else {
                graphics.drawImage(hopperImages[hopperSprites[i][5]], hopperSprites[i][3], hopperSprites[i][4], Graphics.LEFT | Graphics.TOP);
                graphics.drawImage(hopperImages[hopperSprites[i][8]], hopperSprites[i][6], hopperSprites[i][7], Graphics.LEFT | Graphics.TOP);
            }
        }

        try {
            for (s = 0; s < 2; ++s) {
                for (i = 0; i < cementGrid[0].length; ++i) {
                    if (cementGrid[s][i]) {
                        // On even frames, a cell with a nonzero run length is hidden if every cell
                        // after it to the end of the row is full. Cell 8 has no cells after it, so
                        // it is always hidden on even frames and shows as blinking.
                        if (cementLayout[s][i][3] > 0 && frameCounter % 2 == 0) {
                            boolean skip = true;

                            for (j = 0; j < cementGrid[0].length - i - 1; ++j) {
                                if (!cementGrid[s][i + 1 + j]) {
                                    skip = false;
                                    break;
                                }
                            }

                            if (skip)
                                continue;
                        }

                        graphics.drawImage(cementImages[cementLayout[s][i][2]], cementLayout[s][i][0], cementLayout[s][i][1], Graphics.LEFT | Graphics.TOP);
                    }
                }
            }
        } catch (Exception e) {
            System.err.println("s: " + s + " i: " + i + " j: " + j + " C_OVERFLOW: 3");
            e.printStackTrace();
        }

        for (int group = 0; group < 2; ++group) {
            for (int slot = 0; slot < elevatorGrid[0].length; ++slot) {
                if (elevatorGrid[group][slot])
                    graphics.drawImage(elevatorImages[elevatorPositions[group][slot][2]], elevatorPositions[group][slot][0], elevatorPositions[group][slot][1], Graphics.LEFT | Graphics.TOP);
            }
        }

        for (int group = 0; group < 2; ++group) {
            for (int slot = 0; slot < containerGrid[0].length; ++slot) {
                if (containerGrid[group][slot])
                    graphics.drawImage(containerImages[containerPositions[group][slot][2]], containerPositions[group][slot][0], containerPositions[group][slot][1], Graphics.LEFT | Graphics.TOP);
            }
        }

        // Away from a hopper the sprite column follows facing (6 for right, 7 for left); at a
        // hopper it is 7 while that hopper is open and 6 otherwise.
        if (playerRoutes[playerPos][8] == -1)
            spriteColumn = playerDirection == DIR_RIGHT ? 6 : 7;
        else
            spriteColumn = hopperActive[playerRoutes[playerPos][8]] ? 7 : 6;

        // At the fallen position the player is drawn only on odd countdown values, so it blinks
        // while dying.
        if (playerPos != 18 || stateTimer % 2 != 0)
            graphics.drawImage(playerImages[playerRoutes[playerPos][spriteColumn]], playerRoutes[playerPos][4], playerRoutes[playerPos][5], Graphics.LEFT | Graphics.TOP);

        graphics.setColor(255, 255, 255);
        graphics.drawString(Integer.toString(score), 0, 0, Graphics.LEFT | Graphics.TOP);
        // Lives are right-aligned at x 120, the back buffer's right edge.
        graphics.drawString(Integer.toString(lives), 120, 0, Graphics.RIGHT | Graphics.TOP);
    }

    /**
     * Opens a closed hopper for three ticks and, if cement is waiting in its cell, pushes it one
     * cell on and scores a point; pressing again while it is open does nothing. For hopper 1 (left
     * side, cell 7) the cement moves to cell 8, which updateCement scores again and drops.
     */
    public void operateHopper(int index) {
        try {
            if (hopperActive[index])
                return;

            hopperActive[index] = true;
            hopperTimer[index] = 3;

            int row = hopperSprites[index][12];
            int col = hopperSprites[index][13];

            if (cementGrid[row][col]) {
                cementGrid[row][col] = false;
                cementGrid[row][col + 1] = true;
                givePoints(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads images through jbInit; a failed load is printed rather than rethrown, so the screen is
     * still built.
     */
    public GameScreen(MenuScreen screen) {
        menuScreen = screen;

        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces any running task with a fresh one, since a cancelled TimerTask cannot be scheduled
     * again. The new task repaints at once and then every SPEED_TABLE[speedLevel] milliseconds;
     * Math.max guards the -1 level that reset sets before calling levelUp.
     */
    public void startFrameUpdate() {
        if (timer == null)
            timer = new Timer();

        if (frameTask != null)
            frameTask.cancel();

        frameTask = new FrameUpdateTask();
        timer.schedule(frameTask, 0, SPEED_TABLE[Math.max(0, speedLevel)]);
    }

    /**
     * Cancels only the task, so the Timer thread stays for later restarts; cleanUp cancels the
     * Timer itself.
     */
    public void stopFrameUpdate() {
        if (frameTask != null)
            frameTask.cancel();
    }

    /**
     * Loads the sprites by name; the array indices assigned here are the ones the layout tables
     * refer to.
     */
    public void jbInit() throws Exception {
        random = new Random();
        baseImage = GameMidlet.getImage("base");
        playerImages[0] = GameMidlet.getImage("player1");
        playerImages[1] = GameMidlet.getImage("player2");
        playerImages[2] = GameMidlet.getImage("player3");
        playerImages[3] = GameMidlet.getImage("player4");
        playerImages[4] = GameMidlet.getImage("player5");
        playerImages[5] = GameMidlet.getImage("player6");
        playerImages[6] = GameMidlet.getImage("player7");
        playerImages[7] = GameMidlet.getImage("player8");
        playerImages[8] = GameMidlet.getImage("player9");
        playerImages[9] = GameMidlet.getImage("player10");
        playerImages[10] = GameMidlet.getImage("player11");
        cementImages[0] = GameMidlet.getImage("cement1");
        cementImages[1] = GameMidlet.getImage("cement2");
        hopperImages[0] = GameMidlet.getImage("hopper1");
        hopperImages[1] = GameMidlet.getImage("hopper2");
        hopperImages[2] = GameMidlet.getImage("hopper3");
        hopperImages[3] = GameMidlet.getImage("hopper4");
        hopperImages[4] = GameMidlet.getImage("hopper5");
        hopperImages[5] = GameMidlet.getImage("hopper6");
        elevatorImages[0] = GameMidlet.getImage("elev1");
        containerImages[0] = GameMidlet.getImage("cont1");
        containerImages[1] = GameMidlet.getImage("cont2");
    }

    /**
     * The timer runs only while the canvas is shown.
     */
    public void showNotify() {
        startFrameUpdate();
    }

    public void hideNotify() {
        stopFrameUpdate();
    }

    /**
     * Puts the player at position 1, the upper-left hopper spot, facing right and ready for input.
     */
    public void resetPlayerPosition() {
        playerPos = 1;
        playerDirection = DIR_RIGHT;
        playerState = STATE_READY;
    }

    /**
     * Clears the board after a lost life or for a new game; lives, score and speed are kept.
     */
    public void resetPositions() {
        try {
            resetPlayerPosition();
            frameCounter = 0;

            for (int i = 0; i < hopperActive.length; ++i)
                hopperActive[i] = false;

            for (int i = 0; i < cementGrid.length; ++i)
                for (int j = 0; j < cementGrid[i].length; ++j)
                    cementGrid[i][j] = false;

            for (int i = 0; i < elevatorGrid.length; ++i)
                for (int j = 0; j < elevatorGrid[i].length; ++j)
                    elevatorGrid[i][j] = false;

            for (int i = 0; i < containerGrid.length; ++i)
                for (int j = 0; j < containerGrid[i].length; ++j)
                    containerGrid[i][j] = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void newGame() {
        reset();
    }

    /**
     * The starting speed is twice the difficulty index. For example, index 1 gives 1, and levelUp
     * raises it to 2, a 230 ms period; levelUp also restarts the timer.
     */
    public void reset() {
        speedLevel = menuScreen.difficulty.getSelectedIndex() * 2 - 1;
        levelUp();
        lives = 3;
        score = 0;
        running = true;
        paused = false;
        resetPositions();
    }

    /**
     * Raises the speed by one step and restarts the timer so the new period takes effect; at the
     * last table entry nothing changes.
     */
    public void levelUp() {
        if (speedLevel < SPEED_TABLE.length - 1) {
            ++speedLevel;

            stopFrameUpdate();
            startFrameUpdate();
        }
    }

    /**
     * Every score that lands on a multiple of LEVEL_STEP raises the level; points are given one at
     * a time here, so each multiple is reached.
     */
    public void givePoints(int points) {
        score += points;

        if (score % LEVEL_STEP == 0)
            levelUp();
    }

    /**
     * Ends the game, stores the quick save and returns to the menu.
     */
    public void quit() {
        running = false;
        quickSave();
        menuScreen.showMenu();
    }

    /**
     * Movement and hopper keys act only while the player stands ready and the game is not paused.
     * Key 0 toggles pause, and any key outside the direction, fire and 0/2/4/5/6/8 set quits the
     * game.
     */
    public void keyPressed(int keyCode) {
        try {
            int action = getGameAction(keyCode);

            if (playerState == STATE_READY && !paused) {
                if (action == Canvas.LEFT || keyCode == KEY_NUM4) {
                    if (playerState == STATE_MOVING || playerState == STATE_DYING)
                        return;

                    // Column 0 is the position reached by moving left and column 1 by moving
                    // right; for example, right from position 3 leads to 7, a shaft slot.
                    playerPos = playerRoutes[playerPos][0];
                    playerDirection = DIR_LEFT;
                } else if (action == Canvas.RIGHT || keyCode == KEY_NUM6) {
                    if (playerState == STATE_MOVING || playerState == STATE_DYING)
                        return;

                    playerPos = playerRoutes[playerPos][1];
                    playerDirection = DIR_RIGHT;
                } else if (action == Canvas.FIRE || keyCode == KEY_NUM5) {
                    if (playerState == STATE_MOVING || playerState == STATE_DYING)
                        return;

                    int hopper = playerRoutes[playerPos][8];
                    if (hopper != -1)
                        operateHopper(hopper);
                }
            }

            if (keyCode == KEY_NUM0)
                paused = !paused;

            if (action != Canvas.FIRE && action != Canvas.UP && action != Canvas.DOWN && action != Canvas.RIGHT && action != Canvas.LEFT && keyCode != KEY_NUM0 && keyCode != KEY_NUM6 && keyCode != KEY_NUM2 && keyCode != KEY_NUM8 && keyCode != KEY_NUM4 && keyCode != KEY_NUM5)
                quit();

            // Stepping onto a shaft slot with no elevator starts the fall at once, e.g. entering
            // position 7 while elevatorGrid[0][2] is empty.
            int group = playerRoutes[playerPos][10];
            int slot = playerRoutes[playerPos][9];

            if (group != -1 && !elevatorGrid[group][slot])
                playerState = STATE_MOVING;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void keyReleased(int keyCode) {
    }

    /**
     * update goes straight to paint.
     */
    public void update(Graphics graphics) {
        paint(graphics);
    }

    /**
     * Each call is one game frame: the buffer is cleared and the base drawn, the simulation steps
     * unless paused, and the frame is drawn and centred on a black screen of any size.
     */
    protected void paint(Graphics graphics) {
        try {
            if (backBuffer == null) {
                backBuffer = Image.createImage(120, 96);
                backGraphics = backBuffer.getGraphics();
            }

            Graphics buffer = backGraphics;
            int w = getWidth();
            int h = getHeight();

            buffer.setColor(0, 0, 0);
            buffer.fillRect(0, 0, 120, 96);
            buffer.drawImage(baseImage, 0, 0, Graphics.LEFT | Graphics.TOP);

            if (!paused)
                updateAllTypeA();

            renderAll(buffer);
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, w, h);
            graphics.drawImage(backBuffer, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);

            if (paused) {
                graphics.setColor(255, 255, 255);
                graphics.drawString("Paused", getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.BASELINE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the timer for good and saves a game that is still running.
     */
    public void cleanUp() {
        if (timer != null)
            timer.cancel();

        if (running)
            quickSave();
    }

    /**
     * Writes the eight player, score and speed fields to the "QuickSave" record, without the grid
     * contents, and returns false if serialising or storing fails.
     */
    public boolean quickSave() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);

        if (!saveState(dos))
            return false;

        if (!SingleItemDB.save("QuickSave", bos.toByteArray()))
            return false;

        return true;
    }

    /**
     * Restores a quick save once, because the record is deleted after a successful load; returns
     * false when there is no record or it cannot be read.
     */
    public boolean quickLoad() {
        byte[] data = SingleItemDB.load("QuickSave");

        if (data == null)
            return false;

        ByteArrayInputStream bis = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bis);

        if (!loadState(dis))
            return false;

        SingleItemDB.delete("QuickSave");
        return true;
    }

    private boolean saveState(DataOutputStream dos) {
        try {
            dos.writeInt(playerPos);
            dos.writeInt(playerState);
            dos.writeInt(playerDirection);
            dos.writeInt(stateTimer);
            dos.writeInt(lives);
            dos.writeInt(score);
            dos.writeInt(frameCounter);
            dos.writeInt(speedLevel);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * reset runs first so that lives, grids and timer start fresh, and the saved fields then
     * overwrite the player, score and speed, so the board resumes empty. The game comes back
     * paused, with the timer restarted at the restored speed.
     */
    private boolean loadState(DataInputStream dis) {
        reset();

        try {
            playerPos = dis.readInt();
            playerState = dis.readInt();
            playerDirection = dis.readInt();
            stateTimer = dis.readInt();
            lives = dis.readInt();
            score = dis.readInt();
            frameCounter = dis.readInt();
            speedLevel = dis.readInt();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        paused = true;
        startFrameUpdate();
        return true;
    }

    /**
     * Only requests a repaint; paint does all the per-frame game work.
     */
    private class FrameUpdateTask extends TimerTask {
        public void run() {
            repaint();
        }
    }
}
