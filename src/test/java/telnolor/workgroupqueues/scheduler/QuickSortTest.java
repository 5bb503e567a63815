/*
 * Checks QuickSort.sort, which sorts an Integer array in place with a comparator. It runs on a
 * small array and on a larger array with many duplicates.
 */
package telnolor.workgroupqueues.scheduler;

import java.util.Arrays;

import org.junit.Assert;
import org.junit.Test;

import telnolor.workgroupqueues.util.QuickSort;

public class QuickSortTest {

	@Test
	public void quicksort() throws Exception {
		// Ten values with duplicate 1s and 8s, compared against the exact expected order.
		Integer[] d = new Integer[] { 6, 4, 8, 1, 5, 1, 9, 2, 0, 8 };
		QuickSort.sort(d, (o1, o2) -> o1.compareTo(o2));

		Assert.assertArrayEquals(new Integer[] { 0, 1, 1, 2, 4, 5, 6, 8, 8, 9 }, d);

		d = new Integer[] { 11, 42, 18, 33, 46, 31, 9, 16, 39, 30, 22, 1, 29, 3, 44, 34, 7, 11, 39, 46, 20, 21, 30, 30,
							13, 6, 6, 40, 47, 47, 33, 22, 1, 33, 41, 41, 41, 40, 46, 7, 38, 31, 42, 29, 15, 11, 14, 37,
							30, 31, 3, 1, 1, 33, 16, 47, 6, 20, 2, 43, 9, 14, 7, 10, 23, 3, 11, 48, 37, 17, 30, 15, 42,
							32, 5, 38, 16, 9, 9, 25, 36, 6, 45, 17, 19, 1, 9, 46, 22, 13, 42, 43, 37, 38, 42, 18, 39,
							22, 24, 6 };
		QuickSort.sort(d, (o1, o2) -> o1.compareTo(o2));

		// For the larger array only non-decreasing order is checked, pair by pair, for example
		// d[0] <= d[1].
		for (int i = 1; i < d.length; i++) {
			junit.framework.Assert.assertTrue(d[i - 1] <= d[i]);
		}

		d = new Integer[] { 11, 42, 18, 33, 46, 31, 9, 16, 39, 30, 22, 1, 29, 3, 44, 34, 7, 11, 39, 46, 20, 21, 30, 30,
							13, 6, 6, 40, 47, 47, 33, 22, 1, 33, 41, 41, 41, 40, 46, 7, 38, 31, 42, 29, 15, 11, 14, 37,
							30, 31, 3, 1, 1, 33, 16, 47, 6, 20, 2, 43, 9, 14, 7, 10, 23, 3, 11, 48, 37, 17, 30, 15, 42,
							32, 5, 38, 16, 9, 9, 25, 36, 6, 45, 17, 19, 1, 9, 46, 22, 13, 42, 43, 37, 38, 42, 18, 39,
							22, 24, 6 };
		// The same values are sorted here with the stream API into a new array z. This leaves d in
		// its listed order, and z gets the same pairwise check.
		Integer[] z = Arrays.asList(d)
				.stream()
				.sorted((o1, o2) -> o1.compareTo(o2))
				.toArray(Integer[]::new);

		for (int i = 1; i < z.length; i++) {
			junit.framework.Assert.assertTrue(z[i - 1] <= z[i]);
		}

	}
}
