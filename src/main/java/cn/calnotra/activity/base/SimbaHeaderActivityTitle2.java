/*
 * Title bar for SimbaBaseActivity screens with left and right image buttons, a title and a
 * clickable right-hand text, bound from the headertwo ids. initEvent sends each click to its own
 * overridable hook, so initComponent must run first, and the layout must contain all four ids.
 */
package cn.calnotra.activity.base;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garvavan.activity.R;

public class SimbaHeaderActivityTitle2 extends SimbaBaseActivity {
	protected ImageView iv_mLeftBtn;
	protected ImageView iv_mRightBtn;
	protected TextView tv_mRight;
	protected TextView tv_mTitleText;

	@Override
	protected void initComponent() {
		super.initComponent();
		iv_mLeftBtn = (ImageView) findViewById(R.id.headertwo_iv_left);
		iv_mRightBtn = (ImageView) findViewById(R.id.headertwo_iv_right);
		tv_mTitleText = (TextView) findViewById(R.id.headertwo_tv_title);
		tv_mRight = (TextView) findViewById(R.id.headertwo_tv_right);
	}

	@Override
	protected void initEvent() {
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
		// Uses onBackPressed, so the left icon slides the screen out through
		// scrollToFinishActivity in SimbaBaseActivity.
		SimbaHeaderActivityTitle2.this.onBackPressed();
	}

	/**
	 * Empty by default; the right icon does nothing until a subclass overrides this.
	 */
	protected void onRightBtnClick() {

	}

	/**
	 * Separate from onRightBtnClick, so a subclass can give the right-hand text and the right icon
	 * different actions.
	 */
	protected void onRightTextViewClick() {

	}

}
