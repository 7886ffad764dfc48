/*
 * Stores and reads chat messages in the t_chatrecord table, turning a SimbaChatMessage into column
 * values on write and back into a message through SimbaMessageMapper on read. Every method builds
 * a fresh Query, names the table, adds filter conditions and hands it to the inherited
 * sqliteTemplate, which runs the SQL. Most lookups filter by session id and chat type, and add a
 * ccuserid condition only when the given id is nonzero, so zero means any ccuserid. No state is
 * kept between calls apart from the template inherited from BaseDao.
 */
package cn.calnotra.db.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;

import cn.calnotra.bean.SimbaChatMessage;
import cn.calnotra.db.Query;
import cn.calnotra.db.RowMapper;
import cn.calnotra.db.dao.ChatRecordDao;

import java.util.List;

public class ChatRecordDaoImpl extends BaseDao implements ChatRecordDao {

    @Override
    public void insert(SimbaChatMessage chatbean) {
        Query query = new Query();
        query.into("t_chatrecord");
        query.values(chatRecordBeanToValues(chatbean));
        // Goes through the template's replace call rather than insert, with _id among the values
        // from chatRecordBeanToValues.
        sqliteTemplate.replace(query);

    }

    @Override
    public List<SimbaChatMessage> search(int sessionid, int ccUserId, int contactType, int offset, int length) {
        Query query = new Query();
        query.from("t_chatrecord", null);

        query.where("sessionid = ?", sessionid);
        query.where("chattype = ?", contactType);

        // A ccUserId of 0 leaves out the ccuserid condition, so messages for every ccuserid in the
        // session match; the count and update methods below follow the same rule.
        if(ccUserId != 0) {
            query.where("ccuserid = ?", ccUserId);
        }

        // The limit text is offset then length: offset 20 and length 10 give " 20,10 ", which in
        // SQLite's comma form skips 20 rows and returns the next 10.
        query.limit(String.format(" %s,%s ", offset, length));

        return sqliteTemplate.queryForList(query, new SimbaMessageMapper());
    }

    @Override
    public void delete(int sessionid, int chatType) {
        Query query = new Query();
        query.from("t_chatrecord", null);
        query.where("sessionid = ?", sessionid);
        query.where("chattype = ?", chatType);

        sqliteTemplate.delete(query);
    }

    @Override
    public void delete(String msgid) {

        Query query = new Query();
        query.from("t_chatrecord", null);
        // Matches on _id, the same key that searchByMsgid and updateMsg use.
        query.where("_id = ?", msgid);

        sqliteTemplate.delete(query);
    }

    @Override
    public void updateMsgSendStatus(int oldStatus, int newStatus) {
        Query query = new Query();
        query.setTable("t_chatrecord");
        query.where("msgstatus = ?", oldStatus);
        ContentValues values = new ContentValues();
        values.put("msgstatus", newStatus);
        query.values(values);
        sqliteTemplate.update(query);
    }

    /**
     * Maps all ten columns, _id included, so insert and updateMsg both write the whole row; a
     * column added here must also be read in SimbaMessageMapper to come back on read.
     */
    private ContentValues chatRecordBeanToValues(SimbaChatMessage recordBean) {
        ContentValues cvRecord = new ContentValues();
        cvRecord.put("chattype", recordBean.mContactType);
        cvRecord.put("datetime", recordBean.mTime);
        cvRecord.put("isshow", recordBean.mShow);
        cvRecord.put("msgcontent", recordBean.mContent);
        cvRecord.put("msgtype", recordBean.mMsgType);
        cvRecord.put("senduserid", recordBean.mFromId);
        cvRecord.put("sessionid", recordBean.mSessionid);
        cvRecord.put("ccuserid", recordBean.mCcUserid);
        cvRecord.put("_id", recordBean.id);
        cvRecord.put("msgstatus", recordBean.mMsgSendStatus);
        return cvRecord;
    }

    @Override
    public boolean deleteAllChatRecords() {
        Query query = new Query();
        query.from("t_chatrecord", null);

        return sqliteTemplate.delete(query);
    }

    @Override
    public int searchCount(int sessionid, int ccUserId, int contactType) {
        Query query = new Query();
        // Selects count(*) as the only column, so the result is read with queryForInt instead of
        // the message mapper, which needs all ten columns.
        query.from("t_chatrecord", new String[] { "count(*)" });
        query.where("sessionid = ?", sessionid);
        query.where("chattype = ?", contactType);

        if(ccUserId != 0) {
            query.where("ccuserid = ?", ccUserId);
        }

        return sqliteTemplate.queryForInt(query);
    }

    @Override
    public void updateMsgIsShow(int sessionid, int ccuserid, int contactType) {

        Query query = new Query();
        query.setTable("t_chatrecord");
        query.where("sessionid = ?", sessionid);
        query.where("chattype = ?", contactType);
        if(ccuserid != 0) {
            query.where("ccuserid = ?", ccuserid);
        }
        ContentValues values = new ContentValues();
        // Sets isshow to 1 for the whole conversation; updateAudioMsgIsShow writes 2 for audio
        // messages only, and searchByShow filters on these values.
        values.put("isshow", 1);
        query.values(values);

        sqliteTemplate.update(query);
    }

    @Override
    public void updateMsg(SimbaChatMessage recordBean) {

        Query query = new Query();
        query.setTable("t_chatrecord");
        // Matches on the message's own id and rewrites every column from the bean, so fields left
        // at their defaults in recordBean overwrite the stored values.
        query.where("_id = ?", recordBean.id);

        query.values(chatRecordBeanToValues(recordBean));
        sqliteTemplate.update(query);
    }

    @Override
    public List<SimbaChatMessage> searchByShow(int show) {
        Query query = new Query();
        query.from("t_chatrecord", null);

        query.where("isshow = ?", show);
        // Besides the isshow match, rows with chat type 0 are left out.
        query.where("chattype <> 0");

        return sqliteTemplate.queryForList(query, new SimbaMessageMapper());
    }

    @Override
    public int searchCountByMsgType(int sessionid, int ccUserId, int contactType, int msgType) {

        Query query = new Query();
        query.from("t_chatrecord", new String[] { "count(*)" });
        query.where("sessionid = ?", sessionid);
        query.where("chattype = ?", contactType);
        query.where("msgtype = ?", msgType);
        if(ccUserId != 0) {
            query.where("ccuserid = ?", ccUserId);
        }

        return sqliteTemplate.queryForInt(query);
    }

    @Override
    public String[] searchImageUrlMsgType(int sessionid, int ccUserId, int contactType, int msgType) {
        Query query = new Query();
        query.from("t_chatrecord", new String[] { "msgcontent" });

        query.where("sessionid = ?", sessionid);
        query.where("chattype = ?", contactType);
        query.where("msgtype = ?", msgType);

        if(ccUserId != 0) {
            query.where("ccuserid = ?", ccUserId);
        }
        // Only msgcontent is selected, so this mapper reads just that column; the full message
        // mapper could not be used here because the other columns are absent.
        List<String> pathUrlList = sqliteTemplate.queryForList(query, new RowMapper<String>()
        {

            @Override
            public String mapRow(Cursor cursor, int rowNum)
            {
                return cursor.getString(cursor.getColumnIndex("msgcontent"));
            }
        });

        // The list is copied into an array of the same size in query order; an empty result gives
        // an empty array, and null comes back only when the template returns null.
        if(pathUrlList != null)
        {

            String pathUrls[] = new String[pathUrlList.size()];
            int index = 0;
            for(String pathUrl:pathUrlList)
            {
                pathUrls[index++] = pathUrl;
            }
            return pathUrls;
        }

        return null;
    }

    @Override
    public void updateAudioMsgIsShow(int sessionid, int ccUserid, int contactType) {
        Query query = new Query();
        query.setTable("t_chatrecord");
        query.where("sessionid = ?", sessionid);
        query.where("chattype = ?", contactType);
        query.where("msgtype = ?", SimbaChatMessage.AUDIOTYPE);
        if(ccUserid != 0) {
            query.where("ccuserid = ?", ccUserid);
        }
        ContentValues values = new ContentValues();
        // Writes 2, and only to AUDIOTYPE messages of the conversation.
        values.put("isshow", 2);
        query.values(values);
        sqliteTemplate.update(query);
    }

    @Override
    public SimbaChatMessage search(int sessionid, int ccUserId, int contactType, String msgContent, long msgTime) {

        Query query = new Query();
        query.from("t_chatrecord", null);
        query.where("sessionid = ?", sessionid);
        query.where("chattype = ?", contactType);
        // Needs an exact match on both timestamp and content within the conversation; when several
        // rows match, queryForObject decides which one is returned.
        query.where("datetime = ?", msgTime);
        query.where("msgcontent = ?", msgContent);

        if(ccUserId != 0) {
            query.where("ccuserid = ?", ccUserId);
        }

        return sqliteTemplate.queryForObject(query, new SimbaMessageMapper());
    }

    @Override
    public SimbaChatMessage searchByMsgid(String msgid) {

        Query query = new Query();
        query.from("t_chatrecord", null);
        query.where("_id = ?", msgid);

        return sqliteTemplate.queryForObject(query, new SimbaMessageMapper());
    }

    @Override
    public void updateImageMsgSendStatus(int oldStatus, int newStatus) {

        Query query = new Query();
        query.setTable("t_chatrecord");
        query.where("msgstatus = ?", oldStatus);
        query.where("msgtype = ?", SimbaChatMessage.IMAGETYPE);
        ContentValues values = new ContentValues();
        values.put("msgstatus", newStatus);
        query.values(values);
        sqliteTemplate.update(query);
    }

    @Override public SimbaChatMessage searchLastMsg(int sessionid, int ccUserId, int contactType) {
        Query query = new Query();
        query.from("t_chatrecord", null);
        query.where("sessionid = ?", sessionid);
        query.where("chattype = ?", contactType);

        if(ccUserId != 0) {
            query.where("ccuserid = ?", ccUserId);
        }


        // Uses the same filter as the paged search but asks the template for the last matching row
        // through queryForLastObject.
        return sqliteTemplate.queryForLastObject(query, new SimbaMessageMapper());
    }

    private static final class SimbaMessageMapper implements RowMapper<SimbaChatMessage> {

        @Override
        public SimbaChatMessage mapRow(Cursor cursor, int rowNum) {

            SimbaChatMessage simbaMessage = new SimbaChatMessage();
            // This mapper never returns null: a null or empty cursor yields a message with every
            // field at its default.
            if (cursor != null && cursor.getCount() > 0) {

                simbaMessage.id = cursor.getString(cursor.getColumnIndex("_id"));
                simbaMessage.mSessionid = cursor.getInt(cursor.getColumnIndex("sessionid"));
                simbaMessage.mContent = cursor.getString(cursor.getColumnIndex("msgcontent"));
                simbaMessage.mFromId = cursor.getInt(cursor.getColumnIndex("senduserid"));
                simbaMessage.mTime = cursor.getLong(cursor.getColumnIndex("datetime"));
                simbaMessage.mContactType = cursor.getInt(cursor.getColumnIndex("chattype"));
                simbaMessage.mMsgType = cursor.getInt(cursor.getColumnIndex("msgtype"));
                simbaMessage.mShow = cursor.getInt(cursor.getColumnIndex("isshow"));
                simbaMessage.mCcUserid = cursor.getInt(cursor.getColumnIndex("ccuserid"));
                simbaMessage.mMsgSendStatus =
                    cursor.getInt(cursor.getColumnIndex("msgstatus"));
            }

            return simbaMessage;
        }
    }

}
