/*
 * Decodes the whole byte array in the given charset and keeps the text for getString.
 */
package cn.calnotra.lib.ajax;

public class StringParser extends Parser<byte[], String> {

	private static final String LOG_TAG = StringParser.class.getName();
	
	@Override
	public String parse(byte[] input, String charset) throws Exception {
		// An unknown charset name throws UnsupportedEncodingException.
		mStr = new String(input, 0, input.length, charset);
		return mStr;
	}
	

	private String mStr;
	
	public String getString(){
		return mStr;
	}

}
