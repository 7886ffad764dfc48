/*
 * Shows a screen-edge menu for a whiteboard that clears the drawing, opens an image picker or
 * starts the camera. The picker and camera are started on the hosting activity with
 * WhiteBoardActivity's request codes, so that activity receives the chosen or captured image.
 * Every tap dismisses the dialog.
 */
package cn.calnotra.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import cn.calnotra.activity.WhiteBoardActivity;
import cn.calnotra.util.FileHelper;
import cn.calnotra.view.GriffitiView;
import cn.garvavan.activity.R;

import java.io.File;
import java.io.IOException;

public class ChoosePicSourceDialog extends AlertDialog implements
View.OnClickListener {

	private int mOp;
	
	private Button cancelBtn;
	private Button albumBtn;
	private Button cameraBtn;
	private static final String TAG = "ChoosePicSourceDialog";
	/**
	 * Set by casting the constructor context, so the dialog must be built with an Activity; the
	 * camera option further casts it to WhiteBoardActivity.
	 */
	Activity mAct = null;
	
	/**
	 * Optional; until setGview is called, the clear option does nothing.
	 */
	private GriffitiView gView = null;
	private Button mBtnClearPic;
	public ChoosePicSourceDialog(Context context,int op) {
		super(context);
		// A context that is not an Activity throws ClassCastException here.
		mAct = (Activity) context;
		mOp = op;
	}
	
	public void setGview(GriffitiView gView)
	{
		this.gView = gView;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_choose_picsource);
		Window window = getWindow();
		
		// Any mOp other than TOP, LEFT or RIGHT falls back to the bottom edge.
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
		window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		initComponent();
		initEvent();
		
	}

	private void initComponent() {
		cancelBtn = (Button) findViewById(R.id.dialog_btn_cancel);
		// The album action is bound to the dialog_btn_exit id and the camera action to
		// dialog_btn_logout; onClick switches on these same ids.
		albumBtn = (Button) findViewById(R.id.dialog_btn_exit);
		cameraBtn = (Button) findViewById(R.id.dialog_btn_logout);
		mBtnClearPic = (Button) findViewById(R.id.dialog_btn_clearpic);
	}
	
	/**
	 * 设置各按钮的点击事件。
	 */
	private void initEvent() {
		cancelBtn.setOnClickListener(this);
		cameraBtn.setOnClickListener(this);
		albumBtn.setOnClickListener(this);
		mBtnClearPic.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//清空白板
		case R.id.dialog_btn_clearpic:
			if(gView != null)
			{
				gView.emptyAll();
			}
			break;
		//打开相册（从用户本地文件系统）
		case R.id.dialog_btn_exit:
			// 让用户从任意可提供图片的应用中选择
			Intent mIntent = new Intent(Intent.ACTION_GET_CONTENT);
			// CATEGORY_OPENABLE asks only for content that can be opened as a stream, and the type
			// limits it to any image MIME type.
			mIntent.addCategory(Intent.CATEGORY_OPENABLE);
			mIntent.setType("image/*");
			mAct.startActivityForResult(mIntent, WhiteBoardActivity.CODE_ALBUM);
			break;
			//打开相机
		case R.id.dialog_btn_logout:
			File mImageFile = null;
			try {
				// Names the target file by the current time in milliseconds, e.g. 1000 gives
				// upload1000.jpg inside the image directory.
				mImageFile = new File(FileHelper.getImagePath(),"upload"+System.currentTimeMillis()+".jpg");
			} catch (IOException e) {
				e.printStackTrace();
				// If the image directory cannot be obtained, the camera is not launched, but the
				// dialog is still dismissed below.
				break;
			}
			Uri mImageUri = Uri.fromFile(mImageFile);
			Intent intentFromCapture = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes the full picture to this Uri rather than returning it in the
			// result.
			intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
			WhiteBoardActivity whiteBoardActivity = (WhiteBoardActivity)mAct;
			// Stores the target Uri on the activity before launching, so the activity holds it
			// when the CODE_PHOTOS result comes back.
			whiteBoardActivity.setmImageUri(mImageUri);
			mAct.startActivityForResult(intentFromCapture, WhiteBoardActivity.CODE_PHOTOS);
			break;
		case R.id.dialog_btn_cancel:
			break;
		default:
			break;
		}
		this.dismiss();
	}

}
