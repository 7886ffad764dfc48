/*
 * Drives the in-call keypad. initUI finds the views on the owning CallingActivity and binds the
 * click listeners. Each press of a digit, * or # then plays a keypad sound, sends a DTMF code
 * through LanvaVel's digitDTMF (always with first argument 1), and appends the character to the
 * pressed-number text. The small hang-up area forwards to callingActivity.onHangUp, and the hide
 * button calls callingActivity.showViewControl.
 */
package cn.calnotra.activity;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calnotra.util.SoundTool;
import cn.garvavan.activity.R;

import com.lanvavel.LanvaVel;

/**
 * 拨号盘辅助类
 *
 */
public class CallingDialViewHelp implements OnClickListener{

	private TextView tv_pressNumber,tv_dial_number;
	private LinearLayout ll_hang_up_small;
	private LinearLayout lin_bottom;
	private Button btn_hide_dialpad;
	/**
	 * Copied into tv_dial_number only once, in initComponent, so changing this field later does
	 * not update the screen.
	 */
	String phoneFormat = "";

	CallingActivity callingActivity;

	public CallingDialViewHelp(CallingActivity callingActivity, String formatPhone) {
		this.callingActivity = callingActivity;
		this.phoneFormat = formatPhone;
	}


	/**
	 * The order is required: initEvent sets listeners on ll_hang_up_small and btn_hide_dialpad,
	 * which stay null until initComponent has looked them up.
	 */
	public void initUI() {
		initData();
		initComponent();
		initEvent();
	}

	private void initComponent() {
		ll_hang_up_small = (LinearLayout) callingActivity.findViewById(R.id.calling_ll_hang_up_small);
		lin_bottom = (LinearLayout) callingActivity.findViewById(R.id.lalyout_bottom_hangup);

		tv_pressNumber = (TextView) callingActivity.findViewById(R.id.calling_dial_tv_pressnumber);
		tv_dial_number = (TextView) callingActivity.findViewById(R.id.calling_dial_tv_number);
		btn_hide_dialpad = (Button) callingActivity.findViewById(R.id.btn_hide_dialpad);
		tv_dial_number.setText(phoneFormat);
	}


	/**
	 * Empty, yet still called first by initUI.
	 */
	private void initData() {
	}

	protected void initEvent() {
		callingActivity.findViewById(R.id.dialNum1).setOnClickListener(this);
		callingActivity.findViewById(R.id.dialNum2).setOnClickListener(this);
		callingActivity.findViewById(R.id.dialNum3).setOnClickListener(this);
		callingActivity.findViewById(R.id.dialNum4).setOnClickListener(this);
		callingActivity.findViewById(R.id.dialNum5).setOnClickListener(this);
		callingActivity.findViewById(R.id.dialNum6).setOnClickListener(this);
		callingActivity.findViewById(R.id.dialNum7).setOnClickListener(this);
		callingActivity.findViewById(R.id.dialNum8).setOnClickListener(this);
		callingActivity.findViewById(R.id.dialNum9).setOnClickListener(this);
		callingActivity.findViewById(R.id.dialNum0).setOnClickListener(this);
		callingActivity.findViewById(R.id.dialx).setOnClickListener(this);
		callingActivity.findViewById(R.id.dialj).setOnClickListener(this);
		ll_hang_up_small.setOnClickListener(this);
		// The hide button gets its own anonymous listener, so it never reaches the id switch in
		// onClick.
		btn_hide_dialpad.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				callingActivity.showViewControl();
			}
		});
	}


	/**
	 * The volume is fixed at 0.2f. Digits pass their own value as soundType, while * passes 11 and
	 * # passes 12.
	 */
	private void play(int soundType) {
        SoundTool.getInstance().play(soundType, 0.2f);
    }

	@Override
	public void onClick(View v) {
		// Any id not listed below matches no case and does nothing.
		switch (v.getId()) {
		case R.id.calling_ll_hang_up_small:
			callingActivity.onHangUp();
			break;
		case R.id.dialNum1:
			play(1);
			LanvaVel.getInstanceOpt().digitDTMF(1, 1);
			// The pressed-number text only grows and is never cleared here. For example, pressing
			// 1 and then 2 turns "" into "1" and then "12".
			tv_pressNumber.setText(tv_pressNumber.getText() + "1");
			break;
		case R.id.dialNum2:
			play(2);
			LanvaVel.getInstanceOpt().digitDTMF(1, 2);
			tv_pressNumber.setText(tv_pressNumber.getText() + "2");
			break;
		case R.id.dialNum3:
			play(3);
			LanvaVel.getInstanceOpt().digitDTMF(1, 3);
			tv_pressNumber.setText(tv_pressNumber.getText() + "3");
			break;
		case R.id.dialNum4:
			play(4);
			LanvaVel.getInstanceOpt().digitDTMF(1, 4);
			tv_pressNumber.setText(tv_pressNumber.getText() + "4");
			break;
		case R.id.dialNum5:
			play(5);
			LanvaVel.getInstanceOpt().digitDTMF(1, 5);
			tv_pressNumber.setText(tv_pressNumber.getText() + "5");
			break;
		case R.id.dialNum6:
			play(6);
			LanvaVel.getInstanceOpt().digitDTMF(1, 6);
			tv_pressNumber.setText(tv_pressNumber.getText() + "6");
			break;
		case R.id.dialNum7:
			play(7);
			LanvaVel.getInstanceOpt().digitDTMF(1, 7);
			tv_pressNumber.setText(tv_pressNumber.getText() + "7");
			break;
		case R.id.dialNum8:
			play(8);
			LanvaVel.getInstanceOpt().digitDTMF(1, 8);
			tv_pressNumber.setText(tv_pressNumber.getText() + "8");
			break;
		case R.id.dialNum9:
			play(9);
			LanvaVel.getInstanceOpt().digitDTMF(1, 9);
			tv_pressNumber.setText(tv_pressNumber.getText() + "9");
			break;
		case R.id.dialx:
			// The sound code 11 for * differs from the DTMF code sent on the next line.
			play(11);
			// DTMF 码 10 对应 *
			LanvaVel.getInstanceOpt().digitDTMF(1, 10);
			tv_pressNumber.setText(tv_pressNumber.getText() + "*");
			break;
		case R.id.dialNum0:
			play(0);
			LanvaVel.getInstanceOpt().digitDTMF(1, 0);
			tv_pressNumber.setText(tv_pressNumber.getText() + "0");
			break;
		case R.id.dialj:
			// As with *, the sound code 12 for # is one above its DTMF code.
			play(12);
			// DTMF 码 11 对应 #
			LanvaVel.getInstanceOpt().digitDTMF(1, 11);
			tv_pressNumber.setText(tv_pressNumber.getText() + "#");
			break;
		}
		
	}

}
