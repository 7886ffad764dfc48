/*
 * Builds and shows small dialogs from custom builders: cancel/ok prompts, a one-button notice, a
 * single-line text entry and progress dialogs. Each show method sets up a builder, wires its
 * buttons to dismiss it, shows it and returns it as a Dialog so callers can close it later. The ok
 * and edit callbacks run only after the dialog is dismissed, while the progress factories return
 * builders that have not been shown.
 */
package cn.calnotra.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import cn.calnotra.application.SimbaApplication;
import cn.calnotra.dialog.custom.LoadingProgressDialogBuilder;
import cn.calnotra.dialog.custom.ProgressDialogBuilder;
import cn.calnotra.dialog.custom.SimpleDailogBuilder;
import cn.garvavan.activity.R;

public class DialogUtil {
	
		/**
		 * Resolves a string resource through the application-wide context, so no Activity or view
		 * is needed.
		 */
		public static final String getContentDes(int resId){
			return SimbaApplication.mContext.getResources().getString(resId);
		}
		/**
		 *  显示一个取消或者确定的Dialog
		 * @param title 标题
		 * @param desc  描述
		 * @param onClickListener 确定按钮点击监听器
		 */
		public static Dialog showCancelOrOkDialog(Context context,String title,String desc,final OnClickListener onClickListener){
				final SimpleDailogBuilder builder = new SimpleDailogBuilder(context);
	    		builder.withMessageText(desc);
	    		builder.withTitle(title);
	    		// A null title falls back to the shared hint string; an empty title is kept as
	    		// given, unlike in showOkDialog.
	    		if(title == null){
	    			builder.withTitle(R.string.hint);
	    		}
	    		// Here button1 is the cancel button and button2 the confirm button.
	    		builder.withButton1Text(R.string.cancel);
	    		builder.withButton2Text(R.string.ok);
	    		builder.setButton1Click(new OnClickListener() {
	    			
	    			@Override
	    			public void onClick(View v) {
	    				if(builder != null){
	    					builder.dismiss();
	    				}
	    			}
	    		});
	    		builder.setButton2Click(new OnClickListener() {
	    			
	    			@Override
	    			public void onClick(View v) {
	    				// Dismissing first means the dialog is already closed when the caller's
	    				// listener receives the clicked view.
	    				if(builder != null){
	    					builder.dismiss();
	    				}
	    				if(onClickListener != null){
	    					onClickListener.onClick(v);
	    				}
	    			}
	    		});
	    		builder.show();
	    		return builder;
		}
		/**
		 * 显示一个取消或者确定的Dialog
		 * @param desc 描述
		 * @param onClickListener 确定按钮点击监听器
		 */
		public static Dialog showCancelOrOkDialog(Context context,String desc,final OnClickListener onClickListener){
			// Passes a null title, which selects the default hint title.
			return showCancelOrOkDialog(context, null, desc, onClickListener);
		}
		
		/**
		 * Only the message is set; the caller must show the returned builder.
		 */
		public static ProgressDialogBuilder showCustomDialog(Context context,String title){
			final ProgressDialogBuilder mProgressDialogBuilder = new ProgressDialogBuilder(context);
			mProgressDialogBuilder.withMessageText(title);
			return mProgressDialogBuilder;
		}
		public static ProgressDialogBuilder showCustomDialog(Context context){
			// Uses the please_wait string as the message.
			return showCustomDialog(context, context.getResources().getString(R.string.please_wait));
		}
		public static LoadingProgressDialogBuilder loadingDialog(Context context){
			return new LoadingProgressDialogBuilder(context);
		}
		
		public static Dialog showEditDialog(final Context context,String hint,final OnSureEditContentListener onSureEditContentListener){
		
			SimpleDailogBuilder builder = new SimpleDailogBuilder(context);
			final EditText edit = new EditText(context);
			edit.setHint(hint);
			// With no background, the field appears without its usual decoration inside the dialog
			// body.
			edit.setBackground(null);
			builder.setCustomView(edit, context);
			builder.withTitle(R.string.hint);
			builder.withButton1Text(R.string.cancel);
			builder.withButton2Text(R.string.ok);
			builder.setButton1Click(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(builder != null){
						builder.dismiss();
					}
				}
			});
			builder.setButton2Click(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The text is trimmed before the check. Blank or whitespace-only input shows a
					// toast saying the meeting topic may not be empty and returns without
					// dismissing, so the user can keep typing.
					String content = edit.getText().toString().trim();
					if(content == null || content.length() < 1){
						ToastUtils.display(context, "会议主题不能为空");
						return;
					}
					if(builder != null){
						builder.dismiss();
					}
					// The listener gets the trimmed text and is never called with an empty string.
					if(onSureEditContentListener != null){
						onSureEditContentListener.onSureEditContent(content);
					}
				}
			});
			
		
		 
			builder.show();
			return builder;
		}
		
		/**
		 * Receives the confirmed, trimmed text from showEditDialog.
		 */
		public interface OnSureEditContentListener{
			void onSureEditContent(String content);
		}
		
		public static Dialog showOkDialog(Context context,String title, String message){
			final SimpleDailogBuilder builder = new SimpleDailogBuilder(context);
			builder.withMessageText(message);
			// A null or empty title both fall back to the hint string.
			if(title == null || title.length() < 1){
				builder.withTitle(R.string.hint);
			} else {
				builder.withTitle(title);
			}
			// The single button uses the button1 slot with the ok label and only dismisses the
			// dialog.
			builder.withButton1Text(R.string.ok);
			builder.setButton1Click(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(builder != null){
						builder.dismiss();
					}
				}
			});
			builder.show();
			return builder;
		}
}
