/*
 * Reuses the address book rows with a check mark shown on each, drawn from the contact's selected
 * flag.
 */
package cn.calnotra.activity.operateorg;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.calnotra.adapter.AdderssBookAdapter;
import cn.calnotra.bean.ContactBean;
import cn.calnotra.customview.QuickAlphabeticBar;
import cn.garvavan.activity.R;

import java.util.List;

/**
 * 可勾选的手机通讯录列表，勾选状态为ContactBean.selected（1 选中，0 未选）
 */
public class AdderssBookChooseAdapter extends AdderssBookAdapter {

	public AdderssBookChooseAdapter(Context context, List<ContactBean> list, QuickAlphabeticBar alpha) {
		super(context, list, alpha);
		// Set after super, which only builds the letter index; rows are inflated later in getView,
		// so every row uses this layout.
		layoutId = R.layout.adapter_choose_contact;
	}

	@Override
	protected void bindCheck(TextView tv_check, ContactBean cb) {
		tv_check.setVisibility(View.VISIBLE);
		tv_check.setBackgroundResource(cb.selected == 1 ? R.drawable.i_choosemember_check_1
				: R.drawable.i_choosemember_check_0);
	}
}
