/*
 * Saves and reads friend system notices in t_friendsysmsg, looked up by a string id. insert writes
 * the whole notice through sysMsgToValues, and search reads it back by id through
 * FriendSysMsgMapper. update later records a result on notices between a given sender and receiver
 * of one type whose result is still 0. All calls go through a Query passed to the inherited
 * sqliteTemplate.
 */
package cn.calnotra.db.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;

import cn.calnotra.bean.FriendSysMsg;
import cn.calnotra.db.Query;
import cn.calnotra.db.RowMapper;
import cn.calnotra.db.dao.FriendSysMsgDao;

/**
 * 好友系统通知Dao操作实现类
 */
public class FriendSysMsgDaoImpl extends BaseDao implements FriendSysMsgDao {

    /**
     * 插入或替换
     *
     * @param fsm 原始消息Bean
     */
    @Override
    public void insert(FriendSysMsg fsm) {
        Query query = new Query();
        // replace means a notice whose key already exists is overwritten in full rather than
        // rejected.
        query.into("t_friendsysmsg").values(sysMsgToValues(fsm));
        sqliteTemplate.replace(query);
    }

    /**
     * 将系统消息中尚未处理的验证消息结果刷掉
     */
    @Override
    public void update(int senderid, int receiveid, int type, int result) {
        Query query = new Query();
        query.setTable("t_friendsysmsg");
        query.where("senderid=?", senderid);
        query.where("type=?", type);
        query.where("receiveid=?", receiveid);
        // Only rows whose result is still 0 are changed, so a notice that already has a result
        // keeps it; for example sender 4, receiver 8, type 1 and result 2 updates the pending
        // notices between them and leaves any with result 1 alone.
        query.where("result=?", 0);

        ContentValues values = new ContentValues();
        values.put("result", result);
        query.values(values);
        sqliteTemplate.update(query);
    }

    /**
     * 根据ID查询原始消息
     *
     * @param id 消息ID
     */
    @Override
    public FriendSysMsg search(String id) {
        Query query = new Query();
        query.from("t_friendsysmsg", null).where("id= ?", id);
        return sqliteTemplate.queryForObject(query, new FriendSysMsgMapper());
    }

    /**
     * 将原始消息Bean转换成ContentValues
     *
     * @param fsm 原始消息Bean
     */
    private ContentValues sysMsgToValues(FriendSysMsg fsm) {
        ContentValues values = new ContentValues();
        // Every bean field is written, including result, so the value a caller stores in
        // fsm.result is what update later compares with 0.
        values.put("id", fsm.id);
        values.put("authcontent", fsm.authContent);
        values.put("receiveid", fsm.receiveid);
        values.put("receivename", fsm.receiveName);
        values.put("receivesimbanum", fsm.receiveNum);
        values.put("senderid", fsm.senderid);
        values.put("sendername", fsm.senderName);
        values.put("sendersimbanum", fsm.senderSimbaNum);
        values.put("time", fsm.time);
        values.put("type", fsm.type);
        values.put("result", fsm.result);
        return values;
    }

    private static final class FriendSysMsgMapper implements RowMapper<FriendSysMsg> {

        @Override
        public FriendSysMsg mapRow(Cursor cursor, int rowNum) {
            FriendSysMsg fsm = new FriendSysMsg();

            // Values are read with the same kinds they were written as: time as a long, id and
            // names as strings, the rest as ints. A null or empty cursor gives a bean with default
            // fields.
            if (cursor != null && cursor.getCount() > 0) {
                fsm.id = cursor.getString(cursor.getColumnIndex("id"));
                fsm.type = cursor.getInt(cursor.getColumnIndex("type"));
                fsm.time = cursor.getLong(cursor.getColumnIndex("time"));

                fsm.receiveid = cursor.getInt(cursor.getColumnIndex("receiveid"));
                fsm.receiveName = cursor.getString(cursor.getColumnIndex("receivename"));
                fsm.receiveNum = cursor.getInt(cursor.getColumnIndex("receivesimbanum"));

                fsm.senderid = cursor.getInt(cursor.getColumnIndex("senderid"));
                fsm.senderName = cursor.getString(cursor.getColumnIndex("sendername"));
                fsm.senderSimbaNum = cursor.getInt(cursor.getColumnIndex("sendersimbanum"));

                fsm.authContent = cursor.getString(cursor.getColumnIndex("authcontent"));
                fsm.result = cursor.getInt(cursor.getColumnIndex("result"));

            }
            return fsm;
        }
    }
}
