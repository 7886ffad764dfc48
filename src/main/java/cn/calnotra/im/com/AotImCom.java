/*
 * Routes the app's messaging work through one lazily created instance that owns an AotImSvc
 * wrapper and passes its imSvc handle as the first argument of service calls. Login runs in stages
 * tracked by ImLoginStatusManager: a config fetch on the thread pool, then the number lookup,
 * password auth, user data and ImsLogin. The login steps, registration calls and server-facing
 * sends check IsInitConfigSuccee, either directly or through isOnLine. Group, discussion and
 * department registration each build a native pair list, skip ids ImGroupRegisterManager reports
 * as already sent, then subscribe and read offline messages. Each user-defined message creates a
 * parser, writes section/key/value text, builds a buffer, attaches a property handle with a
 * business code, sends it, then destroys the parser.
 */
package cn.calnotra.im.com;

import cn.calnotra.AotImEvent;
import cn.calnotra.AotImSvc;
import cn.calnotra.AotImUserStatusInfo;
import cn.calnotra.application.LoginConstant;
import cn.calnotra.application.SimbaApplication;
import cn.calnotra.bean.ChatContactBean;
import cn.calnotra.bean.CompanyBean;
import cn.calnotra.bean.FriendGroupBean;
import cn.calnotra.bean.FriendRelationBean;
import cn.calnotra.bean.GroupBean;
import cn.calnotra.bean.SimbaChatMessage;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.cache.GroupCacheManager;
import cn.calnotra.data.FriendGroupData;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.data.GroupData;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.im.AotImEventControl;
import cn.calnotra.im.constant.AotImCmdConstant;
import cn.calnotra.im.constant.AotImDefCmdConstant;
import cn.calnotra.im.push.ImGroupRegisterManager;
import cn.calnotra.im.push.ImLoginStatusManager;
import cn.calnotra.im.status.ImStatusCacheManager;
import cn.calnotra.manager.TreeNodeManager;
import cn.calnotra.util.Base64;
import cn.calnotra.util.SimbaLog;
import cn.calnotra.util.TextUtil;

import java.util.HashSet;
import java.util.List;

/**
 * im相关的所有操作都应调用本类的方法
 */
public class AotImCom
{

    /**
     * Log tag passed to every SimbaLog.v call in this class.
     */
    private static final String TAG = "AotImCom";
    /**
     * Shared instance, set on the first getInstance call; the private constructor forces callers
     * through getInstance.
     */
    private static AotImCom instance;
    /**
     * Service wrapper whose imSvc field is the handle handed to service calls; null until
     * initAotImSvc succeeds, which is why methods test it before use.
     */
    private AotImSvc mAotImSvc;

    /**
     * 初始化im
     */
    private AotImCom()
    {
        // The connection is opened as soon as the singleton is built, so the first getInstance
        // call reads the login address and creates the service.
        initAotImSvc();
    }

    public static AotImCom getInstance()
    {

        // Later calls return the same object, so the service and its state are shared by every
        // caller in the app.
        if (instance == null)
        {
            instance = new AotImCom();
        }

        return instance;
    }

    /**
     * May return null when creation failed; callers using the wrapper directly skip the config and
     * online checks made by this class.
     */
    public AotImSvc getAotImSvc()
    {
        return mAotImSvc;
    }

    /**
     * 初始化 aotim
     */
    public void initAotImSvc()
    {
        try
        {
            // The address is read afresh on each call, so running init again after the login
            // address changes connects to the new one.
            String url = LoginConstant.getImLoginAddr();
            // An existing wrapper is torn down first; destroyImSvc does not check config status,
            // so the replacement works at any stage.
            if (mAotImSvc != null)
                this.destroyImSvc();
            // 连接im服务器
            mAotImSvc = AotImSvc.createAotImsvc(url);
        }
        catch (Exception e)
        {
            // A failed connect is only printed and never reported to the caller; mAotImSvc keeps
            // the value it had before the assignment.
            e.printStackTrace();
        }
        catch (Error e)
        {
            // Catching Error as well stops such a failure from escaping the constructor and
            // therefore getInstance.
            e.printStackTrace();
        }
    }

    public String IMDReadServerConfigString(String id, String def_value)
    {
        // A null id yields "" rather than def_value, and so does a missing service. def_value
        // only reaches the native lookup.
        if (TextUtil.isNull(id))
            return "";

        // With an id and a service present, the value comes from the service using its handle;
        // def_value is handed over unchanged.
        return mAotImSvc != null ? mAotImSvc.IMDReadServerConfigString(mAotImSvc.imSvc, id, def_value) : "";
    }
 
    /**
     * 登录im
     * 
     * @param account
     * @param password
     */
    public boolean login(final String account, String password) {

        // 记录登录时输入的密码
        AotImEventControl.getInstance().setLogin(account, password);

        // The monitor is this AotImCom object, so login works even before a service exists and
        // every caller locks the same object.
        synchronized (AotImCom.this) {
            // While a config fetch is in flight (GETCONFIGING) the call does nothing, so repeated
            // login calls do not queue more fetches.
            if (ImLoginStatusManager.getInstance().getInitConfigStatus() != ImLoginStatusManager.GETCONFIGING) {
                // Without a successful config this call only starts a fetch and goes no further
                // toward the account lookup; it still returns true.
                if (!ImLoginStatusManager.getInstance().IsInitConfigSuccee()) {
                    // Service creation and the config request run on the shared pool, so neither
                    // the caller's thread nor the monitor waits for them.
                    SimbaApplication.simbaThreadpool.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The stored config status is cleared before the new request goes
                                // out.
                                ImLoginStatusManager.getInstance().clearInitConfigStatus();
                                // A wrapper is created here when none exists, because getConfig
                                // does nothing on a null service.
                                if (mAotImSvc == null)
                                    AotImCom.this.initAotImSvc();

                                SimbaLog.v(TAG, "send getconfig before login");
                                // getConfig is not gated on config success, which is why it can
                                // run at this point.
                                getConfig();
                                // Set after the request is sent; the outer check reads this value
                                // to avoid starting another fetch.
                                ImLoginStatusManager.getInstance().setInitConfigStatus(ImLoginStatusManager.GETCONFIGING);
                            } catch (Exception | Error ignored) {
                            }
                        }
                    });
                } else {

                    // Shortcut when user data was already fetched, the client is not online and a
                    // login is marked in progress: only the final ImsLogin with status 0 is sent.
                    if (ImLoginStatusManager.getInstance().getLoginStatus() == ImLoginStatusManager.GETUSERDATASUCCEE && !isOnLine() && ImLoginStatusManager.getInstance().isLoginIng()) {
                        loginStatus(0);
                    } else {
                        // Otherwise only GETSIMBANUM acts: the state moves to GETSIMBANUMING
                        // before the lookup so a repeated call does not send a second one, and
                        // other states send nothing.
                        switch (ImLoginStatusManager.getInstance().getLoginStatus()) {
                            case ImLoginStatusManager.GETSIMBANUM:
                                ImLoginStatusManager.getInstance().setLoginStatus(ImLoginStatusManager.GETSIMBANUMING);
                                loginByUserName(account);
                                break;
                        }
                    }

                }
            }
        }

        // The single return is true, whichever branch ran, so the value says nothing about whether
        // a request went out.
        return true;
    }

    /**
     * 拉取配置
     */
    public void getConfig()
    {

        // The request passes 0L as its second argument; with no wrapper nothing is sent and
        // nothing is reported.
        if (mAotImSvc != null)
        {
            SimbaLog.v(TAG, "send getConfig cmd");
            // No reply is read here; this only issues the request.
            mAotImSvc.LgsGetConfig(mAotImSvc.imSvc, 0L);
        }
    }

    /**
     * 销毁连接
     */
    public void destroyImSvc()
    {
        // Unlike destroy, this ignores config status and only needs a wrapper.
        if (mAotImSvc != null)
        {
            // A handle of 0 is treated as no native instance, so the destroy call is skipped.
            if (mAotImSvc.imSvc != 0)
                mAotImSvc.DestroyImSvc(mAotImSvc.imSvc);

        }
    }

    /**
     * 创建连接
     */
    private void createImSvc()
    {
        // Does nothing when no wrapper exists yet; it never creates one.
        if (mAotImSvc != null)
            mAotImSvc.createImSvc();
    }

    /**
     * 用账号获取simbaid
     * @param userName  账号
     */
    public void loginByUserName(String userName)
    {

        // Nothing is sent and nothing is reported when config has not succeeded or the name is
        // null.
        if (ImLoginStatusManager.getInstance().IsInitConfigSuccee() && !TextUtil.isNull(userName))
        {
            if (mAotImSvc != null)
            {
                SimbaLog.v(TAG, "send get simba number cmd");
                // The name is sent as given; login has already moved the status to GETSIMBANUMING
                // before calling here.
                mAotImSvc.LgsGetNbr(mAotImSvc.imSvc, userName);
            }
        }
    }
    /**
     * 获取simbaid以后使用
     *          
     * @param pwd 密码
     */
    public void loginByPassWord(String pwd)
    {

        // Same silent gating as the lookup: no request goes out for a null password or before
        // config has succeeded.
        if (ImLoginStatusManager.getInstance().IsInitConfigSuccee() && !TextUtil.isNull(pwd))
        {
            if (mAotImSvc != null)
            {
                SimbaLog.v(TAG, "send auth password cmd");
                // The password is passed exactly as received; EncodePwd is a separate call and is
                // not applied here.
                mAotImSvc.LgsAuth(mAotImSvc.imSvc, pwd);
            }
        }
    }

    /**
     * Returns the service's own result, or false when config has not succeeded or there is no
     * wrapper.
     */
    public boolean getUserData()
    {

        boolean success = false;
        if (ImLoginStatusManager.getInstance().IsInitConfigSuccee() && (mAotImSvc != null))
        {
            SimbaLog.v(TAG, "send get user data cmd");
            // The boolean from LgsGetUserData is returned unchanged.
            success = mAotImSvc.LgsGetUserData(mAotImSvc.imSvc);
        }

        return success;
    }

    /**
     * 登陆
     * 
     * @param status
     */
    public void loginStatus(int status)
    {

        // login passes 0 here; any other status is forwarded as given under the same config and
        // wrapper checks.
        if (ImLoginStatusManager.getInstance().IsInitConfigSuccee() && mAotImSvc != null)
            mAotImSvc.ImsLogin(mAotImSvc.imSvc, status);
    }

    public void logout()
    {
        // Skipped without notice before config success or when there is no wrapper.
        if (ImLoginStatusManager.getInstance().IsInitConfigSuccee() && mAotImSvc != null)
        {
            SimbaLog.v(TAG, "send logout cmd");
            mAotImSvc.ImsLogout(mAotImSvc.imSvc);
        }
    }

    /**
     * 是否在线
     * 
     * @return
     */
    public boolean isOnLine()
    {
        // 是否在线
        if (ImLoginStatusManager.getInstance().IsInitConfigSuccee() && mAotImSvc != null)
        {
            // The service is asked on every call, with nothing cached; before config success this
            // returns false, which in turn blocks every send that checks isOnLine.
            return mAotImSvc.ImsIsOnline(mAotImSvc.imSvc);
        }
        else
            return false;
    }

    /**
     * 拉取好友列表
     */
    public boolean getFriendList()
    {

        boolean success = false;

        if (ImLoginStatusManager.getInstance().IsInitConfigSuccee() && mAotImSvc != null)
        {
            SimbaLog.v(TAG, "send get friendlist cmd");

            // success only means the request was issued; the outcome of the service call is not
            // checked.
            mAotImSvc.LgsGetBuddyList(mAotImSvc.imSvc);
            success = true;
        }

        return success;
    }

    /**
     * 得到消息包中具体内容
     * 
     * @param imPkt
     * @return
     */
    public String getImPktRowBodyCopy(AotImEvent imPkt)
    {

        // The body is read through the packet's ImPktImpl handle; an empty string comes back when
        // the wrapper or the packet is missing.
        return (mAotImSvc != null && imPkt != null) ? mAotImSvc.GetImPktRowBodyCopy(mAotImSvc.imSvc, imPkt.ImPktImpl)
                : "";
    }

    public String getImEventRowBodyCopy(AotImEvent imEvt)
    {

        // Events use the same GetImPktRowBodyCopy call but pass EventImpl instead of ImPktImpl.
        return (mAotImSvc != null && imEvt != null) ? mAotImSvc.GetImPktRowBodyCopy(mAotImSvc.imSvc, imEvt.EventImpl)
                : "";
    }

    /**
     * 销毁连接
     */
    public void destroy()
    {

        // Before config success the service stays alive here, unlike destroyImSvc, which has no
        // config check.
        if (ImLoginStatusManager.getInstance().IsInitConfigSuccee() && mAotImSvc != null)
        {
            if (mAotImSvc.imSvc != 0)
            {
                SimbaLog.v(TAG, "send destroy cmd");
                mAotImSvc.DestroyImSvc(mAotImSvc.imSvc);
            }
        }
    }



    /**
     * 拉取指定id群的成员列表
     * 
     * @param gid
     */
    public boolean getGroupMember(int gid)
    {

        boolean success = false;

        // Config success is required first; without it the method returns false and logs nothing.
        if (ImLoginStatusManager.getInstance().IsInitConfigSuccee())
        {
            if (mAotImSvc != null)
            {
                SimbaLog.v(TAG, "send get group member cmd:gid=" + gid);

                // The gid is sent as decimal text, e.g. 1024 becomes "1024".
                mAotImSvc.LgsGetTribeMemberList(mAotImSvc.imSvc, gid + "");
                success = true;
            }
            else
            {
                // With no wrapper the method only logs and returns false.
                SimbaLog.v(TAG, "create aotimsvc and end get group member cmd:gid=" + gid);
            }
        }

        return success;
    }

    /**
     * 注册对应的好友群
     */
    public void registFriendList()
    {

        // Sends every friend user id not yet reported as sent in a single SendBuddyList call.
        if (mAotImSvc != null && ImLoginStatusManager.getInstance().IsInitConfigSuccee())
        {
            SimbaLog.v(TAG, "send registFriendList cmd");

            boolean sendRegist = false;
            // A null list skips the whole step, including creation of the native vector.
            List<FriendGroupBean> list = FriendGroupData.getInstance().getFriendGroups();
            if (list != null)
            {
                // Inside this block the vector is created before the loop and destroyed after it,
                // whether or not anything was sent.
                long vecFriendsId = mAotImSvc.CreateLongVector(mAotImSvc.imSvc);

                for (FriendGroupBean bean : list)
                {
                    if (bean != null && bean.friendRelations != null)
                    {
                        for (FriendRelationBean bean2 : bean.friendRelations)
                        {
                            // Nothing here marks an id as sent, so a user listed under two friend
                            // groups is pushed twice, and repeated calls push any id that is still
                            // unmarked.
                            if (!ImGroupRegisterManager.getInstance().isSendFriendid(bean2.userId))
                            {
                                mAotImSvc.LongVectorPushBack(vecFriendsId, bean2.userId);
                                if (!sendRegist)
                                    sendRegist = true;
                            }
                        }
                    }
                }

                // The request is sent only when at least one id was pushed, so an empty buddy list
                // never goes out.
                if (sendRegist)
                    mAotImSvc.SendBuddyList(mAotImSvc.imSvc, vecFriendsId);

                mAotImSvc.DestroyLongVector(vecFriendsId);
            }
        }
    }

    /**
     * 注册所有群
     */
    public void registGroupList()
    {

        if (mAotImSvc != null && ImLoginStatusManager.getInstance().IsInitConfigSuccee())
        {
            SimbaLog.v(TAG, "send registGroupList cmd");

            int registNumbers = 0;
            // A group is pushed only when its gid is not yet registered and its isReceiveMsg is
            // true; every other group is only logged.
            List<GroupBean> list = GroupData.getInstance().getGroups();
            if (list != null)
            {

                // Each entry pairs a gid with that group's tdbs value.
                long vecGroups = mAotImSvc.CreateImGroupPairList(mAotImSvc.imSvc);

                for (GroupBean temp : list)
                {
                    // Example: with three groups, one already registered and one with isReceiveMsg
                    // false, only one pair is pushed and registNumbers ends at 1.
                    if (!ImGroupRegisterManager.getInstance().isSendRegistGroupId(temp.gid) && temp.isReceiveMsg())
                    {
                        mAotImSvc.ImGroupPairListPushBack(vecGroups, temp.gid, temp.tdbs);
                        SimbaLog.v(TAG, String.format("send registGroup groupid=%s", temp.gid));
                        registNumbers++;
                    }
                    else
                    {

                        SimbaLog.v(TAG, String.format("send registGroup cmd groupid=%s is done regist ", temp.gid));
                    }
                }

                // Subscribe comes before the offline read for the same list, and both are skipped
                // when the count is 0.
                if (registNumbers != 0)
                {
                    mAotImSvc.SubscribeMsgTribe(mAotImSvc.imSvc, vecGroups);
                    mAotImSvc.ReadTribeOfflineMsg(mAotImSvc.imSvc, vecGroups);
                }

                // Once the group list is non-null, the pair list is destroyed on every path.
                mAotImSvc.DestroyImGroupPairList(vecGroups);
            }
        }
    }

    /**
     * 注册所有的讨论组
     */
    public void registDiscussionList()
    {

        if (mAotImSvc != null && ImLoginStatusManager.getInstance().IsInitConfigSuccee())
        {
            SimbaLog.v(TAG, "send registDiscussionList cmd");

            boolean success = false;
            // Same flow as registGroupList but over the discussions list, and it also goes through
            // SubscribeMsgTribe and ReadTribeOfflineMsg.
            List<GroupBean> list = GroupData.getInstance().getDiscussions();
            if (list != null)
            {
                // Entries pair each discussion gid with its tdbs, just as for groups.
                long vecDiscussions = mAotImSvc.CreateImGroupPairList(mAotImSvc.imSvc);

                for (GroupBean temp : list)
                {
                    if (!ImGroupRegisterManager.getInstance().isSendRegistGroupId(temp.gid) && temp.isReceiveMsg())
                    {
                        mAotImSvc.ImGroupPairListPushBack(vecDiscussions, temp.gid, temp.tdbs);
                        SimbaLog.v(TAG, String.format("send registDiscussion groupid=%s", temp.gid));
                        if (!success)
                            success = true;
                    }
                    else
                    {

                        SimbaLog.v(TAG, String.format("send registDiscussion cmd groupid=%s is done regist ", temp.gid));
                    }

                }

                // A boolean stands in for the counter used by registGroupList; nothing is sent
                // when no discussion qualified.
                if (success)
                {
                    mAotImSvc.SubscribeMsgTribe(mAotImSvc.imSvc, vecDiscussions);
                    mAotImSvc.ReadTribeOfflineMsg(mAotImSvc.imSvc, vecDiscussions);
                }

                mAotImSvc.DestroyImGroupPairList(vecDiscussions);


            }
        }
    }

    // 注册企业及部门群
    public void registDepartGroupList()
    {

        // Unlike the group and discussion versions, this also requires being online; getInstance
        // returns this same object, so the check reads this wrapper.
        if (mAotImSvc != null && ImLoginStatusManager.getInstance().IsInitConfigSuccee() && AotImCom.getInstance().isOnLine())
        {
            // 注册群
            boolean success = false;
            // The company record comes from the local DAO; a null record or an id of 0 means
            // nothing is registered.
            CompanyBean bean = DaoFactory.getInstance().getCompanyDao().search();
            if (bean != null && bean.id != 0)
            {
                // The flag is set before initEnterpriseInfo runs, so enterprise info is sent once
                // per flag value, whether or not that call actually sends.
                if (!ImGroupRegisterManager.getInstance().isInitEntInfo())
                {
                    ImGroupRegisterManager.getInstance().setInitEntInfo(true);
                    AotImCom.getInstance().initEnterpriseInfo();
                }

                SimbaLog.v(TAG, "send registDepartGroupList cmd");

                // One list holds the company id and every department id, each paired with the same
                // getEntServerId value.
                long vecDeparts = mAotImSvc.CreateImGroupPairList(mAotImSvc.imSvc);

                // The company id is checked against the same department registry that the
                // department ids use.
                if (!ImGroupRegisterManager.getInstance().isSendRegistDepartId(bean.id))
                {
                    mAotImSvc.ImGroupPairListPushBack(vecDeparts, bean.id, bean.getEntServerId());
                    if (!success)
                        success = true;
                }

                // Department ids for the current user come as a HashSet, so each id appears at
                // most once in this pass.
                HashSet<Integer> departids = TreeNodeManager.getInstance().getDepartTree(GlobalVarData.getInstance().getCurrentUserId());
                if (departids != null)
                {
                    for (Integer departid : departids)
                    {
                        if (!ImGroupRegisterManager.getInstance().isSendRegistDepartId(departid))
                        {
                            SimbaLog.v(TAG, String.format("send registDepartGroupList cmd pushback departid=%s", departid));
                            mAotImSvc.ImGroupPairListPushBack(vecDeparts, departid.intValue(), bean.getEntServerId());
                            if (!success)
                                success = true;
                        }
                        else
                        {
                            SimbaLog.v(TAG, String.format("send registDepartGroupList cmd departid=%s is done regist ", departid));

                        }
                    }

                }

                // Departments use the Ent subscription and offline calls rather than the Tribe
                // ones used for groups.
                if (success)
                {
                    SimbaLog.v(TAG, String.format("send registDepartGroupList and read offline msg"));
                    mAotImSvc.SubscribeMsgEnt(mAotImSvc.imSvc, vecDeparts);
                    mAotImSvc.ReadEntOfflineMsg(mAotImSvc.imSvc, vecDeparts);
                }

                // The list is destroyed whether or not anything was subscribed.
                mAotImSvc.DestroyImGroupPairList(vecDeparts);
            }
        }
    }

    /**
     * 初始化企业信息
     */
    public void initEnterpriseInfo()
    {

        // Requires config success but not being online, unlike registDepartGroupList, which calls
        // it.
        if (ImLoginStatusManager.getInstance().IsInitConfigSuccee() && mAotImSvc != null)
        {
            // 进入企业
            CompanyBean bean = DaoFactory.getInstance().getCompanyDao().search();

            if (bean != null)
            {
                SimbaLog.v(TAG, String.format("send init enitinfo cmd enterid=%s , entserverid =%s", bean.id, bean.getEntServerId()));
                // The company record is read again here; a record with id 0 is still sent, whereas
                // registDepartGroupList filters that case out before calling.
                mAotImSvc.InitEntInfo(mAotImSvc.imSvc, bean.id, bean.getEntServerId());
            }
        }
    }

    public AotImUserStatusInfo[] getUserStatusInfoList(long user_status_lst)
    {
        if (user_status_lst == 0)
        {
            SimbaLog.v(TAG, "user_status_lst is 0");
        }
        // A handle of 0 is only logged and still passed on; with no wrapper the result is null.
        return mAotImSvc != null ? mAotImSvc.GetAotImUserStatusInfoList(mAotImSvc.imSvc, user_status_lst) : null;
    }

    /**
     * 注册单个的群
     */
    public void registGroupMsg(int gid)
    {

        if (mAotImSvc != null && ImLoginStatusManager.getInstance().IsInitConfigSuccee())
        {

            // The pair list is created before the cache lookup and destroyed at the end, whether
            // or not the group was found.
            long vecGroups = mAotImSvc.CreateImGroupPairList(mAotImSvc.imSvc);

            boolean success = false;
            // The cached group must exist and carry the same gid; otherwise nothing is subscribed.
            GroupBean temp = GroupCacheManager.getInstance().getGroup(gid);
            if (temp != null && temp.gid == gid)
            {
                if (!ImGroupRegisterManager.getInstance().isSendRegistGroupId(gid))
                {
                    mAotImSvc.ImGroupPairListPushBack(vecGroups, gid, temp.tdbs);
                    if (!success)
                        success = true;
                }

                // With a single candidate, success simply records whether the gid was still
                // unregistered.
                if (success)
                {
                    mAotImSvc.SubscribeMsgTribe(mAotImSvc.imSvc, vecGroups);
                    mAotImSvc.ReadTribeOfflineMsg(mAotImSvc.imSvc, vecGroups);
                }
            }
            // The list is destroyed on every path inside the outer check.
            mAotImSvc.DestroyImGroupPairList(vecGroups);
        }
    }

    /**
     * 注销群消息
     */
    public void unReightGroup(int gid)
    {

        if (ImLoginStatusManager.getInstance().IsInitConfigSuccee() && mAotImSvc != null)
        {
            // Nothing is unsubscribed when the group is missing from the cache, but the empty list
            // is still created and destroyed.
            long vecGroups = mAotImSvc.CreateImGroupPairList(mAotImSvc.imSvc);

            GroupBean temp = GroupCacheManager.getInstance().getGroup(gid);
            // The gid is paired with the cached tdbs, in the same form as at registration.
            if (temp != null && temp.gid == gid)
            {
                mAotImSvc.ImGroupPairListPushBack(vecGroups, gid, temp.tdbs);
                mAotImSvc.UndoSubscribeMsgTribe(mAotImSvc.imSvc, vecGroups);
                // The gid is removed from the same registry that registGroupMsg and
                // registGroupList check before pushing a group.
                ImGroupRegisterManager.getInstance().removeRegistGroupId(gid);
            }
            mAotImSvc.DestroyImGroupPairList(vecGroups);
        }
    }

    public void ReadBuddyOfflineMsg()
    {
        // isOnLine already requires config success, so passing it means both conditions hold.
        if (ImLoginStatusManager.getInstance().IsInitConfigSuccee() && AotImCom.getInstance().isOnLine())
        {
            if (mAotImSvc != null)
            {
                mAotImSvc.ReadBuddyOfflineMsg(mAotImSvc.imSvc);
            }
        }
    }

    /**
     * Hands the fields of an add-buddy exchange to SendAddBuddyResult; isOnLine returns false
     * before config success, so no separate config check is needed.
     */
    public void sendAddBuddyResult(int ret, long sender_inner_id, int sender_nbr, String sender_nickname,
                                   int recver_want_add_to_group_id, long recver_inner_id, int recver_nbr,
                                   String recver_nickname, String req_verify_msg)
    {
        // All three texts must be non-null, the verify message included, or nothing is sent. The
        // numbers go out as decimal strings.
        if (!TextUtil.isNull(sender_nickname) && !TextUtil.isNull(recver_nickname) && !TextUtil.isNull(req_verify_msg) && AotImCom.getInstance().isOnLine())
        {
            if (mAotImSvc != null)
            {
                // The two inner ids go out as longs and the group id as an int; only the nbr
                // values are converted to text.
                mAotImSvc.SendAddBuddyResult(mAotImSvc.imSvc, ret, sender_inner_id, sender_nbr + "", sender_nickname, recver_want_add_to_group_id, recver_inner_id, recver_nbr + "", recver_nickname, req_verify_msg);
            }

        }
    }

    public void sendDeleteFriend(int userid, int simbaid)
    {
        if (ImLoginStatusManager.getInstance().IsInitConfigSuccee() && AotImCom.getInstance().isOnLine())
        {
            if (mAotImSvc != null)
            {
                // userid goes out as an int and simbaid as its decimal text, e.g. 8001 becomes
                // "8001".
                mAotImSvc.SendDelBuddy(mAotImSvc.imSvc, userid, simbaid + "");
            }
        }
    }


    public void sendChatMessage(SimbaChatMessage simbaChatMsg)
    {

        // No config or online check is made here; the message, the wrapper and a current user are
        // all that must be present.
        if (simbaChatMsg != null && mAotImSvc != null && GlobalVarData.getInstance().getCurrentUser() != null)
        {
            // The builder handle is created first and destroyed at the end, together with the
            // built buffer msg.
            long builder = mAotImSvc.CreateChatMsgBuilder(mAotImSvc.imSvc);
            // The header takes the current user's simbaId as text and its getNickName value.
            mAotImSvc.ChatMsgBuilderSetHeaderSenderNbr(builder, GlobalVarData.getInstance().getCurrentUser().simbaId + "");
            mAotImSvc.ChatMsgBuilderSetHeaderSenderNickname(builder, GlobalVarData.getInstance().getCurrentUser().getNickName());
            switch (simbaChatMsg.mMsgType)
            {
                case SimbaChatMessage.TEXTTYPE:
                {
                    // Text is split by analyMsg into items, each added with its own itemType; a
                    // null or empty list leaves a message with only the header.
                    List<SimbaChatMessage.MsgItem> msgItems = simbaChatMsg.analyMsg();
                    if (msgItems != null && msgItems.size() > 0)
                    {
                        for (SimbaChatMessage.MsgItem item : msgItems)
                            mAotImSvc.ChatMsgBuilderAddMsgItem(builder, item.itemData, item.itemType);
                    }
                }
                break;
                case SimbaChatMessage.IMAGETYPE:
                {
                    // An image is a single item: the content prefixed with imcc-http-, e.g.
                    // content abc gives imcc-http-abc, typed with the message's own mMsgType.
                    mAotImSvc.ChatMsgBuilderAddMsgItem(builder, String.format("imcc-http-%s", simbaChatMsg.mContent), simbaChatMsg.mMsgType);
                    break;
                }
                case SimbaChatMessage.AUDIOTYPE:
                {
                    // 设置文件地址
                    mAotImSvc.ChatMsgBuilderSetCmd(builder, AotImCmdConstant.CHAT_SOUNDFILE_MSG_CMD);
                    // Audio is carried as a command with a SoundFile parameter holding mContent,
                    // rather than as a message item.
                    mAotImSvc.ChatMsgBuilderSetCmdParam(builder, "SoundFile", simbaChatMsg.mContent);
                }
                break;
                case SimbaChatMessage.LOCALTYPE:
                {
                    mAotImSvc.ChatMsgBuilderSetCmd(builder, AotImCmdConstant.CHAT_LOCAL_MSG_CMD);

                    mAotImSvc.ChatMsgBuilderSetCmdParam(builder, "description", simbaChatMsg.mContent);
                    // Coordinates are stored as integers scaled by one million; dividing gives
                    // decimal text, e.g. 39904200 becomes "39.9042".
                    mAotImSvc.ChatMsgBuilderSetCmdParam(builder, "latitude", simbaChatMsg.mLatitude * 1.0 / 1000000 + "");
                    mAotImSvc.ChatMsgBuilderSetCmdParam(builder, "longitude", simbaChatMsg.mLongitude * 1.0 / 1000000 + "");

                }
                break;
            }

            // The switch has no default, so any other message type is still built and sent with
            // only the header.
            long msg = mAotImSvc.ChatMsgBuilderBuild(builder);
            // set message property
            long isp = mAotImSvc.CreateISP(mAotImSvc.imSvc);
            // The three flag values are passed as fixed numbers; the message id is attached to the
            // property handle as its string user key.
            mAotImSvc.ISPSetExhdFlagEx(isp, 2, 8, 32);
            mAotImSvc.ISPSetStrUserKey(isp, simbaChatMsg.id);

            // Routing follows mContactType, and an unknown contact type sends nothing but still
            // falls through to the cleanup below.
            switch (simbaChatMsg.mContactType)
            {
                case ChatContactBean.USERTYPE:
                    // A single chat sends the session id plus the peer's simbaid as text.
                    mAotImSvc.SendSingleChatMsg(mAotImSvc.imSvc, simbaChatMsg.mSessionid, simbaChatMsg.mSimbaid + "", msg, isp);
                    break;
                case ChatContactBean.GROUPTYPE:
                case ChatContactBean.DISCUSSIONTYPE:
                    mAotImSvc.SendTribeChatMsg(mAotImSvc.imSvc, simbaChatMsg.mSessionid, msg, isp);
                    break;
                case ChatContactBean.DEPARTTYPE:
                    // Department messages also pass mCcUserid along with the session id.
                    mAotImSvc.SendEntChatMsg(mAotImSvc.imSvc, simbaChatMsg.mSessionid, simbaChatMsg.mCcUserid, msg, isp);
                    break;
                case ChatContactBean.MYDEVICETYPE:
                    // MYDEVICETYPE sends only the buffer and properties, with no session or peer.
                    mAotImSvc.SendD2DChatMsg(mAotImSvc.imSvc, msg, isp);
                    break;
            }

            // 释放资源
            mAotImSvc.DestroyChatMsgBuilder(builder);
            // Both are freed whether or not a send call ran.
            mAotImSvc.DestroyBuffer(msg);
        }
    }

    /**
     * 确认是否能加入某个群
     *
     * @param ret
     * @param groupPicId
     * @param groupid
     * @param groupName
     * @param groupServid
     * @param adminSimbaId
     * @param adminUserName
     * @param adminUserid
     * @param newMemberSimbaId
     * @param newMemberUserName
     * @param newMemberUserId
     * @param verify_msg
     */
    public void SendJoinToTribeResult(int ret, int groupPicId, int groupid, String groupName, int groupServid,
                                      String adminSimbaId, String adminUserName, int adminUserid, String newMemberSimbaId,
                                      String newMemberUserName, int newMemberUserId, String verify_msg)
    {

        // Every text argument must be non-null and the client online. A single null one drops
        // the result without notice.
        if (!TextUtil.isNull(groupName) && !TextUtil.isNull(adminSimbaId) && !TextUtil.isNull(adminUserName) &&
                !TextUtil.isNull(newMemberSimbaId) && !TextUtil.isNull(newMemberUserName) && !TextUtil.isNull(verify_msg) && AotImCom.getInstance().isOnLine())
        {

            if (mAotImSvc != null)
            {

                mAotImSvc.SendJoinToTribeResult(mAotImSvc.imSvc, ret, groupPicId, groupid,
                        groupName, groupServid, adminSimbaId, adminUserName, adminUserid,
                        newMemberSimbaId, newMemberUserName, newMemberUserId, verify_msg);
            }
        }
    }

    public String getToken()
    {
        // An empty string rather than null comes back without a wrapper, so callers cannot tell
        // that case from an empty token.
        return mAotImSvc != null ? mAotImSvc.GetMyToken(mAotImSvc.imSvc) : "";
    }

    /**
     * 广播删除群成员命令
     *
     * @param gid
     * @param groupName
     * @param simbaid
     */
    public void sendDelGroupMemberBroadcast(int gid, String groupName, int simbaid)
    {
        // Every field is written under the del_tribe_member section as text, with ids converted to
        // decimal strings.
        if (!TextUtil.isNull(groupName) && AotImCom.getInstance().isOnLine())
        {
            if (mAotImSvc != null && !TextUtil.isNull(groupName))
            {
                // The parser collects section/key/value triples until UserDefineMsgParserBuild
                // turns them into a buffer handle.
                long tbmParser = mAotImSvc.CreateUserDefineMsgParser(mAotImSvc.imSvc);
                mAotImSvc.UserDefineMsgParserWriteString(tbmParser, "del_tribe_member", "tribe_id", gid + "");
                mAotImSvc.UserDefineMsgParserWriteString(tbmParser, "del_tribe_member", "tribe_name", groupName + "");
                // admin_id and admin_name are read from GlobalVarData at send time: the current
                // simba id and the current user name.
                mAotImSvc.UserDefineMsgParserWriteString(tbmParser, "del_tribe_member", "admin_id", GlobalVarData.getInstance().getCurrentSimbaId() + "");
                mAotImSvc.UserDefineMsgParserWriteString(tbmParser, "del_tribe_member", "admin_name", GlobalVarData.getInstance().getCurrentUserName() + "");
                mAotImSvc.UserDefineMsgParserWriteString(tbmParser, "del_tribe_member", "member_user_id", simbaid + "");

                long buf = mAotImSvc.UserDefineMsgParserBuild(tbmParser);

                long tbmImProp = mAotImSvc.CreateISP(mAotImSvc.imSvc);
                // The business code on the property handle marks this buffer as the
                // member-deletion notice.
                mAotImSvc.ISPSetCustomBusiCode(tbmImProp, AotImDefCmdConstant.e_client_userdef_prot_code_notify_tribe_del_member);

                // The notice goes to the group by gid through SendTbmUserDefineMsg.
                mAotImSvc.SendTbmUserDefineMsg(mAotImSvc.imSvc, gid, buf, tbmImProp);

                // The parser is destroyed only after the send call.
                mAotImSvc.DestroyUserDefineMsgParser(tbmParser);

            }
        }
    }

    /**
     * 广播退出群命令
     */
    public void sendQuitGroupBroadcast(int gid, String groupName)
    {
        if (!TextUtil.isNull(groupName) && AotImCom.getInstance().isOnLine())
        {
            if (mAotImSvc != null && !TextUtil.isNull(groupName))
            {
                long tbmParser = mAotImSvc.CreateUserDefineMsgParser(mAotImSvc.imSvc);
                mAotImSvc.UserDefineMsgParserWriteString(tbmParser, "exit_tribe", "tribe_id", gid + "");
                mAotImSvc.UserDefineMsgParserWriteString(tbmParser, "exit_tribe", "tribe_name", groupName + "");
                // member_user_id here holds the current user id, whereas the deletion notice fills
                // admin_id from the current simba id.
                mAotImSvc.UserDefineMsgParserWriteString(tbmParser, "exit_tribe", "member_user_id", GlobalVarData.getInstance().getCurrentUserId() + "");
                mAotImSvc.UserDefineMsgParserWriteString(tbmParser, "exit_tribe", "member_user_name", GlobalVarData.getInstance().getCurrentUserName() + "");

                long buf = mAotImSvc.UserDefineMsgParserBuild(tbmParser);

                long tbmImProp = mAotImSvc.CreateISP(mAotImSvc.imSvc);
                mAotImSvc.ISPSetCustomBusiCode(tbmImProp, AotImDefCmdConstant.e_client_userdef_prot_code_notify_exit_tribe);

                mAotImSvc.SendTbmUserDefineMsg(mAotImSvc.imSvc, gid, buf, tbmImProp);

                mAotImSvc.DestroyUserDefineMsgParser(tbmParser);

            }
        }
    }

    /**
     * 发送解散群广播命令
     *
     * @param gid
     * @param groupName
     */
    public void sendDissolveGroupBroadcast(int gid, String groupName)
    {
        if (!TextUtil.isNull(groupName) && AotImCom.getInstance().isOnLine())
        {
            if (mAotImSvc != null && !TextUtil.isNull(groupName))
            {
                long tbmParser = mAotImSvc.CreateUserDefineMsgParser(mAotImSvc.imSvc);
                mAotImSvc.UserDefineMsgParserWriteString(tbmParser, "dissolve_tribe", "tribe_id", gid + "");
                mAotImSvc.UserDefineMsgParserWriteString(tbmParser, "dissolve_tribe", "tribe_name", groupName + "");
                // admin_id and admin_name are both filled from getCurrentUserName.
                mAotImSvc.UserDefineMsgParserWriteString(tbmParser, "dissolve_tribe", "admin_id", GlobalVarData.getInstance().getCurrentUserName() + "");
                mAotImSvc.UserDefineMsgParserWriteString(tbmParser, "dissolve_tribe", "admin_name", GlobalVarData.getInstance().getCurrentUserName() + "");

                long buf = mAotImSvc.UserDefineMsgParserBuild(tbmParser);

                long tbmImProp = mAotImSvc.CreateISP(mAotImSvc.imSvc);
                mAotImSvc.ISPSetCustomBusiCode(tbmImProp, AotImDefCmdConstant.e_client_userdef_prot_code_notify_dissolve_tribe);

                mAotImSvc.SendTbmUserDefineMsg(mAotImSvc.imSvc, gid, buf, tbmImProp);

                mAotImSvc.DestroyUserDefineMsgParser(tbmParser);

            }
        }
    }

    /**
     * 发送修改成员权限广播命令
     *
     * @param gid
     * @param oldPower
     * @param newPower
     */
    public void sendChangeGroupMemberPowerBroadcast(int gid, int simbaid, int oldPower, int newPower)
    {
        // Only online status is checked; all the fields are numbers, so there is no text check.
        if (AotImCom.getInstance().isOnLine())
        {
            if (mAotImSvc != null)
            {
                long tbmParser = mAotImSvc.CreateUserDefineMsgParser(mAotImSvc.imSvc);
                mAotImSvc.UserDefineMsgParserWriteString(tbmParser, "tribe_change_member_power", "tribe_id", gid + "");
                // The simbaid parameter is written under the admin key.
                mAotImSvc.UserDefineMsgParserWriteString(tbmParser, "tribe_change_member_power", "admin", simbaid + "");
                mAotImSvc.UserDefineMsgParserWriteString(tbmParser, "tribe_change_member_power", "member_old_power", oldPower + "");
                mAotImSvc.UserDefineMsgParserWriteString(tbmParser, "tribe_change_member_power", "member_new_power", newPower + "");

                long buf = mAotImSvc.UserDefineMsgParserBuild(tbmParser);

                long tbmImProp = mAotImSvc.CreateISP(mAotImSvc.imSvc);
                mAotImSvc.ISPSetCustomBusiCode(tbmImProp, AotImDefCmdConstant.e_client_userdef_prot_code_notify_tribe_change_member_power);

                mAotImSvc.SendTbmUserDefineMsg(mAotImSvc.imSvc, gid, buf, tbmImProp);

                mAotImSvc.DestroyUserDefineMsgParser(tbmParser);

            }
        }
    }

    public void sendTransferGroupPower()
    {
    }

    /**
     * 广播群更新
     *
     * @param group
     */
    public void sendUpdaeGroupBroadcast(GroupBean group, int operatorid)
    {
        // A null group or a gid of 0 sends nothing.
        if (group != null && group.gid != 0 && AotImCom.getInstance().isOnLine())
        {
            if (mAotImSvc != null)
            {
                long tbmParser = mAotImSvc.CreateUserDefineMsgParser(mAotImSvc.imSvc);
                mAotImSvc.UserDefineMsgParserWriteString(tbmParser, "tribe_update_notice", "tribe_id", group.gid + "");
                mAotImSvc.UserDefineMsgParserWriteString(tbmParser, "tribe_update_notice", "admin", operatorid + "");
                // A null name, synopsis or notice becomes the text null through string
                // concatenation, e.g. null + "" gives "null".
                mAotImSvc.UserDefineMsgParserWriteString(tbmParser, "tribe_update_notice", "new_tribe_name", group.groupName + "");
                mAotImSvc.UserDefineMsgParserWriteString(tbmParser, "tribe_update_notice", "new_tribe_synopsis", group.synopsis + "");
                mAotImSvc.UserDefineMsgParserWriteString(tbmParser, "tribe_update_notice", "new_notice", group.broadcast + "");
                long buf = mAotImSvc.UserDefineMsgParserBuild(tbmParser);

                long tbmImProp = mAotImSvc.CreateISP(mAotImSvc.imSvc);
                mAotImSvc.ISPSetCustomBusiCode(tbmImProp, AotImDefCmdConstant.e_client_userdef_prot_code_notify_tribe_update_notice_msg);

                mAotImSvc.SendTbmUserDefineMsg(mAotImSvc.imSvc, group.gid, buf, tbmImProp);

                mAotImSvc.DestroyUserDefineMsgParser(tbmParser);
            }
        }
    }

    /**
     * 文本聊天交换用户信息
     *
     * @param userid  对方userid
     * @param simbaid 对方simbaid
     * @param isReplay （1：回应（不回应），0：发起（要回应））
     */
    public void sendExChangeUserInfo(int userid, int simbaid, int isReplay)
    {

        if (mAotImSvc != null)
        {
            // The notice is sent only when the peer's cached status reports online; with no cached
            // status nothing goes out.
            AotImUserStatusInfo statusinfo = ImStatusCacheManager.getInstance().getStatus(userid);
            if (statusinfo != null && statusinfo.isOnLine())
            {
                UserInfoBean user = GlobalVarData.getInstance().getCurrentUser();

                // A current user whose userid is 0 counts as absent, and nothing is sent.
                if (user != null && user.userid != 0)
                {
                    // 交换用户信息
                    long tbmParser = mAotImSvc.CreateUserDefineMsgParser(mAotImSvc.imSvc);

                    // user_id carries the current user's simbaId, while the target below is
                    // addressed by userid.
                    mAotImSvc.UserDefineMsgParserWriteString(tbmParser, "eupd", "user_id", user.simbaId + "");
                    mAotImSvc.UserDefineMsgParserWriteString(tbmParser, "eupd", "person_label", user.sign + "");
                    mAotImSvc.UserDefineMsgParserWriteString(tbmParser, "eupd", "pic_url", user.faceUrl + "");
                    mAotImSvc.UserDefineMsgParserWriteString(tbmParser, "eupd", "face_custom", user.face + "");
                    mAotImSvc.UserDefineMsgParserWriteString(tbmParser, "eupd", "nick_name", user.getNickName() + "");
                    mAotImSvc.UserDefineMsgParserWriteString(tbmParser, "eupd", "version", user.ver + "");
                    // When isReplay is 1, an is_reply field holding the user's ver value is added;
                    // any other value leaves the field out.
                    if (isReplay == 1)
                    {
                        mAotImSvc.UserDefineMsgParserWriteString(tbmParser, "eupd", "is_reply", user.ver + "");

                    }

                    long buf = mAotImSvc.UserDefineMsgParserBuild(tbmParser);

                    long tbmImProp = mAotImSvc.CreateISP(mAotImSvc.imSvc);
                    mAotImSvc.ISPSetCustomBusiCode(tbmImProp, AotImDefCmdConstant.e_client_userdef_prot_code_exchange_user_person_data);

                    // Sent through SendT2TUserDefineMsg to the peer's userid, with simbaid as
                    // text.
                    mAotImSvc.SendT2TUserDefineMsg(mAotImSvc.imSvc, userid, simbaid + "", buf, tbmImProp);

                    mAotImSvc.DestroyUserDefineMsgParser(tbmParser);
                }
            }
        }
    }

    public String EncodePwd(String user_id, String pwd)
    {
        // Without a wrapper this returns an empty string; EncodeSip and DecodeSip below return
        // null in the same case.
        return mAotImSvc != null ? mAotImSvc.EncodePwd(mAotImSvc.imSvc, user_id, pwd) : "";
    }

    public byte[] EncodeSip(byte[] sipbuf, int len)
    {
        // The buffer and length are passed unchanged; the result array comes from the service.
        return mAotImSvc != null ? mAotImSvc.EncodeSip(mAotImSvc.imSvc, sipbuf, len) : null;
    }

    public byte[] DecodeSip(byte[] sipbuf, int len)
    {
        return mAotImSvc != null ? mAotImSvc.DecodeSip(mAotImSvc.imSvc, sipbuf, len) : null;
    }

    public void FeatureGetSrvNotifyMsg(long userkey)
    {
        if (mAotImSvc != null)
        {
            // The caller's userkey is passed through unchanged; without a wrapper nothing happens.
            mAotImSvc.FeatureGetSrvNotifyMsg(mAotImSvc.imSvc, userkey);
        }
    }

    /**
     * 告诉设备，群已创建
     *
     * @param group
     */
    public void sendCreateGroupToDeviceMsg(GroupBean group)
    {
        // Forwards the group's fields, using tdbs as the server id and pic as the picture id, with
        // attribute fixed at 0.
        if (group != null)
            sendCreateGroupToDeviceToMsg(group.gid, group.groupName, group.type, group.tdbs, group.pic, group.describe, group.broadcast, group.auth_flag, 0);
    }

    public void sendCreateGroupToDeviceToMsg(int gid, String groupName, int groupType, int servderId, int groupPicId,
                                             String groupDetail, String groupbroadcast, int auth, int attribute)
    {
        // None of the SendD2DUserDefineMsg senders checks config or online status; each needs only
        // a wrapper.
        if (mAotImSvc != null)
        {

            // The nine fields go under create_tribe_ret as text, and a null string is written as
            // null.
            long poussc = mAotImSvc.CreateUserDefineMsgParser(mAotImSvc.imSvc);

            mAotImSvc.UserDefineMsgParserWriteString(poussc, "create_tribe_ret",
                    "tribe_id", gid + "");

            mAotImSvc.UserDefineMsgParserWriteString(poussc, "create_tribe_ret",
                    "tribe_name", groupName + "");

            mAotImSvc.UserDefineMsgParserWriteString(poussc, "create_tribe_ret",
                    "tribe_type", groupType + "");

            mAotImSvc.UserDefineMsgParserWriteString(poussc, "create_tribe_ret",
                    "server_id", servderId + "");

            mAotImSvc.UserDefineMsgParserWriteString(poussc, "create_tribe_ret",
                    "tribe_pic_id", groupPicId + "");

            mAotImSvc.UserDefineMsgParserWriteString(poussc, "create_tribe_ret",
                    "tribe_detail", groupDetail + "");

            mAotImSvc.UserDefineMsgParserWriteString(poussc, "create_tribe_ret",
                    "tribe_broadcast", groupbroadcast + "");

            mAotImSvc.UserDefineMsgParserWriteString(poussc, "create_tribe_ret",
                    "tribe_auth", auth + "");

            mAotImSvc.UserDefineMsgParserWriteString(poussc, "create_tribe_ret",
                    "tribe_attribute", attribute + "");


            long buf = mAotImSvc.UserDefineMsgParserBuild(poussc);

            long pouimprop = mAotImSvc.CreateISP(mAotImSvc.imSvc);

            // SendD2DUserDefineMsg takes only the buffer and property handle, with no gid or user
            // id as target.
            mAotImSvc.ISPSetCustomBusiCode(pouimprop, AotImDefCmdConstant.e_client_userdef_code_new_d2d_create_tribe_ret);

            mAotImSvc.SendD2DUserDefineMsg(mAotImSvc.imSvc, buf, pouimprop);

            mAotImSvc.DestroyUserDefineMsgParser(poussc);
        }
    }

    /**
     * 创建讨论组给设备
     *
     * @param gid
     */
    public void sendCreateDiscussionToDeviceMsg(int gid, String discussionName, int serverid, int picid)
    {
        if (mAotImSvc != null)
        {
            long poussc = mAotImSvc.CreateUserDefineMsgParser(mAotImSvc.imSvc);
            // Same pattern as the group version, with four fields under create_temp_tribe_ret;
            // pic_id is written before server_id.
            mAotImSvc.UserDefineMsgParserWriteString(poussc, "create_temp_tribe_ret",
                    "temp_tribe_id", gid + "");

            mAotImSvc.UserDefineMsgParserWriteString(poussc, "create_temp_tribe_ret",
                    "temp_tribe_name", discussionName + "");

            mAotImSvc.UserDefineMsgParserWriteString(poussc, "create_temp_tribe_ret",
                    "pic_id", picid + "");

            mAotImSvc.UserDefineMsgParserWriteString(poussc, "create_temp_tribe_ret",
                    "server_id", serverid + "");

            long buf = mAotImSvc.UserDefineMsgParserBuild(poussc);

            long pouimprop = mAotImSvc.CreateISP(mAotImSvc.imSvc);
            mAotImSvc.ISPSetCustomBusiCode(pouimprop, AotImDefCmdConstant.e_client_userdef_code_new_d2d_create_temp_tribe_ret);

            mAotImSvc.SendD2DUserDefineMsg(mAotImSvc.imSvc, buf, pouimprop);

            mAotImSvc.DestroyUserDefineMsgParser(poussc);
        }

    }

    /**
     * 告诉设备，讨论组已建立
     *
     * @param group
     */
    public void sendCreateDiscussionToDeviceMsg(GroupBean group)
    {
        // Passes tdbs as serverid and pic as picid, following the parameter order of the
        // four-argument overload.
        if (group != null)
            sendCreateDiscussionToDeviceMsg(group.gid, group.groupName, group.tdbs, group.pic);
    }

    /**
     * 通知设备源删除好友
     *
     * @param simbaid
     */
    public void sendDeleteFriendToDeviceMsg(int simbaid)
    {
        if (mAotImSvc != null)
        {
            long poussc = mAotImSvc.CreateUserDefineMsgParser(mAotImSvc.imSvc);
            // A single field, buddy_user_id, holds the given simbaid.
            mAotImSvc.UserDefineMsgParserWriteString(poussc, "delete_buddy",
                    "buddy_user_id", simbaid + "");

            long buf = mAotImSvc.UserDefineMsgParserBuild(poussc);

            long pouimprop = mAotImSvc.CreateISP(mAotImSvc.imSvc);
            mAotImSvc.ISPSetCustomBusiCode(pouimprop, AotImDefCmdConstant.e_client_userdef_code_new_d2d_delete_buddy);

            mAotImSvc.SendD2DUserDefineMsg(mAotImSvc.imSvc, buf, pouimprop);

            mAotImSvc.DestroyUserDefineMsgParser(poussc);
        }
    }

    /**
     * 告诉设备添加讨论组成员
     *
     * @param simbaids
     */
    public void sendAddDiscussionToDeviceMsg(int discussionid, String simbaids)
    {
        if (mAotImSvc != null)
        {
            long poussc = mAotImSvc.CreateUserDefineMsgParser(mAotImSvc.imSvc);
            mAotImSvc.UserDefineMsgParserWriteString(poussc, "add_temp_tribe_member",
                    "temp_tribe_id", discussionid + "");

            // simbaids is written as given, so any list format is set by the caller; null becomes
            // the text null.
            mAotImSvc.UserDefineMsgParserWriteString(poussc, "add_temp_tribe_member",
                    "member_list", simbaids + "");

            long buf = mAotImSvc.UserDefineMsgParserBuild(poussc);

            long pouimprop = mAotImSvc.CreateISP(mAotImSvc.imSvc);
            mAotImSvc.ISPSetCustomBusiCode(pouimprop, AotImDefCmdConstant.e_client_userdef_code_new_d2d_add_member_to_temp_tribe);

            mAotImSvc.SendD2DUserDefineMsg(mAotImSvc.imSvc, buf, pouimprop);

            mAotImSvc.DestroyUserDefineMsgParser(poussc);
        }
    }

    /**
     * 广播好友添加结果
     *
     * @param userid
     * @param simbaid
     * @param userName
     * @param fgid
     * @param ret
     */
    public void sendAddFriendResultToDeviceMsg(int userid, int simbaid, String userName, int fgid, int ret)
    {
        if (mAotImSvc != null)
        {
            long poussc = mAotImSvc.CreateUserDefineMsgParser(mAotImSvc.imSvc);

            mAotImSvc.UserDefineMsgParserWriteString(poussc, "add_buddy_ret",
                    "ret", ret + "");
            mAotImSvc.UserDefineMsgParserWriteString(poussc, "add_buddy_ret",
                    "buddy_inner_id", userid + "");
            // The usual mapping in these messages holds here: buddy_inner_id takes userid and
            // buddy_user_id takes simbaid.
            mAotImSvc.UserDefineMsgParserWriteString(poussc, "add_buddy_ret",
                    "buddy_user_id", simbaid + "");
            mAotImSvc.UserDefineMsgParserWriteString(poussc, "add_buddy_ret",
                    "buddy_user_name", userName + "");
            mAotImSvc.UserDefineMsgParserWriteString(poussc, "add_buddy_ret",
                    "buddy_group_id", fgid + "");

            long buf = mAotImSvc.UserDefineMsgParserBuild(poussc);

            long pouimprop = mAotImSvc.CreateISP(mAotImSvc.imSvc);

            mAotImSvc.ISPSetCustomBusiCode(pouimprop, AotImDefCmdConstant.e_client_userdef_code_new_d2d_add_buddy_ret);

            mAotImSvc.SendD2DUserDefineMsg(mAotImSvc.imSvc, buf, pouimprop);

            mAotImSvc.DestroyUserDefineMsgParser(poussc);
        }
    }

    /**
     * 广播同意收否申请入群
     *
     * @param groupid
     * @param groupName
     * @param groupType
     * @param groupPicid
     * @param serverid
     * @param adminUserid
     * @param adminSimbaid
     * @param adminUserName
     * @param newMemberUserid
     * @param newMemberSimbaid
     * @param newMemberUserName
     * @param reuslt
     */
    public void sendJoinGroupToDeviceMsg(int groupid, String groupName, int groupType, int groupPicid, int serverid,
                                         int adminUserid, int adminSimbaid, String adminUserName, int newMemberUserid,
                                         int newMemberSimbaid, String newMemberUserName, int reuslt)
    {
        if (mAotImSvc != null)
        {
            long poussc = mAotImSvc.CreateUserDefineMsgParser(mAotImSvc.imSvc);

            // ret comes first; the other eleven fields follow the parameter order, inner ids from
            // the Userid arguments and user ids from the Simbaid ones.
            mAotImSvc.UserDefineMsgParserWriteString(poussc, "join_tribe_ret",
                    "ret", reuslt + "");
            mAotImSvc.UserDefineMsgParserWriteString(poussc, "join_tribe_ret",
                    "tribe_id", groupid + "");
            mAotImSvc.UserDefineMsgParserWriteString(poussc, "join_tribe_ret",
                    "tribe_name", groupName + "");
            mAotImSvc.UserDefineMsgParserWriteString(poussc, "join_tribe_ret",
                    "tribe_type", groupType + "");
            mAotImSvc.UserDefineMsgParserWriteString(poussc, "join_tribe_ret",
                    "tribe_pic_id", groupPicid + "");
            mAotImSvc.UserDefineMsgParserWriteString(poussc, "join_tribe_ret",
                    "server_id", serverid + "");
            mAotImSvc.UserDefineMsgParserWriteString(poussc, "join_tribe_ret",
                    "admin_inner_id", adminUserid + "");
            mAotImSvc.UserDefineMsgParserWriteString(poussc, "join_tribe_ret",
                    "admin_user_id", adminSimbaid + "");
            mAotImSvc.UserDefineMsgParserWriteString(poussc, "join_tribe_ret",
                    "admin_user_name", adminUserName + "");
            mAotImSvc.UserDefineMsgParserWriteString(poussc, "join_tribe_ret",
                    "new_inner_id", newMemberUserid + "");
            mAotImSvc.UserDefineMsgParserWriteString(poussc, "join_tribe_ret",
                    "new_user_id", newMemberSimbaid + "");
            mAotImSvc.UserDefineMsgParserWriteString(poussc, "join_tribe_ret",
                    "new_user_name", newMemberUserName + "");

            long buf = mAotImSvc.UserDefineMsgParserBuild(poussc);

            long pouimprop = mAotImSvc.CreateISP(mAotImSvc.imSvc);
            mAotImSvc.ISPSetCustomBusiCode(pouimprop, AotImDefCmdConstant.e_client_userdef_code_new_d2d_join_tribe_ret);

            mAotImSvc.SendD2DUserDefineMsg(mAotImSvc.imSvc, buf, pouimprop);

            mAotImSvc.DestroyUserDefineMsgParser(poussc);
        }

    }

    /**
     * 广播解散群消息
     *
     * @param gid
     */
    public void sendDeleteGroupToDeviceMsg(int gid)
    {
        if (mAotImSvc != null)
        {

            long poussc = mAotImSvc.CreateUserDefineMsgParser(mAotImSvc.imSvc);
            // A single field, tribe_id, identifies the dissolved group.
            mAotImSvc.UserDefineMsgParserWriteString(poussc, "delete_tribe",
                    "tribe_id", gid + "");

            long buf = mAotImSvc.UserDefineMsgParserBuild(poussc);
            long pouimprop = mAotImSvc.CreateISP(mAotImSvc.imSvc);
            mAotImSvc.ISPSetCustomBusiCode(pouimprop, AotImDefCmdConstant.e_client_userdef_code_new_d2d_delete_tribe);
            mAotImSvc.SendD2DUserDefineMsg(mAotImSvc.imSvc, buf, pouimprop);
            mAotImSvc.DestroyUserDefineMsgParser(poussc);
        }
    }

    /**
     * 广播退出讨论群消息
     *
     * @param gid
     */
    public void sendQuitDiscussionToDeviceMsg(int gid)
    {
        if (mAotImSvc != null)
        {

            long poussc = mAotImSvc.CreateUserDefineMsgParser(mAotImSvc.imSvc);
            // Only temp_tribe_id is sent, with the gid as text.
            mAotImSvc.UserDefineMsgParserWriteString(poussc, "quit_temp_tribe",
                    "temp_tribe_id", gid + "");

            long buf = mAotImSvc.UserDefineMsgParserBuild(poussc);
            long pouimprop = mAotImSvc.CreateISP(mAotImSvc.imSvc);
            mAotImSvc.ISPSetCustomBusiCode(pouimprop, AotImDefCmdConstant.e_client_userdef_code_new_d2d_quit_temp_tribe);
            mAotImSvc.SendD2DUserDefineMsg(mAotImSvc.imSvc, buf, pouimprop);
            mAotImSvc.DestroyUserDefineMsgParser(poussc);
        }
    }

    /**
     * 广播创建组
     *
     * @param gid
     * @param groupName
     */
    public void sendCreateFriendGroup(int gid, String groupName)
    {
        if (mAotImSvc != null)
        {
            long poussc = mAotImSvc.CreateUserDefineMsgParser(mAotImSvc.imSvc);
            // Two fields, group_id and group_name, go under add_buddy_group_ret.
            mAotImSvc.UserDefineMsgParserWriteString(poussc, "add_buddy_group_ret",
                    "group_id", gid + "");
            mAotImSvc.UserDefineMsgParserWriteString(poussc, "add_buddy_group_ret",
                    "group_name", groupName + "");

            long buf = mAotImSvc.UserDefineMsgParserBuild(poussc);
            long pouimprop = mAotImSvc.CreateISP(mAotImSvc.imSvc);
            mAotImSvc.ISPSetCustomBusiCode(pouimprop, AotImDefCmdConstant.e_client_userdef_code_new_d2d_create_friendgroup);
            mAotImSvc.SendD2DUserDefineMsg(mAotImSvc.imSvc, buf, pouimprop);
            mAotImSvc.DestroyUserDefineMsgParser(poussc);
        }
    }

    /**
     * 广播删除组
     *
     * @param gid
     * @param groupName
     */
    public void sendDeleteFriendGroup(int gid, String groupName)
    {
        if (mAotImSvc != null)
        {
            long poussc = mAotImSvc.CreateUserDefineMsgParser(mAotImSvc.imSvc);
            mAotImSvc.UserDefineMsgParserWriteString(poussc, "delete_buddy_group",
                    "group_id", gid + "");
            mAotImSvc.UserDefineMsgParserWriteString(poussc, "delete_buddy_group",
                    "group_name", groupName + "");

            long buf = mAotImSvc.UserDefineMsgParserBuild(poussc);

            long pouimprop = mAotImSvc.CreateISP(mAotImSvc.imSvc);
            mAotImSvc.ISPSetCustomBusiCode(pouimprop, AotImDefCmdConstant.e_client_userdef_code_new_d2d_delete_friendgroup);

            mAotImSvc.SendD2DUserDefineMsg(mAotImSvc.imSvc, buf, pouimprop);

            mAotImSvc.DestroyUserDefineMsgParser(poussc);
        }
    }

    /**
     * 广播更改组名称
     *
     * @param gid
     * @param oldGroupName
     * @param newGroupName
     */
    public void sendModifyFriendGroupName(int gid, String oldGroupName, String newGroupName)
    {
        if (mAotImSvc != null)
        {
            long poussc = mAotImSvc.CreateUserDefineMsgParser(mAotImSvc.imSvc);
            // Both the old and the new name are sent along with the group id.
            mAotImSvc.UserDefineMsgParserWriteString(poussc, "change_buddy_group",
                    "group_id", gid + "");
            mAotImSvc.UserDefineMsgParserWriteString(poussc, "change_buddy_group",
                    "old_group_name", oldGroupName + "");
            mAotImSvc.UserDefineMsgParserWriteString(poussc, "change_buddy_group",
                    "new_group_name", newGroupName + "");

            long buf = mAotImSvc.UserDefineMsgParserBuild(poussc);
            long pouimprop = mAotImSvc.CreateISP(mAotImSvc.imSvc);
            mAotImSvc.ISPSetCustomBusiCode(pouimprop, AotImDefCmdConstant.e_client_userdef_code_new_d2d_modify_friendgroupname);
            mAotImSvc.SendD2DUserDefineMsg(mAotImSvc.imSvc, buf, pouimprop);
            mAotImSvc.DestroyUserDefineMsgParser(poussc);
        }
    }

    /**
     * 广播移动好友组
     *
     * @param simbaid
     * @param oldFgid
     * @param oldGroupName
     * @param newFgid
     * @param newGroupName
     */
    public void sendMoveFriendGroup(int simbaid, int oldFgid, String oldGroupName, int newFgid, String newGroupName)
    {
        if (mAotImSvc != null)
        {
            long poussc = mAotImSvc.CreateUserDefineMsgParser(mAotImSvc.imSvc);
            // Five fields go under moe_buddy_to_group: the buddy's simbaid plus the old and new
            // group id and name.
            mAotImSvc.UserDefineMsgParserWriteString(poussc, "moe_buddy_to_group",
                    "buddy_id", simbaid + "");
            mAotImSvc.UserDefineMsgParserWriteString(poussc, "moe_buddy_to_group",
                    "old_group_id", oldFgid + "");
            mAotImSvc.UserDefineMsgParserWriteString(poussc, "moe_buddy_to_group",
                    "old_group_name", oldGroupName + "");
            mAotImSvc.UserDefineMsgParserWriteString(poussc, "moe_buddy_to_group",
                    "new_group_id", newFgid + "");
            mAotImSvc.UserDefineMsgParserWriteString(poussc, "moe_buddy_to_group",
                    "new_group_name", newGroupName + "");

            long buf = mAotImSvc.UserDefineMsgParserBuild(poussc);
            long pouimprop = mAotImSvc.CreateISP(mAotImSvc.imSvc);
            mAotImSvc.ISPSetCustomBusiCode(pouimprop, AotImDefCmdConstant.e_client_userdef_code_new_d2d_move_friendgroup);
            mAotImSvc.SendD2DUserDefineMsg(mAotImSvc.imSvc, buf, pouimprop);
            mAotImSvc.DestroyUserDefineMsgParser(poussc);
        }
    }

    public void sendOfflineFile(int userid, int simbaid, int is_send, String file_name, String url,
                                String down_url, long filesize)
    {
        if (mAotImSvc != null)
        {
            long tbmParser = mAotImSvc.CreateUserDefineMsgParser(mAotImSvc.imSvc);
            mAotImSvc.UserDefineMsgParserWriteString(tbmParser, "offline_file_trans", "is_send", 1 + "");
            // The file name and both URLs pass through Base64.encode before writing; file_size
            // stays plain decimal text.
            mAotImSvc.UserDefineMsgParserWriteString(tbmParser, "offline_file_trans", "file_name", Base64.encode(file_name) + "");
            mAotImSvc.UserDefineMsgParserWriteString(tbmParser, "offline_file_trans", "url", Base64.encode(url));
            mAotImSvc.UserDefineMsgParserWriteString(tbmParser, "offline_file_trans", "down_url", Base64.encode(down_url));
            mAotImSvc.UserDefineMsgParserWriteString(tbmParser, "offline_file_trans", "file_size", filesize + "");

            long buf = mAotImSvc.UserDefineMsgParserBuild(tbmParser);

            long tbmImProp = mAotImSvc.CreateISP(mAotImSvc.imSvc);
            mAotImSvc.ISPSetCustomBusiCode(tbmImProp, AotImDefCmdConstant.e_client_userdef_prot_code_send_offlinefile);

            // Sent to the peer through SendT2TUserDefineMsg, with userid as an int and simbaid as
            // text.
            mAotImSvc.SendT2TUserDefineMsg(mAotImSvc.imSvc, userid, simbaid + "", buf, tbmImProp);

            mAotImSvc.DestroyUserDefineMsgParser(tbmParser);

        }

    }

    public void sendGroupOfflineFile(int gid, int simbaid, String username, int type, String file_name,
                                     String downurl, String url, long filesize)
    {
        if (mAotImSvc != null)
        {
            // Unlike the single-chat offline file, these strings are written under file_trans
            // without Base64, and recver_id holds the gid.
            long tbmParser = mAotImSvc.CreateUserDefineMsgParser(mAotImSvc.imSvc);

            mAotImSvc.UserDefineMsgParserWriteString(tbmParser, "file_trans",
                    "sender_id", simbaid + "");
            mAotImSvc.UserDefineMsgParserWriteString(tbmParser, "file_trans",
                    "sender_name", username + "");
            mAotImSvc.UserDefineMsgParserWriteString(tbmParser, "file_trans", "type", type + "");
            mAotImSvc.UserDefineMsgParserWriteString(tbmParser, "file_trans",
                    "file_name", file_name + "");
            mAotImSvc.UserDefineMsgParserWriteString(tbmParser, "file_trans",
                    "download_url", downurl + "");
            mAotImSvc.UserDefineMsgParserWriteString(tbmParser, "file_trans",
                    "http_url", url + "");
            mAotImSvc.UserDefineMsgParserWriteString(tbmParser, "file_trans",
                    "file_size", filesize + "");
            mAotImSvc.UserDefineMsgParserWriteString(tbmParser, "file_trans",
                    "recver_id", gid + "");

            long buf = mAotImSvc.UserDefineMsgParserBuild(tbmParser);

            long tbmImProp = mAotImSvc.CreateISP(mAotImSvc.imSvc);
            mAotImSvc.ISPSetCustomBusiCode(tbmImProp, AotImDefCmdConstant.e_client_userdef_prot_code_tribe_send_file);

            // The group is addressed by gid through SendTbmUserDefineMsg.
            mAotImSvc.SendTbmUserDefineMsg(mAotImSvc.imSvc, gid, buf, tbmImProp);

            mAotImSvc.DestroyUserDefineMsgParser(tbmParser);

        }
    }

    public void sendDepartGroupOfflineFile(int sessionId, int ccuserid, int simbaid, String username, int type, String filename, String downurl, String url, long filesize)
    {
        if (mAotImSvc != null)
        {
            long tbmParser = mAotImSvc.CreateUserDefineMsgParser(mAotImSvc.imSvc);

            mAotImSvc.UserDefineMsgParserWriteString(tbmParser, "file_trans",
                    "sender_id", simbaid + "");
            // Same file_trans fields as the group version, except that recver_id holds sessionId
            // below.
            mAotImSvc.UserDefineMsgParserWriteString(tbmParser, "file_trans",
                    "sender_name", username);
            mAotImSvc.UserDefineMsgParserWriteString(tbmParser, "file_trans",
                    "type", type + "");
            mAotImSvc.UserDefineMsgParserWriteString(tbmParser, "file_trans",
                    "file_name", filename + "");
            mAotImSvc.UserDefineMsgParserWriteString(tbmParser, "file_trans",
                    "download_url", downurl + "");
            mAotImSvc.UserDefineMsgParserWriteString(tbmParser, "file_trans",
                    "http_url", url + "");
            mAotImSvc.UserDefineMsgParserWriteString(tbmParser, "file_trans",
                    "file_size", filesize + "");
            mAotImSvc.UserDefineMsgParserWriteString(tbmParser, "file_trans",
                    "recver_id", sessionId + "");

            long buf = mAotImSvc.UserDefineMsgParserBuild(tbmParser);

            long tbmImProp = mAotImSvc.CreateISP(mAotImSvc.imSvc);
            mAotImSvc.ISPSetCustomBusiCode(tbmImProp, AotImDefCmdConstant.e_client_userdef_prot_code_ent_send_file);

            // SendEbmUserDefineMsg takes the session id as its target and ccuserid as the final
            // argument.
            mAotImSvc.SendEbmUserDefineMsg(mAotImSvc.imSvc, sessionId, buf, tbmImProp, ccuserid);

            mAotImSvc.DestroyUserDefineMsgParser(tbmParser);

        }
    }

    public void sendD2DOfflineFile(String filename, String url, String down_url, long filesize)
    {
        if (mAotImSvc != null)
        {
            long poussc = mAotImSvc.CreateUserDefineMsgParser(mAotImSvc.imSvc);

            mAotImSvc.UserDefineMsgParserWriteString(poussc, "offline_file_trans", "is_send", 1 + "");
            // Same offline_file_trans section and Base64 fields as sendOfflineFile, with file_size
            // written before the URLs.
            mAotImSvc.UserDefineMsgParserWriteString(poussc, "offline_file_trans", "file_name", Base64.encode(filename));
            mAotImSvc.UserDefineMsgParserWriteString(poussc, "offline_file_trans", "file_size", filesize + "");
            mAotImSvc.UserDefineMsgParserWriteString(poussc, "offline_file_trans", "url", Base64.encode(url));
            mAotImSvc.UserDefineMsgParserWriteString(poussc, "offline_file_trans", "down_url", Base64.encode(down_url));

            long buf = mAotImSvc.UserDefineMsgParserBuild(poussc);

            long pouimprop = mAotImSvc.CreateISP(mAotImSvc.imSvc);

            mAotImSvc.ISPSetCustomBusiCode(pouimprop, AotImDefCmdConstant.e_client_userdef_code_new_d2d_offline_file_trans);

            // Sent through SendD2DUserDefineMsg, so no peer is named.
            mAotImSvc.SendD2DUserDefineMsg(mAotImSvc.imSvc, buf, pouimprop);

            mAotImSvc.DestroyUserDefineMsgParser(poussc);
        }
    }
}
