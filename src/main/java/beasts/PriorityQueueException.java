/*
 * Checked exception that PriorityQueue throws when dequeuing or peeking while empty.
 */
package beasts;

public class PriorityQueueException extends Exception {
    PriorityQueueException(String s) {
	super(s);
    }
}
