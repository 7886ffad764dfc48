/*
 * Stores group records in t_group, each identified by gid and carrying name, type, version and
 * profile fields. Batch inserts open SimbaDatabase's writable database and replace rows inside one
 * transaction; the other methods build Query objects for the inherited sqliteTemplate.
 * groupToValues writes the twelve columns that GroupMapper reads back. SimpleGroupMapper fills
 * only gid, name, pic and type for the keyword search, so beans from searchByKey keep defaults in
 * their other fields.
 */
package cn.calnotra.db.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.calnotra.bean.GroupBean;
import cn.calnotra.db.Query;
import cn.calnotra.db.RowMapper;
import cn.calnotra.db.SimbaDatabase;
import cn.calnotra.db.dao.GroupDao;

import java.util.ArrayList;
import java.util.List;

public class GroupDaoImpl extends BaseDao implements GroupDao {

    @Override
    public GroupBean searchById(int groupId) {
        // Asks for one group by gid; the orderBy only matters if more than one row carries that
        // gid.
        Query query = new Query();
        query.from("t_group")
                .where("gid =? ", groupId)
                .orderBy("groupname DESC  ");

        return sqliteTemplate.queryForObject(query, new GroupMapper());
    }

    @Override
    public void inserts(ArrayList<GroupBean> list) {
        // A null list is skipped; any exception rolls back the whole batch and is only printed, so
        // the caller cannot tell whether the groups were saved.
        if (list != null) {
            try {
                SQLiteDatabase db = SimbaDatabase.getDb(true);
                if (db != null) {
                    db.beginTransaction();
                    try {
                    GroupBean groupBean = null;
                    int size = list.size();
                    for (int i = 0; i < size; i++) {
                        groupBean = list.get(i);
                        // replace overwrites a row whose key already exists instead of failing on
                        // it.
                        db.replace("t_group", null, groupToValues(groupBean));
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
    public void update(GroupBean bean) {
        // All twelve columns, gid included, are rewritten for the row whose gid equals bean.gid,
        // so fields left unset in the bean replace stored values with their defaults.
        Query query = new Query();
        query.into("t_group").values(groupToValues(bean));
        query.where("gid = ?", bean.gid);
        sqliteTemplate.update(query);
    }

    @Override
    public void insert(GroupBean group) {
        // Insert or replace: a group whose key already exists is overwritten in full.
        Query query = new Query();
        query.into("t_group").values(groupToValues(group));
        sqliteTemplate.replace(query);
    }

    @Override
    public List<GroupBean> searchByType(int type) {
        Query query = new Query();
        // The two orderBy calls ask for group name first and gid second, both descending.
        query.from("t_group")
                .where("type =? ", type)
                .orderBy("groupname DESC  ")
                .orderBy("gid DESC ");
        return sqliteTemplate.queryForList(query, new GroupMapper());
    }

    @Override
    public void delete() {
        Query query = new Query();
        // No where condition is set, so the query names every group row.
        query.from("t_group");
        sqliteTemplate.delete(query);
    }

    @Override
    public List<GroupBean> searchByKey(String key) {
        // The key is wrapped in % on both sides: key "ab" becomes the pattern %ab%, matching any
        // group name that contains ab.
        Query query = new Query();
        // 关键字作为参数绑定，避免拼接进SQL
        query.from("t_group", null)
                .where("groupname like ?", "%" + key + "%")
                .orderBy("type DESC ");
        // Results are ordered by type descending and mapped with SimpleGroupMapper, so only four
        // fields of each bean are filled.
        return sqliteTemplate.queryForList(query, new SimpleGroupMapper());
    }

    /**
     * 将群Bean转换为ContentValues
     *
     * @param group 群Bean
     */
    private ContentValues groupToValues(GroupBean group) {
        // This column list must stay in step with GroupMapper: pic, tdbs, type and auth_flag are
        // read back with getInt, the others with getString.
        ContentValues values = new ContentValues();
        values.put("gid", group.gid);
        values.put("groupname", group.groupName);
        values.put("auth_flag", group.auth_flag);
        values.put("broadcast", group.broadcast);
        values.put("clan_buddy_version", group.clan_buddy_version);
        values.put("memo", group.memo);
        values.put("pic", group.pic);
        values.put("synopsis", group.synopsis);
        values.put("tdbs", group.tdbs);
        values.put("type", group.type);
        values.put("ver", group.ver);
        values.put("creator", group.creator);

        return values;
    }

    @Override
    public void deleteByGid(int gid) {
        Query query = new Query();
        query.from("t_group").where("gid = ?", gid);
        sqliteTemplate.delete(query);
    }

    /**
     * Full mapping used by searchById and searchByType; a null or empty cursor gives a bean with
     * default fields.
     */
    private static final class GroupMapper implements RowMapper<GroupBean> {

        @Override
        public GroupBean mapRow(Cursor cursor, int rownum) {
            GroupBean group = new GroupBean();
            if (cursor != null && cursor.getCount() > 0) {
                group.gid = cursor.getInt(cursor.getColumnIndex("gid"));
                group.groupName = cursor.getString(cursor.getColumnIndex("groupname"));
                group.auth_flag = cursor.getInt(cursor.getColumnIndex("auth_flag"));
                group.broadcast = cursor.getString(cursor.getColumnIndex("broadcast"));
                group.clan_buddy_version = cursor.getString(cursor.getColumnIndex("clan_buddy_version"));
                group.creator = cursor.getString(cursor.getColumnIndex("creator"));
                group.memo = cursor.getString(cursor.getColumnIndex("memo"));
                group.pic = cursor.getInt(cursor.getColumnIndex("pic"));
                group.synopsis = cursor.getString(cursor.getColumnIndex("synopsis"));
                group.tdbs = cursor.getInt(cursor.getColumnIndex("tdbs"));
                group.type = cursor.getInt(cursor.getColumnIndex("type"));
                group.ver = cursor.getString(cursor.getColumnIndex("ver"));
            }
            return group;
        }
    }


    /**
     * Lighter mapping for the keyword search: it reads only gid, groupname, pic and type and
     * leaves the rest of the bean at defaults.
     */
    private static final class SimpleGroupMapper implements RowMapper<GroupBean> {

        @Override
        public GroupBean mapRow(Cursor cursor, int rownum) {
            GroupBean group = new GroupBean();

            if (cursor != null && cursor.getCount() > 0) {
                group.gid = cursor.getInt(cursor.getColumnIndex("gid"));
                group.groupName = cursor.getString(cursor.getColumnIndex("groupname"));
                group.pic = cursor.getInt(cursor.getColumnIndex("pic"));
                group.type = cursor.getInt(cursor.getColumnIndex("type"));
            }
            return group;
        }
    }
}
