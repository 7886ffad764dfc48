/*
 * Reads test account replies through BaseRegistModelParser, and getModel returns a new
 * TestAccountResponseModel on every call.
 */
package cn.calnotra.lib.httpinterface.testaccount;

import cn.calnotra.lib.base.BaseRegistModelParser;

public class TestAccountParser extends BaseRegistModelParser<TestAccountResponseModel> {

	@Override
	public TestAccountResponseModel getModel() {
		return new TestAccountResponseModel();
	}

}
