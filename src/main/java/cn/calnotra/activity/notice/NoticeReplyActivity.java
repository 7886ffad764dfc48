/*
 * Lets the user write and submit a reply to one notice. The notice id comes from the intent, and
 * the header's right button submits. Submitting runs ReplyTask in the background, which sends the
 * edit text's content and, on code 200, marks the cached notice as replied in both the database
 * and NoticeCacheManager. mReplyTaskListener then shows a toast and closes the screen on success,
 * or shows the server's describe text or a generic failure text otherwise.
 */
package cn.calnotra.activity.notice;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import cn.calnotra.activity.base.SimbaHeaderActivity;
import cn.calnotra.bean.NoticeBean;
import cn.calnotra.cache.NoticeCacheManager;
import cn.calnotra.com.NoticeCom;
import cn.calnotra.com.http.HttpException;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.util.JsonObjecthelper;
import cn.calnotra.util.TextUtil;
import cn.calnotra.view.NewDataToast;
import cn.garvavan.activity.R;

import com.cn.rallalin.GenericTask;
import com.cn.rallalin.TaskAdapter;
import com.cn.rallalin.TaskListener;
import com.cn.rallalin.TaskParams;
import com.cn.rallalin.TaskResult;

import org.json.JSONObject;

public class NoticeReplyActivity extends SimbaHeaderActivity
{

	private EditText	contentEdit;
	private int			noticeId;
	private GenericTask replyTask;
	public static final String NOTICEID = "noticeid";

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_noticereply);
		initComponent();
		initEvent();
		initData();
	}

	protected void initData()
	{
		// A missing extra gives id 0, which is sent to the server as is.
		noticeId = this.getIntent().getIntExtra(NOTICEID, 0);
	}

	protected void initComponent()
	{
		super.initComponent();
		contentEdit = (EditText) findViewById(R.id.noticereply_edit_content);
		mTitleText.setText(R.string.reply);
		mRightBtn.setVisibility(View.VISIBLE);
		mRightBtn.setText(R.string.submit);

	}

	protected void initEvent()
	{
		super.initEvent();

	}

	@Override
	protected void onRightBtnClick()
	{
		super.onRightBtnClick();
		String content = contentEdit.getText().toString();
		// When TextUtil.isEmpty reports the text empty, nothing is sent and no message is shown.
		if (!TextUtil.isEmpty(content))
		{
			replyNotice();
		}

	}

	private void replyNotice()
	{
		// A new task starts only when none is running, so taps made while a request is in flight
		// are dropped rather than queued.
		if (replyTask == null || replyTask.getStatus() != AsyncTask.Status.RUNNING)
		{
			replyTask = new ReplyTask();
			replyTask.setListener(mReplyTaskListener);
			TaskParams params = new TaskParams();
			replyTask.execute(params);
		}

	}

	public class ReplyTask extends GenericTask
	{

		@Override
		public TaskResult _doInBackground(TaskParams... params)
		{
			JSONObject json;
			try
			{
				// The text is read from the view again on the background thread instead of being
				// passed in through the params.
				String replyContent = contentEdit.getText().toString();
				json = NoticeCom.replayNotice(noticeId, replyContent);
				if (json != null)
				{
					int code = JsonObjecthelper.getInt(json, "code");
					if (code == 200)
					{
						NoticeBean noticeBean = NoticeCacheManager.getInstance().getNoticeById(noticeId);
						if (noticeBean != null)
						{
							// The bean is changed in place, saved through the DAO insert, and put
							// back into the cache, so both the database and the cache carry the
							// reply flag.
							noticeBean.isReply = 1;
							DaoFactory.getInstance().getNoticeDao().insert(noticeBean);
							NoticeCacheManager.getInstance().put(noticeBean);
						}
						return TaskResult.OK;

					}
					else
					{
						// Any code other than 200 stores the server's describe text on the task
						// for the listener to show; a null response or an HttpException stores
						// nothing, so the generic failure text appears.
						if (replyTask != null)
							replyTask.message = JsonObjecthelper.getString(json, "describe");
					}
				}
			}
			catch (HttpException e)
			{
			}
			return TaskResult.FAILED;
		}

	}

	public TaskListener	mReplyTaskListener	= new TaskAdapter()
											{
												public void onPostExecute(GenericTask task,
														TaskResult result)
												{
													if (TaskResult.OK == result)
													{
														NewDataToast
																.makeText(
																		NoticeReplyActivity.this,
																		getString(R.string.reply_success),
																		false, 60, Gravity.CENTER).show();
														// The screen closes only on success, so after a
														// failure the typed text stays for another try.
														onBackPressed();
													}
													else
													{
														if (replyTask != null
																&& !TextUtil.isEmpty(replyTask.message))
														{
															NewDataToast.makeText(
																	NoticeReplyActivity.this,
																	replyTask.message, false, 60, Gravity.CENTER).show();
														}
														else
														{
															NewDataToast
																	.makeText(
																			NoticeReplyActivity.this,
																			getString(R.string.reply_fail),
																			false, 60, Gravity.CENTER).show();
														}
													}
												}

											};

}
