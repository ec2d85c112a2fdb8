/*
 * Builds a CREATE TABLE IF NOT EXISTS statement as text. startCreateTable opens a new builder with
 * the table name and "(", each addItem adds one column definition, and createTable closes the
 * statement and drops the builder. The calls must come in that order: addItem before
 * startCreateTable is ignored, and createTable with no open table returns null. The static
 * addEqualItemValue helpers write "name = value" pieces into a caller's StringBuilder.
 */
package com.dratara.sqlite.utils;

public class SqlTableCreater implements ISqlTableCreater {

    private final static String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS";

    private StringBuilder mBuilder;
    /**
     * Stays true until the first column is written, so commas go only between column definitions.
     */
    private boolean isFirst;

    /**
     * Numbers are written bare: itemName age with value 5 gives " age  =  5 ".
     */
    public static void addEqualItemValue(StringBuilder builder, String itemName, int value) {
        addItem(builder, itemName);
        addItem(builder, "=");
        addItem(builder, value);
    }

    /**
     * The value is wrapped in single quotes, and any single quote inside it is doubled so the
     * literal stays whole.
     */
    public static void addEqualItemValue(StringBuilder builder, String itemName, String value) {
        addItem(builder, itemName);
        builder.append(" = '");
        // Example: O'Neil is written as = 'O''Neil'. A null value is written as the text null
        // inside the quotes.
        builder.append(value == null ? null : value.replace("'", "''"));
        builder.append("' ");
    }

    private static void addItem(StringBuilder builder, String item) {
        builder.append(" ");
        builder.append(item);
        builder.append(" ");
    }

    private static void addItem(StringBuilder builder, int item) {
        builder.append(" ");
        builder.append(item);
        builder.append(" ");
    }

    public static ISqlTableCreater crateCreater(int type) {
        // type 参数目前没有使用.
        return new SqlTableCreater();
    }

    private SqlTableCreater() {

    }

    @Override
    public void addItem(String itemName, String itemType, String... others) {
        // Example: startCreateTable("t"), addItem("_id", "INTEGER", "PRIMARY KEY") and
        // addItem("name", "TEXT") give " CREATE TABLE IF NOT EXISTS t ( _id INTEGER PRIMARY KEY ,
        // name TEXT);" from createTable.
        if (mBuilder != null && itemName != null && itemType != null) {
            if (!isFirst) {
                addString(",");
            } else {
                isFirst = false;
            }
            addString(itemName);
            addString(itemType);
            if (others != null) {
                for (String other : others) {
                    addString(other);
                }
            }
        }
    }

    @Override
    public String createTable() {
        String result = null;
        if (mBuilder != null) {
            mBuilder.append(");");
            result = mBuilder.toString();
            // Clearing the builder makes a second createTable return null and makes addItem ignore
            // columns until startCreateTable runs again.
            mBuilder = null;
        }
        return result;
    }

    @Override
    public void startCreateTable(String tableName) {
        mBuilder = new StringBuilder();
        isFirst = true;
        addString(SqlTableCreater.CREATE_TABLE);
        addString(tableName);
        addString("(");
    }

    private void addString(String data) {
        mBuilder.append(" ");
        mBuilder.append(data);
    }
}
