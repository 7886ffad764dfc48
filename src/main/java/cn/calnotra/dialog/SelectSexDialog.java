package cn.calnotra.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import cn.calnotra.view.wheel.ArrayWheelAdapter;
import cn.calnotra.view.wheel.NumericWheelAdapter;
import cn.calnotra.view.wheel.OnWheelScrollListener;
import cn.calnotra.view.wheel.WheelView;
import cn.garvavan.activity.R;

/**
 * Wheel dialog for picking one of the two entries in sexNames. The listener gets a value only when
 * the set button is pressed.
 */
public class SelectSexDialog extends Dialog implements OnWheelScrollListener{

	private Context mContext;
	private WheelView wheelSex;
	private Button m_btnCancel;
	private Button m_btnSet;
	private OnDlgSexDismissListener m_DismissListener;;
	private int m_Sex = 0;
	private static final int m_ciDefaultSex = 0;
	private String[] sexNames = new String[]{"女","男"}; 
	private int sex;
	
	/**
	 * sex sets the starting wheel position: 1 selects index 1, and any other value selects index
	 * 0. Resid is passed to Dialog as its theme.
	 */
	public SelectSexDialog(Context context, int sex, int Resid) {
		super(context, Resid);
		mContext = context;
		this.sex = sex;
	}
	
	public interface OnDlgSexDismissListener {
		public void getSex(int Sex);
	}
	
	public void setOnAfterDismissListener(OnDlgSexDismissListener dismissListener) {
		this.m_DismissListener = dismissListener;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature has to be requested before setContentView, or the dialog keeps its
		// title bar.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_sex);		
		m_btnCancel = (Button) findViewById(R.id.button_cancel);
		m_btnSet = (Button) findViewById(R.id.button_set);
		wheelSex = (WheelView) findViewById(R.id.wheel_sex);
		m_btnCancel.setOnClickListener(clickListener);
		m_btnSet.setOnClickListener(clickListener);
		initData();
	}
	
	private void initData(){
		
		initSex();
		initDefault();	
		
	}
	
	private void initDefault(){		
		if(this.wheelSex!=null){
			initSex();
			if(sex==1){
				wheelSex.setCurrentItem(1, false);
			}else{
				wheelSex.setCurrentItem(0, false);
			}
			// The value the preset wheel position reports, as a finished scroll maps it.
			m_Sex = sex==1 ? 1 : 2;
		}
	}
	
	private void initSex(){
		
		ArrayWheelAdapter<String> arrayAdapter = 
				new ArrayWheelAdapter<String>(mContext, sexNames);
		arrayAdapter.setTextColor(Color.BLACK);
		wheelSex.setViewAdapter(arrayAdapter);
		wheelSex.setCyclic(true);
		wheelSex.setVisibleItems(2);
		wheelSex.addScrollingListener(this);
		
	}
	
	private NumericWheelAdapter initWheel(WheelView wheelView, int iStart, int iEnd, boolean bCyclic) {
		NumericWheelAdapter					numericWheelAdapter;
		
		numericWheelAdapter = new NumericWheelAdapter(mContext, iStart, iEnd, "%02d");
		numericWheelAdapter.setTextColor(Color.BLACK);
		wheelView.setViewAdapter(numericWheelAdapter);
		wheelView.setCyclic(bCyclic);
		wheelView.setVisibleItems(3);
		wheelView.addScrollingListener(this);
		
		return numericWheelAdapter;
	}
	
	protected android.view.View.OnClickListener clickListener = new android.view.View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.button_cancel:
				dismiss();
				break;
			case R.id.button_set:
				// The listener is optional. With none set, the set button only closes the dialog.
				if (m_DismissListener != null) {
					m_DismissListener.getSex(m_Sex);
				}
				dismiss();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void onScrollingStarted(WheelView wheel) {
		
	}
	/**
	 * A finished scroll maps wheel index 0 to 2 and index 1 to 1, so the listener never gets 0
	 * from a scroll. Until a scroll finishes, m_Sex keeps the value initDefault gave it for the
	 * preset position.
	 */
	@Override
	public void onScrollingFinished(WheelView wheel) {
		int id = wheel.getId();

		switch (id) {
		case R.id.wheel_sex:	
			// Keeps the stored index within the bounds of sexNames.
			if(wheel.getCurrentItem()<sexNames.length){
				m_Sex = wheel.getCurrentItem();				
				if(m_Sex==m_ciDefaultSex){
					m_Sex = 2;
				}
			}
			break;
		default:
			break;  
		}
	}

}
