/*
 * Stores and reads department membership rows in t_departrelation, each tying a user to a
 * department within a company, with a sort value. Batch writes open the writable database from
 * SimbaDatabase and run their own transaction. Lookups, the update and the deletes build a Query
 * and hand it to the sqliteTemplate inherited from BaseDao. departToValues maps bean fields to
 * columns for writing and DepartRelationMapper maps them back when reading, so a column rename
 * must be made in both and in the SQL text of inserts2.
 */
package cn.calnotra.db.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cn.calnotra.bean.DepartRelationBean;
import cn.calnotra.db.Query;
import cn.calnotra.db.RowMapper;
import cn.calnotra.db.SimbaDatabase;
import cn.calnotra.db.dao.DepartRelationDao;

import java.util.List;

/**
 * 部门好友关系数据库操作，Dao操作实现类
 */
public class DepartReationDaoImpl extends BaseDao implements DepartRelationDao {
    /**
     * 删除
     */
    @Override
    public void delete() {
        // With no where condition the query names the whole table, so every relation row is
        // targeted, not just one department's.
        Query query = new Query();
        query.from("t_departrelation", null);
        sqliteTemplate.delete(query);

    }

    /**
     * 批量插入
     *
     * @param list 需要插入的数据列表
     */
    @Override
    public void inserts(List<DepartRelationBean> list) {
        // A null list is ignored without touching the database; an empty list still opens and
        // commits an empty transaction.
        if (list != null) {
            try {
                SQLiteDatabase db = SimbaDatabase.getDb(true);
                if (db != null) {
                    // The loop runs inside one transaction so the rows are written together; if
                    // anything throws before setTransactionSuccessful, endTransaction rolls the
                    // batch back and the outer catch only prints the error, so the caller is not
                    // told.
                    db.beginTransaction();
                    try {
                        DepartRelationBean departRelation = null;
                        int size = list.size();
                        for (int i = 0; i < size; i++) {
                            departRelation = list.get(i);
                            // Null elements are skipped. SQLiteDatabase.insert reports a failing
                            // row by returning -1 rather than throwing, so a row rejected by a
                            // table constraint is dropped while the rest of the batch still
                            // commits.
                            if (departRelation != null)
                                db.insert("t_departrelation", null, departToValues(departRelation));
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
     * Gives the same rows as inserts but through one precompiled statement reused for every row,
     * which avoids building ContentValues and reparsing the SQL for each element.
     */
    @Override
    public void inserts2(List<DepartRelationBean> list) {
        String sql = "insert into t_departrelation(depart_id,company_id,user_id,orderid) values(?,?,?,?)";
        SQLiteStatement sqlListStatment = null;

        SQLiteDatabase db = SimbaDatabase.getDb(true);
        if (db != null) {
            try {
                sqlListStatment = db.compileStatement(sql);
                db.beginTransaction();
                DepartRelationBean departRelation;
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    departRelation = list.get(i);
                    // Bind indexes 1 to 4 follow the column order in the SQL text (depart_id,
                    // company_id, user_id, orderid), so reordering either side must be mirrored in
                    // the other.
                    sqlListStatment.bindLong(1, departRelation.departId);
                    sqlListStatment.bindLong(2, departRelation.companyid);
                    sqlListStatment.bindLong(3, departRelation.userid);
                    sqlListStatment.bindLong(4, departRelation.order);
                    // executeInsert throws on a rejected row, so unlike inserts one bad row stops
                    // the loop; the catch then skips setTransactionSuccessful and the finally
                    // rolls back every row of the batch.
                    sqlListStatment.executeInsert();
                }
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                // The transaction is ended before the statement is closed, and both run whether or
                // not the loop finished.
                if (db != null) db.endTransaction();
                if (sqlListStatment != null) sqlListStatment.close();
            }
        }
    }

    /**
     * 将部门好友关系Bean转换成ContentValues
     *
     * @param depart 部门好友关系Bean
     */
    private ContentValues departToValues(DepartRelationBean depart) {
        ContentValues values = new ContentValues();
        values.put("company_id", depart.companyid);
        values.put("depart_id", depart.departId);
        values.put("user_id", depart.userid);
        values.put("orderid", depart.order);
        return values;
    }

    /**
     * 按部门查询关系
     *
     * @param departid 部门ID
     */
    @Override
    public List<DepartRelationBean> searchDepartRelationsByDepartId(int departid) {
        Query query = new Query();
        // The result is sorted by orderid ascending, so members with smaller orderid values come
        // first.
        query.from("t_departrelation", null)
                .where("depart_id=?", departid)
                .orderBy("orderid ASC ");
        return sqliteTemplate.queryForList(query, new DepartRelationMapper());
    }

    /**
     * 按用户查询关系
     *
     * @param userid 用户ID
     */
    @Override
    public List<DepartRelationBean> searchDepartRelationsByUserId(int userid) {
        Query query = new Query();
        query.from("t_departrelation", null)
                .where("user_id=?", userid);
        return sqliteTemplate.queryForList(query, new DepartRelationMapper());
    }

    /**
     * 查询关系
     *
     * @param departid 部门ID
     * @param userid   用户ID
     */
    @Override
    public DepartRelationBean searchDepartRelation(int departid, int userid) {
        Query query = new Query();
        query.from("t_departrelation", null)
                .where("depart_id=?", departid)
                .where("user_id=?", userid);
        return sqliteTemplate.queryForObject(query, new DepartRelationMapper());
    }

    /**
     * 修改关系，用户可在部门之间移动
     *
     * @param bean        部门好友关系Bean
     * @param olddepartid 原部门ID
     */
    @Override
    public void updateDepartRelation(DepartRelationBean bean, int olddepartid) {
        // The row is found by its old department plus user and company, then all four columns are
        // overwritten from the bean; for example user 7 in department 3 with bean.departId 5 ends
        // up with depart_id 5 and the bean's orderid.
        Query query = new Query();
        query.from("t_departrelation", null);
        query.where("depart_id=?", olddepartid)
                .where("user_id=?", bean.userid)
                .where("company_id=?", bean.companyid)
                .values(departToValues(bean));
        sqliteTemplate.update(query);
    }

    /**
     * 根据部门ID删除
     *
     * @param departid 部门ID
     */
    @Override
    public boolean deleteOneDepart(int departid) {
        // Removes every user link of the department and returns whatever sqliteTemplate.delete
        // reports.
        Query query = new Query();
        query.from("t_departrelation", null)
                .where("depart_id=?", departid);
        return sqliteTemplate.delete(query);
    }

    /**
     * 根据部门ID、好友ID删除关系
     *
     * @param departid 部门ID
     * @param userid   用户ID
     */
    @Override
    public boolean deleteOneDepartUser(int departid, int userid) {
        Query query = new Query();
        query.from("t_departrelation", null)
                .where("depart_id=?", departid)
                .where("user_id=?", userid);
        return sqliteTemplate.delete(query);
    }

    /**
     * 根据好友ID删除部门好友关系
     *
     * @param userid 好友ID
     */
    @Override
    public boolean deleteOneUser(int userid) {
        Query query = new Query();
        query.from("t_departrelation", null)
                .where("user_id=?", userid);
        return sqliteTemplate.delete(query);
    }


    /**
     * Turns one cursor row into a bean by looking columns up by name; the rownum argument is not
     * used.
     */
    private static final class DepartRelationMapper implements RowMapper<DepartRelationBean> {

        @Override
        public DepartRelationBean mapRow(Cursor cursor, int rownum) {
            DepartRelationBean depart = new DepartRelationBean();

            // For a null or empty cursor it returns a bean with default field values instead of
            // null.
            if (cursor != null && cursor.getCount() > 0) {
                depart.companyid = cursor.getInt(cursor.getColumnIndex("company_id"));
                depart.departId = cursor.getInt(cursor.getColumnIndex("depart_id"));
                depart.userid = cursor.getInt(cursor.getColumnIndex("user_id"));
                depart.order = cursor.getInt(cursor.getColumnIndex("orderid"));
            }
            return depart;
        }
    }
}
