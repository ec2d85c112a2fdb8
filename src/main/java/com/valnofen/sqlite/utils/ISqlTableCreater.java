/*
 * Builds a CREATE TABLE statement in steps: start it, add columns, then finish it or discard it.
 */
package com.valnofen.sqlite.utils;

public interface ISqlTableCreater {
	void startCreateTable(String name);
	
	void add(String element);
	
	void addItem(String name,String type,String... otherCates);
	
	String createTable();
	
	void cleanTable(String name);
}
