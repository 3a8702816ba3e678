/*
 * A binary min-heap of events keyed by absolute due time in milliseconds. The heap is 1-based,
 * with slot 0 unused. Element objects stay in the array and are reused. enqueue turns a relative
 * delay into a due time. The array doubles when full and shrinks to two thirds when under half
 * used.
 */
package beasts;

class PriorityQueue {
	class PriorityQueueElement {

		long priority;
		Event o;

		void set(long priority, Event o) {
			this.priority = priority;
			this.o = o;
		}

		void clear() {
			o = null;
		}
		public String toString() {
			return new StringBuffer("Priority: ").append(priority).
			   append(" Element: ").append(o).toString();
		}
	}

    private PriorityQueueElement[] heap = new PriorityQueueElement[100];
    private int last = 0;

    void enqueue(Event ev, int priority) {

		// The stored key is absolute, so getHighestPriority later returns the milliseconds left,
		// which are negative if overdue.
		long time = priority + System.currentTimeMillis();
		// The array grows when last reaches its length, so at most length − 1 events fit.
		if((++last) >= heap.length) {
			PriorityQueueElement[] tempheap = heap;
			heap = new PriorityQueueElement[heap.length * 2];
			System.arraycopy(tempheap, 0, heap, 0,  tempheap.length);
		}
		PriorityQueueElement e;
		if((e = heap[last]) == null)
			e = heap[last] = new PriorityQueueElement();

		e.set(time, ev);

		int current, parent;
		// Sift-up: e climbs while its parent is due strictly later, so an equal due time stays
		// below its parent.
		for(current = last;
			current > 1 && (heap[parent = current / 2].priority > time); 
			current = parent) {
			heap[current] = heap[parent];
			heap[parent] = e;
		}
	}

	Event dequeue() throws PriorityQueueException {
		if(isEmpty()) {
			throw new PriorityQueueException(
				"PriorityQueue.dequeue(): queue is empty.");
		} 

		// The root element is cleared and parked at the old last slot. Its object is reused by the
		// next enqueue.
		Event retval = heap[1].o;
		heap[1].clear(); // In case the element moves.

		PriorityQueueElement min = heap[last];
		heap[last] = heap[1];
		last--;
		// Example: length 200 with last 99 shrinks to 133 slots. Everything beyond last is only
		// spare element objects.
		if(heap.length > 100 && last < (heap.length/2)) {
    		PriorityQueueElement[] oldheap = heap;
    		heap = new PriorityQueueElement[(heap.length * 2) / 3];
    		System.arraycopy(oldheap, 0, heap, 0,  heap.length);
		}

		int current = 1, left, right;
		for(left = 2 * current; left <= last; left = 2 * current) {
			PriorityQueueElement next = heap[left];

			// The sift-down takes the earlier-due child and moves it up while it is due before the
			// relocated last element.
			if(((right = left + 1) <= last) &&
				(heap[right].priority < next.priority))
				next = heap[left = right];

			if(next.priority < min.priority) {
				heap[current] = heap[left];
				current = left;
			} else
				break;
		}
		heap[current] = min;

		return retval;
	}

	int getHighestPriority() throws PriorityQueueException {
		if(isEmpty()) {
			throw new PriorityQueueException(
				"PriorityQueue.getHighestPriority(): queue is empty.");
		}
		return (int) (heap[1].priority - System.currentTimeMillis());
	}

	boolean isEmpty() {
		if(last == 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Every event is dequeued in due-time order and signalled.
	 */
	void empty() {
		// Signal and remove everything in the queue
		while (!isEmpty()) {
		    try {
				dequeue().signal();
			} catch (PriorityQueueException e) {
				throw new RuntimeException(e.toString());
			}
		}
	}
	
	/**
	 * Every event is signalled in array order, not time order, and the queue is left unchanged.
	 */
	void signal() {
		for(int i = 1; i <= last; i++)
			heap[i].o.signal();
	}

	public String toString() {
		StringBuffer buf = new StringBuffer();
		for(int i=1;i<=last;i++) {
			buf.append("heap[");
			buf.append(i);
			buf.append("] = ");
			buf.append(heap[i]);
			buf.append("\n");
		}
		return buf.toString();
	}
}
