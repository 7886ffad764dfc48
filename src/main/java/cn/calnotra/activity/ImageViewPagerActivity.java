/*
 * Pages through a list of images from the intent's imgUrls extra, opening on the entry equal to
 * imgUrl. SamplePagerAdapter builds each page as a PhotoView, and ImageLoader fills it. A circle
 * indicator marks the position when there are fewer than ten images, and a "(n/total)" counter
 * replaces it at ten or more. Every page change updates the counter and allows swipe-back only on
 * the first page.
 */
package cn.calnotra.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calnotra.activity.base.SimbaBaseActivity;
import cn.calnotra.application.SimbaApplication;
import cn.calnotra.view.HackyViewPager;
import cn.calnotra.view.viewpager.indicator.CirclePageIndicator;
import cn.garvavan.activity.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import uk.co.senab.photoview.PhotoView;

public class ImageViewPagerActivity extends SimbaBaseActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener {

	private ViewPager mViewPager;
	private TextView msgCountText;
	private CirclePageIndicator indicator;

	private String url = "";
	private String[] urls = null;
	/**
	 * Stays 1 when no imgUrls extra is passed, so the counter then reads (1/1).
	 */
	int count = 1;
	/**
	 * -1 means imgUrl matched no entry, and the pager is left on its first page.
	 */
	int index = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imagepager);
		initComponent();
		initEvent();
		url = getIntent().getStringExtra("imgUrl");
		urls = getIntent().getStringArrayExtra("imgUrls");
		// Called after the extras are read, because both the adapter and the start index depend on
		// them.
		initComponentValue();
	}

	@Override
	protected void initComponent() {
		super.initComponent();
		mViewPager = (HackyViewPager) findViewById(R.id.imageViewPager_hackyViewpager);
		msgCountText = (TextView) findViewById(R.id.imageViewPager_text_count);
		indicator = (CirclePageIndicator) findViewById(R.id.indicator);
	}

	@Override
	protected void initComponentValue() {
		super.initComponentValue();
		mViewPager.setAdapter(new SamplePagerAdapter(urls));
		if (urls != null) {
			count = urls.length;
			// For example, 12 urls hide the indicator and show the counter, while 9 urls show the
			// indicator.
			if (count >= 10) {
				indicator.setVisibility(View.GONE);
				msgCountText.setVisibility(View.VISIBLE);
			} else {
				indicator.setVisibility(View.VISIBLE);
				msgCountText.setVisibility(View.GONE);
			}
			int i = 0;
			for (String item : urls) {
				// Finds the first entry equal to imgUrl and skips null entries. With urls {a, b,
				// c} and imgUrl b, index becomes 1 and the counter shows (2/3).
				if (item != null && item.equals(url)) {
					index = i;
					break;
				}
				i++;
			}
		}

		indicator.setViewPager(mViewPager);
		if (index != -1) {
			mViewPager.setCurrentItem(index);
			msgCountText.setText(String.format("(%s/%s)", index + 1, count));
		} else {
			msgCountText.setText(String.format("(%s/%s)", 1, count));
		}
		indicator.invalidate();
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		mViewPager.setOnPageChangeListener(this);
		indicator.setOnPageChangeListener(this);
	}

	class SamplePagerAdapter extends PagerAdapter {

		public String[] urls;

		public SamplePagerAdapter(String[] urls) {
			super();
			this.urls = urls;
		}

		@Override
		public int getCount() {
			return urls == null ? 0 : urls.length;
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			PhotoView photoView = new PhotoView(container.getContext());
			String uri = urls[position];
			if (uri != null && (uri.startsWith("storage") || uri.startsWith("/storage"))) {
				ImageLoader.getInstance().displayImage("file://" + uri,
						photoView, SimbaApplication.roundOptions);
			} else {
				ImageLoader.getInstance().displayImage(uri, photoView,
						SimbaApplication.options);
			}
			container.addView(photoView, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			photoView.setOnClickListener(ImageViewPagerActivity.this);
			photoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			return photoView;

		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// instantiateItem returns the page view itself, so the object passed back here is that
			// view and can be removed directly. isViewFromObject relies on the same identity.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int index) {
		// The position is zero-based, so page 0 shows (1/count).
		msgCountText.setText(String.format("(%s/%s)", index + 1, count));
		if (index == 0) {
			// Swipe-back is turned on only at the first page and off on every other page.
			setSwipBack(true);
		} else {
			setSwipBack(false);
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	/**
	 * Every PhotoView registers this handler, so tapping a page does nothing here.
	 */
	@Override
	public void onClick(View v) {
	}
}
