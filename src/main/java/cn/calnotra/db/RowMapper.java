/*
 * Turns the row a Cursor currently points at into one T object.
 */
package cn.calnotra.db;

import android.database.Cursor;

/**
 * 游标帮助类
 * 
 *
 */
public interface RowMapper<T> 
{

	public T mapRow(Cursor cursor, int index);
}
