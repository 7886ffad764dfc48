/*
 * Keeps t_friendrelation, which records the friend group (fgid) each user belongs to. Batch
 * inserts run in their own transaction on the database from SimbaDatabase. Lookups, single
 * inserts, deletes and fgid updates go through Query objects handed to the inherited
 * sqliteTemplate. friendRelationToValues and FriendRelationMapper map the same two columns in each
 * direction, and the update methods change only fgid, so a user can be moved between groups
 * without rewriting the row.
 */
package cn.calnotra.db.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.calnotra.bean.FriendRelationBean;
import cn.calnotra.db.Query;
import cn.calnotra.db.RowMapper;
import cn.calnotra.db.SimbaDatabase;
import cn.calnotra.db.dao.FriendRelationDao;

import java.util.ArrayList;
import java.util.List;

public class FriendRelationDaoImpl extends BaseDao implements FriendRelationDao {

    @Override
    public void inserts(ArrayList<FriendRelationBean> list) {
        // A null list is skipped; otherwise the list is written in one transaction that rolls back
        // if any row throws, and the error is only printed.
        if (list != null) {
            try {
                SQLiteDatabase db = SimbaDatabase.getDb(true);
                if (db != null) {
                    db.beginTransaction();
                    try {
                    FriendRelationBean friendRelation = null;
                    int size = list.size();
                    for (int i = 0; i < size; i++) {
                        friendRelation = list.get(i);
                        // replace overwrites an existing row that conflicts on a unique key
                        // instead of failing.
                        db.replace("t_friendrelation", null, friendRelationToValues(friendRelation));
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

    @Override
    public void delete() {
        // No where condition is set, so every user-to-group row is targeted.
        Query query = new Query();
        query.from("t_friendrelation", null);
        sqliteTemplate.delete(query);

    }

    @Override
    public List<FriendRelationBean> search(int fgid) {
        Query query = new Query();
        query.from("t_friendrelation", null)
                .where("fgid=?", fgid);
        return sqliteTemplate.queryForList(query, new FriendRelationMapper());

    }

    private ContentValues friendRelationToValues(FriendRelationBean fr) {
        ContentValues values = new ContentValues();
        values.put("fgid", fr.fgid);
        values.put("userid", fr.userId);
        return values;
    }

    @Override
    public FriendRelationBean searchByUserId(long userId) {
        Query query = new Query();
        query.from("t_friendrelation", null)
                .where("userid=?", userId);
        return sqliteTemplate.queryForObject(query, new FriendRelationMapper());
    }

    @Override
    public void insert(FriendRelationBean fr) {
        Query query = new Query();
        query.into("t_friendrelation")
                .values(friendRelationToValues(fr));
        sqliteTemplate.replace(query);
    }

    @Override
    public void deleteByUserId(int userId) {
        Query query = new Query();
        query.from("t_friendrelation", null);
        query.where("userid = ? ", userId);
        sqliteTemplate.delete(query);
    }

    @Override
    public void updateFriendRelationFgid(int oldFgid, int newFgid) {
        Query query = new Query();
        query.setTable("t_friendrelation");
        query.where("fgid = ?", oldFgid);

        ContentValues values = new ContentValues();
        values.put("fgid", newFgid);
        query.values(values);
        sqliteTemplate.update(query);
    }

    @Override
    public void updateFriendRelation(int userid, int oldFgid, int newFgid) {
        Query query = new Query();
        query.setTable("t_friendrelation");
        query.where("fgid = ?", oldFgid);
        query.where("userid = ?", userid);

        ContentValues values = new ContentValues();
        values.put("fgid", newFgid);
        query.values(values);
        sqliteTemplate.update(query);

    }

    @Override
    public void updateFriendRelation(int userid, int newFgid) {
        Query query = new Query();
        query.setTable("t_friendrelation");
        query.where("userid = ?", userid);

        ContentValues values = new ContentValues();
        values.put("fgid", newFgid);
        query.values(values);
        sqliteTemplate.update(query);

    }

    private static final class FriendRelationMapper implements RowMapper<FriendRelationBean> {

        @Override
        public FriendRelationBean mapRow(Cursor cursor, int rowNum) {
            FriendRelationBean friendRelation = new FriendRelationBean();

            // A null or empty cursor yields a bean with default fields rather than null.
            if (cursor != null && cursor.getCount() > 0) {
                friendRelation.fgid = cursor.getInt(cursor.getColumnIndex("fgid"));
                friendRelation.userId = cursor.getInt(cursor.getColumnIndex("userid"));
            }
            return friendRelation;
        }
    }
}
