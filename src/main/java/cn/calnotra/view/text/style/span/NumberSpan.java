/*
 * Clickable text span whose URL is treated as a phone number; clicking opens a
 * NumberOperationDialog for it instead of following a link.
 */
package cn.calnotra.view.text.style.span;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;

import cn.calnotra.dialog.NumberOperationDialog;

public class NumberSpan extends URLSpan{

	public NumberSpan(String src) {
		super(src);
	}

	@Override
	public void onClick(View widget) {
		String number = getURL();
		Context context = widget.getContext();
		// Without a context or a number the click does nothing.
		if(context != null && number!=null){
			NumberOperationDialog dialog = new NumberOperationDialog(context,number);
			dialog.show();
		}
	}
	
	/** 
	 * 设置link的字体颜色和下划线
	 */
	@Override
	public void updateDrawState(TextPaint ds){
		ds.setColor(ds.linkColor);
		ds.setUnderlineText(false);
	}
}
