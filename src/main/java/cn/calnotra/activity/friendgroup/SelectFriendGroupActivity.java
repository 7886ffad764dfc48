/*
 * Lists the friend groups held by FriendGroupData and returns the tapped one to the caller.
 * SearchFriendActivity starts it with startActivityForResult. A tap sets RESULT_OK with the
 * group's id and name, then closes the screen.
 */
package cn.calnotra.activity.friendgroup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.calnotra.activity.base.SimbaHeaderActivity;
import cn.calnotra.adapter.SelectFriendGroupAdapter;
import cn.calnotra.bean.FriendGroupBean;
import cn.calnotra.data.FriendGroupData;
import cn.garvavan.activity.R;

/**
 * 选择好友分组页面
 */
public class SelectFriendGroupActivity extends SimbaHeaderActivity implements AdapterView.OnItemClickListener
{
    private ListView mListView;

    private SelectFriendGroupAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selectfriendgroup);
        initComponent();
        initEvent();
    }

    @Override
    protected void initComponent()
    {
        super.initComponent();
        mListView = (ListView) findViewById(R.id.selectfriendgroup_list);
        mAdapter = new SelectFriendGroupAdapter(this);
        mListView.setAdapter(mAdapter);

        // The list is filled once at creation and is not refreshed while the screen is open.
        mAdapter.setFriendGroupList(FriendGroupData.getInstance().getFriendGroups());
        mTitleText.setText(R.string.select_friendgroup);
        mRightBtn.setVisibility(View.INVISIBLE);
        
    }

    @Override
    protected void initEvent()
    {
        super.initEvent();
        mListView.setOnItemClickListener(this);
    }

    @Override
    protected void onLeftBtnClick()
    {
        super.onLeftBtnClick();

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        Intent intent = new Intent(this, SearchFriendActivity.class);
        Object obj = mAdapter.get(position);
        // A null item leaves the screen open and sets no result.
        if (obj != null)
        {
            FriendGroupBean fgb = (FriendGroupBean) obj;
            if (fgb != null)
            {
                intent.putExtra(SearchFriendActivity.FGID, fgb.fgId);
                // The key "groupName" must match the one read in
                // SearchFriendActivity.onActivityResult.
                intent.putExtra("groupName", fgb.groupName);
            }
            // The result is set before onBackPressed closes the screen, so the caller receives it.
            setResult(Activity.RESULT_OK,intent);
            onBackPressed();
        }
    }
}
