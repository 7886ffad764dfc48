package cn.calnotra.activity.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import cn.calnotra.activity.fragment.MenuFragment;
import cn.garvavan.activity.R;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * Host of the side menu. sMenu exists from onCreate on; initComponent, which subclasses call after
 * setContentView, puts the content into the sliding frame and the MenuFragment into its menu.
 */
public class BaseActivity extends FragmentActivity implements SlidingMenu.OnOpenedListener
{
	protected SlidingMenu sMenu;
	protected MenuFragment mMenuFrag;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		sMenu = new SlidingMenu(this);
		sMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		sMenu.setTouchModeBehind(SlidingMenu.TOUCHMODE_MARGIN);
	}

	public void initComponent()
	{
		sMenu.attachToActivity(this);
		sMenu.setMenu(R.layout.menu_frame);
		onActivityCreate();

		// After a restore the fragment manager already holds the menu fragment.
		FragmentManager fm = getSupportFragmentManager();
		mMenuFrag = (MenuFragment) fm.findFragmentById(R.id.menu_frame);
		if (mMenuFrag == null)
		{
			mMenuFrag = new MenuFragment();
			fm.beginTransaction().replace(R.id.menu_frame, mMenuFrag).commit();
		}
	}

	/**
	 * Called once the content sits in the sliding frame.
	 */
	public void onActivityCreate()
	{
	}

	public void initEvent()
	{
		sMenu.setOnOpenedListener(this);
	}

	public void toggle()
	{
		sMenu.toggle();
	}

	/**
	 * The menu has finished opening: its user data is shown afresh.
	 */
	@Override
	public void onOpened()
	{
		if (mMenuFrag != null)
		{
			mMenuFrag.initComponentValue();
		}
	}
}
