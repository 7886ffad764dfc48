/*
 * Shows a screen-edge chooser that calls one number either through SimbaVoipUtils.startCall or
 * through the system call path. The constructor stores name, number and edge. onCreate lays out,
 * positions and wires the buttons to onClick, which dismisses the dialog after any tap.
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

import cn.calnotra.util.SimbaVoipUtils;
import cn.garvavan.activity.R;

public class CheckCallTypeDialog extends AlertDialog implements
View.OnClickListener {

	private  static final String TAG = "CheckCallTypeDialog";
	/**
	 * Edge constant; values other than Gravity.TOP, LEFT or RIGHT fall through to the bottom
	 * placement.
	 */
	private int mOp;

	String name;
	String phonenum;
	
	private Button cancelBtn;
	private Button btn_phonecall;
	private Button btn_simbacall;
	
	private Context mContext;
	public CheckCallTypeDialog(Context context,int op,String name,String phonenum) {
		super(context);
		mContext = context;
		mOp = op;
		this.name = name;
		this.phonenum = phonenum;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_check_calltype);
		Window window = getWindow();
		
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
		// Needed for dimAmount to darken the screen behind the dialog.
		window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		// Buttons are looked up only after setContentView, and listeners are attached only after
		// the lookups.
		initComponent();
		initEvent();
		
	}

	private void initComponent() {
		cancelBtn = (Button) findViewById(R.id.dialog_btn_cancel);
		btn_phonecall = (Button) findViewById(R.id.dialog_btn_phonecall);
		btn_simbacall = (Button) findViewById(R.id.dialog_btn_simbacall);
	}
	
	/**
	 * 设置各按钮的点击事件。
	 */
	private void initEvent() {
		cancelBtn.setOnClickListener(this);
		btn_simbacall.setOnClickListener(this);
		btn_phonecall.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The cancel button has no case of its own; it reaches default and is closed by the
		// dismiss below like the other buttons.
		switch (v.getId()) {
		case R.id.dialog_btn_simbacall:
			// Only this path uses the name; the system call gets the number alone.
			SimbaVoipUtils.startCall(name, phonenum, mContext);
			break;
		case R.id.dialog_btn_phonecall:
			SimbaVoipUtils.startSystemCall(phonenum, mContext);
			break;
		default:
			break;
		}
		// Runs after every branch, so the dialog closes once a call has started or cancel was
		// tapped.
		this.dismiss();
	}
}
