/*
 * Unit tests for the event queue, the padding formatter, the high-score table, the level names and
 * the learner's update rule, run without a window or game thread.
 */
package beasts;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class RulesTest {

    /**
     * A test event that carries a number n and adds itself to the given list when signalled; the
     * list may be null where signal is never called.
     */
    static class Ev implements Event {
        final int n;
        final List<Ev> signalled;
        Ev(int n, List<Ev> signalled) { this.n = n; this.signalled = signalled; }
        public void move() { }
        public void signal() { signalled.add(this); }
    }

    @Test
    public void queueGivesEventsInTimeOrderAsItGrowsAndShrinks() throws Exception {
        PriorityQueue pq = new PriorityQueue();
        // 97 and 250 share no factor, so (i * 97) % 250 visits every value from 0 to 249 exactly
        // once, in a mixed order (97, 194, 41, ...). Each event's time is n * 1000, so dequeue
        // must return n in ascending order.
        for (int i = 0; i < 250; i++)
            pq.enqueue(new Ev((i * 97) % 250, null), (i * 97) % 250 * 1000);
        for (int i = 0; i < 250; i++)
            assertEquals(i, ((Ev) pq.dequeue()).n);
        assertTrue(pq.isEmpty());
    }

    @Test
    public void emptyQueueThrowsAndEmptySignalsEveryEvent() {
        PriorityQueue pq = new PriorityQueue();
        // Both dequeue and a peek at the head throw on an empty queue.
        assertThrows(PriorityQueueException.class, pq::dequeue);
        assertThrows(PriorityQueueException.class, pq::getHighestPriority);
        List<Ev> signalled = new ArrayList<>();
        for (int i = 0; i < 3; i++)
            pq.enqueue(new Ev(i, signalled), i);
        // empty signals every queued event before discarding it.
        pq.empty();
        assertEquals(3, signalled.size());
        assertTrue(pq.isEmpty());
    }

    @Test
    public void formatterPads() {
        StringFormatter s = new StringFormatter();
        // "ab" padded left to 5 gives "ab...", 7 in 3 gives "  7", and "x" centred in 4 gives
        // "-x--", with the odd pad going to the right; alignment code 9 is rejected.
        s.append("ab", 5, StringFormatter.LEFT, '.');
        s.append(7, 3, StringFormatter.RIGHT, ' ');
        s.append("x", 4, StringFormatter.CENTRE, '-');
        assertEquals("ab...  7-x--", s.toString());
        assertThrows(RuntimeException.class, () -> s.append("x", 4, 9, ' '));
    }

    static String entries(Scores s) {
        // Cuts each entry line down to its score followed by its level text; for example
        // "...score: 30 level: L30" becomes "30L30". Lines that don't match stay as they are.
        return s.toString().replaceAll("(?m)^Score: .* score: (\\d+) level: (.*)$", "$1$2");
    }

    @Test
    public void highScoresInsertInPlaceAndDropTheLast() {
        Scores s = new Scores();
        for (int p : new int[] { 30, 10, 20 }) {
            // reset, add, then updateHighScores records one game at a time.
            s.reset();
            s.add(p);
            s.updateHighScores("L" + p);
        }
        assertTrue(entries(s).contains("\n30L30\n20L20\n10L10\n0\n"));
        // 3 entries plus 17 more fill the 20-place table; a 5 equal to the last entry is refused,
        // and 15 goes in after 20 and pushes one 5F out, leaving 16.
        for (int i = 0; i < 17; i++) {
            s.reset();
            s.add(5);
            s.updateHighScores("F");
        }
        s.reset();
        s.add(5); /* does not beat the 20th */
        s.updateHighScores("N");
        s.reset();
        s.add(15);
        s.updateHighScores("M");
        assertFalse(entries(s).contains("N"));
        assertTrue(entries(s).contains("\n20L20\n15M\n10L10\n5F\n"));
        // The limit -1 keeps trailing empty pieces, so the piece count minus one is the number of
        // occurrences.
        assertEquals(16, entries(s).split("5F", -1).length - 1);
    }

    @Test
    public void levelBands() {
        assertEquals("1A EASY", Levels.levelToString(0, 1));
        assertEquals("2D NOVICE", Levels.levelToString(3, 2));
        assertEquals("3K HARD", Levels.levelToString(10, 3));
        assertEquals("1L UNKNOWN", Levels.levelToString(11, 1));
        assertEquals("1S ADVANCED", Levels.levelToString(18, 1));
        assertEquals("1W EXPERT", Levels.levelToString(22, 1));
        assertEquals("1X PRO", Levels.levelToString(23, 1));
    }

    @Test
    public void learnerUpdatesWithAlphaAndGamma() throws Exception {
        // In the second update, the 1 is q[0][1], the largest value for next state 0, set by the
        // first call; swapping the two calls would change the result.
        RLearner rl = new RLearner(2, 2, 0);
        rl.giveReward(0, 1, 10, -1); /* terminal: 0.1 * 10 */
        rl.giveReward(1, 0, 2, 0);   /* 0.1 * (2 + 0.9 * 1) */
        Field f = RLearner.class.getDeclaredField("qvals");
        f.setAccessible(true);
        double[][] q = (double[][]) f.get(rl);
        assertEquals(1.0, q[0][1], 1e-9);
        assertEquals(0.29, q[1][0], 1e-9);
        assertEquals(0.0, q[0][0], 1e-9);
    }
}
