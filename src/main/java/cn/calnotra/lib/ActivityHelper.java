/*
 * Drives an activity's three feedback states and tracks its network requests. Loading and error
 * layers are pairs of views keyed by an int flag. Show makes the overlay visible and optionally
 * hides the content; close hides the overlay and sets the content's visibility. Flag 0 is the
 * default, and when nothing is registered the default pair comes from the set*Container overrides
 * or from the global_container, global_loading and global_error ids in the activity layout. A
 * progress dialog marks a submit in flight, and onError uses its presence to choose between a
 * toast and a retry dialog. onDestroy is meant to run when the activity ends: it dismisses the
 * dialog, notifies listeners and aborts or cancels the registered requests.
 */
package cn.calnotra.lib;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import cn.calnotra.dialog.custom.ProgressDialogBuilder;
import cn.calnotra.lib.ajax.Ajax;
import cn.calnotra.lib.ajax.Response;
import cn.calnotra.lib.extra.DestroyListener;
import cn.garvavan.activity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class ActivityHelper
{
	/**
	 * Flag used by the error overloads that take no flag, and the fallback closeErrorLayer uses
	 * for an unregistered flag.
	 */
	public static final int		ERROR_SWITCHER_FLAG_DEFAULT		= 0;
	/**
	 * Flag used by the loading overloads that take no flag, and the fallback closeLoadingLayer
	 * uses for an unregistered flag.
	 */
	public static final int		LOADING_SWITCHER_FLAG_DEFAULT	= 0;
	private Activity			mActivity;
	/**
	 * Created lazily by setLoadingSwitcher or by the first show call; while it is null every
	 * closeLoadingLayer call does nothing.
	 */
	private HashMap<Integer, LoadingSwitcher>	mLoadingSwitchers;
	/**
	 * Created lazily like the loading map; while it is null every closeErrorLayer call does
	 * nothing.
	 */
	private HashMap<Integer, ErrorSwitcher>	mErrorSwitchers;
	/**
	 * Set by showProgressLayer and cleared by closeProgressLayer and onDestroy; onError reads it
	 * to decide whether the failed request was a submit.
	 */
	private ProgressDialogBuilder		mProgressDialog;
	/**
	 * Requests registered by id; onDestroy calls cancel on each one.
	 */
	private HashMap<String, Ajax>		mHAjaxs;
	/**
	 * Requests registered without an id; onDestroy calls abort on each non-null entry.
	 */
	private ArrayList<Ajax>			mAjaxs;
	/**
	 * Overrides for the default containers; while an override is null, the matching getDefault*
	 * method looks the view up in the activity layout on each call.
	 */
	private View				mDefaultBodyContainer;
	private View				mDefaultLoadingContainer;
	private View				mDefaultErrorContainer;
	/**
	 * Called in insertion order by onDestroy and then dropped.
	 */
	private ArrayList<DestroyListener>	destroyListenerList;

	/**
	 * One content view plus its loading overlay; either may be null and is then skipped by show
	 * and close.
	 */
	private class LoadingSwitcher
	{
		View	contentContainer;
		View	loadingContainer;
	}

	/**
	 * One content view plus its error overlay, with the same null handling as the loading pair.
	 */
	private class ErrorSwitcher
	{
		View	contentContainer;
		View	errorContainer;
	}

	public ActivityHelper(Activity activity)
	{
		mActivity = activity;
	}

	public Activity getActivity()
	{
		return mActivity;
	}

	/**
	 * Reports a failed request; with a null ajax it only closes the progress dialog.
	 */
	public void onError(final Ajax ajax, final Response response)
	{
		// 判断提交状态
		boolean isPostSubmit = false;
		// Must be read before closeProgressLayer below, which nulls the field; an open dialog
		// means the failure came from a submit.
		if (mProgressDialog != null)
		{
			isPostSubmit = true;
		}
		closeProgressLayer();
		if (ajax != null)
		{
			// 当发生错误时, 判断是否为post操作
			if (isPostSubmit)
			{
				// A submit failure gets only a toast, with no retry offered.
				ToolUtil.toast(getActivity(), "网络错误");
			}
			else
			{
				// 询问用户是重新连接还是取消
				ToolUtil.dialog(mActivity, "网络错误", "请检查您的网络情况",
						new String[] { "重试", "取消" }, new DialogInterface.OnClickListener()
						{

							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								// 重试
								if (which == DialogInterface.BUTTON1)
								{
									// Retry resends the same request object and leaves the loading
									// layer as it is.
									ajax.send();
								}
								// 取消
								else
								{
									// Cancel closes the loading layer for the response's id with
									// the content hidden; an unregistered id falls back to flag 0.
									closeLoadingLayer(
											response.getId(), true);
								}
							}
						}, false);
			}
		}
	}

	public void showProgressLayer(String title, String msg)
	{
		// Closes any dialog still showing, so the field never refers to more than one dialog.
		closeProgressLayer();
		mProgressDialog = new ProgressDialogBuilder(mActivity);
		// With a null message the builder keeps its own text.
		if (msg != null)
		{
			mProgressDialog.withMessageText(msg);
		}
		// Touches outside the dialog do not dismiss it.
		mProgressDialog.isCancelableOnTouchOutside(false);
		mProgressDialog.show();
	}

	public void showProgressLayer()
	{
		showProgressLayer(null, "正在提交, 请稍候...");
	}

	public void showProgressLayer(String msg)
	{
		showProgressLayer(null, msg);
	}

	/**
	 * Registers the pair for a flag; calling again with the same flag replaces the earlier pair.
	 */
	public void setLoadingSwitcher(int flag, View contentContainer, View loadingContainer)
	{
		if (mLoadingSwitchers == null)
		{
			mLoadingSwitchers = new HashMap<Integer, LoadingSwitcher>();
		}
		LoadingSwitcher switcher = new LoadingSwitcher();
		switcher.contentContainer = contentContainer;
		switcher.loadingContainer = loadingContainer;
		mLoadingSwitchers.put(flag, switcher);
	}

	public void setErrorSwitcher(int flag, View contentContainer, View errorContainer)
	{
		if (mErrorSwitchers == null)
		{
			mErrorSwitchers = new HashMap<Integer, ErrorSwitcher>();
		}
		ErrorSwitcher switcher = new ErrorSwitcher();
		switcher.contentContainer = contentContainer;
		switcher.errorContainer = errorContainer;
		mErrorSwitchers.put(flag, switcher);
	}

	public void setDefaultBodyContainer(View view)
	{
		mDefaultBodyContainer = view;
	}

	public void setDefaultLoadingContainer(View view)
	{
		mDefaultLoadingContainer = view;
	}

	public void setDefaultErrorContainer(View view)
	{
		mDefaultErrorContainer = view;
	}

	public void showLoadingLayer(int flag, boolean isNeedHideContent)
	{
		// 没有自定义方案, 使用默认的全局主体和加载容器
		if (mLoadingSwitchers == null)
		{
			// Binds the requested flag, not only flag 0, to the default body and loading views.
			// getDefault* may return null if the layout lacks the ids, and the null checks below
			// then skip that view.
			setLoadingSwitcher(flag, getDefaultBodyContainer(), getDefaultLoadingContainer());
		}
		// Once any pair is registered, an unknown flag yields null here and the call does nothing.
		// For example, after only setLoadingSwitcher(5, ...), showLoadingLayer() leaves every view
		// unchanged.
		LoadingSwitcher switcher = mLoadingSwitchers.get(flag);
		if (switcher != null)
		{
			if (switcher.loadingContainer != null)
			{
				switcher.loadingContainer.setVisibility(View.VISIBLE);
			}
			if (switcher.contentContainer != null)
			{
				// true sets the content to GONE; false keeps it VISIBLE behind the overlay.
				switcher.contentContainer.setVisibility(isNeedHideContent ? View.GONE
						: View.VISIBLE);
			}
		}
	}

	/**
	 * These overloads default to flag 0 and to hiding content.
	 */
	public void showLoadingLayer(int flag)
	{
		showLoadingLayer(flag, true);
	}

	public void showLoadingLayer(boolean isNeedHideContent)
	{
		showLoadingLayer(LOADING_SWITCHER_FLAG_DEFAULT, isNeedHideContent);
	}

	public void showLoadingLayer()
	{
		showLoadingLayer(LOADING_SWITCHER_FLAG_DEFAULT, true);
	}

	/**
	 * Returns the override if one is set. Otherwise it takes global_error from the layout and
	 * rewires its button on every call, so retry acts on the flag and ajax of the latest call.
	 */
	public View getDefaultErrorContainer(final int flag, final Ajax ajax)
	{
		if (mDefaultErrorContainer != null)
		{
			return mDefaultErrorContainer;
		}
		else
		{
			// 使用默认的
			View errorContainer = mActivity.findViewById(R.id.global_error);
			// Requires the layout to hold global_error containing global_button_error; neither
			// lookup result is checked for null.
			errorContainer.findViewById(R.id.global_button_error).setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// Retry hides the error layer for this flag, shows the default loading layer
					// (flag 0, content hidden), then resends; with a null ajax only the layers
					// switch.
					closeErrorLayer(flag);
					showLoadingLayer();
					if (ajax != null)
					{
						ajax.send();
					}
				}
			});
			return errorContainer;
		}
	}

	public View getDefaultLoadingContainer()
	{
		if (mDefaultLoadingContainer != null)
		{
			return mDefaultLoadingContainer;
		}
		else
		{
			return mActivity.findViewById(R.id.global_loading);
		}
	}

	public View getDefaultBodyContainer()
	{
		if (mDefaultBodyContainer != null)
		{
			return mDefaultBodyContainer;
		}
		else
		{
			return mActivity.findViewById(R.id.global_container);
		}
	}

	public void showErrorLayer(int flag, boolean isNeedHideContent, final Ajax ajax)
	{
		// 没有自定义方案, 使用默认的全局主体和错误容器
		if (mErrorSwitchers == null)
		{
			// As with loading, only a show on an empty map registers defaults, and it ties the
			// failed request to the default error view's retry button.
			setErrorSwitcher(flag, getDefaultBodyContainer(), getDefaultErrorContainer(flag, ajax));
		}
		ErrorSwitcher switcher = mErrorSwitchers.get(flag);
		if (switcher != null)
		{
			if (switcher.errorContainer != null)
			{
				switcher.errorContainer.setVisibility(View.VISIBLE);
			}
			if (switcher.contentContainer != null)
			{
				switcher.contentContainer.setVisibility(isNeedHideContent ? View.GONE
						: View.VISIBLE);
			}
		}
	}

	/**
	 * These overloads default to hiding content and, when no flag is given, to flag 0.
	 */
	public void showErrorLayer(int flag, Ajax ajax)
	{
		showErrorLayer(flag, true, ajax);
	}

	public void showErrorLayer(int flag)
	{
		showErrorLayer(flag, true, null);
	}

	public void showErrorLayer(boolean isNeedHideContent, Ajax ajax)
	{
		showErrorLayer(ERROR_SWITCHER_FLAG_DEFAULT, isNeedHideContent, ajax);
	}

	public void showErrorLayer(Ajax ajax)
	{
		showErrorLayer(ERROR_SWITCHER_FLAG_DEFAULT, true, ajax);
	}

	/**
	 * An unregistered flag is redirected to flag 0; if flag 0 is absent too, the switcher is null
	 * and nothing changes. Passing false makes the content VISIBLE again.
	 */
	public void closeLoadingLayer(int flag, boolean isNeedHideContent)
	{
		if (mLoadingSwitchers != null)
		{
			// 未注册的标识使用默认方案
			if(!mLoadingSwitchers.containsKey(flag)) {
				flag = LOADING_SWITCHER_FLAG_DEFAULT;
			}
			LoadingSwitcher switcher = mLoadingSwitchers.get(flag);
			if (switcher != null)
			{
				if (switcher.loadingContainer != null)
				{
					switcher.loadingContainer.setVisibility(View.GONE);
				}
				if (switcher.contentContainer != null)
				{
					switcher.contentContainer.setVisibility(isNeedHideContent ? View.GONE
							: View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Closing by default reveals the content (false).
	 */
	public void closeLoadingLayer(int flag)
	{
		closeLoadingLayer(flag, false);
	}

	public void closeLoadingLayer(boolean isNeedHide)
	{
		closeLoadingLayer(LOADING_SWITCHER_FLAG_DEFAULT, isNeedHide);
	}

	public void closeLoadingLayer()
	{
		closeLoadingLayer(LOADING_SWITCHER_FLAG_DEFAULT, false);
	}

	/**
	 * Same fallback rules as closeLoadingLayer, applied to the error pairs.
	 */
	public void closeErrorLayer(int flag, boolean isNeedHideContent)
	{
		if (mErrorSwitchers != null)
		{
			// 未注册的标识使用默认方案
			if(!mErrorSwitchers.containsKey(flag)) {
				flag = ERROR_SWITCHER_FLAG_DEFAULT;
			}
			ErrorSwitcher switcher = mErrorSwitchers.get(flag);
			if (switcher != null)
			{
				if (switcher.errorContainer != null)
				{
					switcher.errorContainer.setVisibility(View.GONE);
				}
				if (switcher.contentContainer != null)
				{
					switcher.contentContainer.setVisibility(isNeedHideContent ? View.GONE
							: View.VISIBLE);
				}
			}
		}
	}

	public void closeErrorLayer(int flag)
	{
		closeErrorLayer(flag, false);
	}

	public void closeErrorLayer(boolean isNeedHide)
	{
		closeErrorLayer(ERROR_SWITCHER_FLAG_DEFAULT, isNeedHide);
	}

	public void closeErrorLayer()
	{
		closeErrorLayer(ERROR_SWITCHER_FLAG_DEFAULT, false);
	}

	/**
	 * Nulling the field lets onError treat the next failure as a load rather than a submit; the
	 * method does nothing when no dialog exists.
	 */
	public void closeProgressLayer()
	{
		if (mProgressDialog != null)
		{
			mProgressDialog.cancel();
			mProgressDialog = null;
		}
	}

	/**
	 * Tears down in this order: loading pairs, dialog, destroy listeners, requests without an id
	 * (abort), then requests with an id (cancel). Each collection it touches is nulled afterwards,
	 * so a later add* call starts a fresh one.
	 */
	public void onDestroy()
	{
		mLoadingSwitchers = null;
		if (mProgressDialog != null)
		{
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		if (destroyListenerList != null)
		{
			for (Iterator<DestroyListener> iterator = destroyListenerList.iterator(); iterator
					.hasNext();)
			{
				iterator.next().onDestroy();
			}
			destroyListenerList = null;
		}
		if (mAjaxs != null)
		{
			for (Iterator<Ajax> iterator = mAjaxs.iterator(); iterator.hasNext();)
			{
				Ajax ajax = iterator.next();
				if (ajax != null)
				{
					ajax.abort();
				}
			}
			mAjaxs = null;
		}
		if (mHAjaxs != null)
		{
			for (Iterator<String> iterator = mHAjaxs.keySet().iterator(); iterator.hasNext();)
			{
				String id = iterator.next();
				Ajax ajax = mHAjaxs.get(id);
				ajax.cancel();
			}
			mHAjaxs = null;
		}
	}

	/**
	 * Listeners are kept until onDestroy, which calls each one once per add, in the order they
	 * were added.
	 */
	public void addDestroyListener(DestroyListener destroyListener)
	{
		if (destroyListenerList == null)
		{
			destroyListenerList = new ArrayList<DestroyListener>();
		}
		destroyListenerList.add(destroyListener);
	}

	/**
	 * Null entries are accepted and skipped by onDestroy.
	 */
	public void addAjax(Ajax ajax)
	{
		if (mAjaxs == null)
		{
			mAjaxs = new ArrayList<Ajax>();
		}
		mAjaxs.add(ajax);
	}

	/**
	 * A second request under the same id replaces the first in the map, so getAjax and onDestroy
	 * see only the latest.
	 */
	public void addAjax(String id, Ajax ajax)
	{
		if (mHAjaxs == null)
		{
			mHAjaxs = new HashMap<String, Ajax>();
		}
		mHAjaxs.put(id, ajax);
	}

	/**
	 * Returns null when nothing was registered by id or the id is unknown.
	 */
	public Ajax getAjax(String id)
	{
		return mHAjaxs == null ? null : mHAjaxs.get(id);
	}
}
