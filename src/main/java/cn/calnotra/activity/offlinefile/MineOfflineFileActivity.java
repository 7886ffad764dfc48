/*
 * Hosts a three-page ViewPager whose positions 0, 1 and 2 pair with FileSource_clound,
 * FileSource_local and FileSource_phone, switched by three segment buttons or by swiping. Button
 * taps and page swipes both reach chooseFileSource, which restyles the buttons and moves the
 * pager, while onPageSelected records mCurrentPosition. The top-right text and the
 * FileOperationListener handed to the pager adapter both read the select status of the page at
 * mCurrentPosition, so the label shows 取消 when every row there is selected and 全选 otherwise. The
 * start mode comes from the NAME_MODE intent extra and is copied into the pager adapter.
 */
package cn.calnotra.activity.offlinefile;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.calnotra.activity.base.SimbaBaseActivity;
import cn.calnotra.lib.ajax.Ajax;
import cn.calnotra.lib.ajax.Response;
import cn.calnotra.lib.httpinterface.offlinefile.companyofflinefile.CompanyOffLineFileControl;
import cn.calnotra.lib.httpinterface.offlinefile.companyofflinefile.CompanyOffLineFileParser;
import cn.calnotra.lib.httpinterface.offlinefile.companyofflinefile.CompanyOffLineFileResponeModel;
import cn.garvavan.activity.R;

public class MineOfflineFileActivity extends SimbaBaseActivity {
    /**
     * Source codes shared with LocalLayout, which compares its mode against them.
     */
    public static final int FileSource_clound = 1;//已上传至企业网盘的文件
    public static final int FileSource_local = 2;//已接收并保存的文件
    public static final int FileSource_phone = 3;//手机所有文件
    TextView mTv_back;
    TextView mAllSelecTtext;
    Button mBtn_cloud;
    Button mBtn_local;
    Button mBtn_phone;
    ViewPager mViewpager;
    MineOfflineFilePagerAdapter mAdapter;
    CompanyOffLineFileControl offlineFileControl;
    CompanyOffLineFileParser parser;
    CompanyOffLineFileResponeModel offlinefileModel;
    int mCurrentFileSource = FileSource_clound;
    int mCurrentPage = -1;
    int totalPage = 0;
    public static final String NAME_MODE = "name_mode";
    /**
     * Start mode read from the NAME_MODE extra, defaulting to FileSource_local.
     */
    int mCurrentMode = FileSource_local;
    FileOperationListener fileOperationListener = null;
    /**
     * Pager position of the visible page (0, 1 or 2), updated only in onPageSelected and read by
     * the select-all logic.
     */
    int mCurrentPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_companyofflinefile);

        // The extra must be read before initComponentValue builds the pager adapter with it, and
        // initEvent needs that adapter, so these calls keep this order.
        initIntentData();

        initComponent();
        initComponentValue();
        initEvent();


    }

    private void initIntentData() {
        mCurrentMode = getIntent().getIntExtra(NAME_MODE, FileSource_local);
    }

    @Override
    protected void initComponent() {
        mTv_back = (TextView) findViewById(R.id.mineofflinefile_tv_back);
        mAllSelecTtext = (TextView) findViewById(R.id.mineofflinefile_tv_edit);
        // Starts as 全选; fileSelect and onPageSelected switch it to 取消 when every row of the
        // current page is selected.
        mAllSelecTtext.setText("全选");
        mBtn_cloud = (Button) findViewById(R.id.mineofflinefile_btn_cloud);
        mBtn_local = (Button) findViewById(R.id.mineofflinefile_btn_local);
        mBtn_phone = (Button) findViewById(R.id.mineofflinefile_btn_phone);

        mViewpager = (ViewPager) findViewById(R.id.mineofflinefile_viewPager_middle);

    }

    @Override
    protected void initComponentValue() {

        super.initComponentValue();

        // The adapter gets the start mode before it is attached, so its pages can use it when
        // first built.
        mAdapter = new MineOfflineFilePagerAdapter(this);
        mAdapter.currentMode = mCurrentMode;
        mViewpager.setAdapter(mAdapter);


    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the pager pages each time this screen returns to the foreground.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The chosen segment gets its filled drawable and white text, and the other two get the
     * outlined drawable and normal color. Any value other than cloud or local picks the phone
     * page.
     */
    private void chooseFileSource(int filesource) {
        if (filesource == FileSource_clound) {
            mBtn_cloud.setBackgroundResource(R.drawable.i_choosemember_leftround_1);
            mBtn_cloud.setTextColor(Color.WHITE);

            mBtn_phone.setBackgroundResource(R.drawable.x_choosemember_rightround);
            mBtn_phone.setTextColor(this.getResources().getColorStateList(R.color.x_color_newcontactdetail_));

            mBtn_local.setBackgroundResource(R.drawable.x_choosemember_middle);
            mBtn_local.setTextColor(this.getResources().getColorStateList(R.color.x_color_newcontactdetail_));

            // Moving the pager fires onPageSelected, which calls this method again with the same
            // source; that second call targets the page already shown.
            mViewpager.setCurrentItem(0);
        } else if (filesource == FileSource_local) {
            mBtn_cloud.setBackgroundResource(R.drawable.x_choosemember_leftround);
            mBtn_cloud.setTextColor(this.getResources().getColorStateList(R.color.x_color_newcontactdetail_));

            mBtn_local.setTextColor(Color.WHITE);
            mBtn_local.setBackgroundResource(R.drawable.i_choosemember_middle_1);

            mBtn_phone.setBackgroundResource(R.drawable.x_choosemember_rightround);
            mBtn_phone.setTextColor(this.getResources().getColorStateList(R.color.x_color_newcontactdetail_));

            mViewpager.setCurrentItem(1);
        } else {
            mBtn_cloud.setBackgroundResource(R.drawable.x_choosemember_leftround);
            mBtn_cloud.setTextColor(this.getResources().getColorStateList(R.color.x_color_newcontactdetail_));

            mBtn_local.setBackgroundResource(R.drawable.x_choosemember_middle);
            mBtn_local.setTextColor(this.getResources().getColorStateList(R.color.x_color_newcontactdetail_));

            mBtn_phone.setBackgroundResource(R.drawable.i_choosemember_rightround_1);
            mBtn_phone.setTextColor(Color.WHITE);
            mViewpager.setCurrentItem(2);
        }
    }

    @Override
    protected void initEvent() {
        // fileDownLoad only resets the label. fileSelect maps the current page's status, showing
        // 取消 for 1 and 全选 for 0 or 2, and keeps the label visible in every case.
        fileOperationListener = new FileOperationListener() {
            @Override
            public void fileDownLoad() {
                mAllSelecTtext.setText("全选");
            }

            @Override
            public void fileSelect(boolean isSelect) {

                int status = getCurrentLayoutSelectStatus();

                if (status == 0) {
                    mAllSelecTtext.setText("全选");
                    mAllSelecTtext.setVisibility(View.VISIBLE);
                } else if (status == 1) {
                    mAllSelecTtext.setText("取消");
                    mAllSelecTtext.setVisibility(View.VISIBLE);
                } else {
                    mAllSelecTtext.setText("全选");
                    mAllSelecTtext.setVisibility(View.VISIBLE);
                }
            }
        };
        mAdapter.setFileOperationListener(fileOperationListener);
        mBtn_cloud.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseFileSource(FileSource_clound);
            }
        });

        mBtn_phone.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseFileSource(FileSource_phone);
            }
        });


        mAllSelecTtext.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Toggles the current page: if every row is selected it clears them, otherwise
                // (none, some or an empty page) it selects all. This handler does not set the
                // label itself.
                switch (mCurrentPosition) {
                    case 0:
                        if (mAdapter.cloudLayoutView.getSelectStatus() == 1) {
                            mAdapter.cloudLayoutView.clearAllSelectFile();
                        } else {
                            mAdapter.cloudLayoutView.onSelectAllFile();
                        }
                        break;
                    case 1:
                        if (mAdapter.localLayout.getSelectStatus() == 1) {
                            mAdapter.localLayout.clearAllSelectFile();
                        } else {
                            mAdapter.localLayout.onSelectAllFile();
                        }
                        break;

                    case 2:
                        if (mAdapter.localLayout_phone.getSelectStatus() == 1) {
                            mAdapter.localLayout_phone.clearAllSelectFile();
                        } else {
                            mAdapter.localLayout_phone.onSelectAllFile();
                        }
                        break;
                }
            }

        });

        mBtn_local.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseFileSource(FileSource_local);
            }
        });

        mTv_back.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mViewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mCurrentPosition = position;
                // Read after mCurrentPosition changes, so it reflects the new page, but before the
                // local page is refreshed below.
                int status = getCurrentLayoutSelectStatus();
                if (position == 0) {
                    // The swipe-back gesture is enabled only on the first page.
                    setSwipBackEnableGesture(true);
                    chooseFileSource(MineOfflineFileActivity.FileSource_clound);
                } else if (position == 1) {
                    setSwipBackEnableGesture(false);
                    chooseFileSource(MineOfflineFileActivity.FileSource_local);
                } else {
                    setSwipBackEnableGesture(false);
                    chooseFileSource(MineOfflineFileActivity.FileSource_phone);
                }
                // Arriving at the local page reloads it through refreshLoacalLayout.
                if (position == 1 && mAdapter != null) {
                    mAdapter.refreshLoacalLayout();
                    mAllSelecTtext.setVisibility(View.VISIBLE);
                }
                if (status == 0) {
                    mAllSelecTtext.setText("全选");
                    mAllSelecTtext.setVisibility(View.VISIBLE);
                } else if (status == 1) {
                    mAllSelecTtext.setText("取消");
                    mAllSelecTtext.setVisibility(View.VISIBLE);
                } else {
                    mAllSelecTtext.setText("全选");
                    mAllSelecTtext.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * Status of the visible page from its layout's getSelectStatus: 0 empty, 1 all selected, 2
     * otherwise. A position outside 0 to 2 gives 0.
     */
    public int getCurrentLayoutSelectStatus() {
        int selectStatus = 0;
        switch (mCurrentPosition) {
            case 0:
                selectStatus = mAdapter.cloudLayoutView.getSelectStatus();
                break;
            case 1:
                selectStatus = mAdapter.localLayout.getSelectStatus();
                break;
            case 2:
                selectStatus = mAdapter.localLayout_phone.getSelectStatus();
                break;
        }
        return selectStatus;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK from a started activity closes this screen as well.
        if (resultCode == RESULT_OK) {
            finish();
        }
    }

    private void getNetCompanyOffLineFileData(int currentPage) {
        getHelper().showLoadingLayer();
        offlineFileControl = new CompanyOffLineFileControl(this);
        parser = new CompanyOffLineFileParser();
        // The server page is one-based: currentPage 0 requests "1". This activity is passed twice,
        // together with a new parser.
        offlineFileControl.getRequestGetOffLineFile((currentPage + 1) + "", this, this, parser);
    }


    @Override
    public void onSuccess(Object v, Response response) {


    }

    @Override
    public void onError(Ajax ajax, Response response) {

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


}
