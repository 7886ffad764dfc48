/*
 * Lets the user switch a do-not-disturb mode on or off and pick its begin and end times, reading
 * and writing every value through the NoDisturbingUtil singleton. onCreate binds views and shows
 * the stored times, attaches listeners, then sets the switch and the time rows from the stored
 * state. Toggling the switch shows or hides the time rows. Tapping a time row opens
 * SelectNoDisturbingTimeDialog set to the stored time, and its result is saved and shown as HH:mm.
 */
package cn.calnotra.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.calnotra.activity.base.SimbaHeaderActivity;
import cn.calnotra.dialog.SelectNoDisturbingTimeDialog;
import cn.calnotra.util.NoDisturbingUtil;
import cn.calnotra.view.SwitchButton;
import cn.garvavan.activity.R;

public class NoDisturbingActivity extends SimbaHeaderActivity implements View.OnClickListener
{
	private SwitchButton noDisturbingCheckBox;
	private LinearLayout timeLayout;
	private TextView beginTimeText, endTimeText;
	private RelativeLayout beginTimeLayout, endTimeLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nodisturbing);
		initComponent();
		initEvent();
		// Runs last, so the switch and the time-row visibility reflect the stored state when the
		// screen opens.
		initComponentValue();
	}

	@Override
	protected void initComponent()
	{
		super.initComponent();
		noDisturbingCheckBox = (SwitchButton) findViewById(R.id.nodisturbing_checkbox_no_disturbing);
		timeLayout = (LinearLayout) findViewById(R.id.nodisturbing_layout_time);
		
		beginTimeText = (TextView) findViewById(R.id.nodisturbing_text_begintime);
		beginTimeLayout = (RelativeLayout) findViewById(R.id.nodisturbing_layout_begintime);
		endTimeLayout = (RelativeLayout) findViewById(R.id.nodisturbing_layout_endtime);
		endTimeText = (TextView) findViewById(R.id.nodisturbing_text_endtime);
		
		mTitleText.setText("免打扰");
		
		// %02d pads each part to two digits, e.g. hour 7 and minute 5 show as 07:05.
		beginTimeText.setText(String.format("%02d:%02d", NoDisturbingUtil.getInstance().getBeginTimeHour(),NoDisturbingUtil.getInstance().getBeginTimeMinute()));
		endTimeText.setText(String.format("%02d:%02d", NoDisturbingUtil.getInstance().getEndTimeHour(), NoDisturbingUtil.getInstance().getEndTimeMinute()));
	}

	@Override
	protected void initComponentValue()
	{
		super.initComponentValue();
		boolean isChecked = NoDisturbingUtil.getInstance().isNoDisturbingSwitch();
		noDisturbingCheckBox.setChecked(isChecked);
		if(isChecked)
		{
			timeLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			timeLayout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void initEvent()
	{
		super.initEvent();
		noDisturbingCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// Each toggle is stored at once; there is no separate save step.
				NoDisturbingUtil.getInstance().setNoDisturbingSwitch(isChecked);
				if(isChecked)
				{
					timeLayout.setVisibility(View.VISIBLE);
				}
				else
				{
					timeLayout.setVisibility(View.GONE);
				}
			}
		});
		
		beginTimeLayout.setOnClickListener(this);
		endTimeLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.nodisturbing_layout_begintime:
				{
					// Opens at the stored begin time; the setting changes only when the dialog
					// reports a time through getDate.
					SelectNoDisturbingTimeDialog dialog = new SelectNoDisturbingTimeDialog(
							NoDisturbingActivity.this, NoDisturbingUtil.getInstance()
									.getBeginTimeHour(), NoDisturbingUtil.getInstance()
									.getBeginTimeMinute(), R.style.Style_Self_Info_Dlg);

					dialog.setOnAfterDismissListener(new SelectNoDisturbingTimeDialog.OnDlgTimeDismissListener()
					{
						@Override
						public void getDate(int iHour, int iMinute)
						{
							NoDisturbingUtil.getInstance().setBeginTime(iHour, iMinute);
							beginTimeText.setText(String.format("%02d:%02d", iHour,
									iMinute));
						}
					});
					dialog.show();
					break;
				}
				
			case R.id.nodisturbing_layout_endtime:
				{
					// Works like the begin-time case but reads and writes the end time.
					SelectNoDisturbingTimeDialog dialog = new SelectNoDisturbingTimeDialog(
							NoDisturbingActivity.this, NoDisturbingUtil.getInstance()
									.getEndTimeHour(), NoDisturbingUtil.getInstance()
									.getEndTimeMinute(), R.style.Style_Self_Info_Dlg);

					dialog.setOnAfterDismissListener(new SelectNoDisturbingTimeDialog.OnDlgTimeDismissListener()
					{
						@Override
						public void getDate(int iHour, int iMinute)
						{
							NoDisturbingUtil.getInstance().setEndTime(iHour, iMinute);
							endTimeText.setText(String.format("%02d:%02d", iHour,
									iMinute));
						}
					});
					dialog.show();
					break;
				}
				
		}
	}


}
