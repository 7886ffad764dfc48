/*
 * Keeps group system messages in t_groupsysmsg. insert writes a whole GroupSysMsg through
 * sysMsgToValues using replace, search loads one back by its string id through GroupSysMsgMapper,
 * and update records the outcome of messages still pending. The mapper and sysMsgToValues share
 * the column names, so both must change together.
 */
package cn.calnotra.db.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;

import cn.calnotra.bean.GroupSysMsg;
import cn.calnotra.db.Query;
import cn.calnotra.db.RowMapper;
import cn.calnotra.db.dao.GroupSysMsgDao;

public class GroupSysMsgDaoImpl extends BaseDao implements GroupSysMsgDao
{

    @Override
    public void insert(GroupSysMsg fsm)
    {
        Query q = new Query();
        // replace overwrites a stored row that clashes on a unique key, so inserting a message
        // whose id is already present does not fail.
        q.into("t_groupsysmsg").values(sysMsgToValues(fsm));
        sqliteTemplate.replace(q);
    }

    @Override
    public void update(int adminid, int gid, int type,int result)
    {
        // Targets rows by admin id, message type and group id. For example, update(7, 12, 2, 1)
        // moves pending type 2 messages for admin 7 in group 12 to result 1, and a second
        // identical call finds none still at 0.
        Query q = new Query();
        q.setTable("t_groupsysmsg");
        q.where("adminid=?", adminid);
        q.where("type=?", type);
        q.where("groupid=?", gid);
        
        q.where("result=?", 0);// 只处理那些在result=0情况下的消息
        // Only result is written, so every other column of the matching rows keeps its stored
        // value.
        ContentValues cv = new ContentValues();
        cv.put("result", result);
        q.values(cv);
        
        sqliteTemplate.update(q);
    }
    
    /**
     * 通过id获取对象
     * @param id
     * @return
     */
    @Override
    public GroupSysMsg search(String id)
    {
        Query q = new Query();
        q.from("t_groupsysmsg", null).where("id= ?", id);
        return sqliteTemplate.queryForObject(q, new GroupSysMsgMapper());
    }

    private ContentValues sysMsgToValues(GroupSysMsg bean)
    {
        ContentValues cv = new ContentValues();
        cv.put("id", bean.id);
        cv.put("type", bean.type);
        cv.put("receiveid", bean.receiveUserId);
        cv.put("receivename", bean.receiveName);
        cv.put("receivesimbanum", bean.receiveSimbaNum);
        cv.put("adminid", bean.adminUserId);
        cv.put("adminname", bean.adminName);
        cv.put("adminsimbanum", bean.adminSimbaNum);
        cv.put("groupid", bean.groupid);
        cv.put("groupname", bean.groupName);
        cv.put("picid", bean.picid);
        cv.put("time", bean.time);
        cv.put("servid", bean.servid);
        cv.put("type", bean.type);
        cv.put("result", bean.result);

        return cv;
    }

    private static final class GroupSysMsgMapper implements RowMapper<GroupSysMsg>
    {

        @Override
        public GroupSysMsg mapRow(Cursor rs, int rowNum)
        {
            GroupSysMsg bean = new GroupSysMsg();
            // With a null or empty cursor, the bean is returned with default field values, not
            // null.
            if (rs != null && rs.getCount() > 0)
            {
                bean.id = rs.getString(rs.getColumnIndex("id"));
                bean.type = rs.getInt(rs.getColumnIndex("type"));
                bean.time = rs.getLong(rs.getColumnIndex("time"));
                bean.receiveUserId = rs.getInt(rs.getColumnIndex("receiveid"));
                bean.receiveName = rs.getString(rs.getColumnIndex("receivename"));
                bean.receiveSimbaNum = rs.getInt(rs.getColumnIndex("receivesimbanum"));

                bean.adminUserId = rs.getInt(rs.getColumnIndex("adminid"));
                bean.adminName = rs.getString(rs.getColumnIndex("adminname"));
                bean.adminSimbaNum = rs.getInt(rs.getColumnIndex("adminsimbanum"));
                bean.groupid = rs.getInt(rs.getColumnIndex("groupid"));
                bean.groupName = rs.getString(rs.getColumnIndex("groupname"));
                bean.picid = rs.getInt(rs.getColumnIndex("picid"));
                bean.servid = rs.getInt(rs.getColumnIndex("servid"));
                bean.result = rs.getInt(rs.getColumnIndex("result"));
            }

            return bean;
        }

    }

}
