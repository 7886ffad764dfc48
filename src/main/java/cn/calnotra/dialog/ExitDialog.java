package cn.calnotra.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import cn.calnotra.activity.LoginActivity;
import cn.calnotra.activity.teleconference.TmCurrentState;
import cn.calnotra.activity.teleconference.view.MyFloatView;
import cn.calnotra.bean.SimbaChatMessage;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.db.SimbaDatabase;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.im.push.ImLoginStatusManager;
import cn.calnotra.notification.NotificationMsg;
import cn.calnotra.service.VoipService;
import cn.calnotra.util.SharePrefs;
import cn.calnotra.util.StackManager;
import cn.calnotra.util.UIHelper;
import cn.garvavan.activity.R;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * @Description: 底部菜单
 * 
 */
public class ExitDialog extends AlertDialog implements View.OnClickListener {

	private static final String TAG = "ExitDialog";

	private Context mContext;

	private Button cancelBtn;

	private Button exitBtn;

	private Button logoutBtn;

	private int mOp;

	/**
	 * gravityOp is compared with Gravity.TOP, LEFT and RIGHT only; any other value, including 0,
	 * places the dialog at the bottom with the bottom animation.
	 */
	public ExitDialog(Context context, int gravityOp) {
		super(context);
		mContext = context;
		mOp = gravityOp;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initComponent(), which looks the buttons up in it.
		// initEvent() must follow initComponent() because it uses those buttons.
		this.setContentView(R.layout.dialog_exit);

		Window window = this.getWindow();
		if (mOp == Gravity.TOP) {
			window.setGravity(Gravity.TOP);
			window.setWindowAnimations(R.style.mystyle_top);
		} else if (mOp == Gravity.LEFT) {
			window.setGravity(Gravity.LEFT);
			window.setWindowAnimations(R.style.mystyle_left);
		} else if (mOp == Gravity.RIGHT) {
			window.setGravity(Gravity.RIGHT);
			window.setWindowAnimations(R.style.mystyle_right);
		} else {
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.mystyle_bottom);
		}

		WindowManager.LayoutParams wl = window.getAttributes();

		wl.alpha = 0.95f; // 这句就是设置dialog透明度
		wl.dimAmount = 0.8f; // 这句是设置dialog灰暗度

		// Full screen width, with height fitted to the buttons, so the menu spans the edge it is
		// anchored to.
		wl.width = WindowManager.LayoutParams.MATCH_PARENT;
		wl.height = WindowManager.LayoutParams.WRAP_CONTENT;

		window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); // 背景变暗

		initComponent();
		initEvent();
	}

	private void initComponent() {
		cancelBtn = (Button) findViewById(R.id.dialog_btn_cancel);
		exitBtn = (Button) findViewById(R.id.dialog_btn_exit);
		logoutBtn = (Button) findViewById(R.id.dialog_btn_logout);
	}

	private void initEvent() {
		cancelBtn.setOnClickListener(this);
		logoutBtn.setOnClickListener(this);
		exitBtn.setOnClickListener(this);
	}

	private void exit() {
		dismiss();
		UIHelper.exit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_btn_cancel:
			dismiss();
			break;
		case R.id.dialog_btn_exit:
			exit();
			break;
		case R.id.dialog_btn_logout:
			logout();
			break;
		default:
			break;
		}
	}

	/**
	 * The host context must be an Activity, because it is cast to one at the end. Account, user,
	 * IM session, database and notifications are torn down before the login screen is started.
	 */
	private void logout() {
		try {
			VoipService.logOut();
			MyFloatView.destroyView();
			// Auto-login is switched off so the next start does not sign this account back in.
			SharePrefs.setAutoLogin(mContext, false);
			if (GlobalVarData.getInstance().getAccount() != null) {
				GlobalVarData.getInstance().mAccount = null;
			}

			// 数据库
			// 清除session的未读记录
			DaoFactory.getInstance().getChatRecordDao().updateMsgSendStatus(SimbaChatMessage.SENDMSGING, SimbaChatMessage.SENDMSGSUCCEE);

			// 清除图片缓存
			ImageLoader.getInstance().clearMemoryCache();

			GlobalVarData.getInstance().setCurrentUser(null);

			AotImCom.getInstance().logout();
			dismiss();

			GlobalVarData.getInstance().clearMoney();
			TmCurrentState.getInstance().clearAll();
			// The database is closed only after the chat-record update above, which still needs it
			// open.
			SimbaDatabase.close();
			NotificationMsg.getInstance().cancelNotifyAll();

			// 清理堆栈
			StackManager.clear();

			// 初始化Server
			AotImCom.getInstance().initAotImSvc();
			// The IM service is set up again after logout, and its init status is reset, so the
			// next login starts from a fresh state.
			ImLoginStatusManager.getInstance().clearInitConfigStatus();

			Intent intent = new Intent(mContext, LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.putExtra("logout", true);

			mContext.startActivity(intent);
			((Activity)mContext).finish();
		} catch (Exception e) {
		}
	}
}
