package cn.calnotra.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import cn.calnotra.bean.ChatContactBean;
import cn.calnotra.bean.NoticeBean;
import cn.calnotra.cache.LastMsgCacheManager;
import cn.calnotra.cache.NoticeCacheManager;
import cn.calnotra.com.NoticeCom;
import cn.calnotra.com.http.HttpException;
import cn.calnotra.data.NoticeData;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.util.ActivityUtil;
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

/**
 * 通知操作菜单
 * 
 */
public class NoticeOperationDialog extends AlertDialog implements View.OnClickListener
{

    private static final String TAG = NoticeOperationDialog.class.getSimpleName();

    private Context mContext;

    private Button cancelBtn;

    private Button mReplyBtn;

    private Button mUnreadBtn;

    private Button mRemoveBtn;

    /**
     * Placement is fixed at bottom, because nothing shown here changes mOp.
     */
    private int mOp = Gravity.BOTTOM;

    private Dialog dialog;

    private int mNoticeid;

    private NoticeBean mNotice;

    private GenericTask removeTask;

    private View lineView1;
    private View lineView2;

    /**
     * notice must not be null: noticeId is read from it right away. mNotice is set only here, so
     * the later null checks never see null from this constructor.
     */
    public NoticeOperationDialog(Context context, NoticeBean notice)
    {
        super(context);
        this.mContext = context;
        mNoticeid = notice.noticeId;
        mNotice = notice;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_notice);

        // initComponent() looks up the buttons and divider lines. initComponentValue() and
        // initEvent() use them, so it must run first.
        initComponent();
        initComponentValue();
        initEvent();
    }

    /**
     * Reply is shown only when isCanReply() and isReply() are both true. "Set unread" is shown
     * only for a notice already read. Remove is shown only when isCanDelete(). Stacked rows get
     * top, middle and bottom backgrounds, and a lone row gets the single-item one. lineView1
     * appears only when unread and reply are both shown. lineView2 appears when remove follows
     * another row.
     */
    private void initComponentValue()
    {
        if (mNotice == null)
        {
            return;
        }
        if (mNotice.isRead())// read
        {
            if (mNotice.isCanReply() && mNotice.isReply())// can reply 可以回复
            {
                if (mNotice.isCanDelete()) // 删除 设为未读 带回复 带删除
                {
                    mRemoveBtn.setVisibility(View.VISIBLE);
                    mUnreadBtn.setVisibility(View.VISIBLE);
                    mReplyBtn.setVisibility(View.VISIBLE);
                    mUnreadBtn.setBackgroundResource(R.drawable.x_itemtop_bg);
                    mReplyBtn.setBackgroundResource(R.drawable.x_itemmiddle_bg);
                    mRemoveBtn.setBackgroundResource(R.drawable.x_itembottom_bg);
                    lineView1.setVisibility(View.VISIBLE);
                    lineView2.setVisibility(View.VISIBLE);
                }
                else// 设为未读 带回复 不带删除
                {
                    mRemoveBtn.setVisibility(View.GONE);
                    mUnreadBtn.setVisibility(View.VISIBLE);
                    mReplyBtn.setVisibility(View.VISIBLE);
                    mUnreadBtn.setBackgroundResource(R.drawable.x_itemtop_bg);
                    mReplyBtn.setBackgroundResource(R.drawable.x_itembottom_bg);
                    lineView1.setVisibility(View.VISIBLE);
                    lineView2.setVisibility(View.GONE);
                }

            }
            else
            // can not reply 不能回复 "回复"按钮不显示
            {
                if (mNotice.isCanDelete())// 设为未读 不带回复 带删除
                {
                    mRemoveBtn.setVisibility(View.VISIBLE);
                    mUnreadBtn.setVisibility(View.VISIBLE);
                    mReplyBtn.setVisibility(View.GONE);
                    mUnreadBtn.setBackgroundResource(R.drawable.x_itemtop_bg);
                    mRemoveBtn.setBackgroundResource(R.drawable.x_itembottom_bg);
                    lineView1.setVisibility(View.GONE);
                    lineView2.setVisibility(View.VISIBLE);
                }
                else// 设为未读 不带回复 不带删除
                {
                    mRemoveBtn.setVisibility(View.GONE);
                    mUnreadBtn.setVisibility(View.VISIBLE);
                    mReplyBtn.setVisibility(View.GONE);
                    mUnreadBtn.setBackgroundResource(R.drawable.x_itemone_bg);
                    lineView1.setVisibility(View.GONE);
                    lineView2.setVisibility(View.GONE);
                }
            }
        }
        else// unread
        {
            if (mNotice.isCanReply() && mNotice.isReply())// can reply 可以回复
            {
                if (mNotice.isCanDelete())// 回复 带删除
                {
                    mRemoveBtn.setVisibility(View.VISIBLE);
                    mUnreadBtn.setVisibility(View.GONE);
                    mReplyBtn.setVisibility(View.VISIBLE);
                    mReplyBtn.setBackgroundResource(R.drawable.x_itemtop_bg);
                    mRemoveBtn.setBackgroundResource(R.drawable.x_itembottom_bg);
                    lineView1.setVisibility(View.GONE);
                    lineView2.setVisibility(View.VISIBLE);
                }
                else
                // 回复 不带删除
                {
                    mRemoveBtn.setVisibility(View.GONE);
                    mUnreadBtn.setVisibility(View.GONE);
                    mReplyBtn.setVisibility(View.VISIBLE);
                    mReplyBtn.setBackgroundResource(R.drawable.x_itemone_bg);
                    lineView1.setVisibility(View.GONE);
                    lineView2.setVisibility(View.GONE);
                }
            }
            else
            // can not reply 不能回复 "回复"按钮不显示
            {
                if (mNotice.isCanDelete())// 不带回复 带删除
                {
                    mRemoveBtn.setVisibility(View.VISIBLE);
                    mUnreadBtn.setVisibility(View.GONE);
                    mReplyBtn.setVisibility(View.GONE);
                    mRemoveBtn.setBackgroundResource(R.drawable.x_itemone_bg);
                    lineView1.setVisibility(View.GONE);
                    lineView2.setVisibility(View.GONE);
                }
                else// 不带回复 不带删除
                {
                    // With nothing allowed, only the cancel button stays visible.
                    mRemoveBtn.setVisibility(View.GONE);
                    mUnreadBtn.setVisibility(View.GONE);
                    mReplyBtn.setVisibility(View.GONE);
                    lineView1.setVisibility(View.GONE);
                    lineView2.setVisibility(View.GONE);
                }
            }
        }
    }

    private void initComponent()
    {
        Window window = this.getWindow();
        if (mOp == Gravity.TOP)
        {
            window.setGravity(Gravity.TOP);
            window.setWindowAnimations(R.style.mystyle_top);
        }
        else if (mOp == Gravity.LEFT)
        {
            window.setGravity(Gravity.LEFT);
            window.setWindowAnimations(R.style.mystyle_left);
        }
        else if (mOp == Gravity.RIGHT)
        {
            window.setGravity(Gravity.RIGHT);
            window.setWindowAnimations(R.style.mystyle_right);
        }
        else
        {
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.mystyle_bottom);
        }

        WindowManager.LayoutParams wl = window.getAttributes();

        wl.alpha = 0.95f; // 这句就是设置dialog透明度
        wl.dimAmount = 0.8f; // 这句是设置dialog灰暗度

        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;

        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); // 背景变暗

        cancelBtn = (Button) findViewById(R.id.dialog_btn_cancel);
        mReplyBtn = (Button) findViewById(R.id.dialog_btn_reply);
        mUnreadBtn = (Button) findViewById(R.id.dialog_btn_unread);
        mRemoveBtn = (Button) findViewById(R.id.dialog_btn_remove);

        lineView1 = findViewById(R.id.dialog_line1);
        lineView2 = findViewById(R.id.dialog_line2);

    }

    private void initEvent()
    {
        cancelBtn.setOnClickListener(this);
        mUnreadBtn.setOnClickListener(this);
        mReplyBtn.setOnClickListener(this);
        mRemoveBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        // Every branch falls through to dismiss(). Remove only opens a confirmation; the delete
        // starts only if the user confirms it.
        switch (v.getId())
        {
        case R.id.dialog_btn_remove:

            deleteNotice();

            break;
        case R.id.dialog_btn_unread:

            setUnReadNotice();

            dismiss();
            break;
        case R.id.dialog_btn_reply:

            ActivityUtil.toNoticeReplyActivity(mContext, mNoticeid);

            break;

        default:
            break;
        }
        dismiss();
    }

    /**
     * The confirmation is its own dialog on mContext, so it stays up after onClick dismisses this
     * menu.
     */
    protected void deleteNotice()
    {

        dialog = new SimbaAlertDialog(mContext, mContext.getString(R.string.remove_notice),
                new SimbaAlertDialog.ClearBtnOnClickListener() {

                    @Override
                    public void onClick()
                    {
                        removeNotice();
                    }
                });

        dialog.show();
    }

    private void removeNotice()
    {
        // A new task starts only when none exists or the last one is not RUNNING. A second
        // confirmation while a delete is in progress does nothing.
        if (removeTask == null || removeTask.getStatus() != AsyncTask.Status.RUNNING)
        {
            removeTask = new RemoveTask();
            removeTask.setListener(mRemoveTaskListener);
            TaskParams params = new TaskParams();
            removeTask.execute(params);
        }
    }

    private GenericTask unReadTask;

    protected void setUnReadNotice()
    {
        unReadNotice();
    }

    private void unReadNotice()
    {
        // The same guard as for removal: taps during a running unread request start no second
        // request.
        if (unReadTask == null || unReadTask.getStatus() != AsyncTask.Status.RUNNING)
        {
            unReadTask = new UnReadTask();
            unReadTask.setListener(mUnReadTaskListener);
            TaskParams params = new TaskParams();
            unReadTask.execute(params);
        }
    }

    /**
     * The server must confirm first. Only a response with code 200 changes local state. A null
     * response, another code, or an HttpException returns FAILED and leaves the notice as it was.
     */
    public class UnReadTask extends GenericTask
    {
        @Override
        public TaskResult _doInBackground(TaskParams... params)
        {
            if (mNotice != null)
            {
                try
                {
                    JSONObject json = NoticeCom.setUnReadNotice(mNotice.noticeId);
                    if (json != null)
                    {
                        if (JsonObjecthelper.getInt(json, "code") == 200)
                        {
                            // The notice is marked unread (0) and written back to the DAO. isLoad
                            // is cleared and the cached copy is replaced, so lists read the new
                            // state.
                            mNotice.isRead = 0;
                            DaoFactory.getInstance().getNoticeDao().insert(mNotice);
                            mNotice.isLoad = false;
                            NoticeCacheManager.getInstance().put(mNotice);
                            return TaskResult.OK;
                        }
                    }
                }
                catch (HttpException e)
                {
                    return TaskResult.FAILED;
                }
            }
            return TaskResult.FAILED;
        }
    }

    /**
     * On code 200 the notice is removed from the DAO, from the last-message preview, from the
     * notice cache and from NoticeData. Any other outcome returns FAILED.
     */
    public class RemoveTask extends GenericTask
    {
        @Override
        public TaskResult _doInBackground(TaskParams... params)
        {
            if (mNotice != null)
            {
                try
                {
                    JSONObject json = NoticeCom.deleteNotice(mNotice.noticeId);
                    if (json != null)
                    {
                        if (JsonObjecthelper.getInt(json, "code") == 200)
                        {
                            DaoFactory.getInstance().getNoticeDao().delete(mNotice.noticeId);

                            // Only type is set on this bean, to the notice contact type; no other
                            // field is filled before clearMsg.
                            ChatContactBean c = new ChatContactBean();
                            c.type = ChatContactBean.NOTICEMSGTYPE;
                            LastMsgCacheManager.getInstance().clearMsg(c);// 消除最新消息提示

                            NoticeCacheManager.getInstance().clear(mNotice.noticeId);
                            
                            NoticeData.getInstance().remove(mNotice);

                            return TaskResult.OK;
                        }

                        // Reached only when code is not 200. The server's "describe" text is kept
                        // on the task so the failure toast can show it.
                        removeTask.message = JsonObjecthelper.getString(json, "describe");
                    }
                }
                catch (HttpException e)
                {
                    return TaskResult.FAILED;
                }
            }
            return TaskResult.FAILED;
        }
    }

    public TaskListener mUnReadTaskListener = new TaskAdapter() {
        @Override
        public void onPostExecute(GenericTask task, TaskResult result)
        {
            if (TaskResult.OK == result)
            {
                // 成功
                NewDataToast.makeText(mContext, mContext.getString(R.string.set_success), false, 60, Gravity.CENTER).show();
            }
            else
            {
                NewDataToast.makeText(mContext, mContext.getString(R.string.modify_fail), false, 60, Gravity.CENTER).show();
            }
        }
    };

    /**
     * On success the host context must be an Activity, since onBackPressed() is called on it after
     * the toast.
     */
    public TaskListener mRemoveTaskListener = new TaskAdapter() {
        @Override
        public void onPostExecute(GenericTask task, TaskResult result)
        {
            if (TaskResult.OK == result)
            {
                // 成功
                NewDataToast.makeText(mContext, mContext.getString(R.string.remove_success), false, 60, Gravity.CENTER).show();
                ((Activity) mContext).onBackPressed();
            }
            else
            {
                // The server's reason is shown when there is one; otherwise the generic
                // remove_fail text is used.
                if (removeTask == null || TextUtil.isEmpty(removeTask.message))
                {
                    NewDataToast.makeText(mContext, mContext.getString(R.string.remove_fail), false, 60, Gravity.CENTER).show();
                }
                else
                {
                    NewDataToast.makeText(mContext, removeTask.message, false, 60, Gravity.CENTER).show();
                }
            }
        }
    };

}
