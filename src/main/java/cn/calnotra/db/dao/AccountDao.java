package cn.calnotra.db.dao;

import cn.calnotra.bean.AccountBean;

import java.util.List;

/**
 * Persistence contract for saved login accounts. Accounts are looked up, checked and deleted by
 * their account name string. Insert and modify return nothing, so callers get no sign of whether a
 * row changed.
 */
public interface AccountDao {
	/**
	 * 新增帐号
	 * @param account
	 */
	public void insert(AccountBean account);
	
	/**
	 * 更新帐号
	 * @param account
	 */
	public void modify(AccountBean account);
	
	/**
	 * 查询所有保存过的帐号
	 * @return 返回所有的帐号
	 */
	public List<AccountBean> search();
	
	/**
	 * 根据帐号查询帐号对象记录
	 * @param account
	 * @return
	 */
	public AccountBean searchByAccount(String account);
	
	/**
	 * 删除所有帐号
	 */
	public void deleteAllAccount();
	
	/**
	 * 根据帐号删除对应的帐号记录
	 * @param userName
	 */
	public void deleteByUserName(String userName);
	
	/**
	 * 检测是否有对应相同的帐号记录
	 * @param userName
	 * @return
	 */
	public boolean isExists(String userName);
	
	/**
	 * 查询最后登录的帐号
	 * @return AccountBean
	 */
	public AccountBean searchByLastLonginTime();
	
}
