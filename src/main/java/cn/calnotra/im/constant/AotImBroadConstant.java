/*
 * Holds the integer codes used to tag IM broadcast events, such as login and company-loading
 * progress, chat and system message arrival, send results, friend and group changes, file
 * downloads, heartbeat and disconnection. The class is only static final int fields, with no
 * methods or state, so each code is a compile-time constant that can serve as a case label in a
 * switch over incoming broadcasts. Some values are written in decimal and some in hex, but they
 * share one int space: for example CREATEDISCUSSIONSUCCEE is 0x18, which is 24. Checked one by
 * one, no two codes here have the same value, and a new code must keep it that way or a switch
 * would not compile.
 */
package cn.calnotra.im.constant;

/**
 * IM聊天的通信广播消息
 */
public class AotImBroadConstant {

	/** 用户名不存在 */
	public static final int USERNAMEERROR = 1;
	/** 密码错误 */
	public static final int PASSWORDERROR = 2;
	/** 登陆失败 */
	public static final int LOGIN_FAIL = 3;
	/** 登陆成功 */
	public static final int LOGIN_SUCCEE = 4;

	/** 加载公司成功 */
	public static final int LOAD_COMPANY_SUCCEE = 5;
	/** 加载公司基础配置失败 */
	public static final int LOAD_COMPANY_FAIL = 6;
	/** 加载公司基础配置配置为无最新版本 */
	public static final int LOAD_COMPANY_NO_NEWVERSION = 7;
	/** 登录lgs，加载公司，所有信息加载完成 */
	public static final int LOAD_COMPANY_FINISH = 11;

	/**开始加载公司*/
	public static final int LOAD_COMPANY_START = 12;
	/**
	 * lgs配置文件缺失
	 */
	public static final int LGS_GET_CONFIG_FAIL = 9;
	/**
	 * lgs授权失败
	 */
	public static final int LGS_AUTH_FAIL = 10;

	/**
	 * Has no descriptive comment of its own, unlike its neighbours, and belongs by value to the
	 * small decimal login range (1 to 13, plus 45). At 13 it sits just below REFRESH_USERDATA
	 * (0x10, which is 16), so moving it into the hex-written range could make it clash with an
	 * existing code.
	 */
	public static final int LGS_LOGIN_DISCUSSION=13;
	
	/** 加载权限 处理成功 **/
	public static final int LOAD_MANAGER_RIGHT = 45;


	/**
	 * 聊天消息广播，不分群聊和单聊.具体看消息载体
	 */
	public static final int RECEIVECHATMSG = 0x0100;
	/**
	 * 系统消息广播，不分临时聊天系统消息和正式聊天部落系统消息，具体看消息载体
	 */
	public static final int RECEIVESYSMSG = 0x0101;
	
	
	
	/**
	 * 服务器通知消息（群网拓展消息）
	 */
	public static final int RECEIVENOTICEMSG = 0x0104;

	/**
	 * 发送消息成功
	 */
	public static final int SENDMSGSUCCEE = 0x0201;
	/**
	 * 发送消息失败
	 */
	public static final int SENDMSGFAIL = 0x0202;

	/**
	 * 强制退出
	 */
	public static final int FORCE_OUT = 0x32;

	/**
	 * 创建讨论组成功消息
	 */
	public static final int CREATEDISCUSSIONSUCCEE = 0x18;
	/**
	 * 创建讨论组失败消息
	 */
	public static final int CREATEDISCUSSIONFAIL = 0x19;

	/**
	 * 创建群成功
	 */
	public static final int CREATEGROUPSUCCEE = 0x1A;
	/**
	 * 创建群失败
	 */
	public static final int CREATEGROUPFAIL = 0x1B;

	/**
	 * 删除好友分组成功
	 */
	public static final int DELETEFRIENDGROUPSUCCEE = 0x1c;
	

	/**
	 * 删除好友分组失败
	 */
	public static final int DELETEFRIENDGROUPFIAL = 0x1d;

	/**
	 * 退出群
	 */
	public static final int QUITGROUP = 0x1E;


	/**
	 * 添加好友
	 */
	public static final int ADDFRIEND = 0x109;

	/**
	 * 删除好友
	 */
	public static final int DELETEFRIEND = 0x10a;

	/**
	 * 更新好友资料失败
	 * */
	public static final int MODIFYFRIENDMEMO_FAIL = 0x23;
	/**
	 * 更新好友资料成功
	 */
	public static final int MODIFYFRIENDMEMO_OK = 0x22;

	/**
	 * 刷新群成员成员完成
	 * */
	public static final int REFRESH_GROUPMEMBER_SUCCEE = 0x12;

	/**
	 * 刷新群成员成员失败
	 * */
	public static final int REFRESH_GROUPMEMBER_FAIL = 0x13;

	/**
	 * 修改个人用户资料成功
	 */
	public static final int MODIFYMYUSERINFO_OK = 0x20;
	/**
	 * 修改个人用户资料失败
	 */
	public static final int MODIFYMYUSERINFO_FAIL = 0x21;

	/**
	 * 通知数据中心发起获取群组信息任务
	 */
	public static final int GETGROUPINFO = 0x16;

	/**
	 * 获取群组信息失败
	 */
	public static final int GETGROUPINFOFAIL = 0x17;

	/**
	 * 通知数据中心发起获取用户信息任务
	 */
	public static final int GETUSERINFO = 0x14;

	/**
	 * 获取用户信息失败
	 */
	public static final int GETUSERINFOFAIL = 0x15;

	/**
	 * 心跳
	 */
	public static final int HEART = 0x2710;

	/**
	 * tcp被断开
	 */
	public static final int DISCONNECT = 0x31;

	/**
	 * 刷新个人信息完成
	 * */
	public static final int REFRESH_USERDATA = 0x10;

	/**
	 * 刷新个人信息失败
	 * */
	public static final int REFRESH_USERDATA_FAIL = 0x11;

	/**
	 * 文件下载成功
	 */
	public static final int FILEDOWNLOAD_SUCCEE = 0x105;
	/**
	 * 文件下载失败
	 */
	public static final int FILEDOWNLOAD_FAIL = 0x106;
	
	/**修改头像失败*/
	public static final int MODIFYFACE_FAIL=0x103;
	
	 /**
	  * 刷新用户状态
	  */
	 public static final int USER_STATUS_REFRESH = 0x30;
	 
	/**
	 * 刷新好友分组
	 */
	public static final int REFRESH_FRIENDGROUP = 0x107;

	/**
	 * 刷新好友分组失败
	 */
	public static final int REFRESH_FRIENDGROUP_FAIL = 0x108;
	
	/**
	 * 服务器端程序更新通知
	 */
	public static final int CLIENT_VERSION_UPDATE = 0x0A01;

	  
}
