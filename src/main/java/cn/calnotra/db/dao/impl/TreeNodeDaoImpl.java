/*
 * Keeps a flat table t_treenode of organisation tree nodes. Each row is tied to a parent through
 * parent_deaprtid and a level, and orderid gives the order among siblings. Two batch loaders fill
 * the table: one replaces rows from ContentValues, the other runs a precompiled insert statement.
 * Lookups read rows back through the nested TreeNodeMapper. delete() removes every row of the
 * table.
 */
package cn.calnotra.db.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cn.calnotra.bean.TreeNodeBean;
import cn.calnotra.db.Query;
import cn.calnotra.db.RowMapper;
import cn.calnotra.db.SimbaDatabase;
import cn.calnotra.db.dao.TreeNodeDao;

import java.util.List;

public class TreeNodeDaoImpl extends BaseDao implements TreeNodeDao {

	
	
	/**
	 * Does nothing for a null list or when SimbaDatabase returns no database. All rows go in one
	 * transaction: an exception in any replace skips setTransactionSuccessful, so endTransaction
	 * rolls the batch back and the error is only logged.
	 */
	@Override
	public void inserts(List<TreeNodeBean> list) {
		if(list != null){
			try {
				SQLiteDatabase db = SimbaDatabase.getDb(true);
				
				if (db != null) {
					db.beginTransaction();
					try {
					int len = list.size();
					for (int i = 0; i < len; i++) {
						TreeNodeBean treeNode = list.get(i);
						ContentValues cv = treeNodeToValues(treeNode);
						db.replace("t_treenode", null, cv);
					}
					db.setTransactionSuccessful();
					} finally {
						db.endTransaction();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Compiles the insert once and rebinds its nine parameters for each node, so no ContentValues
	 * is built per row. Unlike inserts it uses plain insert, so a row that clashes with a unique
	 * key is not overwritten. A SQLException is logged, and because setTransactionSuccessful is
	 * then skipped, endTransaction in finally rolls back every row of the batch. The statement is
	 * closed in finally as well.
	 */
	@Override
	public void inserts2(List<TreeNodeBean> list) {
		SQLiteDatabase db = SimbaDatabase.getDb(true);
		
		if (db != null) {
			SQLiteStatement sqlListStatment = null;
			try {
				// The column order here must match the bind indexes below, from 1 for companyid to
				// 9 for userid.
				String sql =  "insert into t_treenode(companyid,departid,level,name,orderid,parent_deaprtid,type,usercount,userid)  values(?,?,?,?,?,?,?,?,?)";
				sqlListStatment = db.compileStatement(sql);
				db.beginTransaction();
				
				int len = list.size();
				for (int i = 0; i < len; i++) {
					TreeNodeBean treeNode = list.get(i);
					
					sqlListStatment.bindLong(1, treeNode.companyId);
					sqlListStatment.bindLong(2, treeNode.departId);
					sqlListStatment.bindLong(3, treeNode.level);
					sqlListStatment.bindString(4, treeNode.nodeName);
					sqlListStatment.bindLong(5, treeNode.order);
					sqlListStatment.bindLong(6, treeNode.parentDepartId);
					sqlListStatment.bindLong(7, treeNode.type);
					sqlListStatment.bindLong(8, treeNode.userCount);
					sqlListStatment.bindLong(9, treeNode.userId);
					
					sqlListStatment.executeInsert();
				}
				db.setTransactionSuccessful();
				
				
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.endTransaction();
				}
				if (sqlListStatment != null) {
					sqlListStatment.close();
				}

			}
		}
	}

	@Override
	public List<TreeNodeBean> searchTreeNodeByParentDepartId(int parentDepartId,int level) {
		Query query = new Query();
		query.from("t_treenode", null);
		query.where("parent_deaprtid =?",parentDepartId);
		query.where("level =?",level);
		// Children of one parent at one level come back in sibling order, lowest orderid first.
		query.orderBy("orderid ASC");
		
		return sqliteTemplate.queryForList(query, new TreeNodeMapper());
	}

	@Override
	public void delete() {
		Query query = new Query();
		query.from("t_treenode", null);
		sqliteTemplate.delete(query);
	}

	@Override
	public TreeNodeBean searchTreeNodeBean(int companyId,int departId,int parentDepartId,int type,int level) {
		
		Query query = new Query();
		query.from("t_treenode", null);
		query.where("companyid =?",companyId);
		query.where("departid =?",departId);
		query.where("parent_deaprtid =?",parentDepartId);
		query.where("type =?",type);
		query.where("level =?",level);
		query.orderBy("orderid ASC ");

		return sqliteTemplate.queryForObject(query, new TreeNodeMapper());
		
	}

	private ContentValues treeNodeToValues(TreeNodeBean treeNode) {
		ContentValues v = new ContentValues();
		
		v.put("companyid", treeNode.companyId);
		v.put("departid", treeNode.departId);
		v.put("userid", treeNode.userId);
		v.put("level", treeNode.level);
		v.put("name", treeNode.nodeName);
		v.put("type", treeNode.type);
		v.put("parent_deaprtid", treeNode.parentDepartId);
		v.put("usercount", treeNode.userCount);
		v.put("orderid", treeNode.order);
		
		return v;
	}

	private static final class TreeNodeMapper implements RowMapper<TreeNodeBean> {
		
		@Override
		public TreeNodeBean mapRow(Cursor cursor, int rowNum) {
			TreeNodeBean node = new TreeNodeBean();
			// A null or empty cursor still yields a bean whose fields keep their defaults, so the
			// mapper gives a blank node rather than null.
			if (null != cursor && cursor.getCount() > 0) {
			
				node.companyId = cursor.getInt(cursor.getColumnIndex("companyid"));
				node.departId = cursor.getInt(cursor.getColumnIndex("departid"));
				node.userId = cursor.getInt(cursor.getColumnIndex("userid"));
				node.level = cursor.getInt(cursor.getColumnIndex("level"));
				node.nodeName = cursor.getString(cursor.getColumnIndex("name"));
				node.type = cursor.getInt(cursor.getColumnIndex("type"));
				node.userCount = cursor.getInt(cursor.getColumnIndex("usercount"));
				node.parentDepartId = cursor.getInt(cursor.getColumnIndex("parent_deaprtid"));
				node.order = cursor.getInt(cursor.getColumnIndex("orderid"));
			}
			return node;
		}
	}

	@Override
	public TreeNodeBean searchTreeNodeByDepartid(int departid) {
		Query query = new Query();
		query.from("t_treenode", null);
		query.where("departid =?",departid);
		query.orderBy("orderid ASC");

		return sqliteTemplate.queryForObject(query, new TreeNodeMapper());
	}

	@Override
	public List<TreeNodeBean> searchTreeNodeByDepartids(String[] departids) {
		// A null or empty id array returns null rather than an empty list, so callers must check
		// for null.
		if(departids == null || departids.length == 0){
			return null;
		}
		
		Query query = new Query();
		query.from("t_treenode", null);
		// Builds one placeholder per id: the first ? plus ",?" for each further id. Three ids give
		// "?,?,?", so the clause becomes departid in (?,?,?) with the array as the bound
		// arguments.
		StringBuilder marks = new StringBuilder("?");
		for (int i = 1; i < departids.length; i++) {
			marks.append(",?");
		}
		query.where("departid in (" + marks + ")",departids);
		return sqliteTemplate.queryForList(query, new TreeNodeMapper());
	}

}
