/*
 * Queue of PriorNode items kept in one LinkedList sorted by level, with the lowest level at the
 * head and first-in-first-out order within a level. mLevel counts queued items per level, so add
 * can compute the insertion point without scanning the list. add and poll keep those counts up to
 * date, and clear resets them. Most other Queue and Collection methods act on the list directly.
 */
package com.valnofen.utils;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.Queue;

public class PriorQueue<T extends PriorNode> implements Queue<T> {
	public static final int MAX_LEVEL = 100;
	/**
	 * Slot i holds how many queued items were counted at level i, for levels 0 to MAX_LEVEL.
	 */
	private int[] mLevel;
	private LinkedList<T> mQueue;

	public PriorQueue() {
		mLevel = new int[MAX_LEVEL + 1];
		mQueue = new LinkedList<T>();
	}

	/**
	 * Sums the counts for levels 0..level to find the slot just after every item at or below that
	 * level. With level 0 holding 1 item and level 15 holding 2 (size 3), level 5 gives index 1.
	 * Level 15 reaches 3, which is not below the size, so it returns -1, meaning append.
	 */
	public int getLevelIndex(int level) {
		if (level > MAX_LEVEL || level < 0) {
			return -1;
		}

		int size = mQueue.size();
		int index = 0;
		for (int i = 0; i <= level; i++) {
			index += mLevel[i];
			if (index >= size)
				return -1;
		}
		return index;
	}

	/**
	 * Out-of-range levels are counted as MAX_LEVEL, which matches add appending them at the tail.
	 */
	private int getLevel(int level) {
		if (level > MAX_LEVEL || level < 0) {
			return MAX_LEVEL;
		}
		return level;
	}

	@Override
	public synchronized boolean add(T data) {
		if (data != null) {
			int index = this.getLevelIndex(data.getPriorLevel());
			int prior = this.getLevel(data.getPriorLevel());
			if (index != -1) {
				mQueue.add(index, data);
			} else {
				mQueue.add(data);
			}
			mLevel[prior]++;
			return true;
		}
		return false;
	}

	@Override
	public synchronized T poll() {
		T data =mQueue.poll();
		if (data != null) {
			int prior = this.getLevel(data.getPriorLevel());
			// The guard keeps counts from going negative when items left through calls that
			// skip the counters.
			if (mLevel[prior] > 0) {
				mLevel[prior]--;
			}
		}
		return data;
	}

	@Override
	public int size() {
		return mQueue.size();
	}

	@Override
	public boolean isEmpty() {
		return mQueue.isEmpty();
	}

	@Override
	public boolean addAll(Collection<? extends T> collection) {
		if (collection != null) {
			boolean isSucceed = true;
			for (T data : collection) {
				if (!this.add(data)) {
					isSucceed = false;
				}
			}
			return isSucceed;
		}
		return false;
	}

	@Override
	public synchronized void clear() {
		// The level counters are reset along with the list.
		mQueue.clear();
		Arrays.fill(mLevel, 0);
	}

	@Override
	public boolean contains(Object object) {
		return mQueue.contains(object);
	}

	@Override
	public boolean containsAll(Collection<?> collection) {
		return mQueue.containsAll(collection);
	}

	@Override
	public Iterator<T> iterator() {
		return mQueue.iterator();
	}

	@Override
	public boolean remove(Object object) {
		return mQueue.remove(object);
	}

	@Override
	public boolean removeAll(Collection<?> collection) {
		return mQueue.removeAll(collection);
	}

	@Override
	public boolean retainAll(Collection<?> collection) {
		return mQueue.retainAll(collection);
	}

	@Override
	public Object[] toArray() {
		return mQueue.toArray();
	}

	@Override
	public <T> T[] toArray(T[] array) {
		return mQueue.toArray(array);
	}

	@Override
	public T element() {
		return mQueue.element();
	}

	@Override
	public boolean offer(T data) {
		return this.add(data);
	}

	@Override
	public T peek() {
		return mQueue.peek();
	}

	/**
	 * Throws when the queue is empty, as Queue requires; otherwise it delegates to poll so the
	 * level count is updated.
	 */
	@Override
	public synchronized T remove() {
		if (mQueue.isEmpty()) {
			throw new NoSuchElementException();
		}
		return poll();
	}

}
