/*
 * Contract for per-table access to ISqlNode rows: existence checks, lookups by SQL selection text
 * with optional order and paging, and adding, updating and removing single nodes.
 */
package com.valnofen.sqlite.utils;

import com.valnofen.objects.IObject;

import java.util.List;

public interface IDBControllor<T extends ISqlNode> extends IObject {

	int sqlCounts();

	boolean isExist(T node);

	T findLastNode();

	List<T> findAllNodes();

	T updateNode(T data);

	T addNode(T data);

	List<T> findNodes(String selections, String order, int minIndex, int counts);

	boolean removeNode(T data);

	T findNode(String selections);

	List<T> findNodes(String selections, String orders);

	List<T> findNodes(String selections);

}
