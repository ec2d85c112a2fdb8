package com.dratara.sqlite.utils;

/**
 * 表创建器.用于对数据表进行创建语句拼装.
 * <p>
 * 调用{@link ISqlTableCreater#startCreateTable(String)}方法对表进行创建工作.<br>
 * 调用{@link ISqlTableCreater#addItem(String, String, String...)}方法对表的类别进行添加.<br>
 * 这个方法的第一个参数为类别的名称.第二个参数为类别的类型.第三个参数为可有可无的其他修饰.<br>
 * 调用{@link ISqlTableCreater#createTable()}方法,对表创建生成数据库语句的拼装并返回结果.
 */
public interface ISqlTableCreater {

    /**
     * 开始对表的一个类型进行设置.
     * 
     * @param itemName
     *            类型名称.
     * @param itemType
     *            类型类型.
     * @param others
     *            类型其他修饰.
     */
    void addItem(String itemName, String itemType, String... others);

    /**
     * 创建数据库语句的表创建.
     * 
     * @return 创建的表的语句.如果没有调用,则为{@code null}
     */
    String createTable();

    /**
     * 新建一个表.
     * 
     * @param tableName
     *            表的名字.
     */
    void startCreateTable(String tableName);
}
