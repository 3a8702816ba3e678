/*
 * Builds the game window, starts world.run() on its own thread, and drives play by dispatching
 * KeyEvents straight to the world component. Tests edit the grid through the world's own methods
 * (getWO, move, removeWO) and read it back. waitFor polls for changes that happen on the game
 * thread, and play retries the start keys until the Player listens. Every test starts at the
 * splash through start, except the applet test, and close tears down whatever fields were set.
 */
package beasts;

import static org.junit.Assert.*;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Test;

/* The game as Beasts.main joins it: a BeastsWindow, world.run() on a thread,
 * keys given as KeyEvents to the world. Layouts are arranged while holding
 * the world's lock, which the game thread takes for every event. */
public class GameTest {

    /**
     * The user name the tests look for in the Scores text.
     */
    static final String USER = System.getProperty("user.name");

    /**
     * Set by start and released by close; the applet test sets only frame and world, so close
     * checks each field for null.
     */
    PersistentState ps;
    Frame frame;
    BeastsWorld world;
    Thread game;
    Robot robot;

    /**
     * application goes to PersistentState and training to the window; returns only once the game
     * thread shows the splash.
     */
    void start(boolean application, boolean training) throws Exception {
        ps = new PersistentState(application);
        Beasts.BeastsWindow w = new Beasts.BeastsWindow(ps, training);
        frame = w;
        world = w.world;
        frame.setVisible(true);
        game = new Thread(world);
        game.start();
        robot = new Robot();
        waitFor(this::atSplash);
    }

    @After
    public void close() throws Exception {
        if (world != null)
            world.quit(BeastsWorld.QUIT_GAME);
        if (game != null)
            game.join(5000);
        if (frame != null)
            frame.dispose();
    }

    /**
     * Polls up to 200 times 50 ms, about 10 seconds; the final assert evaluates the condition once
     * more, so a timeout fails the test.
     */
    static void waitFor(BooleanSupplier c) throws InterruptedException {
        for (int i = 0; i < 200 && !c.getAsBoolean(); i++)
            Thread.sleep(50);
        assertTrue(c.getAsBoolean());
    }

    /**
     * The tests check the grid right after this returns, so they rely on dispatchEvent running the
     * world's key listeners before it returns.
     */
    void key(int code, int modifiers) {
        world.dispatchEvent(new KeyEvent(world, KeyEvent.KEY_PRESSED,
                System.currentTimeMillis(), modifiers, code, KeyEvent.CHAR_UNDEFINED));
    }

    void key(int code) {
        key(code, 0);
    }

    /**
     * A level is being played exactly while the Player is one of the world's key listeners.
     */
    boolean inPlay() {
        return Arrays.asList(world.getKeyListeners()).contains(world.player);
    }

    /**
     * The splash is taken to be the state with one key listener that is not the Player.
     */
    boolean atSplash() {
        KeyListener[] l = world.getKeyListeners();
        return l.length == 1 && !(l[0] instanceof Player);
    }

    /* a letter then Space, until the game thread, waiting at the splash, takes it */
    void play(int letter) throws Exception {
        // Up to 100 tries 100 ms apart, about 10 seconds; the letter chooses the level and Space
        // starts it.
        for (int i = 0; i < 100 && !inPlay(); i++) {
            key(letter);
            key(KeyEvent.VK_SPACE);
            Thread.sleep(100);
        }
        assertTrue(inPlay());
    }

    /**
     * Empties one cell; an empty cell is left alone, and a beast is flagged dead as well as taken
     * off the grid.
     */
    void clear(int x, int y) {
        WorldObject o = world.getWO(x, y);
        if (o instanceof Beast)
            ((Beast) o).dead = true;
        if (o != null)
            world.removeWO(o);
    }

    <T extends WorldObject> T put(T o, int x, int y) {
        clear(x, y);
        world.move(o, x, y);
        return o;
    }

    /**
     * Clears the 3 by 3 square centred on (x, y), centre included.
     */
    void clearAround(int x, int y) {
        for (int dx = -1; dx <= 1; dx++)
            for (int dy = -1; dy <= 1; dy++)
                clear(x + dx, y + dy);
    }

    /**
     * Scans column by column over all COLS by ROWS cells, so get(0) is the leftmost beast, and the
     * topmost of those.
     */
    List<Beast> beasts() {
        List<Beast> l = new ArrayList<>();
        for (int x = 0; x < BeastsWorld.COLS; x++)
            for (int y = 0; y < BeastsWorld.ROWS; y++)
                if (world.getWO(x, y) instanceof Beast)
                    l.add((Beast) world.getWO(x, y));
        return l;
    }

    int score() {
        return ps.getScores().getCurrentScore();
    }

    /* player, light block, beast, block in a row: pushing right crushes the beast */
    void crush(Beast b, int y) {
        put(world.player, 10, y);
        put(new LightBlock(world, 11, y), 11, y);
        put(b, 12, y);
        put(new LightBlock(world, 13, y), 13, y);
        key(KeyEvent.VK_RIGHT);
    }

    /**
     * Captures one text row, WIDTH wide and C_HEIGHT high, from the screen at the world's
     * position, and reports whether any pixel is opaque white; the window must be visible and
     * uncovered.
     */
    boolean textOnRow(int row) {
        Point p = world.getLocationOnScreen();
        BufferedImage shot = robot.createScreenCapture(
                new Rectangle(p.x, p.y + row * BeastsWorld.C_HEIGHT, BeastsWorld.WIDTH, BeastsWorld.C_HEIGHT));
        for (int x = 0; x < shot.getWidth(); x++)
            for (int y = 0; y < shot.getHeight(); y++)
                if (shot.getRGB(x, y) == 0xffffffff)
                    return true;
        return false;
    }

    @Test
    public void windowOpensOnTheSplash() throws Exception {
        start(true, false);
        assertEquals("Beasts", frame.getTitle());
        // The world component is 640 by 400 pixels.
        assertEquals(new Dimension(640, 400), world.getSize());
        assertTrue(game.isAlive());
    }

    @Test
    public void splashKeysChooseTheLevelPlayItAndExit() throws Exception {
        start(true, false);
        // Text row 4 is blank until a level letter is pressed.
        assertFalse(textOnRow(4));
        key(KeyEvent.VK_C);
        waitFor(() -> textOnRow(4) && textOnRow(23)); /* its options and the status line */
        play(KeyEvent.VK_C); /* level C: three beasts */
        // Holding the world's lock keeps the game thread from moving anything between these reads.
        synchronized (world) {
            assertSame(world.player, world.getWO(world.player.x, world.player.y));
            assertEquals(3, beasts().size());
        }
        key(KeyEvent.VK_ESCAPE); /* leaves the level */
        waitFor(this::atSplash);
        key(KeyEvent.VK_ESCAPE); /* QUIT_GAME */
        game.join(5000);
        assertFalse(game.isAlive());
    }

    @Test
    public void playerMovesPushesCrushesAndPulls() throws Exception {
        start(true, false);
        play(KeyEvent.VK_A); /* pull blocks */
        synchronized (world) {
            // A step into an empty cell moves the player one cell right.
            put(world.player, 10, 3);
            clear(11, 3);
            key(KeyEvent.VK_RIGHT);
            assertSame(world.player, world.getWO(11, 3));

            // Two light blocks in a row move together, one cell each.
            put(world.player, 10, 6);
            put(new LightBlock(world, 11, 6), 11, 6);
            put(new LightBlock(world, 12, 6), 12, 6);
            clear(13, 6);
            key(KeyEvent.VK_RIGHT);
            assertSame(world.player, world.getWO(11, 6));
            assertTrue(world.getWO(12, 6) instanceof LightBlock);
            assertTrue(world.getWO(13, 6) instanceof LightBlock);

            // The push pins the beast against the block at column 13, and a basic beast is worth 2
            // points.
            BasicBeast b = new BasicBeast(world, 12, 9);
            crush(b, 9);
            assertTrue(b.dead);
            assertTrue(world.getWO(12, 9) instanceof LightBlock);
            assertEquals(2, score());

            // With Shift, the move right pulls the block behind: the player goes from 10 to 11 and
            // the block from 9 to 10.
            LightBlock l = put(new LightBlock(world, 9, 12), 9, 12);
            put(world.player, 10, 12);
            clear(11, 12);
            key(KeyEvent.VK_RIGHT, InputEvent.SHIFT_DOWN_MASK);
            assertSame(world.player, world.getWO(11, 12));
            assertSame(l, world.getWO(10, 12));
        }
    }

    @Test
    public void pushingRules() throws Exception {
        start(true, false);
        play(KeyEvent.VK_A);
        synchronized (world) {
            /* a super beast dies only against a heavy block */
            SuperBeast s = new SuperBeast(world, 12, 3);
            crush(s, 3);
            assertFalse(s.dead);
            // The failed push leaves the player where it was.
            assertSame(world.player, world.getWO(10, 3));
            // Swapping in a non-explosive heavy block as the backstop makes the same push kill it,
            // for a total score of 5.
            put(new HeavyBlock(world, 13, 3, false), 13, 3);
            key(KeyEvent.VK_RIGHT);
            assertTrue(s.dead);
            assertEquals(5, score());

            /* a light block pushed into an explosive block disappears */
            put(world.player, 10, 6);
            put(new LightBlock(world, 11, 6), 11, 6);
            HeavyBlock h = put(new HeavyBlock(world, 12, 6, true), 12, 6);
            key(KeyEvent.VK_RIGHT);
            // The player advanced and the explosive block stays; the light block is gone.
            assertSame(world.player, world.getWO(11, 6));
            assertSame(h, world.getWO(12, 6));

            /* walking into an explosive block or a beast costs a life */
            int lives = world.player.getLives();
            key(KeyEvent.VK_RIGHT);
            assertEquals(lives - 1, world.player.getLives());
            put(world.player, 10, 9);
            put(new BasicBeast(world, 11, 9), 11, 9);
            key(KeyEvent.VK_RIGHT);
            assertEquals(lives - 2, world.player.getLives());
            // After a lost life the player is still on the grid at its own coordinates.
            assertSame(world.player, world.getWO(world.player.x, world.player.y));
        }
    }

    @Test
    public void boxedInBeastExplodesButNotHeavyBlocks() throws Exception {
        start(true, false);
        play(KeyEvent.VK_A);
        synchronized (world) {
            // The player is kept far from the beast at (20, 12).
            put(world.player, 5, 5);
            BasicBeast b = put(new BasicBeast(world, 20, 12), 20, 12);
            for (int dx = -1; dx <= 1; dx++)
                for (int dy = -1; dy <= 1; dy++)
                    if (dx != 0 || dy != 0)
                        put(new LightBlock(world, 20 + dx, 12 + dy), 20 + dx, 12 + dy);
            // A heavy block replaces one corner block and beast c replaces another, so all eight
            // cells around b stay filled.
            HeavyBlock h = put(new HeavyBlock(world, 19, 11, false), 19, 11);
            BasicBeast c = put(new BasicBeast(world, 21, 13), 21, 13);
            // Five moves while boxed in leave b in place, and the sixth explodes it, killing
            // neighbour c and clearing the light blocks but not the heavy block.
            for (int i = 0; i < 5; i++) {
                b.move();
                assertSame(b, world.getWO(20, 12));
            }
            b.move();
            assertTrue(b.dead);
            assertTrue(c.dead);
            assertSame(h, world.getWO(19, 11));
            assertNull(world.getWO(20, 12));
            assertNull(world.getWO(21, 11));
            assertNull(world.getWO(21, 13));
        }
    }

    @Test
    public void basicBeastStepsTowardsThePlayer() throws Exception {
        start(false, false);
        play(KeyEvent.VK_A);
        synchronized (world) {
            // The beast starts three cells right of the player on the same row and steps one cell
            // left.
            put(world.player, 10, 10);
            clearAround(13, 10);
            BasicBeast b = put(new BasicBeast(world, 13, 10), 13, 10);
            b.move();
            assertSame(b, world.getWO(12, 10));
        }
    }

    /**
     * Serializes the whole object graph to bytes, so two states can be compared byte for byte.
     */
    static byte[] serialize(Object o) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ObjectOutputStream os = new ObjectOutputStream(b);
        os.writeObject(o);
        os.close();
        return b.toByteArray();
    }

    @Test
    public void learningBeastLearnsFromItsMovesAndDeath() throws Exception {
        start(true, false);
        play(KeyEvent.VK_A);
        synchronized (world) {
            RLBasicBeast r = (RLBasicBeast) beasts().get(0);
            world.removeWO(r);
            put(world.player, 10, 10);
            clearAround(13, 11);
            // The beast is placed one row below the player's row, three columns to the right.
            world.move(r, 13, 11); /* not straight towards the player */
            byte[] before = serialize(ps);
            r.move();
            // The beast moved and the grid records it at its new coordinates.
            assertNotSame(r, world.getWO(13, 11));
            assertSame(r, world.getWO(r.x, r.y));
            crush(r, 5);
            // The serialized state changed after the move and the death, so the learning is kept
            // inside ps.
            assertFalse(Arrays.equals(before, serialize(ps)));
            key(KeyEvent.VK_ESCAPE); /* the level's end signals it again */
        }
        // Waits outside the lock so the game thread can take it to handle the Esc.
        waitFor(this::atSplash);
    }

    @Test
    public void eggHatchesIntoASuperBeast() throws Exception {
        start(true, false);
        play(KeyEvent.VK_A);
        synchronized (world) {
            put(world.player, 5, 5);
            clearAround(20, 12);
            Egg e = put(new Egg(world, 20, 12), 20, 12);
            e.move(); /* starts hatching */
            e.move(); /* hatches */
        }
        // Takes the lock for each check and releases it between checks, so the game thread can
        // place the hatched beast.
        waitFor(() -> { synchronized (world) {
            return beasts().stream().anyMatch(b -> b instanceof HatchedSuperBeast); } });
    }

    @Test
    public void speedupShortensTheDelays() throws Exception {
        start(true, false);
        play(KeyEvent.VK_A);
        synchronized (world) {
            int beast = world.BEAST_DELAY, egg = world.EGG_DELAY, hatch = world.EGG_HATCH_DELAY;
            new Speedup(world).move();
            // Each delay becomes 90% of itself, cut to an int; for example 100 becomes 90.
            assertEquals((int) (0.9f * beast), world.BEAST_DELAY);
            assertEquals((int) (0.9f * egg), world.EGG_DELAY);
            assertEquals((int) (0.9f * hatch), world.EGG_HATCH_DELAY);
        }
    }

    @Test
    public void lastBeastEndsTheRoundAndTheWinningRoundTheLevel() throws Exception {
        start(false, false);
        play(KeyEvent.VK_A); /* one beast, two rounds */
        Beast first;
        synchronized (world) {
            first = beasts().get(0);
            crush(first, 10);
        }
        // The next round has started when there is exactly one beast and it is not the first one.
        waitFor(() -> { synchronized (world) {
            return inPlay() && beasts().size() == 1 && beasts().get(0) != first; } });
        synchronized (world) {
            crush(beasts().get(0), 10);
        }
        waitFor(this::atSplash);
        assertTrue(ps.getScores().toString().contains(
                "Score: " + USER + " date: "));
        // A score of 4 is two basic-beast kills at 2 each.
        assertTrue(ps.getScores().toString().contains(
                " score: 4 level: " + Levels.levelToString(0, 3)));
        // Exactly one beast after the wait means the new level's beast is the only one.
        play(KeyEvent.VK_A); /* no beast is left over from a round after the last */
        Thread.sleep(1500);
        synchronized (world) {
            assertEquals(1, beasts().size());
        }
    }

    @Test
    public void lostGameShowsTheScoresAndWaitsAtTheSplash() throws Exception {
        start(false, false);
        play(KeyEvent.VK_A);
        synchronized (world) {
            // Five kills, then the beast's move at time 0, end the game with 7 points recorded.
            world.addScore(7);
            for (int i = 0; i < 5; i++)
                world.player.kill();
            put(world.player, 10, 10);
            BasicBeast b = put(new BasicBeast(world, 11, 10), 11, 10);
            world.add(b, 0); /* its move kills the player on the game thread */
        }
        waitFor(this::atSplash);
        assertTrue(ps.getScores().toString().contains(
                "Score: " + USER + " date: "));
        assertTrue(ps.getScores().toString().contains(
                " score: 7 level: " + Levels.levelToString(0, 1)));
        // After a lost game the splash starts a new game; Esc leaves it, and a second Esc quits.
        play(KeyEvent.VK_A);
        key(KeyEvent.VK_ESCAPE);
        waitFor(this::atSplash);
        key(KeyEvent.VK_ESCAPE);
        game.join(5000);
        assertFalse(game.isAlive());
    }

    @Test
    public void trainingKeepsLivesAndMakesNoEntry() throws Exception {
        start(true, true);
        play(KeyEvent.VK_A);
        synchronized (world) {
            int lives = world.player.getLives();
            for (int i = 0; i < 10; i++)
                world.player.kill();
            // In training, kills cost no lives and leave the player on the grid.
            assertEquals(lives, world.player.getLives());
            assertSame(world.player, world.getWO(world.player.x, world.player.y));
            world.addScore(3);
        }
        key(KeyEvent.VK_ESCAPE);
        waitFor(this::atSplash);
        // No score entry is made for the user even though 3 points were scored.
        assertFalse(ps.getScores().toString().contains(USER));
    }

    @Test
    public void appletRunsTheWorldWithPlainBeasts() throws Exception {
        // A one-element array, so the handler can store the text it receives from showStatus.
        String[] status = new String[1];
        // One proxy acts as both stub and context: getAppletContext returns the proxy itself and
        // every other call returns null. That only works for methods with object return types,
        // since a null return for a primitive type throws.
        Object host = Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { AppletStub.class, AppletContext.class }, (p, m, a) -> {
                    if (m.getName().equals("showStatus"))
                        status[0] = (String) a[0];
                    return m.getName().equals("getAppletContext") ? p : null;
                });
        Beasts applet = new Beasts();
        applet.setStub((AppletStub) host);
        frame = new Frame();
        frame.add(applet);
        applet.init();
        frame.pack();
        frame.setVisible(true);
        applet.start();
        assertEquals("Beasts running.", status[0]);
        // The world is the applet's first child component.
        world = (BeastsWorld) applet.getComponent(0);
        play(KeyEvent.VK_C);
        synchronized (world) {
            assertEquals(3, beasts().size());
            for (Beast b : beasts())
                assertEquals(BasicBeast.class, b.getClass());
        }
    }
}
