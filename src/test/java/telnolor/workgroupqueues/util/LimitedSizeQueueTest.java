/*
 * Checks that a LimitedSizeQueue with capacity 5 keeps elements in insertion order and, once full,
 * drops its oldest element on each add, so the size stays at 5.
 */
package telnolor.workgroupqueues.util;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class LimitedSizeQueueTest {

	@Test
	public void add() throws Exception {
		final LimitedSizeQueue<String> q = new LimitedSizeQueue<String>(5);

		q.add("1");
		assertEquals(1, q.size());
		assertEquals("1", q.toArray()[0]);

		q.add("2");
		assertEquals(2, q.size());
		assertEquals("1", q.toArray()[0]);

		q.add("3");
		assertEquals(3, q.size());
		assertEquals("1", q.toArray()[0]);

		q.add("4");
		assertEquals(4, q.size());
		assertEquals("1", q.toArray()[0]);

		q.add("5");
		assertEquals(5, q.size());
		assertEquals("1", q.toArray()[0]);

		// The sixth add goes past capacity 5, so "1" is evicted and the head becomes "2".
		q.add("6");
		assertEquals(5, q.size());
		assertEquals("2", q.toArray()[0]);

		q.add("7");
		assertEquals(5, q.size());
		// Reads the head through get(0) rather than toArray()[0], expecting the same oldest
		// element.
		assertEquals("3", q.get(0));

		q.add("8");
		assertEquals(5, q.size());
		assertEquals("4", q.toArray()[0]);
	}

}
