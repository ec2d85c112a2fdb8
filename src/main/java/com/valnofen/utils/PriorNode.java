/*
 * Holds an integer priority level, 15 unless set; PriorQueue puts lower levels nearer the head.
 */
package com.valnofen.utils;

public class PriorNode {
	public static final int DEFAULT_LEVEL = 15;
	private int mLevel = DEFAULT_LEVEL;

	
	public PriorNode(int level){
		this.setPriorLevel(level);		
	}
	
	public PriorNode(){
		this(DEFAULT_LEVEL);
	}
		
	
	public void setPriorLevel(int level){
		mLevel=level;
	}
	
	public int getPriorLevel(){
		return mLevel;
	}
}
