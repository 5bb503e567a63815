/*
 * Exercises DualKeyMap, which stores values under a pair of keys, through adds, lookups of missing
 * pairs and removals.
 */
package telnolor.workgroupqueues.scheduler;

import junit.framework.Assert;

import org.junit.Test;

public class DualKeyMapTest {

	@Test
	public void map() throws Exception {
		DualKeyMap<Integer, Integer, String> map = new DualKeyMap<>();
		map.add(1, 1, "11");
		map.add(1, 2, "12");
		map.add(2, 1, "21");
		map.add(2, 2, "22");

		// A missing second key under a known first key, and an unknown first key, both give null.
		Assert.assertNull(map.get(1, 3));
		Assert.assertNull(map.get(3, 1));
		Assert.assertEquals("11", map.get(1, 1));
		Assert.assertEquals("12", map.get(1, 2));
		Assert.assertEquals("21", map.get(2, 1));
		Assert.assertEquals("22", map.get(2, 2));

		map.remove(1, 2);
		Assert.assertNull(map.get(1, 2));
		Assert.assertEquals("11", map.get(1, 1));
		Assert.assertEquals("21", map.get(2, 1));
		Assert.assertEquals("22", map.get(2, 2));

		// Once (1,2) and (1,1) are gone, first key 1 holds nothing, while the entries under 2 are
		// untouched.
		map.remove(1, 1);
		Assert.assertNull(map.get(1, 1));
		Assert.assertNull(map.get(1, 2));
		Assert.assertEquals("21", map.get(2, 1));
		Assert.assertEquals("22", map.get(2, 2));

		map.remove(2, 2);
		Assert.assertNull(map.get(1, 1));
		Assert.assertNull(map.get(1, 2));
		Assert.assertEquals("21", map.get(2, 1));
		Assert.assertNull(map.get(2, 2));

		map.remove(2, 1);
		Assert.assertNull(map.get(1, 1));
		Assert.assertNull(map.get(1, 2));
		Assert.assertNull(map.get(2, 1));
		Assert.assertNull(map.get(2, 2));

		// First key 1 is reused after it was emptied: removing (1,3) must leave (1,4) in place,
		// and (1,3) can be added again.
		map.add(1, 3, "13");
		map.add(1, 4, "14");

		map.remove(1, 3);
		Assert.assertNull(map.get(1, 3));

		map.add(1, 3, "13");

		Assert.assertEquals("13", map.get(1, 3));
		Assert.assertEquals("14", map.get(1, 4));
	}
}
