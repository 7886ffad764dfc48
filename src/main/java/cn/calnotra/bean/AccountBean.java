/*
 * One saved login account, with its remember-password and auto-login flags stored as ints.
 */
package cn.calnotra.bean;

import cn.calnotra.db.DaoFactory;
import cn.calnotra.util.TextUtil;

public class AccountBean {

	public static final int LOGINSTATUS_NOAUTOLOGIN = 0;//未自动登录
	public static final int LOGINSTATUS_AUTOLOGIN = 1;//自动登录
	public static final int LOGINSTATUS_LOGOUT = 2;//退出登录
	
	public int userId;//用户ID
	
	public String username;//名称
	
	public String password;//密码
	
	public String loginTime;//最后登录时间
	
	public int remeberPwd;//是否记住密码
	
	public int autoLogin;//是否自动登录
	
	public AccountBean() {
		super();
	}

	public boolean isRemeberPwd() {
		return remeberPwd == 1;
	}

	/**
	 * Only LOGINSTATUS_AUTOLOGIN counts; both 0 (no auto login) and 2 (logged out) return false.
	 */
	public boolean isAutoLogin() {
		return autoLogin == LOGINSTATUS_AUTOLOGIN;
	}
	
	/**
	 * Empty usernames and usernames containing the fixed test domain are never written. Everything
	 * else is handed to the account DAO's insert.
	 */
	public void save() {
		if(!TextUtil.isEmpty(username) && !username.contains("@testdomain.example")){
			DaoFactory.getInstance().getAccountDao().insert(this);
		}
	}
}
