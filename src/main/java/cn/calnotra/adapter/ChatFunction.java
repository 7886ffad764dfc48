package cn.calnotra.adapter;

/**
 * One entry of the chat's "+" panel: icon, name and what a tap does.
 */
public class ChatFunction {
	public int mImgResId;
	public String mName;
	public ChatBottomFunctionAdapter.OnItemOnClickListener mOnItemClick;

	public ChatFunction(int imgResId, String name, ChatBottomFunctionAdapter.OnItemOnClickListener onItemClick) {
		this.mImgResId = imgResId;
		this.mName = name;
		this.mOnItemClick = onItemClick;
	}
}
