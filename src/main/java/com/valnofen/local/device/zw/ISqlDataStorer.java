/*
 * Each of store, read and delete reports its outcome as a boolean.
 */
package com.valnofen.local.device.zw;

/**
 * 存储数据于数据库的接口，部分耗时的操作应异步完成。
 * 
 * 
 * 
 */
public interface ISqlDataStorer {

	public boolean store();

	public boolean read();

	public boolean delete();

}
