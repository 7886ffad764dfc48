package cn.calnotra.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import cn.calnotra.util.AotImUtils;
import cn.garvavan.activity.R;

/**
 * @Description: 底部菜单
 * 
 */
public class IncomingMoreDialog extends AlertDialog implements View.OnClickListener {

	private static final String TAG = "IncomingMoreDialog";

	private Context mContext;

	private Button btn_1;
	
	private Button btn_2;

	private Button btn_3;
	
	private Button btn_4;
	
	private Button btn_5;
	
	private Button cancelBtn;
	
	private int mOp;
	
	String simbaNum;
	
	String name;
	
	OnSendImListener onSendImListener;

	/**
	 * phonenum is kept as simbaNum and later parsed with Integer.valueOf. A value that is not a
	 * plain int throws NumberFormatException when a reply button is tapped. name is stored as
	 * given.
	 */
	public IncomingMoreDialog(Context context,int gravityOp,String name,String phonenum) {
		super(context);
		mContext = context;
		mOp = gravityOp;
		this.name = name;
		this.simbaNum = phonenum;
	}
	
	public void setOnSendImListener(OnSendImListener onSendImListener) {
		this.onSendImListener = onSendImListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_incoming_moremenu);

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

		wl.width = WindowManager.LayoutParams.MATCH_PARENT;
		wl.height = WindowManager.LayoutParams.WRAP_CONTENT;

		window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); // 背景变暗

		initComponent();
		initEvent();
	}

	private void initComponent() {
		cancelBtn = (Button) findViewById(R.id.dialog_incoming_btn_cancel);
		btn_1 = (Button) findViewById(R.id.dialog_incoming_btn_1);
		btn_2 = (Button) findViewById(R.id.dialog_incoming_btn_2);
		btn_3 = (Button) findViewById(R.id.dialog_incoming_btn_3);
		btn_4 = (Button) findViewById(R.id.dialog_incoming_btn_4);
		btn_5 = (Button) findViewById(R.id.dialog_incoming_btn_5);
		
	}

	private void initEvent() {
		cancelBtn.setOnClickListener(this);
		btn_1.setOnClickListener(this);
		btn_2.setOnClickListener(this);
		btn_3.setOnClickListener(this);
		btn_4.setOnClickListener(this);
		btn_5.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_incoming_btn_1:
		case R.id.dialog_incoming_btn_2:
		case R.id.dialog_incoming_btn_3:
		case R.id.dialog_incoming_btn_4:
		case R.id.dialog_incoming_btn_5:
			// All five buttons share this path. The label on the tapped button is sent as the IM
			// text, so the quick replies come from the layout's button texts.
			Button btn = (Button) v;
			String content = (String) btn.getText();
			AotImUtils.sendTextImMessage(Integer.valueOf(simbaNum), content);
			// The dialog closes before the listener is told, and the listener is optional.
			dismiss();
			if(null!=onSendImListener)
			{
				// The listener always gets an empty string, not the text that was sent.
				onSendImListener.onSendIm("");
			}
			break;
		case R.id.dialog_incoming_btn_cancel:
			dismiss();
			break;
			

		default:
			break;
		}
	}
	public interface OnSendImListener
	{
		public void onSendIm(String content);
	}

}
