package com.valnofen.objects;

/**
 * Lifecycle hooks; implementations get create() first and recycle() on teardown.
 */
public interface IObject {
/**
 * this function will work when create 
 */

	public void create();
/**
 * this function will work when destroy or recycle
 */
			
	public void recycle();
}
