/*
 * Carries an integer priority for PriorQueue, where a smaller level sits closer to the head; the
 * no-argument constructor uses DEFAULT_LEVEL, 15.
 */
package com.dratara.utils;

public class PriorNode {
    
    /**
     * 默认的优先级.
     */
    public static final int DEFAULT_LEVEL = 15;
    
    /**
     * 优先级,越小越优先处理.
     */
    private int mLevel;

    public PriorNode(int nLevel) {
        setPriorLevel(nLevel);
    }
    
    public PriorNode() {
        this(DEFAULT_LEVEL);
    }
    
    /**
     * Set the level before the node goes into a PriorQueue, because the queue places a node by its
     * level only when it is added.
     */
    public void setPriorLevel(int nLevel) {
        mLevel = nLevel;
    }

    /**
     * 获得优先级.
     * @return 优先级.
     */
    public int getPriorLevel() {
        return mLevel;
    }
    
    
}
