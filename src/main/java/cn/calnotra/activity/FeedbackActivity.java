/*
 * Collects feedback text and posts it to the server in a background GenericTask. The header's
 * right button rejects empty text, then submitFeedback checks for a login token and starts a
 * SubmitTask unless one is already running. SubmitTask shows a wait dialog before it runs, and
 * mSubmitTaskListener dismisses it, closing the screen on success or showing the server's message
 * on failure.
 */
package cn.calnotra.activity;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.calnotra.activity.base.SimbaHeaderActivity;
import cn.calnotra.com.EOSCom;
import cn.calnotra.com.http.HttpException;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.util.DialogUtil;
import cn.calnotra.util.JsonObjecthelper;
import cn.calnotra.util.TextUtil;
import cn.calnotra.util.ToastUtils;
import cn.calnotra.util.UIHelper;
import cn.garvavan.activity.R;

import com.cn.rallalin.GenericTask;
import com.cn.rallalin.TaskAdapter;
import com.cn.rallalin.TaskListener;
import com.cn.rallalin.TaskParams;
import com.cn.rallalin.TaskResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * @Description:意见反馈
 */
public class FeedbackActivity extends SimbaHeaderActivity {

	protected EditText mContentEdit;

	/**
	 * Kept so that a second tap while a submission is running does not start another.
	 */
	protected GenericTask submitTask;

	/**
	 * Set in SubmitTask.onPreExecute; null until the first submission.
	 */
	protected Dialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		initComponent();
		initComponentValue();
		initEvent();
	}

	protected void initComponent() {
		super.initComponent();
		mContentEdit = (EditText) findViewById(R.id.feedback_edit);
		mContentEdit.setText("");
		mRightBtn.setText(R.string.submit);
		mRightBtn.setVisibility(View.VISIBLE);
		mTitleText.setText(R.string.feedback);
	}

	protected void initEvent() {
		super.initEvent();
	}

	@Override
	protected void onRightBtnClick() {
		super.onRightBtnClick();
		String content = mContentEdit.getText().toString();
		if (TextUtil.isEmpty(content)) {
			ToastUtils.display(FeedbackActivity.this, "反馈的内容不能为空");
		} else {
			submitFeedback();
		}

	}

	private void submitFeedback() {
		// Without a token nothing is sent; autoLogin is started instead, and the user has to
		// submit again afterwards.
		if (TextUtil.isEmpty(AotImCom.getInstance().getToken())) {
			ToastUtils.display(this, R.string.token_is_null);
			UIHelper.autoLogin(UIHelper.TagFrom_other);
		} else {
			if (submitTask == null
				|| submitTask.getStatus() != AsyncTask.Status.RUNNING) {

				submitTask = new SubmitTask();
				submitTask.setListener(mSubmitTaskListener);
				TaskParams params = new TaskParams();
				submitTask.execute(params);
			}
		}
	}

	public TaskListener mSubmitTaskListener = new TaskAdapter() {

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			// The wait dialog is closed whatever the result.
			dismissDialog();
			if (TaskResult.OK == result) {
				ToastUtils.display(FeedbackActivity.this, "提交成功!");
				finish();
			} else {
				// Falls back to a fixed failure text when the task left no message, as after HTTP
				// or JSON errors.
				ToastUtils.display(FeedbackActivity.this, TextUtil.isEmpty(task.message) ? "提交失败!" : task.message);
			}
		}
	};

	public void dismissDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}

	public class SubmitTask extends GenericTask {

		@Override
		public TaskResult _doInBackground(TaskParams... params) {
			// The text is read again here rather than passed in TaskParams, so it is the editor's
			// content when the task runs.
			String content = mContentEdit.getText().toString();
			try {
				String result = EOSCom.postFeedbackContent(content);
				JSONObject json = new JSONObject(result);
				int code = JsonObjecthelper.getInt(json, "code");
				// Codes 0 and 200 count as success; for any other code the server's "errs" text is
				// kept in message and FAILED is returned, as for HTTP and JSON errors.
				if (code != 0 && code != 200) {
					String msg = JsonObjecthelper.getString(json, "errs");
					message = msg;
					return TaskResult.FAILED;
				}
			} catch (HttpException e) {
				e.printStackTrace();
				return TaskResult.FAILED;
			} catch (JSONException e) {
				e.printStackTrace();
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}

		@Override
		protected void onPreExecute() {
			// Stored in mDialog so the listener can dismiss it after the task ends.
			mDialog = DialogUtil.showCustomDialog(getActivity());
			mDialog.show();
			super.onPreExecute();
		}

	}

}
