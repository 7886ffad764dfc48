/*
 * Shows the company organization in a pull-to-refresh list that switches among four modes (tree,
 * edit, all users, online users) through the static OrganizationAdapter.module. The node lists
 * live in the TreeNodeData singleton. Rebuilds run on SimbaApplication.simbaThreadpool and post
 * message codes to the handler, which swaps the adapter list and updates the add-department guide
 * on the main thread. Pull-to-refresh starts an OrganizationManager download, allowed once per
 * minute unless the update flag is set, and the load callbacks close the refresh indicator and
 * reload the list. Managers (static isManager) also get a long-press menu on departments and extra
 * popup actions, including department deletion, whose success clears local data and reruns
 * onStart.
 */
package cn.calnotra.activity.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.calnotra.activity.MainActivity;
import cn.calnotra.activity.operateorg.SimbaHeaderOrgActivity;
import cn.calnotra.adapter.OrganizationAdapter;
import cn.calnotra.application.SimbaApplication;
import cn.calnotra.bean.ChatContactBean;
import cn.calnotra.bean.CompanyBean;
import cn.calnotra.bean.SearchResultBean;
import cn.calnotra.bean.TreeNodeBean;
import cn.calnotra.cache.DepartCacheManager;
import cn.calnotra.data.ChatContactData;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.data.TreeNodeData;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.dialog.DialogToolOrg;
import cn.calnotra.dialog.custom.LoadingProgressDialogBuilder;
import cn.calnotra.im.status.ImStatusCacheManager;
import cn.calnotra.lib.ActivityHelper;
import cn.calnotra.lib.ActivityProxy;
import cn.calnotra.lib.ajax.Ajax;
import cn.calnotra.lib.ajax.OnErrorListener;
import cn.calnotra.lib.ajax.OnSuccessListener;
import cn.calnotra.lib.ajax.Response;
import cn.calnotra.lib.httpinterface.EosToastStringTool;
import cn.calnotra.lib.httpinterface.ismanager.JudgeManagerControl;
import cn.calnotra.lib.httpinterface.ismanager.JudgeManagerParser;
import cn.calnotra.lib.httpinterface.ismanager.JudgeManagerResponseModel;
import cn.calnotra.lib.httpinterface.modifydepartment.DeleteDepartmentData;
import cn.calnotra.lib.httpinterface.modifydepartment.ModifyDepartmentCotrol;
import cn.calnotra.lib.httpinterface.modifydepartment.ModifyDepartmentParser;
import cn.calnotra.manager.CommonDepartManager;
import cn.calnotra.manager.OrganizationManager;
import cn.calnotra.manager.TreeNodeManager;
import cn.calnotra.util.ActivityUtil;
import cn.calnotra.util.NetWorkUtils;
import cn.calnotra.util.OpenChatActivityUtil;
import cn.calnotra.util.SharePrefs;
import cn.calnotra.util.TextUtil;
import cn.calnotra.util.ToastUtils;
import cn.calnotra.view.FunPopup;
import cn.calnotra.view.NewDataToast;
import cn.garvavan.activity.R;

import com.cn.rallalin.GenericTask;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;

/**
 * Besides being a fragment, it is the refresh listener for the list, the click listener for its
 * header views, the ActivityProxy that exposes actHelper, and the success and error listener for
 * the department-delete request.
 */
public class OrganizationFragment extends MainBaseFragment implements PullToRefreshBase.OnRefreshListener, View.OnClickListener, ActivityProxy, OnErrorListener, OnSuccessListener {
    /**
     * Replaced by each newInstance call, so it refers to the most recently created fragment.
     */
    private static OrganizationFragment instance;
    /**
     * Handler code that turns on the list's refreshing indicator, but only if OrganizationManager
     * still reports a load in progress when the message arrives.
     */
    static final int LOADING = 100;
    /**
     * Handler code that scrolls the list to currentTreeNode.position.
     */
    protected static final int SCROLL = 12;
    /**
     * Request id passed to getDelteDepData; onSuccess and onError compare response ids with it and
     * ignore any other response.
     */
    private final int AJAXID_delete = 0;
    /**
     * Static, so every instance shares it; it gates the guide layout, the long-press department
     * menu and the admin popup list.
     */
    public static Boolean isManager = false;
    protected RelativeLayout headerBarLayout;
    protected TextView mTitleTextView;
    private ImageView unitChatImage;
    private ImageView unitImage;
    protected PullToRefreshListView mListView;
    protected OrganizationAdapter mAdapter;
    private ArrayList<SearchResultBean> mSearchList;
    private GenericTask mSearchListTask;
    private ImageView noSearchResultImg;
    private LinearLayout mLoadingLayout;
    private LinearLayout containLayout;
    private LinearLayout updateOrganizationLayout;
    /**
     * Used only as the starting value of judge_maxTimes.
     */
    final static int JUDGE_MANAGER = 5;
    // 提示数据已是最新的
    protected boolean isShowToast = false;
    /**
     * Reset to 0 in onCreateView and incremented on each accepted pull-to-refresh; when it already
     * equals 10 (the 11th accepted refresh since the view was created), the org-update preference
     * is set for the current user.
     */
    private int count = 0;
    /**
     * True while an all-user or online-user rebuild runs on the pool; set on the main thread and
     * cleared by the worker after it posts its result message.
     */
    private boolean lock = false;
    /**
     * 管理权限请求
     */
    JudgeManagerParser judge_parser;
    JudgeManagerControl judge_control;
    Ajax judge_ajax;
    JudgeManagerResponseModel judge_model;
    /**
     * Copied into judge_times here and again after each accepted refresh.
     */
    private final int judge_maxTimes = JUDGE_MANAGER;
    int judge_times = judge_maxTimes;

    protected ViewGroup guidLayout;
    protected Button mAddDepartBtn, mAddMemberBtn;

    /**
     * displayDialogFalg is set by rightImgClick1 to record whether the stored user total exceeds
     * 500.
     */
    private LoadingProgressDialogBuilder pdialog = null;
    private boolean displayDialogFalg = false;

    /**
     * Builds a fresh fragment and records it in the static instance field.
     */
    public static OrganizationFragment newInstance() {
        instance = new OrganizationFragment();
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper drives the progress layer during department deletion, is handed out by
        // getHelper and is released in onDestroy.
        actHelper = new ActivityHelper(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_organization, container, false);
        initComponent(view);
        initEvent();

        // Code 2 is SEARCH_COMPLETE, so 300 ms after the view is built the handler reruns
        // setAdapterList(false) and then showGuidLayout.
        handler.sendEmptyMessageDelayed(2, 300);
        count = 0;

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start and also after a successful delete, reapplying the mode's header
        // buttons and reloading the list for the current mode.
        containLayout.setVisibility(View.VISIBLE);
        initComponentValue();
        setAdapterList(false);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws with whatever lists TreeNodeData already holds, then shows or hides the update
        // prompt and refreshes the title counts.
        refreshAdapterList();
        refreshUserData();
        receiveChatMsg();
        setBarTitle(TreeNodeData.getInstance().currentTreeNode);
        // A download that is still running gets its indicator back after 1 s; otherwise any
        // indicator left from an earlier pull is closed.
        if (OrganizationManager.getInstance().isLoading()) {
            handler.sendEmptyMessageDelayed(LOADING, 1000);
        } else {
            mListView.onRefreshComplete();
        }
    }

    @Override
    protected void rightBtnClick() {
        // The confirm button in edit mode returns to tree mode. Both modes show the same tree
        // list, so a redraw is enough and no setList call is needed.
        OrganizationAdapter.module = OrganizationAdapter.NORMALMODULE;
        mAdapter.notifyDataSetChanged();
        unitChatImage.setVisibility(View.VISIBLE);
        mRightBtn.setVisibility(View.GONE);
        mRightImg1.setVisibility(View.GONE);
        mRightImg2.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initComponent(View view) {
        super.initComponent(view);
        mListView = (PullToRefreshListView) view.findViewById(R.id.organization_list);
        unitImage = (ImageView) view.findViewById(R.id.organization_img_unit);
        mTitleTextView = (TextView) view.findViewById(R.id.organization_text_title);
        headerBarLayout = (RelativeLayout) view.findViewById(R.id.organization_layout_headerbar);
        unitChatImage = (ImageView) view.findViewById(R.id.organization_img_headerbar_chat);
        containLayout = (LinearLayout) view.findViewById(R.id.organization_layout_contain);
        noSearchResultImg = (ImageView) view.findViewById(R.id.searchlayout_img_nosearchresult);
        updateOrganizationLayout = (LinearLayout) view.findViewById(R.id.organization_layout_update_prompt);
        mLoadingLayout = (LinearLayout) view.findViewById(R.id.organization_layout_loading);

        mAdapter = new OrganizationAdapter(getActivity());
        mListView.getRefreshableView().setCacheColorHint(Color.TRANSPARENT);
        mHeaderView.setBackgroundResource(R.drawable.bottom_dialog_bg);

        mListView.setAdapter(mAdapter);
        mTitleText.setText(R.string.organization_structure);
        mLeftBtn.setVisibility(View.VISIBLE);

        // 右边第2个按钮
        mRightImg2.setVisibility(View.VISIBLE);
        // 右边确定按钮
        mRightBtn.setVisibility(View.GONE);

        setTitleText(TreeNodeData.getInstance().currentTreeNode);
        mAdapter.notifyDataSetChanged();
        mUnitRbt.setChecked(true);
        fragmentid = MainActivity.UNIT_FRAGMENT_ID;
        // With no tree nodes yet, the tree is built on the pool; message 0 (LOAD_COMPLETE) then
        // updates the title and redraws on the main thread.
        if ((TreeNodeData.getInstance().getTreeNodes() == null) || (TreeNodeData.getInstance().getTreeNodes().size() == 0)) {
            SimbaApplication.simbaThreadpool.execute(new Runnable() {

                @Override
                public void run() {
                    TreeNodeData.getInstance().initCompanyTreeNodes();
                    handler.sendEmptyMessage(0);
                }
            });
        }

        guidLayout = (ViewGroup) view.findViewById(R.id.org_guid_layout);
        mAddDepartBtn = (Button) view.findViewById(R.id.org_btn_add_depart);
        mAddMemberBtn = (Button) view.findViewById(R.id.org_btn_add_member);
    }

    /**
     * Unlike setAdapterList, it ignores the lock and starts no rebuild, so the all-user and online
     * modes redisplay whatever lists were last built.
     */
    public void refreshAdapterList() {
        // NORMALMODULE and EDITKODULE both show the tree nodes; the other two modes show their own
        // prebuilt lists.
        switch (OrganizationAdapter.module) {
        case OrganizationAdapter.NORMALMODULE:
            mAdapter.setList(TreeNodeData.getInstance().getTreeNodes());
            break;
        case OrganizationAdapter.EDITKODULE:
            mAdapter.setList(TreeNodeData.getInstance().getTreeNodes());
            break;
        case OrganizationAdapter.ALLUSERS:
            mAdapter.setList(TreeNodeData.getInstance().allTreeNodes);
            break;
        case OrganizationAdapter.ONLINEUSERS:
            mAdapter.setList(TreeNodeData.getInstance().onlineTreeNodes);
            break;
        }
        mAdapter.notifyDataSetChanged();

        showGuidLayout();
    }

    /*
     * 显示添加部门与员工引导布局
     */
    protected void showGuidLayout() {
        guidLayout.setVisibility(View.GONE);
        if (!isManager) {
            return;
        }
        if ((TreeNodeData.getInstance().currentTreeNode == null) || (TreeNodeData.getInstance().currentTreeNode.treeChildNodeList == null) || (TreeNodeData.getInstance().currentTreeNode.treeChildNodeList.size() == 0)
                || ((TreeNodeData.getInstance().currentTreeNode.treeChildNodeList.size() == 1) && (TreeNodeData.getInstance().currentTreeNode.treeChildNodeList.get(0).type == 1))) {
            guidLayout.setVisibility(View.VISIBLE);
            CompanyBean cbean = DaoFactory.getInstance().getCompanyDao().search();
            if ((cbean == null) || (cbean.id == 0)) {
                mAddDepartBtn.setVisibility(View.GONE);
                mAddMemberBtn.setVisibility(View.GONE);
            } else {
                mAddDepartBtn.setVisibility(View.VISIBLE);
                mAddMemberBtn.setVisibility(View.VISIBLE);
            }
        } else {
            if (TreeNodeData.getInstance().currentTreeNode == null) {
                guidLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * While the lock is held the call does nothing, so a second request made during a rebuild is
     * dropped. With isShowPrompt true, the list is hidden and the loading layout appears unless
     * the guide is on screen. The worker rebuilds allTreeNodes and posts 1001.
     */
    public void switchAllUser(boolean isShowPrompt) {
        if (!lock) {
            lock = true;
            if (isShowPrompt) {
                if (!guidLayout.isShown()) {
                    mLoadingLayout.setVisibility(View.VISIBLE);
                }
                mListView.setVisibility(View.GONE);
            }
            SimbaApplication.simbaThreadpool.execute(new Runnable() {
                @Override
                public void run() {
                    TreeNodeData.getInstance().getAllTreeNodes();
                    handler.sendEmptyMessage(1001);
                    // Cleared only after the message is queued, so a call made between the post
                    // and this line is still refused.
                    lock = false;
                }
            });
        }

    }

    /**
     * Same flow as switchAllUser, but it rebuilds onlineTreeNodes and posts 1002.
     */
    public void switchOnlineUser(boolean isShowPrompt) {
        if (!lock) {
            lock = true;
            if (isShowPrompt) {
                if (!guidLayout.isShown()) {
                    mLoadingLayout.setVisibility(View.VISIBLE);
                }
                mListView.setVisibility(View.GONE);
            }
            SimbaApplication.simbaThreadpool.execute(new Runnable() {

                @Override
                public void run() {
                    TreeNodeData.getInstance().getOnlineTreeNode();
                    handler.sendEmptyMessage(1002);
                    lock = false;
                }
            });
        }

    }

    public boolean checkLock() {
        return lock;
    }

    /**
     * Returns false only in EDITKODULE while a rebuild holds the lock. The ALL and ONLINE modes
     * return true even when the switch call was skipped because of the lock.
     */
    public boolean setAdapterList(boolean isShowPrompt) {
        // In tree mode, a held lock leaves the loading layout and the list as they are; the
        // rebuild's own message restores the list visibility later.
        switch (OrganizationAdapter.module) {
        case OrganizationAdapter.NORMALMODULE:
            if (!checkLock()) {
                mLoadingLayout.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                mAdapter.setList(TreeNodeData.getInstance().getTreeNodes());
                mAdapter.notifyDataSetChanged();
            }
            break;
        case OrganizationAdapter.EDITKODULE:
            if (!checkLock()) {
                mAdapter.setList(TreeNodeData.getInstance().getTreeNodes());
                mAdapter.notifyDataSetChanged();
            } else {
                return false;
            }

            break;
        case OrganizationAdapter.ALLUSERS:

            switchAllUser(isShowPrompt);

            break;
        case OrganizationAdapter.ONLINEUSERS:

            switchOnlineUser(isShowPrompt);

            break;
        }

        return true;
    }

    /**
     * Starts the organization download for the current user; both pull-to-refresh and the update
     * prompt call it without waiting here.
     */
    protected void initTreeNodeData() {
        OrganizationManager.getInstance().downLoadOrgData(GlobalVarData.getInstance().getCurrentUserId());
    }

    @Override
    public void loadCompanySuccee() {
        OrganizationManager.getInstance().reSetStart();
        TreeNodeData.getInstance().initCompanyTreeNodes();
        setAdapterList(false);
        mAdapter.notifyDataSetChanged();
        setTitleText(TreeNodeData.getInstance().currentTreeNode);
        mListView.onRefreshComplete();
        if (isShowToast) {
            NewDataToast.makeText(mContext, getString(R.string.refresh_finish), true).show();
        }

        showGuidLayout();

    }

    @Override
    public void noNewOrgVersion() {
        super.noNewOrgVersion();
        mListView.onRefreshComplete();
    }

    @Override
    public void loadCompanyStart() {
        super.loadCompanyStart();
        handler.sendEmptyMessageDelayed(LOADING, 100);
    }

    @Override
    public void receiveChatMsg() {
        super.receiveChatMsg();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }

    }

    /**
     * A null node leaves the title unchanged and an empty name clears it; otherwise it shows the
     * filtered name, the value from ImStatusCacheManager.getDepartNode for the department, and
     * userCount. For example, name Sales, a lookup of 3 and userCount 10 give "Sales(3/10)".
     */
    public void setTitleText(TreeNodeBean treeNode) {
        if (treeNode == null) {
            return;
        }
        if (TextUtil.isEmpty(treeNode.nodeName))
            mTitleTextView.setText("");
        else
            mTitleTextView.setText(String.format("%s(%s/%s)", TextUtil.getFliteStr(treeNode.nodeName), ImStatusCacheManager.getInstance().getDepartNode(treeNode.departId), treeNode.userCount));
    }

    /**
     * Code 0 is also the message posted after the initial tree build in initComponent.
     */
    protected final static int LOAD_COMPLETE = 0;

    /**
     * Code 2 is the delayed message posted in onCreateView.
     */
    protected static final int SEARCH_COMPLETE = 2;

    protected static final int REFRESH_COMPLETE = 3;

    protected static final int CANNOT_REFRESH = 4;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case LOAD_COMPLETE:
                setTitleText(TreeNodeData.getInstance().currentTreeNode);
                mAdapter.notifyDataSetChanged();
                break;
            case SEARCH_COMPLETE:

                setAdapterList(false);
                break;
            case REFRESH_COMPLETE:
                // 刷新完成
                mListView.onRefreshComplete();
                break;
            case CANNOT_REFRESH:
                // 刷新完成
                mListView.onRefreshComplete();
                ToastUtils.display(getActivity(), R.string.please_refresh_wait);
                break;
            case LOADING:
                if (OrganizationManager.getInstance().isLoading()) {
                    mListView.setRefreshing();
                }
                break;
            case SCROLL:
                if (TreeNodeData.getInstance().currentTreeNode != null) {
                    // 滑动到执行位置
                    mListView.getRefreshableView().setSelection(TreeNodeData.getInstance().currentTreeNode.position);
                }
                break;
            // The mode may have changed while the worker ran, so allTreeNodes is applied only if
            // the mode is still ALLUSERS; the loading layout is hidden and the list shown either
            // way.
            case 1001: {
                mLoadingLayout.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                if (OrganizationAdapter.module == OrganizationAdapter.ALLUSERS) {
                    mAdapter.setList(TreeNodeData.getInstance().allTreeNodes);
                    mAdapter.notifyDataSetChanged();
                } else {
                    return;
                }
            }
                break;
            // Same rule as 1001, for the online list and ONLINEUSERS.
            case 1002: {
                mLoadingLayout.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                if (OrganizationAdapter.module == OrganizationAdapter.ONLINEUSERS) {
                    mAdapter.setList(TreeNodeData.getInstance().onlineTreeNodes);
                    mAdapter.notifyDataSetChanged();
                } else {
                    return;
                }
            }
                break;
            default:
                break;
            }

            showGuidLayout();
        }
    };

    /**
     * True while an online rebuild started by userStatusChange is queued or running.
     */
    boolean isStart = false;

    @Override
    public void userStatusChange(int userid) {
        switch (OrganizationAdapter.module) {
        case OrganizationAdapter.ONLINEUSERS:
            // Avoids queuing another online-list rebuild while one is running. The flag is set
            // before queuing and cleared inside the worker.
            if (!isStart) {
                isStart = true;
                SimbaApplication.simbaThreadpool.execute(new Runnable() {

                    @Override
                    public void run() {
                        TreeNodeData.getInstance().getOnlineTreeNode();
                        isStart = false;
                        handler.sendEmptyMessage(1002);
                    }
                });
            }
            break;
        }
        mAdapter.notifyDataSetChanged();
        setBarTitle(TreeNodeData.getInstance().currentTreeNode);
    }

    /**
     * Uses the same null, empty-name and "name(value/userCount)" rules as setTitleText.
     */
    public void setBarTitle(TreeNodeBean treeNode) {
        if (treeNode == null) {
            return;
        }
        if (TextUtil.isEmpty(treeNode.nodeName))
            mTitleTextView.setText("");
        else
            mTitleTextView.setText(String.format("%s(%s/%s)", TextUtil.getFliteStr(treeNode.nodeName), ImStatusCacheManager.getInstance().getDepartNode(treeNode.departId), treeNode.userCount));
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        // The list keeps one scroll listener, so the one set further below takes the place of this
        // one.
        mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The pull-to-refresh list puts its header at position 0, so row 1 maps to adapter
                // item 0.
                Object object = mAdapter.getItem(arg2 - 1);
                if (object != null) {
                    TreeNodeBean treeNode = (TreeNodeBean) object;
                    switch (treeNode.type) {
                    case TreeNodeBean.DEPARTNODETYPE:// 部门
                        // Collapse is given the raw list position arg2, while both expand paths
                        // below are given arg2 - 1.
                        if (treeNode.isExpanded) {
                            TreeNodeManager.setCollNode(treeNode, mAdapter.getList(), arg2);
                        } else {

                            if (treeNode.isAddChildNodeByDB) {
                                // 对于根节点，需要做特殊处理，不能用TreeNodeManager.addChildNode这个函数
                                if (treeNode.showLevel == 1) {
                                    // A root department with users or child departments becomes
                                    // the new current node; the first visible row is passed to
                                    // initTreeNode, and the list jumps to the top of the new
                                    // node's list.
                                    if ((treeNode.userCount > 0) || (treeNode.getChildNode() > 0)) {
                                        TreeNodeData.getInstance().initTreeNode(treeNode, mListView.getRefreshableView().getFirstVisiblePosition());
                                        setTitleText(treeNode);

                                        mAdapter.setList(TreeNodeData.getInstance().getTreeNodes());
                                        mListView.getRefreshableView().setSelection(0);
                                    }
                                } else {
                                    // Lower-level nodes that load their children from the database
                                    // expand in place at their adapter index.
                                    TreeNodeManager.addChildNodeByDB(treeNode, mAdapter.getList(), arg2 - 1);
                                }
                            } else {
                                TreeNodeManager.addChildNode(treeNode, mAdapter.getList(), arg2 - 1);
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                        break;
                    case TreeNodeBean.USERNODETYPE:// 成员
                        // Member rows open a one-to-one chat with that user.
                        OpenChatActivityUtil.openChatActivityByUser(treeNode.userId, getActivity());
                        break;
                    }
                }
            }
        });

        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Only managers get the modify menu, and only for department rows; the method
                // returns false, leaving the event unconsumed.
                if (isManager) {
                    Object object = mAdapter.getItem(position - 1);
                    if (object != null) {
                        TreeNodeBean treeNode = (TreeNodeBean) object;
                        switch (treeNode.type) {
                        case TreeNodeBean.DEPARTNODETYPE:// 部门
                            DialogToolOrg.createDialogModifyMenu(OrganizationFragment.this, treeNode);
                            break;
                        }
                    }
                }
                return false;
            }
        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Not paused during scrolls, paused on flings; every event also goes to the pause
            // listener from DepartCacheManager.
            PauseOnScrollListener mPauseOnScrollListener = new PauseOnScrollListener(ImageLoader.getInstance(), false, true);

            @Override
            public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
                mPauseOnScrollListener.onScroll(arg0, arg1, arg2, arg3);
                DepartCacheManager.getInstance().getPauseOnScrollListener().onScroll(arg0, arg1, arg2, arg3);
            }

            @Override
            public void onScrollStateChanged(AbsListView arg0, int arg1) {
                mPauseOnScrollListener.onScrollStateChanged(arg0, arg1);
                DepartCacheManager.getInstance().getPauseOnScrollListener().onScrollStateChanged(arg0, arg1);

            }
        });
        // These views all go to onClick, which dispatches on the view id.
        headerBarLayout.setOnClickListener(this);
        unitChatImage.setOnClickListener(this);
        unitImage.setOnClickListener(this);
        mAddDepartBtn.setOnClickListener(this);
        mAddMemberBtn.setOnClickListener(this);
        updateOrganizationLayout.setOnClickListener(this);
        mListView.setOnRefreshListener(this);
    }

    @Override
    protected void initComponentValue() {
        super.initComponentValue();
        if ((TreeNodeData.getInstance().getTreeNodes() != null) && (TreeNodeData.getInstance().getTreeNodes().size() > 0)) {
            setTitleText(TreeNodeData.getInstance().currentTreeNode);
        }
        if (OrganizationAdapter.module == OrganizationAdapter.EDITKODULE) {
            mAdapter.setList(TreeNodeData.getInstance().getTreeNodes());
            unitChatImage.setVisibility(View.INVISIBLE);
            mRightBtn.setVisibility(View.VISIBLE);
            mRightImg1.setVisibility(View.GONE);
            mRightImg2.setVisibility(View.GONE);
        } else {
            unitChatImage.setVisibility(View.VISIBLE);
            mRightBtn.setVisibility(View.GONE);
            mRightImg2.setVisibility(View.VISIBLE);
        }
        showGuidLayout();
    }

    /**
     * With a parent node, it moves up, reloads and posts SCROLL after 200 ms so the selection is
     * applied after the new list is set. At the top, it opens the department chat, but only for a
     * non-zero departId.
     */
    protected void headerbarClick() {
        TreeNodeBean treeNode = TreeNodeData.getInstance().currentTreeNode;
        if (treeNode == null) {
            return;
        }
        if (treeNode.parentNode != null) {
            TreeNodeData.getInstance().setParentTreeNode();
            setTitleText(TreeNodeData.getInstance().currentTreeNode);
            setAdapterList(false);
            mAdapter.notifyDataSetChanged();
            handler.sendEmptyMessageDelayed(SCROLL, 200);
        } else {
            if (treeNode.departId != 0) {
                // 打开部门聊天
                OpenChatActivityUtil.openChatActivityByDepart(treeNode.departId, treeNode.nodeName, getActivity());
            }
        }
    }

    /**
     * 60,000 ms minimum gap between accepted refreshes unless the update flag is set.
     */
    final int INTERVAL_TIME = 1000 * 60;// 1分钟

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        if (!NetWorkUtils.isAvailable(getActivity())) {
            ToastUtils.display(getActivity(), R.string.network_disconnect);
            handler.sendEmptyMessageDelayed(REFRESH_COMPLETE, 100);
        } else {
            if (!OrganizationManager.getInstance().isLoading()) {
                hideUpdateOrganizationLayout();
                if (!GlobalVarData.getInstance().updateOrg && ((System.currentTimeMillis() - GlobalVarData.getInstance().preDownloadRefreshOrgTime) < INTERVAL_TIME)) {
                    handler.sendEmptyMessageDelayed(CANNOT_REFRESH, 100);
                } else {
                    // The time is recorded and the flag cleared before the download starts, so the
                    // next pull inside the minute is throttled.
                    GlobalVarData.getInstance().preDownloadRefreshOrgTime = System.currentTimeMillis();
                    GlobalVarData.getInstance().updateOrg = false;
                    if (count == 10) {
                        SharePrefs.setOrgUpdate(GlobalVarData.getInstance().getCurrentUserId(), true);
                    }
                    count++;
                    initTreeNodeData();
                    // 更新刷新头部布局的时间
                    String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                    // Makes loadCompanySuccee show the finished toast for refreshes the user
                    // started.
                    isShowToast = true;
                    // Each accepted refresh also restarts the manager-rights check and resets its
                    // retry counter.
                    requestJudgeManager();

                    judge_times = judge_maxTimes;
                }
            }
        }
    }

    /**
     * Checking isShown first means views that are not on screen keep their visibility value.
     */
    public void hideUpdateOrganizationLayout() {
        if (updateOrganizationLayout.isShown()) {
            updateOrganizationLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void refreshUserData() {
        super.refreshUserData();

        if (GlobalVarData.getInstance().updateOrg) {
            updateOrganizationLayout.setVisibility(View.VISIBLE);
        } else {
            updateOrganizationLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void loadCompanyFinish() {
        super.loadCompanyFinish();
        mListView.onRefreshComplete();
        setAdapterList(false);

        refreshUserData();

    }

    @Override
    public void loadCompanyFail() {
        super.loadCompanyFail();
        mListView.onRefreshComplete();
        setAdapterList(false);
    }

    public void toggleModule() {
        // Flips between EDITKODULE and NORMALMODULE. From ALLUSERS or ONLINEUSERS it always
        // goes to EDITKODULE.
        OrganizationAdapter.module = OrganizationAdapter.module == OrganizationAdapter.EDITKODULE ? OrganizationAdapter.NORMALMODULE : OrganizationAdapter.EDITKODULE;
        mAdapter.notifyDataSetChanged();
        // In EDITKODULE the department chat icon and right image are hidden, and the confirm
        // button is shown.
        if (OrganizationAdapter.module == OrganizationAdapter.EDITKODULE) {
            // Edit mode always shows the tree list, even when the all-user or online list was on
            // screen.
            mAdapter.setList(TreeNodeData.getInstance().getTreeNodes());
            unitChatImage.setVisibility(View.INVISIBLE);
            mRightBtn.setVisibility(View.VISIBLE);
            mRightImg1.setVisibility(View.GONE);
            mRightImg2.setVisibility(View.GONE);
        } else {
            unitChatImage.setVisibility(View.VISIBLE);
            mRightBtn.setVisibility(View.GONE);
            mRightImg2.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void rightImgClick1() {
        containLayout.setVisibility(containLayout.isShown() ? View.GONE : View.VISIBLE);
        noSearchResultImg.setVisibility(View.GONE);
        int total = DaoFactory.getInstance().getUnitUserInfoDao().getUserTotal();
        if (total > 500) {
            displayDialogFalg = true;
        } else {
            displayDialogFalg = false;
        }
    }

    @Override
    protected void rightImgClick2() {
        String[] arrays;
        int[] res;
        FunPopup.OrgFunOper orgFunOper;

        if (isManager) {// 管理员权限列表
            arrays = getActivity().getResources().getStringArray(R.array.orgfuns_admin);
            // Icons are in the same order as R.array.orgfuns_admin, matching positions 0 to 6
            // below.
            res = new int[] { R.drawable.icon_unit_maintain_bg, R.drawable.icon_add_depart_bg, R.drawable.icon_add_unitmember_bg, R.drawable.icon_delete_unitmember_bg, R.drawable.icon_unitlistdisplay_bg, R.drawable.icon_unitlistdisplay_online_bg,
                    R.drawable.icon_unit_tree_bg };
            orgFunOper = new FunPopup.OrgFunOper() {

                @Override
                public void onSelectFun(int position) {
                    switch (position) {
                    case 0:
                        ActivityUtil.toCreateOrgActivity(getActivity());
                        break;

                    case 1:
                        CompanyBean cbean = DaoFactory.getInstance().getCompanyDao().search();
                        // Adding a department needs a stored company with a non-zero id; otherwise
                        // the choice does nothing.
                        if ((cbean != null) && (cbean.id != 0)) {
                            ActivityUtil.toAddDepartmentAct(getActivity(), cbean.id);
                        }
                        break;
                    case 2:
                        CompanyBean bean = DaoFactory.getInstance().getCompanyDao().search();
                        if ((bean != null) && (bean.id != 0)) {
                            ActivityUtil.toAddMemberActivity(getActivity(), bean.id);
                        }
                        break;
                    case 3:// 删除成员
                        toggleModule();
                        break;
                    case 4:// 组织架构
                        // The mode is set before setAdapterList because that method switches on
                        // it; choosing the current mode again does nothing.
                        if (OrganizationAdapter.module != OrganizationAdapter.ALLUSERS) {
                            OrganizationAdapter.module = OrganizationAdapter.ALLUSERS;
                            mListView.getRefreshableView().setSelection(0);
                            setAdapterList(true);
                        }

                        break;
                    case 5:// 在线列表
                        if (OrganizationAdapter.module != OrganizationAdapter.ONLINEUSERS) {
                            OrganizationAdapter.module = OrganizationAdapter.ONLINEUSERS;
                            mListView.getRefreshableView().setSelection(0);
                            setAdapterList(true);
                        }
                        break;
                    case 6:// 组织树
                        // Returning to the tree is refused while a rebuild holds the lock. Once
                        // accepted, setAdapterList runs its tree branch, and the loading layout is
                        // also hidden here if it is still shown.
                        if (OrganizationAdapter.module != OrganizationAdapter.NORMALMODULE && !lock) {
                            mListView.getRefreshableView().setSelection(0);
                            OrganizationAdapter.module = OrganizationAdapter.NORMALMODULE;
                            setAdapterList(true);
                            if (mLoadingLayout.isShown()) {
                                mLoadingLayout.setVisibility(View.GONE);
                                mListView.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    }
                }
            };
        } else {
            arrays = getActivity().getResources().getStringArray(R.array.orgfuns);
            res = new int[] { R.drawable.icon_unitlistdisplay_bg, R.drawable.icon_unitlistdisplay_online_bg, R.drawable.icon_unit_tree_bg };
            orgFunOper = new FunPopup.OrgFunOper() {

                @Override
                public void onSelectFun(int position) {
                    switch (position) {
                    case 0:// 组织架构
                        if (OrganizationAdapter.module != OrganizationAdapter.ALLUSERS) {
                            OrganizationAdapter.module = OrganizationAdapter.ALLUSERS;
                            mListView.getRefreshableView().setSelection(0);
                            setAdapterList(true);
                        }
                        break;
                    case 1:// 在线列表
                        if (OrganizationAdapter.module != OrganizationAdapter.ONLINEUSERS) {
                            OrganizationAdapter.module = OrganizationAdapter.ONLINEUSERS;
                            mListView.getRefreshableView().setSelection(0);
                            setAdapterList(true);
                        }
                        break;
                    case 2:// 组织树
                        // Same rule as the manager menu, except the list selection is not reset to
                        // the top here.
                        if (OrganizationAdapter.module != OrganizationAdapter.NORMALMODULE && !lock) {
                            OrganizationAdapter.module = OrganizationAdapter.NORMALMODULE;
                            setAdapterList(true);
                            if (mLoadingLayout.isShown()) {
                                mLoadingLayout.setVisibility(View.GONE);
                                mListView.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    }
                }
            };
        }

        // The second argument is half the gap between the header and image heights; for example, a
        // 96-pixel header and a 48-pixel image give 24.
        FunPopup popup = new FunPopup(mRightImg2, arrays, res, orgFunOper);
        popup.show(mRightImg2, (mHeaderView.getHeight() - mRightImg2.getHeight()) / 2);
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
        case R.id.organization_layout_headerbar:
            headerbarClick();
            break;
        case R.id.organization_img_unit:

            // 返回上级
            if ((TreeNodeData.getInstance().currentTreeNode != null) && (TreeNodeData.getInstance().currentTreeNode.showParentNode != null)) {
                TreeNodeData.getInstance().setParentTreeNode();
                setTitleText(TreeNodeData.getInstance().currentTreeNode);
                setAdapterList(false);
                mAdapter.notifyDataSetChanged();
            } else {

                TreeNodeBean treeNode = TreeNodeData.getInstance().currentTreeNode;
                if (treeNode != null) {
                    // 打开部门聊天
                    OpenChatActivityUtil.openChatActivityByDepart(treeNode.departId, treeNode.nodeName, getActivity());
                }
            }
            break;
        case R.id.organization_img_headerbar_chat:
            // Needs both a current node and an attached activity before opening the department
            // chat.
            if ((TreeNodeData.getInstance().currentTreeNode != null) && (getActivity() != null)) {
                OpenChatActivityUtil.openChatActivityByDepart(TreeNodeData.getInstance().currentTreeNode.departId, TreeNodeData.getInstance().currentTreeNode.nodeName, getActivity());
            }
            break;
        case R.id.organization_layout_update_prompt:
            // The flag is cleared first so the next refreshUserData keeps the prompt hidden; the
            // indicator is then shown and the download started.
            GlobalVarData.getInstance().updateOrg = false;
            hideUpdateOrganizationLayout();
            // the effect is pull down.
            mListView.setRefreshing();
            initTreeNodeData();
            break;
        case R.id.org_btn_add_depart:
            // Same company check as the popup's add-department entry.
            CompanyBean cbean = DaoFactory.getInstance().getCompanyDao().search();
            if ((cbean != null) && (cbean.id != 0)) {
                ActivityUtil.toAddDepartmentAct(getActivity(), cbean.id);
            }
            break;
        case R.id.org_btn_add_member:
            CompanyBean bean = DaoFactory.getInstance().getCompanyDao().search();
            if ((bean != null) && (bean.id != 0)) {
                ActivityUtil.toAddMemberActivity(getActivity(), bean.id);
            }
            break;
        }
    }

    /**
     * The helper is created in onCreate, so callbacks that use it depend on onCreate having run.
     */
    protected ActivityHelper actHelper;

    /**
     * Replaced on each delete request; onSuccess reads the result of the latest one.
     */
    protected ModifyDepartmentParser parser;

    /**
     * Kept from requestDeleteDep so that deleteLocalDep can find the department after the server
     * replies.
     */
    protected DeleteDepartmentData data;

    /**
     * Created once on the first delete and reused for later ones.
     */
    protected ModifyDepartmentCotrol control;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the helper after the fragment's own teardown.
        actHelper.onDestroy();
    }

    @Override
    public void onSuccess(Object v, Response response) {
        actHelper.closeProgressLayer();
        if (response.getId() == AJAXID_delete) {
            if (parser.isSuccess()) {
                ToastUtils.display(getActivity(), R.string.delete_success);
                deleteLocalDep();
                onStart();
            } else {
                ToastUtils.display(getActivity(), EosToastStringTool.getToastString(getActivity(), parser.getErrCode()));
            }
        }

    }

    @Override
    public void onError(Ajax ajax, Response response) {
        actHelper.closeProgressLayer();
        if (response.getId() == AJAXID_delete) {
            ToastUtils.display(getActivity(), R.string.network_error);
        }
    }

    @Override
    public ActivityHelper getHelper() {
        return actHelper;
    }

    /**
     * Stores the request data and uses a new parser for each call. A second delete sent before the
     * first completes replaces data and parser, so a later success applies to the newer
     * department.
     */
    public void requestDeleteDep(DeleteDepartmentData data) {
        this.data = data;
        if (control == null) {
            control = new ModifyDepartmentCotrol(this);
        }
        actHelper.showProgressLayer();
        parser = new ModifyDepartmentParser();
        control.getDelteDepData(AJAXID_delete, data, parser, this, this);
    }

    /**
     * Removes the department's chat session, the current user's common-department entry and the
     * stored department for the given optype, then rebuilds local org data. It runs before
     * onStart, so the reload sees the deletion.
     */
    private void deleteLocalDep() {
        ChatContactBean contact = new ChatContactBean();
        // 部门会话
        contact.type = ChatContactBean.DEPARTTYPE;
        contact.sessionId = data.deptId;
        ChatContactData.getInstance().deleteContact(contact);
        CommonDepartManager.getInstance().removeMakeCommon(data.deptId, GlobalVarData.getInstance().getCurrentUserId());
        DaoFactory.getInstance().getDepartDao().deleteOneDepart(data.deptId, data.optype);
        SimbaHeaderOrgActivity.reBuildOrgLocaldata();
    }

    private void requestJudgeManager() {
        // The cast requires the host activity to be MainActivity; any other host throws
        // ClassCastException.
        MainActivity m = (MainActivity) getActivity();
        // Stops any pending check started outside the activity before the activity starts a new
        // one.
        JudgeManagerControl.stopRequestIsManagerOutAct();
        m.startGetIsManager();
    }

    @Override
    public void getManagerRight() {
        super.getManagerRight();
        initComponentValue();
    }
}
