/*
 * Parser that ignores its input and charset and always returns null.
 */
package cn.calnotra.lib.ajax;

public class NullParser extends Parser<Object, Object> {

	@Override
	public Object parse(Object input, String charset) throws Exception {
		return null;
	}

}
