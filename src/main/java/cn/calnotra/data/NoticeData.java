/*
 * Holds one shared notice list that callers hand in through setNotices or setList, which both do
 * the same thing. The list is kept by reference, so remove changes the caller's list too.
 */
package cn.calnotra.data;

import cn.calnotra.bean.NoticeBean;

import java.util.List;

/**
 * 公告数据
 */
public class NoticeData {

	private static NoticeData instance = null;

	private List<NoticeBean> notices;

	private NoticeData() {
	}

	public static NoticeData getInstance() {
		if (instance == null) {
			instance = new NoticeData();
		}
		return instance;
	}

	public void setNotices(List<NoticeBean> notices) {
		this.notices = notices;
	}

	public List<NoticeBean> getNotices() {
		return notices;
	}
	
	public void remove(NoticeBean nb) {
		if (notices != null && notices.contains(nb)) {
			notices.remove(nb);
		}
	}

	public void setList(List<NoticeBean> lists){
		notices = lists;
	}

}
