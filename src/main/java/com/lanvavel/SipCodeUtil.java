/*
 * Turns a SIP status code string into a Chinese failure message. 403, 480 and 486 share the busy
 * text; 404, 408, 603 and 402 each get their own text; any other number is shown in parentheses.
 */
package com.lanvavel;

public class SipCodeUtil {
    /**
     * sip呼叫错误码对应的说明文字
     */
    public static String codeToString(String code){
        String failureResponseStr = null;
        int nStatusCode;
    	try{
    		// Null, empty or non-numeric text such as "abc" throws here and returns the prefix
    		// followed by the raw text, without parentheses.
    		nStatusCode = Integer.valueOf(code);
    	}catch(Exception e){
    		failureResponseStr="呼叫失败" + code;
			return  failureResponseStr;
    	}
    	
    	switch(nStatusCode){
			case 403:// 对方正在通话中
			case 480:// 对方正在通话中
			case 486:// 对方正在通话中
				failureResponseStr = "呼叫失败(对方正在通话中)";
				break;
			case 404:// 号码不存在
				failureResponseStr = "呼叫失败(号码不存在)";
				break;
			case 408:// 对方未接听
				failureResponseStr = "呼叫失败(对方未接听)";
				break;
			case 603:// 对方不在线
				failureResponseStr = "呼叫失败(对方不在线)";
				break;
			case 402:// 余额不足
				failureResponseStr = "呼叫失败(余额不足)";
				break;
			default:
				failureResponseStr="呼叫失败(" + nStatusCode + ")";
				break;
			}
		return  failureResponseStr;
    }
    
}
