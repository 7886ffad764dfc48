/*
 * Lets the user rename or delete one friend group, identified by the group id and current name
 * passed in the launching intent. onCreate builds the views through the base-class hooks, then
 * fills the edit box from those extras. The header's right button sends a rename through the IM
 * feature layer. The delete button sends a delete request whose outcome arrives later through
 * deleteFriendGroupFail or deleteFriendGroupSuccee, and each of those closes the screen. Both
 * actions are sent only while the IM connection reports online.
 */
package cn.calnotra.activity.friendgroup;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import cn.calnotra.activity.base.SimbaHeaderActivity;
import cn.calnotra.bean.FriendGroupBean;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.dialog.custom.ProgressDialogBuilder;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.im.com.AotImFeatureCom;
import cn.calnotra.util.TextUtil;
import cn.calnotra.util.ToastUtils;
import cn.garvavan.activity.R;

/**
 * 修改分组名活动类
 **/
public class ModifyFriendGroupActivity extends SimbaHeaderActivity
{
    public final static String FGID = "fgid";
    public final static String GROUPNAME = "groupname";

    protected InputMethodManager imm;

    protected ProgressDialogBuilder dialog;

    //删除好友分组的按钮
    protected Button mDeleteBtn;

    //更改组名的输入框
    protected EditText mAlertEdit;

    //好友分组组名和ID
    private int fgid;
    private String friendGroupName;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_friendgroup);
        initComponent();
        initEvent();
        initComponentValue();

        // The id defaults to -1 when the extra is missing, and that -1 is passed unchanged into
        // the delete and rename requests.
        fgid = getIntent().getIntExtra(FGID, -1);
        friendGroupName = getIntent().getStringExtra(GROUPNAME);
        // The extras are read after initComponent so that mAlertEdit already exists; without a
        // name extra the box stays empty and shows only its hint.
        if (friendGroupName != null)
        {
            mAlertEdit.setText(friendGroupName);
            // 设置光标到末尾
            mAlertEdit.setSelection(friendGroupName.length());
        }

    }

    /** 初始化事件 */
    @Override
    protected void initEvent()
    {
        super.initEvent();
        mDeleteBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	if(AotImCom.getInstance().isOnLine())
            	{
	
	                // The dialog is created once and reused, and both result callbacks dismiss it
	                // only if it exists.
	                if (dialog == null)
	                    dialog = new ProgressDialogBuilder(ModifyFriendGroupActivity.this);
	                // The delete outcome does not come back from this call; it arrives later
	                // through deleteFriendGroupSuccee or deleteFriendGroupFail.
	                AotImFeatureCom.deleteFriendGroup(fgid);
	                
            	}else{
            		ToastUtils.display(ModifyFriendGroupActivity.this,getResources().getString(R.string.network_disconnect));
            	}
            }

        });
    }

    /** 初始化界面 */
    @Override
    protected void initComponent()
    {
        super.initComponent();
        mDeleteBtn = (Button) findViewById(R.id.friendgroup_btn_delete);
        mAlertEdit = (EditText) findViewById(R.id.friendgroup_edit_groupname);

        mTitleText.setText(R.string.modify_groupname);
        mRightBtn.setText(R.string.save);
        mRightBtn.setVisibility(View.VISIBLE);
        mAlertEdit.setHint(R.string.please_input_friendgroup_name);

        imm = (InputMethodManager) mAlertEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    protected void onRightBtnClick()
    {
        // Trimming makes "  Family " compare equal to a current name of "Family", so that input
        // counts as unchanged.
        String newGroupName = mAlertEdit.getText().toString().trim();
        // An empty or unchanged name does nothing and keeps the screen open.
        if (TextUtil.isEmpty(newGroupName) || newGroupName.equals(friendGroupName))
        {

        }
        else
        {
            // A name already held by a stored group is refused silently: if a group named "Work"
            // exists, typing "Work" does nothing and the screen stays open.
            FriendGroupBean fg = DaoFactory.getInstance().getFriendGroupDao().searchFriendGroupByName(newGroupName);
            if (fg != null && fg.groupName != null && fg.groupName.equals(newGroupName))
            {

            }
            else
            {
            	if(AotImCom.getInstance().isOnLine())
            	{
		            
		            // The old name is sent together with the new one.
		            AotImFeatureCom.modifyFriendGroupName(fgid, friendGroupName, newGroupName);
            	}else{
            		ToastUtils.display(ModifyFriendGroupActivity.this, R.string.modify_fail);
            	}

                // The screen closes whether the rename was sent or the offline toast was shown,
                // without waiting for any reply.
                onBackPressed();
            }

        }
    }

    @Override
    public void deleteFriendGroupFail()
    {
        super.deleteFriendGroupFail();
        ToastUtils.display(ModifyFriendGroupActivity.this, R.string.delete_friendgroup_fail);

        if (dialog != null)
            dialog.dismiss();
        // A failed delete also closes the screen, so the user must reopen it to retry.
        onBackPressed();
    }

    @Override
    public void deleteFriendGroupSuccee(int fgid)
    {
        super.deleteFriendGroupSuccee(fgid);
        ToastUtils.display(ModifyFriendGroupActivity.this, R.string.delete_friendgroup_succee);

        if (dialog != null)
            dialog.dismiss();
        onBackPressed();

    }

    @Override
    public void onPause()
    {
        super.onPause();
        // The window token is null once the edit box is detached, and hiding the keyboard then is
        // skipped.
        if (imm != null && mAlertEdit.getWindowToken() != null)
        {
            imm.hideSoftInputFromWindow(mAlertEdit.getWindowToken(), 0);
        }
    }
}
