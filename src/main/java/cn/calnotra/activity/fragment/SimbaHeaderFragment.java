/*
 * Adds a shared header bar to the base fragment. initComponent looks up the header views in the
 * inflated layout and hides the first right image and the optional right button. initEvent
 * attaches one click listener that dispatches by view id to four overridable hooks, so subclasses
 * react to header taps without wiring listeners. onSaveInstanceState records whether the fragment
 * is hidden, and onCreate re-hides it after recreation.
 */
package cn.calnotra.activity.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calnotra.activity.MainActivity;
import cn.garvavan.activity.R;

public class SimbaHeaderFragment extends SimbaBaseFragment{
	protected ImageView mLeftBtn;
	protected ImageView mRightImg1;
	protected ImageView mRightImg2;
	protected Button mRightBtn;
	protected TextView mTitleText;
	protected View mHeaderView;
	
	/**
	 * The layout must contain the left button and both right images, because those three are used
	 * below without a null check; only the right button may be absent.
	 */
	protected void initComponent(View view) {
		super.initComponent(view);
		mLeftBtn=(ImageView) view.findViewById(R.id.header_btn_left);
		mRightImg1=(ImageView) view.findViewById(R.id.header_img_right1);
		mRightImg2=(ImageView) view.findViewById(R.id.header_img_right2);
		mRightBtn=(Button) view.findViewById(R.id.header_btn_right);
		mTitleText=(TextView) view.findViewById(R.id.header_text_title);
		mHeaderView=(View) view.findViewById(R.id.header);
		
		// The first right image and the right button start hidden; a subclass must make them
		// visible if it wants them.
		mRightImg1.setVisibility(View.GONE);
		if(mRightBtn!=null){
			mRightBtn.setVisibility(View.GONE);	
		}
		
	}
	
	protected void initEvent() {
		super.initEvent();
		// One listener is shared by all header views; an id that matches no case is ignored.
		View.OnClickListener clickListener=new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch(v.getId()){
					case R.id.header_btn_left:
						leftBtnClick();
						break;
					case R.id.header_img_right1:
						rightImgClick1();
						break;
					case R.id.header_img_right2:
						rightImgClick2();
						break;
					case R.id.header_btn_right:
						rightBtnClick();
						break;
				}
			}
		};
		mLeftBtn.setOnClickListener(clickListener);
		mRightImg1.setOnClickListener(clickListener);
		mRightImg2.setOnClickListener(clickListener);
		if(mRightBtn!=null){
			mRightBtn.setOnClickListener(clickListener);
		}
		
	}
	
	protected void leftBtnClick(){
		// getActivity() is null once the fragment is detached, and toggle() exists only on
		// MainActivity, so the tap does nothing under any other host.
		if(getActivity()!=null&& getActivity() instanceof MainActivity){
			MainActivity ma = (MainActivity)getActivity();
			ma.toggle();
		}
	}
	
	protected void rightImgClick1(){}
	protected void rightImgClick2(){}
	protected void rightBtnClick(){}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the flag written in onSaveInstanceState; without this, a fragment that was
		// hidden before recreation would come back visible.
		if (savedInstanceState != null && savedInstanceState.getBoolean("isHidden")) {
            getFragmentManager().beginTransaction().hide(this).commit();
        }
		
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved under the same key that onCreate reads.
		outState.putBoolean("isHidden", isHidden());
	}
	
	
	
}
