/*
 * Base type for a table row: it holds the row's _id, where ID_UNKNOW (0) means not yet stored, and
 * asks each subclass for the column values that DefaultDBControllor inserts or updates.
 */
package com.dratara.sqlite.utils;

import android.content.ContentValues;

/**
 * 用于数据列表数据的节点.该节点只存储创建该节点的数据库中的下标,其余任何值都没有设置.
 * 由于不同数据库可能不然,这个节点应该被实现成一个完全不同的节点.
 */
abstract public class SqlNode {

    /**
     * 标记数据库id的列.
     */
    public static final String ITEM_ID = "_id";
    /**
     * 这个不存在的数据库id的值.
     */
    public static final int ID_UNKNOW = 0;
    /**
     * 这个数据在数据库中的id.
     */
    protected int id;

    protected SqlNode(int id) {
        super();
        this.id = id;
    }

    /**
     * New nodes start at ID_UNKNOW, so addNode inserts them rather than updating.
     */
    public SqlNode() {
        super();
        id = ID_UNKNOW;
    }

    public int getId() {
        return id;
    }

    /**
     * 实现这个函数用于得到这个节点所有值,回头添加进数据库.
     * 
     * @return 这个节点的所有值.
     */
    protected abstract ContentValues createContentValues();
}
