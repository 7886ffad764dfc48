/*
 * A URLSpan that keeps the paint's link colour but draws no underline. Clicks still open the URL
 * through URLSpan.
 */
package cn.calnotra.view.text.style.span;

import android.text.TextPaint;
import android.text.style.URLSpan;

/**
 * 消息中的网址链接，点击时由URLSpan打开
 */
public class SimbaURLSpan extends URLSpan{

	public SimbaURLSpan(String url) {
		super(url);
	}

	/** 
	 * 设置link的字体颜色和下划线
	 */
	@Override
	public void updateDrawState(TextPaint ds){
		// super is not called, so this colour and the disabled underline are the only style
		// changes made.
		ds.setColor(ds.linkColor);
		ds.setUnderlineText(false);
	}
}
