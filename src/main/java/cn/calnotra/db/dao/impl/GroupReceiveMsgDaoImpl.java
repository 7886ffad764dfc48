/*
 * Saves per-group message receiving settings in t_groupreceivemsg, one row per group id with a
 * receive value. insert writes the row through the inherited sqliteTemplate using replace, and
 * search reads the setting back by gid through GroupReceiveMsgBeanMapper.
 */
package cn.calnotra.db.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;

import cn.calnotra.bean.GroupReceiveMsgBean;
import cn.calnotra.db.Query;
import cn.calnotra.db.RowMapper;
import cn.calnotra.db.dao.GroupReceiveMsgDao;

/**
 * 群消息过滤设置数据库操作，Dao操作实现类
 */
public class GroupReceiveMsgDaoImpl extends BaseDao implements GroupReceiveMsgDao {

    @Override
    public void insert(GroupReceiveMsgBean grm) {
        Query query = new Query();
        query.into("t_groupreceivemsg");
        query.values(groupReceiveMsgToValues(grm));
        // replace means saving a setting for a group whose key already exists overwrites the old
        // value.
        sqliteTemplate.replace(query);
    }


    @Override
    public GroupReceiveMsgBean search(int gid) {
        Query query = new Query();
        query.from("t_groupreceivemsg", null)
                .where("gid = ?", gid);
        return sqliteTemplate.queryForObject(query, new GroupReceiveMsgBeanMapper());
    }

    /**
     * 将群接收消息Bean转换成ContentValues
     *
     * @param groupReceiveMsg 群接收消息Bean
     */
    private ContentValues groupReceiveMsgToValues(GroupReceiveMsgBean groupReceiveMsg) {
        ContentValues values = new ContentValues();
        // The bean's groupid field is stored in the gid column, which search filters on and the
        // mapper reads back.
        values.put("gid", groupReceiveMsg.groupid);
        values.put("receive", groupReceiveMsg.receive);
        return values;
    }

    private static final class GroupReceiveMsgBeanMapper implements RowMapper<GroupReceiveMsgBean> {

        @Override
        public GroupReceiveMsgBean mapRow(Cursor cursor, int rownum) {
            GroupReceiveMsgBean groupReceiveMsg = new GroupReceiveMsgBean();

            // For a null or empty cursor the mapper returns a bean with default values instead of
            // null.
            if (cursor != null && cursor.getCount() > 0) {
                groupReceiveMsg.groupid = cursor.getInt(cursor.getColumnIndex("gid"));
                groupReceiveMsg.receive = cursor.getInt(cursor.getColumnIndex("receive"));
            }
            return groupReceiveMsg;
        }
    }
}
