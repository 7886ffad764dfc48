/*
 * Settings screen for message alerts, with a sound switch, a vibrate switch and a row that opens
 * NoDisturbingActivity. Both switches start from SystemSetSharePrefs and write back to it, whether
 * the user taps the switch itself or the row around it.
 */
package cn.calnotra.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import cn.calnotra.activity.base.SimbaHeaderActivity;
import cn.calnotra.util.ActivityUtil;
import cn.calnotra.util.SystemSetSharePrefs;
import cn.calnotra.view.SwitchButton;
import cn.garvavan.activity.R;

public class SoundActivity extends SimbaHeaderActivity implements View.OnClickListener{
    
    /**
     * Each whole row is clickable, so a tap anywhere on a row acts like a tap on its switch.
     */
    protected RelativeLayout soundLayout,vibrateLayout,nodisturbingLayout;
    protected SwitchButton soundCheckBox,vibrateCheckBox;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sound);
        initComponent();
        initEvent();
        mRightBtn.setVisibility(View.INVISIBLE);
        mTitleText.setText("消息提醒");
    }

    @Override
    protected void initComponent() {
        super.initComponent();
        soundLayout=(RelativeLayout) findViewById(R.id.sound_layout_sound);
        vibrateLayout=(RelativeLayout) findViewById(R.id.sound_layout_vibrate);
        nodisturbingLayout=(RelativeLayout) findViewById(R.id.sound_layout_no_disturbing);
        soundCheckBox=(SwitchButton) findViewById(R.id.sound_checkbox_sound);
        vibrateCheckBox=(SwitchButton) findViewById(R.id.sound_checkbox_vibrate);
        
        // The sound switch shows SystemSetSharePrefs.isSilence and writes back through setSilence,
        // so its checked state is that stored flag.
        soundCheckBox.setChecked(SystemSetSharePrefs.isSilence());
        vibrateCheckBox.setChecked(SystemSetSharePrefs.isVibrate());
    }
    
    @Override
    protected void initEvent() {
        super.initEvent();
        vibrateLayout.setOnClickListener(this);
        soundLayout.setOnClickListener(this);
        nodisturbingLayout.setOnClickListener(this);
        
        // Each checked change on a switch is stored at once, so the preference never lags behind
        // what the switch shows.
        soundCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SystemSetSharePrefs.setSilence(isChecked);
            }
        });
        
        vibrateCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SystemSetSharePrefs.setVibrate(isChecked);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Tapping a row flips its switch and then stores the new value explicitly, whether or not
        // the switch's own change listener also runs.
        switch (v.getId()) {
            case R.id.sound_layout_sound:
                soundCheckBox.setChecked(!soundCheckBox.isChecked());
                SystemSetSharePrefs.setSilence(soundCheckBox.isChecked());
                break;
            case R.id.sound_checkbox_sound:
                SystemSetSharePrefs.setSilence(soundCheckBox.isChecked());
                break;
            case R.id.sound_layout_vibrate:
                vibrateCheckBox.setChecked(!vibrateCheckBox.isChecked());
                SystemSetSharePrefs.setVibrate(vibrateCheckBox.isChecked());
                break;
            case R.id.sound_checkbox_vibrate:
                SystemSetSharePrefs.setVibrate(vibrateCheckBox.isChecked());
                break;
            // This row has no switch; it only opens the separate do-not-disturb screen.
            case R.id.sound_layout_no_disturbing:
                ActivityUtil.toActivity(this, NoDisturbingActivity.class);
                break;

            default:
                break;
        }
        
    }
    
    

    
}
