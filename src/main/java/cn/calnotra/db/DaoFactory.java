/*
 * Hands out one shared data-access object for each kind of stored record, such as accounts, chats,
 * groups, departments and call logs. The single factory instance is created when the class loads
 * and is reached through getInstance. Each getter checks its own field and builds the matching
 * implementation class only on first request. Later requests return the stored object, so all
 * callers going through the factory share the same DAO of a given type. Callers depend only on the
 * DAO interfaces, and the concrete class for each one is chosen here.
 */
package cn.calnotra.db;

import cn.calnotra.db.dao.AccountDao;
import cn.calnotra.db.dao.AttachmentDao;
import cn.calnotra.db.dao.CallRecordDao;
import cn.calnotra.db.dao.ChatContactDao;
import cn.calnotra.db.dao.ChatRecordDao;
import cn.calnotra.db.dao.CompanyDao;
import cn.calnotra.db.dao.DepartDao;
import cn.calnotra.db.dao.DepartRelationDao;
import cn.calnotra.db.dao.FriendGroupDao;
import cn.calnotra.db.dao.FriendRelationDao;
import cn.calnotra.db.dao.FriendSysMsgDao;
import cn.calnotra.db.dao.GroupDao;
import cn.calnotra.db.dao.GroupReceiveMsgDao;
import cn.calnotra.db.dao.GroupRelationDao;
import cn.calnotra.db.dao.GroupSysMsgDao;
import cn.calnotra.db.dao.LocationDao;
import cn.calnotra.db.dao.NoticeDao;
import cn.calnotra.db.dao.OfflineFileDao;
import cn.calnotra.db.dao.OrgVersionDao;
import cn.calnotra.db.dao.SysMessageDao;
import cn.calnotra.db.dao.TmContactRecordDao;
import cn.calnotra.db.dao.TreeNodeDao;
import cn.calnotra.db.dao.UaceViewDepartmentDao;
import cn.calnotra.db.dao.UnitUserInfoDao;
import cn.calnotra.db.dao.UserImageDao;
import cn.calnotra.db.dao.UserInfoDao;
import cn.calnotra.db.dao.VoipCallRecordDao;
import cn.calnotra.db.dao.impl.AccountDaoImpl;
import cn.calnotra.db.dao.impl.AttachmentDaoImpl;
import cn.calnotra.db.dao.impl.CallRecordDaoImpl;
import cn.calnotra.db.dao.impl.ChatContactDaoImpl;
import cn.calnotra.db.dao.impl.ChatRecordDaoImpl;
import cn.calnotra.db.dao.impl.CompanyDaoImpl;
import cn.calnotra.db.dao.impl.DepartDaoImpl;
import cn.calnotra.db.dao.impl.DepartReationDaoImpl;
import cn.calnotra.db.dao.impl.FriendGroupDaoImpl;
import cn.calnotra.db.dao.impl.FriendRelationDaoImpl;
import cn.calnotra.db.dao.impl.FriendSysMsgDaoImpl;
import cn.calnotra.db.dao.impl.GroupDaoImpl;
import cn.calnotra.db.dao.impl.GroupReceiveMsgDaoImpl;
import cn.calnotra.db.dao.impl.GroupRelationDaoImpl;
import cn.calnotra.db.dao.impl.GroupSysMsgDaoImpl;
import cn.calnotra.db.dao.impl.LocationDaoImpl;
import cn.calnotra.db.dao.impl.NoticeDaoImpl;
import cn.calnotra.db.dao.impl.OfflineFileDaoImpl;
import cn.calnotra.db.dao.impl.OrgVersionDaoImpl;
import cn.calnotra.db.dao.impl.SysMessageDaoImpl;
import cn.calnotra.db.dao.impl.TmContactRecordDaoImpl;
import cn.calnotra.db.dao.impl.TreeNodeDaoImpl;
import cn.calnotra.db.dao.impl.UaceViewDepartmentDaoImpl;
import cn.calnotra.db.dao.impl.UnitUserInfoDaoImpl;
import cn.calnotra.db.dao.impl.UserImageDaoImpl;
import cn.calnotra.db.dao.impl.UserInfoDaoImpl;
import cn.calnotra.db.dao.impl.VoipCallRecordDaoImpl;

/**
 * The only place that pairs each DAO interface with its implementation, so swapping an
 * implementation means changing only the matching getter here.
 */
public class DaoFactory
{

    /**
     * Each field starts null and is filled by its getter on first call. After that it keeps
     * pointing to the same object for as long as the factory lives. There is one field per getter
     * and no setter, so nothing outside this class can replace a DAO.
     */
    private UserInfoDao	     mUserInfoDao;
    private UserImageDao	 mUserImageDao;
    private AccountDao		 mAccountDao;
    private DepartDao		 mDepartDao;
    private CompanyDao		 mCompanyDao;
    private FriendGroupDao	 mFriendGroupDao;
    private DepartRelationDao mDepartRelationDao;
    private TreeNodeDao		 mTreeNodeDao;
    private CallRecordDao	 mCallRecordDao;
    private GroupDao		 mGroupDao;
    private GroupRelationDao  mGroupRelationDao;
    private GroupReceiveMsgDao mGroupReceiveMsgDao;
    private SysMessageDao	 mSysMessageDao;
    private FriendSysMsgDao	 mFriendSysMsgDao;
    private GroupSysMsgDao	 mGroupSysMsgDao;
    private LocationDao		 mLocationDao;
    private NoticeDao		 mNoticeDao;
    private AttachmentDao	 mAttachmentDao;
    private ChatRecordDao	 mChatRecordDao;
    private FriendRelationDao mFriendRelationDao;
    private ChatContactDao	 mChatContactDao;
    private OrgVersionDao	  mOrgVersionDao;
    private UnitUserInfoDao	 mUnitUserInfoDao;
    private VoipCallRecordDao mVoipCallRecordDao;
    private UaceViewDepartmentDao mUaceViewDepartmentDao;
    private OfflineFileDao	mOfflineFileDao;
    private TmContactRecordDao mTmContactRecordDao;

    /**
     * Created eagerly during class initialization, so getInstance never returns null and needs no
     * check of its own.
     */
    private static DaoFactory instance = new DaoFactory();

    /**
     * Private so that no second factory can exist; without this, another instance would hold its
     * own separate set of DAO objects.
     */
    private DaoFactory()
    {
    }

    /**
     * Always returns the object built in the static field, giving every caller the same factory
     * and therefore the same cached DAOs.
     */
    public static DaoFactory getInstance()
    {
        return instance;
    }

    /**
     * All getters follow this pattern: test the field, construct the implementation if it is null,
     * then return the field. For example, the first call stores a new UaceViewDepartmentDaoImpl,
     * and a second call skips the branch and returns that same object.
     */
    public UaceViewDepartmentDao getUaceViewDepartmentDao()
    {
        // This null test is what makes creation lazy: DAOs that are never requested are never
        // constructed.
        if (mUaceViewDepartmentDao == null)
        {
            mUaceViewDepartmentDao =  new UaceViewDepartmentDaoImpl();
        }
        return mUaceViewDepartmentDao;
    }

    public VoipCallRecordDao getVoipCallRecordDao()
    {
        if (mVoipCallRecordDao == null)
        {
            mVoipCallRecordDao =  new VoipCallRecordDaoImpl();
        }
        return mVoipCallRecordDao;
    }

    public UnitUserInfoDao getUnitUserInfoDao()
    {
        if (mUnitUserInfoDao == null)
        {
            mUnitUserInfoDao =  new UnitUserInfoDaoImpl();
        }
        return mUnitUserInfoDao;
    }


    public OrgVersionDao getOrgVersionDao()
    {
        if (mOrgVersionDao == null)
        {
            mOrgVersionDao =  new OrgVersionDaoImpl();
        }
        return mOrgVersionDao;
    }


    /**
     * Like the other getters, construction happens inside this method. Anything the
     * implementation's constructor does runs on the caller's thread at the first request, not when
     * the factory loads.
     */
    public ChatContactDao getChatContactDao()
    {
        if (mChatContactDao == null)
        {
            mChatContactDao =  new ChatContactDaoImpl();
        }
        return mChatContactDao;
    }

    public ChatRecordDao getChatRecordDao()
    {
        if (mChatRecordDao == null)
        {
            mChatRecordDao =  new ChatRecordDaoImpl();
        }
        return mChatRecordDao;
    }

    public UserImageDao getUserImageDao()
    {
        if (mUserImageDao == null)
        {
            mUserImageDao =  new UserImageDaoImpl();
        }
        return mUserImageDao;
    }

    public GroupDao getGroupDao()
    {
        if (mGroupDao == null)
        {
            mGroupDao =  new GroupDaoImpl();
        }
        return mGroupDao;
    }

    /**
     * Returns the stored UserInfoDao. Code that caches the returned reference elsewhere still
     * refers to the same object the factory hands out later.
     */
    public UserInfoDao getUserInfoDao()
    {
        if (mUserInfoDao == null)
        {
            mUserInfoDao =  new UserInfoDaoImpl();
        }
        return mUserInfoDao;
    }

    public FriendGroupDao getFriendGroupDao()
    {
        if (mFriendGroupDao == null)
        {
            mFriendGroupDao =  new FriendGroupDaoImpl();
        }
        return mFriendGroupDao;
    }

    public FriendRelationDao getFriendRelationDao()
    {
        if (mFriendRelationDao == null)
        {
            mFriendRelationDao =  new FriendRelationDaoImpl();
        }
        return mFriendRelationDao;
    }

    public DepartDao getDepartDao()
    {
        if (mDepartDao == null)
        {
            mDepartDao =  new DepartDaoImpl();
        }
        return mDepartDao;
    }

    public CompanyDao getCompanyDao()
    {
        if (mCompanyDao == null)
        {
            mCompanyDao =  new CompanyDaoImpl();
        }
        return mCompanyDao;
    }

    /**
     * The interface is DepartRelationDao, but the class built is DepartReationDaoImpl; that class
     * name must be kept as written for the import and constructor call to resolve.
     */
    public DepartRelationDao getDepartRelationDao()
    {
        if (mDepartRelationDao == null)
        {
            mDepartRelationDao =  new DepartReationDaoImpl();
        }
        return mDepartRelationDao;
    }

    public TreeNodeDao getTreeNodeDao()
    {
        // The constant-first comparison behaves the same as the field-first checks in the other
        // getters.
        if (null == mTreeNodeDao)
        {
            mTreeNodeDao = new TreeNodeDaoImpl();
        }
        return mTreeNodeDao;
    }

    public CallRecordDao getCallRecordDao()
    {
        if (mCallRecordDao == null)
        {
            mCallRecordDao =  new CallRecordDaoImpl();
        }
        return mCallRecordDao;
    }

    /**
     * A new AccountDaoImpl is created only when the field is still null; otherwise the existing
     * one is returned unchanged.
     */
    public AccountDao getAccountDao()
    {
        if (mAccountDao == null)
        {
            mAccountDao = new AccountDaoImpl();
        }

        return mAccountDao;
    }

    /**
     * Callers reach the GroupRelationDao through this exact method name, getGroupRelarionDao, so
     * renaming it means updating every call site.
     */
    public GroupRelationDao getGroupRelarionDao()
    {
        if (mGroupRelationDao == null)
        {
            mGroupRelationDao = new GroupRelationDaoImpl();
        }

        return mGroupRelationDao;
    }

    public GroupReceiveMsgDao getGroupReceiveMsgDao()
    {
        if (mGroupReceiveMsgDao == null)
        {
            mGroupReceiveMsgDao = new GroupReceiveMsgDaoImpl();
        }

        return mGroupReceiveMsgDao;
    }

    /**
     * The method name is shortened to SysMsg, but it returns the SysMessageDao field; it is
     * separate from the friend and group system-message getters below.
     */
    public SysMessageDao getSysMsgDao()
    {
        if (mSysMessageDao == null)
        {
            mSysMessageDao = new SysMessageDaoImpl();
        }

        return mSysMessageDao;
    }

    public FriendSysMsgDao getFriendSysMsgDao()
    {
        if (mFriendSysMsgDao == null)
        {
            mFriendSysMsgDao = new FriendSysMsgDaoImpl();
        }

        return mFriendSysMsgDao;
    }

    public GroupSysMsgDao getGroupSysMsgDao()
    {
        if (mGroupSysMsgDao == null)
        {
            mGroupSysMsgDao = new GroupSysMsgDaoImpl();
        }

        return mGroupSysMsgDao;
    }

    public LocationDao getLocationDao()
    {
        if (mLocationDao == null)
        {
            mLocationDao = new LocationDaoImpl();
        }
        return mLocationDao;
    }

    /**
     * Same lazy pattern: the first call creates a NoticeDaoImpl and later calls reuse it.
     */
    public NoticeDao getNoticeDao()
    {
        if(mNoticeDao == null)
        {
            mNoticeDao = new NoticeDaoImpl();
        }
        return mNoticeDao;
    }

    public AttachmentDao getAttachmentDao()
    {
        if(mAttachmentDao == null)
        {
            mAttachmentDao = new AttachmentDaoImpl();
        }
        return mAttachmentDao;
    }

    /**
     * Offline file records are served by one shared OfflineFileDaoImpl created on first request.
     */
    public OfflineFileDao getOfflineFileDao()
    {
        if(mOfflineFileDao == null)
        {
            mOfflineFileDao = new OfflineFileDaoImpl();
        }
        return mOfflineFileDao;
    }

    /**
     * The public name carries the field's m prefix, getmTmContactRecordDao, and callers must use
     * it as written. It caches a TmContactRecordDaoImpl in the same way as the other getters.
     */
    public TmContactRecordDao getmTmContactRecordDao(){
    	if (mTmContactRecordDao == null)
        {
            mTmContactRecordDao = new TmContactRecordDaoImpl();
        }
        return mTmContactRecordDao;
    }
}
