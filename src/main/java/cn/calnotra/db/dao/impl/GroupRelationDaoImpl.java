/*
 * Reads and writes group-membership rows of the t_grouprelation table, one row per gid and userid
 * pair, each carrying nbr, sex, person_label, popedom_flag and username. Single-row and bulk
 * writes go straight to the SQLiteDatabase from SimbaDatabase.getDb(true) inside a transaction,
 * using replace, which overwrites a row that clashes on a unique key instead of failing. Every
 * other method builds a Query and hands it to the inherited sqliteTemplate. groupRelationToValues
 * and GroupRelationMapper are the two halves of the same column mapping, so a column added to one
 * must be added to the other.
 */
package cn.calnotra.db.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.calnotra.bean.GroupRelationBean;
import cn.calnotra.db.Query;
import cn.calnotra.db.RowMapper;
import cn.calnotra.db.SimbaDatabase;
import cn.calnotra.db.dao.GroupRelationDao;

import java.util.List;

public class GroupRelationDaoImpl extends BaseDao implements GroupRelationDao
{

    
    /**
     * The Query has no where clause, so every membership row of every group is removed.
     */
    @Override
    public void delete()
    {
        Query q = new Query();
        q.from("t_grouprelation", null);
        sqliteTemplate.delete(q);
    }

    @Override
    public void delete(int gid, int userid)
    {
        Query q = new Query();
        // Both ids are turned into strings because they are passed as SQL bind arguments, and the
        // row is removed only when gid and userid both match.
        q.from("t_grouprelation", null).where("gid = ? AND userid = ?", new String[]{gid+"", userid+""});
        sqliteTemplate.delete(q);
    }
    
    @Override
    public void deleteByGid(int gid)
    {
        Query q = new Query();
        // Removes every member row of one group, whatever the userid.
        q.from("t_grouprelation", null).where("gid = ?", gid+"");
        sqliteTemplate.delete(q);
    }

    @Override
    public void inserts(List<GroupRelationBean> list)
    {
        // A null list does nothing, but an empty list still opens and commits an empty
        // transaction.
        if(list == null)
        {
            return;
        }
        
        // 开启事务
        try
        {
            // When no writable database is returned, nothing is written and the caller is not
            // told.
            SQLiteDatabase database = SimbaDatabase.getDb(true);
            if (null != database)
            {
                // One transaction around the loop makes the batch all-or-nothing: if any replace
                // throws, setTransactionSuccessful is never reached and endTransaction rolls every
                // row back.
                database.beginTransaction();
                try
                {
                int len = list.size();
                for(int i=0;i<len;i++)
                {
                    GroupRelationBean bean = list.get(i);
                    // replace inserts the row or overwrites one that clashes on a unique
                    // constraint, so re-sending the same member list does not fail.
                    database.replace("t_grouprelation", null, groupRelationToValues(bean));
                }
    
                database.setTransactionSuccessful();
                }
                finally
                {
                    // This is in finally so the transaction is always ended, and it commits only
                    // if setTransactionSuccessful ran.
                    database.endTransaction();
                }
            }
        }
        catch(Exception e)
        {
            // Failures are logged and swallowed, so a caller cannot tell a rolled-back batch from
            // a committed one.
            e.printStackTrace();
        }
    }

    /**
     * 通过gid查询群成员关系
     * 
     * @param gid
     * @return
     */
    @Override
    public List<GroupRelationBean> searchByGid(int gid)
    {
        Query q = new Query();
        q.from("t_grouprelation", null).where("gid=?", gid);
        return sqliteTemplate.queryForList(q, new GroupRelationMapper());
    }
    
    /**
     * 获取群组人数
     * @param gid
     * @return
     */
    public int searchByMemberCount(int gid){
    	Query q = new Query();
    	// Selects count(*) instead of rows, so queryForInt gets the member total of the group,
    	// which is 0 for a group with no rows.
    	q.from("t_grouprelation",new String[]{"count(*)"});
    	q.where("gid=?", gid);
    	return sqliteTemplate.queryForInt(q);
    }
    

    public List<GroupRelationBean> searchByUserid(int userid)
    {
        Query q = new Query();
        // Lists every group membership of one user, with one bean per group.
        q.from("t_grouprelation", null).where("userid=?", userid);
        return sqliteTemplate.queryForList(q, new GroupRelationMapper());
    }

    /**
     * Turns the current cursor row into a GroupRelationBean. The column names must match those
     * written by groupRelationToValues.
     */
    private static final class GroupRelationMapper implements RowMapper<GroupRelationBean>
        {

            @Override
            public GroupRelationBean mapRow(Cursor rs, int rowNum)
            {

                GroupRelationBean groupRelation = new GroupRelationBean();
                // With a null or empty cursor, the bean is returned with default field values
                // rather than null.
                if (rs != null && rs.getCount() > 0)
                {

                    groupRelation.gId = rs.getInt(rs.getColumnIndex("gid"));

                    groupRelation.userId = rs.getInt(rs.getColumnIndex("userid"));

                    groupRelation.nbr = rs.getInt(rs.getColumnIndex("nbr"));

                    groupRelation.sex = rs.getInt(rs.getColumnIndex("sex"));

                    groupRelation.person_label = rs.getString(rs.getColumnIndex("person_label"));

                    groupRelation.popedom_flag = rs.getInt(rs.getColumnIndex("popedom_flag"));

                    groupRelation.username = rs.getString(rs.getColumnIndex("username"));

                }

                return groupRelation;
            }

        }

    /**
     * Writes all seven columns, so replace and update overwrite every stored field with the bean's
     * values, including null strings.
     */
    private ContentValues groupRelationToValues(GroupRelationBean relation)
    {
        ContentValues cv = new ContentValues();

        cv.put("gid", relation.gId);

        cv.put("userid", relation.userId);

        cv.put("nbr", relation.nbr);

        cv.put("person_label", relation.person_label);

        cv.put("popedom_flag", relation.popedom_flag);
        
        cv.put("sex", relation.sex);

        cv.put("username", relation.username);


        return cv;
    }

    /**
     * 通过userid和gid查询
     * 
     * @param gid
     * @param userid
     * @return
     */
    @Override
    public GroupRelationBean search(int gid, int userid)
    {
        Query q = new Query();
        // Adds a userid condition and a gid condition, and queryForObject maps the matching row
        // with GroupRelationMapper.
        q.from("t_grouprelation", null).where("userid =?", userid).where("gid=?", gid);
        return sqliteTemplate.queryForObject(q, new GroupRelationMapper());
    }

    /**
     * 通过simbaid来查询
     * 
     * @param gId
     * @param simbaid
     * @return
     */

    @Override
    public GroupRelationBean searchBySimbaId(int gId, int simbaid)
    {
        Query q = new Query();
        // Same lookup as search, but keyed on the nbr column instead of userid.
        q.from("t_grouprelation", null).where("nbr =?", simbaid).where("gid=?", gId);
        return sqliteTemplate.queryForObject(q, new GroupRelationMapper());
    }

    @Override
    public void update(GroupRelationBean relation)
    {
        Query q = new Query();
        q.from("t_grouprelation",null);
        // Rows are picked by userid and gid, and every column, those two included, is rewritten
        // from the bean.
        q.where("userid=?",relation.userId).where("gid=?", relation.gId).values(groupRelationToValues(relation));
        sqliteTemplate.update(q);
    }

    @Override
    public void deleteByUserId(int userid)
    {
        Query q = new Query();
        q.from("t_grouprelation", null).where("userid = ?", userid+"");
        sqliteTemplate.delete(q);
    }

    /**
     * 查询包含指定用户的群组id
     * 
     * @param grouptype
     * @param userids
     * @return
     */
    @Override
    public int searchGroupByUserids(int grouptype, int[] userids)
    {
        // Returns 0 when no userids are given, without touching the database.
        if (userids == null || userids.length == 0)
        {
            return 0;
        }
        Query q = new Query();
        // Only the gid column is selected, so the int that queryForInt returns comes from a gid
        // value, not from a count.
        q.from("t_grouprelation", new String[]{"gid"});
        // 拼接成 (?,?,...) 的形式
        StringBuffer useridStr = new StringBuffer();
        int len = userids.length;
        String[] args = new String[len];
        // Builds a parenthesised list of placeholders; for userids {3,5,9} the string is "(?,?,?)".
        for (int i = 0; i < len; i++)
        {
            if (i == 0)
            {
                useridStr.append("(");
            }
            else
            {
                useridStr.append(",");
            }
            useridStr.append("?");
            args[i] = userids[i] + "";
        }
        // args holds one string per placeholder in the same order, so the user ids are bound as
        // arguments rather than pasted into the SQL text.
        useridStr.append(")");
        q.where("userid in " + useridStr.toString(), args);
        return sqliteTemplate.queryForInt(q);
    }

    /**
     * Single-row form of inserts. It runs the same replace inside its own transaction and handles
     * a missing database or an exception in the same silent way.
     */
    @Override
    public void insert(GroupRelationBean relation)
    {
        try
        {
            SQLiteDatabase database = SimbaDatabase.getDb(true);
            if (null != database)
            {
                database.beginTransaction();
                try
                {
                database.replace("t_grouprelation", null, groupRelationToValues(relation));
                database.setTransactionSuccessful();
                }
                finally
                {
                    database.endTransaction();
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

}
