/*
 * Describes one login device of the current user and maps its login mode to display strings.
 * getDeviceName has an instance form that uses the stored mode and a static form that takes any
 * mode. getDeviceLogin gives the longer login label. Modes other than PC, Android and iOS fall
 * back to the PC strings, so neither method ever returns UNKNOWN_DEVICE_NAME or MYDEVICE_NAME.
 */
package cn.calnotra.bean;

import cn.calnotra.im.status.ImLoginModeConstant;

public class MyDeviceBean {
	public String mGuid;
	public int mDeviceLoginType;
	public int mStatus;
	public String mDeviceType;
	/**
	 * The PC name and PC login label are the same text, while Android and iOS have a longer login
	 * label than name.
	 */
	public static final String PC_DEVICE_NAME = "我的PC";
	public static final String PC_DEVICE_LOGIN = "我的PC";
	public static final String ANDROID_DEVICE_NAME = "我的Android";
	public static final String ANDROID_DEVICE_LOGIN = "我的Android设备";
	public static final String IOS_DEVICE_NAME = "我的IOS";
	public static final String IOS_DEVICE_LOGIN = "我的IOS设备";
	public static final String UNKNOWN_DEVICE_NAME = "其他设备";
	public static final String MYDEVICE_NAME = "我的设备";
	public MyDeviceBean()
	{
		
	}
	public MyDeviceBean(String guid, int deviceLoginType, int status, String devcieType)
	{
		mGuid = guid;
		mDeviceLoginType = deviceLoginType;
		mStatus = status;
		mDeviceType = devcieType;
	}
	
	public String getDeviceName(){
		return getDeviceName(mDeviceLoginType);
	}
	
	public String getDeviceLogin(){
		String deviceLogin = "";
		// An unrecognised mode gets the PC label, not the unknown-device one.
		switch (mDeviceLoginType) {
		case ImLoginModeConstant.PC:
			deviceLogin = PC_DEVICE_LOGIN;
			break;
		case ImLoginModeConstant.ANDROID:
			deviceLogin = ANDROID_DEVICE_LOGIN;
			break;
		case ImLoginModeConstant.IOS:
			deviceLogin = IOS_DEVICE_LOGIN;
			break;
		default:
			deviceLogin = PC_DEVICE_LOGIN;
			break;
		}
		return deviceLogin;
	}
	
	/**
	 * Static, so callers holding only a mode number can get the name; ImLoginModeConstant.ANDROID
	 * gives "我的Android".
	 */
	public static String getDeviceName(int loginMode)
	{
		String deviceName = "";
		switch (loginMode) {
		case ImLoginModeConstant.PC:
			deviceName = PC_DEVICE_NAME;
			break;
		case ImLoginModeConstant.ANDROID:
			deviceName = ANDROID_DEVICE_NAME;
			break;
		case ImLoginModeConstant.IOS:
			deviceName = IOS_DEVICE_NAME;
			break;
		default:
			deviceName = PC_DEVICE_NAME;
			break;
		}
		return deviceName;
	}
	
	
}
