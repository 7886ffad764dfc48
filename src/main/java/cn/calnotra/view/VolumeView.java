/*
 * Shows a recording volume indicator: init decodes fifteen amplitude images, setVolume maps a raw
 * level onto one of them, and toggleCancel swaps in a cancel image. While isCancel is set,
 * setVolume draws nothing, and leaving cancel mode redraws the image at the stored mVolume.
 */
package cn.calnotra.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.garvavan.activity.R;

import java.util.ArrayList;

/**
 * 显示录音图片背景
 * 
 */
public class VolumeView extends ImageView {
	private static final String TAG = "VolumeView";
	/**
	 * Top of the raw level range, 16384.
	 */
	private final int mMaxVolume = 0x4000;
	/**
	 * Lowest level seen so far; it starts at 0 and only ever decreases.
	 */
	private double mMinVolume = 0;
	int mVolume = 0;

	// 手势滑动样式 true:取消发送 false:正在发送
	public boolean isCancel = false;
	ArrayList<Bitmap> list = new ArrayList<Bitmap>();
	Context mContext = null;

	int marginTop = 0;
	int marginLeft = 0;

	public VolumeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		 init(context);
	}

	public VolumeView(Context context) {
		super(context);
		init(context);
	}

	public void init(Context context) {
		this.mContext = context;
		// The list index equals the amplitude step: 0 is the quietest image and 14 the loudest.
		list.add(drawableToBitmap(R.drawable.icon_talk_amp0));
		list.add(drawableToBitmap(R.drawable.icon_talk_amp1));
		list.add(drawableToBitmap(R.drawable.icon_talk_amp2));
		list.add(drawableToBitmap(R.drawable.icon_talk_amp3));
		list.add(drawableToBitmap(R.drawable.icon_talk_amp4));
		list.add(drawableToBitmap(R.drawable.icon_talk_amp5));
		list.add(drawableToBitmap(R.drawable.icon_talk_amp6));
		list.add(drawableToBitmap(R.drawable.icon_talk_amp7));
		list.add(drawableToBitmap(R.drawable.icon_talk_amp8));
		list.add(drawableToBitmap(R.drawable.icon_talk_amp9));
		list.add(drawableToBitmap(R.drawable.icon_talk_amp10));
		list.add(drawableToBitmap(R.drawable.icon_talk_amp11));
		list.add(drawableToBitmap(R.drawable.icon_talk_amp12));
		list.add(drawableToBitmap(R.drawable.icon_talk_amp13));
		list.add(drawableToBitmap(R.drawable.icon_talk_amp14));
	}

	/**
	 * drawable转bitmap
	 */
	public Bitmap drawableToBitmap(int resid) {
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeResource(mContext.getResources(),
					resid);
		} catch (RuntimeException e) {
			// On a RuntimeException it requests garbage collection and returns null, and init then
			// adds that null to list.
			System.gc();
		}
		return bitmap;
	}

	/**
	 * 切换手势滑动样式
	 */
	public void toggleCancel(boolean isCancel) {
		// Only a change of state touches the image, so repeated calls with the same flag do
		// nothing.
		if (this.isCancel != isCancel) {
			this.isCancel = isCancel;
			if (isCancel) {
				setImageResource(R.drawable.icon_talk_cancle);
			} else {
				setImageBitmap(list.get(mVolume));
			}
		}
	}

	/**
	 * 设置音量大声
	 */
	public void setVolume(double value) {
		if (!isCancel) {
			if (value < mMinVolume) {
				mMinVolume = value;
			}
			if (mMaxVolume - mMinVolume > 0) {
				// Scales onto 0..14. For example, value 8192 with mMinVolume 0 gives 8192 / 16384
				// * 14 = 7, and value 20000 gives 17, which is clamped to 14 below.
				mVolume = (int) ((value - mMinVolume) / (mMaxVolume - mMinVolume) * 14);
			} else {
				mVolume = list.size() - 1;
			}
			if (mVolume >= list.size()) {
				mVolume = list.size() - 1;
			}
			if (mVolume < 0) {
				mVolume = 0;
			}
			setImageBitmap(list.get(mVolume));
		}
	}
}
