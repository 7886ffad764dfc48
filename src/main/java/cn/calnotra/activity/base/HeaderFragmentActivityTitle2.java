/*
 * Title bar for SimbaBaseActivity screens with two image buttons and a clickable right-hand text.
 * initComponent binds the views from the headertwo ids, and initEvent routes each click to an
 * overridable hook. It needs a layout that contains those ids, and initComponent must run before
 * initEvent.
 */
package cn.calnotra.activity.base;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garvavan.activity.R;

public class HeaderFragmentActivityTitle2 extends SimbaBaseActivity {
	protected ImageView iv_mLeftBtn;
	protected ImageView iv_mRightBtn;
	protected TextView tv_mRight;
	protected TextView mTitleText;

	@Override
	public void initComponent() {
		super.initComponent();
		iv_mLeftBtn = (ImageView) findViewById(R.id.headertwo_iv_left);
		iv_mRightBtn = (ImageView) findViewById(R.id.headertwo_iv_right);
		mTitleText = (TextView) findViewById(R.id.headertwo_tv_title);
		tv_mRight = (TextView) findViewById(R.id.headertwo_tv_right);
	}

	@Override
	public void initEvent() {
		super.initEvent();
		iv_mLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onLeftBtnClick();
			}
		});

		iv_mRightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onRightBtnClick();
			}
		});

		tv_mRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onRightTextViewClick();
			}
		});

	}

	protected void onLeftBtnClick() {
		// Delegates to onBackPressed, which in SimbaBaseActivity calls scrollToFinishActivity, so
		// the screen slides out rather than closing at once.
		HeaderFragmentActivityTitle2.this.onBackPressed();
	}

	/**
	 * Empty by default; the right icon does nothing until a subclass overrides this.
	 */
	protected void onRightBtnClick() {

	}

	/**
	 * Separate hook for the right-hand text, so a layout can use the icon or the text with
	 * different actions.
	 */
	protected void onRightTextViewClick() {

	}

}
