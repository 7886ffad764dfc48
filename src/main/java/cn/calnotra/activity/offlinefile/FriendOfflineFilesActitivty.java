/*
 * Hosts a CloudLayout showing the offline files for the simba passed in the NAME_SIMBA intent
 * extra, behind a back button. onCreate runs initComponent, initComponentValue and initEvent in
 * that order, so the proxy and simba are set before the layout loads data.
 */
package cn.calnotra.activity.offlinefile;

import android.os.Bundle;
import android.view.View;

import cn.calnotra.activity.base.SimbaBaseActivity;
import cn.garvavan.activity.R;

public class FriendOfflineFilesActitivty extends SimbaBaseActivity {
	public static final String NAME_SIMBA="SIMBA";
	CloudLayout cl=null;
	View mbtn_back;//回退按钮
	View mbtn_refresh;//刷新按钮
	String simba="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friendofflinefiles);
		initComponent();
		initComponentValue();
		initEvent();
	}
	
	public void initIntentData(){
		simba=getIntent().getStringExtra(NAME_SIMBA);
	}
	
	@Override
	protected void initComponent() {
		super.initComponent();
		cl=(CloudLayout)findViewById(R.id.friendofflinefile_cloudlayout);
		mbtn_back=findViewById(R.id.friendofflinefile_tv_back);
		mbtn_refresh=findViewById(R.id.friendofflinefile_tv_refresh);
		// The refresh button is hidden, though its click handler still reruns initDataAndEvent.
		mbtn_refresh.setVisibility(View.INVISIBLE);//隐藏刷新按钮
	}
	
	@Override
	protected void initComponentValue() {
		super.initComponentValue();
		// The proxy must be set before initDataAndEvent, because each request's control is built
		// from it.
		cl.setActivityproxy(this);
		initIntentData();
		// A missing or empty extra makes the layout list company files instead.
		cl.initDataAndEvent(0, simba);
	}
	
	@Override
	protected void initEvent() {
		super.initEvent();
		mbtn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		mbtn_refresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cl.initDataAndEvent(0, simba);
			}
		});
	}


}
