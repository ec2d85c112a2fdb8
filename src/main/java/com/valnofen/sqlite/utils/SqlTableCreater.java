/*
 * Assembles a CREATE TABLE IF NOT EXISTS statement in mBuilder. startCreateTable opens it;
 * addItem, add and addForiegnKey append comma-separated column or constraint clauses; createTable
 * closes it and returns the text, while cleanTable drops it instead. Static helpers write equality
 * conditions into a caller's StringBuilder. The public constants are SQL keywords padded with
 * spaces so they can be concatenated directly.
 */
package com.valnofen.sqlite.utils;

public class SqlTableCreater implements ISqlTableCreater {
	public static final String INTEGER = " INTEGER ";
	public static final String TEXT = " TEXT ";
	public static final String BLOB = " BLOB ";
	public static final String REAL = " REAL ";	
	public static final String NOT_NULL = " NOT NULL ";
	public static final String AUTOINCREMENT = " AUTOINCREMENT ";
	public static final String PRIMARY_KEY = " PRIMARY KEY ";
	public static final String UNIQUE = " UNIQUE ";	
	public static final String DEFAULT = " DEFAULT ";
	public static final String NULL = " NULL ";
	public static final String REFERENCES = " REFERENCES ";
	public static final String FOREIGN_KEY = " FOREIGN KEY ";

	public static final String ON_UPDATE = " ON UPDATE ";
	public static final String ON_DELETE = " ON DELETE ";
	public static final String RESTRICT = " RESTRICT ";
	public static final String NO_ACTION = " NO ACTION ";
	public static final String CASCADE = " CASCADE ";
	public static final String SET_NULL = " SET NULL ";
	public static final String SET_DEFAULT = " SET DEFAULT ";
	
	public static final String AND = " AND ";
	public static final String CONSTRAINT = " CONSTRAINT ";
	public static final String CURRENT_TIMESTAMP = " CURRENT_TIMESTAMP ";
	public static final String DATE_TIME_NOW =  " (datetime('now','localtime')) ";
	
	public static final String FORIEGN_KEY_ON = " PRAGMA foreign_keys=ON;";
	public static final String FORIEGN_KEY_OFF = " PRAGMA foreign_keys=OFF;";
	
	private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS";
	public static final String TIME_STAMP = " TimeStamp ";


	/**
	 * Null outside a start/finish cycle; the clause methods then return without doing anything.
	 */
	private StringBuilder mBuilder;
	/**
	 * True until the first clause is added, so only later clauses get a leading comma.
	 */
	private boolean isFirst;

	/**
	 * The value is wrapped in single quotes with no escaping, so a quote inside it ends the
	 * literal early. For key name and value a, this gives " name  = 'a' ".
	 */
	public static void addEqualItemValue(StringBuilder builder,String key, String value) {
		addItem(builder, key);
		builder.append(" = '");
		builder.append(value);
		builder.append("' ");
	}

	/**
	 * Writes the number without quotes: key age and value 5 give " age  =  5 ".
	 */
	public static void addEqualItemValue(StringBuilder builder, String key, int value) {
		addItem(builder, key);
		addItem(builder, "=");
		addItem(builder, value);

	}

	private static void addItem(StringBuilder builder, String key) {
		builder.append(" ");
		builder.append(key);
		builder.append(" ");
	}

	private static void addItem(StringBuilder builder, int value) {
		builder.append(" ");
		builder.append(value);
		builder.append(" ");
	}

	/**
	 * After startCreateTable("t"), calling addItem("id", INTEGER, PRIMARY_KEY) and then
	 * addItem("name", TEXT) yields "CREATE TABLE IF NOT EXISTS t ( id INTEGER PRIMARY KEY , name
	 * TEXT", spacing aside; extra modifiers are appended in the order given.
	 */
	@Override
	public void addItem(String name, String categary,
			String... otherCates) {
		if(mBuilder==null)return;
		if (isFirst == false) {
			addString(",");
		} else {
			isFirst = false;
		}

		addString(name);
		addString(categary);
		if (otherCates != null) {
			for (String child : otherCates) {
				addString(child);
			}
		}
	}

	/**
	 * Appends the closing ");" and resets mBuilder, so a second call without a new start returns
	 * null.
	 */
	@Override
	public String createTable() {
		String sql = null;
		if(mBuilder!=null){
			mBuilder.append(");");
			sql = mBuilder.toString();
			mBuilder = null;
		}
		return sql;
	}

	/**
	 * Closes and drops the statement in progress without returning it.
	 */
	@Override
	public void cleanTable(String name) {
		if(mBuilder!=null){
			mBuilder.append(");");
			mBuilder.toString();
			mBuilder = null;
		}
	}

	/**
	 * Starting again discards any unfinished statement and resets the comma state.
	 */
	@Override
	public void startCreateTable(String name) {
		mBuilder = new StringBuilder();
		isFirst = true;
		addString(CREATE_TABLE);
		addString(name);
		addString("(");
	}

	/**
	 * Each piece gets a leading space; callers check that mBuilder is not null first.
	 */
	private void addString(String value) {
		mBuilder.append(" ");
		mBuilder.append(value);
	}

	@Override
	public void add(String element) {			
		if(mBuilder==null)return;
		if (isFirst == false) {
			addString(",");
		} else {
			isFirst = false;
		}

		addString(element);
	}
	
	/**
	 * addForiegnKey("uid", "user", "id", ON_DELETE, CASCADE) appends "FOREIGN KEY ( uid )
	 * REFERENCES user ( id ) ON DELETE CASCADE", spacing aside, as another comma-separated clause.
	 */
	public void addForiegnKey(String key,String fgTable,String fgKey,
			String... otherCates) {			
		if(mBuilder==null)return;
		if (isFirst == false) {
			addString(",");
		} else {
			isFirst = false;
		}

		addString(FOREIGN_KEY);
		addString("(");
		addString(key);
		addString(")");
		addString(REFERENCES);
		addString(fgTable);
		addString("(");
		addString(fgKey);
		addString(")");
		if (otherCates != null) {
			for (String child : otherCates) {
				addString(child);
			}
		}
	}

}
