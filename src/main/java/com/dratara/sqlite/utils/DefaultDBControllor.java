/*
 * Generic access to one table through an Android SQLiteDatabase. A subclass names the table in the
 * constructor, may narrow the columns with setSelections and may add a fixed filter with
 * setCondition, and it turns each cursor row into a node in createNode. Row queries go through
 * mDb.query, collect rows with createNodes and close the cursor, and they return null rather than
 * an empty list when nothing matches. addNode updates a stored row by _id or inserts a new one.
 * The fixed condition applies to findAll, findNodes and the conditional delete, but not to
 * findNode, getCount, isExist, update or delete by id.
 */
package com.dratara.sqlite.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * {@link IDBControllor}的实现类.
 * 实现了{@link IDBControllor#findAll()},{@link IDBControllor#findNodes(String, String[], String)},
 * {@link IDBControllor#findNode(int)} ,{@link IDBControllor#addNode(SqlNode)},
 * {@link IDBControllor#addNodes(SqlNode...)},{@link IDBControllor#delete(int)} ,
 * {@link IDBControllor#delete(String, String[])}, {@link IDBControllor#getCount()} ,
 * {@link IDBControllor#getCount(String, String[])}, {@link IDBControllor#isExist(SqlNode)}
 * 重载函数级,一样效果.一个传递所有参数,一个不能确定顺序的简化版的.这里不再重复注释.看函数名就 知道什么用.@see {@link IDBControllor}.
 * 要实现一个抽象函数.{@link #createNode(Cursor)}获得{@link android.database.Cursor}
 * ,返回新的继承{@link SqlNode}对象.
 */
public abstract class DefaultDBControllor<T extends SqlNode> implements IDBControllor<T> {

    /**
     * 数据库句柄.
     */
    private SQLiteDatabase mDb;
    /**
     * 这个类管理的数据库表名.
     */
    private String mTableName;
    /**
     * 这个类管理的数据库表的列.
     */
    private String[] projections;
    /**
     * 这个管理器管理数据库表的选择条件,查询,更新等等.
     */
    private String condition;

    /**
     * projections and condition start as null, so until the setters run, queries return every
     * column and apply no fixed filter.
     */
    public DefaultDBControllor(SQLiteDatabase db, String tableName) {
        mDb = db;
        mTableName = tableName;
    }

    /**
     * The array is used as the column list for every row query; getCount and isExist pass their
     * own columns instead.
     */
    protected void setSelections(String... projections) {
        this.projections = projections;
    }

    /**
     * 子类的节点下要实现的函数.根据数据库游标的指针,如何新建一个新的节点.
     * 
     * @param c
     *            指向当前行的游标.
     * @return 新建的节点.
     */
    protected abstract T createNode(Cursor c);

    /**
     * 把游标的所有数据,放进链表中.
     * 
     * @param c
     * @return 链表数据,如果没有数据,将会是一个元素个数为0的数据.
     */
    protected List<T> createNodes(Cursor c) {
        // The size is only a capacity hint, since getCount does not move the cursor; a fresh
        // cursor sits before the first row, so moveToNext visits every row in order.
        List<T> nodes = new ArrayList<T>(c.getCount());
        while (c.moveToNext()) {
            nodes.add(createNode(c));
        }
        return nodes;
    }

    @Override
    public List<T> findAll() {
        // Rows are sorted by _id ascending, and the fixed condition is the only filter, so a null
        // condition returns every row.
        Cursor c = mDb.query(mTableName, projections, condition, null, null, null, SqlNode.ITEM_ID);
        List<T> result = null;
        // An empty result gives null, not an empty list, as the interface describes.
        if (c != null && c.getCount() > 0) {
            result = createNodes(c);
        }
        if (c != null) {
            c.close();
        }
        return result;
    }

    protected void setCondition(String condition) {
        this.condition = condition;
    }

    @Override
    public List<T> findNodes(String where, String[] whereArgs, String sortBy) {
        // whereArgs only fill placeholders; the condition is appended as raw text, so where "name
        // = ?" with condition "type = 1" becomes "name = ? AND type = 1".
        Cursor c;
        if (condition == null) {
            c = mDb.query(mTableName, projections, where, whereArgs, null, null, sortBy);
        } else {
            // The fixed condition is ANDed without parentheses, so a where containing OR binds
            // looser than intended; a null where uses the fixed condition alone.
            c = mDb.query(mTableName, projections, where == null ? condition : where + " AND " + condition,
                    whereArgs, null, null, sortBy);

        }
        List<T> result = null;
        if (c != null && c.getCount() > 0) {
            result = createNodes(c);
        }
        if (c != null) {
            c.close();
        }
        return result;
    }

    /**
     * Results are sorted by _id ascending.
     */
    public List<T> findNodes(String where, String[] whereArgs) {
        return findNodes(where, whereArgs, SqlNode.ITEM_ID);
    }

    @Override
    public T findNode(int id) {
        T node = null;
        // The id is joined in as an integer and the fixed condition is not applied, so this can
        // return a row that findAll would skip; if several rows match, only the first is used.
        Cursor c = mDb.query(mTableName, projections, SqlNode.ITEM_ID + " = " + id, null, null, null, null);
        if (c != null && c.getCount() > 0) {
            node = createNodes(c).get(0);
        }
        if (c != null) {
            c.close();
        }
        return node;

    }

    @Override
    public boolean addNode(T node) {
        boolean result = false;
        if (node != null) {
            ContentValues values = node.createContentValues();
            // An update runs only for a node with a non-zero id, a stored row with that id and
            // non-null values; any other node is inserted, so a node with id 7 but no row 7 is
            // inserted.
            if (node.getId() != SqlNode.ID_UNKNOW && isExist(node) && values != null) {
                // The update matches on id alone and ignores the fixed condition; success means at
                // least one row changed.
                int write = update(SqlNode.ITEM_ID + " = " + node.getId(), null, values);
                result = write > 0;
            } else {
                // insert returns the new row id, or -1 on failure, so a value above zero means the
                // row was written.
                result = (mDb.insert(mTableName, null, values)) > 0;
            }
        }
        return result;
    }

    @Override
    public boolean updateNode(T node) {
        // updateNode shares addNode's logic, so updating a node whose row is gone inserts it
        // again.
        return addNode(node);
    }

    /**
     * 更新数据库的某条数据.
     * 
     * @param where
     * @param whereArgs
     * @param values
     * @return 返回数据库中改变的行数.
     */
    public int update(String where, String[] whereArgs, ContentValues values) {
        // where goes straight through without the fixed condition, and a null where updates every
        // row of the table.
        return mDb.update(mTableName, values, where, whereArgs);
    }

    @Override
    public List<T> addNodes(T... nodes) {
        // Null input gives null; otherwise each node is written on its own, and every failed node,
        // including a null element, is collected.
        List<T> notWrite = null;
        if (nodes != null) {
            notWrite = new LinkedList<T>();
            for (T node : nodes) {
                if (!addNode(node)) {
                    notWrite.add(node);
                }
            }
            // 如果没用元素,那么和没有数据一样.
            if (notWrite.size() <= 0) {
                notWrite = null;
            }
        }
        return notWrite;
    }

    @Override
    public int delete(int id) {
        // Deletes by id alone, ignoring the fixed condition, and returns the number of rows
        // removed, 0 if none.
        return mDb.delete(mTableName, SqlNode.ITEM_ID + " = " + id, null);
    }

    @Override
    public int delete(String where, String[] whereArgs) {
        // With no fixed condition, a null where deletes every row; with one, a null where deletes
        // only the rows that match the condition.
        if (condition == null) {
            return mDb.delete(mTableName, where, whereArgs);
        }

        return mDb.delete(mTableName, where == null ? condition : where + " AND " + condition, whereArgs);
    }

    @Override
    public int getCount(String where, String[] whereArgs) {
        // The count comes from a one-row count(_id) result without the fixed condition, so it can
        // differ from findNodes called with the same arguments.
        Cursor c = mDb.query(mTableName, new String[] { "count(" + SqlNode.ITEM_ID + ")" }, where, whereArgs, null,
                null, null);
        int count = 0;
        if (c.moveToNext()) {
            count = c.getInt(0);
        }
        if (c != null) {
            c.close();
        }
        return count;
    }

    @Override
    public int getCount() {
        // Counts every row of the table with no filter.
        return getCount(null, null);
    }

    @Override
    public boolean isExist(T node) {
        boolean result = false;
        int id = node.getId();
        // Ids of 0 or less count as absent without a query, so addNode inserts such nodes.
        if (id > 0) {
            Cursor c = mDb.query(mTableName, new String[] { SqlNode.ITEM_ID }, SqlNode.ITEM_ID + " = " + id, null,
                    null, null, null);
            if (c != null && c.getCount() > 0) {
                result = true;
            }
            c.close();
        }

        return result;
    }

    @Override
    public List<T> findNodes(String where, String[] whereArgs, int startIndex, int countSize) {
        // Pages through rows sorted by _id ascending.
        return findNodes(where, whereArgs, SqlNode.ITEM_ID, startIndex, countSize);
    }

    @Override
    public List<T> findNodes(String where, String[] whereArgs, String sortBy, int startIndex, int countSize) {
        if (countSize > 0) {
            // Paging is added to the ORDER BY text: sortBy "_id", start 20 and count 10 give "_id
            // LIMIT 20,10", which skips 20 rows and returns up to 10; a count of 0 or less returns
            // null with no query.
            return findNodes(where, whereArgs, sortBy + " LIMIT " + startIndex + "," + countSize);
        }
        return null;
    }

    /**
     * 查询最后一个数据.
     * 
     * @return 最后一个数据,没有数据时为null.
     */
    public T findLastNode() {
        T node = null;
        // Descending _id with LIMIT 1 picks the row with the highest id that meets the fixed
        // condition.
        List<T> nodes = findNodes(null, null, SqlNode.ITEM_ID + " desc LIMIT 1");
        if (nodes != null) {
            node = nodes.get(0);
        }
        return node;
    }

    /**
     * 清理这个类的所有数据,类似于析构函数.
     */
    public void recycle() {
        // The handle is cleared after closing, so a second recycle does nothing, but any later
        // call that reaches mDb throws NullPointerException.
        if (mDb != null) {
            mDb.close();
        }
        mDb = null;
    }
}
