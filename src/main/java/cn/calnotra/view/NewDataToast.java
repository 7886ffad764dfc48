/*
 * A Toast that shows the new_data_toast layout and can play a sound when shown. makeText builds
 * it: it inflates the layout, sets the message text, a short duration and the gravity. The
 * constructor prepares a MediaPlayer only when sound is wanted. show() plays that player once, and
 * the player is released as soon as playback completes.
 */
package cn.calnotra.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.garvavan.activity.R;

/**
 * 带提示音的自定义Toast（布局 new_data_toast）
 */
public class NewDataToast extends Toast
{
	private MediaPlayer mPlayer;
	private boolean isSound;

	public NewDataToast(Context context)
	{
		this(context, false);
	}

	public NewDataToast(Context context, boolean isSound)
	{
		super(context);
		this.isSound = isSound;
		// The sound is prepared only when it will be played.
		if (isSound)
		{
			// MediaPlayer.create can return null; show() checks for that before playing.
			mPlayer = MediaPlayer.create(context, R.raw.newdatatoast);
		}
	}

	@Override
	public void show()
	{
		super.show();
		if (isSound && mPlayer != null)
		{
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
			{
				@Override
				public void onCompletion(MediaPlayer mp)
				{
					// After release the player cannot be started again, so a second show() on the
					// same toast is silent.
					mp.release();
					// The field is cleared only if it still refers to this player.
					if (mPlayer == mp)
					{
						mPlayer = null;
					}
				}
			});
			mPlayer.start();
		}
	}

	/**
	 * 显示在顶部，偏移按默认
	 */
	public static NewDataToast makeText(Context context, CharSequence text, boolean isSound)
	{
		// The toast spans the full width at the top with no vertical offset.
		return makeText(context, text, isSound, 0, Gravity.TOP | Gravity.FILL_HORIZONTAL);
	}

	/**
	 * @param yOffset 纵向偏移
	 * @param gravity 显示位置
	 */
	public static NewDataToast makeText(Context context, CharSequence text, boolean isSound, int yOffset, int gravity)
	{
		NewDataToast result = new NewDataToast(context, isSound);
		View v = LayoutInflater.from(context).inflate(R.layout.new_data_toast, null);
		TextView tv = (TextView) v.findViewById(R.id.new_data_toast_message);
		tv.setText(text);
		result.setView(v);
		result.setDuration(Toast.LENGTH_SHORT);
		result.setGravity(gravity, 0, yOffset);
		return result;
	}
}
