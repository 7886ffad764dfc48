/*
 * Shows stored chat history for either one contact or one group, a page at a time, with first,
 * previous, next and last page controls. onCreate reads the target from the launching intent and
 * builds a RoamingMessageQueryHelper bound to mListener. It then binds the views and click
 * handlers and starts the search. The helper reports back through mListener: startSearch shows the
 * progress bar, while searchSuccee or searchFailure fill the adapter, refresh the pager buttons
 * and rewrite the title with the current page position. The page buttons only ask the helper to
 * move; the list is redrawn when the helper's callback fires.
 */
package cn.calnotra.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.calnotra.activity.base.SimbaHeaderActivity;
import cn.calnotra.adapter.RoamingMessageAdapter;
import cn.calnotra.bean.RoamingMessageBean;
import cn.calnotra.com.RoamingMessageQueryHelper;
import cn.calnotra.util.TextUtil;
import cn.garvavan.activity.R;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;

/**
 * @ClassName:RoamingMessageActivity
 * @Description:漫游消息类, 查找私聊或者群组消息
 */
public class RoamingMessageActivity extends SimbaHeaderActivity{

    public final String TAG="RoaminMessageActivity";
    /**
     * Intent extra key whose int value picks the query kind: 0 queries a private chat, and any
     * other value queries a group.
     */
    public static final String TYPE="type";//0是私聊，1是群组
    public static final String SIMBAID="simbaid";//私聊的simbaid
    public static final String GROUPID="gid";//群组id
    
    /**
     * These defaults are replaced in initData, where a missing TYPE extra reads as 0 (private
     * chat), not 1.
     */
    private int mType = 1;
    private int mSimbaid = 0;
    private int mGid = 0;
    
    /**
     * Number of messages the helper is asked to return per page.
     */
    private final int PAGESIZE=10;
    
    private RoamingMessageQueryHelper messageQueryHelper;
    
    private RoamingMessageAdapter mAdapter;
    
    private ListView mListView;
    private LinearLayout mEmptyLayout;
    private TextView mEmptyCauseText;
    private ImageView mPrePageImg;
    private ImageView mNextPageImg;
    private ImageView mFirstPageImg;
    private ImageView mLastPageImg;
    
    private SmoothProgressBar mProgressBar;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_roamingmessage);
        // initData must run first so that messageQueryHelper exists. startSearch comes last
        // because its callbacks touch views that initComponent binds.
        initData(getIntent());
        initComponent();
        initEvent();
        messageQueryHelper.startSearch();
        
        // Shows the plain title, or the title with the page position if the helper already reports
        // pages.
        setTitleText();
    }

    @Override
    protected void initComponent() {
        super.initComponent();
        mListView=(ListView)findViewById(R.id.roamingmessage_list);
        mListView.setCacheColorHint(Color.TRANSPARENT);
        mListView.setDivider(null);
        mListView.setSelector(R.drawable.selector);
        mPrePageImg=(ImageView)findViewById(R.id.roamingmessage_img_prepage);
        mNextPageImg=(ImageView)findViewById(R.id.roamingmessage_img_nextpage);
        mFirstPageImg=(ImageView)findViewById(R.id.roamingmessage_img_firstpage);
        mLastPageImg=(ImageView)findViewById(R.id.roamingmessage_img_lastpage);
        mProgressBar=(SmoothProgressBar)findViewById(R.id.progressbar);
        mEmptyLayout=(LinearLayout)findViewById(R.id.roamingmessage_layout_empty);
        mEmptyCauseText=(TextView)findViewById(R.id.roamingmessage_text_empty_cause);
        mTitleText.setText(R.string.roamingmessage);
        mRightBtn.setVisibility(View.VISIBLE);
        mRightBtn.setText(R.string.search);
        mRightBtn.setVisibility(View.GONE);
        
        
        mAdapter=new RoamingMessageAdapter(this);
        mListView.setAdapter(mAdapter);
        
        // Keeps the bar idle until the helper's startSearch callback starts it.
        mProgressBar.progressiveStop();
        
    }

    /**
     * Each pager button is enabled only when the helper says that move is possible, so pages that
     * can't be reached can't be tapped.
     */
    protected void setPageEnableStatus()
    {
        mLastPageImg.setEnabled(messageQueryHelper.hasLastPage());
        mNextPageImg.setEnabled(messageQueryHelper.hasNextPage());
        mFirstPageImg.setEnabled(messageQueryHelper.hasFirstPage());
        mPrePageImg.setEnabled(messageQueryHelper.hasPrePage());
    }
    
    @Override
    protected void initEvent() {
        super.initEvent();
        mPrePageImg.setOnClickListener(mClickListener);
        mNextPageImg.setOnClickListener(mClickListener);
        mFirstPageImg.setOnClickListener(mClickListener);
        mLastPageImg.setOnClickListener(mClickListener);
    }
    
    /**
     * One listener serves all four pager images and dispatches on view id; the helper loads the
     * page and replies through mListener.
     */
    View.OnClickListener mClickListener=new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.roamingmessage_img_firstpage:
                    messageQueryHelper.toFirstPage();
                    break;
                case R.id.roamingmessage_img_prepage:
                    messageQueryHelper.toPrePage();
                    break;
                case R.id.roamingmessage_img_nextpage:
                    messageQueryHelper.toNextPage();
                    break;
                case R.id.roamingmessage_img_lastpage:
                    messageQueryHelper.toLastPage();
                    break;
                default:
                    break;
            }
            
            
        }
    };
    
    protected void onReasume() {
        super.onResume();
    }
    
    @Override
    protected void onRestart() {
        super.onRestart();
    }
    
    @Override
    protected void onRightBtnClick() {
        if (messageQueryHelper != null && messageQueryHelper.isInit()) {
            messageQueryHelper.toNextPage();
        }
    }
    
    public void setTitleText(){
        String title=getString(R.string.roamingmessage);
        // For example, on page 2 of 5 the title becomes the roamingmessage string followed by
        // "(2/5)"; when the total is 0 or less, only the plain string shows.
        if(messageQueryHelper.getTotalPage() > 0){
            title = String.format( getString(R.string.roamingmessage) + "(%s/%s)", messageQueryHelper.getCurrentPage(), messageQueryHelper.getTotalPage());
        }
        mTitleText.setText(title);
    }
    
    /**
     * Reads the three extras, each defaulting to 0, and calls onBackPressed when both ids are 0. A
     * type of 0 sets up a user query on mSimbaid; any other type sets up a group query on mGid.
     * Both ask for PAGESIZE rows and use mListener as the callback.
     */
    protected void initData(Intent intent){
        if(intent != null){
            mType = intent.getIntExtra(TYPE, 0);
            mSimbaid = intent.getIntExtra(SIMBAID,0);
            mGid = intent.getIntExtra(GROUPID, 0);
            
            if(mSimbaid == 0 && mGid == 0){
                onBackPressed();
            }
            
            messageQueryHelper=new RoamingMessageQueryHelper();
            
            if(mType==0){
                messageQueryHelper.initUser(mSimbaid, "", PAGESIZE, mListener);
            }else{
                messageQueryHelper.initGroupid(mGid, "", PAGESIZE, mListener);
            }
            
        }
    }
    
    RoamingMessageQueryHelper.SearchRoamingMessageListener mListener=new RoamingMessageQueryHelper.SearchRoamingMessageListener() {
        
        @Override
        public void searchSuccee(ArrayList<RoamingMessageBean> roamingMessageArrayList) {
            
            // A non-null page scrolls the list back to its top and refreshes the pager states. A
            // null page only clears the adapter, so the pager buttons keep their earlier states.
            if(roamingMessageArrayList!=null){
                mAdapter.setList(roamingMessageArrayList);
                mListView.setSelection(0);
                mAdapter.notifyDataSetChanged();
                setPageEnableStatus();
            }else{
                mAdapter.setList(null);
                mAdapter.notifyDataSetChanged();
            }
            mProgressBar.progressiveStop();
            mProgressBar.setVisibility(View.GONE);
            
            // When the helper reports no pages, the list and the bottom pager bar are hidden and
            // the empty layout is shown instead.
            if(messageQueryHelper.getTotalPage() <= 0){
                mEmptyLayout.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
                findViewById(R.id.roamingmessage_bottom_layout).setVisibility(View.GONE);
            }
            setTitleText();   
        }

        @Override
        public void searchFailure(int what, String errorMsg) {
            // Pager states are refreshed from the helper even though no new page was loaded.
            setPageEnableStatus();

            if(!TextUtil.isEmpty(errorMsg)){
            }
            mProgressBar.progressiveStop();
            mProgressBar.setVisibility(View.GONE);
            // The empty view appears only when the helper reports no pages; otherwise the page
            // already in the adapter stays on screen. The cause text is the helper's message when
            // that is non-empty, else a fixed failure string.
            if(messageQueryHelper.getTotalPage() <= 0){
                mEmptyLayout.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
                findViewById(R.id.roamingmessage_bottom_layout).setVisibility(View.GONE);
                if(!TextUtil.isEmpty(errorMsg)){
                    mEmptyCauseText.setText(errorMsg);
                }else{
                    mEmptyCauseText.setText(R.string.roaming_message_for_failure);
                }
                
            }
            setTitleText();  
        }

        @Override
        public void startSearch() {
            // Called by the helper when a query begins; the success and failure callbacks stop and
            // hide the bar again.
            mProgressBar.progressiveStart();
            mProgressBar.setVisibility(View.VISIBLE);
            
        }
    };
    
    
}
