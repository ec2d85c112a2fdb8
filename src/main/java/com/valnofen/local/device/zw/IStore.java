/*
 * Generic store: list all items, add one with storeToStore, remove one with throwFromStore, the
 * last two reporting a boolean.
 */
package com.valnofen.local.device.zw;

import java.util.List;

/**
 * 常见存储对象接口，实现存储的时候可以使用Map或者数据库（未实现）等方式存储。
 * 如果使用数据库，那么需要实现ISqlDataStorer接口的对象。
 */
public interface IStore<T> {

	public List<T> getAllFromStore();

	public boolean storeToStore(T data);

	public boolean throwFromStore(T data);
}
