/*
 * Sorts an array in place with a recursive quicksort. It picks each pivot as the median of three
 * elements and sorts ranges of up to three elements by direct compare-and-swap. sort passes the
 * whole array to sortRange, which partitions around the pivot that medianOfThree places at r - 1
 * and then recurses on each side.
 */
package telnolor.workgroupqueues.util;

import java.util.Comparator;

public class QuickSort {

	/**
	 * Treats null as smaller than any other value and two nulls as equal; any other values must be
	 * Comparable.
	 */
	private static final Comparator naturalOrder = new Comparator() {

		@Override
		public int compare(Object o1, Object o2) {
			if (o1 == null) {
				return (o2 == null ? 0 : -1);
			}
			if (o2 == null) {
				return 1;
			}
			return ((Comparable) o1).compareTo(o2);
		}
	};

	/**
	 * Orders array[p], array[q] and array[r] so the median of the three lands at q, then moves it
	 * to r - 1, leaving array[p] and array[r] as bounds that stop the partition scans. For p=0 and
	 * r=4 with 5, 1 and 9 at positions 0, 2 and 4, the median 5 ends at index 3.
	 */
	private static int medianOfThree(Object[] array, int p, int r, Comparator comparator) {
		int q = (p + r) / 2;

		if (comparator.compare(array[p], array[q]) > 0) {
			swap(array, p, q);
		}
		if (comparator.compare(array[p], array[r]) > 0) {
			swap(array, p, r);
		}
		if (comparator.compare(array[q], array[r]) > 0) {
			swap(array, q, r);
		}

		swap(array, q, r - 1);

		return r - 1;
	}

	private static int partition(Object[] array, int p, int r, int pivot, Comparator comparator) {
		// Both scans pre-step, so p and r - 1 are never examined; i stops at an element not less
		// than the pivot, and j at one not greater.
		int i = p;
		int j = r - 1;

		while (true) {
			++i;
			while (comparator.compare(array[i], array[pivot]) < 0) {
				++i;
			}
			--j;
			while (comparator.compare(array[j], array[pivot]) > 0) {
				--j;
			}

			if (i >= j) {
				break;
			}

			swap(array, i, j);
		}

		// Puts the pivot into its final place at i.
		swap(array, i, r - 1);

		return i;
	}

	private static <M> void sortPrefix(M[] array, int length, Comparator<M> comparator) {
		sortRange(array, 0, length - 1, comparator);
	}

	private static <M> void sortRange(M[] array, int p, int r, Comparator<M> comparator) {
		// Only ranges of four or more are partitioned, since medianOfThree needs distinct p, q, r
		// - 1 and r.
		switch (r - p + 1) {
			case 0:
			case 1:
				return;
			case 2:
				if (comparator.compare(array[p], array[r]) > 0) {
					swap(array, p, r);
				}
				return;
			// The first two swaps move the smallest element to p, and the last one orders the
			// other two.
			case 3:
				if (comparator.compare(array[p], array[r - 1]) > 0) {
					swap(array, p, r - 1);
				}
				if (comparator.compare(array[p], array[r]) > 0) {
					swap(array, p, r);
				}
				if (comparator.compare(array[p + 1], array[r]) > 0) {
					swap(array, p + 1, r);
				}
				return;
		}

		int q = partition(array, p, r, medianOfThree(array, p, r, comparator), comparator);

		sortRange(array, p, q - 1, comparator);
		sortRange(array, q + 1, r, comparator);
	}

	public static <M> void sort(M[] array, Comparator<M> comparator) {
		sortPrefix(array, array.length, comparator);
	}

	private static void swap(Object[] array, int i, int j) {
		Object t = array[i];
		array[i] = array[j];
		array[j] = t;
	}

	private QuickSort() {}

}
