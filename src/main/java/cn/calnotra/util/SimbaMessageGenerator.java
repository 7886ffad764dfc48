/*
 * Creates local guide messages of the system-message type that tell the current user a friend,
 * group, discussion group or department chat can now be used. Each generated message is inserted
 * into the chat record DAO first. If the chat window held by CurrentChatData is showing the same
 * session, the message is also appended to that window's in-memory list, so it appears without a
 * reload. The group, discussion and department entry points show their guide once per session and
 * current user, tracked by a SharePrefs flag. They also skip it when that session already has chat
 * records.
 */
package cn.calnotra.util;

import android.text.TextUtils;

import cn.calnotra.application.SimbaApplication;
import cn.calnotra.bean.ChatContactBean;
import cn.calnotra.bean.CompanyBean;
import cn.calnotra.bean.DepartBean;
import cn.calnotra.bean.DepartRelationBean;
import cn.calnotra.bean.GroupBean;
import cn.calnotra.bean.GroupRelationBean;
import cn.calnotra.bean.SimbaChatMessage;
import cn.calnotra.cache.GroupCacheManager;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.data.CurrentChatData;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.db.DaoFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SimbaMessageGenerator
{
    /**
     * Adds the friend greeting only while no user-type records exist for fromId. There is no
     * SharePrefs flag here, so once the greeting is stored, the record count itself stops later
     * calls.
     */
    public static void generatorFriendGuidMsg(int fromId,int toUserId,String friendName)
    {
        int searchCount = DaoFactory.getInstance().getChatRecordDao().searchCount(fromId, 0, ChatContactBean.USERTYPE);
        if (searchCount <= 0){
            String title = "你和"+friendName+"已经是好友了，现在可以开始聊天了";
            generatorUserMsg(fromId,toUserId,title);
        }    
    }
    

    /**
     * Builds a user-chat guide message, stores it, and mirrors it into the open chat if that chat
     * is the user session for fromId. The stored message is returned to the caller.
     */
    public static SimbaChatMessage generatorUserMsg(int fromId,int toUserId,String title) 
    {
        //先插入数据库,如果有当前窗口
        SimbaChatMessage msg = new SimbaChatMessage();
        // A random UUID gives each generated guide its own record id, so repeated guides never
        // collide in the DAO.
        msg.id =  UUID.randomUUID().toString();
        msg.mFromId = fromId;
        msg.mToUserId = toUserId;
        msg.mMsgType = SimbaChatMessage.GUID_SYSMSG_TYPE;
        // The user session is keyed by fromId, the other party, and the open-chat check below
        // compares against that same value.
        msg.mSessionid = fromId;
        msg.mTime = System.currentTimeMillis();
        msg.mContactType = ChatContactBean.USERTYPE;
        msg.mContent = title;
        // Inserting before touching the window means the guide is kept even when no chat is open.
        DaoFactory.getInstance().getChatRecordDao().insert(msg);
        
        //当前界面显示
        ChatContactBean chatContact = CurrentChatData.getInstance().getCurrentChatContact();
        if(null != chatContact && chatContact.type == ChatContactBean.USERTYPE && chatContact.sessionId == fromId)
        {
            // The open chat's list may not exist yet, so it is created on demand rather than
            // causing a NullPointerException.
            if(null == CurrentChatData.getInstance().mList)
            {
                CurrentChatData.getInstance().mList = new ArrayList<SimbaChatMessage>();
            }
            CurrentChatData.getInstance().mList.add(msg);
        }  
        return msg;
    }
    
    public static void generatorUserGuidMsg(int fromId,String friendName)
    {
        // The key combines the peer id with the current user id, e.g. peer 12 and user 5 give
        // "userGuidMsg_12_5", so each account on the device keeps its own flag.
        String key = String.format("userGuidMsg_%s_%s", fromId, GlobalVarData.getInstance().getCurrentUserId());
        boolean isfirst = SharePrefs.get(SimbaApplication.mContext, key, true);
        if(isfirst)
        {
            // The flag is cleared before the history check, so the guide is considered once per
            // key even when records already exist and nothing is generated.
            SharePrefs.set(SimbaApplication.mContext, key, false);

            int searchCount = DaoFactory.getInstance().getChatRecordDao().searchCount(fromId, 0, ChatContactBean.USERTYPE);
            if (searchCount <= 0){
                String title = String.format("你现在可以给[%s]发送消息了", friendName);
                generatorUserMsg(fromId,GlobalVarData.getInstance().getCurrentUserId(),title);
            }
        }
    }

    
    public static void generatorGroupGuidMsg(int adminuserId,int fromId,int toUserId, String groupName)
    {
        SimbaChatMessage msg = new SimbaChatMessage();

        // The flag is keyed by the group id (toUserId) and the current user, e.g.
        // "groupGuidMsg_100_5".
        String key = String.format("groupGuidMsg_%s_%s", toUserId, GlobalVarData.getInstance().getCurrentUserId());
        boolean isfirst = SharePrefs.get(SimbaApplication.mContext, key, true);
        if(isfirst)
        {
            SharePrefs.set(SimbaApplication.mContext, key, false);

            int searchCount = DaoFactory.getInstance().getChatRecordDao().searchCount(toUserId, 0, ChatContactBean.GROUPTYPE);
            if (searchCount <= 0){
                // When no name is passed, the group cache is tried; the cached group must carry
                // the same gid before its name is used.
                if(null == groupName)
                {
                    GroupBean group = GroupCacheManager.getInstance().getGroup(toUserId);
                    if(null != group && group.gid == toUserId)
                    {
                        groupName = group.groupName;
                    }

                }
                StringBuilder buf = new StringBuilder();
                List<GroupRelationBean> list = DaoFactory.getInstance().getGroupRelarionDao().searchByGid(toUserId);
                int count = 0;
                // Lists members other than the current user who have a non-empty name. The name is
                // appended before the limit check, so the loop stops after the 31st name (count
                // 30). No "等" marker is added here.
                for(GroupRelationBean gr : list)
                {
                    int currentid = GlobalVarData.getInstance().getCurrentUserId();
                    if(null == gr || TextUtils.isEmpty(gr.username) || gr.userId == currentid)
                    {
                        continue;
                    }
                    if( count ==0)
                    {
                        buf.append(gr.username);
                    }else{
                        buf.append("、" + gr.username);
                    }
                    if(count >= 30)
                    {
                        break;
                    }
                    count++;

                }

                String title = String.format("你现在可以往[%s]群发消息了", groupName);
                if(buf.length() > 0)
                {
                    title += String.format(",该群的所有成员(包含%s)都能收到消息", buf.toString());
                }
                // adminuserId becomes the sender; generatorGroupMsg zeroes it if it is the current
                // user.
                generatorGroupMsg(adminuserId, toUserId, title);
            }
        }
    }
    
    
    /**
     * Stores a group-chat guide addressed to the current user in the session toUserId. It mirrors
     * the guide into the open chat only when that chat is the same group.
     */
    public static SimbaChatMessage generatorGroupMsg(int fromId,int toUserId, String title)
    {
     //先插入数据库,如果有当前窗口
        SimbaChatMessage msg = new SimbaChatMessage();
        msg.id =  UUID.randomUUID().toString();
        msg.mFromId = fromId;
        // A sender equal to the current user is stored as 0. For example, with current user 5,
        // fromId 5 becomes 0, while fromId 8 stays 8.
        if(fromId == GlobalVarData.getInstance().getCurrentUserId()){
            msg.mFromId = 0;
        }
        msg.mToUserId = GlobalVarData.getInstance().getCurrentUserId();
        msg.mMsgType = SimbaChatMessage.GUID_SYSMSG_TYPE;
        msg.mSessionid = toUserId;
        msg.mTime = System.currentTimeMillis();
        msg.mContactType = ChatContactBean.GROUPTYPE;
         msg.mContent = title;
        DaoFactory.getInstance().getChatRecordDao().insert(msg);
        
        //当前界面显示
        ChatContactBean chatContact = CurrentChatData.getInstance().getCurrentChatContact();
        if(null != chatContact && chatContact.type == ChatContactBean.GROUPTYPE && chatContact.sessionId == toUserId)
        {
            if(null == CurrentChatData.getInstance().mList)
            {
                CurrentChatData.getInstance().mList = new ArrayList<SimbaChatMessage>();
            }
            CurrentChatData.getInstance().mList.add(msg);
        }  
        return msg;
    }
    
    
    
    /**
     * Works like the group guide, but builds and stores the message inline with the discussion
     * contact type and a discussion-specific member sentence.
     */
    public static void generatorDiscussionGuidMsg(int adminuserId,int fromId,int toUserId, String groupName)
    {
        SimbaChatMessage msg = new SimbaChatMessage();
        
        String key = String.format("discussionGuidMsg_%s_%s", toUserId, GlobalVarData.getInstance().getCurrentUserId());
        boolean isfirst = SharePrefs.get(SimbaApplication.mContext, key, true);
        if(isfirst)
        {
            SharePrefs.set(SimbaApplication.mContext, key, false);
            int searchCount = DaoFactory.getInstance().getChatRecordDao().searchCount(toUserId, 0, ChatContactBean.DISCUSSIONTYPE);
            if (searchCount <= 0){
                msg.id =  UUID.randomUUID().toString();
                // Unlike the group path, the sender is adminuserId without zeroing, and the
                // recipient is the fromId argument rather than the current user.
                msg.mFromId = adminuserId;
                msg.mToUserId = fromId;
                msg.mMsgType = SimbaChatMessage.GUID_SYSMSG_TYPE;
                msg.mSessionid = toUserId;
                msg.mTime = System.currentTimeMillis();
                msg.mContactType = ChatContactBean.DISCUSSIONTYPE;
                if(null == groupName)
                {
                    GroupBean group = GroupCacheManager.getInstance().getGroup(toUserId);
                    if(null != group && group.gid == toUserId)
                    {
                        groupName = group.groupName;
                    }

                }
                StringBuilder buf = new StringBuilder();
                List<GroupRelationBean> list = DaoFactory.getInstance().getGroupRelarionDao().searchByGid(toUserId);
                int count = 0;
                for(GroupRelationBean gr : list)
                {
                    int currentid = GlobalVarData.getInstance().getCurrentUserId();
                    if(null == gr || TextUtils.isEmpty(gr.username) || gr.userId == currentid)
                    {
                        continue;
                    }
                    if(count > 30)
                    {
                        count++;
                        break;
                    }
                    if( count ==0)
                    {
                        buf.append(gr.username);
                    }else{
                        buf.append("、" + gr.username);
                    }
                    
                    count++;
                    
                }
                // At most 31 names are listed; count passes 31 only when a further named member
                // exists, and "等" is added then.
                if(count > 31)
                {
                    buf.append("等");
                }
                
                msg.mContent = String.format("你现在可以往[%s]群发消息了", groupName);
                if(buf.length() > 0)
                {
                    msg.mContent += String.format(",该讨论组的所有成员(包含%s)都能收到消息", buf.toString());
                }
                
                // The discussion record is stored before the open-chat check, as in the other
                // generators.
                DaoFactory.getInstance().getChatRecordDao().insert(msg);
                //当前界面显示
                ChatContactBean chatContact = CurrentChatData.getInstance().getCurrentChatContact();
                if(null != chatContact && chatContact.type == ChatContactBean.DISCUSSIONTYPE && chatContact.sessionId == toUserId)
                {
                    if(null == CurrentChatData.getInstance().mList)
                    {
                        CurrentChatData.getInstance().mList = new ArrayList<SimbaChatMessage>();
                    }
                    CurrentChatData.getInstance().mList.add(msg);
                } 
            }
        }
    }
    
    /**
     * The department guide is scoped by both the department id (toUserId) and ccuserid. The
     * history lookup and the open-chat match both use the pair, though the SharePrefs key uses
     * only toUserId.
     */
    public static void generatorDepartGroupGuidMsg(int adminuserId,int toUserId,int ccuserid)
    {
        String key = String.format("departGroupGuidMsg_%s_%s", toUserId, GlobalVarData.getInstance().getCurrentUserId());
        boolean isfirst = SharePrefs.get(SimbaApplication.mContext, key, true);
        if(isfirst)
        {
            SharePrefs.set(SimbaApplication.mContext, key, false);
            int searchCount = DaoFactory.getInstance().getChatRecordDao().searchCount(toUserId, ccuserid, ChatContactBean.DEPARTTYPE);
            if (searchCount <= 0){
                // The name comes from the department table first. Otherwise it comes from the
                // company record, but only when its id equals toUserId; if neither matches, the
                // name stays empty.
                DepartBean depart = DaoFactory.getInstance().getDepartDao().searchDepart(toUserId);
                String departName = "";
                if(null != depart)
                {
                    departName = depart.departName;
                }else
                {
                    CompanyBean cp = DaoFactory.getInstance().getCompanyDao().search();
                    if(null != cp && cp.id == toUserId)
                    {
                        departName = cp.name;
                    }

                }
                if(null != departName)
                {

                    StringBuilder buf = new StringBuilder();
                    List<DepartRelationBean> list = DaoFactory.getInstance().getDepartRelationDao().searchDepartRelationsByDepartId(toUserId);
                    int count = 0;
                    for(DepartRelationBean dr : list)
                    {
                        int currentid = GlobalVarData.getInstance().getCurrentUserId();
                        if(null == dr || dr.userid == currentid)
                        {
                            continue;
                        }
                        // Members are shown by nickname from the user cache; a member without a
                        // nickname is skipped and does not count toward the limit.
                        String name = UserCacheManager.getInstance().getNickName(dr.userid);
                        if(TextUtil.isEmpty(name))
                        {
                            continue;
                        }
                        if(count > 30)
                        {
                            count++;
                            break;
                        }
                        if( count ==0)
                        {
                            buf.append(name);
                        }else{
                            buf.append("、" + name);
                        }

                        count++;

                    }
                    // As in the discussion path, count exceeds 31 only when a 32nd named member
                    // was found, so "等" marks a truncated list.
                    if(list != null && count > 31)
                    {
                        buf.append("等");
                    }
                    // The trailing comma separates the names from the fixed text that follows. For
                    // example, "A、B" yields "(A、B,包括下级节点成员)", and an empty list yields
                    // "(包括下级节点成员)".
                    if(buf.length() > 0)
                    {
                        buf.append(",");
                    }
                    String title = String.format("你将往[%s]部门群发消息了,该节点的所有成员(%s包括下级节点成员)都能收到消息", departName, buf.toString());
                    generatorDepartMsg(adminuserId,toUserId,ccuserid, title);
                }
            }
        }
    }



    /**
     * Both sender and recipient are set to adminuserId, and the sender is zeroed when it is the
     * current user. ccuserid is stored on the message so the record belongs to the same department
     * session the guide checked.
     */
    public static SimbaChatMessage generatorDepartMsg(int adminuserId,int toUserId,int ccuserid, String title) 
    {
     //先插入数据库,如果有当前窗口
        SimbaChatMessage msg = new SimbaChatMessage();
        msg.id =  UUID.randomUUID().toString();
        msg.mFromId = adminuserId;
        msg.mToUserId = adminuserId;
        msg.mMsgType = SimbaChatMessage.GUID_SYSMSG_TYPE;
        msg.mSessionid = toUserId;
        msg.mCcUserid = ccuserid;
        msg.mTime = System.currentTimeMillis();
        msg.mContactType = ChatContactBean.DEPARTTYPE; 
        if(msg.mFromId == GlobalVarData.getInstance().getCurrentUserId()){
            msg.mFromId = 0;
        }
        msg.mContent = title;
        DaoFactory.getInstance().getChatRecordDao().insert(msg);
        
        //当前界面显示
        ChatContactBean chatContact = CurrentChatData.getInstance().getCurrentChatContact();
        // A department chat matches only when its session id and ccuserid both equal the
        // message's. The same department opened with another ccuserid does not receive the guide.
        if(null != chatContact 
                && chatContact.type == ChatContactBean.DEPARTTYPE 
                && chatContact.sessionId == toUserId
                && chatContact.ccuserid == ccuserid)
        {
            if(null == CurrentChatData.getInstance().mList)
            {
                CurrentChatData.getInstance().mList = new ArrayList<SimbaChatMessage>();
            }
            CurrentChatData.getInstance().mList.add(msg);
        }
        return msg;
        
    }

}
