/*
 * Pins or unpins a chat contact. setTop holds the pin time in milliseconds, or 0 when the contact
 * is not pinned. Pinning is refused with a toast once MAX_COUNT contacts are already pinned;
 * otherwise the updated bean is written through the contact DAO.
 */
package cn.calnotra.manager;

import android.content.Context;

import cn.calnotra.bean.ChatContactBean;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.util.ToastUtils;
import cn.garvavan.activity.R;

/**
 * Describe:联系人置顶
 */
public class ContactSetTopManager {
	
	static final int MAX_COUNT = 5;
	
	public static boolean toggleSetTopStatus(Context context, ChatContactBean contactBean) {
		boolean flag = false;
		if(contactBean != null){
			// The value is flipped before the limit check. On refusal it is reset to 0, so the
			// caller's bean stays unpinned and false is returned.
			contactBean.setTop = contactBean.setTop==0 ? System.currentTimeMillis() : 0 ;
			if(contactBean.setTop>0){
				if(DaoFactory.getInstance().getChatContactDao().getSetTopCount()>=MAX_COUNT){
					ToastUtils.display(context, String.format(context.getString(R.string.settop_no_more_than),MAX_COUNT));
					contactBean.setTop = 0;
					return flag;
				}
			}
			DaoFactory.getInstance().getChatContactDao().insert(contactBean);
			flag = true;
		}
		return flag;
	}
}
