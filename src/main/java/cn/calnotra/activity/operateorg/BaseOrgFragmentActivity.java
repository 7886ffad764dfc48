/*
 * Organization activity base that adds no behaviour to SimbaBaseActivity; onCreate only forwards
 * to it.
 */
package cn.calnotra.activity.operateorg;

import android.os.Bundle;

import cn.calnotra.activity.base.SimbaBaseActivity;

public class BaseOrgFragmentActivity extends SimbaBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	
}
