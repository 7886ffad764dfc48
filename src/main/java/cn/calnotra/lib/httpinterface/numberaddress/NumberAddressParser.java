/*
 * Parser for region lookups built on BaseRegistModelParser, handing it a new
 * NumberAddressResponseModel from each getModel call.
 */
package cn.calnotra.lib.httpinterface.numberaddress;

import cn.calnotra.lib.base.BaseRegistModelParser;

public class NumberAddressParser extends
		BaseRegistModelParser<NumberAddressResponseModel> {
	@Override
	public NumberAddressResponseModel getModel() {
		return new NumberAddressResponseModel();
	}
}
