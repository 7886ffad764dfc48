/*
 * Keeps the friend groups table t_friendgroup, where each row pairs a group id with a group name.
 * The batch insert opens the writable database from SimbaDatabase and writes inside its own
 * transaction. Every other method builds a Query and passes it to the inherited sqliteTemplate.
 * friendGroupToValues and FriendGroupMapper are the two ends of the same two-column mapping.
 */
package cn.calnotra.db.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.calnotra.bean.FriendGroupBean;
import cn.calnotra.db.Query;
import cn.calnotra.db.RowMapper;
import cn.calnotra.db.SimbaDatabase;
import cn.calnotra.db.dao.FriendGroupDao;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友分组数据库操作，Dao操作实现类
 */
public class FriendGroupDaoImpl extends BaseDao implements FriendGroupDao {

    /**
     * 批量插入
     *
     * @param list 需要插入的数据
     */
    @Override
    public void inserts(ArrayList<FriendGroupBean> list) {
        // A null list does nothing; an empty list commits an empty transaction.
        if (list != null) {
            try {
                SQLiteDatabase db = SimbaDatabase.getDb(true);
                if (db != null) {
                    db.beginTransaction();
                    try {
                    FriendGroupBean friendGroup = null;
                    int size = list.size();
                    for (int i = 0; i < size; i++) {
                        friendGroup = list.get(i);
                        // replace overwrites a row that conflicts on a unique key instead of being
                        // rejected. A null element throws inside friendGroupToValues, which rolls
                        // back the whole batch, and the outer catch only prints it.
                        db.replace("t_friendgroup", null, friendGroupToValues(friendGroup));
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
     * 删除
     */
    @Override
    public void delete() {
        Query query = new Query();
        query.from("t_friendgroup", null);
        sqliteTemplate.delete(query);

    }

    /**
     * 查询所有好友分组
     */
    @Override
    public List<FriendGroupBean> search() {
        Query query = new Query();
        query.from("t_friendgroup", null);
        return sqliteTemplate.queryForList(query, new FriendGroupMapper());
    }

    /**
     * 将好友分组Bean转换成ContentValues
     *
     * @param friendGroup 好友分组Bean
     * @return ContentValues
     */
    private ContentValues friendGroupToValues(FriendGroupBean friendGroup) {
        ContentValues values = new ContentValues();
        values.put("fgid", friendGroup.fgId);
        values.put("groupname", friendGroup.groupName);
        return values;
    }

    /**
     * 根据组名查找组
     *
     * @param name 组名
     * @return FriendGroupBean
     */
    @Override
    public FriendGroupBean searchFriendGroupByName(String name) {
        Query query = new Query();
        query.from("t_friendgroup", null);
        // Matches the exact name; when several groups share it, which row comes back is decided by
        // queryForObject.
        query.where("groupname =? ", name);

        return sqliteTemplate.queryForObject(query, new FriendGroupMapper());
    }

    /**
     * 插入或更新一个组
     *
     * @param fgb 好友组Bean
     */
    @Override
    public void insert(FriendGroupBean fgb) {
        Query query = new Query();
        query.into("t_friendgroup");
        query.values(friendGroupToValues(fgb));
        // Going through replace makes this insert-or-update: a row with an existing key is
        // overwritten with the new name rather than added a second time.
        sqliteTemplate.replace(query);
    }

    /**
     * 根据组ID删除
     *
     * @param fgid 组ID
     */
    @Override
    public void deleteByFgid(int fgid) {
        Query query = new Query();
        query.from("t_friendgroup", null);
        query.where("fgid =? ", fgid);
        sqliteTemplate.delete(query);
    }

    /**
     * 更新好友分组名
     *
     * @param fgid 组ID
     * @param name 组名
     */
    @Override
    public void updateFriendGroup(int fgid, String name) {
        Query query = new Query();
        query.setTable("t_friendgroup");
        // Only groupname is written, so the group id of the matched row stays as it is.
        query.where("fgid = ?", fgid);

        ContentValues values = new ContentValues();
        values.put("groupname", name);
        query.values(values);
        sqliteTemplate.update(query);
    }

    private static final class FriendGroupMapper implements RowMapper<FriendGroupBean> {

        @Override
        public FriendGroupBean mapRow(Cursor cursor, int rowNum) {
            FriendGroupBean friendGroup = new FriendGroupBean();

            // A null or empty cursor yields a bean with default fields rather than null.
            if (cursor != null && cursor.getCount() > 0) {
                friendGroup.fgId = cursor.getInt(cursor.getColumnIndex("fgid"));
                friendGroup.groupName = cursor.getString(cursor.getColumnIndex("groupname"));
            }
            return friendGroup;
        }
    }
}
