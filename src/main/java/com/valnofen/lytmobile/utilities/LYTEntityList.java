package com.valnofen.lytmobile.utilities;

import java.util.ArrayList;

/**
 * An ArrayList of LYT Entity OBJ, to this we add the an attribute to know if the entity is init
 *
 */
public class LYTEntityList<T> extends ArrayList<T> {

	/**
	 * Added because ArrayList is Serializable.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * This attribute says if this enity is init
	 */
	private boolean entity_is_init = false;

	/**
	 * See {@link #entity_is_init}
	 */
	public boolean getEntityIsInit() {
		return this.entity_is_init;
	}

	/**
	 * See {@link #entity_is_init}
	 */
	public void setEntityIsInit(boolean entity_is_init) {
		this.entity_is_init = entity_is_init;
	}
	
	/**
	 * This method clears all entities and marks the list as not init
	 */
	public void reset() {
		// The flag is cleared together with the contents, so an emptied list reads as not loaded.
		this.entity_is_init = false;
		this.clear();
	}
}
