/*
 * Converts between strings and Base64 text, using the GB2312 charset for the bytes. decode uses
 * Android's Base64 decoder and returns null for null input or an unsupported charset. encode uses
 * the same-package Base64 class and returns an empty string for null input or any exception.
 */
package cn.calnotra.util;

import java.io.UnsupportedEncodingException;

/**
 * @function base64编解码类
 * 
 */
public class Base64Util {

	public static String decode(String base64Str) {
		String ret = null;
		if(base64Str!=null){
			byte[] bs=android.util.Base64.decode(base64Str, android.util.Base64.DEFAULT);
			try {
				ret=new String(bs,"gb2312");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}
	
	
	public static String encode(String soureStr) {
		String encodeResult="";
		if(soureStr==null){
			encodeResult="";
		}else{
			try {
				byte[] bt=soureStr.getBytes("gb2312");
				encodeResult=Base64.encode(bt);
			} catch (Exception e) {
			}
		}
		return encodeResult;
	}

}
