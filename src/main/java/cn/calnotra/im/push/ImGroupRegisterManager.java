/*
 * Tracks per-session flags and three lists of department, group and user ids for which a
 * registration has already been sent, so each registration is sent only once. The isSendRegist
 * methods and isSendFriendid check and record in one call: the first call for an id returns false
 * and stores it, and later calls return true. isReadOfflineMsg uses the same check-and-set pattern
 * for a single flag. clear resets every flag and empties all three lists, and
 * ImStatusCacheManager.clear calls it.
 */
package cn.calnotra.im.push;

import java.util.ArrayList;
import java.util.List;

/** 
 * @Description 注册群组 消息接收服务器
 */
public class ImGroupRegisterManager
{
    private static ImGroupRegisterManager instance = new ImGroupRegisterManager();
    private boolean isEntInfo = false;//是否获取企业信息
    private boolean isGetFriendOK = false;//是否获取好友信息 
    private boolean isReadOfflineMsg = false;//读取离线消息
    public List<Integer> sendRegistDepartIdList = new ArrayList<Integer>(10);//注册过的部门
    public List<Integer> sendRegistGroupIdList = new ArrayList<Integer>(10);//注册过的群组
    public List<Integer> sendRegistFriendIdList = new ArrayList<Integer>(10);//注册过的用户

    private ImGroupRegisterManager()
    {
        super();
    }

    /**
     * 判断是否已发送注册部门，未发送则记录下来
     * @param departid
     */
    public boolean isSendRegistDepartId(int departid)
    {
        // Returns false on the first call for a given id and records it, so the caller goes on to
        // send. For example, two calls with 5 return false and then true, until clear runs.
        boolean is = false;
        if (sendRegistDepartIdList.contains(departid))
        {
            is = true;
        }
        else
        {
            this.sendRegistDepartIdList.add(departid);
        }
        return is;
    }

    /**
     * 判断发送注册群组 接收的服务器消息
     * @param groupid
     */
    public boolean isSendRegistGroupId(int groupid)
    {
        boolean is = false;
        if (sendRegistGroupIdList.contains(groupid))
        {
            is = true;
        }
        else
        {
            this.sendRegistGroupIdList.add(groupid);
        }
        return is;
    }
    /**
     * 移除注册群组 接收的服务器消息
     * @param groupid
     */
    public void removeRegistGroupId(int groupid)
    {
        // After removal, the next isSendRegistGroupId call for this id returns false again, so the
        // group would be registered anew.
        if (sendRegistGroupIdList.contains(groupid))
        {
            // The cast to Integer selects remove(Object), so the id value is removed rather than
            // the element at that index.
            sendRegistGroupIdList.remove((Integer)groupid);
        }
    }

    public static ImGroupRegisterManager getInstance()
    {
        if (instance == null)
        {
            instance = new ImGroupRegisterManager();
        }
        return instance;
    }
    public void initEntInfo()
    {
        isEntInfo = true;
    }
    
    public boolean isInitEntInfo()
    {
        return this.isEntInfo;
    }
    
    public void setInitEntInfo(boolean isEntInfo){
    	this.isEntInfo = isEntInfo;
    }
    /**
     * Leaves the singleton in its first-use state, so every id and flag check starts over.
     */
    public void clear()
    {
        this.isEntInfo = false;
        this.isGetFriendOK = false;
        this.isReadOfflineMsg = false;
        if (sendRegistGroupIdList != null)
            sendRegistGroupIdList.clear();
        if (sendRegistDepartIdList != null)
            sendRegistDepartIdList.clear();
        if (sendRegistFriendIdList != null)
            sendRegistFriendIdList.clear();
    }

    public boolean isGetFriendOK()
    {
        return isGetFriendOK;
    }

    public void setGetFriendOK(boolean isGetFriendOK)
    {
        this.isGetFriendOK = isGetFriendOK;
    }
    /**
     * 判断是否已发送该好友，未发送则记录下来
     * @param userId
     */
    public boolean isSendFriendid(int userId)
    {
        // Same check-and-record rule as the department and group lists, applied to user ids.
        boolean isSend = false;
        if(sendRegistFriendIdList.contains(userId)){
            isSend = true;
        }else{
            sendRegistFriendIdList.add(userId);
            isSend = false;
        }
        return isSend;
    }

    public boolean isReadOfflineMsg()
    {
        // The first call after construction or clear returns false and sets the flag; every later
        // call returns true until clear runs.
        boolean is = false;
        if (isReadOfflineMsg)
        {
            is = true;
        }
        else
        {
            isReadOfflineMsg = true;
        }
        return is;
    }
}
