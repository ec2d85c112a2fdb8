/*
 * A row object that supplies its column values and the WHERE text that selects it.
 */
package com.valnofen.sqlite.utils;

import android.content.ContentValues;

public interface ISqlNode {
	ContentValues createContentValues();

	String selectCondition();
	
	String order();
}
