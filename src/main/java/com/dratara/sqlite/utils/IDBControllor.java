package com.dratara.sqlite.utils;

import java.util.List;

/**
 * 数据库管理器.用于管理数据库.
 * <p>
 * 这里声明了所有需要的方法,主要如下:<br>
 * 查询所有数据 {@link IDBControllor#findAll()} <br>
 * 查找符合条件的数据 {@link IDBControllor#findNodes(String, String[], String)} <br>
 * 查找一条数据 {@link IDBControllor#findNode(int)} <br>
 * 添加一条数据 {@link IDBControllor#addNode(SqlNode)} <br>
 * 添加多条数据 {@link IDBControllor#addNodes(SqlNode...)} <br>
 * 删除一条数据 {@link IDBControllor#delete(int)} <br>
 * 删除符合条件的数据 {@link IDBControllor#delete(String, String[])} <br>
 * 获得数据总数 {@link IDBControllor#getCount()} <br>
 * 获得符合条件的数据总数 {@link IDBControllor#getCount(String, String[])} <br>
 * 判断数据是否存在 {@link IDBControllor#isExist(SqlNode)} <br>
 * 
 * <p>
 * 这些方法的参数参见这些函数的注释.
 * 
 */
public interface IDBControllor<T extends SqlNode> {

    /**
     * 获得所有数据.
     * 
     * @return 返回查询结束的数据链表.如果没有数据,结果将为null.
     */
    List<T> findAll();

    /**
     * 根据游标查询数据.
     * 
     * @param where
     *            数据库查询的where条件.
     * @param whereArgs
     *            数据库查询的where参数.
     * @param sortBy
     *            数据库查询的排序顺序,参数须是数据库列名.如SqlNode.ITEM_ID;
     * @return 返回查询结束的数据链表.如果没有数据,结果将为null.
     */
    List<T> findNodes(String where, String[] whereArgs, String sortBy);

    /**
     * 从数据库查询某一个数据
     * 
     * @param id
     *            数据库中这个数据的id值.
     * @return 查询结束的数据.
     */
    T findNode(int id);

    /**
     * 向数据库里添加一个数据.
     * 
     * @param node
     *            添加的数据
     * @return 添加是否成功
     */
    boolean addNode(T node);

    /**
     * 更新数据库.
     */
    boolean updateNode(T node);

    /**
     * 向数据库里添加数条数据.
     * 
     * @param nodes
     * @return 添加失败的数据链表.如果全部添加成功,结果将为null.
     */
    List<T> addNodes(T... nodes);

    /**
     * 根据id删除一个数据.
     * 
     * @param id
     * @return 返回数据库中改变的行数.
     */
    int delete(int id);

    /**
     * 根据条件删除数据.
     * 
     * @param where
     * @param whereArgs
     * @return 返回数据库中改变的行数.
     */
    int delete(String where, String[] whereArgs);

    /**
     * 根据游标获取数据的条目数.
     * 
     * @param where
     * @param whereArgs
     * @return 返回查询到的条目数.
     */
    public int getCount(String where, String[] whereArgs);

    /**
     * 获取数据的条目数.
     * 
     * @return 返回查询到的条目数.
     */
    public int getCount();

    /**
     * 查询数据库里是否已经存在,这个数据.
     * 
     * @param node
     *            要判断是否存在的数据.
     * @return 已经存在返回true,否则返回false.
     */
    boolean isExist(T node);

    /**
     * 根据游标查询数据.默认根据id排序
     * 
     * @param where
     *            数据库查询的where条件.
     * @param whereArgs
     *            数据库查询的where参数.
     * @param startIndex
     *            数据库查询的起始的索引.
     * @param countSize
     *            数据库查询总数量.
     * @return 返回查询结束的数据链表.如果没有数据,结果将为null.
     */
    List<T> findNodes(String where, String[] whereArgs, int startIndex, int countSize);

    /**
     * 根据游标查询数据
     * 
     * @param where
     *            数据库查询的where条件.
     * @param whereArgs
     *            数据库查询的where参数.
     * @param sortBy
     *            数据库查询的排序顺序,参数须是数据库列名.如SqlNode.ITEM_ID;
     * @param startIndex
     *            数据库查询的起始的索引.
     * @param countSize
     *            数据库查询总数量.
     * @return 返回查询结束的数据链表.如果没有数据,结果将为null.
     */
    List<T> findNodes(String where, String[] whereArgs, String sortBy, int startIndex, int countSize);
}
