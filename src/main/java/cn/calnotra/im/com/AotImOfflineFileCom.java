/*
 * Sends file messages for a chat contact through AotImCom, picking the AotImCom method by contact
 * type. Each method builds the same text, requestid|url|@##md5:filemd5, and uses the current time
 * in milliseconds when requestid is null. One-to-one sends need the contact's user from
 * UserCacheManager; group sends add the current user's number and name from GlobalVarData.
 */
package cn.calnotra.im.com;

import cn.calnotra.bean.ChatContactBean;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.data.GlobalVarData;

public class AotImOfflineFileCom
{
    public static void sendOfflineFile(ChatContactBean contact, String filename, String url, long filesize,
            String requestid, String filemd5)
    {
        // Only USERTYPE contacts are handled here; any other type, or a null contact, sends
        // nothing.
        if ((contact != null) && (contact.type == ChatContactBean.USERTYPE))
        {
            UserInfoBean user = UserCacheManager.getInstance().getUserInfoByUserId(contact.sessionId);
            // The cached user must exist and its userid must equal the contact's sessionId; a
            // fixed 1 is passed after the number.
            if ((user != null) && (user.userid == contact.sessionId))
            {
                // For example, requestid "r7", url "u" and md5 "ab" give "r7|u|@##md5:ab".
                String s = requestid == null ? System.currentTimeMillis() + "" : requestid;
                AotImCom.getInstance().sendOfflineFile(user.userid, user.simbaId, 1, filename,
                        s + "|" + url + "|" + "@##md5:" + filemd5, url, filesize);
            }
        }
    }

    /**
     * 发送d到d文件
     * 
     * @param contact
     * @param filename
     * @param url
     * @param filesize
     * @param requestid
     * @param filemd5
     */
    public static void sendD2DOfflineFile(ChatContactBean contact, String filename, String url, long filesize,
            String requestid, String filemd5)
    {
        // Only MYDEVICETYPE contacts are sent; no user lookup is needed.
        if ((contact != null) && (contact.type == ChatContactBean.MYDEVICETYPE))
        {
            String s = requestid == null ? System.currentTimeMillis() + "" : requestid;
            AotImCom.getInstance().sendD2DOfflineFile(filename, s + "|" + url + "|" + "@##md5:" + filemd5, url,
                    filesize);
        }
    }

    public static void sendGroupOfflineFile(ChatContactBean contact, String filename, String retmsg, String url,
            long filesize, String requestid, String filemd5)
    {
        if (contact != null)
        {
            int simbaid = GlobalVarData.getInstance().getCurrentSimbaId();
            String username = GlobalVarData.getInstance().getCurrentUserName();

            String s = requestid == null ? System.currentTimeMillis() + "" : requestid;
            StringBuilder strBuf = new StringBuilder();
            strBuf.append(s);
            strBuf.append("|");
            strBuf.append(url);
            strBuf.append("|");
            strBuf.append("@##md5:");
            strBuf.append(filemd5);

            // Group sends use type 3, discussion sends type 1 and DEPARTTYPE sends type 2 through
            // a separate method that also takes ccuserid. Any other type builds the text but sends
            // nothing.
            if (contact.type == ChatContactBean.GROUPTYPE)
            {
                int type = 3;
                AotImCom.getInstance().sendGroupOfflineFile(contact.sessionId, simbaid, username, type, filename,
                        strBuf.toString(), url, filesize);
            }
            else if (contact.type == ChatContactBean.DISCUSSIONTYPE)
            {
                int type = 1;
                AotImCom.getInstance().sendGroupOfflineFile(contact.sessionId, simbaid, username, type, filename,
                        strBuf.toString(), url, filesize);
            }
            else if (contact.type == ChatContactBean.DEPARTTYPE)
            {
                int type = 2;
                AotImCom.getInstance().sendDepartGroupOfflineFile(contact.sessionId, contact.ccuserid,
                        simbaid, username, type, filename, strBuf.toString(), url, filesize);
            }
        }
    }
}
