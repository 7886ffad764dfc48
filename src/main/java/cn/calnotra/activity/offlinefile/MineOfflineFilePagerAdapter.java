/*
 * Serves a three-page pager of offline-file views: page 0 is a cloud list, page 1 a local list
 * rooted at the current user's offline-file folder, and page 2 a local list set up with a null
 * path and a false flag. Each page is built the first time the pager asks for it, then kept in a
 * field and reused. The setters below only reach pages already built. The mode and the listener
 * are also stored here, so a page built later starts with the latest values.
 */
package cn.calnotra.activity.offlinefile;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import cn.calnotra.lib.ActivityProxy;
import cn.calnotra.util.FileHelper;

import java.io.IOException;

public class MineOfflineFilePagerAdapter extends PagerAdapter
{
	protected CloudLayout cloudLayoutView;
	
	protected LocalLayout localLayout;
	
	protected LocalLayout localLayout_phone;
	
	protected FileOperationListener listener;
	
	/**
	 * Passed to each layout when it is built and again on each refreshLoacalLayout; changed by
	 * setEditModel.
	 */
	int currentMode=ModeValue.MODE_NORMAL_MYFILE;
	
	private static final String TAG = "MineOfflineFilePagerAdapter";
	/**
	 * Supplies the Activity that each page layout is built with.
	 */
	ActivityProxy activityproxy;
	
	
	public MineOfflineFilePagerAdapter(ActivityProxy activityproxy)
	{
		this.activityproxy = activityproxy;
	}
	
	/**
	 * Rebuilds and reloads only page 1, and does nothing if that page has not been built yet. If
	 * looking up the folder path throws IOException, the trace is printed and the page is left as
	 * it was.
	 */
	public void refreshLoacalLayout(){
		
			if(localLayout!=null){
				try {
					localLayout.initDataAndEvent(FileHelper.getCurrentUserFilePath("offline file"),true,currentMode);
					localLayout.refreshFiles(FileHelper.getCurrentUserFilePath("offline file"));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
	}
	
	
	/**
	 * The cloud page receives the new mode value, while the two local pages are only switched into
	 * edit state and are not given the value.
	 */
	public void setEditModel(int modevalue)
	{
		currentMode=modevalue;
		
		if(cloudLayoutView!=null)
		{
			cloudLayoutView.setEditModle(currentMode);
		}
		if(localLayout!=null)
		{
			localLayout.setStateEdit();
		}
		if(localLayout_phone!=null)
		{
			localLayout_phone.setStateEdit();
		}
	}
	
	public void setAllSelect()
	{
		if(cloudLayoutView!=null)
		{
			cloudLayoutView.onSelectAllFile();
		}
		if(localLayout!=null)
		{
			localLayout.onSelectAllFile();
		}
		if(localLayout_phone!=null)
		{
			localLayout_phone.onSelectAllFile();
		}
	}
	
	public void setFileOperationListener(FileOperationListener listener){
		// Stored first so that pages built later receive it in instantiateItem.
		this.listener=listener;
		
		if(cloudLayoutView!=null)
		{
			cloudLayoutView.setFileOperationListener(listener);
		}
		if(localLayout!=null)
		{
			localLayout.setFileOperationListener(listener);
		}
		if(localLayout_phone!=null)
		{
			localLayout_phone.setFileOperationListener(listener);
		}
	}
	
	public void setCancelAllSelect()
	{
		if(cloudLayoutView!=null)
		{
			cloudLayoutView.clearAllSelectFile();
		}
		if(localLayout!=null)
		{
			localLayout.clearAllSelectFile();
		}
		if(localLayout_phone!=null)
		{
			localLayout_phone.clearAllSelectFile();
		}
	}
	
	
	@Override
	public View instantiateItem(ViewGroup container, int position)
	{
		View view = null;
		switch (position)
		{
			case 0:
				if(cloudLayoutView==null)
				{
					cloudLayoutView = new CloudLayout(activityproxy.getActivity(),activityproxy,currentMode);
					cloudLayoutView.initDataAndEvent(0, "");
					cloudLayoutView.setFileOperationListener(listener);
				}
				// Applied on every instantiation, including for a cached view, so the page always
				// holds the latest stored listener.
				cloudLayoutView.setFileOperationListener(listener);
				view = cloudLayoutView;
				break;
			case 1:
				if(localLayout==null)
				{
					localLayout = new LocalLayout(activityproxy.getActivity());
					try
					{
						// If the path lookup throws, the page is still added and returned, but
						// without this initialisation.
						localLayout.initDataAndEvent(FileHelper.getCurrentUserFilePath("offline file"),true,currentMode);
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
				localLayout.setFileOperationListener(listener);
				view = localLayout;
				break;
			case 2:
				if(localLayout_phone==null)
				{
					localLayout_phone = new LocalLayout(activityproxy.getActivity());
					localLayout_phone.initDataAndEvent(null,false,currentMode);
				}
				localLayout_phone.setFileOperationListener(listener);
				view = localLayout_phone;
				break;
			default:
				break;
		}
		// Each page fills the pager in both width and height.
		container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return view;
	}


	


	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		// Only detaches the view; the field still holds it, so a later instantiateItem reuses the
		// same instance.
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		// Each page's key object is its view itself, as returned by instantiateItem.
		return view == object;
	}

	@Override
	public int getCount()
	{
		return 3;
	}
	
	@Override
	public void notifyDataSetChanged()
	{
		super.notifyDataSetChanged();
		if(cloudLayoutView!=null){
			cloudLayoutView.onRefresh();
		}
	}
}
