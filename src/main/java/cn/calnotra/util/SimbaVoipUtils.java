/*
 * Static helpers for a VoIP phone stack. startCall checks the number, the network, the
 * registration and the state of the common phone line, then opens CallingActivity with the number
 * and a display name. Other helpers start a system call or the SMS screen, keep the VoIP domain,
 * proxy and STUN settings in SharePrefs through the application context, and turn numeric
 * registration and call codes into labels.
 */
package cn.calnotra.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;

import cn.calnotra.activity.CallingActivity;
import cn.calnotra.application.SimbaApplication;
import cn.garvavan.activity.R;

import com.lanvavel.LanvaVel;
import com.lanvavel.LanvaVelLineState;
import com.lanvavel.LanvavelOperater;

public class SimbaVoipUtils {

	private static final String TAG = "SimbaTool";

	/**
	 * 发起网络电话呼叫
	 */
	public static void startCall(String name,String phoneNum, Context context) {
		
		// The number is rejected when RegexUtils.removeNonNumber returns null or an empty string,
		// before any network or line check runs.
		if (RegexUtils.removeNonNumber(phoneNum) == null || RegexUtils.removeNonNumber(phoneNum).length() < 1) {
			
			ToastUtils.display(context, R.string.note_for_noNumber);
			return;
		}
		
		if(!NetWorkUtils.isAvailable(context)) {
			
			ToastUtils.display(context, "请检查网络连接");
			return;
		}
		
		// Calls are refused until the VoIP stack reports a successful registration.
		if(!LanvaVel.getInstanceOpt().isRegSuccess) {
			
			ToastUtils.display(context, "语音电话注册失败");
			return;
		}

		//判断是否正在通话
		if(LanvaVel.getInstanceOpt().lineStates[LanvaVel.getInstanceOpt().COMMON_PHONE_LINE].isTalking()){
			
			// If the common line is already in a call, the user is told and taken back to the
			// existing call screen instead of starting a second call.
			ToastUtils.display(context, "正在通话中");
			SimbaVoipUtils.goToCallingActivity(context);
			return;
		}
		// If an outgoing call is already in progress, the call screen is reopened with no message.
		if(LanvaVel.getInstanceOpt().lineStates[LanvaVel.getInstanceOpt().COMMON_PHONE_LINE].isCallouting()){
			
			
			SimbaVoipUtils.goToCallingActivity(context);
			return;
		}
		
		// Any non-null status text for the common line counts as busy, so a new call starts only
		// when this returns null.
		String line_str = LanvaVel.getInstanceOpt().status_text(LanvaVel.getInstanceOpt().COMMON_PHONE_LINE);
		if(line_str != null) {
			
			ToastUtils.display(context, "线路忙请稍后再试");
			return;	
		}
		
		Intent intent = new Intent(context, CallingActivity.class);
		// With FLAG_ACTIVITY_SINGLE_TOP, a CallingActivity already on top of the task gets this
		// intent through onNewIntent rather than a new instance.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("phoneNum", phoneNum);	
		// A null or empty name falls back to the number, so the "name" extra is always set.
		if(name!=null&&(!name.equals(""))){
			
			intent.putExtra("name", name);	
		}else{
			
			intent.putExtra("name", phoneNum);	
		}
		
		
		intent.putExtra("whichActivity", "DialActivity");
		// Speaker mode is turned off and the line state is cleared before the new number is
		// stored, so state left by an earlier call is not mixed with this one.
		LanvavelOperater.setIsSpeakMode(false);
		LanvaVel.getInstanceOpt().lineStates[LanvaVel.getInstanceOpt().COMMON_PHONE_LINE].clearAllState();
		LanvaVel.getInstanceOpt().lineStates[LanvaVel.getInstanceOpt().COMMON_PHONE_LINE].setCurrentPhoneNum(phoneNum);
		context.startActivity(intent);
	}
	
	/**
	 * 跳转到通话界面
	 * @param context
	 */
	public static void goToCallingActivity (Context context) {
		
		// A null context makes this a no-op.
		if(context == null) {
			
			return;
		}
		Intent intent = new Intent(context, CallingActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
	}
	/**
	 * 启动系统电话
	 */
	public static void startSystemCall (String phoneNum, Context ctx) {

		// On a device treated as a tablet the request is silently dropped. ACTION_CALL dials at
		// once rather than showing the dialer, which needs the CALL_PHONE permission.
		if(!isTabletDevice(ctx))
		{
			Intent intent = new Intent(Intent.ACTION_CALL,
					Uri.parse("tel:" + phoneNum));
			ctx.startActivity(intent);
		}
		
	}

	public static void sendSMS(Context context,String smsBody,String phoneNum) {
		 Uri smsToUri=null;
		 Intent sendIntent=null;
		 // An Exception while opening the SMS screen is shown to the user as a toast; an Error is
		 // swallowed.
		 try {
			 
			 // The smsto URI picks the recipient, and the sms_body extra prefills the message
			 // text.
			 smsToUri  = Uri.parse("smsto:"+phoneNum); 
			 sendIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
			 sendIntent.putExtra("sms_body", smsBody); 
			 context.startActivity(sendIntent);
		} catch (Exception e) {
			ToastUtils.display(context, "无法打开短信");
		}
		catch(Error e){}
		    
	}

	/**
	 * 是否是平板
	 * @param ctx
	 * @return
	 */
	private static boolean isTabletDevice (Context ctx){
		
		boolean isTablet=false;

		TelephonyManager telephony = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
		int type = telephony.getPhoneType();

		// A device counts as a tablet only when it reports PHONE_TYPE_NONE; any GSM, CDMA or SIP
		// phone type returns false.
		if(type==TelephonyManager.PHONE_TYPE_NONE)
		{
			isTablet=true;
		}
		return isTablet;
	}

	/**
	 * 设置voip domain
	 * @param value
	 */
	public static void setDomain(String value){
		// All these settings go through SimbaApplication.mContext, so the application context must
		// be set before they are read or written.
		SharePrefs.set(SimbaApplication.mContext, "voip_domain", value);
	}
	
	public static String getVoipDomain(){
		
		// When nothing is stored, the built-in default is returned.
		return SharePrefs.get(SimbaApplication.mContext, "voip_domain", "tel.voice.example");
	}
	
	public static void setVoipProxy(String value){
		SharePrefs.set(SimbaApplication.mContext, "voip_proxy", value);
	}
	
	public static String getVoipProxy(){
		
		return SharePrefs.get(SimbaApplication.mContext, "voip_proxy", "203.0.113.10");
	}
	
	public static String getStun(){
		
		// STUN defaults to an empty string when it is unset.
		return SharePrefs.get(SimbaApplication.mContext, "stun", "");
	}
	
	public static void setStun(String value){
		SharePrefs.set(SimbaApplication.mContext, "stun", value);
	}
	
	/**
	 * 注册结果原因描述
	 */                                     
	public static String getResReasonName(int reson){
		// "空" is the label for unlisted codes, and the code is prefixed to the label: 2 gives
		// "2用户名密码错误", and 3 gives "3空".
		String reson_name = "空";
		switch (reson) {
		case 0:
			reson_name = "无";
			break;
			
		case 1:
			reson_name = "无响应";
			break;
			
		case 2:
			reson_name = "用户名密码错误";
			break;

		case 4:
			reson_name = "号码不存在";
			break;
			
		default:
			break;
		}
		
		return reson+reson_name;
	}
	
	
	/**
	 * Uses the same scheme for call reasons: 5 gives "5未接听", and 2 gives "2空".
	 */
	public static String getCallReasonName(int reson){
		String reson_name = "空";
		switch (reson) {
		
		case 0:
			reson_name = "无";
			break;
			
		case 1:
			reson_name = "无响应";
			break;
			
		case 3:
			reson_name = "对方不在线";
			break;

		case 4:
			reson_name = "号码不存在";
			break;
			
		case 5:
			reson_name = "未接听";
			break;
		case 6:
			reson_name = "对方忙";
			break;
			
		default:
			break;
		}
		
		return reson+reson_name;
	}
	
	/**
	 * 呼叫失败原因描述
	 */
	public static String getCallFalseReason(int callFalseReason){
		
		// For unlisted codes the number itself is used, so 9 gives "呼叫失败(9)" and 7 gives
		// "呼叫失败(余额不足)".
		String callFalse;
		
		switch (callFalseReason) {
		
		case 3:
			
			callFalse = "对方不在线";
			break;
			
		case 4:
			
			callFalse = "号码不存在";
			break;
			
		case 5:
			
			callFalse = "连接超时";
			break;
			
		case 6:
			callFalse = "对方正在通话中";
			break;
			
		case 7:
			callFalse = "余额不足";
			break;

		default:
			callFalse = "" + callFalseReason;
			break;
		}
		
		
		return "呼叫失败("+callFalse+")";
	}
	
	public static String getResStateName(int state){
		// Registration states 0 to 4 are mapped. Any other value yields the number followed by
		// "空".
		String name = "空";
		switch (state) {
		case 0:
			name = "注册未开始";
			break;
			
		case 1:
			name = "注册中";
			break;
			
		case 2:
			name = "注册成功";
			break;

		case 3:
			name = "已经清理反注册成功";
			break;

		case 4:
			name = "注册失败";
			break;
			
		default:
			break;
		}
		return state+name;
	}
	
	public static String getCallStateName(int state){
		// Call states 0 to 18 are mapped. The labels for 3 to 5 carry the SIP provisional codes
		// 100, 180 and 183, and 7 gives "7媒体流接通，通话建立".
		String name = "空";
		switch (state) {
		
		case 0:
			name = "无";
			break;
			
		case 1:
			name = "收到新的来电";
			break;

		case 2:
			name = "呼出中";
			break;

		case 3:
			name = "对方处理中100";
			break;
			
		case 4:
			name = "对方震铃中180";
			break;
			
		case 5:
			name = "对方震铃中183有媒体";
			break;
			
		case 6:
			name = "接通（信令接通）";
			break;
			
		case 7:
			name = "媒体流接通，通话建立";
			break;
			
		case 8:
			name = "尝试呼叫保持中";
			break;
			
		case 9:
			name = "成功保持对方";
			break;
			
		case 10:
			name = "尝试恢复通话";
			break;
			
		case 11:
			name = "被转接";
			break;
			
		case 12:
			name = "出错通话未建立";
			break;
			
		case 13:
			name = "呼叫结束";
			break;
			
		case 14:
			name = "被对方保持";
			break;
			
		case 15:
			name = "对端更新媒体信息";
			break;
			
		case 16:
			name = "收到早起媒体";
			break;
			
		case 17:
			name = "尝试更新媒体信息";
			break;
			
		case 18:
			name = "呼叫结束，相关资源已释放";
			break;

		default:
			break;
		}
		
		return state+name;
	}
}
