/*
 * Shows the detail of one notice taken from the shared NoticeData list. onCreate reads the
 * requested index from the intent. initComponent then copies that single notice, if the index is
 * in range, into the list behind a FragmentPagerAdapter, so the pager holds one page or none. Each
 * page is a NoticeDetailFragment built from its NoticeBean, and the page-change callbacks do
 * nothing.
 */
package cn.calnotra.activity.notice;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import cn.calnotra.activity.base.SimbaBaseActivity;
import cn.calnotra.activity.fragment.NoticeDetailFragment;
import cn.calnotra.bean.NoticeBean;
import cn.calnotra.data.NoticeData;
import cn.garvavan.activity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 公告详情
 */
public class NoticeDetailActivity extends SimbaBaseActivity implements ViewPager.OnPageChangeListener
{

	private ViewPager				mViewPager;
	private NoticesFragmentAdapter	mAdapter;
	public static final String POSITION = "position";
	private int postion;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_noticedetail);
		
		// initData must run before initComponent, because the index it stores decides which notice
		// the pager shows.
		initData(getIntent());
		initComponent();
		initEvent();
		initComponentValue();
	}

	protected void initData(Intent intent)
	{
		if (intent != null)
		{
			postion = intent.getIntExtra(POSITION, 0);
		}
	}

	public void initComponent()
	{
		super.initComponent();
		mViewPager = (ViewPager) findViewById(R.id.noticedetail_viewpager);
		List<NoticeBean> list = new ArrayList<NoticeBean>();
		// A null list or an index at or past the end leaves the list empty, so the pager shows no
		// page; for example, index 3 with 3 cached notices adds nothing.
		if(NoticeData.getInstance().getNotices()!=null&&postion<NoticeData.getInstance().getNotices().size())
		{
			list.add(NoticeData.getInstance().getNotices().get(postion));
			
		}
		mAdapter = new NoticesFragmentAdapter(list);
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOffscreenPageLimit(0);

	}

	public void initComponentValue()
	{
		super.initComponentValue();
	}

	public void initEvent()
	{
		super.initEvent();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
	}

	@Override
	public void onPageSelected(int position)
	{
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{
	}

	public class NoticesFragmentAdapter extends FragmentPagerAdapter
	{

		private List<NoticeBean>	mList	= new ArrayList<NoticeBean>();

		public NoticesFragmentAdapter(List<NoticeBean> list)
		{
			super(getSupportFragmentManager());
			if (list != null)
			{
				// Entries are copied into the adapter's own list, so later changes to the caller's
				// list do not change the page count.
				mList.addAll(list);
			}
		}

		@Override
		public int getCount()
		{
			return mList == null ? 0 : mList.size();
		}

		@Override
		public Fragment getItem(int position)
		{
			Fragment fragment = null;
			// A position outside the list yields null instead of a fragment.
			if (mList != null && position < mList.size())
			{
				NoticeBean notice = mList.get(position);
				fragment = new NoticeDetailFragment(notice);
			}
			return fragment;
		}

	}

}
