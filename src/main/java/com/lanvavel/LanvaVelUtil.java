/*
 * Turns a dialled number into digits only for calling and writes a leading plus as 00; null input
 * yields an empty string.
 */
package com.lanvavel;

import cn.calnotra.util.RegexUtils;

public class LanvaVelUtil {

	
	
	/**
	 * 调用电话号码格式化
	 */
	public static String formatPhoneNumberForCall(String phoneNumber)
	{
		String newNumber = "";
		if(phoneNumber != null)
		{
			//去除非数字字符
			newNumber = RegexUtils.removeNonNumber(phoneNumber);
			if(phoneNumber.startsWith("+"))
			{
				//确保国家区号被加上
				newNumber = "00" + newNumber;
			}
		}
		return newNumber;
	}
	
}
