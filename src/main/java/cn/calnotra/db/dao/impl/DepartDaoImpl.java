/*
 * Stores the department tree in t_depart as id, name and parent_id rows, and offers two ways to
 * remove a department from the middle of the tree. Single-row writes and lookups go through
 * sqliteTemplate, while the two bulk insert methods open the database directly from SimbaDatabase
 * and add all rows inside one transaction. Removal also changes department-user relations through
 * the relation DAO from DaoFactory, and the user cache, so those stores change together with
 * t_depart.
 */
package cn.calnotra.db.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cn.calnotra.bean.DepartBean;
import cn.calnotra.bean.DepartRelationBean;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.db.Query;
import cn.calnotra.db.RowMapper;
import cn.calnotra.db.SimbaDatabase;
import cn.calnotra.db.dao.DepartDao;
import cn.calnotra.db.table.DepartTable;

import java.util.ArrayList;
import java.util.List;

public class DepartDaoImpl extends BaseDao implements DepartDao {

	private ContentValues departToValues(DepartBean bean) {
		ContentValues cv = new ContentValues();
		cv.put("id", bean.departId);
		cv.put("name", bean.departName);
		cv.put("parent_id", bean.parentDepartId);
		return cv;
	}

	@Override
	public boolean delete() {
		Query query = new Query();
		query.from("t_depart", null);
		return sqliteTemplate.delete(query);
	}

	@Override
	public void insert(DepartBean bean) {
		Query query = new Query();
		query.into("t_depart").values(departToValues(bean));
		sqliteTemplate.insert(query);

	}

	@Override
	public void update(DepartBean bean) {
		Query query = new Query();
		// Matches by id and writes all three columns, so a changed parent_id moves the department
		// under another parent.
		query.from("t_depart", DepartTable.TABLE_COLUMNS).where("id=?", bean.departId).values(departToValues(bean));
		sqliteTemplate.update(query);
	}

	@Override
	public List<DepartBean> searchDepartByParentId(int parentDepartid) {
		Query query = new Query();
		query.from("t_depart", null).where("parent_id=?", parentDepartid);
		
		return sqliteTemplate.queryForList(query, new DepartMapper());
	}

    @Override
    public void inserts(List<DepartBean> listBean) {
        // A null list or a null database does nothing, and null entries are skipped; any exception
        // is printed and swallowed. An exception thrown inside the loop skips
        // setTransactionSuccessful, so endTransaction rolls the batch back, while
        // SQLiteDatabase.insert reports a failed row by returning -1 rather than throwing.
        try {
            if(listBean != null) {
                SQLiteDatabase db = SimbaDatabase.getDb(true);
                if(db != null) {
                    db.beginTransaction();
                    try {
                    int len = listBean.size();
                    DepartBean bean = null;
                    ContentValues cv = null;
                    for(int i = 0; i < len; i++) {
                        bean = listBean.get(i);
                        if(bean != null) {
                            cv = departToValues(bean);
                            db.insert("t_depart", null, cv);
                        }
                    }
                    db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void inserts2(List<DepartBean> listBean) {
        SQLiteDatabase db = SimbaDatabase.getDb(true);
        if(db != null) {
            SQLiteStatement sqlListStatment = null;
            try {
                // The statement is compiled once and rebound for each row, with bind positions
                // following the column list: 1 id, 2 parent_id, 3 name. executeInsert throws on a
                // failing row, the SQLException is caught after the loop, and the transaction then
                // ends without success, so the batch is rolled back.
                String sql = "insert into t_depart(id,parent_id,name) values(?,?,?)";
                sqlListStatment = db.compileStatement(sql);
                db.beginTransaction();
                int len = listBean.size();
                DepartBean bean = null;
                for(int i = 0; i < len; i++) {
                    bean = listBean.get(i);
                    sqlListStatment.bindLong(1, bean.departId);
                    sqlListStatment.bindLong(2, bean.parentDepartId);
                    sqlListStatment.bindString(3, bean.departName);
                    sqlListStatment.executeInsert();
                }
                db.setTransactionSuccessful();
            } catch(SQLException e) {
                e.printStackTrace();
            } finally {
                if(db != null) {
                    db.endTransaction();
                }
                if(sqlListStatment != null) {
                    sqlListStatment.close();
                }
            }
        }
    }

	@Override
	public DepartBean searchDepart(int departid) {
		Query query = new Query();
		query.from("t_depart", null).where("id=?", departid);
		return sqliteTemplate.queryForObject(query, new DepartMapper());
	}

	@Override
	public void deleteOneDepart(int depid, int type) {
		DepartBean bean = searchDepart(depid);
		// The parent id is read before the row is deleted, since it can no longer be looked up
		// afterwards.
		int parent = bean.parentDepartId;
		// 转移到上一级
		if (type == 1) {
			// Type 1 lifts the children one level: with department 5 under parent 2 and child 7,
			// after the call 7 sits under 2 and the relations of 5 point to 2.
			Query query = new Query();
			query.from("t_depart", null).where("id=?", depid);
			sqliteTemplate.delete(query);
			// 删除自己，需要把parentId变成parentparentId
			List<DepartBean> list_sub = DaoFactory.getInstance().getDepartDao()
					.searchDepartByParentId(depid);
			for (DepartBean b : list_sub) {
				b.parentDepartId = parent;
				update(b);
			}
			List<DepartRelationBean> list_subrela = DaoFactory.getInstance().getDepartRelationDao()
					.searchDepartRelationsByDepartId(depid);
			for (DepartRelationBean rbean : list_subrela) {
				rbean.departId = parent;
				// Each relation gets the parent's id, and depid is passed along as the department
				// it moves from.
				DaoFactory.getInstance().getDepartRelationDao().updateDepartRelation(rbean, depid);
			}

		} else if (type == 2) {
			// Removes depid and every department below it, together with their relations and
			// cached users; any other type does only the lookup.
			deleteAllDep(depid);

		}
	}

	private void deleteAllDep(int depid) {

		Query query = new Query();
		// The row is deleted before its children are searched, so a department already removed is
		// not found again; a parent_id loop such as 3 under 4 and 4 under 3 stops once both are
		// deleted.
		query.from("t_depart", null).where("id=?", depid);
		sqliteTemplate.delete(query);

		// 删除部门下的用户
		List<DepartRelationBean> list_rlbean = DaoFactory.getInstance().getDepartRelationDao()
				.searchDepartRelationsByDepartId(depid);
		// 存储userid
		List<Integer> list_userid = new ArrayList<Integer>();
		for (DepartRelationBean bean : list_rlbean) {
			// Every relation here was found by depid, so each call removes by that same department
			// id; the user ids are collected so UserCacheManager drops them in one call, which is
			// made even when the list is empty.
			DaoFactory.getInstance().getDepartRelationDao().deleteOneDepart(bean.departId);
			list_userid.add(bean.userid);
		}
		UserCacheManager.getInstance().deleteUser(list_userid);

		List<DepartBean> list_depbean = DaoFactory.getInstance().getDepartDao()
				.searchDepartByParentId(depid);

		for (DepartBean bean : list_depbean) {
			// Recursion goes one level deeper for each level of the tree, depth-first.
			deleteAllDep(bean.departId);
		}
	}

	@Override
	public List<DepartBean> searchByKey(String key) {
		Query query = new Query();
		// The key is wrapped in %, so "ale" matches any name containing it, and % or _ inside the
		// key also act as LIKE wildcards; results come highest id first.
		query.from("t_depart", null).where("name like ?", "%" + key + "%")
				.orderBy("id DESC ");
		return sqliteTemplate.queryForList(query, new DepartMapper());

	}

	private static final class DepartMapper implements RowMapper<DepartBean> {

		@Override
		public DepartBean mapRow(Cursor cursor, int rowNum) {
			DepartBean bean = new DepartBean();
			// As with the other mappers, an empty cursor leaves the bean at its defaults, ids of 0
			// and a null name, rather than returning null.
			if (cursor != null && cursor.getCount() > 0) {
				bean.departId = cursor.getInt(cursor.getColumnIndex("id"));
				bean.departName = cursor.getString(cursor
						.getColumnIndex("name"));
				bean.parentDepartId = cursor.getInt(cursor
						.getColumnIndex("parent_id"));
			}
			return bean;
		}
	}
}
