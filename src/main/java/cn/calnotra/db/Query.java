/*
 * Collects a table, columns, WHERE fragments with their arguments, ORDER BY, LIMIT and
 * ContentValues, then passes them to the matching SQLiteDatabase call. select and replace are
 * public. insert, update and delete are package-private and are run by SqliteTemplate after it has
 * attached a database. Empty clauses are passed as null.
 */
package cn.calnotra.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * SQL语句构建类
 * from/into/setTable name the table, each where() adds one condition (joined with AND, each in
 * brackets) and its "?" arguments, orderBy() calls are joined with commas.
 * select() and replace() run on the db given by the constructor or setDb, else on SimbaDatabase.
 */
public class Query {

	private SQLiteDatabase mDb = null;
	private String mTable = null;
	private String[] mColumns = null;
	private StringBuilder mWhere = new StringBuilder();
	/**
	 * Arguments are kept in the order of the where() calls and must match the "?" marks of the
	 * joined clause. For example, where("a=?", 1) then where("b=?", "x") gives "(a=?) AND (b=?)"
	 * with ["1", "x"].
	 */
	private List<String> mWhereArgs = new ArrayList<String>();
	private StringBuilder mOrderBy = new StringBuilder();
	private String mLimit = null;
	private ContentValues mValues = null;

	public Query() {
	}

	public Query(SQLiteDatabase db) {
		mDb = db;
	}

	public void setDb(SQLiteDatabase db) {
		mDb = db;
	}

	public void setTable(String table) {
		mTable = table;
	}

	/**
	 * @param columns null selects all columns
	 */
	public Query from(String table, String[] columns) {
		mTable = table;
		mColumns = columns;
		return this;
	}

	public Query from(String table) {
		return from(table, null);
	}

	public Query into(String table) {
		mTable = table;
		return this;
	}

	public Query where(String condition) {
		if (mWhere.length() > 0) {
			mWhere.append(" AND ");
		}
		// The brackets keep an OR inside one condition from mixing with the AND joins.
		mWhere.append("(").append(condition).append(")");
		return this;
	}

	public Query where(String condition, Object arg) {
		where(condition);
		// String.valueOf turns a null argument into the text "null", which is bound as text rather
		// than as SQL NULL.
		mWhereArgs.add(String.valueOf(arg));
		return this;
	}

	public Query where(String condition, String[] args) {
		where(condition);
		// A null array adds the condition with no arguments.
		if (args != null) {
			for (String arg : args) {
				mWhereArgs.add(String.valueOf(arg));
			}
		}
		return this;
	}

	public Query orderBy(String orderBy) {
		if (mOrderBy.length() > 0) {
			mOrderBy.append(", ");
		}
		mOrderBy.append(orderBy);
		return this;
	}

	/**
	 * @param limit "count" or "offset,count"
	 */
	public Query limit(String limit) {
		mLimit = limit == null ? null : limit.trim();
		return this;
	}

	public Query limit(int limit) {
		mLimit = String.valueOf(limit);
		return this;
	}

	public Query values(ContentValues values) {
		mValues = values;
		return this;
	}

	private SQLiteDatabase db(boolean writable) {
		// A database set on the query takes priority; otherwise the current account's database is
		// fetched anew on every call.
		return mDb != null ? mDb : SimbaDatabase.getDb(writable);
	}

	private String whereClause() {
		// A null clause means no filter: select reads all rows, and update and delete touch every
		// row.
		return mWhere.length() > 0 ? mWhere.toString() : null;
	}

	private String[] whereArgs() {
		return mWhereArgs.isEmpty() ? null : mWhereArgs.toArray(new String[mWhereArgs.size()]);
	}

	/**
	 * 查询，调用者负责关闭游标
	 */
	public Cursor select() {
		return db(false).query(mTable, mColumns, whereClause(), whereArgs(), null, null,
				mOrderBy.length() > 0 ? mOrderBy.toString() : null, mLimit);
	}

	/**
	 * 插入，主键冲突时替换原有行
	 */
	public long replace() {
		// replace ignores any where conditions and uses only the table and values.
		return db(true).replace(mTable, null, mValues);
	}

	long insert() {
		return db(true).insert(mTable, null, mValues);
	}

	int update() {
		return db(true).update(mTable, mValues, whereClause(), whereArgs());
	}

	int delete() {
		// Without any where() call this deletes every row of the table.
		return db(true).delete(mTable, whereClause(), whereArgs());
	}
}
