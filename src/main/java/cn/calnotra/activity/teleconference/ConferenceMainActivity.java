/*
 * Runs a phone conference screen in three display states, chosen by changeUI: not started (choose
 * attendees), creating (member list plus an add placeholder) and started (live member statuses).
 * On creation it asks for the conference list (ajax id 1). If an existing conference qualifies it
 * requests its details (id 4) and then a control key (id 2), and the key starts two polling
 * threads. Creating a new conference (id 3) joins the same id 4 then id 2 chain. Every network
 * reply comes back to onSuccess or onError and is dispatched by ajax id; conference data shared
 * with other screens lives in TmCurrentState and TmCache, and background threads reach the UI only
 * through handler messages.
 */
package cn.calnotra.activity.teleconference;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.calnotra.activity.base.SimbaBaseActivity;
import cn.calnotra.activity.teleconference.addmember.OrganizerFragment;
import cn.calnotra.activity.teleconference.api.TmConfig;
import cn.calnotra.activity.teleconference.api.beans.TmConferenceInfo;
import cn.calnotra.activity.teleconference.api.beans.TmMemberInfo;
import cn.calnotra.activity.teleconference.api.beans.TmMemberStatusInfo;
import cn.calnotra.activity.teleconference.api.closeconference.ConferenceManagerControl;
import cn.calnotra.activity.teleconference.api.closeconference.ConferenceManagerParse;
import cn.calnotra.activity.teleconference.api.closeconference.ManagerResultModel;
import cn.calnotra.activity.teleconference.api.conferenceinfo.ConferenceNowControl;
import cn.calnotra.activity.teleconference.api.conferenceinfo.ConferenceNowModel;
import cn.calnotra.activity.teleconference.api.conferenceinfo.ConferenceNowParse;
import cn.calnotra.activity.teleconference.api.conferencelist.PageConferenceListControl;
import cn.calnotra.activity.teleconference.api.conferencelist.PageConferenceListModel;
import cn.calnotra.activity.teleconference.api.conferencelist.PageConferenceListParse;
import cn.calnotra.activity.teleconference.api.createconference.CreateConferenceControl;
import cn.calnotra.activity.teleconference.api.createconference.CreateConferenceParse;
import cn.calnotra.activity.teleconference.api.createconference.CreateResultModel;
import cn.calnotra.activity.teleconference.api.mediaapi.conferenceMemberStatus.CmStatusControl;
import cn.calnotra.activity.teleconference.api.mediaapi.conferenceMemberStatus.CmStatusModel;
import cn.calnotra.activity.teleconference.api.mediaapi.conferenceMemberStatus.CmStatusParse;
import cn.calnotra.activity.teleconference.api.mediaapi.conferenceMemberStatus.CmStatusRequestData;
import cn.calnotra.activity.teleconference.api.mediaapi.conferenceMemberStatus.CmStatusResponseData;
import cn.calnotra.activity.teleconference.api.mediaapi.tmcontrolkey.RequestDataTmControlKey;
import cn.calnotra.activity.teleconference.api.mediaapi.tmcontrolkey.TmControlKeyControl;
import cn.calnotra.activity.teleconference.api.mediaapi.tmcontrolkey.TmControlKeyModel;
import cn.calnotra.activity.teleconference.api.mediaapi.tmcontrolkey.TmControlKeyParse;
import cn.calnotra.activity.teleconference.api.mediaapi.tmmembercontrol.MemberControlControl;
import cn.calnotra.activity.teleconference.api.mediaapi.tmmembercontrol.MemberControlParse;
import cn.calnotra.activity.teleconference.api.mediaapi.tmopt.TmOperatorControl;
import cn.calnotra.activity.teleconference.api.mediaapi.tmopt.TmOperatorParse;
import cn.calnotra.activity.teleconference.base.ThreadControl;
import cn.calnotra.activity.teleconference.receive.MembersForTmChangeReceiverHandle;
import cn.calnotra.activity.teleconference.view.MyFloatView;
import cn.calnotra.bean.ContactBean;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.dialog.TmChooseNumDialog;
import cn.calnotra.dialog.TmControlMenuDialog;
import cn.calnotra.dialog.TmNoticePhoneDialog;
import cn.calnotra.dialog.custom.ProgressDialogBuilder;
import cn.calnotra.lib.ajax.Ajax;
import cn.calnotra.lib.ajax.OnErrorListener;
import cn.calnotra.lib.ajax.OnSuccessListener;
import cn.calnotra.lib.ajax.Response;
import cn.calnotra.util.DialogUtil;
import cn.calnotra.util.NewVersionFunctionSharePrefs;
import cn.calnotra.util.TextUtil;
import cn.calnotra.util.ToastUtils;
import cn.garvavan.activity.R;

import java.util.ArrayList;
import java.util.List;

// 电话会议主页面
public class ConferenceMainActivity extends SimbaBaseActivity implements View.OnClickListener,MembersForTmChangeReceiverHandle.MembersChangeHandle, TmControlMenuDialog.OnMenuClickListener{
	
	private String tag = "ConferenceMainActivity";
	
	/**
	 * Message codes sent to handler: 0 redraws from polled member statuses, 1 means the conference
	 * is over, 2 is a one-second timer tick, 3 means creation took too many polls.
	 */
	private static final int WHAT_successRefresh=0;
	private static final int WHAT_tmover=1;
	private static final int WHAT_counttime=2;
	private static final int WHAT_overtime=3;
	
	/**
	 * Intent extra key for an int array of user ids; initIntentData turns each id into a
	 * preselected attendee.
	 */
	public static final String NAME_simbas="simbas";
	public static final String NAME_names="names";
	
	public static final String NAME_subscriberID="subid";
	
	
	/**
	 * gv_persons is the grid for the not-started state; gv_tmStart is used once a conference is
	 * creating or started.
	 */
	GridView gv_persons;
	GridView gv_tmStart;
	ListView lv_personState;
	TextView tv_conferenceState;
	Button btn_startConference,btn_back,btn_mute,btn_speakmode,btn_record,btn_set;
	Button btn_chooseAttendNum,btn_closeConference;
	View view_control;
	TextView tv_tmStartState;
	
	PageConferenceListControl pageConferenceListControl;
	PageConferenceListParse pageConferenceListParse;
	PageConferenceListModel pageConferenceListModel;
	
	CreateConferenceControl createConferenceControl;
	CreateConferenceParse createConferenceParse;
	CreateResultModel createResultModel;
	ConferenceManagerParse managerParse;
	ManagerResultModel managerResultModel;
	ConferenceManagerControl managerControl;
	
	ConferenceNowControl conferenceNowControl;
	ConferenceNowModel conferenceNowModel;
	ConferenceNowParse conferenceNowParse;
	
	MemberControlControl memberControlControl;
	MemberControlParse memberControlParse;
	
	TmOperatorControl tmOperatorControl;
	TmOperatorParse tmOperatorParse;
	
	MembersForTmChangeReceiverHandle receiveHandle;
	
	TmControlKeyParse tmControlKeyParse;
	TmControlKeyControl tmControlKeyControl;
	TmControlKeyModel tmControlKeyModel;
	
	
	ProgressDialogBuilder pDialog;
	
	/**
	 * One adapter field serves both grids; its bean type (ContactBean, TmMemberInfo or
	 * TmMemberStatusInfo) marks the current display state, and onResume, item clicks and changeUI
	 * branch on it.
	 */
	ConferencePersonAdater adapter;
	
	/**
	 * isVisiable follows onResume/onPause and isTming is true only between
	 * startRrefreshTmMemberStatus and stopRefreshHandle; both polling threads read these flags to
	 * decide whether to work or exit.
	 */
	boolean isVisiable=true;
	boolean isTming=false;
	/**
	 * Lets onResume skip its adapter rebuild the first time, because onCreate has already built it
	 * through changeUI(null,null).
	 */
	boolean isFirstOnResume=true;
	
	/**
	 * The order of steps matters: views must be found before changeUI touches them, and
	 * initIntentData needs the adapter that initComponentValue builds. Only after that is the
	 * asynchronous state query sent.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		setContentView(R.layout.activity_conferencemain);
		
		//清除新功能标志
		NewVersionFunctionSharePrefs.setNewFunctionClick(1,1);
		
		
		LocalAllContactsCache.getInstance().startLoadData();//开始加载所有人数据缓存
		// Starts the count of creating-state polls at zero for the timeout check in the status
		// poller.
		count_creatingTimes=0;
		initComponent();
		initComponentValue();
		initEvent();
		
		// Runs after initComponentValue, so the adapter exists and the preselected attendees can
		// be bound to it.
		initIntentData();//处理传入的参会人员
		
		initConferenceState();
		
		receiveHandle=new MembersForTmChangeReceiverHandle(this,this);
		// Registered here and unregistered in onDestroy.
		receiveHandle.registerReceive();
	}
	
	/**
	 * Always resets the TmCache attendee selection, even when the intent carries no ids. Each
	 * passed id is then looked up in UserCacheManager, converted to a ContactBean and added, and
	 * the adapter is rebound to the resulting list.
	 */
	private void initIntentData(){
		Intent intent=getIntent();
		int[] simbas = intent.getIntArrayExtra(NAME_simbas);
		intent.getStringArrayExtra(NAME_names);
		
		
		TmCache.initContactBeansForStartTm();//初始化选中联系人组,用来选择创建电话会议的参会人员
		
		// adapter is non-null here because initComponentValue ran changeUI(null,null), which
		// builds a ContactBean adapter.
		if(adapter!=null&&simbas!=null){
			for (int i = 0; i < simbas.length; i++) {
				UserInfoBean infoBean = UserCacheManager.getInstance().getUserInfoBySimbaid(simbas[i]);
				TmCache.addOneContactBeanForStartTm(TmDataTool.convertBeanToContactBean(infoBean));
			}
			adapter.setBeanType(ConferencePersonAdater.BEAN_TYPE_ContactBean);
			adapter.setDataContactBean(TmCache.getLst_beanForStartTm());
		}
	}

	
	@Override
	protected void onStop() {
		super.onStop();
		
		// A floating view is shown only while polling is active; onResume destroys it again.
		if(isTming){
			MyFloatView.createView();
		}
	}
	
	@Override
	protected void initComponent() {
		super.initComponent();
		
		gv_persons=(GridView) findViewById(R.id.conferencemain_gv_tmUnStart);
		// A transparent selector removes the default item highlight on touch.
		gv_persons.setSelector(new ColorDrawable(Color.TRANSPARENT));
		
		btn_startConference=(Button) findViewById(R.id.conferencemain_btn_startConference);
		
		btn_back=(Button) findViewById(R.id.conferencemain_btn_back);
		
		btn_chooseAttendNum=(Button) findViewById(R.id.conferencemain_btn_attendNum);
		
		btn_closeConference=(Button) findViewById(R.id.conferencemain_btn_closeConference);
		
		tv_conferenceState=(TextView) findViewById(R.id.conferencemain_tv_tmUnStartState);
		
		tv_tmStartState=(TextView) findViewById(R.id.conferencemain_tv_tmStartState);
		
		gv_tmStart=(GridView) findViewById(R.id.conferencemain_gv_tmStart);
		gv_tmStart.setSelector(new ColorDrawable(Color.TRANSPARENT));
		
		view_control=findViewById(R.id.conferencemain_view_conferenceControl);
	}
	
	@Override
	protected void initEvent() {
		super.initEvent();
		
		btn_startConference.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		btn_chooseAttendNum.setOnClickListener(this);
		btn_closeConference.setOnClickListener(this);
		
		// Clicks act only in the started state (TmMemberStatusInfo beans). The item flagged
		// local_isForAddNewMember opens the invite screen, and any other item opens the member
		// control menu. In the creating state (TmMemberInfo beans) taps do nothing.
		gv_tmStart.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				if(adapter.getBeanType()==ConferencePersonAdater.BEAN_TYPE_TmMemberStatusInfo){
					TmMemberStatusInfo info=(TmMemberStatusInfo) adapter.getItem(position);
					if(info.local_isForAddNewMember){
						TmActivityUtil.toAddMemberActivityForInviteNew(getActivity());
					}else{
						new TmControlMenuDialog(getActivity(), info,TmControlMenuDialog.MENU_TYPE_tmStart,ConferenceMainActivity.this).show();
					}
				}
			}
		});
		
		// Position 0 always opens the attendee-number dialog, so the first selected attendee never
		// gets the removal menu. A position at or past the selected list size is the trailing add
		// button: with 3 selected, position 3 opens the add-member screen after TmCache resets its
		// choice data. Positions 1 to size-1 open the removal menu for that contact.
		gv_persons.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(position==0){
					chooseAttendNum();
				}else if(position>=TmCache.getLst_beanForStartTm().size()){//点击了添加新人按钮
					TmCache.initChooseTmPersonData();//重新初始化选中的成员数据
					TmActivityUtil.toAddMemberActivity(getActivity());
				}else if(position<TmCache.getLst_beanForStartTm().size()){//点击已选参会成员,要弹出可删除dialog
					ContactBean bean=TmCache.getLst_beanForStartTm().get(position);
					new TmControlMenuDialog(getActivity(), bean,TmControlMenuDialog.MENU_TYPE_tmUnstart_attender,ConferenceMainActivity.this).show();
				}
				
			}
		});
		
	}
	
	@Override
	protected void initComponentValue() {
		super.initComponentValue();
		
		// Clears the static list shared with OrganizerFragment before the screen shows the
		// not-started state.
		OrganizerFragment.list_bean.clear();
		changeUI(null,null);
	}
	
	@Override
	protected void onResume() {
		// The activity is visible again, so the floating view shown in onStop is removed.
		MyFloatView.destroyView();
		
		// This if has no braces and guards only the next if. From the second resume on, a
		// not-started screen rebuilds its adapter from TmCache so attendees chosen on other
		// screens, or removed through removeOneCheck, appear.
		if(!isFirstOnResume)
		if(adapter.getBeanType()==ConferencePersonAdater.BEAN_TYPE_ContactBean){//会议未开始时,回到页面需要刷新已选参会人员
			adapter=new ConferencePersonAdater(this);
			adapter.setBeanType(ConferencePersonAdater.BEAN_TYPE_ContactBean);
			adapter.setDataContactBean(TmCache.getLst_beanForStartTm());
			gv_persons.setAdapter(adapter);
		}
		isFirstOnResume=false;
		
		isVisiable=true;
		super.onResume();
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.conferencemain_btn_back:
			backUI();
			break;
		case R.id.conferencemain_btn_attendNum:
			chooseAttendNum();
			break;
		case R.id.conferencemain_btn_startConference:			
			startConference();
			break;
		case R.id.conferencemain_btn_closeConference:			
			closeConference();
			break;
		}
	}
	
	private void backUI() {
		// Only finishes; polling threads are stopped in onDestroy.
		finish();
	}

	private void chooseAttendNum() {
		new TmChooseNumDialog(this).show();
	}

	private void closeConference() {
		// After confirmation, asks the server to close the conference under the current
		// TmCurrentState id; the reply is checked through managerParse in onSuccess.
		DialogUtil.showCancelOrOkDialog(this, DialogUtil.getContentDes(R.string.tm_dialogTitle_default), DialogUtil.getContentDes(R.string.tm_dialogMessage_closeconference), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(managerControl==null){
					managerControl=new ConferenceManagerControl(ConferenceMainActivity.this);
				}
				
				// A fresh parse object per request, so onSuccess reads the outcome of this request
				// and not an earlier one.
				managerParse=new ConferenceManagerParse();
				
				showProgressDialog();
				managerControl.close(TmCurrentState.getInstance().getCurrentTmId()+"", managerParse, ConferenceMainActivity.this, ConferenceMainActivity.this);
			}
		});
		
	}
	
	
	//参会人员列表变化时

	@Override
	public void onchange() {	
		
	}
	
	
	//根据会议状态切换界面
	private void changeUI(List<TmMemberStatusInfo> memberStatusInfos,List<TmMemberInfo> data){
		// The arguments pick the state: non-null statuses mean started; otherwise a non-empty
		// member list means creating; otherwise a null list means not started. A non-null empty
		// member list with null statuses matches no branch and leaves the screen as it is. An
		// empty status list only swaps the panels.
		if(memberStatusInfos!=null){//电话会议开始后	
			findViewById(R.id.conferencemain_rl_middle_tmUnStart).setVisibility(View.GONE);
			findViewById(R.id.conferencemain_rl_middle_tmStart).setVisibility(View.VISIBLE);
			btn_startConference.setVisibility(View.INVISIBLE);//用来占位,让关闭会议的位置居中,保持关闭会议按钮位置不变
			
			if(memberStatusInfos.size()>=1){
				btn_chooseAttendNum.setVisibility(View.INVISIBLE);
				
				btn_startConference.setText(R.string.tm_btntag_closeconference);
			
				// While already in the started state, member beans are updated in place; otherwise
				// a new status adapter replaces whatever the grid showed.
				if(adapter!=null&&adapter.getBeanType()==ConferencePersonAdater.BEAN_TYPE_TmMemberStatusInfo){
					List<TmMemberStatusInfo> lst_old=adapter.getList_TmMemberStatusInfo();
					// When both lists have the same size the new values are copied into the
					// existing instances; otherwise the adapter takes the new list.
					if(lst_old.size()==memberStatusInfos.size()){//简单对比改变的实例,防止页面跳动
						for (int i = 0; i < lst_old.size(); i++) {
							TmMemberStatusInfo bean=lst_old.get(i);
							memberStatusInfos.get(i).copyDataToAnotherBean(bean);
						}
					}else{
						adapter.setData(memberStatusInfos);
					}
					adapter.notifyDataSetChanged();
				}else{
					adapter=new ConferencePersonAdater(this);
					adapter.setBeanType(ConferencePersonAdater.BEAN_TYPE_TmMemberStatusInfo);
					// The adapter gets its own ArrayList, separate from the list passed in, which
					// TmCurrentState may still hold.
					List<TmMemberStatusInfo> list_TmMemberStatusInfo=new ArrayList<TmMemberStatusInfo>();
					list_TmMemberStatusInfo.addAll(memberStatusInfos);
					adapter.setData(list_TmMemberStatusInfo);
					gv_tmStart.setAdapter(adapter);
				}
			}
		
		}else if(data!=null&&data.size()>0){//电话会议再创建中
			findViewById(R.id.conferencemain_rl_middle_tmUnStart).setVisibility(View.GONE);
			findViewById(R.id.conferencemain_rl_middle_tmStart).setVisibility(View.VISIBLE);
			btn_startConference.setVisibility(View.INVISIBLE);//用来占位,让关闭会议的位置居中,保持关闭会议按钮位置不变
			
			tv_tmStartState.setText("会议创建中");
			btn_startConference.setText(R.string.tm_btntag_closeconference);
			btn_chooseAttendNum.setVisibility(View.INVISIBLE);
		
			adapter=new ConferencePersonAdater(this);
			adapter.setBeanType(ConferencePersonAdater.BEAN_TYPE_TmMemberInfo);
			
			List<TmMemberInfo> list_TmMemberInfo=new ArrayList<TmMemberInfo>();
			list_TmMemberInfo.addAll(data);
			
			// A placeholder member is appended as the add button, so 3 members give 4 grid items.
			TmMemberInfo object=new TmMemberInfo();
			object.setSelfIsForAddMember();
			list_TmMemberInfo.add(object);// 用来占位,显示形势为最后的添加新人按钮
			
			adapter.setDataTmMemberInfo(list_TmMemberInfo);
			gv_tmStart.setAdapter(adapter);
		}else if(data==null){//电话会议未开始
			// Returning to the not-started state also resets the conference data shared in
			// TmCurrentState.
			TmCurrentState.getInstance().clearAll();
			btn_startConference.setVisibility(View.VISIBLE);
			findViewById(R.id.conferencemain_rl_middle_tmUnStart).setVisibility(View.VISIBLE);
			findViewById(R.id.conferencemain_rl_middle_tmStart).setVisibility(View.GONE);
			
			adapter=new ConferencePersonAdater(this);
			adapter.setBeanType(ConferencePersonAdater.BEAN_TYPE_ContactBean);
			adapter.setDataContactBean(TmCache.getLst_beanForStartTm());
			gv_persons.setAdapter(adapter);
			
			btn_startConference.setText(R.string.tm_btntag_startconference);
			tv_conferenceState.setText("会议尚未启动");
			
			btn_startConference.setVisibility(View.VISIBLE);
			btn_chooseAttendNum.setVisibility(View.VISIBLE);
		}
	}
	
	
	private void startConference(){
		
		// At least 2 and at most TmConfig.MAX_TM_NUMBERS selected attendees are needed; with 1
		// selected, only a toast appears.
		if (TmCache.getLst_beanForStartTm().size() < 2) {
			ToastUtils.display(this, "请选择参会人员");
			return;
		}
		
		if (TmCache.getLst_beanForStartTm().size() > TmConfig.MAX_TM_NUMBERS) {
			ToastUtils.display(this, "会议人员超过299");
			return;
		}
		
		DialogUtil.showCancelOrOkDialog(this, null, "确定召开会议？", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				createConference();
			}
		});
	}
	
	private void createConference() {
		// Without a token no request is sent and only a toast appears.
		String token=TmConfig.getToken();
		if(TextUtil.isEmpty(token)){
			ToastUtils.display(this, "token 无效");
			return;
		}
		
		createConferenceControl=new CreateConferenceControl(this);
		createConferenceParse=new CreateConferenceParse();
		// The attendee number comes from TmCurrentState and the parameters from TmCache. The reply
		// arrives as ajax id 3, and the loading view stays until onSuccess or onError replaces it.
		createConferenceControl.postData(TmCache.getParams("immediate", TmCurrentState.getInstance().getCurrentTmAttendNumber(), "电话会议", "", ""), 3, createConferenceParse, this, this);
		ViewChooseTool.showLoadingView(this, null);
	}
	
	/**
	 * The dialog can't be cancelled by back or outside touch; each request handler in onSuccess
	 * and onError clears it through dismissProgressDialog.
	 */
	private void showProgressDialog(){
		pDialog= new ProgressDialogBuilder(getActivity());
		pDialog.isCancelable(false);
		pDialog.isCancelableOnTouchOutside(false);
	}
	
	
	private void dismissProgressDialog(){
		if(pDialog!=null){
			pDialog.dismiss();
			pDialog=null;
		}
	}
	
	private void initConferenceState(){
		String token=TmConfig.getToken();
		if(TextUtil.isEmpty(token)){
			ToastUtils.display(this, "token 无效");
			return;
		}
		
		pageConferenceListControl=new PageConferenceListControl(this);
		pageConferenceListParse=new PageConferenceListParse();
		// Queries the conference list under ajax id 1 to find out whether a conference is already
		// running.
		pageConferenceListControl.getData(1, 2, pageConferenceListParse, this, this, 1);
		ViewChooseTool.showLoadingView(this, null);
	}
	
	@Override
	public void onSuccess(Object v, Response response) {
		Ajax ajax=response.getAjax();
		// Each branch checks the parse object stored for that request type; ids 1 to 4 form the
		// startup and creation chain, and the rest answer user commands.
		switch (ajax.getId()) {
		case 1:
			
			if(pageConferenceListParse!=null&&pageConferenceListParse.isSuccess()){
				pageConferenceListModel=(PageConferenceListModel) v;
				
				List<TmConferenceInfo> lst=pageConferenceListModel.getConferences();
				// Only the first conference of the list is examined.
				if(lst!=null&&lst.size()>0){
					TmConferenceInfo info=lst.get(0);

					// It is resumed if it is still being created, or if it is created and its
					// access number equals the current user's. Its TmConfId is kept for the
					// conference interfaces and its ConferenceId for the control interfaces.
					if(info.getConferenceState()==TmConfig.ConferenceState_creating||(info.getConferenceState()==TmConfig.ConferenceState_created&&TmConfig.getCurrentSimba().equals(info.getAccNbr()))){//判断是否存在电话会议,且电话会议状态满足条件
						long id=info.getTmConfId();
						TmCurrentState.getInstance().setCurrentTmId((int) id);
						TmCurrentState.getInstance().setCurrentTmIdForControl(Integer.valueOf(info.getConferenceId()));
						long savetime=TmCurrentState.getInstance().getTmconfigIdCreatedTimeForSharePre(id+"");
						// A start time saved earlier is restored only if it is nonzero and not in
						// the future, so the elapsed-time counter continues from the real start.
						if(savetime!=0&&savetime<System.currentTimeMillis()){
							TmCurrentState.getInstance().setCurrentTmCreatedSystime(savetime,"当前有会议 save");
						}
						
						changeUI(null,info.getTmMemberInfos());
						
						// Same continuation as after creating a conference: details (id 4), then
						// control key (id 2).
						httpGetConferenceIdForControl();
					}else{
						changeUI(null,null);
					}
				}else{
					changeUI(null,null);
				}
				ViewChooseTool.showContainerView(this, null);
			}else{
				ViewChooseTool.showErrorView(this, ajax);
			}
			break;
		case 2:
			if(tmControlKeyParse!=null&&tmControlKeyParse.isSuccess()){
				tmControlKeyModel=(TmControlKeyModel) v;

				// The key must be stored before polling starts, since the status poller reads it
				// once when its thread begins.
				TmCurrentState.getInstance().setCurrentTmKey(tmControlKeyModel.getResponseData().controlKey);
				startRrefreshTmMemberStatus();//电话会议进行中,开始获取会议和人员状态
			}else{
				ViewChooseTool.showErrorView(this, ajax);
				
			}
			break;
		case 3:
			if(createConferenceParse!=null&&createConferenceParse.isSuccess()){
				createResultModel=(CreateResultModel) v;
				// The returned id replaces the current one and is used by the details request that
				// follows.
				TmCurrentState.getInstance().setCurrentTmId(Integer.valueOf(createResultModel.getTmConfId()));//创建电话会议返回的id,调用后面的接口
				// Set only here, so a conference resumed through id 1 doesn't show the access
				// number dialog.
				isCanShowNoticePhoneDialog=true;
				
				saveMemberToDb();
				httpGetConferenceIdForControl();
			}else{
				ViewChooseTool.showErrorView(this, ajax);
			}
			break;
		case 4:
			if(conferenceNowParse!=null&&conferenceNowParse.isSuccess()){
				conferenceNowModel=(ConferenceNowModel) v;
				

				//已创建或正在创建直接进入控制页
				if(conferenceNowModel.getTmConferenceInfo().isCreated()||conferenceNowModel.getTmConferenceInfo().isCreating()){
					TmCurrentState.getInstance().setCurrentTmIdForControl(Integer.valueOf(conferenceNowModel.getTmConferenceInfo().getConferenceId()));
					changeUI(null, conferenceNowModel.getTmConferenceInfo().getTmMemberInfos());
					
					controlLogin(conferenceNowModel.getTmConferenceInfo());
					
					ViewChooseTool.showContainerView(this, null);
					
					//初次创建会议时弹窗提示接入号码
					if(isCanShowNoticePhoneDialog){
						TmNoticePhoneDialog d=new TmNoticePhoneDialog(this,conferenceNowModel.getTmConferenceInfo().getAccessNumber());
						d.show();
						d.setCanceledOnTouchOutside(true);
					}
				}else{
					changeUI(null,null);
					ViewChooseTool.showContainerView(getActivity(), null);
				}
			}else{
				ViewChooseTool.showErrorView(this, ajax);
			}
			break;
		case 5:
			// On success both polling threads stop and the screen returns to the not-started
			// state.
			if(managerParse!=null&&managerParse.isSuccess()){
				managerResultModel=(ManagerResultModel) v;
				ToastUtils.display(this, "会议已经结束");
				
				//会议结束
				stopRefreshHandle();
				changeUI(null,null);
			}else{
				ToastUtils.display(this, managerParse.getErrMsg());
			}
			dismissProgressDialog();
			break;
		case 7://tmMemberControl(String memberId,String type)
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
			// Member control replies change nothing on success; a failure shows the server
			// message.
			if(memberControlParse!=null&&memberControlParse.isSuccess()){
				
			}else{
				ToastUtils.display(this, memberControlParse.getErrMsg());
			}
			dismissProgressDialog();
			break;
		// Each operator reply updates its flag in TmCurrentState only on success, so a failed mute
		// or record request leaves the flag unchanged.
		case TmOperatorControl.AJAX_ID_muteAll:
			if(tmOperatorParse!=null&&tmOperatorParse.isSuccess()){
				TmCurrentState.getInstance().setCurrentTmIsMute(true);
			}else{
				ToastUtils.display(this, tmOperatorParse.getErrMsg());
			}
			dismissProgressDialog();
			break;
		case TmOperatorControl.AJAX_ID_cancelMuteAll:
			if(tmOperatorParse!=null&&tmOperatorParse.isSuccess()){
				TmCurrentState.getInstance().setCurrentTmIsMute(false);
			}else{
				ToastUtils.display(this, tmOperatorParse.getErrMsg());
			}
			dismissProgressDialog();
			break;
		case TmOperatorControl.AJAX_ID_startRecord:
			if(tmOperatorParse!=null&&tmOperatorParse.isSuccess()){
				TmCurrentState.getInstance().setIsRecordIng(true);
			}else{
				ToastUtils.display(this, tmOperatorParse.getErrMsg());
			}
			dismissProgressDialog();
			break;
		case TmOperatorControl.AJAX_ID_pauseRecord:
			if(tmOperatorParse!=null&&tmOperatorParse.isSuccess()){
				TmCurrentState.getInstance().setIsRecordIng(false);
			}else{
				ToastUtils.display(this, tmOperatorParse.getErrMsg());
			}
			dismissProgressDialog();
			break;
		case TmOperatorControl.AJAX_ID_openConferenceRing:
			if(tmOperatorParse!=null&&tmOperatorParse.isSuccess()){
				TmCurrentState.getInstance().setCurrentTmIsOpenRing(true);
			}else{
				ToastUtils.display(this, tmOperatorParse.getErrMsg());
			}
			dismissProgressDialog();
			break;
		case TmOperatorControl.AJAX_ID_cancelConferenceRing:
			if(tmOperatorParse!=null&&tmOperatorParse.isSuccess()){
				TmCurrentState.getInstance().setCurrentTmIsOpenRing(false);
			}else{
				ToastUtils.display(this, tmOperatorParse.getErrMsg());
			}
			dismissProgressDialog();
			break;
		case 21:
			if(managerParse!=null&&managerParse.isSuccess()){
			}else{
				ToastUtils.display(this, managerParse.getErrMsg());
			}
			dismissProgressDialog();
			break;
		default:
			dismissProgressDialog();
			break;
		}
	}
	
	//保存参会成员
	private void saveMemberToDb(){
		TmCurrentState.getInstance().saveMemberToDb();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	/**
	 * Tells the details reply (id 4) to show the access number dialog; set after a successful
	 * create.
	 */
	private boolean isCanShowNoticePhoneDialog=false;//初次创建会议时弹窗提示接入号码
	
	
	
	/**
	 * Fetches details for the id set by reply 1 or 3, as ajax id 4, with a new parse object each
	 * time.
	 */
	private void httpGetConferenceIdForControl(){
		if(conferenceNowControl==null){
			conferenceNowControl=new ConferenceNowControl(this);
		}
		
		conferenceNowParse=new ConferenceNowParse();
		conferenceNowControl.getData(TmCurrentState.getInstance().getCurrentTmId()+"", 4, conferenceNowParse, this, this);
	}
	
	/**
	 * Asks for the control key using the control id, the current user's id and the conference
	 * password; the reply is ajax id 2.
	 */
	private void controlLogin(TmConferenceInfo tmConferenceInfo) {
		if(tmControlKeyControl==null){
			tmControlKeyControl=new TmControlKeyControl(this);
		}
		
		tmControlKeyParse=new TmControlKeyParse();
		RequestDataTmControlKey requestData=new RequestDataTmControlKey(TmCurrentState.getInstance().getCurrentTmIdForControl(),GlobalVarData.getInstance().getCurrentSimbaId(),tmConferenceInfo.getConferencePwd());
		tmControlKeyControl.getData(requestData, tmControlKeyParse, this, this, 2);
	}

	@Override
	public void onError(Ajax ajax, Response response) {
		
		// For the startup chain (ids 1 to 4) the loading view becomes an error view; any other
		// failure only clears the progress dialog.
		switch (ajax.getId()) {
		case 1:
			ViewChooseTool.showErrorView(this, ajax);
			break;
		case 2:
			ViewChooseTool.showErrorView(this, ajax);
			break;
		case 3:
			ViewChooseTool.showErrorView(this, ajax);
			break;
		case 4:
			ViewChooseTool.showErrorView(this, ajax);
			break;
		case 5:
			dismissProgressDialog();
			break;
		default:
			dismissProgressDialog();
			break;
		}
		
	}
	
	ThreadControl threadCountTimes=null;
	ThreadControl threadRefreshStatus=null;
	
	/**
	 * Clearing isTming and setting each thread's over flag lets both loops end after their current
	 * sleep (about 1 s or 2.3 s). onStop then no longer shows the floating view.
	 */
	private void stopRefreshHandle(){
		isTming=false;
		
		if(threadCountTimes!=null){
			threadCountTimes.setOver(true);
			threadCountTimes=null;
		}
		
		if(threadRefreshStatus!=null){
			threadRefreshStatus.setOver(true);
			threadRefreshStatus=null;
		}
	}
	
	private int count_creatingTimes=0;
	/**
	 * With max_count 10 the eleventh creating poll exceeds the limit (10 < 11) and triggers the
	 * timeout.
	 */
	private final int max_count=10;
	
	/**
	 * Created during construction on the UI thread, so polling threads use it to run every UI
	 * change on that thread.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {

			if(msg.what==WHAT_successRefresh){
				// A missing or empty status list leaves the screen unchanged.
				if(TmCurrentState.getInstance().getCurrentMemberStatusInfos()!=null&&TmCurrentState.getInstance().getCurrentMemberStatusInfos().size()>0){
					changeUI(TmCurrentState.getInstance().getCurrentMemberStatusInfos(),null);
				}
			}else if(msg.what==WHAT_tmover){
				changeUI(null,null);
			}else if(msg.what==WHAT_counttime){
				tv_tmStartState.setText(TmCurrentState.getInstance().getCurrentTmCountTimeStr());
			}else if(msg.what==WHAT_overtime){
				ToastUtils.display(getApplication(), "会议超时");
				changeUI(null,null);
			}
		}
	};
	
	private void startRrefreshTmMemberStatus(){
		
		isTming=true;
		count_creatingTimes=0;
		
		// Sends a tick about once per second whether visible or not; only the order of tick and
		// sleep differs. The loop exits once isTming is false or the thread is marked over.
		threadCountTimes=new ThreadControl() {
			@Override
			public void run() {
				while(!isOver()){
					if(isVisiable&&isTming){
						handler.sendEmptyMessage(WHAT_counttime);
						try {
							sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						if(!isTming||isOver()){
							break;
						}
					}else{
						try {
							sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						if(!isTming||isOver()){
							break;
						}
						handler.sendEmptyMessage(WHAT_counttime);
					}
				}
			}
		};
		threadCountTimes.start();
		
		threadRefreshStatus=new ThreadControl() {
			
			@Override
			public void run() {
				CmStatusControl cmstatusControl=new CmStatusControl(ConferenceMainActivity.this);
				final CmStatusParse parser=new CmStatusParse();
				// The request is built once with the key stored by reply 2; a later key change is
				// not seen by this thread.
				CmStatusRequestData requestData=new CmStatusRequestData(TmCurrentState.getInstance().getCurrentTmKey());
				OnSuccessListener<CmStatusModel> success=new OnSuccessListener<CmStatusModel>() {

					@Override
					public void onSuccess(CmStatusModel v, Response response) {
						// A finished conference stops polling and resets the screen. A created one
						// stores the member statuses, redraws and saves the start time under the
						// current conference id. A creating one counts polls toward the timeout.
						if(parser.isSuccess()&&v!=null){
							CmStatusResponseData bean=v.getResponseData();
							TmCurrentState.getInstance().setCurrentConferenceState(bean.conferenceState);
							TmCurrentState.getInstance().setCurrentRecordStatus(bean.recordStatus);
							if(bean.boolConferenceIsOver()){
								stopRefreshHandle();
								handler.sendEmptyMessage(WHAT_tmover);
							}else if(bean.boolIsCreated()){
								TmCurrentState.getInstance().setCurrentMemberStatusInfos(bean.conferenceMember);
								handler.sendEmptyMessage(WHAT_successRefresh);
								
								if(bean.getTmStartTimeForCount()>0){
									TmCurrentState.getInstance().saveTmconfigIdCreatedTime(TmCurrentState.getInstance().getCurrentTmId()+"",bean.getTmStartTimeForCount());
								}
							}else if(bean.boolIsCreating()){
								// This counter resets on a timeout, in onCreate or when polling
								// starts, but not when the conference reaches created.
								count_creatingTimes++;
								if(max_count<count_creatingTimes){
									handler.sendEmptyMessage(WHAT_overtime);
									count_creatingTimes=0;
									stopRefreshHandle();
								}else{									
									TmCurrentState.getInstance().setCurrentMemberStatusInfos(bean.conferenceMember);
									handler.sendEmptyMessage(WHAT_successRefresh);
								}
							}
						}
					}
				};
				OnErrorListener error=new OnErrorListener() {

					@Override
					public void onError(Ajax ajax, Response response) {
						
					}
				};
				// getDataSyn is a synchronous call, so one status request runs at a time, about
				// every 2.3 s. While hidden or not polling, no request is sent.
				while(!isOver()){
					if(!isVisiable||!isTming){
						continue;
					}
					
					if(!isTming||isOver()){
						break;
					}
					cmstatusControl.getDataSyn(requestData, parser, success, error);
					
				
					try {
						sleep(2300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					
					if(!isTming||isOver()){
						break;
					}
				}
				
			}
		};
		
		threadRefreshStatus.start();
	}

	@Override
	public void removeOneCheck(ContactBean contactBean) {
		// Calls onResume to rebuild the not-started grid, since the adapter still holds
		// ContactBeans there.
		TmCache.removeOneContactBeanForStartTm(contactBean);
		
		onResume();
	}

	@Override
	public void onInviteNew(String name, String phoneNumber) {
	}

	@Override
	public void tmEditTheme() {
		// The entered subject is sent through managerControl, and its reply is checked through
		// managerParse.
		DialogUtil.showEditDialog(this, "请输入会议主题", new DialogUtil.OnSureEditContentListener() {
			
			@Override
			public void onSureEditContent(String content) {
				
				if(managerControl==null){
					managerControl=new ConferenceManagerControl(ConferenceMainActivity.this);
				}
				
				managerParse=new ConferenceManagerParse();
				
				showProgressDialog();
				managerControl.modifySubject(TmCurrentState.getInstance().getCurrentTmId()+"", content, managerParse, ConferenceMainActivity.this, ConferenceMainActivity.this);
			
			}
		});
	}

	@Override
	public void tmMemberControl(String memberId, String type) {
		httpControlMembers(memberId, type);
	}
	
	//会议成员控制
	private void httpControlMembers(String memberId,String type){
		if(memberControlControl==null){
			memberControlControl=new MemberControlControl(this);
		}
		// The member control reply arrives in onSuccess, where it shows an error or clears the
		// dialog.
		showProgressDialog();
		memberControlParse=new MemberControlParse();
		memberControlControl.memeberControl(type, memberId, TmCurrentState.getInstance().getCurrentTmKey(), memberControlParse, this, this);
	}
	
	//会议控制
	private void httpOperatorTm(String type){
		if(tmOperatorControl==null){
			tmOperatorControl=new TmOperatorControl(this);
		}
		showProgressDialog();
		tmOperatorParse=new TmOperatorParse();
		// The type chosen in the control menu selects the operation; the reply comes back under
		// the matching TmOperatorControl AJAX_ID constant.
		tmOperatorControl.operatorTm(type, TmCurrentState.getInstance().getCurrentTmKey(), tmOperatorParse, this, this);
	}
	
	@Override
	public void tmControl(String type) {
		httpOperatorTm(type);
	}

	@Override
	protected void onDestroy() {
		// Stops both threads before the receiver registered in onCreate is removed.
		stopRefreshHandle();
		
		receiveHandle.cancelRegisterReceive();
		
		super.onDestroy();
	}
	@Override
	protected void onPause() {
		// Stops status requests and changes the order of timer ticks while the screen is not
		// visible.
		isVisiable=false;
		
		super.onPause();
	}

}
