/*
 * Shows a full-width dialog anchored to the bottom edge of the window, with a slide animation, a
 * translucent window and a dimmed background. It has an action button and a cancel button. The
 * action button's label can be replaced by the name passed to the constructor. Pressing it closes
 * the dialog and then calls the ClearBtnOnClickListener, while cancel only closes it.
 */
package cn.calnotra.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import cn.calnotra.util.TextUtil;
import cn.garvavan.activity.R;

public class SimbaAlertDialog  extends AlertDialog{
	private static final String TAG = "ClearChatRecordDialog";
	private Context mContext;
	private Button cancelBtn;
	private Button clearBtn;
	/**
	 * Picks the window edge and its matching animation style in onCreate; nothing in this class
	 * reassigns it, so the bottom branch is the one taken.
	 */
	private int mOp = Gravity.BOTTOM;
	private View.OnClickListener mOnClickListener;
	private ClearBtnOnClickListener mClearBtnOnClickListener;
	private String mButtonName;
	
	public SimbaAlertDialog(Context context, String buttonName, ClearBtnOnClickListener clearBtnOnClickListener) {
		super(context);
		this.mContext = context;
		this.mButtonName = buttonName;
		this.mClearBtnOnClickListener = clearBtnOnClickListener;
	}

	public void setClearBtnOnClickListener(ClearBtnOnClickListener clearBtnOnClickListener) {
		this.mClearBtnOnClickListener = clearBtnOnClickListener;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.dialog_clearrecord);
		
		//设置窗口参数
		Window window = this.getWindow();
		if(mOp ==Gravity.TOP){
			window.setGravity(Gravity.TOP);
			window.setWindowAnimations(R.style.mystyle_top);
		}else if(mOp ==Gravity.LEFT){
			window.setGravity(Gravity.LEFT);
			window.setWindowAnimations(R.style.mystyle_left);
		}else if(mOp ==Gravity.RIGHT){
			window.setGravity(Gravity.RIGHT);
			window.setWindowAnimations(R.style.mystyle_right);
		}else{
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.mystyle_bottom);
		}
		
		WindowManager.LayoutParams	lp	= window.getAttributes();
		// The window is drawn at 95% opacity and the content behind it is darkened by 0.8 once
		// FLAG_DIM_BEHIND is added; MATCH_PARENT makes the dialog span the full width.
		lp.alpha = 0.95f;
		lp.dimAmount = 0.8f;
		lp.width = LayoutParams.MATCH_PARENT;
		lp.height = LayoutParams.WRAP_CONTENT;
		window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		initComponent();
		initEvent();
	}
	
	private void initComponent(){
		cancelBtn = (Button)this.findViewById(R.id.dialog_btn_cancel);
		clearBtn = (Button)this.findViewById(R.id.dialog_btn_clear);
		// When mButtonName is empty, the label set in the layout stays.
		if(!TextUtil.isEmpty(mButtonName))
			clearBtn.setText(mButtonName);
	}
	
	private void initEvent(){
		clearBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the callback runs; with a null listener the
				// button only closes the dialog.
				dismiss();
				if(mClearBtnOnClickListener!=null){
					mClearBtnOnClickListener.onClick();
				}
			}
		});
		
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	public interface ClearBtnOnClickListener{
		public void onClick();
	}
}
