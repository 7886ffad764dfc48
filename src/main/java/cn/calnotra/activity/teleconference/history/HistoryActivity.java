/*
 * Hosts the history list screen. onCreate sets the layout, then runs initTitle, initView, initData
 * and initEvent in that order. initData puts a single HistoryFragment in the container and skips
 * the add when the fragment manager already holds one there, as after a state restore. The title
 * bar shows a fixed caption, hides its right button and finishes the activity from the left
 * button. The Ajax listener methods are empty, so this activity reacts to no responses itself.
 */
package cn.calnotra.activity.teleconference.history;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calnotra.activity.base.BaseFragmentActivity;
import cn.calnotra.lib.ajax.Ajax;
import cn.calnotra.lib.ajax.OnErrorListener;
import cn.calnotra.lib.ajax.OnSuccessListener;
import cn.calnotra.lib.ajax.Response;
import cn.garvavan.activity.R;

public class HistoryActivity extends BaseFragmentActivity implements OnSuccessListener,OnErrorListener {

	//layout  
	LinearLayout fragContainer;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tm_activity_history);
		
		
		initTitle();
		initView();
		initData();
		initEvent();
		
		
	}
	
	@Override
	public void onError(Ajax ajax, Response response) {
	}

	@Override
	public void onSuccess(Object v, Response response) {
	}

	public void initView() 
	{
		fragContainer = (LinearLayout) findViewById(R.id.history_ll_fragContainer);
	}

	public void initData() 
	{
		if (getSupportFragmentManager().findFragmentById(R.id.history_ll_fragContainer) != null) {
			return;
		}
		FragmentTransaction fragManager = getSupportFragmentManager().beginTransaction();
		// Adds a HistoryFragment into the container unless one was already restored.
		fragManager.add(R.id.history_ll_fragContainer, new HistoryFragment());
		fragManager.commit();
	}

	// 初始化title
	private void initTitle() 
	{
		TextView tv_left = (TextView) findViewById(R.id.title_tv_left);
		tv_left.setText("历史会议");
		Button title_btn_right = (Button)findViewById(R.id.title_btn_right);
		title_btn_right.setVisibility(View.GONE);
		Button btn_left = (Button) findViewById(R.id.title_btn_left);
		btn_left.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				finish();
			}

		});

	}

	@Override
	public void initEvent() {
		
	}
	


}
