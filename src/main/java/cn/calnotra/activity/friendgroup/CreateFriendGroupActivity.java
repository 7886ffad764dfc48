/*
 * Creates a new friend group from a typed name. A text watcher shows the finish button only while
 * the field holds text. Tapping finish looks up the name in the local friend-group table and sends
 * a create request only when no group has exactly that name, then closes. The keyboard is hidden
 * when the activity pauses.
 */
package cn.calnotra.activity.friendgroup;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import cn.calnotra.activity.base.SimbaHeaderActivity;
import cn.calnotra.bean.FriendGroupBean;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.im.com.AotImFeatureCom;
import cn.calnotra.util.TextUtil;
import cn.garvavan.activity.R;

public class CreateFriendGroupActivity extends SimbaHeaderActivity{
	
	private EditText mFriendGroupEdit;
	protected InputMethodManager imm;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_createfriendgroup);
        initComponent();
        initEvent();
        initComponentValue();
	}
	
	@Override
	protected void initComponent() {
		super.initComponent();
		mFriendGroupEdit=(EditText) findViewById(R.id.createfriendgroup_edit_groupname);
		
		
		mTitleText.setText(R.string.add_friendgroup);
		mRightBtn.setText(R.string.finish);
		// Removes the button's background, so it appears as plain text.
		mRightBtn.setBackgroundDrawable(null);
		mRightBtn.setVisibility(View.VISIBLE);
		
		// Taken from the edit box's context so onPause can hide the keyboard.
		imm = (InputMethodManager) mFriendGroupEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		
		// The button is visible before any typing; the watcher hides it only after an edit leaves
		// the field empty.
		mFriendGroupEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
					if(arg0==null){
						mRightBtn.setVisibility(View.GONE);
					}else{
						if(TextUtil.isEmpty(arg0.toString())){
							mRightBtn.setVisibility(View.GONE);
						}else{
							mRightBtn.setVisibility(View.VISIBLE);
						}
					}
			}
		
		});
		
	}
	
	@Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard only while the edit box is attached to a window.
        if (imm != null&&mFriendGroupEdit.getWindowToken()!=null) {  
            imm.hideSoftInputFromWindow(  mFriendGroupEdit.getWindowToken(), 0);
        } 
    }
	
	@Override
	protected void initEvent() {
		super.initEvent();
	}
	
	@Override
	public void onRightBtnClick() {
		super.onRightBtnClick();
		
		String name = mFriendGroupEdit.getText().toString().trim();
		// An empty or blank name does nothing and the screen stays open.
		if(!TextUtil.isEmpty(name)){
			FriendGroupBean fg=DaoFactory.getInstance().getFriendGroupDao().searchFriendGroupByName(name);
			// Creates the group only when no stored group has exactly this name; for example, if
			// "Work" exists, tapping finish with "Work" leaves the screen open and sends nothing.
			if(fg==null||fg.groupName==null||!fg.groupName.equals(name)){
				AotImFeatureCom.createFriendGroup(name);
				onBackPressed();
			}
		}

	}
}
