/*
 * Builds a dialog that shows only a centered, looping frame animation on a transparent theme. The
 * constructor shows it at once, and back or an outside touch cancels it.
 */
package cn.calnotra.dialog.custom;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.garvavan.activity.R;

/**
 * 等待加载的进度条dialog
 *
 */
public class LoadingProgressDialogBuilder extends NiftyDialogBuilder{

	public LoadingProgressDialogBuilder(Context context) {
		super(context,R.style.dialog_tran);
		initProgressBar();
	}
	protected void initProgressBar(){
		try{
			mLinearLayoutView.setBackgroundDrawable(null);
			ImageView view = new ImageView(mContext);
			FrameLayout.LayoutParams  layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.gravity = Gravity.CENTER;
			view.setLayoutParams(layoutParams);
			view.setBackgroundResource(R.anim.listanim_loading);
			setCustomView(view,mContext);
			isCancelable(true);
			isCancelableOnTouchOutside(true);
			// The cast holds only while listanim_loading inflates to an animation-list drawable;
			// otherwise the exception lands in the catch below and the animation never starts.
			AnimationDrawable ad = (AnimationDrawable)view.getBackground();
			ad.start();
			withEffect(null);
			ad.setOneShot(false);
			show();
		}catch(Exception e){
		}catch(Error e){
		}
	}
}
