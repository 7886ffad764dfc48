/*
 * Static wrappers that turn friend, group, discussion, profile and file requests into calls on the
 * IM service returned by AotImCom's singleton getAotImSvc(). Apart from FileDeCrypt, a request
 * reaches the service only after ImLoginStatusManager reports IsInitConfigSuccee, AotImCom reports
 * isOnLine and getAotImSvc() is non-null. The service's imSvc handle always goes first in the
 * call, and int numbers are turned into strings by appending "". Boolean methods return false when
 * a check fails and otherwise return the service call's result; void methods simply do nothing.
 * Some methods pass the caller's userKey through, others a fixed 0, and modifyRemark(UserInfoBean,
 * String) first registers a callback with AotImEventCallbackManager and uses its key.
 */
package cn.calnotra.im.com;

import cn.calnotra.bean.GroupBean;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.im.aotimevent.AotImEventCallbackInterface;
import cn.calnotra.im.aotimevent.AotImEventCallbackManager;
import cn.calnotra.im.push.ImLoginStatusManager;
import cn.calnotra.util.TextUtil;

import java.util.List;

public class AotImFeatureCom
{
    private static final String TAG = "AotImFeatureCom";

    /**
     * 根据猫耳号获取群
     * 
     * @return
     */
    public static boolean getGroupInfo(int gid)
    {
        // The ternary's condition is the whole && chain, because && binds tighter than ?:, so any
        // failed check gives false; otherwise FeatureGetTribeInfo is sent for gid with key 0L and
        // its result is returned.
        return ImLoginStatusManager.getInstance().IsInitConfigSuccee() && AotImCom.getInstance().isOnLine()
                && (AotImCom.getInstance().getAotImSvc() != null) ? AotImCom.getInstance().getAotImSvc()
                .FeatureGetTribeInfo(AotImCom.getInstance().getAotImSvc().imSvc, gid, 0L) : false;
    }

    /**
     * 根据猫耳号获取用户信息
     * 
     * @param simbaid
     * @return
     */
    public static boolean getUserInfo(int simbaid)
    {
        // The number is sent as text, e.g. simbaid 12345 becomes "12345", with key 0L.
        return ImLoginStatusManager.getInstance().IsInitConfigSuccee() && AotImCom.getInstance().isOnLine()
                && (AotImCom.getInstance().getAotImSvc() != null) ? AotImCom.getInstance().getAotImSvc()
                .FeatureGetUserInfo(AotImCom.getInstance().getAotImSvc().imSvc, simbaid + "", 0L) : false;
    }

    /**
     * 搜索用户
     * 
     * @param key
     * @param userkey
     *            可唯一标示一个搜索好友界面
     * @return
     */
    public static boolean searchUser(String key, int userkey)
    {
        // Same service call as getUserInfo, but the search text takes the place of the number and
        // the caller's userkey replaces 0L. Text that TextUtil.isNull rejects returns false before
        // any status check is made.
        return !TextUtil.isNull(key) && AotImCom.getInstance().isOnLine()
                && ImLoginStatusManager.getInstance().IsInitConfigSuccee()
                && (AotImCom.getInstance().getAotImSvc() != null) ? AotImCom.getInstance().getAotImSvc()
                .FeatureGetUserInfo(AotImCom.getInstance().getAotImSvc().imSvc, key + "", userkey) : false;
    }

    /**
     * 修改备注名
     * 
     * @param user
     * @param remark
     */
    public static boolean modifyRemark(UserInfoBean user, final String remark)
    {
        if (user != null)
        {
            // The callback is registered before the request is made, and the key that put returns
            // becomes the request's userKey.
            int userKey = AotImEventCallbackManager.getInstance().put(new AotImEventCallbackInterface<Object>()
            {
                @Override
                public void callback(Object g)
                {
                    // The argument (the reply event) is ignored. The captured user gets the new remark,
                    // which is written to the database and then put into UserCacheManager so the
                    // friend list cache matches.
                    if (user != null)
                    {
                        user.remark = remark;
                        DaoFactory.getInstance().getUserInfoDao().updateRemark(user);
                        // 更新好友列表缓存
                        UserCacheManager.getInstance().put(user);
                    }
                }
            });
            // Returns false if the overload's checks fail, e.g. a null remark. The callback has
            // already been put in that case.
            return modifyRemark(user.simbaId, remark, userKey);
        }
        // A null user returns false without registering a callback.
        return false;
    }

    /**
     * 修改备注名
     * 
     * @param simbaNum
     * @param remark
     * @param userKey
     */
    public static boolean modifyRemark(int simbaNum, String remark, int userKey)
    {
        // Shared by both modifyRemark overloads; simbaNum is sent as text and userKey is passed
        // through unchanged.
        return !TextUtil.isNull(remark) && ImLoginStatusManager.getInstance().IsInitConfigSuccee()
                && AotImCom.getInstance().isOnLine() && (AotImCom.getInstance().getAotImSvc() != null) ? AotImCom
                .getInstance()
                .getAotImSvc()
                .FeatureChangeBuddyMemo(AotImCom.getInstance().getAotImSvc().imSvc, simbaNum + "", remark, userKey)
                : false;
    }

    /**
     * createFriendGroup 创建好友分组
     * 
     * @param groupName
     *            分组名称
     */
    public static boolean createFriendGroup(String groupName)
    {
        // A null group name returns false before any login or online check.
        return !TextUtil.isNull(groupName) && ImLoginStatusManager.getInstance().IsInitConfigSuccee()
                && AotImCom.getInstance().isOnLine() && (AotImCom.getInstance().getAotImSvc() != null) ? AotImCom
                .getInstance().getAotImSvc()
                .FeatureAddBuddyGroup(AotImCom.getInstance().getAotImSvc().imSvc, groupName, 0) : false;
    }

    /**
     * modifyFriendGroupName 修改好友分组
     * 
     * @param fgid
     * @param oldGroupName
     * @param newGroupName
     */
    public static boolean modifyFriendGroupName(int fgid, String oldGroupName, String newGroupName)
    {
        // Both names are required. The service receives the old name, then fgid, then the new
        // name, then key 0.
        return !TextUtil.isNull(oldGroupName) && !TextUtil.isNull(newGroupName)
                && ImLoginStatusManager.getInstance().IsInitConfigSuccee() && AotImCom.getInstance().isOnLine()
                && (AotImCom.getInstance().getAotImSvc() != null) ? AotImCom.getInstance().getAotImSvc()
                .FeatureChangeBuddyGroup(AotImCom.getInstance().getAotImSvc().imSvc, oldGroupName, fgid, newGroupName,
                        0) : false;
    }

    /**
     * deleteFriendGroup 删除好友分组
     * 
     * @param fgid
     */
    public static boolean deleteFriendGroup(int fgid)
    {
        // Only the group id is sent, with key 0.
        return ImLoginStatusManager.getInstance().IsInitConfigSuccee() && AotImCom.getInstance().isOnLine()
                && (AotImCom.getInstance().getAotImSvc() != null) ? AotImCom.getInstance().getAotImSvc()
                .FeatureDeleteBuddyGroup(AotImCom.getInstance().getAotImSvc().imSvc, fgid, 0) : false;
    }

    /**
     * moveFriendGroup 移动好友到指定分组
     * 
     * @param fgid
     * @param simbaNum
     * @param userKey
     */
    public static boolean moveFriendGroup(int fgid, int simbaNum, int userKey)
    {

        // Unlike the other friend-group calls, this one passes the caller's userKey rather than 0.
        return ImLoginStatusManager.getInstance().IsInitConfigSuccee() && AotImCom.getInstance().isOnLine()
                && (AotImCom.getInstance().getAotImSvc() != null) ? AotImCom.getInstance().getAotImSvc()
                .FeatureMoveBuddyToGroup(AotImCom.getInstance().getAotImSvc().imSvc, fgid, simbaNum + "", userKey)
                : false;
    }

    /**
     * 发送添加好友请求
     * 
     * @param fgid
     * @param sendUserid
     * @param sendSimbaNum
     * @param sendName
     * @param receiveUserid
     * @param receiveSimbaNum
     * @param receiveName
     * @param authMsg
     */
    public static boolean requestAddFriend(int fgid, int sendUserid, int sendSimbaNum, String sendName,
            int receiveUserid, int receiveSimbaNum, String receiveName, String authMsg)
    {
        // Uses separate early returns in place of one && chain. The same three status checks
        // apply, but here they come after all three strings are checked, and isOnLine is tested
        // before IsInitConfigSuccee.
        if (TextUtil.isNull(sendName) || TextUtil.isNull(receiveName) || TextUtil.isNull(authMsg))
        {
            return false;
        }
        if (!AotImCom.getInstance().isOnLine())
        {
            return false;
        }
        if (!ImLoginStatusManager.getInstance().IsInitConfigSuccee())
        {
            return false;
        }
        if (AotImCom.getInstance().getAotImSvc() != null)
        {
            // The service gets the sender's id, number and name, then fgid, then the receiver's
            // id, number and name, then authMsg; both numbers are sent as text.
            return AotImCom.getInstance()
                    .getAotImSvc()
                    .SendAddBuddyInvite(AotImCom.getInstance().getAotImSvc().imSvc, sendUserid, sendSimbaNum + "",
                            sendName, fgid, receiveUserid, receiveSimbaNum + "", receiveName, authMsg);
        }
        return false;
    }

    /**
     * deleteFriend 删除好友
     * 
     * @param simbaNum
     * @param userid
     */
    public static boolean deleteFriend(int simbaNum, int userid)
    {
        // Sends the friend's number as text together with the userid, with key 0.
        return ImLoginStatusManager.getInstance().IsInitConfigSuccee() && AotImCom.getInstance().isOnLine()
                && (AotImCom.getInstance().getAotImSvc() != null) ? AotImCom.getInstance().getAotImSvc()
                .FeatureDeleteBuddyToDB(AotImCom.getInstance().getAotImSvc().imSvc, simbaNum + "", userid, 0) : false;
    }

    /**
     * 同意添加好友
     * 
     * @param fgid
     * @param simbaNum
     */
    public static void agreeAddFriend(int fgid, int simbaNum)
    {
        // Void, so the service call's result is discarded and callers get no sign of whether the
        // request went out.
        if (ImLoginStatusManager.getInstance().IsInitConfigSuccee() && AotImCom.getInstance().isOnLine()
                && AotImCom.getInstance().getAotImSvc() != null)
        {
            AotImCom.getInstance().getAotImSvc()
                    .FeatureAddBuddyToDB(AotImCom.getInstance().getAotImSvc().imSvc, fgid, simbaNum + "", 0);
        }
    }

    /**
     * 发送添加好友结果
     * 
     * @param senderid
     * @param senderNum
     * @param senderName
     * @param receiveid
     * @param receiveNum
     * @param receiveName
     * @param cmd
     * @param gid
     * @param msg
     */
    public static void sendAddFriend(int senderid, int senderNum, String senderName, int receiveid, int receiveNum,
            String receiveName, int cmd, int gid, String msg)
    {
        // A null name or message makes the call return silently without sending.
        if (TextUtil.isNull(senderName) || TextUtil.isNull(receiveName) || TextUtil.isNull(msg))
        {
            return;
        }
        // cmd is the first value after imSvc; the sender fields come next, then gid, then the
        // receiver fields and msg.
        if (ImLoginStatusManager.getInstance().IsInitConfigSuccee() && AotImCom.getInstance().isOnLine()
                && AotImCom.getInstance().getAotImSvc() != null)
        {
            AotImCom.getInstance().getAotImSvc()
                    .SendAddBuddyResult(AotImCom.getInstance().getAotImSvc().imSvc, cmd, senderid, senderNum + "",
                            senderName, gid, receiveid, receiveNum + "", receiveName, msg);
        }
    }

    /**
     * Every string argument must be non-null or nothing is sent. The ids here are long, unlike
     * the int ids used elsewhere in this class.
     */
    public static void SendJoinToTribeResult(int cmd, int picid, long groupid, String groupName, long servid,
            String adminSimbaNum, String adminName, long adminUserId, String newMemberSimbaNum, String newMemberName,
            long newMemberUserId, String msg)
    {
        if (TextUtil.isNull(groupName) || TextUtil.isNull(adminSimbaNum) || TextUtil.isNull(adminName)
                || TextUtil.isNull(newMemberSimbaNum) || TextUtil.isNull(newMemberName) || TextUtil.isNull(msg))
        {
            return;
        }
        // Same status checks as the other methods, applied only after the string arguments pass.
        if (ImLoginStatusManager.getInstance().IsInitConfigSuccee() && AotImCom.getInstance().isOnLine()
                && AotImCom.getInstance().getAotImSvc() != null)
        {
            AotImCom.getInstance()
                    .getAotImSvc()
                    .SendJoinToTribeResult(AotImCom.getInstance().getAotImSvc().imSvc, cmd, picid, groupid, groupName,
                            servid, adminSimbaNum, adminName, adminUserId, newMemberSimbaNum, newMemberName,
                            newMemberUserId, msg);
        }
    }

    /**
     * Single-member form of addMemberToGroup: the same FeatureAddMemberToTribe call, with one
     * number sent as text and key 0.
     */
    public static void addMemberToGroup(int groupid, int memberSimbaNum)
    {
        if (ImLoginStatusManager.getInstance().IsInitConfigSuccee() && AotImCom.getInstance().isOnLine()
                && AotImCom.getInstance().getAotImSvc() != null)
        {
            AotImCom.getInstance()
                    .getAotImSvc()
                    .FeatureAddMemberToTribe(AotImCom.getInstance().getAotImSvc().imSvc, groupid,
                            memberSimbaNum + "", 0);
        }
    }

    /**
     * 添加成员到群
     * 
     * @param groupid
     * @param memberSimbaids
     */
    public static void addMemberToGroup(int groupid, int[] memberSimbaids)
    {
        if (ImLoginStatusManager.getInstance().IsInitConfigSuccee() && AotImCom.getInstance().isOnLine()
                && AotImCom.getInstance().getAotImSvc() != null)
        {
            // A null array is tested only after the status checks and sends nothing.
            if (memberSimbaids == null)
            {
                return;
            }
            // Joins the numbers with commas, e.g. {11, 22, 33} becomes "11,22,33". index only
            // marks that the first number has been written, so no comma comes before it. An empty
            // array gives "", which is still sent.
            StringBuffer strBuf = new StringBuffer();
            int index = 0;
            for (int simbaid : memberSimbaids)
            {
                if (index == 0)
                {
                    strBuf.append(simbaid);
                    index++;
                }
                else
                {
                    strBuf.append(",");
                    strBuf.append(simbaid);
                }
            }
            AotImCom.getInstance()
                    .getAotImSvc()
                    .FeatureAddMemberToTribe(AotImCom.getInstance().getAotImSvc().imSvc, groupid, strBuf.toString(),
                            0);
        }
    }

    /**
     * The caller's userKey is passed straight through to FeatureDeleteTribe.
     */
    public static void deleteGroup(int groupid, int userKey)
    {
        if (ImLoginStatusManager.getInstance().IsInitConfigSuccee() && AotImCom.getInstance().isOnLine()
                && AotImCom.getInstance().getAotImSvc() != null)
        {
            AotImCom.getInstance().getAotImSvc()
                    .FeatureDeleteTribe(AotImCom.getInstance().getAotImSvc().imSvc, groupid, userKey);
        }
    }

    /**
     * deleteGroupMember 删除群成员
     * 
     * @param groupid
     * @param memberSimbaNum
     * @param userKey
     */
    public static void deleteGroupMember(int groupid, String memberSimbaNum, int userKey)
    {
        // The member number is already a string here and is passed as given; a value that
        // TextUtil.isNull rejects stops the call before any status check.
        if (TextUtil.isNull(memberSimbaNum))
        {
            return;
        }
        if (ImLoginStatusManager.getInstance().IsInitConfigSuccee() && AotImCom.getInstance().isOnLine()
                && AotImCom.getInstance().getAotImSvc() != null)
        {
            AotImCom.getInstance().getAotImSvc()
                    .FeatureDeleteTribeMember(AotImCom.getInstance().getAotImSvc().imSvc, groupid, memberSimbaNum,
                            userKey);
        }
    }

    /**
     * createGroup 创建群
     * 
     * @param groupName
     * @param type
     * @param groupPicId
     * @param authFlag
     * @param attribute
     * @param broadcast
     * @param synopsis
     * @param userKey
     */
    public static void createGroup(String groupName, int type, int groupPicId, int authFlag, int attribute,
            String broadcast, String synopsis, int userKey)
    {
        // broadcast and synopsis are required as well as the name. If any is null, no request is
        // made and no error is reported.
        if (TextUtil.isNull(groupName) || TextUtil.isNull(broadcast) || TextUtil.isNull(synopsis))
        {
            return;
        }
        // After broadcast and synopsis, a fixed 0 goes to the service, followed by the caller's
        // userKey.
        if (ImLoginStatusManager.getInstance().IsInitConfigSuccee() && AotImCom.getInstance().isOnLine()
                && AotImCom.getInstance().getAotImSvc() != null)
        {
            AotImCom
                    .getInstance()
                    .getAotImSvc()
                    .FeatureCreateTribe(AotImCom.getInstance().getAotImSvc().imSvc, groupName, type, groupPicId,
                            authFlag, attribute, broadcast, synopsis, 0, userKey);
        }
    }

    /**
     * Here IsInitConfigSuccee is checked before isOnLine. Each check that fails returns false on
     * its own.
     */
    public static boolean modifyMyUserInfo(UserInfoBean user, int userKey)
    {
        if (user == null)
        {
            return false;
        }
        if (!ImLoginStatusManager.getInstance().IsInitConfigSuccee())
        {
            return false;
        }

        if (!AotImCom.getInstance().isOnLine())
        {
            return false;
        }
        if (AotImCom.getInstance().getAotImSvc() != null)
        {
            // Nickname and sex number come from the bean's getters. Each remaining text field is
            // passed through TextUtil.getFliteStr before it is sent; userKey is the final
            // argument.
            return AotImCom.getInstance()
                    .getAotImSvc()
                    .FeatureChangeTataInfo(AotImCom.getInstance().getAotImSvc().imSvc, user.getNickName(),
                            user.getSexNum(), TextUtil.getFliteStr(user.birthday), TextUtil.getFliteStr(user.mobile),
                            TextUtil.getFliteStr(user.homePhone), TextUtil.getFliteStr(user.workPhone),
                            TextUtil.getFliteStr(user.telFixWork), TextUtil.getFliteStr(user.sign),
                            TextUtil.getFliteStr(user.face), TextUtil.getFliteStr(user.faceUrl),
                            TextUtil.getFliteStr(user.email), userKey);
        }
        return false;
    }

    /**
     * 创建讨论组
     * 
     * @param groupName
     * @param members
     * @param userKey
     * @return
     */
    public static boolean createDiscussion(String groupName, String members, long userKey)
    {
        // Both the name and the member string are required; userKey is a long here, unlike the int
        // keys used elsewhere.
        return !TextUtil.isNull(groupName) && !TextUtil.isNull(members)
                && ImLoginStatusManager.getInstance().IsInitConfigSuccee() && AotImCom.getInstance().isOnLine()
                && (AotImCom.getInstance().getAotImSvc() != null) ? AotImCom.getInstance().getAotImSvc()
                .FeatureCreateTempTribe(AotImCom.getInstance().getAotImSvc().imSvc, groupName, members, userKey)
                : false;
    }

    /**
     * 在讨论组中添加成员
     * 
     * @param gid
     * @param groupMembers
     * @param userKey
     * @return
     */
    public static boolean addDiscussionMember(int gid, String groupMembers, int userKey)
    {
        // String form: the member list is sent exactly as the caller formatted it.
        return !TextUtil.isNull(groupMembers) && ImLoginStatusManager.getInstance().IsInitConfigSuccee()
                && AotImCom.getInstance().isOnLine() && (AotImCom.getInstance().getAotImSvc() != null) ? AotImCom
                .getInstance().getAotImSvc()
                .FeatureAddMemberToTempTribe(AotImCom.getInstance().getAotImSvc().imSvc, gid, groupMembers, userKey)
                : false;
    }

    /**
     * 在讨论组中添加成员
     * 
     * @param gid
     * @param groupMembers
     * @param userKey
     * @return
     */
    public static boolean addDiscussionMember(int gid, List<Integer> groupMembers, int userKey)
    {
        // List form: the status checks run first, and a null list then returns false.
        if (ImLoginStatusManager.getInstance().IsInitConfigSuccee() && AotImCom.getInstance().isOnLine()
                && AotImCom.getInstance().getAotImSvc() != null)
        {
            if (groupMembers == null)
            {
                return false;
            }
            StringBuffer strBuf = new StringBuffer();
            int index = 0;
            // Builds the same comma-joined text as addMemberToGroup, e.g. [5, 6] becomes "5,6".
            // Each Integer is unboxed, so a null element throws NullPointerException. An empty
            // list sends "".
            for (int simbaid : groupMembers)
            {
                if (index == 0)
                {
                    strBuf.append(simbaid);
                    index++;
                }
                else
                {
                    strBuf.append(",");
                    strBuf.append(simbaid);
                }
            }
            return AotImCom
                    .getInstance()
                    .getAotImSvc()
                    .FeatureAddMemberToTempTribe(AotImCom.getInstance().getAotImSvc().imSvc, gid, strBuf.toString(),
                            userKey);
        }
        return false;
    }

    /**
     * 退出讨论组
     * 
     * @param gid
     */
    public static void quitDiscussion(int gid)
    {
        // Only the discussion id is sent, with key 0.
        if (ImLoginStatusManager.getInstance().IsInitConfigSuccee() && AotImCom.getInstance().isOnLine()
                && AotImCom.getInstance().getAotImSvc() != null)
        {
            AotImCom.getInstance().getAotImSvc()
                    .FeatureExitTempTribe(AotImCom.getInstance().getAotImSvc().imSvc, gid, 0);
        }
    }

    /**
     * 自动申请加群
     * 
     * @param pic_id
     * @param tribe_id
     * @param tribe_name
     * @param tribe_serv_id
     * @param admin_nbr
     * @param admin_nickname
     * @param admin_inner_id
     * @param new_member_nbr
     * @param new_member_nickname
     * @param new_member_inner_id
     */
    public static void canYouJoinToTribe(int pic_id, int tribe_id, String tribe_name, int tribe_serv_id, int admin_nbr,
            String admin_nickname, int admin_inner_id, int new_member_nbr, String new_member_nickname,
            int new_member_inner_id)
    {
        // The three names are not required: each passes through TextUtil.getFliteStr, and the
        // three numbers are sent as text.
        if (ImLoginStatusManager.getInstance().IsInitConfigSuccee() && AotImCom.getInstance().isOnLine()
                && AotImCom.getInstance().getAotImSvc() != null)
        {
            AotImCom.getInstance()
                    .getAotImSvc()
                    .CanYouJoinToTribe(AotImCom.getInstance().getAotImSvc().imSvc, pic_id, tribe_id,
                            TextUtil.getFliteStr(tribe_name), tribe_serv_id, admin_nbr + "",
                            TextUtil.getFliteStr(admin_nickname), admin_inner_id, new_member_nbr + "",
                            TextUtil.getFliteStr(new_member_nickname), new_member_inner_id);
        }
    }

    /**
     * 申请加群
     * 
     * @param pic_id
     * @param tribe_id
     * @param tribe_name
     * @param tribe_serv_id
     * @param admin_nbr
     * @param admin_nickname
     * @param admin_inner_id
     * @param new_member_nbr
     * @param new_member_nickname
     * @param new_member_inner_id
     */
    public static void canIJoinToTribe(int pic_id, int tribe_id, String tribe_name, int tribe_serv_id, int admin_nbr,
            String admin_nickname, int admin_inner_id, int new_member_nbr, String new_member_nickname,
            int new_member_inner_id)
    {
        // Unlike canYouJoinToTribe, null names stop the request instead of being filtered.
        if (!ImLoginStatusManager.getInstance().IsInitConfigSuccee() || TextUtil.isNull(tribe_name)
                || TextUtil.isNull(admin_nickname) || TextUtil.isNull(new_member_nickname))
        {
            return;
        }

        if (!AotImCom.getInstance().isOnLine())
        {
            return;
        }
        if (AotImCom.getInstance().getAotImSvc() != null)
        {
            // The service call receives the same fields as canYouJoinToTribe plus a trailing empty
            // string.
            AotImCom.getInstance()
                    .getAotImSvc()
                    .CanIJoinToTribe(AotImCom.getInstance().getAotImSvc().imSvc, pic_id, tribe_id, tribe_name,
                            tribe_serv_id, admin_nbr + "", admin_nickname, admin_inner_id, new_member_nbr + "",
                            new_member_nickname, new_member_inner_id, "");
        }
    }

    /**
     * 修改群信息
     */
    public static void changeGroupInfo(GroupBean group, int userKey)
    {
        // This overload checks IsInitConfigSuccee, isOnLine and a non-null group, but not the
        // service; the overload it calls checks all three status conditions again. type, attribute
        // and kinds_type are always sent as 0, and the three text fields pass through
        // TextUtil.getFliteStr.
        if (ImLoginStatusManager.getInstance().IsInitConfigSuccee() && AotImCom.getInstance().isOnLine()
                && group != null)
        {
            changeGroupInfo(group.gid, TextUtil.getFliteStr(group.groupName), 0, group.pic,
                    group.auth_flag, 0, TextUtil.getFliteStr(group.broadcast), TextUtil.getFliteStr(group.synopsis), 0,
                    userKey);
        }
    }

    /**
     * changeGroupInfo 修改群信息
     * 
     * @param tribe_id
     * @param tribe_name
     * @param type
     * @param pic_id
     * @param auth_flag
     * @param attribute
     * @param broadcast
     * @param synopsis
     * @param kinds_type
     * @param user_key
     */
    public static void changeGroupInfo(int tribe_id, String tribe_name, int type, int pic_id, int auth_flag,
            int attribute, String broadcast, String synopsis, int kinds_type, int user_key)
    {
        // Null name, broadcast or synopsis stops the call before any status check.
        if (TextUtil.isNull(tribe_name) || TextUtil.isNull(broadcast) || TextUtil.isNull(synopsis))
        {
            return;
        }
        if (ImLoginStatusManager.getInstance().IsInitConfigSuccee() && AotImCom.getInstance().isOnLine()
                && AotImCom.getInstance().getAotImSvc() != null)
        {
            AotImCom
                    .getInstance()
                    .getAotImSvc()
                    .FeatureChangeTribeInfoe(AotImCom.getInstance().getAotImSvc().imSvc, tribe_id, tribe_name, type,
                            pic_id, auth_flag, attribute, broadcast, synopsis, kinds_type, user_key);
        }
    }

    /**
     * 修改讨论组名称
     * 
     * @param gid
     * @param newGroupName
     * @param userKey
     */
    public static void modifyDiscussionName(int gid, String newGroupName, int userKey)
    {
        // The name, IsInitConfigSuccee, the online state and the service are checked here.
        if (TextUtil.isNull(newGroupName) || !ImLoginStatusManager.getInstance().IsInitConfigSuccee()
                || !AotImCom.getInstance().isOnLine() || AotImCom.getInstance().getAotImSvc() == null)
        {
            return;
        }
        // Reached only when every guard above has passed, so getAotImSvc() was non-null when it
        // was last checked.
        AotImCom.getInstance()
                .getAotImSvc()
                .FeatureChangeTempTribeName(AotImCom.getInstance().getAotImSvc().imSvc, newGroupName, gid, userKey);
    }

    /**
     * Checks only that the service exists, with no IsInitConfigSuccee or isOnLine check, so it
     * runs even while offline. flag is passed through unchanged.
     */
    public static boolean FileDeCrypt(String srcFilePath, String destFilePath, int flag)
    {
        return AotImCom.getInstance().getAotImSvc() != null ? AotImCom.getInstance().getAotImSvc()
                .FileDeCrypt(AotImCom.getInstance().getAotImSvc().imSvc, srcFilePath, destFilePath, flag) : false;
    }
}
