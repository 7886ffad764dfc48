/*
 * Each operation gets a database from getDb, attaches it to the Query, runs the statement and
 * turns failures into return values instead of exceptions. Every cursor opened here is closed in
 * finally. Subclasses override getDb to send the same DAO code to another database.
 */
package cn.calnotra.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库操作模板，DAO通过Query描述语句，由这里在getDb()返回的库上执行
 * getDb 默认为当前账号的 SimbaDatabase，可覆盖（如账号库）
 * 库打不开或语句出错时：查询返回 null / 0，增删改返回 false
 */
public class SqliteTemplate {

	public SQLiteDatabase getDb(boolean writable) {
		return SimbaDatabase.getDb(writable);
	}

	/**
	 * The database stays attached to the query afterwards, so reusing the query later keeps using
	 * this handle.
	 */
	private boolean prepare(Query query, boolean writable) {
		SQLiteDatabase db = getDb(writable);
		if (db == null) {
			return false;
		}
		query.setDb(db);
		return true;
	}

	public boolean insert(Query query) {
		try {
			// SQLiteDatabase.insert returns -1 on failure. The && skips the statement entirely
			// when no database could be opened.
			return prepare(query, true) && query.insert() != -1;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public boolean replace(Query query) {
		try {
			return prepare(query, true) && query.replace() != -1;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 按where条件更新values中的列
	 */
	public boolean update(Query query) {
		try {
			if (!prepare(query, true)) {
				return false;
			}
			// The row count is dropped, so true is returned even when no row matched.
			query.update();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 按where条件删除，没有条件时删除全表；语句执行成功即返回true（即使没有删除任何行）
	 */
	public boolean delete(Query query) {
		try {
			if (!prepare(query, true)) {
				return false;
			}
			query.delete();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 第一行第一列的整数值（如count(*)），没有行时为0
	 */
	public int queryForInt(Query query) {
		Cursor cursor = null;
		try {
			if (!prepare(query, false)) {
				return 0;
			}
			cursor = query.select();
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getInt(0);
			}
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public <T> List<T> queryForList(Query query, RowMapper<T> mapper) {
		Cursor cursor = null;
		try {
			if (!prepare(query, false)) {
				// Null here tells callers the database could not be opened, while an empty list
				// means the query ran and found no rows.
				return null;
			}
			cursor = query.select();
			List<T> list = new ArrayList<T>();
			if (cursor != null) {
				int index = 0;
				// The mapper receives a zero-based row index, for example 0, 1, 2 for three rows.
				while (cursor.moveToNext()) {
					list.add(mapper.mapRow(cursor, index++));
				}
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * 第一行；没有行时把空游标交给mapper，得到mapper的空对象（不是null）
	 */
	public <T> T queryForObject(Query query, RowMapper<T> mapper) {
		return queryOne(query, mapper, false);
	}

	/**
	 * 最后一行；没有行时同queryForObject
	 */
	public <T> T queryForLastObject(Query query, RowMapper<T> mapper) {
		return queryOne(query, mapper, true);
	}

	private <T> T queryOne(Query query, RowMapper<T> mapper, boolean last) {
		Cursor cursor = null;
		try {
			if (!prepare(query, false)) {
				// Null means no database; with an empty result the mapper is still called, as the
				// Javadoc above describes.
				return null;
			}
			cursor = query.select();
			if (cursor == null) {
				return null;
			}
			if (last) {
				// The result of the move is ignored. The mapper gets the cursor wherever it ended
				// up, with its position as the row index.
				cursor.moveToLast();
			} else {
				cursor.moveToFirst();
			}
			return mapper.mapRow(cursor, cursor.getPosition());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
