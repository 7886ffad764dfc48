/*
 * Shows a full-width, dimmed dialog of actions for one phone number: a regular call, a call
 * through startCall, an SMS, copying to the clipboard, or cancel. The constructor keeps the raw
 * text for display and derives a dialable form from it. onCreate then places the window, finds the
 * views, fills the text and attaches click handlers, in that order because each later step needs
 * the views found first. Every click closes the dialog after its action.
 */
package cn.calnotra.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import cn.calnotra.util.SimbaVoipUtils;
import cn.garvavan.activity.R;

public class NumberOperationDialog extends AlertDialog implements View.OnClickListener {

	private static final String TAG = "NumberOperationDialog";
	
	private Context mContext;
	
	/**
	 * By default the dialog sits at the bottom and uses the bottom animation.
	 */
	private int mOp = Gravity.BOTTOM;
	
	private Button  cancelBtn;
	private Button  mSendSmsMsgBtn;
	private Button  mPhoneCallBtn;
	private Button  mSimbaIpCallBtn;
	private TextView mContentText;
	private Dialog dialog;
	
	private String content;
	private String number;
	private Button mCopyBtn;


	public NumberOperationDialog(Context context, String content) {
		super(context);
		mContext  = context;
		this.content = content;
		// Dashes and spaces are stripped, so "12-34 56" becomes "123456"; null or empty input is
		// kept as it is, so number can be null.
		if(content != null && !"".equals(content))
			this.number = content.replaceAll("-", "").replaceAll(" ", "");
		else
			this.number = content;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_number);
		initComponent();
		initComponentValue();
		initEvent();
	}
	
	private void initComponentValue(){
		// The raw content is shown with its dashes and spaces intact, followed by a localized
		// suffix string.
		mContentText.setText(this.content + mContext.getString(R.string.could_is_simbaid));
	}
	
	private void initComponent(){
		Window window = getWindow();
		// mOp picks both the window position and the matching animation style; any value other
		// than TOP, LEFT or RIGHT falls back to the bottom.
		if(mOp == Gravity.TOP){
			window.setGravity(Gravity.TOP);
			window.setWindowAnimations(R.style.mystyle_top);
		}else if(mOp == Gravity.LEFT){
			window.setGravity(Gravity.LEFT);
			window.setWindowAnimations(R.style.mystyle_left);
		}else if(mOp == Gravity.RIGHT){
			window.setGravity(Gravity.RIGHT);
			window.setWindowAnimations(R.style.mystyle_right);
		}else{
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.mystyle_bottom);
		}
		
		// Asks for a slightly translucent window that spans the screen width and wraps its content
		// height, and dims whatever is behind it.
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.alpha = 0.95f;
		lp.dimAmount = 0.8f;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);  
		cancelBtn = (Button) findViewById(R.id.dialog_btn_cancel);
		mSendSmsMsgBtn = (Button) findViewById(R.id.dialog_btn_send_smsmsg);
		mPhoneCallBtn = (Button) findViewById(R.id.dialog_btn_phonecall);
		mContentText = (TextView) findViewById(R.id.dialog_btn_content);
		mSimbaIpCallBtn = (Button) findViewById(R.id.dialog_btn_simbaipcall);
		mCopyBtn = (Button) findViewById(R.id.dialog_btn_copy);
	}
	
	private void initEvent(){
		cancelBtn.setOnClickListener(this);
		mPhoneCallBtn.setOnClickListener(this);
		mSendSmsMsgBtn.setOnClickListener(this);
		mSimbaIpCallBtn.setOnClickListener(this);
		mCopyBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {			
		case R.id.dialog_btn_phonecall:
			// Only the system call checks for a null number; the other actions pass number on
			// unchanged.
			if(number != null){
				SimbaVoipUtils.startSystemCall(number, mContext);	
			}
				
			break;
		case R.id.dialog_btn_simbaipcall:
			SimbaVoipUtils.startCall("", number, mContext);
			break;
		case R.id.dialog_btn_send_smsmsg:
			SimbaVoipUtils.sendSMS(mContext, "", number);
			
			break;
		case R.id.dialog_btn_copy:
			// This is the older android.text ClipboardManager, whose setText puts plain text on
			// the clipboard.
			ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
			cmb.setText(number);
			break;
		default:
			break;
		}
		
		// Runs after every click, including ids that no case matches, so the dialog always closes.
		this.dismiss();
	}

}
