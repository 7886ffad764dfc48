/*
 * Shows a fixed set of full-screen guide pictures in a ViewPager, one ImageView per page, built by
 * the inner adapter as pages are needed. Only the last page listens for taps, and a tap there
 * calls leave, which uses the flag read from the starting intent in onCreate to decide whether
 * MainActivity is started before finishing.
 */
package cn.calnotra.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.garvavan.activity.R;

/**
 * The new-user guide: one picture per page, a tap on the last page leaves. Started from settings
 * or the side menu (extra flag=1) it just closes; on a first run it leads on to MainActivity.
 */
public class GuideActivity extends Activity
{
	/**
	 * The page count and order come from this array, and its last entry is the page that exits.
	 */
	private static final int[] PAGES = { R.drawable.guide1, R.drawable.guide2, R.drawable.guide3 };

	private ViewPager mViewPager;
	private int mFlag;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		mFlag = getIntent().getIntExtra("flag", 0);
		mViewPager = (ViewPager) findViewById(R.id.guide_viewpager);
		mViewPager.setAdapter(new GuidePagerAdapter());
	}

	private void leave()
	{
		// Any flag other than 1 starts MainActivity, including the default 0 when no extra was
		// sent.
		if (mFlag != 1)
		{
			startActivity(new Intent(this, MainActivity.class));
		}
		finish();
	}

	class GuidePagerAdapter extends PagerAdapter
	{
		@Override
		public int getCount()
		{
			return PAGES.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			// instantiateItem returns the ImageView itself as the page key, so comparing by
			// identity is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			ImageView image = new ImageView(GuideActivity.this);
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			image.setImageResource(PAGES[position]);
			// With three pages, only position 2 gets the listener.
			if (position == PAGES.length - 1)
			{
				image.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						leave();
					}
				});
			}
			container.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			container.removeView((View) object);
		}
	}
}
