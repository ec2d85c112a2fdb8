/*
 * Maps one SQLite table to ISqlNode objects. Subclasses build a node from a cursor row in
 * createNode. Writes go through insert, update and delete helpers, each run in a transaction on
 * mDb. Reads pass through findNodes into createNodes, which drains and closes the cursor. addNode
 * chooses between insert and update by calling isExist, which queries with the node's own
 * selectCondition.
 */
package com.valnofen.sqlite.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public abstract class DefaultDBControllor<T extends ISqlNode> implements IDBControllor<T> {
	protected SQLiteDatabase mDb;
	private String mTableName;
	/**
	 * Column list for most reads; it stays null until setProjections is called, and a null column
	 * list makes the query return all columns.
	 */
	private String[] projections;
	
	public DefaultDBControllor(SQLiteDatabase db,String tname){
		mDb = db;
		mTableName=tname;
	}
	
	protected abstract T createNode(Cursor cursor);
	
	protected void setProjections(String projections[]){
		this.projections = projections;
	}
	
	protected long insert(String tname,String nullColumnHack,ContentValues values){
		mDb.beginTransaction();
		long  tid = mDb.insert(tname, nullColumnHack, values);
		mDb.setTransactionSuccessful();
		mDb.endTransaction();
		return tid;
	}
	
	/**
	 * Returns null when the node yields no values or the insert reports -1; a new row is read back
	 * through findLastNode, and an existing match is routed to updateNode.
	 */
	@Override
	public synchronized T addNode(T data){
		T node=null;
		ContentValues values = data.createContentValues();
		if(values!=null){
			if(!this.isExist(data)){
				long id = insert(mTableName, null, values);
				if(id!=-1){
					node = findLastNode();
				}
			}else{
				node = updateNode(data);
			}
		}
		return node;
	}

	/**
	 * Returns the number of rows changed; the finally block ends the transaction even if the
	 * update throws.
	 */
	protected int update(String tname,ContentValues values,String where,String whereArgs[]){
		mDb.beginTransaction();
		int counts;
		try{
			counts =mDb.update(tname, values, where, whereArgs);
			mDb.setTransactionSuccessful();
		}finally{
			mDb.endTransaction();
		}
		return counts;
	}
	@Override
	public synchronized T updateNode(T data){
		T node=null;
		ContentValues values = data.createContentValues();
		String where = data.selectCondition();
		if(where!=null && values!=null){
			int counts = update(mTableName, values, where, null);
			// Zero changed rows also passes this test, so data is returned even when no row
			// matched.
			if(counts>-1){
				node = data;
			}
		}
		return node;
	}
	
	public SQLiteDatabase getSqLiteDatabase(){
		return mDb;
	}

	protected int delete(String tname, String where, String whereArgs[]){
		
		mDb.beginTransaction();
		int state;
		try{
			state = mDb.delete(tname, where, whereArgs);
			mDb.setTransactionSuccessful();
		}finally{
			mDb.endTransaction();
		}
		return state;
	}
	
	public boolean clearTable(){
		Log.v(("clear table "+mTableName),("clear table "+mTableName));
		// A null where clause deletes every row, and an already empty table gives false.
		return delete(mTableName, null, null)>0;
	}
	
	@Override
	public synchronized boolean removeNode(T data){
		// A null selection condition removes nothing.
		String where = data.selectCondition();
		if(where==null){
			return false;
		}
		int state = delete(mTableName,where,null);
		return state>0;
	}

	protected  Cursor query (String tname, String[] projections,  
            String selections, String[] selectionArgs, String gruopBy,  
            String having, String orderBy){
		return mDb.query(tname, projections, selections, selectionArgs, gruopBy, having, orderBy);
	}
	
	@Override
	public List<T> findNodes(String selections,String order){
		return createNodes(this.query(mTableName, projections, selections, null, null, null, order));
	}
	
	protected List<T> findNodes(String selections,String order,String projections[]){
		return createNodes(mDb.query(mTableName, projections, selections, null, null, null, order));
	}
	
	@Override
	public List<T> findNodes(String selections){
		return findNodes(selections, null);
	}
	
	@Override
	public T findNode(String selections){
		List<T> tlist = findNodes(selections);
		if(tlist.size()>0){
			return tlist.get(0);
		}
		return null;
	}
	
	/**
	 * Reads from the cursor's current position to the end and then closes it, so the cursor must
	 * not be used afterwards.
	 */
	protected List<T> createNodes(Cursor cursor){
		List<T> tlist = new ArrayList<T>(cursor.getCount());
		while(cursor.moveToNext()){
			tlist.add(createNode(cursor));
		}
		cursor.close();
		return tlist;
	}

	protected T findLastNode(String orderBy){
		// For orderBy "_id" the order text becomes "_id desc LIMIT 1"; an empty table leaves the
		// list empty, and get(0) then throws IndexOutOfBoundsException.
		List<T> list = findNodes(null, orderBy+" desc LIMIT 1", projections);
		return list.get(0);
	}
	
	protected int sqlCounts(String selections,String conlumns){
		int counts = 0;
		Cursor cursor;
		// A column name such as "name" becomes count(name), which skips NULL values, while "*"
		// counts every row; a cursor with no row leaves the result at 0.
		if(!"*".equals(conlumns)){
			 cursor = query(mTableName, new String[]{"count(" + conlumns + ")"}, selections, null, null, null, null);
		}else{
			 cursor = query(mTableName, new String[]{"count(*)"}, selections, null, null, null, null);
		}
		if(cursor.moveToNext()){
			counts=cursor.getInt(0);			
		}		

		if(cursor!=null)cursor.close();
		
		return counts;
	}
	
	@Override
	public boolean isExist(T node){
		boolean ret = false;
		// A null condition means the node cannot be looked up, so it counts as absent.
		if(node.selectCondition()!=null && findNodes(node.selectCondition()).size()>0){
			ret=true;
		}
		return ret;
	}
	
	@Override
	public List<T> findNodes(String selections,String order,int minIndex,int counts){
		// Paging rides on the order text: order "id", minIndex 20 and counts 10 give "id LIMIT
		// 20,10", which selects rows 21 to 30.
		order += " LIMIT "+minIndex+","+counts;
		return findNodes(selections, order);
	}
	
	@Override
	public List<T> findAllNodes(){
		return findNodes(null);
	}
}
