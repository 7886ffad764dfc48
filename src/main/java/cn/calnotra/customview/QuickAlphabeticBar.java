/*
 * Draws a vertical letter index on an ImageButton, painting "#" and A to Z in equal slices of the
 * view height. A touch maps its y position to a slice, looks that letter up in alphaIndexer and
 * scrolls the attached ListView to the stored position. Callers set the list and the index map,
 * and set the popup TextView through init or initFastposition, before the bar is touched. Touches
 * are ignored while there is no index map. A pre-draw listener keeps mHight at the measured height
 * used for hit testing, and the text size is fitted once, on the first draw.
 */
package cn.calnotra.customview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.calnotra.util.UIUtils;
import cn.garvavan.activity.R;

import java.util.HashMap;

public class QuickAlphabeticBar extends ImageButton {

	public interface OnQuickAlphaOnTouchListener {
	}

	private static final String TAG = "QuickAlphabeticBar";

	/**
	 * Maps a letter from letters to an adapter position in mList, not counting header views.
	 */
	private HashMap<String, Integer> alphaIndexer;

	// 侧边栏的字母
	private String[] letters = { "#", "A", "B", "C", "D", "E", "F", "G", "H",
			"I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U",
			"V", "W", "X", "Y", "Z" };
	private ListView mList;
	/**
	 * Both background colours are fully transparent, so the pressed and idle states look the same;
	 * text colour _0 is for normal letters and _1 for the chosen one.
	 */
	private final String color_showBg_0 = "#00000000";
	private final String color_showBg_1 = "#00000000";
	private final String color_showtext_0 = "#00BFFF";
	private final String color_showtext_1 = "#DEDEDE";
	private boolean isInitTextSize = true;
	public final int DEFAULT_TEXTSIZE = 14;
	private float mTextSize = DEFAULT_TEXTSIZE;

	private TextView mDialogText;
	private Handler mHandler;

	/**
	 * Last nonzero measured height, used only for touch mapping. While it is 0, a touch with y
	 * above 0 gives index Integer.MAX_VALUE and selects nothing.
	 */
	private float mHight;

	Paint paint = new Paint();

	/**
	 * showBkg is true between press and release; choose holds the highlighted letter index, with
	 * -1 meaning none.
	 */
	boolean showBkg = false;
	int choose = -1;

	public QuickAlphabeticBar(Context context) {
		super(context);
		initHeight();
	}

	public QuickAlphabeticBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHeight();
	}

	public QuickAlphabeticBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initHeight();
	}

	/**
	 * 对VIEW进行初始化，因为我们需要用到MAIN ACTIVITY里面的东西，所以初始化的时候需要把MAIN
	 * ACTIVITY传进来。
	 * 
	 * @param ctx
	 *            激活该VIEW的ACTIVITY
	 */
	public void init(Activity ctx) {

		// A null activity leaves the popup and the handler unset. The popup is looked up only
		// once, by R.id.fast_position in that activity's layout.
		if (ctx != null) {
			if (mDialogText == null) {
				mDialogText = (TextView) ctx.findViewById(R.id.fast_position);
				mDialogText.setVisibility(INVISIBLE);
			}
			mHandler = new Handler();
		}
	}

	public void setmDialogText(TextView mDialogText) {
		this.mDialogText = mDialogText;
	}

	/**
	 * Unlike init, this replaces any popup already set.
	 */
	public void initFastposition(TextView fastpostion) {
		
		this.mDialogText = fastpostion;
		mDialogText.setVisibility(INVISIBLE);
		mHandler = new Handler();
	}

	public void setListView(ListView mList) {
		this.mList = mList;
	}

	public void setAlphaIndexer(HashMap<String, Integer> alphaIndexer) {
		this.alphaIndexer = alphaIndexer;
	}

	/**
	 * 每次绘制前获取控件的测量高度并刷新
	 */
	private void initHeight() {
		ViewTreeObserver vto = this.getViewTreeObserver();

		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				setHight(getMeasuredHeight());
				invalidate();
				// Returning true lets the pending draw go ahead.
				return true;
			}
		});
	}

	public void setHight(float hight) {
		// Zero heights from passes that have not yet been laid out are ignored, so a valid height
		// is kept.
		if (hight != 0) {
			this.mHight = hight;
		}
	}

	/**
	 * 处理触摸事件
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		final int act = event.getAction();
		final float y = event.getY();
		final int oldChoose = choose;

		if (alphaIndexer == null) {
			return false;
		}

		// For example, with mHight 540 and 27 letters each slice is 20 px, so y=105 gives 5, which
		// is "E". y=-5 truncates to 0 ("#"), while y=-25 gives -1, which is skipped.
		final int selectIndex = (int) (y / (mHight / letters.length));

		if (selectIndex > -1 && selectIndex < letters.length) {

			String key = letters[selectIndex];

			if (alphaIndexer.containsKey(key)) {

				int pos = alphaIndexer.get(key);

				// Header views shift adapter positions, so their count is added to the stored
				// index.
				if (mList.getHeaderViewsCount() > 0) {
					mList.setSelectionFromTop(
							mList.getHeaderViewsCount() + pos, 0);
				} else {
					mList.setSelectionFromTop(pos, 0);
				}
			}
			// The popup text changes even for letters that have no entry and cause no scroll.
			mDialogText.setText(letters[selectIndex]);
		}

		// The scroll above runs for every action, including moves; this switch only manages the
		// highlight and the popup's visibility.
		switch (act) {
		case MotionEvent.ACTION_UP://抬手时去掉选中的字符
			showBkg = false;
			choose = -1;
			invalidate();
			if (mHandler != null) {
				// Visibility changes are queued on the Handler made in init or initFastposition.
				// If neither was called, the popup is never shown or hidden.
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						if (mDialogText != null
								&& mDialogText.getVisibility() == View.VISIBLE) {
							mDialogText.setVisibility(View.INVISIBLE);
						}
					}
				});
			}
			break;

		case MotionEvent.ACTION_DOWN:
			showBkg = true;
			if (oldChoose != selectIndex && selectIndex >= 0
					&& selectIndex < letters.length) {
				choose = selectIndex;
				invalidate();
			}
			if (mHandler != null) {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						if (mDialogText != null
								&& mDialogText.getVisibility() == View.INVISIBLE) {
							mDialogText.setVisibility(View.VISIBLE);
						}
					}
				});
			}
			break;

		case MotionEvent.ACTION_MOVE:
			if (oldChoose != selectIndex && selectIndex >= 0
					&& selectIndex < letters.length) {
				choose = selectIndex;
				invalidate();
			}
			break;
		}
		// Returns the superclass result, so ImageButton's own press handling still sees the event.
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (showBkg) {
			canvas.drawColor(Color.parseColor(color_showBg_0));
		} else {
			canvas.drawColor(Color.parseColor(color_showBg_1));
		}

		int height = getHeight();
		int width = getWidth();
		// Uses integer division, and each baseline sits at the bottom of its slice. With height
		// 540 the slice is 20, so "#" is drawn at 20 and "Z" at 540.
		int singleHeight = height / letters.length;
		setPaintTextSize(height);

		for (int i = 0; i < letters.length; i++) {
			paint.setColor(Color.parseColor(color_showtext_0));
			// Set again on every pass because paint.reset() below clears the size, the colour and
			// the bold flag after each letter.
			setPaintTextSize(height);
			if (i == choose) {
				paint.setColor(Color.parseColor(color_showtext_1));
				paint.setFakeBoldText(true);
			}

			// Centres each letter on its own measured width.
			float xPos = width / 2 - paint.measureText(letters[i]) / 2;
			float yPos = singleHeight * i + singleHeight;

			canvas.drawText(letters[i], xPos, yPos, paint);
			paint.reset();
		}

	}

	/**
	 * 首次调用时从默认字号起按0.5逐步调整（最多5次），使全部字母的行高之和不超过控件高度；
	 * 之后直接使用已算出的字号
	 */
	private void setPaintTextSize(int height) {
		// With no letters the paint is left unchanged.
		if (letters == null || letters.length == 0) {
		} else {
			float textSize = UIUtils.dp2px(getContext(),DEFAULT_TEXTSIZE);
			// The size moves in 0.5 px steps from the dp default converted to px, so the result
			// lies between that start minus 0.5 and that start plus 2.5.
			for (int i = 0; isInitTextSize && i < 5; i++) {
				paint.setTextSize(textSize);
				Paint.FontMetrics fm = paint.getFontMetrics();
				float fFontHeight = (float) Math.ceil(fm.descent - fm.ascent);
				if (fFontHeight * letters.length < height) {
					textSize += 0.5;
				} else {
					textSize = (float) (textSize - 0.5);
					break;
				}
			}
			// The first result is cached in mTextSize, so later calls with a different height do
			// not fit the size again.
			if (isInitTextSize) {
				isInitTextSize = false;
				mTextSize = textSize;
				paint.setTextSize(mTextSize);
			} else {
				paint.setTextSize(mTextSize);
			}
		}
	}

}
