/*
 * Lets the signed-in user change their password. Pressing the header's finish button checks the
 * three fields locally, then starts a background task that encodes the old and new passwords with
 * the current id and sends them to the server. The task stores the server's describe text and code
 * in activity fields. A listener on the UI thread then reads those fields to show a message and,
 * on success, updates the saved account and closes the screen. A progress dialog opened before the
 * request is dismissed by that listener.
 */
package cn.calnotra.activity;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.calnotra.activity.base.SimbaHeaderActivity;
import cn.calnotra.com.EOSCom;
import cn.calnotra.com.http.HttpException;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.util.DialogUtil;
import cn.calnotra.util.JsonObjecthelper;
import cn.calnotra.util.TextUtil;
import cn.calnotra.util.ToastUtils;
import cn.garvavan.activity.R;

import com.cn.rallalin.GenericTask;
import com.cn.rallalin.TaskAdapter;
import com.cn.rallalin.TaskListener;
import com.cn.rallalin.TaskParams;
import com.cn.rallalin.TaskResult;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPasswordActivity extends SimbaHeaderActivity
{
	public static final String TAG = "ModifyPasswordActivity";

	private EditText oldPasswordEdit;
	private EditText newPasswordEdit;
	private EditText checkPasswordEdit;
	private TextView simbaidText;

	
	/**
	 * Holds the latest task so that modifyPassword can skip starting a second one while this one
	 * is running.
	 */
	private GenericTask mModifyPasswordListTask;
	
	/**
	 * These are written by the background task and read by the listener. If the response is empty
	 * they keep any earlier values, and code starts at 0, which counts as failure.
	 */
	private String descript;
	private int code;
	
	private Dialog pdialog;
	

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modifypassword);

		// initComponent must run first because initComponentValue uses simbaidText, which it looks
		// up.
		initComponent();
		initEvent();
		initComponentValue();
	}

	@Override
	protected void initComponent()
	{
		super.initComponent();
		this.oldPasswordEdit = ((EditText) findViewById(R.id.modifypassword_edit_oldpassword));
		this.newPasswordEdit = ((EditText) findViewById(R.id.modifypassword_edit_newpassword));
		this.checkPasswordEdit = ((EditText) findViewById(R.id.modifypassword_edit_checkpassword));
		this.simbaidText = ((TextView) findViewById(R.id.modifypassword_text_simbaid));

		this.mTitleText.setText(R.string.modify_password);
		this.mRightBtn.setText(R.string.finish);
		this.mRightBtn.setVisibility(View.VISIBLE);
	}

	@Override
	protected void initEvent()
	{
		super.initEvent();
	}

	@Override
	protected void initComponentValue()
	{
		super.initComponentValue();
		this.simbaidText.setText("" + GlobalVarData.getInstance().getCurrentSimbaId());
	}

	@Override
	protected void onRightBtnClick()
	{
		super.onRightBtnClick();
		String oldPassword = this.oldPasswordEdit.getText().toString();
		// The checks run in order, and the first one that fails shows a toast and returns.
		// Trimming makes an all-whitespace field count as empty, but the later comparisons and the
		// length check use the untrimmed text.
		if ((oldPassword == null) || (TextUtil.isEmpty(oldPassword.trim())))
		{
			ToastUtils.display(this, "旧密码不能为空");
			return;
		}
		String newPassword = this.newPasswordEdit.getText().toString();
		if ((newPassword == null) || (TextUtil.isEmpty(newPassword.trim())))
		{
			ToastUtils.display(this, "新密码不能为空");
			return;
		}
		String checkPassword = this.checkPasswordEdit.getText().toString();
		if ((checkPassword == null) || (TextUtil.isEmpty(checkPassword.trim())))
		{
			ToastUtils.display(this, "重复密码不能为空");
			return;
		}
		if (newPassword.equals(oldPassword))
		{
			ToastUtils.display(this, "旧密码和新密码不能一样");
			return;
		}
		if (!newPassword.equals(checkPassword))
		{
			ToastUtils.display(this, "新密码和重复密码不相同");
			return;
		}
		
		// This check comes after the match checks, so two matching five-character entries still
		// reach it and are rejected here.
		if(newPassword.length()<6)
		{
			ToastUtils.display(this, "新密码长度不能小于6位");
			return;
		}

		modifyPassword();
	}
	
	
	
	
	private void modifyPassword()
	{
		// A new task starts only if there is none yet or the previous one is not RUNNING, so a tap
		// during a request does nothing.
		if ((mModifyPasswordListTask == null) || (mModifyPasswordListTask.getStatus() != AsyncTask.Status.RUNNING))
		{
			mModifyPasswordListTask = new ModifyPasswordTask();
			mModifyPasswordListTask.setListener(mModifyPasswordTaskListener);
			TaskParams params = new TaskParams();
			// The params are empty because the task reads the input fields itself.
			mModifyPasswordListTask.execute(new TaskParams[] { params });
		}
		
	}
	
	
	public class ModifyPasswordTask extends GenericTask
	{

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			pdialog = DialogUtil.showCustomDialog(ModifyPasswordActivity.this, "请稍候...");
		}

		@Override
		public TaskResult _doInBackground(TaskParams... params)
		{			
			
			// Both passwords are encoded with the current id as the first argument before they are
			// sent.
			String oldPassword = AotImCom.getInstance().EncodePwd("" + GlobalVarData.getInstance().getCurrentSimbaId(), oldPasswordEdit.getText().toString());	
			String newPassword = AotImCom.getInstance().EncodePwd("" + GlobalVarData.getInstance().getCurrentSimbaId(), newPasswordEdit.getText().toString());							
			
			JSONObject json;
			String content;
			try
			{
				content = EOSCom.modifyPassword(oldPassword, newPassword);
				if (!TextUtil.isEmpty(content))
				{
					json = new JSONObject(content);
					descript = JsonObjecthelper.getFilterString(json, "describe");
					code = JsonObjecthelper.getInt(json, "code");
				}
				// Only a code of exactly 200 counts as success. Any other code, including the
				// initial 0, returns FAILED.
				if (code == 200)
				{
					return TaskResult.OK;
				}
				else
				{
					return TaskResult.FAILED;
				}
			}
			catch (HttpException e)
			{
				e.printStackTrace();
				return TaskResult.FAILED;
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			return TaskResult.FAILED;
			
		}

	}
	

	public TaskListener mModifyPasswordTaskListener = new TaskAdapter()
	{
		@Override
		public void onPostExecute(GenericTask task, TaskResult result)
		{
			if(pdialog != null)
			{
				pdialog.dismiss();
			}
			// Cancels the task if it still reports RUNNING when the result arrives.
			if ((mModifyPasswordListTask != null) && (mModifyPasswordListTask.getStatus() == AsyncTask.Status.RUNNING))
				mModifyPasswordListTask.cancel(true);			
			
			if (TaskResult.OK == result)
			{
				ToastUtils.display(ModifyPasswordActivity.this, "密码修改成功");
				if(GlobalVarData.getInstance().getAccount()!=null)
				{
					// Stores the new password as typed, not the encoded form, in the global
					// account and saves it.
					GlobalVarData.getInstance().getAccount().password = newPasswordEdit.getText().toString();
					GlobalVarData.getInstance().getAccount().save();
				}				
				
				onBackPressed();
			}
			else
			{
				
				// Shows the server's describe text when there is one, and the generic failure
				// message otherwise.
				if(!TextUtil.isEmpty(descript))
				{
					ToastUtils.display(ModifyPasswordActivity.this, descript);
				}
				else
				{
					ToastUtils.display(ModifyPasswordActivity.this, "密码修改失败");
				}				
			}

			
		}
	};
	
	
	
}
