/*
 * Returns a new, empty GetCheckCodeResponseModel each time the base registration parser asks for
 * one.
 */
package cn.calnotra.lib.httpinterface.regist;

import cn.calnotra.lib.base.BaseRegistModelParser;

public class GetCheckCodeParser extends BaseRegistModelParser<GetCheckCodeResponseModel>
{

	@Override
	public GetCheckCodeResponseModel getModel()
	{
		return new GetCheckCodeResponseModel();
	}

}
