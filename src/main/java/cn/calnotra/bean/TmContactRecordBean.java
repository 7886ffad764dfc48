package cn.calnotra.bean;

/**
 * Plain record. Strings default to empty and numbers to 0, so no field is null on a new instance.
 */
public class TmContactRecordBean {
	// 对方排序需要的名称(遵循拼音排序规则的名称，现在其实就是姓名)
	public String name = "";
	// 对方的号码
	public String phoneNumber = "";
	// 创建时间
	public long createTime = 0;
	
	// 通话用户现在的名称
	public String title = "";
	// 描述（现在用作、通话时长0分00秒，和电话本联系人状态的描述）
	public String remark = "";
	// 系统时间
	public long sysTime = 0;
	// 来源（0=电话 1=短信 2=QQ 3=微信 4=HI）（保留字段）
	public int source = 0;
	// 状态（注意0是默认值，不填数字0是不可以的）
	// 来电：0=未接 1=呼入 2=呼出-取消 ；
	// 短信：0=接收 1=接收失败 2=发送成功 3=发送失败 4=发送取消 5=发送中
	// 微信：0=未接 1=呼入 2=呼出-取消 3=呼出-拒绝 4=呼出-接通 5=通话失败
	public int state = 0;

}
