/*
 * Stores system message entries in t_sysmsg, each holding an id, msgid, time and type, and pages
 * through them newest first. Writes go through sysMsgToValues with sqliteTemplate.insert and reads
 * go through SysMessageBeanMapper. The remaining methods count, delete or flag rows.
 */
package cn.calnotra.db.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;

import cn.calnotra.bean.SysMsgBean;
import cn.calnotra.db.Query;
import cn.calnotra.db.RowMapper;
import cn.calnotra.db.dao.SysMessageDao;

import java.util.List;

public class SysMessageDaoImpl extends BaseDao implements SysMessageDao
{

    private static final class SysMessageBeanMapper implements RowMapper<SysMsgBean>
        {

            @Override
            public SysMsgBean mapRow(Cursor rs, int rowNum)
            {
                SysMsgBean bean = new SysMsgBean();
                // A null or empty cursor yields a bean with default fields instead of null.
                if (rs != null && rs.getCount() > 0)
                {
                    bean.id = rs.getString(rs.getColumnIndex("id"));
                    bean.type = rs.getInt(rs.getColumnIndex("type"));
                    bean.time = rs.getLong(rs.getColumnIndex("time"));
                    bean.msgid = rs.getString(rs.getColumnIndex("msgid"));
                }

                return bean;
            }

        }

    @Override
    public void insert(SysMsgBean sysmsgbean)
    {
        Query q = new Query();
        q.into("t_sysmsg");
        q.values(sysMsgToValues(sysmsgbean));
        sqliteTemplate.insert(q);
    }
    
    public void delete(String id)
    {
        Query q = new Query();
        q.from("t_sysmsg",null).where("id = ?", id);
        sqliteTemplate.delete(q);
    }
    
    public void deleteAll()
    {
        Query q = new Query();
        q.from("t_sysmsg",null);
        sqliteTemplate.delete(q);
        
    }

    public int searchCount()
    {
        Query q = new Query();
        q.from("t_sysmsg",new String[]{"count(*)"});
        // count(*) over the whole table gives the total number of stored messages, which is 0 when
        // the table is empty.
        return sqliteTemplate.queryForInt(q);
    }

    public void updeateShow()
    {
        Query q = new Query();
        // There is no where clause, so show is set to 1 on every row at once.
        q.from("t_sysmsg",null);
        ContentValues cv = new ContentValues();
        cv.put("show", 1);
        q.values(cv);
        sqliteTemplate.update(q);
    }

    public List<SysMsgBean> search(int start, int length)
    {
        Query q = new Query();
        q.from("t_sysmsg",null);
        // LIMIT start,length skips start rows and takes length rows, so search(20, 10) returns the
        // 21st to 30th messages in descending time order.
        q.limit(String.format(" %s,%s ",start,length));
        q.orderBy("time DESC ");
        return sqliteTemplate.queryForList(q, new SysMessageBeanMapper());
    }

    private ContentValues sysMsgToValues(SysMsgBean bean)
    {
        ContentValues cv = new ContentValues();
        cv.put("id", bean.id);
        cv.put("msgid", bean.msgid);
        cv.put("time", bean.time);
        cv.put("type", bean.type);
        return cv;
    }

    /**
     * 最后插入的一条消息
     * @return
     */
    public SysMsgBean searchLastMsg()
    {
        Query q = new Query();
        q.from("t_sysmsg",null);
        // LIMIT 0,1 with time descending leaves only the newest message for queryForLastObject to
        // map.
        q.limit(String.format(" %s,%s ",0,1));
        q.orderBy("time DESC ");
        return sqliteTemplate.queryForLastObject(q, new SysMessageBeanMapper());
    }

}
