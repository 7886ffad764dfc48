/*
 * Lets the user look up one group by an exact key and send a request to join it. The search button
 * is enabled only while the key field has text. A search shows the progress area, runs the server
 * query on the shared thread pool, and passes the outcome back to the main thread through handler
 * as message 0 (a parsed group) or 1 (an empty reply or an error). The found group is kept in the
 * group field, which joinGroup reads to send a join request unless a local record shows the user
 * is already a member. A new search clears group first, so joining does nothing until a new result
 * arrives.
 */
package cn.calnotra.activity.group;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.calnotra.activity.base.SimbaHeaderActivity;
import cn.calnotra.application.SimbaApplication;
import cn.calnotra.bean.GroupBean;
import cn.calnotra.com.EOSCom;
import cn.calnotra.com.http.HttpException;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.im.com.AotImFeatureCom;
import cn.calnotra.image.SimbaImageLoader;
import cn.calnotra.util.NetWorkUtils;
import cn.calnotra.util.TextUtil;
import cn.calnotra.util.ToastUtils;
import cn.garvavan.activity.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索群组页面
 */
public class SearchGroupActivity extends SimbaHeaderActivity {
    protected static final String TAG = "SearchGroupActivity";
    /**
     * Obtained in initComponent from the key field's context and used only in onPause.
     */
    protected InputMethodManager imm; // 控制输入法

    protected ImageView searchBtn;
    protected EditText searchKeyEdit;

    protected LinearLayout groupLayout;
    protected ImageView faceImage;
    protected TextView synopsisText;
    protected TextView groupNameText;
    protected TextView createNameText;
    protected TextView gIdText;

    // 搜索状态页
    protected LinearLayout progressLayout;
    protected ProgressBar progressbar;
    protected LinearLayout noSearchResultLayout;

    // 其它按钮
    protected Button mJoinGroupBtn;

    /**
     * Result of the latest search: null before any search, while one is running and after a failed
     * parse; a bean with gid 0 counts as not found.
     */
    protected GroupBean group;

    /**
     * Shared by the search and join buttons and dispatched on the view id.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.searchgroup_btn_search:// 搜索
                    searchGroup();
                    break;
                case R.id.searchgroup_btn_joingroup:// 加入群
                    joinGroup();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searchgroup);
        // initComponent must run first, since initEvent and initComponentValue both use the views
        // it looks up.
        initComponent();
        initEvent();
        initComponentValue();
    }

    @Override
    protected void initComponent() {
        super.initComponent();
        searchBtn = (ImageView) findViewById(R.id.searchgroup_btn_search);
        groupLayout = (LinearLayout) findViewById(R.id.searchgroup_layout_userinfo);
        searchKeyEdit = (EditText) findViewById(R.id.searchgroup_edit_key);
        faceImage = (ImageView) findViewById(R.id.searchgroup_img_face);
        synopsisText = (TextView) findViewById(R.id.searchgroup_text_synopsis);
        groupNameText = (TextView) findViewById(R.id.searchgroup_text_name);
        createNameText = (TextView) findViewById(R.id.searchgroup_text_createName);
        gIdText = (TextView) findViewById(R.id.searchgroup_text_sign);
        progressLayout = (LinearLayout) findViewById(R.id.searchgroup_layout_progress);
        progressbar = (ProgressBar) findViewById(R.id.searchgroup_progressbar);
        noSearchResultLayout = (LinearLayout) findViewById(R.id.searchgroup_layout_nosearchresult);
        mJoinGroupBtn = (Button) findViewById(R.id.searchgroup_btn_joingroup);

        mTitleText.setText(getString(R.string.search_group));

        imm = (InputMethodManager) searchKeyEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * 更新组件的初始值
     */
    @Override
    protected void initComponentValue() {
        super.initComponentValue();
        // Starts with the result, progress and no-result areas hidden; each finished search then
        // leaves either the result area or the no-result area shown.
        groupLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.GONE);
        progressbar.setVisibility(View.GONE);
        noSearchResultLayout.setVisibility(View.GONE);
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        searchBtn.setOnClickListener(mOnClickListener);
        mJoinGroupBtn.setOnClickListener(mOnClickListener);
        // Disabled until the field holds text; afterTextChanged then enables or disables it after
        // every edit, using TextUtil.isEmpty on the current text.
        searchBtn.setEnabled(false);
        searchKeyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                if (arg0 == null || TextUtil.isEmpty(arg0.toString())) {
                    searchBtn.setEnabled(false);
                } else {
                    searchBtn.setEnabled(true);
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // 关闭软键盘
        if (imm != null && searchKeyEdit.getWindowToken() != null) {
            imm.hideSoftInputFromWindow(searchKeyEdit.getWindowToken(), 0);
        }
    }

    @Override
    protected void onRightBtnClick() {
        super.onRightBtnClick();
        // The header's right button runs the same join as the join button.
        joinGroup();
    }

    protected void joinGroup() {
        // With no result yet, or while a search is running and group has been cleared, the call
        // does nothing.
        if (group != null) {
            GroupBean groupTemp = DaoFactory.getInstance().getGroupDao().searchById(group.gid);
            // A stored group with this id means membership already exists, so only a toast is
            // shown.
            if (groupTemp != null && groupTemp.gid == group.gid) {
                ToastUtils.display(this, getString(R.string.you_already_are_the_members_of_the_group));
            } else {
                // Sends the group's picture, id, name, tdbs value and creator details together
                // with the current user's identity from GlobalVarData; the outcome is not awaited,
                // and the toast only says the request was sent.
                AotImFeatureCom.canIJoinToTribe(
                        group.pic,
                        group.gid,
                        group.groupName,
                        group.tdbs,
                        group.createSimbaId,
                        group.createName,
                        group.createUserId,
                        GlobalVarData.getInstance().getCurrentSimbaId(),
                        GlobalVarData.getInstance().getCurrentUserName(),
                        GlobalVarData.getInstance().getCurrentUserId());
                ToastUtils.display(this, R.string.your_request_has_been_sent_to_join_group_is_waiting_for_the_other_party);
            }
        }
    }

    /**
     * 搜索群
     */
    protected void searchGroup() {
        final String key = searchKeyEdit.getText().toString();
        // Network availability is checked before the key, so an offline tap shows a toast even
        // when the field is empty.
        if (!NetWorkUtils.isAvailable(this)) {
            ToastUtils.display(this, R.string.network_disconnect);
            return;
        }
        // An empty key does nothing; the search button is normally disabled in that case anyway.
        if (!TextUtil.isEmpty(key)) {
            // Clearing group first stops joinGroup from acting on the previous result while the
            // new search runs.
            group = null;
            groupLayout.setVisibility(View.GONE);
            // Hides the header's right button, which also triggers joinGroup.
            mRightBtn.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
            progressbar.setVisibility(View.VISIBLE);
            noSearchResultLayout.setVisibility(View.GONE);

            // 发起搜索群请求
            SimbaApplication.simbaThreadpool.execute(new Runnable() {

                @Override
                public void run() {
                    try {
                        // Runs off the main thread, so all view updates wait for handler; a
                        // non-empty reply is parsed into group and posts 0, while an empty reply
                        // posts 1.
                        final String str = EOSCom.searchExactGroup(key);

                        if (!TextUtil.isEmpty(str)) {
                            group = new GroupBean(new JSONObject(str));
                            handler.sendEmptyMessage(0);
                        } else {
                            handler.sendEmptyMessage(1);
                        }

                    } catch (HttpException e) {
                        // Network failures and parse failures both end in message 1, which shows
                        // the no-result area.
                        e.printStackTrace();
                        handler.sendEmptyMessage(1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(1);
                    }
                }
            });
        }
    }

    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: // 搜索群成功
                    // A reply that parsed but carries gid 0 is handled like a failed search.
                    if (group == null || group.gid == 0) {
                        searchGroupFail();
                        return;
                    }
                    searchGroupSuccee();
                    break;
                case 1: // 搜索群失败
                    searchGroupFail();
                    break;
            }
        }

    };

    /**
     * 搜索群成功
     */
    public void searchGroupSuccee() {
        // Shows the result area and hides the progress spinner; the no-result area has stayed
        // hidden since the search started.
        ToastUtils.display(this, getString(R.string.find_success));
        groupLayout.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.GONE);
        progressbar.setVisibility(View.GONE);

        if (group != null) {
            SimbaImageLoader.displayGroupSystemIcon(faceImage, group.pic);
            // Name, synopsis and creator pass through TextUtil.getFliteStr before display, and the
            // id is wrapped in parentheses, so gid 1024 shows as (1024).
            groupNameText.setText(TextUtil.getFliteStr(group.groupName));
            gIdText.setText("(" + group.gid + ")");
            synopsisText.setText(TextUtil.getFliteStr(group.synopsis));
            createNameText.setText(TextUtil.getFliteStr(group.createName));
        }

    }

    /**
     * 搜索群失败
     */
    public void searchGroupFail() {
        // Any earlier result was hidden when the search started, so only the no-result area is
        // left visible.
        progressLayout.setVisibility(View.GONE);
        progressbar.setVisibility(View.GONE);
        noSearchResultLayout.setVisibility(View.VISIBLE);
    }
}
