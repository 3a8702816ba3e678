/*
 * Holds the game grid and drives play as a discrete-event simulation. Beasts, eggs and periodic
 * speedups are queued with delays in a PriorityQueue. playRound repeatedly sleeps for the next
 * priority, dequeues an event and calls its move under this object's lock, while count tracks how
 * many events remain. worldObjects is the single record of what occupies each cell, and move keeps
 * grid, object coordinates and the off-screen drawing in step. All drawing goes through
 * offGraphics into offImage2, and update copies whichever image offImage points at (splash or
 * offImage2) to the screen. run must start before any drawing, because it creates offGraphics.
 */
package beasts;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

public
class BeastsWorld extends Canvas implements Runnable {

    /**
     * Playfield cells are 16x16 icons on a grid of 40 columns by 23 rows; text uses 8x16 cells, so
     * one icon cell holds two characters.
     */
    static final int I_WIDTH = 16; /* icon width */
    static final int I_HEIGHT = 16; /* icon height */

    static final int C_WIDTH = 8; /* (text) cell width */
    static final int C_HEIGHT = 16; /* (text) cell height */
    static final int ROWS = 23;
    static final int COLS = 40;
    /* pack two more lines at the bottom */
    static final int WIDTH = COLS * I_WIDTH;

    /**
     * The canvas is 640 by 400 pixels: 23 grid rows of 16 pixels, plus text rows 23 and 24 for the
     * status and help lines.
     */
    static final int HEIGHT = (ROWS + 2) * C_HEIGHT;

    /**
     * Reasons stored in quit; 0 means no quit is pending.
     */
    static final int QUIT_GAME = 1;
    static final int QUIT_LEVEL = 2;

    /**
     * quit is written by quit() on the AWT event thread and read by the game thread.
     */
    private int quit;

    /**
     * The starting level index, shown as letter E because the status line prints level + 'A'.
     */
    private static final int INIT_LEVEL = 4;
    private static final int STATUSLINE = 23;
    private static final int HEAVY_BLOCKS = 8;
    private static final int LIGHT_BLOCKS = 230;

    /**
     * Initial delays, in milliseconds, used by initRound.
     */
    private static final int INIT_BEAST_DELAY = 1000;
    private static final int INIT_EGG_DELAY = 10000;
    private static final int INIT_EGG_HATCH_DELAY = 100;
    private static final int INIT_SPEEDUP_DELAY = 30000;
    private static final int MAX_EGG_HATCHING_SPEED = 100;

    /**
     * Per-round timing, reset in initRound and scaled down by speedup.
     */
    int BEAST_DELAY;
    int EGG_DELAY;
    int EGG_HATCH_DELAY;
    int SPEEDUP_DELAY;

    /**
     * Each speedup multiplies delays by 0.9, truncating: BEAST_DELAY 1000 becomes 900, then 810.
     */
    private static float speedup_factor = 0.9f;

    /**
     * Number of outstanding queued events; add and speedup raise it, playRound lowers it per
     * event, and a round ends when it reaches zero.
     */
    private int count;
    private int level;
    private int round;
    private int winningRound;

    private PriorityQueue pq;

    Player player;
    boolean training;

    private PersistentState ps;
    private Scores scores;

    /**
     * Indexed [x][y]; null marks an empty cell.
     */
    private WorldObject[][] worldObjects;

    /* display state */

    private Thread thisThread;

    private Dimension dim;

    private Graphics offGraphics;
    /**
     * offImage is what update shows: either the splash image or offImage2, the drawing surface.
     */
    private Image offImage, offImage2;
    private Image splash, ascii;

    private Random random;
    private MediaTracker tracker;

    /**
     * Maps a unit step to its index in dirs via vecs; (0,0) maps to 8, so dirs[dir2int(dx, dy)]
     * gives back {dx, dy}.
     */
    static int dir2int(int dx, int dy) {
        return vecs[dx + 1][dy + 1];
    }

    static int[] int2dir(int i) {
        return dirs[i];
    }

    /**
     * Reduces any vector to the signs of its parts first: (5, -3) becomes (1, -1), which is index
     * 2.
     */
    static int squashdir2int(int dx, int dy) {
        return dir2int(dx == 0 ? 0 : dx < 0 ? -1 : 1,
                       dy == 0 ? 0 : dy < 0 ? -1 : 1);
    }

    static int abs(int x) {
        return x > 0 ? x : -x;
    }

    /* AWT */

    public Insets getInsets() {
        return new Insets(0, 0, 0, 0);
    }

    public Dimension getMinimumSize() {
        return dim;
    }

    public Dimension getPreferredSize() {
        return dim;
    }

    /**
     * Focus is required so the splash key listener receives key presses.
     */
    public boolean isFocusTraversable() {
        return true;
    }

    /* Constructors */

    public BeastsWorld(PersistentState ps, boolean training) {
        dim = new Dimension(WIDTH, HEIGHT);

        this.ps = ps;
        this.training = training;
        scores = ps.getScores();
        level = INIT_LEVEL;
        pq = new PriorityQueue();
        random = new Random();
        tracker = new MediaTracker(this);

        // offImage starts as the splash, so any repaint before play shows it.
        offImage = splash = getImage("BeastsSplash.gif");
        ascii = getImage("VGAfont.gif");

        // Images are static and shared by every object of a type; each new world reloads them.
        BasicBeast.image0 = getImage("BasicBeast0.gif");
        BasicBeast.image1 = getImage("BasicBeast1.gif");
        Egg.image0 = getImage("Egg0.gif");
        Egg.image1 = getImage("Egg1.gif");
        HatchedSuperBeast.image = getImage("HatchedSuperBeast.gif");
        LightBlock.image = getImage("LightBlock.gif");
        Player.image = getImage("Player.gif");
        HeavyBlock.image = getImage("HeavyBlock.gif");
        SuperBeast.image = getImage("SuperBeast.gif");

        player = new Player(this);
    }

    /**
     * Reads the resource's bytes and decodes them through the toolkit. A missing resource throws a
     * RuntimeException; a read failure returns null without registering with the tracker. Every
     * loaded image joins tracker group 0, so run's waitForAll blocks until all are decoded.
     */
    private Image getImage(String name) {
        Image i = null;
        try {
            InputStream is;
            byte b[];

            if ((is = getClass().getResourceAsStream(name)) == null) {
                System.err.println("Image not found: "+name);
                throw new RuntimeException("BeastsWorld.getImage("+name+") not found.");
            }

            b = is.readAllBytes();

            i = Toolkit.getDefaultToolkit().createImage(b);
        }
        catch (IOException e) {
            System.err.println("Unable to read image: "+name);
            e.printStackTrace();
            return null;
        }
        tracker.addImage(i, 0);
        return i;
    }

    /**
     * Called from the splash keys: A selects level 0 and Z selects level 25, and Levels draws the
     * choice on the real surface.
     */
    void setLevel(int level) {
        this.level = level;
        offImage = offImage2; /* start drawing on the real surface */
        Levels.displayLevel(this, level);
        update();
    }

    /**
     * winningRound is the number of rounds run must complete to finish the level.
     */
    void initLevel(boolean reset, int winningRound) {
        scores.reset();
        player.initLevel(reset);
        this.winningRound = winningRound;
    }

    /**
     * super_ratio sets the share of super beasts: count 10 with super_ratio 3 gives 3 SuperBeasts
     * and 7 BasicBeasts, and a ratio of 0 gives none.
     */
    void initRound(boolean speedup, boolean resurrect,
            int super_ratio, int egg_count, int egg_speed, int count) {
        int super_count = super_ratio > 0 ? count / super_ratio : 0;

        /* beast and egg timing */

        this.count = 0;

        // In training mode beasts act with no delay, which also makes the spacing of their first
        // moves zero.
        if (training)
            BEAST_DELAY = 0;
        else
            BEAST_DELAY = INIT_BEAST_DELAY;

        // egg_speed is a percentage: 50 gives EGG_DELAY 5000.
        EGG_DELAY = INIT_EGG_DELAY * egg_speed / 100;
        EGG_HATCH_DELAY = INIT_EGG_HATCH_DELAY;
        SPEEDUP_DELAY = INIT_SPEEDUP_DELAY;

        /* clear the world */

        offImage = offImage2; /* start drawing on the real surface */
        // offGraphics must already exist, so initRound only works after run has created the
        // buffer.
        clear();
        // A fresh grid drops every object from the previous round.
        worldObjects = new WorldObject[COLS][ROWS];

        /* blocks */

        /* boundry */
        for (int x = 0; x < COLS; x++) {
            // The full ring of heavy blocks is placed first. Because every later placement uses
            // rndPos, inner objects sit inside the ring, so neighbour lookups at plus or minus one
            // stay within the array.
            worldObjects[x][0] = new HeavyBlock(this, x, 0, resurrect);
            worldObjects[x][ROWS - 1] = new HeavyBlock(this, x, ROWS - 1, resurrect);
        }
        for (int y = 1; y < ROWS - 1; y++) {
            worldObjects[0][y] = new HeavyBlock(this, 0, y, resurrect);
            worldObjects[COLS - 1][y] = new HeavyBlock(this, COLS - 1, y, resurrect);
        }

        /* middle */

        int pos[] = new int[2];

        // Heavy blocks and then light blocks go on random empty cells, before any beasts.
        for (int i=0; i<HEAVY_BLOCKS; i++) {
            rndPos(pos);
            int x = pos[0], y = pos[1];
            worldObjects[x][y] = new HeavyBlock(this, x, y, resurrect);
        }

        for (int i=0; i<LIGHT_BLOCKS; i++) {
            rndPos(pos);
            int x = pos[0], y = pos[1];
            worldObjects[x][y] = new LightBlock(this, x, y);
        }

        /* beasts */

        if (count - super_count > 0) {
            // First moves are spread across one BEAST_DELAY: with 1000 ms and 4 basic beasts,
            // spacing is 250 and the delays are 1000, 1250, 1500 and 1750.
            int spacing = BEAST_DELAY / (count - super_count);
            for (int i=0; i<(count - super_count); i++) {
                rndPos(pos);
                int x = pos[0], y = pos[1];
                // Basic beasts come from the persistent state's factory, while super beasts are
                // constructed directly.
                BasicBeast b = ps.newBasicBeast(this, x, y);
                worldObjects[x][y] = b;
                add(b, BEAST_DELAY + (i * spacing));
            }
        }

        if (super_count > 0) {
            int spacing = BEAST_DELAY / super_count;
            for (int i=0; i<super_count; i++) {
                rndPos(pos);
                int x = pos[0], y = pos[1];
                SuperBeast b = new SuperBeast(this, x, y);
                worldObjects[x][y] = b;
                add(b, BEAST_DELAY + (i * spacing));
            }
        }

        /* eggs */

        for (int i=0; i<egg_count; i++) {
            rndPos(pos);
            int x = pos[0], y = pos[1];
            Egg e = new Egg(this, x, y);
            worldObjects[x][y] = e;
            // Each egg first fires after EGG_DELAY plus up to half as much again: 10000 gives
            // 10000 to 14999 ms.
            add(e, EGG_DELAY + rnd(EGG_DELAY / 2));
        }

        // The Speedup event goes straight onto the queue; speedup() re-enqueues the next one each
        // time it runs.
        if (speedup)
            pq.enqueue(new Speedup(this), SPEEDUP_DELAY);

        update();
    }

    /**
     * Retries random cells until one is null. The grid must exist and hold at least one empty
     * cell, or this never returns.
     */
    private void rndPos(int[] pos) {
        int x, y;

        do {
            /* find some undecorated area */
            x = rnd(COLS);
            y = rnd(ROWS);
        } while (worldObjects[x][y] != null);

        pos[0] = x;
        pos[1] = y;
        return;
    }

    /**
     * Each beast or egg is queued through here so that count matches the queue.
     */
    void add(Beast b, int delay) {
        count++;
        pq.enqueue(b, delay);
    }

    /**
     * Picks an empty cell that differs from the player's previous coordinates, then places and
     * draws the player.
     */
    void addPlayer() {
        int x, y;
        int pos[] = new int[2];

        do {
            rndPos(pos);
            x = pos[0];
            y = pos[1];
        } while (player.x == x && player.y == y);

        player.x = x;
        player.y = y;
        worldObjects[x][y] = player;
        draw(x, y, player.getImage());
    }

    void clear() {
        offGraphics.setColor(Color.black);
        offGraphics.fillRect(0, 0, dim.width, dim.height);
    }

    void clear(int x, int y) {
        offGraphics.setColor(Color.black);
        offGraphics.fillRect(x * I_WIDTH, y * I_HEIGHT, I_WIDTH, I_HEIGHT);
    }

    void draw(int x, int y, Image image) {
        offGraphics.drawImage(image, x * I_WIDTH, y * I_HEIGHT, null);
    }

    /**
     * Fills moves with x,y pairs of the empty neighbours, in dirs order 0 to 7, and returns how
     * many it found; moves needs room for 16 ints. At (5,5) with only (6,5) free, moves starts 6,5
     * and the result is 1.
     */
    int getValidDirections(int x, int y, int[] moves) {
        /* check every direction */
        int num = 0;
        for (int i=0; i<8; i++) {
            int dir[] = int2dir(i);
            int dx = dir[0], dy = dir[1];

            if (worldObjects[x + dx][y + dy] == null) {
                moves[2 * num] = x + dx;
                moves[2 * num + 1] = y + dy;
                num++;
            }
        }

        return num;
    }

    /**
     * The destination must be empty; moving onto any occupied cell, including the object's own,
     * throws. The old cell is cleared before o.x and o.y are overwritten, since clear reads them.
     */
    void move(WorldObject o, int x, int y) {
        if (worldObjects[x][y] != null)
            throw new RuntimeException(
                    new StringBuffer("Beasts.move: trying to move: ").append(o).
                    append(" to square occupied by: ").append(worldObjects[x][y]).toString());
        else {
            clear(o.x, o.y);
            draw(x, y, o.getImage());
            worldObjects[o.x][o.y] = null;
            worldObjects[x][y] = o;
            o.x = x;
            o.y = y;
        }
    }

    WorldObject getWO(int x, int y) {
        return worldObjects[x][y];
    }

    /**
     * Only the grid cell is emptied; nothing is erased on screen.
     */
    void removeWO(WorldObject b) {
        worldObjects[b.x][b.y] = null;
    }

    /**
     * Every beast in the 3x3 square is marked dead, so its queued event returns early, and
     * everything except heavy blocks is removed from the grid and blanked, including the exploding
     * beast.
     */
    void explode(BasicBeast bb) {
        int x = bb.x, y = bb.y;
        /* detonate an 3x3 explosive charge */
        for (int dx = -1 ; dx <= 1; dx++)
            for (int dy = -1 ; dy <= 1; dy++) {
                WorldObject mo = worldObjects[x + dx][y + dy];
                if (mo instanceof Beast)
                    ((Beast) mo).dead = true;
                /* don't erase heavy blocks */
                if (! (mo instanceof HeavyBlock)) {
                    worldObjects[x + dx][y + dy] = null;
                    clear(x + dx, y + dy);
                }
            }
    }

    /**
     * SPEEDUP_DELAY is not scaled, so speedups keep coming every 30000 ms. Truncation shrinks
     * EGG_HATCH_DELAY 100 to 90, then 81.
     */
    void speedup() {
        BEAST_DELAY = (int) (speedup_factor * BEAST_DELAY);
        EGG_DELAY = (int) (speedup_factor * EGG_DELAY);
        EGG_HATCH_DELAY = (int) (speedup_factor * EGG_HATCH_DELAY);
        pq.enqueue(new Speedup(this), SPEEDUP_DELAY);
        // Balances the decrement playRound makes when it dequeues this Speedup, since the new one
        // is enqueued directly.
        count++; /* notionally we've added an event */
    }

    void addScore(int x) {
        scores.add(x);
        updateStatus(false);
    }

    /**
     * A letter picks a level, Space wakes the wait in displaySplash, Esc quits the game and F1
     * shows high scores.
     */
    private KeyListener splashKeyListener = new KeyAdapter() {
        public void keyPressed(KeyEvent e) {
            int key = e.getKeyCode();

            if (key >= KeyEvent.VK_A && key <= KeyEvent.VK_Z)
                setLevel(key - KeyEvent.VK_A);
            else
                switch (key){
                    case KeyEvent.VK_ESCAPE:
                        quit(QUIT_GAME);
                        break;
                    case KeyEvent.VK_SPACE:
                        // notify must be called while holding this object's monitor, which wait in
                        // displaySplash also uses.
                        synchronized (BeastsWorld.this) {
                            BeastsWorld.this.notify();
                        }
                        break;
                    case KeyEvent.VK_F1:
                        highScores();
                        break;
                    default:
                        break;
                }
        }
    };

    /**
     * The eight neighbours in clockwise screen order starting at the top left, with y growing
     * downward, and then (0,0) at index 8.
     */
    private static int dirs[][] = {
        {-1, -1},
        {0, -1},
        {1, -1},
        {1, 0},
        {1, 1},
        {0, 1},
        {-1, 1},
        {-1, 0},
        {0, 0}
    };

    /**
     * The inverse of dirs, indexed [dx + 1][dy + 1].
     */
    private static int vecs[][] = {
        {0, 7, 6},
        {1, 8, 5},
        {2, 3, 4}
    };

    /**
     * Blocks until Space notifies; an interrupt from quit() raises InterruptedException, and run
     * then returns. The listener is removed afterwards, so letter keys cannot change the level
     * during play.
     */
    void displaySplash() throws InterruptedException {
        update();
        addKeyListener(splashKeyListener);
        synchronized (this) {
            wait();
        }
        removeKeyListener(splashKeyListener);
    }

    /**
     * Creates the double buffer on the first call only; this needs the canvas to be displayable.
     */
    public void run() {
        thisThread = Thread.currentThread();

        if (offImage2 == null) {
            offImage2 = createImage(dim.width, dim.height); /* for double buffering */
            offGraphics = offImage2.getGraphics();
        }

        try {
            tracker.waitForAll();
            // The splash stays on screen until setLevel or initRound points offImage at offImage2.
            offImage = splash;

        mainLoop:
            while (true) {
                if (quit == QUIT_GAME)
                    break mainLoop;

                displaySplash();
                Levels.initLevel(this, level);

                boolean won = true;

            // After every round is won, round ends at winningRound + 1; after a loss it stays at
            // the lost round. levelToString receives that value.
            rounds:
                for (round = 1; round <= winningRound; round++) {
                    player.initRound();
                    updateStatus(false);

                    won = playRound();

                    player.finishedRound();
                    // Leftover events from the finished round are discarded.
                    pq.empty();

                    /* quit requested */
                    if (!won)
                        break;
                    else if (quit > 0)
                        break rounds;
                    else if (round < winningRound)
                        Levels.nextRound(this, level, round);
                }
                // Training games never update the high scores.
                if (!training)
                    scores.updateHighScores(Levels.levelToString(level, round));
                /* display the high scores for a while */
                switch (quit) {
                    case 0:
                        scores.render(this);
                        break;
                    case QUIT_GAME:
                        break mainLoop;
                    case QUIT_LEVEL:
                        offImage = splash;
                        quit = 0;
                        break;
                    default:
                        throw new RuntimeException(
                                new StringBuffer("unknown quit status: ").
                                append(quit).toString());
                }
            }
        }
        catch (InterruptedException e) {
            return;
        }
    }

    /**
     * Returns true when count reaches zero or a quit is pending, and false on an interrupt with no
     * quit pending, as gameOver causes. An interrupt that lands during the sleep returns false
     * whatever quit holds, and run still acts on quit afterwards.
     */
    private boolean playRound() {
        long priority;

        try {
            while (true) {
                // Thread.interrupted clears the flag, so an interrupt that comes with a quit lets
                // the next check return true.
                if (Thread.interrupted() && quit == 0)
                    return false;
                else if (count <= 0 || quit != 0)
                    return true;

                priority = pq.getHighestPriority();
                if (priority > 0) {
                    Thread.sleep(priority);
                }
                Thread.yield();

                count--;
                // Holding the lock keeps each event's handling from interleaving with quit() or
                // the Space-key notify.
                synchronized (this) {
                    /* Force the popping and handling of the next event
                     * to be atomic.
                     */
                    pq.dequeue().move();
                }
            }
        }
        catch (PriorityQueueException e) {
            System.err.println(e);
            throw new RuntimeException(e.toString());
        }
        catch (InterruptedException e) {
            return false;
        }
    }

    /**
     * Interrupts without setting quit, so playRound reports the round as lost.
     */
    void gameOver() {
        thisThread.interrupt();
    }

    synchronized void quit(int why) {
        quit = why;
        thisThread.interrupt();
    }

    /**
     * Builds a line such as "Level:  E1 Score:   12 Lives:  3", with fields right-aligned to
     * widths 3, 4 and 2.
     */
    void updateStatus(boolean firstTime) {
        StringFormatter s = new StringFormatter();
        s.append("Level: ");
        s.append((char) (level + 'A')+String.valueOf(round), 3, StringFormatter.RIGHT, ' ');
        s.append(" Score: ");
        s.append(scores.getCurrentScore(), 4, StringFormatter.RIGHT, ' ');
        s.append(" Lives: ");
        s.append(String.valueOf(player.getLives()), 2, StringFormatter.RIGHT, ' ');

        drawString(s.toString(), 0, STATUSLINE);

        // The help text goes on text row 24, starting at column 6.
        if (firstTime)
            drawString("SPACE = play / Letter = change levels / F1 = Scores / Esc = Exit",
                    6, 24);

        update();
    }

    /**
     * The font image is a strip of 8-pixel glyphs starting at '!'. Clipping to one cell and
     * shifting the strip left by j * w shows only glyph j: 'A' gives j = 32, so the strip is drawn
     * at x - 256 + 1. Space and anything outside the strip are drawn as a black cell.
     */
    void drawString(String s, int x, int y) {
        int w = C_WIDTH; /* char width */
        int h = C_HEIGHT; /* char height */

        offGraphics.setColor(Color.white);

        x *= w;
        y *= h;

        for (int i=0; i<s.length(); i++) {
            int j = s.charAt(i) - '!';
            if (j >= 0 && j <= 125) {
                offGraphics.setClip(x, y, w, h);
                offGraphics.drawImage(ascii, x - (j * w) + 1, y, null);
            }
            else {
                offGraphics.setColor(Color.black);
                offGraphics.fillRect(x, y, w, h);
                offGraphics.setColor(Color.white);
            }
            x += w;
        }
        // Resets the clip so later drawing is not confined to the last character cell.
        offGraphics.setClip(0, 0, WIDTH, HEIGHT); /* reset clip */
        update();
    }

    void highScores() {
        offImage = offImage2; /* start drawing on the real surface */
        scores.render(this);
        update();
    }

    public void paint(Graphics g) {
        update(g);
    }

    void update() {
        update(getGraphics());
    }

    /**
     * Copies the current buffer without clearing first.
     */
    public void update(Graphics g) {
        g.drawImage(offImage, 0, 0, this);
    }

    /**
     * Non-positive n returns 0 instead of reaching nextInt, which throws for those values; for
     * example, EGG_DELAY 0 gives rnd(0) = 0.
     */
    int rnd(int n) {
        if (n > 0)
            return random.nextInt(n);
        else
            return 0;
    }

    double rnd() {
        return random.nextDouble();
    }

    public String toString() {
        return pq.toString();
    }

}
