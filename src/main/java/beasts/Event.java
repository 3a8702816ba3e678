/*
 * Callback contract for queued game events: move() performs the event's action and signal()
 * notifies it without acting.
 */
package beasts;

interface Event {
    void signal();
    void move();
}
