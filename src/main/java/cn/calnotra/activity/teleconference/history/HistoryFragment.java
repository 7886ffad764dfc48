/*
 * Shows a paged, pull-to-refresh list of past conferences and can start a conference. The paging
 * state in currentPage, totalPage, isRefresh and ajax is shared. getPageData asks for page
 * currentPage+1 under id 11, and onSuccess increments currentPage, then replaces the adapter list
 * for page 1 or appends to it. A pull cancels the pending page request, resets the counters and
 * reloads page 1. startMeeting posts under id 12, and both listener methods close the progress
 * layer for that id. The fragment view is inflated once and reused.
 */
package cn.calnotra.activity.teleconference.history;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.calnotra.activity.teleconference.ViewChooseTool;
import cn.calnotra.activity.teleconference.addmember.AddMemberActivity;
import cn.calnotra.activity.teleconference.api.beans.TmConferenceInfo;
import cn.calnotra.activity.teleconference.api.createconference.CreateConferenceControl;
import cn.calnotra.activity.teleconference.api.createconference.CreateConferenceParams;
import cn.calnotra.activity.teleconference.api.createconference.CreateConferenceParse;
import cn.calnotra.activity.teleconference.api.createconference.CreateResultModel;
import cn.calnotra.activity.teleconference.api.history.PageHistoryConfListControl;
import cn.calnotra.activity.teleconference.api.history.PageHistoryConfListModel;
import cn.calnotra.activity.teleconference.api.history.PageHistoryConfListParse;
import cn.calnotra.activity.teleconference.base.BaseFragment;
import cn.calnotra.bean.ContactBean;
import cn.calnotra.lib.ToolUtil;
import cn.calnotra.lib.ajax.Ajax;
import cn.calnotra.lib.ajax.Response;
import cn.garvavan.activity.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class HistoryFragment extends BaseFragment implements FooterViewTool.OnMoreClick,PullToRefreshBase.OnRefreshListener
{
	String tag = "HistoryFragment";

	PullToRefreshListView lv;
	
	View viewFragment ;
	View viewFooter ;
	
	HistoryMeetingAdapter2 adapter;	
	
	CreateConferenceControl createControl;
	CreateResultModel createModel;

	CreateConferenceParse createParse;
	
	/**
	 * Both ids are passed into requests and matched against response.getId() in onSuccess and
	 * onError, so they must stay distinct.
	 */
	public final int AJAX_FLAG_page = 11;
	public final int AJAX_FLAG_start = 12;
	
	PageHistoryConfListControl pageControl;
	PageHistoryConfListModel pageModel;
	PageHistoryConfListParse pageParse;
	
	/**
	 * True from a pull until page 1 answers. While set, onRefresh ignores further pulls and
	 * getPageData shows the footer spinner instead of the full loading view.
	 */
	boolean isRefresh = false;
	
	List<TmConferenceInfo> lst_conferenceInfo = new ArrayList<TmConferenceInfo>();
	
	/**
	 * Counts pages already loaded: 0 means none, so the next request is for page 1.
	 */
	private int currentPage = 0;//当前的页数
	private int totalPage =0;//总页数
	private int pageSize = 10;//每页加载的数据量
	
	/**
	 * The latest page request, kept so onRefresh can stop it.
	 */
	Ajax ajax = null;
	
	/**
	 * When false, initView registers no pull-to-refresh listener; the adapter also receives this
	 * flag.
	 */
	public boolean isNeedStartMeeting = true;
	

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// Built here because super.onAttach has just set baseFragmentActivity.
		pageControl = new PageHistoryConfListControl(baseFragmentActivity);

	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// removeAllViewsInLayout clears every child of the old parent, which detaches
		// viewFragment, since a view may have only one parent. The init steps are not rerun, so
		// loaded pages survive.
		if(viewFragment != null){
			ViewGroup parent = (ViewGroup) viewFragment.getParent();
			if (parent != null) {
				parent.removeAllViewsInLayout();
			}
			return viewFragment;
		}else{
			viewFragment = inflater.inflate(R.layout.tm_frag_history, container,false);
			initView();
			initEvent();
			initData();
			
			showDataView();
			return viewFragment;
		}
	}
	private void showDataView(){
	}
	
	@Override
	public void onError(Ajax ajax, Response response) {
		switch (response.getId()) {
		
		case AJAX_FLAG_page:
			// currentPage 0 means the first page failed, so the whole fragment switches to the
			// error view. A later page failure only flips the footer to failed, which resends the
			// same ajax when tapped.
			if(currentPage==0){
				//关闭刷新时的弹出菜单
				lv.onRefreshComplete();
				isRefresh = false;
				//显示错误View
				ViewChooseTool.showOneView(viewFragment, ViewChooseTool.VIEW_ERROE, ajax);
			}else{
				//显示原来的错误view
				FooterViewTool.resetFooterView(2, viewFooter, ajax, null);
			}
			break;
		case AJAX_FLAG_start:
			baseFragmentActivity.getHelper().closeProgressLayer();
			break;
		}
		
	}
	@Override
	public void onSuccess(Object v, Response response) {
		switch (response.getId()) {
		
		case AJAX_FLAG_page:
			if (pageParse.isSuccess()) {
				
				pageModel = (PageHistoryConfListModel) v;
					lst_conferenceInfo = pageModel.getConferences();
					currentPage++;
					// With total 25 and pageSize 10, totalPage is 3. After the third success
					// currentPage is 3, and the footer is hidden.
					int total = pageModel.getTotal() ;
					//计算出总页数
					totalPage = getTotalPage(pageSize,total);
					if(currentPage>=totalPage){
						FooterViewTool.resetFooterView(3, viewFooter, null, null);
					}else{
						FooterViewTool.resetFooterView(0, viewFooter, null, this);
					}
					//判断刷新或添加操作
					if(currentPage==1){
						lv.onRefreshComplete();
						isRefresh = false;
						adapter.setListConferenceInfo(lst_conferenceInfo);
					}else{
						adapter.addListConferenceInfo(lst_conferenceInfo);
					}
			}else{
				// On failure, 301 breaks out before the container switch below. 472 is treated as
				// no records: the list is hidden and its placeholder shown. Other codes show the
				// failed footer, which retries the response's Ajax.
				lv.onRefreshComplete();
				isRefresh = false;
				if(pageParse.getErrCode()==301){
					break;
				}else if(pageParse.getErrCode()==472){
					lv.setVisibility(View.GONE);
					viewFragment.findViewById(R.id.historyFragment_iv_noRecord).setVisibility(View.VISIBLE);
					FooterViewTool.resetFooterView(3, viewFooter, response.getAjax(), this);
				}else{
					FooterViewTool.resetFooterView(2, viewFooter, response.getAjax(), this);
				}
			}
			// Reached for every page response except a 301 failure; replaces the loading or error
			// view with the list container.
			ViewChooseTool.showOneView(viewFragment, ViewChooseTool.VIEW_CONTAINER, null);
			break;
		case AJAX_FLAG_start:
			baseFragmentActivity.getHelper().closeProgressLayer();
			if (createParse.isSuccess()) {
				
				createModel = (CreateResultModel) v;
				
				ToolUtil.toast(getActivity(), "发起会议成功");
				
			}else
			{
				// 301 shows nothing; other failure codes toast the parser's message.
				if (createParse.getErrCode() == 301)
				{
					
				}else
				{
					ToolUtil.toast(getActivity(), createParse.getErrMsg());
				}
			}
			break;
		}
	}

	/*****获取总页数 *****/
	private int getTotalPage(int pageSize,int total) {
		// Ceiling division with a minimum of 1. Total 0 or 10 gives 1, and 21 gives 21/10=2 plus 1
		// for the remainder, so 3.
		int i_page = 0;
		if(total<=pageSize){
			i_page = 1;
		}else{
			i_page = total/pageSize;
			int remain_count = total%pageSize;
			if(remain_count>0){
				i_page++;
			}
		}
		return i_page;
	}
	
	@Override
	public void initView() 
	{
		lv = (PullToRefreshListView) viewFragment.findViewById(R.id.historyFragment_lv);
		viewFooter = FooterViewTool.getInstance(baseFragmentActivity);
		// Added here, before initData sets the adapter, because ListView before API 19 rejects
		// addFooterView after setAdapter.
		lv.getRefreshableView().addFooterView(viewFooter);
		if (isNeedStartMeeting)
		{
			lv.setOnRefreshListener(this);
		}
	}

	@Override
	public void initData() 
	{
		adapter = new HistoryMeetingAdapter2(this ,isNeedStartMeeting);
		lv.setAdapter(adapter);
		adapter.setListView(lv.getRefreshableView());
		adapter.setListConferenceInfo(lst_conferenceInfo);
		// The adapter first gets the current list, empty on first creation, then page 1 is
		// requested.
		getPageData();
	}

	@Override
	public void initEvent() {
		
	}
	
	@Override
	public void getPageData() {
		int page = currentPage+1;
		// Only a first load that is not a pull shows the full loading view. Pulls and later pages
		// show the footer spinner.
		if(page==1&&!isRefresh){
			ViewChooseTool.showOneView(viewFragment, ViewChooseTool.VIEW_LOAD, null);
		}else{
			FooterViewTool.resetFooterView(1, viewFooter, null, null);
		}
		// onSuccess reads success and error code from this field, so it always reflects the most
		// recently issued page request.
		pageParse = new PageHistoryConfListParse();
		ajax = pageControl.getData( page+"", pageSize+"",pageParse , this, this, AJAX_FLAG_page);
	}
	
	public void startMeeting(CreateConferenceParams params)
	{
		baseFragmentActivity.getHelper().showProgressLayer();
		
		createParse = new CreateConferenceParse();
		
		// Created on first use and reused for later starts.
		if (createControl == null)
		{
			createControl = new CreateConferenceControl(baseFragmentActivity);
		}
		
		createControl.postData(params,AJAX_FLAG_start,createParse, this, this);
	}

	public void noteCheckChange() {
		// 更改标题栏提示
		
		AddMemberActivity act = (AddMemberActivity)baseFragmentActivity;
		act.resetCheckManUI();
		
	}

	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		if(!isRefresh){
			if(ajax!=null){
				ajax.cancel();
				ajax.abort();
				ajax=null;
			}
			// The counters are reset before getPageData so it computes page 1.
			currentPage = 0;
			totalPage = 0;
			isRefresh = true;
			getPageData();
		}
	}
	
	private List<ContactBean> list_bean = new ArrayList<ContactBean>();
	public List<ContactBean> getList_beanChecked(){
		return list_bean;
	}

	@Override
	public void refreshListData() {
		// adapter is null until initData runs during the first onCreateView.
		if(adapter!=null){
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void resetListData() {

		
	}




}
