/*
 * Wraps a LinkedList as a first-in first-out queue that holds at most limit elements. Each add,
 * addAll and offer appends to the tail and then drops elements from the head until the size is
 * back within the limit. All other operations pass straight to the list.
 */
package telnolor.workgroupqueues.util;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

public class LimitedSizeQueue<T> implements Iterable<T>, Queue<T> {

	/**
	 * With a limit of zero, every add leaves the queue empty.
	 */
	private final int limit;
	private final LinkedList<T> list = new LinkedList<T>();

	public LimitedSizeQueue(int limit) {
		this.limit = limit;
	}

	@Override
	public boolean add(T o) {
		boolean added = list.add(o);
		boolean removed = trimToLimit();

		// True if the element went in or an old one was dropped; since LinkedList.add returns
		// true, this is always true.
		return added || removed;
	}

	@Override
	public boolean addAll(Collection<? extends T> c) {
		boolean added = list.addAll(c);
		boolean removed = trimToLimit();

		return added || removed;
	}

	@Override
	public void clear() {
		list.clear();
	}

	@Override
	public boolean contains(Object o) {
		return list.contains(o);
	}

	@Override
	public boolean containsAll(Collection<?> c) {
		return list.containsAll(c);
	}

	@Override
	public T element() {
		return list.element();
	}

	public T get(int index) {
		return list.get(index);
	}

	@Override
	public boolean isEmpty() {
		return list.isEmpty();
	}

	@Override
	public Iterator<T> iterator() {
		return list.iterator();
	}

	@Override
	public boolean offer(T e) {
		boolean added = list.offer(e);
		boolean removed = trimToLimit();

		return added || removed;
	}

	@Override
	public T peek() {
		return list.peek();
	}

	@Override
	public T poll() {
		return list.poll();
	}

	@Override
	public boolean remove(Object o) {
		return list.remove(o);
	}

	@Override
	public T remove() {
		return list.remove();
	}

	@Override
	public boolean removeAll(Collection<?> c) {
		return list.removeAll(c);
	}

	@Override
	public boolean retainAll(Collection<?> c) {
		return list.retainAll(c);
	}

	@Override
	public int size() {
		return list.size();
	}

	@Override
	public Object[] toArray() {
		return list.toArray();
	}

	@Override
	public <T> T[] toArray(T[] a) {
		return list.toArray(a);
	}

	private boolean trimToLimit() {
		// Records before trimming whether anything will be dropped. For example, with limit 100
		// and size 102 after addAll, it removes the two oldest and returns true.
		boolean removed = list.size() > limit;

		while (list.size() > limit) {
			list.remove();
		}

		return removed;
	}

}
