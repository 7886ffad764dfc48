/*
 * Integer constants for the modes that the offline-file views compare against.
 */
package cn.calnotra.activity.offlinefile;

/**
 * 模式的参数
 *
 */
public class ModeValue
{
	public static final int MODE_NORMAL_SENDFILE=3;//作为发送文件的
	
	public static final int MODE_NORMAL_MYFILE=2;//普通文件模式中我的文件，只作为浏览与查看
}
