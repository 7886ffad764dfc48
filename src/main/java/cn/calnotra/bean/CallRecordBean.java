package cn.calnotra.bean;

/**
 * Plain record. call_state holds MISS, IN or OUT. When source is SOURCE_PHONE, _ID and
 * raw_contact_id refer to the phone's own call log.
 */
public class CallRecordBean {
	
	public static final String MISS = "miss";
	public static final String IN = "in";
	public static final String OUT = "out";
	public static final int SOURCE_SIMBA = 0;	//灰灰来源
	public static final int SOURCE_PHONE = 1;	//安卓号来源
	public int id;
	public String user_id;//用户id
	public String call_state;//通话状态 miss ,out ,in
	public String call_type;//通话类型
	public String date;//通话日期
	public String time;//通话时间
	public String nickname;//通话用户名
	public String face;//用户头像地址
	public String call_chanel;//通话渠道
	public String remark;//备注
	/**
	 * Sorting uses this number, not the date and time strings.
	 */
	public long system_time;//通话日期，方便排序使用
	public String phone_number;//拨打的手机号码
	public String number_type;	//拨打的电话号码名称，如手机，家庭等
	public String number_addr;//拨打的电话号码归属地
	public long call_time = 0;//通话时长
	public int source = SOURCE_SIMBA;//通话记录来源：0：灰灰 1：安卓号
	public int _ID = 0;//安卓号手机通话记录的_id
	public int raw_contact_id = 0;//安卓手机通话记录的raw_contact_id，用来关联联系人
	public String title;
}
