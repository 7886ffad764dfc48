/*
 * Base activity that is its own ActivityProxy and Ajax listener, with one ActivityHelper built
 * from this activity. onDestroy forwards to the helper after the platform call, so subclasses that
 * override it must call super. The three init methods are abstract, and no call order is imposed
 * here.
 */
package cn.calnotra.activity.teleconference.base;

import android.app.Activity;

import cn.calnotra.lib.ActivityHelper;
import cn.calnotra.lib.ActivityProxy;
import cn.calnotra.lib.ajax.OnErrorListener;
import cn.calnotra.lib.ajax.OnSuccessListener;

public abstract class TmBaseActivity extends Activity implements ActivityProxy ,OnErrorListener, OnSuccessListener {


    private ActivityHelper mHelper = new ActivityHelper(this);

    @Override
    public ActivityHelper getHelper() {
        return mHelper;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHelper.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public abstract void initView();
    public abstract void initData();
    public abstract void initEvent();






}
