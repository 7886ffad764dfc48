/*
 * Shows a screen-edge menu for one phone number that offers to open the contact detail or to write
 * an SMS. The constructor only stores the name, number and edge. onCreate inflates the layout,
 * positions and animates the window from that edge, then finds the buttons and routes every tap to
 * onClick.
 */
package cn.calnotra.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import cn.calnotra.database.SystemContactDBHelper;
import cn.calnotra.util.ActivityUtil;
import cn.calnotra.util.CommonUtil;
import cn.garvavan.activity.R;

public class CallFalseMoreDialog extends AlertDialog implements
View.OnClickListener {

	private  static final String TAG = "CallFalseMoreDialog";
	/**
	 * Compared with Gravity.TOP, LEFT and RIGHT; any other value, Gravity.BOTTOM included, puts
	 * the dialog at the bottom.
	 */
	private int mOp;

	String name;
	String phonenum;
	
	private Button cancelBtn;
	private Button btn_toSMS;
	private Button btn_toContact;
	private Button btn_toGSM;
	
	private Context mContext;
	public CallFalseMoreDialog(Context context,int op,String name,String phonenum) {
		super(context);
		mContext = context;
		mOp = op;
		this.name = name;
		this.phonenum = phonenum;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_callfalse_moremenu);
		Window window = getWindow();
		
		// Each edge is paired with its own animation style, so placement and animation are chosen
		// by the same branch.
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
		
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.alpha = 0.95f; // 透明度
		lp.dimAmount = 0.8f; // 黑暗度
		lp.width = WindowManager.LayoutParams.FILL_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// The dimAmount set above only darkens the content behind the dialog once this flag is on.
		window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		// initComponent must run after setContentView so the lookups find the layout's views, and
		// before initEvent, which would otherwise call setOnClickListener on null buttons.
		initComponent();
		initEvent();
		
	}

	private void initComponent() {
		cancelBtn = (Button) findViewById(R.id.dialog_btn_cancel);
		btn_toContact = (Button) findViewById(R.id.dialog_btn_toContact);
		btn_toSMS = (Button) findViewById(R.id.dialog_btn_toSMS);
	}
	
	/**
	 * 设置各按钮的点击事件。
	 */
	private void initEvent() {
		cancelBtn.setOnClickListener(this);
		btn_toSMS.setOnClickListener(this);
		btn_toContact.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_btn_cancel:
			this.dismiss();
			break;
		case R.id.dialog_btn_toContact:
			try{
				// Looks up a system contact matching both number and name. An id of 0 leaves
				// str_id empty, and any other id becomes text, e.g. 57 gives "57"; the number is
				// passed on either way. Any exception here is caught and dropped.
				int id = SystemContactDBHelper.searchContactIdByNumberAndName(phonenum, name, mContext);
				String str_id = "";
				if(id != 0 )
					str_id = id +"";
				ActivityUtil.toNewContactDeatailActivity(mContext, "","", phonenum, str_id);
			}catch (Exception e) {
			}
			break;
		//短信
		case R.id.dialog_btn_toSMS:
			// Only the cancel branch dismisses; the SMS and contact branches leave the dialog
			// showing.
			CommonUtil.sendSMS(mContext, "", phonenum);
			break;
		default:
			break;
		}
	}
}
