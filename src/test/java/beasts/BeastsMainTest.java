/*
 * Runs Beasts.main in a separate JVM built from this JVM's java home and class path, with its
 * stderr sent to a temp file, and checks its exit code and what it prints. runMain presses Esc
 * repeatedly until the child exits, then returns its exit code. The tests cover two cases: a bad
 * argument, and a state file that main creates on a first run and reads back and rewrites on a
 * second run. The second run must leave the file holding the same serialized state the test wrote.
 */
package beasts;

import static org.junit.Assert.*;

import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import org.junit.Test;

/* Beasts.main in a child java, as a user starts it; Esc is pressed on its window */
public class BeastsMainTest {

    /**
     * Holds the stderr file of the latest runMain call, so each test must read it right after the
     * call it checks.
     */
    static File err;

    static int runMain(String... args) throws Exception {
        // The command is java, -cp, the class path, then the caller's arguments in order, so
        // runMain("beasts.Beasts", "-x") gives five entries.
        String[] cmd = new String[args.length + 3];
        cmd[0] = System.getProperty("java.home") + "/bin/java";
        cmd[1] = "-cp";
        cmd[2] = System.getProperty("java.class.path");
        System.arraycopy(args, 0, cmd, 3, args.length);
        err = File.createTempFile("beasts", ".err");
        Process p = new ProcessBuilder(cmd).redirectError(err).start();
        Robot robot = new Robot();
        robot.mouseMove(100, 100); /* over its window */
        // Waits up to 60 times 500 ms, about 30 seconds, and presses and releases Esc each time
        // the child is still running.
        for (int i = 0; i < 60 && !p.waitFor(500, TimeUnit.MILLISECONDS); i++) {
            robot.keyPress(KeyEvent.VK_ESCAPE);
            robot.keyRelease(KeyEvent.VK_ESCAPE);
        }
        // Kills a child that outlived the loop so that the final waitFor returns instead of
        // blocking.
        p.destroyForcibly();
        return p.waitFor();
    }

    /**
     * The state file is a GZIP stream holding one serialized PersistentState, the same form the
     * test writes back below.
     */
    static PersistentState read(File f) throws Exception {
        try (ObjectInputStream is = new ObjectInputStream(new GZIPInputStream(new FileInputStream(f)))) {
            return (PersistentState) is.readObject();
        }
    }

    @Test
    public void badArgumentPrintsTheUsage() throws Exception {
        assertEquals(1, runMain("beasts.Beasts", "-x"));
        assertTrue(Files.readString(err.toPath()).contains("Usage: beasts.Beasts [-t]"));
    }

    @Test
    public void stateFileIsCreatedAndReadBack() throws Exception {
        File f = new File(Files.createTempDirectory("beasts").toFile(), "beasts.state");
        // The -D option comes before the class name, so it is a JVM option and not a program
        // argument.
        assertEquals(0, runMain("-Dbeasts.stateFile=" + f, "beasts.Beasts"));
        assertTrue(Files.readString(err.toPath()).contains("not found; will be created on exit."));
        PersistentState ps = read(f);
        assertFalse(ps.getScores().toString().contains(GameTest.USER));

        // Changes the state in three ways (a score, a high-score entry and a reward on the private
        // learner reached by reflection) so the saved file differs from a fresh state.
        ps.getScores().add(9);
        ps.getScores().updateHighScores("9Z PRO");
        Field bbrl = PersistentState.class.getDeclaredField("bbrl");
        bbrl.setAccessible(true);
        ((RLearner) bbrl.get(ps)).giveReward(5, 3, 10, -1);
        try (ObjectOutputStream os = new ObjectOutputStream(new GZIPOutputStream(new FileOutputStream(f)))) {
            os.writeObject(ps);
        }
        assertEquals(0, runMain("-Dbeasts.stateFile=" + f, "beasts.Beasts"));
        // With the file present, the second run writes nothing to stderr.
        assertEquals("", Files.readString(err.toPath()));
        // The object main loaded and saved must serialize to the same bytes as the object the test
        // wrote.
        assertArrayEquals(GameTest.serialize(ps), GameTest.serialize(read(f)));
    }
}
