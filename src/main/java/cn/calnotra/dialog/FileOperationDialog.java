package cn.calnotra.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import cn.garvavan.activity.R;

/**
 * @Description: 底部菜单
 * 
 */
public class FileOperationDialog extends AlertDialog implements View.OnClickListener {

	private static final String TAG = "ExitDialog";

	private Context mContext;

	private Button cancelBtn;

	private Button removeBtn;

	private Button transpondBtn;

	private Button openChatBtn;

	private int mGravity;

	private OperationListener mListener;

	public static final int TYPE1 = 1;
	public static final int TYPE2 = 2;
	public static final int TYPE3 = 3;
	public static final int TYPE4 = 4;
	private int mType;

	/**
	 * Gravity is always bottom here, so only the last branch of the placement code in onCreate is
	 * used. type chooses which rows are shown: TYPE1 shows only transpond, as a single item. TYPE2
	 * hides open chat. TYPE3 hides remove. TYPE4 or any other value keeps every row.
	 */
	public FileOperationDialog(Context context, int type) {
		super(context);
		mContext = context;
		mGravity = Gravity.BOTTOM;
		mType = type;
	}

	public void setOperationListener(OperationListener l) {
		mListener = l;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_fileoperation);

		Window window = this.getWindow();
		if (mGravity == Gravity.TOP) {
			window.setGravity(Gravity.TOP);
			window.setWindowAnimations(R.style.mystyle_top);
		} else if (mGravity == Gravity.LEFT) {
			window.setGravity(Gravity.LEFT);
			window.setWindowAnimations(R.style.mystyle_left);
		} else if (mGravity == Gravity.RIGHT) {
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
		cancelBtn = (Button) findViewById(R.id.dialog_btn_cancel);
		transpondBtn = (Button) findViewById(R.id.dialog_btn_transpond);
		removeBtn = (Button) findViewById(R.id.dialog_btn_remove);
		openChatBtn = (Button) findViewById(R.id.dialog_btn_chat);
		
		ViewGroup openChatLayout = (ViewGroup) findViewById(R.id.dialog_layout_chat);
		ViewGroup removeLayout = (ViewGroup) findViewById(R.id.dialog_layout_remove);
		// Only "(本地)" is shown in red, marking the delete as local. Html.fromHtml turns the font
		// tag into a styled span.
		removeBtn.setText(Html.fromHtml("删除 <font color=\"#ff0000\">(本地)</font>"));
		switch (mType) {
		case TYPE1:
			openChatLayout.setVisibility(View.GONE);
			removeLayout.setVisibility(View.GONE);
			// When transpond is the only row left, it gets the single-item background so both its
			// corners are rounded.
			transpondBtn.setBackgroundResource(R.drawable.x_itemone_bg);
			break;
		case TYPE2:
			openChatLayout.setVisibility(View.GONE);
			removeBtn.setBackgroundResource(R.drawable.x_itembottom_bg);
			break;
		case TYPE3:
			removeLayout.setVisibility(View.GONE);
			removeBtn.setBackgroundResource(R.drawable.x_itembottom_bg);
			break;
		default:
			break;
		}
	}

	private void initEvent() {
		cancelBtn.setOnClickListener(this);
		removeBtn.setOnClickListener(this);
		transpondBtn.setOnClickListener(this);
		openChatBtn.setOnClickListener(this);
	}

	/**
	 * Every click ends in dismiss(), even when no listener is set. Without a listener, the action
	 * buttons only close the dialog.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_btn_cancel:
			dismiss();
			break;
		case R.id.dialog_btn_transpond:
			if (null != mListener) {
				mListener.transpondFile();
			}
			break;
		case R.id.dialog_btn_remove:
			if (null != mListener) {
				mListener.deleteFile();
			}
			break;
		case R.id.dialog_btn_chat:
			if (null != mListener) {
				mListener.openChat();
			}
			break;
		default:
			break;
		}
		dismiss();
	}

	/**
	 * The callbacks run on the click, before this dialog is dismissed.
	 */
	public interface OperationListener {

		void transpondFile();

		void deleteFile();

		void openChat();

	}

}
