/*
 * Keeps nodes in one LinkedList sorted by level, lowest first and first-in-first-out within a
 * level, while mLevel counts the queued nodes at each level from 0 to MAX_LEVEL. add uses those
 * counts to find where a level's run ends and inserts the node there, and poll and the removal
 * methods keep the counts in step with the list. Levels outside 0 to 100, negative ones included,
 * go to the tail and count as 100. add, poll, remove, removeAll, retainAll and clear are
 * synchronized, while size, peek, iterator and the other reads use the list directly with no lock.
 */
package com.dratara.utils;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.Queue;

/**
 * 用链表实现的优先队列，队列元素需要继承{@link PriorNode}，优先级越小越靠近队列头。
 * 
 * @param <T>
 *            队列元素类型，需要继承{@link PriorNode}
 */
public class PriorQueue<T extends PriorNode> implements Queue<T> {

    /**
     * 记录每个优先级对应的元素个数，用于判断某优先级队列头在链表中位置。只支持[0,100]，其余按100优先级处置。
     */
    private int[] mLevel;
    /**
     * 队列元素链表.
     */
    private LinkedList<T> mQueue;

    /**
     * 支持的最大等级.
     */
    static public final int MAX_LEVEL = 100;

    public PriorQueue() {
        mLevel = new int[MAX_LEVEL + 1];
        mQueue = new LinkedList<T>();
    }

    /**
     * 获得某个优先级队列头所在索引
     * 
     * @param nLevel
     *            某个优先级。0 <= nLevel <= 100
     * @return 如果没有符合优先级条件的值，那么为-1。
     */
    public int getLevelIndex(int nLevel) {
        // Sums the counts for levels 0 through nLevel, which gives the index just past that
        // level's last node. Example: two nodes at level 0, one at level 3 and two at level 7 give
        // 3 for level 3, so a new level-3 node goes in before the level-7 nodes; for level 7 the
        // sum reaches 5, the list size, so the result is -1.
        int index = -1;
        if (nLevel <= MAX_LEVEL && nLevel >= 0) {
            index = 0;
            int nSize = mQueue.size();
            for (int idx = 0; idx <= nLevel; idx++) {
                index += mLevel[idx];
                if (index >= nSize) {
                    // 索引超过了最大个数就应该是没有这些等级的队列。
                    index = -1;
                    break;
                }
            }
        }
        return index;
    }

    /**
     * Rebuilds every count from the list in one pass, for removals that can take nodes from any
     * position.
     */
    private void recountLevels() {
        Arrays.fill(mLevel, 0);
        for (T node : mQueue) {
            mLevel[getLevel(node.getPriorLevel())]++;
        }
    }

    /**
     * Maps levels outside the range to MAX_LEVEL, so -1 and 250 both count as 100 and every node
     * has a slot in mLevel.
     */
    private int getLevel(int nLevel) {
        int level = MAX_LEVEL;
        if (nLevel <= MAX_LEVEL && nLevel >= 0) {
            level = nLevel;
        }
        return level;
    }

    /*
     * 只有不为null的值能加入队列。
     * 
     * @see java.util.Collection#add(java.lang.Object)
     */
    @Override
    public synchronized boolean add(T element) {
        boolean bool = false;
        if (element != null) {
            bool = true;
            // The index is found before the count goes up, so the new node is not counted when its
            // own position is computed.
            int index = getLevelIndex(element.getPriorLevel());
            int level = getLevel(element.getPriorLevel());
            if (index != -1) {
                mQueue.add(index, element);
            } else {
                // -1 means no queued node has a higher level, so appending keeps the order;
                // out-of-range levels also land here.
                mQueue.add(element);
            }
            mLevel[level]++;
        }
        return bool;
    }

    /*
     * 获得队列的头，并且将其删除。
     * 
     * @see java.util.Queue#poll()
     */
    @Override
    public synchronized T poll() {
        T element = mQueue.poll();
        if (element != null) {
            int level = getLevel(element.getPriorLevel());
            // Lowers the count for the removed head's level; the guard keeps it from going below
            // zero.
            if (mLevel[level] > 0) {
                mLevel[level]--;
            }
        }
        return element;
    }

    /*
     * 返回队列的元素个数。
     * 
     * @see java.util.Collection#size()
     */
    @Override
    public int size() {
        return mQueue.size();
    }

    /*
     * 判断队列是否为空。
     * 
     * @see java.util.Collection#isEmpty()
     */
    @Override
    public boolean isEmpty() {
        return mQueue.isEmpty();
    }

    /*
     * 添加队列的所有元素。
     * 
     * @see java.util.Collection#addAll(java.util.Collection)
     */
    @Override
    public boolean addAll(Collection<? extends T> conllection) {
        // Each element goes through add on its own; a null element is skipped and makes the result
        // false while the rest are still added, and a null collection returns false.
        boolean bool = false;
        if (conllection != null) {
            bool = true;
            for (T node : conllection) {
                if (!add(node)) {
                    bool = false;
                }
            }
        }
        return bool;
    }

    /*
     * 清空队列所有元素。
     * 
     * @see java.util.Collection#clear()
     */
    @Override
    public synchronized void clear() {
        // The list and the counts are reset together, so later adds start from an empty order.
        mQueue.clear();
        Arrays.fill(mLevel, 0);
    }

    /*
     * 判断队列是否存在元素。
     * 
     * @see java.util.Collection#contains(java.lang.Object)
     */
    @Override
    public boolean contains(Object element) {
        return mQueue.contains(element);
    }

    /*
     * 判断是否全部存在元素。
     * 
     * @see java.util.Collection#containsAll(java.util.Collection)
     */
    @Override
    public boolean containsAll(Collection<?> collection) {
        return mQueue.containsAll(collection);
    }

    /*
     * 迭代所有元素。
     * 
     * @see java.util.Collection#iterator()
     */
    @Override
    public Iterator<T> iterator() {
        // Iterates in queue order, lowest level first.
        return mQueue.iterator();
    }

    /*
     * 删除指定元素。
     * 
     * @see java.util.Collection#remove(java.lang.Object)
     */
    @Override
    public synchronized boolean remove(Object element) {
        // This and the other bulk removals recount mLevel so later inserts stay in order.
        boolean removed = mQueue.remove(element);
        // equals decides the match, and only the first equal node is removed; the counts are
        // rebuilt only when something was removed.
        if (removed) {
            recountLevels();
        }
        return removed;
    }

    /*
     * 删除指定元素。
     * 
     * @see java.util.Collection#removeAll(java.util.Collection)
     */
    @Override
    public synchronized boolean removeAll(Collection<?> collection) {
        boolean changed = mQueue.removeAll(collection);
        // The counts are rebuilt even when nothing was removed.
        recountLevels();
        return changed;
    }

    /*
     * 保留队列中与集合重复的元素
     * 
     * @see java.util.Collection#retainAll(java.util.Collection)
     */
    @Override
    public synchronized boolean retainAll(Collection<?> collection) {
        boolean changed = mQueue.retainAll(collection);
        recountLevels();
        return changed;
    }

    /*
     * 将队列变成一个数组。
     * 
     * @see java.util.Collection#toArray()
     */
    @Override
    public Object[] toArray() {
        return mQueue.toArray();
    }

    /*
     * 将队列变成一个指定类型的数组.
     * 
     * @see java.util.Collection#toArray(T[])
     */
    @Override
    public <T> T[] toArray(T[] array) {
        // This method's own T shadows the queue's element type, so the array type follows the
        // argument.
        return mQueue.toArray(array);
    }

    /*
     * 获得队列的头，但是如果队列为空，则抛出异常.
     * 
     * @see java.util.Queue#element()
     */
    @Override
    public T element() {
        // Throws NoSuchElementException on an empty queue, while peek returns null.
        return mQueue.element();
    }

    /*
     * 把元素按优先级加入队列。
     * @see java.util.Queue#offer(java.lang.Object)
     */
    @Override
    public boolean offer(T element) {
        // offer inserts by priority and updates the level counts, like add.
        return add(element);
    }

    /*
     * 获得队列的头，但是如果队列为空，则为null.
     * 
     * @see java.util.Queue#peek()
     */
    @Override
    public T peek() {
        return mQueue.peek();
    }

    /*
     * 获得队列的头，并且删除它，如果为空则抛出异常.
     * 
     * @see java.util.Queue#remove()
     */
    @Override
    public synchronized T remove() {
        // This removes the head and updates mLevel through poll.
        if (mQueue.isEmpty()) {
            // The check and the poll both run under the queue's lock, so a synchronized method
            // cannot take the head between them.
            throw new NoSuchElementException();
        }
        return poll();
    }
}
