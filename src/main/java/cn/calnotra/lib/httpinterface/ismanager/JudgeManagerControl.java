/*
 * Sends the judgeManager request with a token to the other domain. The instance method ties the
 * request to the activity proxy's helper and an id. The static pair runs without an activity:
 * getRequestIsManagerOutAct starts at most one request at a time, guarded by static flags, and
 * stopRequestIsManagerOutAct aborts it and clears those flags.
 */
package cn.calnotra.lib.httpinterface.ismanager;

import android.os.Handler;
import android.util.Log;

import cn.calnotra.activity.fragment.OrganizationFragment;
import cn.calnotra.application.SimbaApplication;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.im.constant.AotImBroadConstant;
import cn.calnotra.lib.ActivityProxy;
import cn.calnotra.lib.AjaxUtil;
import cn.calnotra.lib.Config;
import cn.calnotra.lib.ajax.Ajax;
import cn.calnotra.lib.ajax.OnErrorListener;
import cn.calnotra.lib.ajax.OnSuccessListener;
import cn.calnotra.lib.ajax.Response;
import cn.calnotra.lib.base.BaseControl;
import cn.calnotra.receiver.AotImCallReceiverHandle;
import cn.calnotra.util.TextUtil;

public class JudgeManagerControl extends BaseControl{
	
	public final static String CODE_manager = "1";

	public JudgeManagerControl(ActivityProxy proxy) {
		super(proxy);
	}
	
	/** 
	* @Description: 判断是否是高级管理员
	* @param @param ajaxId
	* @param @param token
	* @param @param parser
	* @param @param success
	* @param @param error 设定文件 
	* @return Ajax    返回类型 
	* @throws 
	*/ 
	public Ajax getRequestIsManager(int ajaxId,
			String token,
			JudgeManagerParser parser,
			OnSuccessListener<JudgeManagerResponseModel> success,
			OnErrorListener error){
		Ajax ajax = AjaxUtil.get(mProxy.getActivity(),Config.getOtherDomain(mProxy.getActivity()));
		ajax.setData("type", "judgeManager");
		ajax.setData("token", token);
		ajax.setOnSuccessListener(success);
		ajax.setOnErrorListener(error);
		ajax.setParser(parser);
		
		mProxy.getHelper().addAjax(ajax);
		
		ajax.setId(ajaxId);
		ajax.send();
		return ajax;
	}
	
	//在activity外的请求
	private static boolean isGeting = false;//是否正在请求中
	public static boolean isSuccessOpt = false;//成功请求后就不用再请求了
	
	public static Ajax ajax = null;
	
	public static void stopRequestIsManagerOutAct(){
		if (ajax != null) {
			ajax.abort();
		}
		ajax = null;
		isGeting = false;
		isSuccessOpt = false;
	}
	
	/**
	 * Returns true when IM is online and a request was started, is still in flight or already
	 * succeeded; returns false when IM is offline or the token is empty.
	 */
	public static synchronized boolean getRequestIsManagerOutAct(final Handler handler){
		boolean isAotImOnline=false;
		// A new request starts only when none is running, none has succeeded yet and IM is online.
		if (!isGeting && !isSuccessOpt && AotImCom.getInstance().isOnLine()) {
			isGeting = true;
			Log.v("JudgeManagerControl", " start ");
			final JudgeManagerParser judge_parser = new JudgeManagerParser(); 
			//请求成功后回调
			OnSuccessListener success = new OnSuccessListener() {
				@Override
				public void onSuccess(Object v, Response response) {
					//解析返回内容判断是否成功
					if (judge_parser.isSuccess()) {
						JudgeManagerResponseModel judge_model = (JudgeManagerResponseModel) v;
						// Only the string "1" marks a manager; any other value, including the
						// empty string from a missing field, clears the flag.
						if (judge_model.isManager.equals(CODE_manager)) {
							OrganizationFragment.isManager = true;
						}else{
							OrganizationFragment.isManager = false;
						}
						AotImCallReceiverHandle.sendBroadcast(AotImBroadConstant.LOAD_MANAGER_RIGHT);
						isSuccessOpt = true;
					}else{
						isSuccessOpt = false;
						// Posts message 1 to the caller's handler after 1500 ms so the caller can
						// retry; isSuccessOpt stays false, so that retry passes the guard.
						handler.sendEmptyMessageDelayed(1, 1500);
					}
					//请求结束变量
					isGeting = false;
				}
			};
			//请求失败
			OnErrorListener error = new OnErrorListener() {
				
				@Override
				public void onError(Ajax ajax, Response response) {
					isSuccessOpt = false;
					//请求结束变量
					isGeting = false;
					handler.sendEmptyMessageDelayed(1, 1500);
				}
			};
			//获取数据
			String token = AotImCom.getInstance().getToken();
			// With no token nothing is sent, the running flag is cleared and false is returned,
			// even though IM is online.
			if (TextUtil.isEmpty(token)) {
				isGeting = false;
			}else{
				//开始请求
				Ajax ajax = AjaxUtil.get(SimbaApplication.mContext,Config.getOtherDomain(SimbaApplication.mContext));
				ajax.setData("type", "judgeManager");
				ajax.setData("token", token);
				ajax.setOnSuccessListener(success);
				ajax.setOnErrorListener(error);
				ajax.setParser(judge_parser);
				ajax.send();
				
				// Kept in the static field so stopRequestIsManagerOutAct can abort it; unlike the
				// instance method, this request is not added to a helper and gets no id.
				JudgeManagerControl.ajax = ajax;
				isAotImOnline = true;
				return isAotImOnline;
			}
		}else{
			if (AotImCom.getInstance().isOnLine()) {
				isAotImOnline = true;
			}
		}
		return isAotImOnline;
	}
	
}
