/*
 * Holds the logged-in account and user for the whole app plus a few session flags, and resets all
 * app caches on logout. The user is loaded lazily: the account with the latest login time comes
 * from the account DAO, and its userId is looked up in UserCacheManager. Some getters trigger that
 * load and others only read the field. A caller that needs a value before any load must use
 * getCurrentUser, getCurrentUserId or getCurrentSimbaId. clearMoney clears each cache singleton,
 * then drops the account and user so the next getter reloads them.
 */
package cn.calnotra.data;

import cn.calnotra.activity.fragment.ContactFragment;
import cn.calnotra.bean.AccountBean;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.cache.DepartCacheManager;
import cn.calnotra.cache.DepartShowPermissionsCache;
import cn.calnotra.cache.FriendNodeExpandCacheManager;
import cn.calnotra.cache.GroupCacheManager;
import cn.calnotra.cache.LastMsgCacheManager;
import cn.calnotra.cache.MessageSendStatusCache;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.cache.UserImageCacheManager;
import cn.calnotra.com.ChannelQuery;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.file.loader.FileLoader;
import cn.calnotra.im.aotimevent.AotImEventCallbackManager;
import cn.calnotra.im.msg.MsgQueue;
import cn.calnotra.im.push.ImGroupRegisterManager;
import cn.calnotra.im.push.ImLoginStatusManager;
import cn.calnotra.im.status.ImStatusCacheManager;
import cn.calnotra.image.UploadFileManager;
import cn.calnotra.manager.OrganizationManager;
import cn.calnotra.util.NoDisturbingUtil;
import cn.calnotra.voipnew.VaxStatus;

import java.util.concurrent.atomic.AtomicBoolean;

public class GlobalVarData
{
    private static final String TAG = "GlobalVar";
    public static final long FACEOUTTIME = 1000;
    public static final long DEFAULTTIME = 5000;
    
    private static GlobalVarData  instance = new GlobalVarData();

    /**
     * Null until getCurrentUser loads it or initCurrentUser or setCurrentUser sets it; clearMoney
     * sets it back to null.
     */
    private UserInfoBean currentUser;
    public AccountBean mAccount;

    public String time;

    public boolean updateOrg = false; //organization是否已经更新了
    public boolean clientVersion = false; //客户端版本号是否已经获取了
    public long preDownloadRefreshOrgTime = 0; //上次下载刷新组织机构的时间
    public boolean isAutoServerStart = false; //是否自动启动的Service

    private boolean isJump = false;
    
    public static long startTime = 0L;

    /**
     * Atomic so that one thread can set the flag while another reads it through isUpdate.
     */
    public AtomicBoolean discoverUpdate = new AtomicBoolean(false); //联系人页面通讯录是否更新
    
    
    private GlobalVarData(){}
    
    public static GlobalVarData getInstance()
    {
    	if(instance==null){
    		instance = new GlobalVarData();
    	}
        return instance;
    }
    
    /**
     * If no account exists, or the cache has no user for its id, currentUser stays null and the
     * DAO is queried again on the next call.
     */
    public UserInfoBean getCurrentUser()
    {
        if (currentUser == null)
        {
            mAccount = DaoFactory.getInstance().getAccountDao().searchByLastLonginTime();
            if (mAccount != null)
            {
                currentUser = UserCacheManager.getInstance().getUserInfoByUserId(mAccount.userId);
            }
        }
        return currentUser;
    }

    /**
     * A null account is ignored and leaves the current state unchanged.
     */
    public void initCurrentUser(AccountBean accountBean)
    {
    	if(accountBean!=null){
	        mAccount = accountBean;
	        if (mAccount != null)
	        {
	            currentUser = UserCacheManager.getInstance().getUserInfoByUserId(mAccount.userId);
	        }
    	}
    }

    public boolean isJump()
    {
        return isJump;
    }

    public void setJump(boolean isJump)
    {
        this.isJump = isJump;
    }

    /**
     * Loads only the account; currentUser is not filled in here.
     */
    public AccountBean getAccount()
    {
        if (mAccount == null)
        {
            mAccount = DaoFactory.getInstance().getAccountDao().searchByLastLonginTime();
        }
        return mAccount;
    }

    public boolean isCurrentUserEmpty()
    {
        return currentUser == null;
    }

    /**
     * Also writes the new user's id into the loaded account and saves it, so the next lazy load
     * finds this user; with no loaded account, only the field changes.
     */
    public void setCurrentUser(UserInfoBean currentUser)
    {
        this.currentUser = currentUser;
        if (mAccount != null && currentUser != null)
        {
            mAccount.userId = currentUser.userid;
            mAccount.save();
        }
    }

    /**
     * Returns 0 when no user can be loaded; OrgSharePrefsData builds its keys from this value.
     */
    public int getCurrentUserId()
    {
        int id = 0;
        if (currentUser != null)
        {
            id = currentUser.userid;
        }
        else
        {
            getCurrentUser();
            if (currentUser != null)
            {
                id = currentUser.userid;
            }
        }
        return id;
    }

    /**
     * Unlike getCurrentUserId, this never loads, so it returns 0 until a user has been loaded or
     * set.
     */
    public int getUserid()
    {
        int userid = 0;
        if (currentUser != null)
        {
            userid = currentUser.userid;
        }
        return userid;
    }

    public int getCurrentSimbaId()
    {
        int uid = 0;
        if (currentUser != null)
        {
            uid = currentUser.simbaId;
        }
        else
        {
            getCurrentUser();
            if (currentUser != null)
            {
                uid = currentUser.simbaId;
            }
        }
        return uid;
    }


    /**
     * Does not load either, so an unloaded user gives an empty string.
     */
    public String getCurrentUserName()
    {
        String name = "";
        if (currentUser != null)
        {
            name = currentUser.getUnitNickName();
        }

        return name;

    }

    public boolean isEmptyUser()
    {
        return currentUser == null;
    }
    
    public void setUpdate(boolean flag){
        discoverUpdate.set(flag);
    }
    
    public boolean isUpdate(){
        return discoverUpdate.get();
    }
    
    /**
     * 清理所有的缓存数据
     */
	public void clearMoney(){
	    // Clears the caches one after another. Any exception is caught and dropped, and every step
	    // after the one that threw is skipped, including the field resets at the end.
	    try
        {
    	    OrganizationManager.getInstance().reSetStart();
    		// 清理事件回调
    	    AotImEventCallbackManager.getInstance().clear();
    		// 清理expandList
    	    FriendNodeExpandCacheManager.getInstance().clear();
    		// 清理LoginStatus
    	    ImLoginStatusManager.getInstance().clear();
    		// 清理ImRegister
    	    ImGroupRegisterManager.getInstance().clear();
    		// 清理好友分组数据
    	    FriendGroupData.getInstance().clear();
    		// clear ChannelQuery ListData
    	    ChannelQuery.getInstance().clear();
    		// 清理 tree node
    	    TreeNodeData.getInstance().clear();
    		// 清理用户缓存
    	    UserCacheManager.getInstance().clear();
    		// 清除所有的关于status的东西
    	    ImStatusCacheManager.getInstance().clear();
    		// 清理MsgQueue
    	    MsgQueue.getInstance().clear();
    		// 清理VaxStatus
    	    VaxStatus.getInstance().clearAllStatus();
    		// 清理lastMsg
    	    LastMsgCacheManager.getInstance().clear();
    	    
    	    GroupCacheManager.getInstance().clear();
    	    
    	    UserImageCacheManager.getInstance().clear();
    	    
    	    NoDisturbingUtil.getInstance().clear();
    	    
    	    DepartCacheManager.getInstance().clear();
    	    
    	    DepartShowPermissionsCache.getInstance().clear();

            // 清理消息的发送状态缓存
            MessageSendStatusCache.getInstance().clear();
    	    
    	    // Resets the contact page's static index to 0.
    	    ContactFragment.currentIndex = 0;
    	    GroupData.getInstance().clear();
    	    UploadFileManager.getInstance().clearQueue();
    	    FirstGetInfoManager.getInstance().clear();
    	    
    	    FileLoader.getInstance().stop();
    		// 修改标志位
    	    currentUser = null;
    		mAccount = null;
    		updateOrg = false;
    		preDownloadRefreshOrgTime = 0;
    		clientVersion = false;
    		discoverUpdate.set(true);
        }
        catch (Exception e)
        {
        }
		
	}
	
	public void logOutClearMonery(){
	}
	
	public void loginInitMonery(){
	}

}
