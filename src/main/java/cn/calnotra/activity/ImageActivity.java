/*
 * Shows one image full-screen in a zoomable PhotoView that the code adds to the layout's
 * container. The intent picks the source: type 0 loads imgUrl through ImageLoader, and any other
 * type shows the drawable faceid. Tapping the image goes back.
 */
package cn.calnotra.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.calnotra.activity.base.SimbaBaseActivity;
import cn.calnotra.application.SimbaApplication;
import cn.garvavan.activity.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import uk.co.senab.photoview.PhotoView;

/**
 * <PRE>
 * 展示单张图片
 *
 * </PRE>
 */
public class ImageActivity extends SimbaBaseActivity {
	private static final String TAG = "ImageActivity";
	
	PhotoView view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_empty);
		// initComponent must run before initEvent, because it creates the view that initEvent
		// attaches the click listener to.
		initComponent();
		initEvent();

		String imgUrl = getIntent().getStringExtra("imgUrl");
		int type = getIntent().getIntExtra("type", 0);
		// Defaults to face_male when the intent carries no faceid, so a non-zero type always has
		// an image to show.
		int faceid = getIntent().getIntExtra("faceid", R.drawable.face_male);
		if (type == 0) {
			ImageLoader.getInstance().displayImage(imgUrl, view,
					SimbaApplication.options);
		} else {
			view.setImageResource(faceid);
		}
	}

	@Override
	protected void initComponent() {
		super.initComponent();

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		
		view = new PhotoView(this);
		view.setLayoutParams(params);
		// MATCH_PARENT in both directions fills the container, and CENTER_INSIDE shrinks large
		// images to fit without enlarging small ones.
		view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		ViewGroup layout = (ViewGroup) this.findViewById(R.id.layout);
		layout.addView(view);
	}

	@Override
	protected void initComponentValue() {
		super.initComponentValue();
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
}
